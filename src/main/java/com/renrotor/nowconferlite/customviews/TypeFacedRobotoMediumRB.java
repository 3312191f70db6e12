/*
 * Radio button that applies roboto_medium.ttf, read from the app assets, when it is built from a
 * layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class TypeFacedRobotoMediumRB extends AppCompatRadioButton {
    public TypeFacedRobotoMediumRB(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When shown in the editor preview, the view keeps the default font and loads no asset.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");
        setTypeface(tf);
    }
}
