// Stand-in for the app lock library (com.balram.locker): the lock of one app. It keeps the
// passcode, as given, under the key "APPLOCK" in the app's default shared preferences
// ("<package>_preferences"), where the app reads it back.
package com.balram.locker.view;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppLock {

    public static final String PASSWORD_PREFERENCE_KEY = "APPLOCK";

    final Application app;
    private final SharedPreferences settings;

    AppLock(Application app) {
        this.app = app;
        this.settings = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Stores the passcode; null removes it. Written with commit so a reader sees it at once.
     */
    public boolean setPasscode(String passcode) {
        SharedPreferences.Editor editor = settings.edit();
        if (passcode == null) {
            editor.remove(PASSWORD_PREFERENCE_KEY);
        } else {
            editor.putString(PASSWORD_PREFERENCE_KEY, passcode);
        }
        return editor.commit();
    }
}
