package com.renrotor.nowconferlite.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the SIP manager alive in the background: it makes the manager when it starts and drops it
 * when it stops. Started with ACTION_MAIN; isReady() is true from its onCreate to its onDestroy.
 * In background mode (LinphonePreferences) the system restarts it after killing it.
 */
public class LinphoneService extends Service {

    private static LinphoneService instance;

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * The running service, or null.
     */
    public static LinphoneService instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return LinphonePreferences.instance().isBackgroundModeEnabled() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The service's own teardown, callable before stopSelf(): drops the SIP manager, which ends its
     * calls and registrations.
     */
    public void onDestroyRenew() {
        LinphoneManager.destroy();
    }

    @Override
    public void onDestroy() {
        onDestroyRenew();
        instance = null;
        super.onDestroy();
    }
}
