/*
 * Robolectric tests of the live conference screen and of ending a conference from the home lists,
 * run against the StandIns servers. Each test seeds a conference in ConferenceStore, signs in
 * through AppHost, opens AudioConference and acts on it by taps. It then checks both the screen
 * text and the server-side participant call states and conference status. The conference and bob
 * fields are set by signInWithConference or schedule and read later by the assertions. The until,
 * shown and row helpers wait for state or find visible views, pumping the host as they go.
 */
package com.renrotor.nowconferlite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.uinew.ContactsActivity;
import com.renrotor.nowconferlite.uinew.NowConferHome;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;
import standin.ConferenceStore;
import standin.LiveApi;
import standin.StandIns;
import standin.State;
import standin.WalletApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live conference (AudioConference over NowConferService's socket) and End from the conference lists. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1000dp")
public class AudioConferenceTest {

    private StandIns standIns;
    /**
     * JUnit creates a new test-class instance per test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    private ConferenceStore.Conference conference;
    private State.User bob;

    @Before
    public void startServers() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void stopServers() {
        standIns.stop();
    }

    @Test
    public void organiserStartsMutesHangsUpRedialsAddsAndEndsFromTheJoinTab() throws Exception {
        // Passing true adds Carol as a phone-only participant, so the conference has Bob and
        // Carol.
        State.User me = signInWithConference("Olivia Organiser", true);
        TabLayout homeTabs = (TabLayout) host.find("tabs_base");
        // Index 1 selects the second home tab before the conference is opened from it.
        homeTabs.getTabAt(1).select();
        host.pump(2000);
        shown("viewConferenceTextView").performClick();
        host.pumpUntil(AudioConference.class, 5000);
        // The radio label ends in the count, and both participants are off call before the start.
        until(() -> host.text("radioOffCall").endsWith(" 2"));
        assertEquals("ON CALL    0", host.text("radioOnCall"));
        assertEquals(View.VISIBLE, host.find("txtStartConference").getVisibility());
        // the screen's five receivers take no broadcasts from other apps
        int screenReceivers = 0;
        // Only receivers whose class is nested in AudioConference, recognised by the "$" after its
        // name, are counted. Each must carry RECEIVER_NOT_EXPORTED, and exactly five must be
        // found.
        for (ShadowApplication.Wrapper receiver : shadowOf(host.app()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getName().startsWith(AudioConference.class.getName() + "$")) {
                screenReceivers++;
                assertTrue((receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
        assertEquals(5, screenReceivers);

        // no balance: the start is refused with the low-balance banner
        WalletApi.Plan plan = standIns.rest.store(WalletApi.Store.class).plan(me);
        // The balance is zeroed on the server-side plan before the first start, so the app's
        // balance check fails.
        plan.dataMinutesBalance = 0;
        host.tap("txtStartConference");
        until(() -> host.find("wallet_balance_ll").isShown());
        assertTrue(host.text("wallet_balance").contains("balance is low"));
        // Index 0 is Bob, because schedule adds the member first. His call state must still be "0"
        // after the refused start.
        assertEquals("0", conference.participants.get(0).callState);

        plan.dataMinutesBalance = 60;
        host.tap("txtStartConference");
        // After the funded start, both Bob and Carol must reach the on-call list.
        until(() -> host.text("radioOnCall").endsWith(" 2"));
        until(() -> host.find("txtHangup").isShown());
        assertTrue(host.find("btnEndConference").isShown());

        // mute all (confirmed) mutes every on-call row
        host.tap("btnMuteAll");
        host.tap("btnYes");
        until(() -> host.text("btnMuteAll").equals("Unmute All"));
        // Every stored participant, including off-call ones if any, must hold call state "5" after
        // mute all.
        for (ConferenceStore.Participant p : conference.participants) {
            assertEquals("5", p.callState);
        }

        // a row's hang-up (confirmed) moves that participant to the off-call list, redial brings them back
        row("recyclerViewOnCall", "Carol").findViewById(host.id("hangup")).performClick();
        host.tap("btnYes");
        until(() -> host.text("radioOffCall").endsWith(" 1"));
        assertEquals("ON CALL    1", host.text("radioOnCall"));
        host.tap("radioOffCall");
        // The redial button lives in the off-call list, so that tab is selected first.
        row("recyclerViewOffCall", "Carol").findViewById(host.id("txtRedial")).performClick();
        until(() -> host.text("radioOnCall").endsWith(" 2"));

        // the organiser's own controls
        host.tap("txtMuteUnmute");
        until(() -> host.text("txtMuteUnmute").equals("Muted"));
        host.tap("txtMuteUnmute");
        until(() -> host.text("txtMuteUnmute").equals("Mute"));
        host.tap("txtSpeaker");
        assertEquals("Speaker On", host.text("txtSpeaker"));
        host.tap("txtSpeaker");
        assertEquals("Speaker", host.text("txtSpeaker"));

        // add a contact: the picker's choice is added on the server and dialled
        host.tap("imgAddContact");
        Activity picker = host.pumpUntil(ContactsActivity.class, 5000);
        ArrayList<ParticipantInfo> chosen = new ArrayList<>();
        ParticipantInfo dave = new ParticipantInfo();
        dave.setName("Dave");
        dave.setMobileNumber("+12025550126");
        chosen.add(dave);
        // The picker is finished with result code 1 and the chosen list under Config.Participants,
        // added to its own intent, as the screen's result.
        picker.setResult(1, picker.getIntent().putExtra(Config.Participants, chosen));
        picker.finish();
        until(() -> host.text("radioOnCall").endsWith(" 3"));
        // Dave is the third stored participant, after Bob and Carol, at index 2.
        assertEquals("Dave", conference.participants.get(2).name);

        // end the conference (confirmed): rating, feedback, home
        host.tap("btnEndConference");
        host.tap("btnYes");
        // The test waits for the end flow's dialog that holds the rating bar.
        until(() -> host.dialog() != null && host.dialog().findViewById(host.id("ratingBar")) != null);
        ((RatingBar) host.find("ratingBar")).setRating(4);
        // a comment with a tag is refused with a warning, and the screen is not left behind a progress dialog
        host.type("editComment", "great <b>call</b>");
        host.tap("btnSubmit");
        // A dialog whose content's first child is a ViewGroup starting with a ProgressBar counts
        // as a progress dialog. None of these may still be showing after the refused submit.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            ViewGroup content = shown.findViewById(android.R.id.content);
            assertFalse(shown.isShowing() && content.getChildAt(0) instanceof ViewGroup
                    && ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
        }
        // btnYes dismisses the warning, and clearing the comment lets the next submit go through.
        host.tap("btnYes");
        host.type("editComment", "");
        host.tap("btnSubmit");
        assertTrue(host.pumpUntil(NowConferHome.class, 5000) instanceof NowConferHome);
        JSONObject feedback = standIns.rest.store(LiveApi.Store.class).feedback.get(0);
        assertEquals(conference.instanceId, feedback.getString("instance_id"));
        // setRating(4) on a float rating is sent as "4.0".
        assertEquals("4.0", feedback.getString("rate"));
        // After the end, the conference status must be 3.
        assertEquals(3, conference.status());
    }

    @Test
    public void participantJoinsFromTheOngoingTabWithoutOrganiserActionsAndCallsIn() throws Exception {
        // The organiser exists only on the server. The app signs in as Bob, and the organiser acts
        // through a raw socket.
        State.User organiser = standIns.rest.state.signIn("12025550150");
        organiser.firstName = "Olivia";
        bob = standIns.rest.state.signIn("12025550124");
        conference = schedule(organiser, bob);
        host.signIn(standIns, "1", "2025550124", "Bob");
        // A socket.io client connects straight to the servers' base URL and emits startConference
        // with the organiser's session, as another phone would.
        Socket organisersPhone = IO.socket(standIns.baseUrl());
        organisersPhone.connect();
        organisersPhone.emit("startConference", new JSONObject().put("session_id", organiser.session)
                .put("instance_id", conference.instanceId));

        host.tap("confer_ll");
        host.pump(3000);
        shown("btnJoinConf").performClick();
        host.pumpUntil(AudioConference.class, 5000);
        // the organiser's start dialled Bob too: he is on the call, the organiser is its one on-call row
        until(() -> host.find("txtHangup").isShown());
        until(() -> host.text("radioOnCall").endsWith(" 1"));
        // Bob, as a participant, sees neither the conference-wide mute and hang-up bar nor
        // add-contact.
        assertFalse(host.find("layoutMuteHangupConference").isShown());
        assertFalse(host.find("imgAddContact").isShown());
        // Olivia's row must show no per-row mute or hang-up controls to Bob.
        View organiserRow = row("recyclerViewOnCall", "Olivia");
        assertFalse(organiserRow.findViewById(host.id("imgMuteUnmute")).isShown());
        assertFalse(organiserRow.findViewById(host.id("hangup")).isShown());

        // the network drops: the slow-connection banner shows until the socket is back
        standIns.sockets.dropConnections();
        until(() -> host.find("wallet_balance_ll").isShown());
        assertEquals("Your internet connection is slow", host.text("wallet_balance"));
        until(() -> !host.find("wallet_balance_ll").isShown());

        // hang up (confirmed), then call me brings him back
        host.tap("txtHangup");
        host.tap("btnYes");
        until(() -> host.find("txtCallme").isShown());
        // The server state is checked after each step: "4" after Bob's hang-up and "2" after call
        // me.
        assertEquals("4", conference.participant(bob.userId).callState);
        host.tap("txtCallme");
        until(() -> host.find("txtHangup").isShown());
        assertEquals("2", conference.participant(bob.userId).callState);
        organisersPhone.close();
    }

    @Test
    public void organiserEndsFromTheOngoingList() throws Exception {
        // Passing false means the conference holds only Bob.
        State.User me = signInWithConference("Olivia Organiser", false);
        Socket organisersPhone = IO.socket(standIns.baseUrl());
        organisersPhone.connect();
        organisersPhone.emit("startConference", new JSONObject().put("session_id", me.session)
                .put("instance_id", conference.instanceId));
        // The test waits until the server records Bob with call state "2" before closing the
        // socket, so the start has taken effect.
        until(() -> "2".equals(conference.participants.get(0).callState));
        organisersPhone.close();

        host.tap("confer_ll");
        host.pump(3000);
        shown("btnEndConf").performClick();
        host.tap("btnYes");
        // Ending from the ongoing list must set the conference status to 3 and leave Bob at call
        // state "4".
        until(() -> conference.status() == 3);
        assertEquals("4", conference.participants.get(0).callState);

        // Leaving and reopening the conference tab reloads the list, which must now show the
        // empty-state layout.
        host.tap("home_ll");
        host.tap("confer_ll");
        host.pump(3000);
        shown("no_conf_layout");
    }

    /** Signs in the organiser (me) and schedules a conference running now with Bob (an app user) and Carol. */
    private State.User signInWithConference(String name, boolean withCarol) throws Exception {
        // Bob is kept in the field for tests that look him up later. Only the organiser also signs
        // into the app.
        bob = standIns.rest.state.signIn("12025550124");
        bob.firstName = "Bob";
        State.User me = standIns.rest.state.signIn("12025550123");
        me.firstName = name;
        conference = withCarol ? schedule(me, bob, "Carol") : schedule(me, bob);
        host.signIn(standIns, "1", "2025550123", name);
        return me;
    }

    /**
     * The member goes first, carrying their userId. Each phone-only name is added with the same
     * number, 12025550125, and dial type "2". The window runs from now minus 60000 ms to now plus
     * 3600000 ms, so the conference has been running for one minute and lasts one more hour. Only
     * the first conference that add returns is used.
     */
    private ConferenceStore.Conference schedule(State.User organiser, State.User member, String... phoneOnly) {
        List<ConferenceStore.Participant> participants = new ArrayList<>();
        ConferenceStore.Participant p = new ConferenceStore.Participant();
        p.name = "Bob";
        p.mobile = member.mobileNumber;
        p.participantId = member.userId;
        participants.add(p);
        for (String name : phoneOnly) {
            p = new ConferenceStore.Participant();
            p.name = name;
            p.mobile = "12025550125";
            p.dialTypeId = "2";
            participants.add(p);
        }
        long now = System.currentTimeMillis();
        return standIns.rest.store(ConferenceStore.class).add(organiser, "Weekly sync", "2", now - 60000,
                now + 3600000, "UTC", Collections.<String>emptyList(), 1, "", participants).get(0);
    }

    /**
     * The condition is polled, pumping the host 100 ms between checks. After 15000 ms of
     * System.currentTimeMillis time it fails with host.dump() in the message.
     */
    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + host.dump());
            }
            host.pump(100);
        }
    }

    /** The view with this id that the screen shows (lists in pagers keep several). */
    private View shown(String idName) {
        // The search starts at the current activity's decor view, so it covers the whole window,
        // including every page a pager keeps.
        View found = find(host.current().getWindow().getDecorView(), host.id(idName));
        assertTrue("no shown #" + idName + " in " + host.dump(), found != null);
        return found;
    }

    /**
     * This is a depth-first search that returns the first match that is shown. A matching view
     * that is hidden is skipped, but its children are still searched.
     */
    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows this name, once the list has laid it out (on the next frame). */
    private View row(String list, String name) {
        // A one-element array lets the lambda store the row. When several rows start with the
        // name, the last one wins.
        View[] found = new View[1];
        until(() -> {
            RecyclerView recycler = (RecyclerView) host.find(list);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View row = recycler.getChildAt(i);
                if (((TextView) row.findViewById(host.id("contactName"))).getText().toString().startsWith(name)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
