package com.renrotor.nowconferlite.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click listener that passes a click on to {@link #onDebouncedClick(View)} only when at least the
 * minimum interval has passed since the last click it passed on for the same view. Double taps on
 * a dialog button therefore run its action once.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private final long minimumInterval;
    // Time of the last accepted click per view; weak keys so dismissed dialogs' views can go.
    private final Map<View, Long> lastClickMap = new WeakHashMap<View, Long>();

    /**
     * @param minimumIntervalMillis clicks on the same view closer than this (in ms) to the last
     *                              accepted one are ignored
     */
    public DebouncedOnClickListener(long minimumIntervalMillis) {
        this.minimumInterval = minimumIntervalMillis;
    }

    /**
     * Called for a click that is not within the minimum interval of the previous accepted one.
     */
    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = lastClickMap.get(clickedView);
        long currentTimestamp = SystemClock.uptimeMillis();
        if (previousClickTimestamp == null || currentTimestamp - previousClickTimestamp >= minimumInterval) {
            lastClickMap.put(clickedView, currentTimestamp);
            onDebouncedClick(clickedView);
        }
    }
}
