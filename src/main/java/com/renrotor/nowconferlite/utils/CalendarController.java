package com.renrotor.nowconferlite.utils;

import java.util.ArrayList;

/**
 * Holds the dates (yyyy-MM-dd) that have conferences, as last received for the calendar screen.
 */
public class CalendarController {

    private static ArrayList<String> events = new ArrayList<String>();

    /**
     * Replaces the stored dates with a copy of the given list (null clears them).
     */
    public static synchronized void setEvents(ArrayList<String> dates) {
        events = dates != null ? new ArrayList<String>(dates) : new ArrayList<String>();
    }

    /**
     * @return a copy of the stored dates
     */
    public static synchronized ArrayList<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
