/*
 * Checks Constants.removeElapsedPrograms on three programmes parsed by Gson: one whose stop time
 * passed a minute ago, one ending in an hour, and one whose stop time is not a date.
 */
package com.pellevik.indiascience;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellevik.indiascience.restClient.model.Item;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class ConstantsTest {

    @Test
    public void removeElapsedProgramsDropsPassedStopTimesAndGivesAMutableList() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        long now = System.currentTimeMillis();
        String json = "[{\"title\":\"past\",\"stopTime\":\"" + format.format(new Date(now - 60_000)) + "\"},"
                + "{\"title\":\"next\",\"stopTime\":\"" + format.format(new Date(now + 3_600_000)) + "\"},"
                + "{\"title\":\"unknown\",\"stopTime\":\"soon\"}]";
        List<Item> programs = new Gson().fromJson(json, new TypeToken<List<Item>>() { }.getType());

        List<Item> current = Constants.removeElapsedPrograms(programs);

        // The ended programme is dropped, the one with an unreadable stop time is kept, and the
        // order is unchanged.
        assertEquals(2, current.size());
        assertEquals("next", current.get(0).getTitle());
        assertEquals("unknown", current.get(1).getTitle());
        // Removing from the result works and leaves the input at three items, so the method
        // returns a separate list that allows removal.
        current.remove(0);
        assertEquals(1, current.size());
        assertEquals(3, programs.size());
    }
}
