/*
 * Builds toasts that show a custom layout and can be shown from any thread. makeText inflates the
 * layout and sets the message text. show() moves the display onto the main looper when it is
 * called from another thread.
 */
package com.renrotor.nowconferlite.entities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;

public class SafeToast extends Toast {

    public SafeToast(Context context) {
        super(context);
    }

    /**
     * On the main thread the toast is shown at once. From any other thread the call is posted to
     * the main looper, so it returns before the toast appears.
     */
    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.super.show();
                }
            });
        }
    }

    /**
     * Same values as Toast's own duration constants, 0 and 1.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * Inflates the custom layout with a null parent, so the root view's layout parameters from the
     * XML are not applied. The text goes into the msgView TextView, and the result carries the
     * given duration.
     */
    public static SafeToast makeText(Context context, CharSequence text, int duration) {
        SafeToast result = new SafeToast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.customtoast, null);
        TextView tv = (TextView) v.findViewById(R.id.msgView);
        tv.setText(text);

        result.setView(v);
        result.setDuration(duration);

        return result;
    }

    /**
     * Resolves the string resource and delegates to the CharSequence overload. The returned object
     * is a SafeToast even though the declared type is Toast. An unknown resId throws
     * Resources.NotFoundException.
     */
    public static Toast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration);
    }

}
