/*
 * Text view that loads Lato-Medium.ttf from the app assets and applies it as its typeface when it
 * is built from XML.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypeFacedLatoMediumTV extends AppCompatTextView {

    public TypeFacedLatoMediumTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Returning early in the editor preview keeps the default typeface there.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Lato-Medium.ttf");
        setTypeface(tf);
    }
}
