package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose paging by the user can be turned off. While scrolling is off, swipes are not
 * taken and the tabs of the TabLayout given by setTabLayout do not react to taps, so the page
 * changes only from code.
 */
public class CustomViewPager extends ViewPager {

    private boolean enableScrolling = true;
    private TabLayout tabLayout;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns paging by swipe and by tab tap on or off.
     */
    public void setenableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
        applyToTabs();
    }

    /**
     * The tab strip that pages this pager; its tabs follow the scrolling switch.
     */
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        applyToTabs();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onTouchEvent(ev);
    }

    private void applyToTabs() {
        if (tabLayout == null || tabLayout.getChildCount() == 0) {
            return;
        }
        // The TabLayout's only child is the strip that holds one view per tab.
        View strip = tabLayout.getChildAt(0);
        if (strip instanceof ViewGroup) {
            ViewGroup tabs = (ViewGroup) strip;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).setClickable(enableScrolling);
            }
        }
    }
}
