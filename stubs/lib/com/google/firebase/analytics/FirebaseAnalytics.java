// Stand-in for the Firebase analytics library (com.google.firebase.analytics): one analytics
// object per process, bound to the application context.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance = null;

    private final Context applicationContext;

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new FirebaseAnalytics(appContext != null ? appContext : context);
        }
        return instance;
    }
}
