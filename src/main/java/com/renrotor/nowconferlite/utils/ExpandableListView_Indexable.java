/*
 * The index bar is painted over the list after the rows in dispatchDraw. The padded height is
 * split evenly among the adapter's sections. Touches are handled in two steps:
 * onInterceptTouchEvent claims a down on the bar so the rows beneath do not react, then
 * onTouchEvent follows the gesture through touchingBar until up or cancel. While the finger moves,
 * scrollToSectionAt maps y to a section and selects that section's group. When there is no
 * SectionIndexer adapter or no sections, nothing is drawn and every touch goes to the list.
 */
package com.renrotor.nowconferlite.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;

/**
 * ExpandableListView with an index bar (e.g. # A B ... Z) down its right edge. The bar shows the
 * sections of the list's adapter when that adapter is a SectionIndexer; touching or dragging over
 * a letter scrolls to the group that getPositionForSection gives for it.
 */
public class ExpandableListView_Indexable extends ExpandableListView {

    private static final int BAR_TEXT_COLOR = 0xFF757575;
    private static final int BAR_ACTIVE_TEXT_COLOR = 0xFF0082F3;

    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 20 dp strip inside the right padding, used both for drawing and for hit testing.
     */
    private float barWidth;
    private boolean touchingBar = false;
    /**
     * -1 while the bar is not touched. It also lets scrollToSectionAt skip a section that is
     * already selected.
     */
    private int touchedSection = -1;

    public ExpandableListView_Indexable(Context context) {
        super(context);
        init(context);
    }

    public ExpandableListView_Indexable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableListView_Indexable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        barWidth = 20 * density;
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setTextSize(11 * scaledDensity);
        indexPaint.setColor(BAR_TEXT_COLOR);
    }

    private SectionIndexer getSectionIndexer() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter instanceof SectionIndexer) {
            return (SectionIndexer) adapter;
        }
        return null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getSectionIndexer();
        if (indexer == null) {
            return null;
        }
        Object[] sections = indexer.getSections();
        // An empty array is reported as null, so no caller divides the height by zero sections.
        return sections != null && sections.length > 0 ? sections : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the letters on top of the rows.
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        float top = getPaddingTop();
        // Each section gets an equal slice; for example, a padded height of 540 px with 27
        // sections gives 20 px each.
        float sectionHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
        float x = getWidth() - getPaddingRight() - barWidth / 2f;
        for (int i = 0; i < sections.length; i++) {
            indexPaint.setColor(touchingBar && i == touchedSection ? BAR_ACTIVE_TEXT_COLOR : BAR_TEXT_COLOR);
            float cy = top + sectionHeight * (i + 0.5f);
            canvas.drawText(String.valueOf(sections[i]), x, cy - (indexPaint.ascent() + indexPaint.descent()) / 2f, indexPaint);
        }
    }

    private boolean isOnBar(float x) {
        return x >= getWidth() - getPaddingRight() - barWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is taken here. Once intercepted, the following moves and the up come
        // straight to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnBar(ev.getX()) && getSections() != null) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOnBar(ev.getX()) && getSections() != null) {
                    touchingBar = true;
                    // The list scrolls as soon as the bar is touched, before any move.
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchingBar) {
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the state and redrawing removes the highlight colour. The event is
                // consumed so the list does not treat it as a tap.
                if (touchingBar) {
                    touchingBar = false;
                    touchedSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void scrollToSectionAt(float y) {
        Object[] sections = getSections();
        SectionIndexer indexer = getSectionIndexer();
        if (sections == null || indexer == null) {
            return;
        }
        float sectionHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
        // A y above or below the bar is clamped to the first or last section. With 20 px slices, a
        // point 95 px below the top padding gives section 4.
        int section = (int) ((y - getPaddingTop()) / sectionHeight);
        section = Math.max(0, Math.min(sections.length - 1, section));
        // While the finger stays within one letter, the group is not selected again.
        if (section != touchedSection) {
            touchedSection = section;
            int group = indexer.getPositionForSection(section);
            // Only a group index inside the adapter's group count is selected; any other value
            // just redraws the bar.
            if (group >= 0 && group < getExpandableListAdapter().getGroupCount()) {
                setSelectedGroup(group);
            }
            invalidate();
        }
    }
}
