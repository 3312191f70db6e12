/*
 * Edit text that loads roboto_medium.ttf from the app assets and sets it as its typeface when it
 * is inflated from XML.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class TypeFacedRobotoMediumET extends AppCompatEditText {
    public TypeFacedRobotoMediumET(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout previews in the editor skip the font load.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");
        setTypeface(tf);
    }
}
