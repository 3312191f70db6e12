/*
 * Robolectric tests that drive the app's broadcast receivers on a signed-in session by sending
 * each intent through AppHost, then check what followed: a preference value, broadcasts the app
 * sent, pending alarms, started services, a notification or a toast. Before each test, signIn
 * starts the StandIns servers and signs in through the host, and stop shuts the servers down
 * afterwards. The armed, started and broadcastSent helpers read Robolectric shadows of the
 * application and its system services.
 */
package com.renrotor.nowconferlite.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PlayServices;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.uinew.ScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivers, each from the intent that the device or an alarm sends it, on a signed-in phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class ReceiversTest {

    private StandIns standIns;
    private AppHost host;
    private Application app;

    @Before
    public void signIn() throws Exception {
        // The servers start before the host signs in, because host.signIn is handed this StandIns
        // instance.
        standIns = StandIns.start();
        host = new AppHost();
        host.signIn(standIns, "1", "2025550160", "Cat");
        app = host.app();
    }

    @After
    public void stop() {
        standIns.stop();
    }

    /** Whether an alarm of this type is pending whose intent names this receiver and action. */
    private boolean armed(Class<?> receiver, String action, int type) {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm is checked for its type and its target class. String.valueOf turns
        // a null action into "null" on both sides, so passing null matches an intent that has no
        // action.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (alarm.type == type && intent.getComponent().getClassName().equals(receiver.getName())
                    && String.valueOf(action).equals(String.valueOf(intent.getAction()))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app asked for this service with this action since the host last started services. */
    private boolean started(Class<?> service, String action) {
        // Pumping for 100 ms first lets queued service starts reach startedServices before the
        // list is read.
        host.pump(100);
        boolean found = false;
        // The |= keeps scanning every recorded intent rather than stopping at the first match,
        // which is harmless because the list is cleared right after.
        for (Intent intent : host.startedServices) {
            found |= intent.getComponent().getClassName().equals(service.getName())
                    && String.valueOf(action).equals(String.valueOf(intent.getAction()));
        }
        // Clearing the list makes each call see only starts made since the last call. The false
        // check on MyFirebaseMessagingService before idle mode therefore cannot satisfy the true
        // check made after it.
        host.startedServices.clear();
        return found;
    }

    private boolean broadcastSent(String action) {
        // The app's broadcast list is never cleared, so once an action has been sent this stays
        // true for the rest of the test. That is why ACCOUNT_DELETED is checked as absent before
        // the second network change.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventReceiverChecksTheEndpointOnANetworkChangeAndKeepsItsAlarms() {
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The test waits up to 5000 ms for plivo_relogin_time to become positive, which is the
        // mark that the endpoint check ran.
        host.pumpUntil(() -> app.getSharedPreferences("NOWCONFER", 0).getLong("plivo_relogin_time", 0) > 0, 5000);
        assertTrue(app.getSharedPreferences("NOWCONFER", 0).getLong("plivo_relogin_time", 0) > 0);
        assertFalse(broadcastSent("ACCOUNT_DELETED"));
        // signed in elsewhere: the session expired, the relogin is refused and the account is given up
        standIns.rest.state.signIn("12025550160");
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pumpUntil(() -> broadcastSent("ACCOUNT_DELETED"), 5000);
        assertTrue(broadcastSent("ACCOUNT_DELETED"));

        // the alarms re-arm themselves; the sync alarm starts the contact sync
        host.broadcast(new Intent(app, EventReceiver.class).setAction("from.alarm.clock"));
        // Each alarm action must be found again as an RTC_WAKEUP alarm aimed at EventReceiver
        // after its own broadcast.
        assertTrue(armed(EventReceiver.class, "from.alarm.clock", AlarmManager.RTC_WAKEUP));
        host.broadcast(new Intent(app, EventReceiver.class).setAction("from.alarm.clock.sync"));
        assertTrue(armed(EventReceiver.class, "from.alarm.clock.sync", AlarmManager.RTC_WAKEUP));
        assertTrue(started(XmppConnectionService.class, XmppConnectionService.ACTION_SYNC_CONTACTS_PERIODIC));
    }

    @Test
    public void theOtherReceiversActOnTheirIntents() {
        host.broadcast(new Intent(app, HeartBeatReceiver.class));
        assertTrue(broadcastSent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        assertTrue(broadcastSent("com.google.android.intent.action.MCS_HEARTBEAT"));
        // The heartbeat alarm carries no action, hence null, and must use the ELAPSED_REALTIME
        // type.
        assertTrue(armed(HeartBeatReceiver.class, null, AlarmManager.ELAPSED_REALTIME));

        host.broadcast(new Intent("com.action.afterlogin"));
        assertTrue(started(XmppConnectionService.class, "com.action.afterlogin"));

        host.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener listener = shadowOf(telephony).getListener();
        // startsWith also accepts a listener nested in TelephonyReceiver, whose class name begins
        // with the receiver's name.
        assertTrue(listener.getClass().getName().startsWith(TelephonyReceiver.class.getName()));

        // the doze alarm acts only while the device dozes
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.broadcast(new Intent(app, AlarmBroadCastReceiver.class));
        // While the device is not idle, no notification with id 101 is posted.
        assertNull(shadowOf(notifications).getNotification(101));
        assertFalse(started(MyFirebaseMessagingService.class, null));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(true);
        host.broadcast(new Intent(app, AlarmBroadCastReceiver.class));
        Notification doze = shadowOf(notifications).getNotification(101);
        // String.valueOf makes a missing title fail the comparison as "null" rather than throwing.
        assertEquals("Doze Mode", String.valueOf(doze.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(started(MyFirebaseMessagingService.class, null));

        // the web app scanner hears of a lost network through NetworkStateReceiverRenew
        host.tap("web_menu");
        assertTrue(host.pumpUntil(ScannerActivity.class, 3000) instanceof ScannerActivity);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is made the active one before the connectivity broadcast,
        // so the open scanner screen sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                android.net.NetworkInfo.State.DISCONNECTED));
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A 300 ms pump gives the receiver time to show its toast before latestToast is read.
        host.pump(300);
        assertEquals(app.getString(R.string.no_internet_connection), host.latestToast());
    }
}
