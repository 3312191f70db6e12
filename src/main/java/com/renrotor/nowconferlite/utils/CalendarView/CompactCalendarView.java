/*
 * Draws the shown month from two sources: the view's own currentMonth, and the static marks,
 * selection and per-day task counts held by CompactCalendarController. The view registers itself
 * with that controller on creation, so any change made there posts a redraw here. Flings,
 * showNextMonth and showPreviousMonth move currentMonth and then call onMonthScroll. A tap is
 * mapped from pixels back to a day of the shown month and handed out as a Date. The view never
 * changes the selection itself, so the highlight moves only after the caller updates the
 * controller.
 */
package com.renrotor.nowconferlite.utils.CalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month view: a row of day names and the day numbers of the shown month in seven columns. The
 * selected day (or today while none is selected) sits in a filled circle, and days with marks
 * (CompactCalendarController.addEvent) get up to three dots below the number. A tap on a day tells
 * the listener's onDayClick; the selection itself is made by the caller through the controller.
 * A horizontal swipe, showNextMonth and showPreviousMonth change the month and tell onMonthScroll.
 */
public class CompactCalendarView extends View {

    /**
     * Told about taps on days and month changes.
     */
    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    /**
     * Row 0 holds the day names and rows 1 to 6 the weeks. Both onDraw and onTap divide the height
     * by this value, so no month may span more than six weeks. A 31-day month starting in column 6
     * fills cells 6 to 36, and its last row is 36 / 7 + 1 = 6.
     */
    private static final int ROWS = 7; // day names + up to six weeks
    /**
     * Caps the dots under one day, however many marks or conferences that day has.
     */
    private static final int MAX_DOTS = 3;
    /**
     * Used until the theme's colorPrimary resolves or setCurrentSelectedDayBackgroundColor is
     * called. It also colours the dots of a day that has a task count but no marks.
     */
    private static final int FALLBACK_SELECTED_COLOR = 0xFF0082F3;
    private static final int DAY_TEXT_COLOR = 0xDE000000;
    private static final int HEADER_TEXT_COLOR = 0x8A000000;

    /**
     * Kept at the first day of a month at 00:00. Because of this, getFirstDayOfCurrentMonth can
     * return its time directly and firstColumn can read the weekday of day 1 from it.
     */
    private final Calendar currentMonth = Calendar.getInstance();
    private boolean mondayFirst = true;
    private boolean useThreeLetterAbbreviation = false;
    /**
     * Null until setDayColumnNames is called; while null, columnName takes the names from the
     * default locale.
     */
    private String[] dayColumnNames;
    private int selectedDayBackgroundColor = FALLBACK_SELECTED_COLOR;
    private CompactCalendarViewListener listener;

    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private GestureDetector gestureDetector;

