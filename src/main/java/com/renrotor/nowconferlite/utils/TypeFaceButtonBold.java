/*
 * Button, built from layout XML attributes, that loads Lato-Bold.ttf from the app assets and uses
 * it as its typeface.
 */
package com.renrotor.nowconferlite.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class TypeFaceButtonBold extends Button{

	public TypeFaceButtonBold(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Layout editor previews skip the asset load and keep the default typeface.
        if (isInEditMode()) {
            return;
        }
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf");
        setTypeface(tf);
	}

}
