package com.pellevik.indiascience;

import android.content.Context;

import com.pellevik.indiascience.restClient.model.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Constants {

    /** Screen width in pixels. */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns a new list without the programmes whose stop time (yyyy-MM-dd'T'HH:mm:ss.SSSZ) has
     * passed; a programme whose stop time can't be parsed stays.
     */
    public static List<Item> removeElapsedPrograms(List<Item> programs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        Date now = new Date();
        List<Item> current = new ArrayList<>();
        for (Item item : programs) {
            try {
                if (format.parse(item.getStopTime()).before(now)) {
                    continue;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            current.add(item);
        }
        return current;
    }
}
