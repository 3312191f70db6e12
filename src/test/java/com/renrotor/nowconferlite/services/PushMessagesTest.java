/*
 * Sends push data messages through AppHost.push on a phone signed in by the @Before method, then
 * checks what each type leads to: rows among today's notifications in DatabaseBackend,
 * notifications in NotificationManager and the intents they open, broadcasts, toasts, secured
 * preferences, screens and the SIP registration. push builds the common key-value pairs and
 * appends extra ones; shown, opens, saved and broadcastSent find the results by title, type or
 * instance id. PlayServices is installed as a shadow through @Config.
 */
package com.renrotor.nowconferlite.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.PlayServices;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivityNotification;
import com.renrotor.nowconferlite.uinew.NotificationActivity;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.uinew.SendOTPActivity;
import com.renrotor.nowconferlite.uinew.SplashActivity;
import com.renrotor.nowconferlite.wallet.PaymentSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import standin.StandIns;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push data messages as the push service hands them to MyFirebaseMessagingService, on a signed-in phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class PushMessagesTest {

    private StandIns standIns;
    private AppHost host;
    private State.User user;

    @Before
    public void signIn() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
        host.signIn(standIns, "1", "2025550140", "Ann");
        // The REST-side record of the signed-in user; tests change its fields or read them to see
        // what the app and the server exchanged.
        user = standIns.rest.state.usersByMobile.get("12025550140");
    }

    @After
    public void stop() {
        standIns.stop();
    }

    private void push(String type, String instance, String... more) {
        // Flat key-value pairs; the title "Title <type>/<instance>" lets each push's notification
        // and row be found, e.g. push("2", "71") gives "Title 2/71".
        String[] data = {"type", type, "title", "Title " + type + "/" + instance, "message", "Text " + type,
                "user_id", user.userId, "conference_instance_id", instance};
        // copyOf pads the array with nulls and arraycopy fills them with the extra pairs, so more
        // must hold keys and values in turn.
        String[] all = java.util.Arrays.copyOf(data, data.length + more.length);
        System.arraycopy(more, 0, all, data.length, more.length);
        host.push(all);
    }

    /** The shown notification with this title, or null. */
    private Notification shown(String title) {
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    private Intent opens(String title) {
        // Dereferences shown(title) directly, so it throws NullPointerException unless a
        // notification with that title is showing.
        return shadowOf(shown(title).contentIntent).getSavedIntent();
    }

    private boolean saved(int type, String title) {
        for (com.renrotor.nowconferlite.entities.Notification row
                : DatabaseBackend.getInstance(host.app()).getTodaysNotifications()) {
            if (row.type == type && title.equals(row.jsonData.optString("title"))) {
                return true;
            }
        }
        return false;
    }

    private boolean broadcastSent(String action, String instanceDeleted) {
        for (Intent intent : shadowOf(host.app()).getBroadcastIntents()) {
            // Matches both the action and the instance_id_deleted extra.
            if (action.equals(intent.getAction()) && instanceDeleted.equals(intent.getStringExtra("instance_id_deleted"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void conferencePushesAreSavedAndNotifiedToTheirScreen() throws Exception {
        push("2", "71");
        assertTrue(saved(2, "Title 2/71"));
        Thread.sleep(1100); // notifications posted in the same second share their id
        push("2", "72");
        // each schedule notification opens the details of its own conference
        Intent first = opens("Title 2/71");
        // A type 2 notification opens the details screen with its conference in the "instance_id"
        // extra.
        assertEquals(ConferenceDetailsActivityNotification.class.getName(), first.getComponent().getClassName());
        assertEquals("71", first.getStringExtra("instance_id"));
        assertEquals("72", opens("Title 2/72").getStringExtra("instance_id"));

        // Read before the tap so the drop by one can be checked.
        int unread = DatabaseBackend.getInstance(host.app()).getTodaysUnreadNotificationsCount();
        // Sending the PendingIntent does what a tap on the notification does, and opening it marks
        // one notification read.
        shown("Title 2/71").contentIntent.send();
        assertTrue(host.pumpUntil(ConferenceDetailsActivityNotification.class, 3000) instanceof ConferenceDetailsActivityNotification);
        assertEquals(unread - 1, DatabaseBackend.getInstance(host.app()).getTodaysUnreadNotificationsCount());

        // a cancelled conference: saved, notified, and the open details screen is told
        push("3", "71");
        assertTrue(saved(3, "Title 3/71"));
        assertEquals(NotificationActivity.class.getName(), opens("Title 3/71").getComponent().getClassName());
        // The details of 71 are open, so its cancel is broadcast to that screen.
        assertTrue(broadcastSent("conference_deleted_br_notify", "71"));
        // Once the details screen is left, the cancel for 72 must send no broadcast.
        host.current().onBackPressed();
        host.pump(300);
        push("3", "72");
        assertFalse(broadcastSent("conference_deleted_br_notify", "72"));

        push("4", "73");
        assertTrue(saved(4, "Title 4/73"));
        assertEquals(NotificationActivity.class.getName(), opens("Title 4/73").getComponent().getClassName());
        push("9", "74");
        assertTrue(saved(9, "Title 9/74"));
        Intent missed = opens("Title 9/74");
        // A type 9 notification opens AudioConference, with the id under "instanceId", not
        // "instance_id".
        assertEquals(AudioConference.class.getName(), missed.getComponent().getClassName());
        assertEquals("74", missed.getStringExtra("instanceId"));
        // a type the app does not know is saved and notified too, opening home
        push("12", "75");
        assertTrue(saved(12, "Title 12/75"));
        assertEquals(NowConferHome.class.getName(), opens("Title 12/75").getComponent().getClassName());

        // a message for another user is dropped
        host.push("type", "2", "title", "Not mine", "user_id", user.userId + "0", "conference_instance_id", "76");
        assertFalse(saved(2, "Not mine"));
        assertNull(shown("Not mine"));
    }

    @Test
    public void accountPaymentCallAndLogoutPushesDoWhatTheirTypeSays() throws Exception {
        // the profile changed elsewhere: fetched and stored
        user.firstName = "Annabel";
        // Type 10 makes the app fetch the profile, so the changed firstName ends up in first_name.
        push("10", "");
        host.pumpUntil(() -> "Annabel".equals(
                NowConferApplication.getSecuredSharedPreferences().getString("first_name", "")), 5000);
        assertEquals("Annabel", NowConferApplication.getSecuredSharedPreferences().getString("first_name", ""));

        // settings changed elsewhere: app notifications off
        push("11", "", "app_notification", "0");
        assertFalse(NowConferApplication.getSecuredSharedPreferences().getBoolean("app_notification", true));

        // the conference ended while the user is not in it
        push("7", "81");
        // Type 7 for a conference the user is not in only shows the conference_ended toast.
        assertEquals(host.app().getString(R.string.conference_ended), host.latestToast());

        // payment: a failure is told, a success opens its page; both are saved and notified even with app
        // notifications off
        push("8", "", "status", "failure");
        assertEquals(host.app().getString(R.string.recharge_failed), host.latestToast());
        // The instance is empty here, so the title ends at the slash.
        assertTrue(saved(8, "Title 8/"));
        assertNotNull(shown("Title 8/"));
        push("8", "", "status", "success");
        assertTrue(host.pumpUntil(PaymentSuccessActivity.class, 3000) instanceof PaymentSuccessActivity);

        // wake-up for an audio call: the device wakes and the SIP registration runs (here for an account dropped)
        LinphoneRegistrationAsyncTask.lc.clearProxyConfigs();
        push("1", "");
        assertTrue(host.pumpUntil(() -> LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig() != null
                && LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig().isRegistered(), 3000));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // logged out by the server: the session ends, phone entry shows, a notification tells why
        push("5", "");
        assertTrue(host.pumpUntil(SendOTPActivity.class, 5000) instanceof SendOTPActivity);
        assertEquals("", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
        assertNull(user.session);
        assertEquals(SplashActivity.class.getName(), opens("Title 5/").getComponent().getClassName());
    }

    @Test
    public void theDeviceTokenReachesTheServer() {
        // sign-in's SIP registration makes the device's token and sends it to the server
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Waits up to 3000 ms for the token to reach the REST-side user record.
        assertTrue(host.pumpUntil(() -> token.equals(user.deviceToken), 3000));
        assertEquals(token, NowConferApplication.getSecuredSharedPreferences().getString("device_token", ""));
    }
}
