// Stand-in for the app lock library (com.balram.locker): the process-wide locker. enableAppLock
// makes the app's lock, which getAppLock then returns (null until the lock is enabled); a host that
// makes a new application in the same process (a test runner) gets a lock for the new one.
package com.balram.locker.view;

import android.app.Application;

public class AppLocker {

    private static AppLocker instance = null;

    private AppLock appLock = null;

    private AppLocker() {
    }

    public static synchronized AppLocker getInstance() {
        if (instance == null) {
            instance = new AppLocker();
        }
        return instance;
    }

    public synchronized void enableAppLock(Application app) {
        if (appLock == null || appLock.app != app) {
            appLock = new AppLock(app);
        }
    }

    public synchronized AppLock getAppLock() {
        return appLock;
    }
}
