/*
 * Spaces the items of a list and draws a divider line between them. getItemOffsets reserves a gap
 * below each item, and onDraw paints the divider into that same gap. Both use isLast, so the final
 * item gets neither gap nor line. The drawable and its height are fixed once, in the constructor.
 */
package com.renrotor.nowconferlite.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android:listDivider; a thin grey line when the theme has none)
 * below every item of a vertical list except the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;
    private final int dividerHeight;

    public DividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        Drawable themeDivider = a.getDrawable(0);
        // Recycled right after reading, since only the one drawable is needed.
        a.recycle();
        // One dp rounded to whole pixels, but never less than 1 px.
        int onePixelDp = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        if (themeDivider == null) {
            themeDivider = new ColorDrawable(0x1F000000);
        }
        divider = themeDivider;
        // A ColorDrawable reports no intrinsic height (-1), so the grey fallback is one dp tall.
        dividerHeight = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : onePixelDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLast(view, parent, state)) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line under an item while it is moved by an animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + dividerHeight);
            divider.draw(c);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Compared against state.getItemCount, the count for the current layout pass. A view with
        // no adapter position, such as one being removed, counts as last, so it gets no gap or
        // line.
        return position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
    }
}
