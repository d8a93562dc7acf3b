/*
 * Opens EpgActivity on the local server's schedule with the default time zone set to Asia/Kolkata.
 * Checks the titles and the shown start date and time of rows 0 and 3. setUp saves the JVM-wide
 * default zone and tearDown restores it, so other tests are not affected. The last step builds an
 * EpgAdapter directly to check updateItems with the list it already holds.
 */
package com.pellevik.indiascience;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pellevik.indiascience.adapters.EpgAdapter;
import com.pellevik.indiascience.restClient.model.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EpgActivityTest {

    private StubServer server;
    private TimeZone zone;

    @Before
    public void setUp() {
        server = AppTestSupport.startHost();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. That is why
        // the wait requires at least four children before rows 0 and 3 are read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The server's schedule: 3-minute slots, the first has ended, the second started 30 s ago. */
    @Test
    public void listsProgrammesWithTitleAndLocalDateAndStartTime() throws ParseException {
        EpgActivity activity = Robolectric.buildActivity(EpgActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.epg_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() >= 4);
        // now is taken after the wait, so it is slightly later than the instant the server's
        // schedule was built from.
        long now = System.currentTimeMillis();

        assertEquals("Morning Science Brief", text(list, 0, R.id.txt_title));
        assertEquals("Star Gazing Tonight", text(list, 3, R.id.txt_title));
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy h:mm a", Locale.getDefault());
        for (int position : new int[]{0, 3}) {
            long start = shown.parse(text(list, position, R.id.txt_date) + " " + text(list, position, R.id.txt_time)).getTime();
            // Row 1 started 30 s before now and each slot lasts 180 s. So row 0 is expected at now
            // − 210 s and row 3 at now + 330 s.
            long expected = now - 30_000L + (position - 1) * 180_000L;
            // The time is shown only to the minute, so the 120 s window covers that rounding plus
            // the delay before now was read.
            assertTrue(position + ": " + text(list, position, R.id.txt_time), Math.abs(start - expected) < 120_000L);
        }

        // a refresh with the list the adapter already holds keeps its entries
        List<Item> items = new ArrayList<>(Collections.nCopies(2, new Item()));
        EpgAdapter adapter = new EpgAdapter(activity, items);
        adapter.updateItems(items);
        assertEquals(2, adapter.getItemCount());
    }
}
