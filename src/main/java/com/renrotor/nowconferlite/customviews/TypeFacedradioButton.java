/*
 * Radio button that uses roboto_medium.ttf, loaded from the app assets, as its typeface when it is
 * inflated from XML.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class TypeFacedradioButton extends AppCompatRadioButton {
    public TypeFacedradioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout editor previews skip the font load and show the default typeface.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_medium.ttf");
        setTypeface(tf);
    }
}
