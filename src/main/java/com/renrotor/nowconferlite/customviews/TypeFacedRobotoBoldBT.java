/*
 * Button that applies roboto_bold.ttf, read from the app assets, when it is inflated from a
 * layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TypeFacedRobotoBoldBT extends AppCompatButton {
    public TypeFacedRobotoBoldBT(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Editor previews skip the asset load and keep the default font.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_bold.ttf");
        setTypeface(tf);
    }
}
