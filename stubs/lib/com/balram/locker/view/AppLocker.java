// Stand-in for the app lock library (com.balram.locker): the process-wide locker. enableAppLock
// makes the app's lock, which getAppLock then returns (null until the lock is enabled).
package com.balram.locker.view;

import android.app.Application;

public class AppLocker {

    private static AppLocker instance = null;

    private AppLock appLock = null;
    private Application app = null;

    private AppLocker() {
    }

    public static synchronized AppLocker getInstance() {
        if (instance == null) {
            instance = new AppLocker();
        }
        return instance;
    }

    /**
     * One lock per application: an application that was not the last one enabled (under a host
     * that runs several in one process, one after the other) gets a lock of its own.
     */
    public synchronized void enableAppLock(Application app) {
        if (appLock == null || this.app != app) {
            appLock = new AppLock(app);
            this.app = app;
        }
    }

    public synchronized AppLock getAppLock() {
        return appLock;
    }
}
