/*
 * Network-change receiver that does nothing unless the broadcast carries the extra
 * "connect_linphone" set to "true". In that case a background thread checks whether Wi-Fi or
 * mobile data is available. If either is, it starts the app's services when NowConferService is
 * not already running. It then asks the XMPP service on a second thread to set up Linphone
 * notifications while holding a 30-second partial wake lock, and passes the connectivity change to
 * LinphoneManager if that manager exists.
 */
package com.renrotor.nowconferlite.linphone;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.services.MyFirebaseMessagingService;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.services.XmppConnectionService;

public class NetworkManager extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Starts empty; it stays empty when the intent has no extras bundle (the resulting
        // exception is caught), and becomes null when the bundle lacks the key.
        String connect_linphone = "";
        if (intent != null) {
            try {
                connect_linphone = intent.getExtras().getString("connect_linphone");
                intent.getExtras().getString("lastNotification");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The work is built here but started only if the flag check at the end passes; otherwise
        // the thread object is just dropped.
        Thread callBackGround = new Thread(new Runnable() {
            @Override
            public void run() {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo mNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                final NetworkInfo mMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Taken from the broadcast itself, defaulting to false, and passed unchanged to
                // LinphoneManager below.
                Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                // Either network type counts; if both are missing or unavailable, the thread ends
                // without starting services or notifying Linphone.
                if ((mNetwork != null && mNetwork.isAvailable()) || (mMobile != null && mMobile.isAvailable())) {
                    try {
                        checkIfServiceIsRunningOrNot(context);
                        // A separate thread, so the XMPP setup and wake lock do not hold up the
                        // connectivity update that follows.
                        final Thread backgrounfThreadConnectServices = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                                    // getInstance can return null when the XMPP service has not
                                    // been created yet; then nothing here runs.
                                    if (xmppConnectionService != null){
                                        xmppConnectionService.setupLinphoneNotify();
                                        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XmppConnectionService");
                                        // The timeout makes the lock release itself after 30000
                                        // ms, with no explicit release call.
                                        wakeLock.acquire(30000);
                                        if (android.os.Build.VERSION.SDK_INT >= 23){
                                            PowerManager pm =(PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                            pm.isDeviceIdleMode();
                                        }
                                        }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        backgrounfThreadConnectServices.start();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Its own try block, so a failure starting services or the XMPP thread does
                    // not stop the Linphone update.
                    try {
                        // Guarded so getInstance is not reached before LinphoneManager has been
                        // created.
                        if(LinphoneManager.isInstanciated()){
                            LinphoneManager.getInstance().connectivityChanged(connectivityManager, noConnectivity);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }});
        // Trimmed and case-insensitive, so " TRUE " starts the thread, while null, empty or
        // "false" does not.
        if(connect_linphone != null && !connect_linphone.trim().equalsIgnoreCase("") && connect_linphone.trim().equalsIgnoreCase("true")) {
            callBackGround.start();
        }
    }

    private void showNonDismissableNotification(Context context, String title, String message, Intent intent, boolean wake_lock, int pushID) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, 1207959554);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(Config.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setTicker(title + " " +message).setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setOngoing(true);
        if (wake_lock){

            manager.notify(pushID /* ID of notification */, mBuilder.build());
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = powerManager.isScreenOn();
                if (!isScreenOn) {
                    PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                    wl.acquire(10000);
                    PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XmppConnectionService");
                    wl_cpu.acquire(10000);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns whether NowConferService was already running; if not, it starts NowConferService,
     * XmppConnectionService and MyFirebaseMessagingService.
     */
    private boolean checkIfServiceIsRunningOrNot(Context context){
        boolean nowConferServiceRunning = false;
        if (context != null) {

            try {

                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                // Scans the running services for a class-name match with NowConferService; if the
                // lookup throws, the flag stays false and the services are started.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (NowConferService.class.getName().equals(service.service.getClassName())) {
                        nowConferServiceRunning = true;
                    }

                }

            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // Each start has its own try block, so one failing start does not prevent the next.
        if (!nowConferServiceRunning) {
            try {
                Intent intntService = new Intent(context, NowConferService.class);
                // Adds the "NowConferService" category to the start intent for NowConferService
                // only.
                intntService.addCategory("NowConferService");
                context.startService(intntService);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                context.startService(new Intent(context, XmppConnectionService.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                context.startService(new Intent(context, MyFirebaseMessagingService.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return nowConferServiceRunning;
    }
}
