/*
 * Text view whose typeface is replaced by roboto_medium.ttf from the app assets once it is
 * inflated from a layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypeFacedRobotoMediumTV extends AppCompatTextView {
    public TypeFacedRobotoMediumTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Editor previews return before the asset is read, so they show the default typeface.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");
        setTypeface(tf);
    }
}
