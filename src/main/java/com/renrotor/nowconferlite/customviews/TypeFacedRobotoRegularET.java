/*
 * Edit text that switches to roboto_regular.ttf from the app assets when it is inflated from a
 * layout.
 */
package com.renrotor.nowconferlite.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class TypeFacedRobotoRegularET extends AppCompatEditText {
    /**
     * Only the (Context, AttributeSet) constructor, the one layout inflation calls, loads the
     * font; this constructor and the three-argument one keep the default typeface.
     */
    public TypeFacedRobotoRegularET(Context context) {
        super(context);
    }

    public TypeFacedRobotoRegularET(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Editor previews skip reading the asset.
        if (isInEditMode())
            return;
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        setTypeface(tf);
    }

    public TypeFacedRobotoRegularET(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
}
