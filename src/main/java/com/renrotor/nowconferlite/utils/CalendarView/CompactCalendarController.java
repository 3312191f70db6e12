package com.renrotor.nowconferlite.utils.CalendarView;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * State shared by the month views: the event marks, the selected day and the number of
 * conferences known for a day. It is static, so a fragment can change it without holding the
 * view; every change redraws the month views on screen.
 */
public class CompactCalendarController {

    private static final List<CalendarDayEvent> events = new ArrayList<CalendarDayEvent>();
    private static final List<WeakReference<CompactCalendarView>> views =
            new ArrayList<WeakReference<CompactCalendarView>>();

    // Selected day; month is 0-based as in Calendar. selectedDay -1 means none chosen yet.
    private static int selectedDay = -1;
    private static int selectedMonth = -1;
    private static int selectedYear = -1;

    // Number of conferences listed for one day (taskDay/taskMonth/taskYear).
    private static int taskSize = 0;
    private static int taskDay = -1;
    private static int taskMonth = -1;
    private static int taskYear = -1;

    /**
     * Marks the day of the event's time (in the device's time zone).
     */
    public static void addEvent(CalendarDayEvent event) {
        if (event == null) {
            return;
        }
        synchronized (CompactCalendarController.class) {
            events.add(event);
        }
        refreshViews();
    }

    /**
     * Removes every mark.
     */
    public static void clearEvents() {
        synchronized (CompactCalendarController.class) {
            events.clear();
        }
        refreshViews();
    }

    /**
     * Selects the given day (month 0-based). The previous selection is passed by the callers; only
     * one day is ever highlighted, so choosing the new one is enough to clear it.
     */
    public static void setSelectedDate(Date previousSelectedDate, int day, int month, int year) {
        synchronized (CompactCalendarController.class) {
            selectedDay = day;
            selectedMonth = month;
            selectedYear = year;
        }
        refreshViews();
    }

    /**
     * Records how many conferences are listed for the given day (month 0-based). That day shows
     * at least that many dots (at most three), even before its marks arrive.
     */
    public static void setTaskSize(int size, int day, int month, int year) {
        synchronized (CompactCalendarController.class) {
            taskSize = size;
            taskDay = day;
            taskMonth = month;
            taskYear = year;
        }
        refreshViews();
    }

    /**
     * Colours of the marks per day of the given month (key: day of month 1..31).
     */
    static synchronized SparseArray<List<Integer>> getEventColorsOfMonth(int month, int year) {
        SparseArray<List<Integer>> result = new SparseArray<List<Integer>>();
        Calendar calendar = Calendar.getInstance();
        for (CalendarDayEvent event : events) {
            calendar.setTimeInMillis(event.getTimeInMillis());
            if (calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                List<Integer> colors = result.get(day);
                if (colors == null) {
                    colors = new ArrayList<Integer>();
                    result.put(day, colors);
                }
                colors.add(event.getColor());
            }
        }
        return result;
    }

    static synchronized boolean hasSelection() {
        return selectedDay > 0;
    }

    static synchronized boolean isSelected(int day, int month, int year) {
        return day == selectedDay && month == selectedMonth && year == selectedYear;
    }

    static synchronized int getTaskSize(int day, int month, int year) {
        if (day == taskDay && month == taskMonth && year == taskYear) {
            return taskSize;
        }
        return 0;
    }

    static synchronized void register(CompactCalendarView view) {
        views.add(new WeakReference<CompactCalendarView>(view));
    }

    private static void refreshViews() {
        List<CompactCalendarView> live = new ArrayList<CompactCalendarView>();
        synchronized (CompactCalendarController.class) {
            Iterator<WeakReference<CompactCalendarView>> iterator = views.iterator();
            while (iterator.hasNext()) {
                CompactCalendarView view = iterator.next().get();
                if (view == null) {
                    iterator.remove();
                } else {
                    live.add(view);
                }
            }
        }
        for (CompactCalendarView view : live) {
            view.postInvalidate();
        }
    }
}
