// Stand-in for the Firebase app library (com.google.firebase): the default app of the push and
// analytics service, made once per process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp = null;

    private FirebaseApp() {
    }

    /**
     * Makes the default app on the first call and returns that same app on every later call.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
