/*
 * Drives the app's SIP side under Robolectric: each test starts StandIns before it and stops it
 * after, signs in through AppHost, then moves the app on with taps, broadcasts, pushes and pump
 * calls and checks the Linphone core, the screens and the secured preferences. Registration is
 * read from the static LinphoneRegistrationAsyncTask.lc and calls from LinphoneManager.getLc(), so
 * both are shared static state read after the app has acted. The helpers build on each other:
 * signInAndWakeUp registers the account, bobsConference adds a running conference with Ann in it,
 * and ring makes the core receive a call with the conference headers and waits for the incoming
 * screen.
 */
package com.renrotor.nowconferlite.linphone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.ui.Activity_ChangeNumber;
import com.renrotor.nowconferlite.ui.AlertDialogActivity;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.ui.LinphoneIncomingActivity;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.uinew.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.CallApi;
import standin.ConferenceStore;
import standin.StandIns;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SipTest {

    /**
     * Made fresh by setUp and stopped by tearDown, so no test sees the users or conferences of
     * another.
     */
    private StandIns standIns;
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** Signs in, then the server's wake-up push for an audio call registers the SIP account. */
    private void signInAndWakeUp() {
        // Country code "1" and the ten-digit number make up the mobile "12025550123", the key
        // later lookups in usersByMobile use.
        host.signIn(standIns, "1", "2025550123", "Ann");
        push();
    }

    private void push() {
        // Type "1" is the audio-call wake-up; user_id must be the signed-in employee_id, because a
        // push with another user's id is dropped (PushMessagesTest checks this for type 2).
        host.push("type", "1", "user_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
        // Gives the app 1000 ms to act on the push before the caller looks at the registration.
        host.pump(1000);
    }

    /** Bob's conference, running now, with the signed-in Ann among its participants: what a conference call rings for. */
    private String bobsConference() {
        // Bob is signed in on the REST side with the full number, country code included.
        State.User bob = standIns.rest.state.signIn("12025550124");
        bob.firstName = "Bob";
        State.User ann = standIns.rest.state.usersByMobile.get("12025550123");
        ConferenceStore.Participant p = new ConferenceStore.Participant();
        p.name = "Ann";
        p.mobile = ann.mobileNumber;
        p.participantId = ann.userId;
        // The conference started a minute ago and ends in an hour, so it is running when the call
        // rings: with now = 1,000,000 ms it spans 940,000 to 4,600,000.
        long now = System.currentTimeMillis();
        // add returns the conference's instances; the first one's instanceId is what the call
        // header carries and what the conference screen must receive.
        return standIns.rest.store(ConferenceStore.class).add(bob, "Weekly sync", "2", now - 60000, now + 3600000,
                "UTC", Collections.<String>emptyList(), 1, "", Collections.singletonList(p)).get(0).instanceId;
    }

    private LinphoneCall ring(String instanceId) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-PH-confName", "Weekly sync");
        headers.put("X-PH-organiser_name", "Bob");
        // A null instanceId leaves X-PH-instid out, which is the case where accepting declines the
        // call.
        if (instanceId != null) {
            headers.put("X-PH-instid", instanceId);
        }
        // The X-PH headers are what the incoming screen reads; txtFrom then shows the confName
        // value.
        LinphoneCall call = LinphoneManager.getLc().receiveCall("sip:conference@127.0.0.1", headers);
        // Returns once LinphoneIncomingActivity is current or 3000 ms have passed, and hands back
        // the call either way.
        host.pumpUntil(LinphoneIncomingActivity.class, 3000);
        return call;
    }

    @Test
    public void signedInAccountRegistersAndStaysRegistered() throws Exception {
        host.signIn(standIns, "1", "2025550123", "Ann");
        // sign-in itself registers the account, before any push or screen asks for it
        assertTrue(host.pumpUntil(() -> LinphoneRegistrationAsyncTask.lc != null
                && LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig() != null
                && LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig().isRegistered(), 3000));
        host.tap("imgMenu");
        host.tap("settings_menu");
        // Settings is reached from the home menu; the extra 1500 ms lets the screen settle before
        // the account is read.
        assertTrue(host.pumpUntil(SettingsActivity.class, 3000) instanceof SettingsActivity);
        host.pump(1500);

        LinphoneCore lc = LinphoneRegistrationAsyncTask.lc;
        LinphoneProxyConfig account = lc.getDefaultProxyConfig();
        assertTrue(account.isRegistered());
        String user = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_username", "");
        assertEquals("sip:" + user + "@127.0.0.1", account.getIdentity());
        // The proxy must use TCP transport.
        assertEquals("sip:127.0.0.1;transport=tcp", account.getProxy());
        // The session reaches the SIP server as the X-NC-Session custom header, so it must equal
        // the stored session_id.
        assertEquals(NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""),
                account.getCustomHeader("X-NC-Session"));

        // A run while registered keeps the registration as it is when the device's IPv4 address is the one saved at
        // setup. Sign-in's setup ran before the home screen started NowConferService, so it saved none and the first
        // push sets the account up again; a machine with loopback alone has none to save, so each run does.
        push();
        // Taken between the two pushes; whether the second push keeps this exact object shows
        // whether that run kept the registration or set it up again.
        account = LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig();
        push();
        // With an address saved the same proxy config object is expected; without one a new object
        // is expected.
        boolean addressSaved = !NowConferService.getInstance().getLocalIpAddress().isEmpty();
        assertEquals(addressSaved, account == LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig());
        // Both the core and the account are read again, since either outcome above may have
        // replaced them.
        lc = LinphoneRegistrationAsyncTask.lc;
        account = lc.getDefaultProxyConfig();
        assertTrue(account.isRegistered());

        // Network lost and back: the network_manager broadcast brings the registration back.
        lc.setNetworkReachable(false);
        assertFalse(account.isRegistered());
        host.broadcast(new Intent("network_manager").putExtra("connect_linphone", "true"));
        host.pump(1500);
        // Read again after the reconnect, which may have put a new proxy config in place.
        account = LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig();
        assertTrue(account.isRegistered());

        // Shutdown unregisters; at boot (a new process, so a new service) the SIP service starts again (auto start).
        host.broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // Checked without pumping, so the shutdown receiver unregisters and tears down
        // LinphoneManager before broadcast returns.
        assertFalse(account.isRegistered());
        assertFalse(LinphoneManager.isInstanciated());
        // Removing the service entry stands for the new process; without it, the containsKey check
        // after boot would pass on the old entry.
        host.services.remove(LinphoneService.class.getName());
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.services.containsKey(LinphoneService.class.getName()));
        assertTrue(LinphoneManager.isInstanciated());
    }

    @Test
    public void incomingConferenceCallIsRejectedOrAcceptedIntoTheConference() throws Exception {
        signInAndWakeUp();
        String instanceId = bobsConference();

        LinphoneCall call = ring(instanceId);
        assertEquals("Weekly sync", host.text("txtFrom"));
        host.tap("txtReject");
        // Rejecting releases the call and the incoming screen goes away.
        assertEquals(LinphoneCall.State.CallReleased, call.getState());
        assertFalse(host.current() instanceof LinphoneIncomingActivity);

        // No conference instance: the call is declined and the user goes home.
        call = ring(null);
        // This call has no X-PH-instid, so accepting declines it and sends the user home.
        host.tap("txtAccept");
        assertEquals(LinphoneCall.State.CallReleased, call.getState());
        assertTrue(host.pumpUntil(NowConferHome.class, 3000) instanceof NowConferHome);

        // Microphone denied: the call still rings; allowed: answered and the conference opens.
        call = ring(instanceId);
        // Both the shadow and host.allowPermissions refuse the microphone, so the tap leaves the
        // call at IncomingReceived after 300 ms.
        shadowOf(host.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        host.allowPermissions = false;
        host.tap("txtAccept");
        host.pump(300);
        assertEquals(LinphoneCall.State.IncomingReceived, call.getState());
        host.allowPermissions = true;
        // With the permission allowed the same tap answers the call and opens the conference.
        host.tap("txtAccept");
        Activity conference = host.pumpUntil(AudioConference.class, 5000);
        assertTrue(conference instanceof AudioConference);
        // The instance id from the X-PH-instid header reaches AudioConference as its "instanceId"
        // extra and is stored as accepted_conf_id.
        assertEquals(instanceId, conference.getIntent().getStringExtra("instanceId"));
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        assertEquals(instanceId, NowConferApplication.getSecuredSharedPreferences().getString("accepted_conf_id", ""));

        // A GSM call pauses the SIP call and shortens the ringing timeout; the timeout is restored after it.
        host.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(LinphoneCall.State.Paused, call.getState());
        // While the GSM call is off-hook the incoming timeout reads 60; back to idle it reads 300
        // again.
        assertEquals(60, LinphoneManager.getLc().getIncomingTimeout());
        host.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(300, LinphoneManager.getLc().getIncomingTimeout());
    }

    @Test
    public void testDialerCallsANumberAndEndsTheCall() {
        // The dialer screen starts LinphoneService within the 1500 ms pump.
        host.start(new Intent(host.app(), MainActivity.class));
        host.pump(1500);
        assertTrue(host.services.containsKey(LinphoneService.class.getName()));
        host.type("sipnumber", "1009");
        host.tap("call");
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        // The typed "1009" becomes the user part of a SIP URI on the voip.example domain.
        assertEquals("sip:1009@voip.example", call.getRemoteAddress().asStringUriOnly());
        // Checked right after the tap with no pumping, so the call is placed before tap returns.
        assertEquals(LinphoneCall.State.OutgoingRinging, call.getState());
        host.tap("endCall");
        assertEquals(LinphoneCall.State.CallReleased, call.getState());
        // Ending the call leaves the core with no current call.
        assertNull(LinphoneManager.getLc().getCurrentCall());
    }

    @Test
    public void callMeOnATypedNumberReachesTheServerAndABadOneIsRefused() {
        host.signIn(standIns, "1", "2025550123", "Ann");
        String userId = standIns.rest.state.usersByMobile.get("12025550123").userId;
        // Dials records, per instance id and user id, the number the app asked the server to call.
        CallApi.Dials dials = standIns.rest.store(CallApi.Dials.class);

        // inst_id "77" is the instance the dial is recorded under.
        Activity screen = host.start(new Intent(host.app(), Activity_ChangeNumber.class)
                .putExtra("inst_id", "77").putExtra("conf_name", "Weekly sync").putExtra("connectedOn", ""));
        host.tap("radioInputNumber");
        host.type("inputCountryCode", "1");
        // "12" is too short, so the tap shows an error on input_number and sends nothing.
        host.type("input_number", "12");
        host.tap("btnDone");
        assertNotNull(((EditText) host.find("input_number")).getError());
        host.type("input_number", "2025550199");
        host.tap("btnDone");
        // Waits up to 5000 ms until the dial is recorded and the screen is no longer current.
        host.pumpUntil(() -> "+12025550199".equals(dials.numberFor("77", userId))
                && !(host.current() instanceof Activity_ChangeNumber), 5000);
        assertEquals("+12025550199", dials.numberFor("77", userId));
        assertTrue(screen.isFinishing());
        // the registered number, which the app keeps without its country code
        screen = host.start(new Intent(host.app(), Activity_ChangeNumber.class)
                .putExtra("inst_id", "77").putExtra("conf_name", "Weekly sync").putExtra("connectedOn", ""));
        // radioRegistered uses the signed-in number; it is sent with "+1" added back in front of
        // the stored ten digits.
        host.tap("radioRegistered");
        host.tap("btnDone");
        host.pumpUntil(() -> "+12025550123".equals(dials.numberFor("77", userId))
                && !(host.current() instanceof Activity_ChangeNumber), 5000);
        assertEquals("+12025550123", dials.numberFor("77", userId));
        assertTrue(screen.isFinishing());

        // Without international privilege a number of another country is refused.
        screen = host.start(new Intent(host.app(), AlertDialogActivity.class).putExtra("conference_id", "78"));
        host.tap("radioInputNumber");
        // Country code 44 differs from the user's 1, so without international privilege the number
        // is refused with the internationa_call_permission text as the error.
        host.type("inputCountryCode", "44");
        host.type("inputNumber", "2071838750");
        host.tap("done");
        assertEquals(host.app().getString(R.string.internationa_call_permission),
                String.valueOf(((EditText) host.find("inputNumber")).getError()));
        host.type("inputCountryCode", "1");
        host.type("inputNumber", "2025550188");
        host.tap("done");
        host.pumpUntil(() -> "+12025550188".equals(dials.numberFor("78", userId))
                && !(host.current() instanceof AlertDialogActivity), 5000);
        assertEquals("+12025550188", dials.numberFor("78", userId));
        assertTrue(screen.isFinishing());
    }
}