    public CompactCalendarView(Context context) {
        super(context);
        init(context);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompactCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. The view is registered with the controller, which holds it
     * only weakly, so later controller changes post redraws of this view.
     */
    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        toFirstDayOfMonth(currentMonth);

        TypedValue typedValue = new TypedValue();
        // The primary colour is taken only when the resolved value is a colour integer; any other
        // kind of value leaves the fallback colour in place.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, typedValue, true)
                && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            selectedDayBackgroundColor = typedValue.data;
        }

        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(14 * scaledDensity);
        dayPaint.setColor(DAY_TEXT_COLOR);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setTextSize(12 * scaledDensity);
        headerPaint.setColor(HEADER_TEXT_COLOR);
        circlePaint.setStyle(Paint.Style.FILL);
        dotPaint.setStyle(Paint.Style.FILL);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming. Without it,
                // onTouchEvent would fall through to View.onTouchEvent, which on a non-clickable
                // view returns false, and no tap or fling would be reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event of a fling can be null, and then no distance can be measured.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Only a mostly horizontal fling that travels more than 24 dp counts; at density 2
                // that is 48 px. A swipe to the left (dx negative) shows the next month.
                if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(dx) > 24 * density) {
                    if (dx < 0) {
                        showNextMonth();
                    } else {
                        showPreviousMonth();
                    }
                    return true;
                }
                return false;
            }
        });

        CompactCalendarController.register(this);
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    /**
     * Monday (true, the default) or Sunday (false) in the first column.
     */
    public void setShouldShowMondayAsFirstDay(boolean shouldShowMondayAsFirstDay) {
        this.mondayFirst = shouldShowMondayAsFirstDay;
        invalidate();
    }

    /**
     * Names of the seven columns, in the order shown (from the first day of the week on).
     */
    public void setDayColumnNames(String[] dayColumnNames) {
        // Exactly seven names are needed, one per column. The array is cloned so that later
        // changes to the caller's array cannot alter the header.
        if (dayColumnNames == null || dayColumnNames.length != 7) {
            throw new IllegalArgumentException("Column names must hold 7 entries");
        }
        this.dayColumnNames = dayColumnNames.clone();
        invalidate();
    }

    /**
     * Day names of three letters ("Mon") instead of one ("M") when no names were given.
     */
    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setCurrentSelectedDayBackgroundColor(int color) {
        this.selectedDayBackgroundColor = color;
        invalidate();
    }

    /**
     * Shows the month of the given date (the listener is not told).
     */
    public void setCurrentDate(Date date) {
        // A null date leaves the shown month unchanged.
        if (date == null) {
            return;
        }
        currentMonth.setTime(date);
        toFirstDayOfMonth(currentMonth);
        invalidate();
    }

    /**
     * @return the first day (00:00) of the month shown
     */
    public Date getFirstDayOfCurrentMonth() {
        return currentMonth.getTime();
    }

    public void showNextMonth() {
        // Adding a month to day 1 keeps day 1, and Calendar rolls the year, so December moves to
        // January of the next year.
        currentMonth.add(Calendar.MONTH, 1);
        monthChanged();
    }

    public void showPreviousMonth() {
        currentMonth.add(Calendar.MONTH, -1);
        monthChanged();
    }

    /**
     * Draws the month shown again (e.g. after its marks were replaced).
     */
    public void showCurrentMonth() {
        invalidate();
    }

    /**
     * Removes every mark (they are kept by CompactCalendarController).
     */
    public void removeAllEvents() {
        // The marks are static, so this clears them for every registered month view, not only this
        // one.
        CompactCalendarController.clearEvents();
        invalidate();
    }

    private void monthChanged() {
        invalidate();
        if (listener != null) {
            // The listener hears about a month change only after the redraw has been requested,
            // and it gets the new month's first day at 00:00.
            listener.onMonthScroll(getFirstDayOfCurrentMonth());
        }
    }

    private static void toFirstDayOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private int firstDayOfWeek() {
        return mondayFirst ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    /**
     * Column (0..6) of the first day of the shown month.
     */
    private int firstColumn() {
        // Gives the weekday of day 1 relative to the first column. With Monday first (2) and a
        // month starting on Wednesday (4), the result is (4 - 2 + 7) % 7 = 2. The + 7 keeps the
        // result non-negative: with Monday first and a Sunday start, (1 - 2 + 7) % 7 = 6, the last
        // column.
        return (currentMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek() + 7) % 7;
    }

    private String columnName(int column) {
        if (dayColumnNames != null) {
            return dayColumnNames[column];
        }
        // Shifts the index by the first weekday. With Monday first (2), column 6 reads index (2 -
        // 1 + 6) % 7 + 1 = 1, which is Sunday.
        String[] weekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        // getShortWeekdays is indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
        String name = weekdays[(firstDayOfWeek() - 1 + column) % 7 + 1];
        if (name == null || name.length() == 0) {
            return "";
        }
        if (useThreeLetterAbbreviation) {
            return name.length() > 3 ? name.substring(0, 3) : name;
        }
        // One letter is the default. In three-letter mode, a name of three letters or fewer is
        // kept whole.
        return name.substring(0, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 48 dp per column and 40 dp per row, that is 336 by 280 dp.
        // resolveSize lets an exact or at-most spec from the parent override it.
        int width = resolveSize(Math.round(7 * 48 * density), widthMeasureSpec);
        int height = resolveSize(Math.round(ROWS * 40 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The cells share the padded area evenly. Before layout the width can be zero, and then
        // nothing is drawn.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
        if (cellWidth <= 0 || rowHeight <= 0) {
            return;
        }

        for (int column = 0; column < 7; column++) {
            float cx = left + cellWidth * (column + 0.5f);
            float cy = top + rowHeight * 0.5f;
            // The baseline is moved by half of ascent plus descent (ascent is negative), so the
            // text is centred vertically on cy.
            canvas.drawText(columnName(column), cx, cy - (headerPaint.ascent() + headerPaint.descent()) / 2f, headerPaint);
        }

        int month = currentMonth.get(Calendar.MONTH);
        int year = currentMonth.get(Calendar.YEAR);
        // Gives 28 to 31, depending on the shown month and year.
        int daysInMonth = currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstColumn = firstColumn();
        Calendar today = Calendar.getInstance();
        // While no day has ever been selected (the selected day is still -1), today is highlighted
        // instead. Once a selection exists, today gets no circle unless it is the selected day.
        boolean hasSelection = CompactCalendarController.hasSelection();
        SparseArray<List<Integer>> eventColors = CompactCalendarController.getEventColorsOfMonth(month, year);
        float circleRadius = Math.min(cellWidth, rowHeight) * 0.45f;
        float dotRadius = 2 * density;

        for (int day = 1; day <= daysInMonth; day++) {
            // Cells count from the month's first column; row 0 is skipped for the names. With
            // firstColumn 2, day 10 lands in cell 11, which is column 4 of row 2.
            int cell = firstColumn + day - 1;
            int column = cell % 7;
            int row = cell / 7 + 1;
            float cx = left + cellWidth * (column + 0.5f);
            float cy = top + rowHeight * (row + 0.5f);

            boolean highlighted;
            if (hasSelection) {
                highlighted = CompactCalendarController.isSelected(day, month, year);
            } else {
                highlighted = day == today.get(Calendar.DAY_OF_MONTH) && month == today.get(Calendar.MONTH)
                        && year == today.get(Calendar.YEAR);
            }
            if (highlighted) {
                circlePaint.setColor(selectedDayBackgroundColor);
                canvas.drawCircle(cx, cy, circleRadius, circlePaint);
                dayPaint.setColor(0xFFFFFFFF);
            } else {
                dayPaint.setColor(DAY_TEXT_COLOR);
            }
            canvas.drawText(String.valueOf(day), cx, cy - (dayPaint.ascent() + dayPaint.descent()) / 2f, dayPaint);

            List<Integer> colors = eventColors.get(day);
            int marks = colors != null ? colors.size() : 0;
            // The dot count is the larger of the day's mark count and its task count, capped at
            // three. For example, one mark with a task size of 4 gives 3 dots, and no marks with a
            // task size of 2 gives 2 dots.
            int dots = Math.min(MAX_DOTS, Math.max(marks, CompactCalendarController.getTaskSize(day, month, year)));
            if (dots > 0) {
                // The dots sit 0.65 circle radii below the centre, 6 dp apart (three times the 2
                // dp radius), and are centred as a group under the number.
                float dotY = cy + circleRadius * 0.65f;
                float spacing = dotRadius * 3f;
                float startX = cx - spacing * (dots - 1) / 2f;
                for (int i = 0; i < dots; i++) {
                    int color;
                    // On the highlighted day every dot is white so it shows on the filled circle.
                    // Otherwise dot i takes the colour of mark i, repeating the last mark's colour
                    // when the task count exceeds the marks. A day with no marks uses the
                    // selected-day colour.
                    if (highlighted) {
                        color = 0xFFFFFFFF;
                    } else if (colors != null && colors.size() > 0) {
                        color = colors.get(Math.min(i, colors.size() - 1));
                    } else {
                        color = selectedDayBackgroundColor;
                    }
                    dotPaint.setColor(color);
                    canvas.drawCircle(startX + spacing * i, dotY, dotRadius, dotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; super runs only when the detector does not consume
        // one.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Reverses the layout of onDraw. With firstColumn 2, a tap in row 1, column 0 gives (0 * 7) +
     * 0 - 2 + 1 = -1, a blank cell, which is ignored. A tap in row 2, column 4 gives 7 + 4 - 2 + 1
     * = 10.
     */
    private void onTap(float x, float y) {
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
        if (cellWidth <= 0 || rowHeight <= 0) {
            return;
        }
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / rowHeight);
        // Taps on the header row or outside the seven columns map to no day.
        if (column < 0 || column > 6 || row < 1 || row >= ROWS) {
            return;
        }
        int day = (row - 1) * 7 + column - firstColumn() + 1;
        if (day < 1 || day > currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        // The clone leaves currentMonth at day 1.
        Calendar clicked = (Calendar) currentMonth.clone();
        clicked.set(Calendar.DAY_OF_MONTH, day);
        if (listener != null) {
            listener.onDayClick(clicked.getTime());
        }
        // The circle moves only if the listener has meanwhile set the selection through the
        // controller.
        invalidate();
    }
}
