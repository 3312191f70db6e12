/*
 * Text view that reads roboto_bold.ttf from the app assets and uses it as its typeface when it is
 * inflated from XML.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypeFacedRobotoBoldTV extends AppCompatTextView {
    public TypeFacedRobotoBoldTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inside the layout editor the view returns early and keeps the default font.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_bold.ttf");
        setTypeface(tf);
    }
}
