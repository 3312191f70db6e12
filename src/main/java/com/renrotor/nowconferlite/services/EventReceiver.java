/*
 * Keeps the messaging and calling services running in response to system and alarm broadcasts.
 * onReceive stores the context in a field and ignores the broadcast unless an employee_id is
 * saved. Otherwise it handles three actions. The contact-sync alarm starts a periodic contact sync
 * in XmppConnectionService and re-arms itself. The keep-alive alarm either starts that service, or
 * re-logs into Plivo and re-arms itself. A connectivity change records the current network and
 * asks the server whether the Plivo endpoint is still valid. Every handled broadcast ends by
 * starting XmppConnectionService; the static helpers callEndpointValidRequest and tryPlivoRelogin
 * need no receiver instance.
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
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class EventReceiver extends BroadcastReceiver {
    /**
     * Assigned at the start of each onReceive. showNotification, checkIfServiceIsRunningOrNot and
     * both alarm setters read it, so they may only run after onReceive has set it.
     */
    Context context;
    /**
     * Sends getEndPoint with the session, employee and Plivo endpoint ids from secured
     * preferences; a missing key is sent as an empty string. Only an HTTP 200 reply is acted on.
     * Status success stamps plivo_relogin_time in the NOWCONFER preferences and re-logs in when
     * result is not "true". Any other status re-logs in at once, while other response codes or
     * unparseable JSON change nothing.
     */
    public static void callEndpointValidRequest(Context context){
        try {

            JSONObject innerObject=new JSONObject();
            try {

                innerObject.put("session_id", NowConferApplication.getSecuredSharedPreferences().getString("session_id",""));
                innerObject.put("login_employee_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id",""));
                innerObject.put("endpoint", NowConferApplication.getSecuredSharedPreferences().getString("plivo_endpoint_id",""));

            } catch (Exception ex){}
            VolleyRequest volleyRequest=new VolleyRequest();
            volleyRequest.makeJsonObjectRequestWithoutdialogCallback1(context, innerObject,"getEndPoint", "EventReceiver", new ApiResultCallback() {
                @Override
                public void getResult_Callback(String result, int response_code) {
                    if (response_code == 200) {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            if (jsonObject.getString("status").equals("success")) {
                                SharedPreferences settings = context.getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                // The timestamp is written on every successful check, whether or
                                // not a relogin follows.
                                editor.putLong("plivo_relogin_time", System.currentTimeMillis());
                                editor.commit();
                                // Only the exact string "true" counts as a valid endpoint; any
                                // other value triggers a relogin.
                                if (!jsonObject.getString("result").equals("true")){
                                    tryPlivoRelogin(NowConferApplication.getSecuredSharedPreferences());
                                }
                            }
                            else{
                                tryPlivoRelogin(NowConferApplication.getSecuredSharedPreferences());
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Does nothing unless a non-empty plivo_username is stored; otherwise it captures the saved
     * username and password and calls NowConferService.reloginPlivo five seconds later. new
     * Handler() binds to the calling thread's Looper, so the caller must be on a thread that has
     * one, such as the main thread, or the constructor throws.
     */
    public static void tryPlivoRelogin(SecuredSharedPreferences preferences){
        if (preferences.getString("plivo_username","") != null && !preferences.getString("plivo_username","").equals("")){
            final String userName = preferences.getString("plivo_username","");
            final String password = preferences.getString("plivo_password","");
            Log.v("Plivo","Network Change and Username"+userName);
            Handler handler = new Handler();
            // The relogin runs after the 5000 ms delay, and an exception inside it is logged and
            // not rethrown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        NowConferService.reloginPlivo(userName, password);
                    }catch (Exception ex){
                        android.util.Log.e("","", ex);
                    }
                }
            }, 5000);
        }
    }


    /**
     * Posts a fixed "Event Receiver" notification that opens NowConferHome, then wakes the screen
     * for up to ten seconds if it is off; the context field must already be set.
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
                .setContentTitle("Event Receiver")
                .setContentText("test")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("test"))
                .setContentIntent(resultPendingIntent)
                .setTicker("Event Receiver" + " " + "test");



        // The id is the current time in seconds, so each call gets a new id and the notifications
        // stack instead of replacing each other; for example, 5000 ms past the epoch gives id 5. A
        // zero or negative int after the cast, or an exception, falls back to id 1.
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
            // Both wake locks carry a 10000 ms timeout and release themselves after ten seconds.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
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


    /**
     * Scans running services for NowConferService and returns true if it is found. When it is
     * absent, it starts NowConferService with the NowConferService category, then
     * XmppConnectionService, then MyFirebaseMessagingService. Each start has its own try, so one
     * failure does not stop the next. The return value reflects the state before those starts.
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
        if (!startService) {
            try {
                Intent smsIntent = new Intent(context, NowConferService.class);
                smsIntent.addCategory("NowConferService");
                context.startService(smsIntent);
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
            try {
                try {
                    {
                        Intent smsIntent = new Intent(context, XmppConnectionService.class);
                        context.startService(smsIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        }
        return startService;
    }


    /**
     * Answers on a background thread whether this app's process is in the foreground; execute it
     * with a Context as the first parameter.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        /**
         * Returns true only when a running process whose name exactly equals the package name has
         * IMPORTANCE_FOREGROUND, so a process with a suffixed name does not match. A null process
         * list or any exception gives false.
         */
        private boolean isAppOnForeground(Context context) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                final String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }
    }
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // This intent is always started at the end of a handled broadcast, but it carries the
            // broadcast's action only when one is present.
            Intent smsIntent = new Intent(context, XmppConnectionService.class);

            this.context=context;
                SecuredSharedPreferences securedSharedPreferences= NowConferApplication.getSecuredSharedPreferences();
                String emp_id=securedSharedPreferences.getString("employee_id", "");
                // Without a saved employee_id the broadcast is dropped entirely: no service is
                // started and no alarm is re-armed.
                if (securedSharedPreferences != null && emp_id != null && !emp_id.trim().equals("")) {
                    Log.v("ConfInfo Receiver", "Event Receiver");

                    if (intent.getAction() != null) {
                        // Both alarms are one-shot, so each alarm branch must re-arm its own
                        // alarm, or that periodic cycle stops.
                        if (intent.getAction().equals("from.alarm.clock.sync")) {
                            Intent rosterIntent = new Intent(context, XmppConnectionService.class);
                            rosterIntent.setAction(XmppConnectionService.ACTION_SYNC_CONTACTS_PERIODIC);
                            context.startService(rosterIntent);
                            setAlarmSyncContactsRegularly();
                        }else if (intent.getAction().equals("from.alarm.clock")) {
                            // When the XMPP service has no instance, this branch only starts it
                            // and does not call setAlarmToCheckPlivoServiceRegularly, so the
                            // keep-alive cycle stays stopped until something schedules it again.
                            if (XmppConnectionService.getInstance() == null) {
                                Intent smsIntent1 = new Intent(context, XmppConnectionService.class);
                                smsIntent1.addCategory("NowConferService");
                                context.startService(smsIntent1);
                            } else {
                                EventReceiver.tryPlivoRelogin(NowConferApplication.getSecuredSharedPreferences());
                                NowConferService.getSocketInstance();
                                setAlarmToCheckPlivoServiceRegularly();
                            }
                        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                            if (securedSharedPreferences.getString("plivo_username", "") != null) {
                                if (!securedSharedPreferences.getString("plivo_username", "").equals("")) {
                                }
                            }
                        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                            //Save Last Connected network
                            String currentNetwork = Config.currentConnectedNetwork(context);
                            // With a non-empty current network and a stored last network, the
                            // value is written only if it changed. In every other case, including
                            // an empty current value or no stored key, the current value is
                            // written whenever the stored lookup is non-null. For example, the
                            // first change with no stored key stores the new network.
                            if (!currentNetwork.equals("") && securedSharedPreferences.containsKey(Config.LastConnectedNetword)) {
                                if (!securedSharedPreferences.getString(Config.LastConnectedNetword, "").equals(currentNetwork)) {
                                    securedSharedPreferences.putString(Config.LastConnectedNetword, currentNetwork);
                                }
                            } else if (securedSharedPreferences.getString(Config.LastConnectedNetword, "") != null) {
                                securedSharedPreferences.putString(Config.LastConnectedNetword, currentNetwork);
                            }
                            // A network change may leave the Plivo endpoint stale: getEndPoint checks it and
                            // the endpoint logs in again when the server no longer holds it.
                            callEndpointValidRequest(context);


                        }
                        // XmppConnectionService is started with the same action as the broadcast,
                        // so the events handled above also reach it.
                        smsIntent.setAction(intent.getAction());
                    }
                   // When the service has no instance it is first started with the
                   // NowConferService category. smsIntent is started after that as well, so on
                   // this path the service receives two start requests.
                   if (XmppConnectionService.getInstance() == null) {
                        Intent smsIntent1 = new Intent(context, XmppConnectionService.class);
                        smsIntent1.addCategory("NowConferService");
                        context.startService(smsIntent1);
                    }
                    context.startService(smsIntent);
                }

        } catch (Exception ex) {
            ex.printStackTrace();
        }



    }

    /**
     * Schedules one wakeup broadcast of action from.alarm.clock back to this receiver,
     * Config.Plivo_KeepAlive milliseconds from now. Request code 0 with FLAG_UPDATE_CURRENT yields
     * the same PendingIntent each time, so a new schedule replaces the pending alarm instead of
     * adding another.
     */
    private void setAlarmToCheckPlivoServiceRegularly() {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, EventReceiver.class);
        intent1.setAction("from.alarm.clock");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 23) {
            // Wakes up the device in Doze Mode
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +Config.Plivo_KeepAlive,
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // Wakes up the device in Idle Mode
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +Config.Plivo_KeepAlive,
                    pendingIntent);
        } else {
            // Before API 19 plain set is already exact, so every branch asks for the same precise
            // trigger time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +Config.Plivo_KeepAlive, pendingIntent);
        }
    }

    /**
     * Uses the same scheme for the contact-sync alarm, firing Config.SYNC_CONTACTS_TIME_PERIODIC
     * milliseconds ahead. Its own action and request code 222 keep it distinct from the keep-alive
     * alarm, so scheduling one never cancels the other.
     */
    private void setAlarmSyncContactsRegularly() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, EventReceiver.class);
        intent1.setAction("from.alarm.clock.sync");
        final int REQUEST_ALARM = 222;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_ALARM, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 23) {
            // Wakes up the device in Doze Mode
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +Config.SYNC_CONTACTS_TIME_PERIODIC,
                    pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // Wakes up the device in Idle Mode
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +Config.SYNC_CONTACTS_TIME_PERIODIC,
                    pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +Config.SYNC_CONTACTS_TIME_PERIODIC, pendingIntent);
        }
    }
}
