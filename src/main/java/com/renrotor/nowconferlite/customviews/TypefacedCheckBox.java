/*
 * Check box that applies roboto_medium.ttf from the app assets when it is inflated from a layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class TypefacedCheckBox extends AppCompatCheckBox {
    public TypefacedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In editor previews no asset is read and the default font is kept.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");
        setTypeface(tf);
    }
}
