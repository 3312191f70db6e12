/*
 * Button that swaps in roboto_regular.ttf from the app assets when it is inflated from a layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TypeFacedButton extends AppCompatButton{
    public TypeFacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In editor layout previews, the asset load is skipped and the default font stays.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        setTypeface(tf);
    }
}
