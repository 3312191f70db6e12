/*
 * Runs a self-repeating heartbeat. Each broadcast delivered to this receiver sends the
 * GTALK_HEARTBEAT and MCS_HEARTBEAT broadcast actions, then uses AlarmManager to schedule the next
 * delivery to itself. Once the first delivery arrives, each one keeps the cycle going. onReceive
 * stores the context in a field that the other instance methods read, and creates a fresh
 * GcmKeepAlive for the broadcasts.
 */
package com.renrotor.nowconferlite.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.uinew.NowConferHome;

import java.util.Date;

public class HeartBeatReceiver extends BroadcastReceiver {

    /**
     * Assigned in onReceive. showNotification, checkIfServiceIsRunningOrNot and
     * startHeartBeatService all read it, so they need onReceive to have run first.
     */
    Context context;
    GcmKeepAlive gcmKeepAlive;
    /**
     * Posts a fixed "Heart Beat Receiver" notification that opens NowConferHome; the time-based id
     * makes successive posts stack.
     */
    private void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channell = new NotificationChannel("channel-01", "Channel Name", android.app.NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channell);
        }
        Intent intent = new Intent(context,NowConferHome.class);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT | 2
        );
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(Config.getNotificationIcon())
                .setContentTitle("Heart Beat Receiver")
                .setContentText("test")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("test"))
                .setContentIntent(resultPendingIntent)
                .setTicker("Heart Beat Receiver" + " " + "test");



        // Seconds since the epoch cast to int; a zero or negative result, or any exception, falls
        // back to id 1.
        int notifyID=0;
        try {
            long timeInSec = (new Date()).getTime()/1000;
            notifyID = (int)timeInSec;
            if (notifyID <= 0)
                notifyID =1;

        }catch (Exception ex){
            ex.printStackTrace();
            notifyID = 1;
        }
        mNotificationManager.notify(notifyID, notificationBuilder.build());
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The two locks are taken only when the screen is off, and their 10000 ms timeouts
            // release them after ten seconds.
            if (!powerManager.isScreenOn()) {
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wakeLock.acquire(10000);
                PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                cpuWakeLock.acquire(10000);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onReceive( Context context, Intent intent) {
        this.context=context;
        gcmKeepAlive = new GcmKeepAlive(context);
        gcmKeepAlive.broadcastIntents();
        // Exceptions from the broadcasts are printed here, so the scheduling step below still
        // runs.
        try {
            // Sends the heartbeat intents...
            context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
            startHeartBeatService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Schedule the next heartbeat
        try {
            // Setting the alarm with an equal PendingIntent replaces any pending one, so at most
            // one heartbeat alarm is outstanding.
            startHeartBeatService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whether NowConferService was found among running services. Unlike the EventReceiver
     * check, it starts NowConferService, XmppConnectionService and MyFirebaseMessagingService on
     * every call, each in its own try.
     */
    private boolean checkIfServiceIsRunningOrNot() {
        boolean startService = false;
        try {
            if (context != null) {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (NowConferService.class.getName().equals(service.service.getClassName())) {
                        startService = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Intent smsIntent = new Intent(context, NowConferService.class);
            smsIntent.addCategory("NowConferService");
            context.startService(smsIntent);
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
                return startService;
            }
        }
        try {
            try {
                {
                    Intent smsIntent = new Intent(context, XmppConnectionService.class);
                    context.startService(smsIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {

                Intent i1 = new Intent(context, MyFirebaseMessagingService.class);
                context.startService(i1);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return startService;
    }


    /**
     * Holds the context and the two heartbeat intents; the intents are built once in the
     * constructor, and broadcastIntents sends both, in that order, on every call.
     */
    public class GcmKeepAlive {
        protected Context mContext;
        protected Intent gTalkHeartBeatIntent;
        protected Intent mcsHeartBeatIntent;

        public GcmKeepAlive(Context context) {
            mContext = context;
            gTalkHeartBeatIntent = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
            mcsHeartBeatIntent = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
        }

        public void broadcastIntents() {
            mContext.sendBroadcast(gTalkHeartBeatIntent);
            mContext.sendBroadcast(mcsHeartBeatIntent);
        }
    }


    /**
     * Targets this receiver with request code 0 and no flags, so each call gets an equal
     * PendingIntent and replaces the earlier alarm.
     */
    public void startHeartBeatService(){
        try {
            Intent i = new Intent(context,
                    HeartBeatReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Next heartbeat in five minutes
            {
                // elapsedRealtime keeps counting while the device sleeps. ELAPSED_REALTIME does
                // not wake the device, so a beat that falls due during sleep waits for the next
                // wake, and from API 19 set may also be delivered late.
                long next = SystemClock.elapsedRealtime() + 300000L;
                am.set(AlarmManager.ELAPSED_REALTIME, next, pi);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
