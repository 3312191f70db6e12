/*
 * Button that reads roboto_regular.ttf from the app assets and uses it as its typeface when it is
 * inflated from XML.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TypeFacedRobotoRegularBT extends AppCompatButton {
    public TypeFacedRobotoRegularBT(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the asset load is skipped and the default font stays.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        setTypeface(tf);
    }
}
