/*
 * Draws animated rings behind the layout's children while the ripple animation runs.
 * startRippleAnimation and stopRippleAnimation flip a running flag and start or cancel one
 * ValueAnimator. That animator repeats a 0-to-1 progress value every three seconds and redraws the
 * view on each step, and onDraw turns the progress into three staggered filled circles. Window
 * attach and detach cancel and recreate the animator while the flag stays set, so a view scrolled
 * away and back keeps pulsing.
 */
package com.renrotor.nowconferlite.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Layout that draws pulsing rings behind its children while its ripple animation runs (an
 * ongoing conference row, the incoming-call screen). Three rings in the theme's primary colour
 * grow from the centre to the edge of the view and fade out, one after the other, until
 * stopRippleAnimation.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION_MS = 3000;
    private static final int FALLBACK_COLOR = 0xFF0082F3;
    /**
     * Alpha of a ring at the centre (phase 0); it falls linearly to 0 as the ring reaches the
     * edge.
     */
    private static final int RING_MAX_ALPHA = 0x80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At most one animator exists at a time, since startAnimator cancels the previous one first;
     * it is null while stopped or detached.
     */
    private ValueAnimator animator;
    /**
     * Fraction of the current cycle from 0 to 1, written by the animator and read by onDraw; it
     * keeps its last value across a stop and restart until the next update.
     */
    private float progress;
    private boolean animationRunning = false;

    public RippleBackground(Context context) {
        super(context);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; without this the rings would never be drawn.
        setWillNotDraw(false);
        int color = FALLBACK_COLOR;
        TypedValue typedValue = new TypedValue();
        // colorPrimary is used only when it resolves to a plain colour int; any other resolved
        // type leaves the fallback colour.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, typedValue, true)
                && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = typedValue.data;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void startRippleAnimation() {
        if (animationRunning) {
            return;
        }
        animationRunning = true;
        startAnimator();
    }

    public void stopRippleAnimation() {
        if (!animationRunning) {
            return;
        }
        animationRunning = false;
        // The flag is cleared first, so the invalidate below redraws with onDraw returning early,
        // erasing the rings.
        cancelAnimator();
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    private void startAnimator() {
        cancelAnimator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A recycled row that comes back on screen pulses again.
        if (animationRunning && animator == null) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the animator is dropped; animationRunning stays true so onAttachedToWindow can
        // restart it.
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rings are drawn after the background and before the children, so they appear behind the
        // children.
        super.onDraw(canvas);
        if (!animationRunning) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int baseAlpha = paint.getAlpha();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Each ring is a third of a cycle behind the previous one.
            float phase = (progress + (float) i / RIPPLE_COUNT) % 1f;
            // With progress 0.5 the three rings have phases 0.5, 0.833 and 0.167, giving alphas
            // 64, 21 and 106 and radii of half, five sixths and one sixth of maxRadius.
            paint.setAlpha((int) (RING_MAX_ALPHA * (1f - phase)));
            canvas.drawCircle(cx, cy, maxRadius * phase, paint);
        }
        // Restores the colour's own alpha, which setAlpha overwrote for each ring.
        paint.setAlpha(baseAlpha);
    }
}
