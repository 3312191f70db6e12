package com.renrotor.nowconferlite.utils.CalendarView;

/**
 * A mark on the month view: the day of the given time gets a dot in the given colour.
 */
public class CalendarDayEvent {

    private final long timeInMillis;
    private final int color;

    public CalendarDayEvent(long timeInMillis, int color) {
        this.timeInMillis = timeInMillis;
        this.color = color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getColor() {
        return color;
    }
}
