package com.renrotor.nowconferlite.priceformat;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

/**
 * Styled prices for the plan cards and history rows. The text is a currency sign followed by the
 * amount, e.g. "$12.50"; len is the amount's length and start the index where the text begins
 * (the sign runs from start up to the amount, which takes the last len characters). The sign is
 * drawn smaller than the amount; each variant sizes the two parts for its place.
 */
public class PriceFormat {

    /**
     * Plan list cards: a small raised sign before the amount.
     */
    public static CharSequence getFormattedSpannedString(String text, int len, int start) {
        return format(text, len, start, 0.6f, true, 1f, false);
    }

    /**
     * The plan details header: a small raised sign before an enlarged amount.
     */
    public static CharSequence getFormattedSpannedStringLarge(String text, int len, int start) {
        return format(text, len, start, 0.5f, true, 1.4f, false);
    }

    /**
     * Recharge history rows: a slightly smaller sign on the line, and the amount in bold.
     */
    public static CharSequence getFormattedSpannedStringRecharge(String text, int len, int start) {
        return format(text, len, start, 0.8f, false, 1f, true);
    }

    private static CharSequence format(String text, int len, int start, float signScale, boolean raiseSign,
                                       float amountScale, boolean boldAmount) {
        if (text == null) {
            return "";
        }
        int amountStart = text.length() - len;
        // Lengths that don't fit the text leave it unstyled.
        if (len < 0 || start < 0 || amountStart < start) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        if (amountStart > start) {
            spannable.setSpan(new RelativeSizeSpan(signScale), start, amountStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (raiseSign) {
                spannable.setSpan(new SuperscriptSpan(), start, amountStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (len > 0) {
            if (amountScale != 1f) {
                spannable.setSpan(new RelativeSizeSpan(amountScale), amountStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (boldAmount) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), amountStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
