/*
 * Text view that takes roboto_regular.ttf from the app assets as its typeface when it is inflated
 * from a layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypeFacedRobotoRegularTV extends AppCompatTextView {
    public TypeFacedRobotoRegularTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inside the editor preview the view returns early and keeps the default font.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        setTypeface(tf);
    }
}
