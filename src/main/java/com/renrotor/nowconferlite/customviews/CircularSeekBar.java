/*
 * Draws a ring progress indicator sized from screen density. init works out the stroke and thumb
 * sizes in pixels and puts the theme's colorPrimary into the arc and thumb paints. onMeasure asks
 * for a 160dp square unless the parent fixes the size. onDraw fits the ring inside the padding and
 * works out the fraction again each time. setValue and setMaxValue only store the number and ask
 * for a redraw, so neither depends on the other.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring that shows value out of max value (e.g. minutes remaining of the plan's total): a grey
 * track, an arc in the theme's primary colour running clockwise from the top over value/max of
 * the ring, and a round thumb at the arc's end. The fraction is taken when drawing, so value and
 * max may be set in either order; it is held to 0..1.
 */
public class CircularSeekBar extends View {

    /**
     * ARGB colours: the track, and the arc and thumb colour used when colorPrimary does not
     * resolve to a plain colour value.
     */
    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int FALLBACK_PROGRESS_COLOR = 0xFF0082F3;
    /**
     * Side length in dp that onMeasure asks for when the parent leaves the size open or allows
     * more.
     */
    private static final int DEFAULT_SIZE_DP = 160;

    /**
     * With the default max of 100, value reads as a percentage until setMaxValue changes it.
     */
    private int value = 0;
    private int maxValue = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float strokeWidth;
    private float thumbRadius;

    public CircularSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Both sizes are 8dp turned into pixels; at density 2 each is 16px.
        strokeWidth = 8 * density;
        thumbRadius = 8 * density;

        int progressColor = FALLBACK_PROGRESS_COLOR;
        TypedValue typedValue = new TypedValue();
        // The type check accepts only a direct colour integer, so an attribute that resolves to
        // anything else keeps the fallback colour.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, typedValue, true)
                && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            progressColor = typedValue.data;
        }

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(TRACK_COLOR);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // The round cap rounds only the arc's ends; the track is a full circle and needs no cap.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(progressColor);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives defaultSize when the parent sets no limit, the smaller of defaultSize
        // and the limit under AT_MOST, and the given size under EXACTLY; at density 3, 160dp is
        // 480px.
        int defaultSize = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Keeps room for whichever reaches further past the ring's centre line, half the stroke or
        // the thumb. A 480px square with a 24px stroke and a 24px thumb radius gives 240 − max(12,
        // 24) = 216.
        float radius = Math.min(contentWidth, contentHeight) / 2f - Math.max(strokeWidth / 2f, thumbRadius);
        // A view too small to hold the ring draws nothing at all, not even the track.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, trackPaint);

        // A max of zero or less shows an empty ring rather than dividing by zero. Value 30 of max
        // 120 gives 0.25, a 90° sweep, and a value above max or below 0 is clamped to a full or
        // empty ring.
        float fraction = maxValue > 0 ? (float) value / (float) maxValue : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        float sweep = 360f * fraction;
        // At zero no arc is drawn, but the thumb below is still drawn at the top.
        if (sweep > 0f) {
            canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);
        }
        // The thumb sits at the arc's end. Canvas angles grow clockwise from the positive x axis,
        // so −90° is the top; a sweep of 90 gives angle 0 and puts the thumb at (cx + radius, cy).
        double angle = Math.toRadians(sweep - 90f);
        float thumbX = cx + (float) (radius * Math.cos(angle));
        float thumbY = cy + (float) (radius * Math.sin(angle));
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
    }
}
