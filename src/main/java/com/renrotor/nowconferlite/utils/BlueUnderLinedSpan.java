package com.renrotor.nowconferlite.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span drawn as a blue, underlined link (e.g. an e-mail address inside a dialog text).
 * The caller supplies onClick.
 */
public abstract class BlueUnderLinedSpan extends ClickableSpan {

    // The app's blue, the same as the calendar's selected-day colour.
    private static final int LINK_BLUE = 0xFF0082F3;

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(LINK_BLUE);
        ds.setUnderlineText(true);
    }
}
