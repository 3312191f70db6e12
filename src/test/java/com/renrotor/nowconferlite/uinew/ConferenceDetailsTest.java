/*
 * Robolectric tests of the conference details screens against the StandIns ConferenceStore. They
 * cover the displayed fields, changing the organiser's call option, deleting one occurrence or a
 * whole series, editing one or all occurrences, copying, and opening details from a push
 * notification. The user and series helpers seed server state before host.signIn, and viewFirst
 * goes from the home list to the first conference. Expected times come from the day, text, startOf
 * and pickTime helpers in ScheduleConferenceTest.
 */
package com.renrotor.nowconferlite.uinew;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import standin.ConferenceStore;
import standin.State;
import standin.StandIns;

import static com.renrotor.nowconferlite.uinew.ScheduleConferenceTest.day;
import static com.renrotor.nowconferlite.uinew.ScheduleConferenceTest.pickTime;
import static com.renrotor.nowconferlite.uinew.ScheduleConferenceTest.startOf;
import static com.renrotor.nowconferlite.uinew.ScheduleConferenceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConferenceDetailsTest {

    StandIns standIns;
    AppHost host = new AppHost();
    ConferenceStore store;

    @Before
    public void start() throws Exception {
        standIns = StandIns.start();
        // The store is fetched only after StandIns.start, from the freshly started REST server.
        store = standIns.rest.store(ConferenceStore.class);
    }

    @After
    public void stop() {
        standIns.stop();
    }

    /** A user of the app with a name (the app signs in as "1 2025550123" later). */
    State.User user(String mobile, String name) {
        State.User user = standIns.rest.state.signIn(mobile);
        user.firstName = name;
        return user;
    }

    /** A weekly series from tomorrow at 09:00 organised by the user, with one participant. */
    List<ConferenceStore.Conference> series(State.User organiser, String name, int minutes, int occurrences,
                                            String participant, String number) throws Exception {
        Calendar at = day(1);
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
        // indexes the array. For example, Wednesday is 4, which gives "Wed".
        String weekday = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[at.get(Calendar.DAY_OF_WEEK) - 1];
        ConferenceStore.Participant p = new ConferenceStore.Participant();
        p.name = participant;
        p.mobile = number;
        // The participant gets a userId only if the number already belongs to a signed-in server
        // user; otherwise the id is "".
        p.participantId = standIns.rest.state.usersByMobile.containsKey(number)
                ? standIns.rest.state.usersByMobile.get(number).userId : "";
        // The repeat pattern is JSON naming the one weekday and the occurrence count as a string,
        // for example {"type":"Daily","days":["Wed"],"occurences":"3"}.
        String pattern = new JSONObject().put("type", "Daily").put("days", new JSONArray().put(weekday))
                .put("occurences", String.valueOf(occurrences)).toString();
        // The end is the start plus minutes times 60000L, so 45 minutes gives 2700000 ms. The long
        // literal keeps the product a long.
        return store.add(organiser, name, "2", at.getTimeInMillis(), at.getTimeInMillis() + minutes * 60000L,
                com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName(), Collections.singletonList(weekday),
                occurrences, pattern, Collections.singletonList(p));
    }

    /** From the home screen's Upcoming list to the first conference's details. */
    void viewFirst() {
        // A 1500 ms pump lets the Upcoming list load before its first view link is tapped.
        host.pump(1500);
        host.tap("viewConferenceTextView");
        assertTrue(host.pumpUntil(ConferenceDetailsActivity.class, 2000) instanceof ConferenceDetailsActivity);
    }

    @Test
    public void detailsShowTheConferenceChangeTheCallOptionAndDeleteOneOrTheSeries() throws Exception {
        List<ConferenceStore.Conference> series = series(user("12025550123", "Ann"), "Weekly sync", 45, 3, "Bob",
                "12025550188");
        host.signIn(standIns, "1", "2025550123", "Ann");
        viewFirst();
        assertEquals("Weekly sync", host.text("txtHeader"));
        // Only the day of the month is expected in txtDate, taken from the same day(1) used to
        // schedule.
        assertEquals(String.valueOf(day(1).get(Calendar.DAY_OF_MONTH)), host.text("txtDate"));
        assertEquals("09:00 AM", host.text("valSTime"));
        assertEquals("45 min", host.text("valDuration"));
        assertTrue(host.text("valRepeat").endsWith("for 3 occurrences."));
        GridView grid = (GridView) host.find("gridview");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Bob", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtName)).getText());

        // a typed number that is no phone number is refused; a good one, then data, are sent
        host.tap("txtChangeNumber");
        host.tap("radioInputNumber");
        // Country code "1" with the two-digit number "12" must be refused, and the server's dial
        // type stays "3".
        host.type("inputCountryCode", "1");
        host.type("input_number", "12");
        host.tap("btnDone");
        assertEquals(host.app().getString(R.string.invalid_phone_number), host.latestToast());
        assertEquals("3", series.get(0).organizerDialTypeId);
        host.type("input_number", "2025550199");
        host.tap("btnDone");
        // The test waits for both the server update and the screen. The store keeps the number
        // without "+", while the screen shows it with "+".
        host.pumpUntil(() -> "4".equals(series.get(0).organizerDialTypeId)
                && "+12025550199".equals(host.text("text_number")), 5000);
        assertEquals("4", series.get(0).organizerDialTypeId);
        assertEquals("12025550199", series.get(0).organizerCallingNumber);
        assertEquals("+12025550199", host.text("text_number"));
        host.tap("txtChangeNumber");
        host.tap("radioDataCall");
        host.tap("btnDone");
        host.pumpUntil(() -> "3".equals(series.get(0).organizerDialTypeId)
                && host.app().getString(R.string.data).equals(host.text("text_number")), 5000);
        assertEquals("3", series.get(0).organizerDialTypeId);
        assertEquals(host.app().getString(R.string.data), host.text("text_number"));

        // delete this one, then the rest of the series
        host.tap("imgOverflowmenu");
        host.menu("menuDeleteConference");
        host.tap("btnYes");
        host.pump(1500);
        host.tap("btnDone");
        assertTrue(host.pumpUntil(NowConferHome.class, 3000) instanceof NowConferHome);
        assertTrue(series.get(0).cancelled);
        // Cancelling the first occurrence leaves two of the three for the organiser.
        assertEquals(2, store.forUser(series.get(0).organizerId).size());
        viewFirst();
        // After the delete, the first listed conference must be the second occurrence, read from
        // the activity's static conferences field.
        assertEquals(series.get(1).instanceId, ConferenceDetailsActivity.conferences.getConferenceInstanceId());
        host.tap("imgOverflowmenu");
        host.menu("menuDeleteConference");
        // Selecting radioSeries before confirming deletes every remaining occurrence.
        host.tap("radioSeries");
        host.tap("btnYes");
        host.pump(1500);
        host.tap("btnDone");
        assertTrue(host.pumpUntil(NowConferHome.class, 3000) instanceof NowConferHome);
        assertTrue(store.forUser(series.get(0).organizerId).isEmpty());
        host.pumpUntil(() -> host.find("no_conf_layout").getVisibility() == android.view.View.VISIBLE, 5000);
        assertEquals(android.view.View.VISIBLE, host.find("no_conf_layout").getVisibility());
    }

    @Test
    public void aConferenceAfterMidnightShowsTwelveAndItsNameGoesIntoTheNumberDialogAsTyped() throws Exception {
        // A start at 00:30 must be shown on the 12-hour clock as "12:30 AM".
        Calendar at = day(1);
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        store.add(user("12025550123", "Ann"), "Q3 $5 review", "2", at.getTimeInMillis(),
                at.getTimeInMillis() + 30 * 60000L, com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName(),
                Collections.<String>emptyList(), 1, "", Collections.<ConferenceStore.Participant>emptyList());
        host.signIn(standIns, "1", "2025550123", "Ann");
        viewFirst();
        assertEquals("12:30 AM", host.text("valSTime"));
        host.tap("txtChangeNumber");
        // The conference name, with its "$", must appear unchanged inside the number dialog's
        // text.
        assertTrue(host.text("short_text").contains("Q3 $5 review"));
    }

    @Test
    public void editOneOrTheSeriesAndCopyFromTheDetails() throws Exception {
        State.User me = user("12025550123", "Ann");
        List<ConferenceStore.Conference> series = series(me, "Retro", 60, 2, "Bob", "12025550188");
        host.signIn(standIns, "1", "2025550123", "Ann");

        viewFirst();
        host.tap("imgOverflowmenu");
        host.menu("menuEditConference");
        assertTrue(host.pumpUntil(ScheduleConferenceActivity.class, 2000) instanceof ScheduleConferenceActivity);
        assertEquals("UPDATE", host.text("scheduleButton"));
        // Without radioSeries the update moves only the first occurrence to 11:00. The second
        // stays at day(8) 09:00.
        pickTime(host, 11, 0);
        host.tap("scheduleButton");
        host.tap("btnYes");
        host.pumpUntil(() -> host.app().getString(R.string.updated_successfully).equals(host.text("textview2")), 5000);
        assertEquals(host.app().getString(R.string.updated_successfully), host.text("textview2"));
        assertEquals(text(day(1), 11, 0), startOf(series.get(0)));
        assertEquals(text(day(8), 9, 0), startOf(series.get(1)));

        host.tap("btnDone");
        host.pumpUntil(NowConferHome.class, 3000);
        viewFirst();
        host.tap("imgOverflowmenu");
        host.menu("menuEditConference");
        host.pumpUntil(ScheduleConferenceActivity.class, 2000);
        // With radioSeries both occurrences move to 08:00, keeping their own days.
        pickTime(host, 8, 0);
        host.tap("scheduleButton");
        host.tap("radioSeries");
        host.tap("btnYes");
        host.pumpUntil(() -> text(day(1), 8, 0).equals(startOf(series.get(0))), 5000);
        assertEquals(text(day(1), 8, 0), startOf(series.get(0)));
        assertEquals(text(day(8), 8, 0), startOf(series.get(1)));

        host.tap("btnDone");
        host.pumpUntil(NowConferHome.class, 3000);
        viewFirst();
        host.tap("imgOverflowmenu");
        host.menu("menuCopyConference");
        host.pumpUntil(ScheduleConferenceActivity.class, 2000);
        assertEquals("Retro", host.text("conference_name_et"));
        host.tap("scheduleButton");
        // Scheduling the copy at its source's time first shows the time-conflict message, and
        // btnYes goes ahead anyway.
        assertEquals(host.app().getString(R.string.copyConference_timeconflict), host.text("txtMessage"));
        host.tap("btnYes");
        host.pump(1500);
        List<ConferenceStore.Conference> all = store.forUser(me.userId);
        // Four conferences are expected for the organiser. The one at index 1 is the copy, under
        // its own masterId, with the same name and the 08:00 start.
        assertEquals(4, all.size());
        assertTrue(!all.get(1).masterId.equals(series.get(0).masterId));
        assertEquals("Retro", all.get(1).name);
        assertEquals(text(day(1), 8, 0), startOf(all.get(1)));
    }

    @Test
    public void aParticipantOpensTheConferenceFromItsNotification() throws Exception {
        String me = user("12025550123", "Ann").userId;
        ConferenceStore.Conference conference = series(user("12025550177", "Carl"), "Board call", 30, 1, "Ann",
                "12025550123").get(0);
        host.signIn(standIns, "1", "2025550123", "Ann");

        // The push arrives with type "2" and names Ann as the user and the conference instance it
        // concerns.
        host.push("type", "2", "title", "New conference", "message", "Carl invited you to Board call", "user_id", me,
                "conference_instance_id", conference.instanceId);
        DatabaseBackend db = DatabaseBackend.getInstance(host.app());
        // Receiving the push stores one unread notification for today.
        assertEquals(1, db.getTodaysUnreadNotificationsCount());

        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The saved intent of the posted notification's contentIntent is started, as a tap on the
        // notification would be.
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        host.pumpUntil(() -> "Board call".equals(host.text("txtHeader")), 5000);
        assertTrue(host.current() instanceof ConferenceDetailsActivityNotification);
        assertEquals("Board call", host.text("txtHeader"));
        assertEquals("Carl", host.text("valOrganiser"));
        // Opening the details from the notification leaves no unread notifications for today.
        assertEquals(0, db.getTodaysUnreadNotificationsCount());

        host.tap("txtChangeNumber");
        // As a participant, choosing radioRegistered must set Ann's stored dial type to "2".
        host.tap("radioRegistered");
        host.tap("btnDone");
        host.pumpUntil(() -> "2".equals(conference.participant(me).dialTypeId), 5000);
        assertEquals("2", conference.participant(me).dialTypeId);
    }
}
