/*
 * Text view that takes its typeface from helvetica_neue_regular.ttf in the app assets when it is
 * inflated from a layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypeFacedHelveticaNeueRegularTV extends AppCompatTextView {
    public TypeFacedHelveticaNeueRegularTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Layout previews in the editor skip the asset lookup and show the default font.
        if (isInEditMode())
            return;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "helvetica_neue_regular.ttf");
        setTypeface(tf);
    }
}
