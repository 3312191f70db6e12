/*
 * Handles keep-alive broadcasts, though onReceive takes no action and the logic sits in
 * onReceiveOld. That method returns unless LinphoneService is ready and a core exists, after
 * matching log collection to the debug preference. An intent with no action refreshes
 * registrations and schedules the next run through scheduleAlarm; screen on and screen off intents
 * switch the core's keep-alive on or off.
 */
package com.renrotor.nowconferlite.linphone;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;

public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveOld(Context context, Intent intent) {

        if (!LinphoneService.isReady()) {
            return;
        }

// If we are in debug mode: allow logs to go to the logcat output
        boolean debugEnabled = LinphonePreferences.instance().isDebugEnabled();
        LinphoneCoreFactory.instance().enableLogCollection(debugEnabled);
        LinphoneCoreFactory.instance().setDebugMode(debugEnabled, "LinphoneSample");

        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }

        String action = intent.getAction();
        // An intent with no action is the alarm's own intent built below, so each alarm run
        // refreshes and then arms the next one.
        if (action == null) {
            lc.refreshRegisters();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
            } finally {
                // The finally block arms the next alarm even if the sleep is interrupted; the
                // one-shot intent fires once, 600000 ms (ten minutes) from now on the
                // elapsed-realtime clock, waking the device.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, KeepAliveReceiver.class), PendingIntent.FLAG_ONE_SHOT);
                scheduleAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000, pi);
            }
        } else {
            // Screen has been unlocked or locked
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                lc.enableKeepAlive(true);
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                lc.enableKeepAlive(false);
            }
        }

    }


    public void scheduleAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        // From API 19 plain set may be deferred and batched, so setExact is used there; older
        // devices get set, which is exact on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }
}
