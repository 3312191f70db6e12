/*
 * Reacts to a broadcast only while the device is in Doze. On API 23 or later with the device idle,
 * it posts a high-importance notification that opens NowConferHome and then starts
 * MyFirebaseMessagingService. The private helper creates the channel, builds and posts the
 * notification and, when asked to wake the device, briefly turns the screen and CPU on. Any
 * exception in either step is printed and dropped.
 */
package com.renrotor.nowconferlite.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.uinew.NowConferHome;

public class AlarmBroadCastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context ends the call with nothing done, since every later step needs it to reach
        // system services.
        if (context != null) {
            try {

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The version check runs first, so isDeviceIdleMode, which exists only from API
                // 23, is never called on older devices; outside Doze the receiver does nothing.
                if (Build.VERSION.SDK_INT >= 23 && powerManager.isDeviceIdleMode()) {
                    Intent resultIntent = new Intent(context, NowConferHome.class);
                    // Notification id 101 is fixed, so a later Doze wake replaces the earlier
                    // notification rather than adding a second one.
                    showNotification(context, "Doze Mode", "Start Messaging service", resultIntent, true, 101, 0);
                    Intent intnt=new Intent(context, MyFirebaseMessagingService.class);
                    context.startService(intnt);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The notification is posted only when wakeup is true; with false it is built but never shown.
     */
    private void showNotification(Context context, String title, String message, Intent intent, boolean wakeup, int notificationid, long timeDiffrence) {


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "channel-01" must exist on API 26+ before the builder below can post to it;
        // creating it again with the same id keeps the existing channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channell = new NotificationChannel("channel-01", "Channel Name", android.app.NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channell);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | 2
        );
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(Config.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setTicker(title + " " + message)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        if (wakeup) {
            mNotificationManager.notify(notificationid, notificationBuilder.build());
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The wake locks are taken only when the screen is off, and each gets a 10000 ms
                // timeout, so both release themselves after ten seconds without an explicit
                // release call.
                if (!powerManager.isScreenOn()) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
                    // ON_AFTER_RELEASE keeps it lit briefly after the lock ends.
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyLock");
                    wakeLock.acquire(10000);
                    PowerManager.WakeLock cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                    cpuWakeLock.acquire(10000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
