/*
 * Button that takes roboto_medium.ttf from the app assets as its typeface when it is inflated from
 * a layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TypeFacedRobotoMediumBT extends AppCompatButton {
    public TypeFacedRobotoMediumBT(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Editor previews return early and keep the default typeface.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");
        setTypeface(tf);
    }
}
