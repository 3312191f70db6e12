/*
 * Schedules conferences from the home screen's add button and checks what reaches the server's
 * ConferenceStore. It covers a refused empty name, a refused past date, a recurring series of
 * three and a second conference that clashes with it. Static helpers drive each control: pick
 * hands back a participant as the picker would, and pickDate and pickTime work the dialogs. The
 * day, text and startOf helpers build and compare "yyyy-MM-dd HH:mm" strings. Each test gets a new
 * StandIns from start and stops it in stop.
 */
package com.renrotor.nowconferlite.uinew;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.objects.ParticipantInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.ConferenceStore;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleConferenceTest {

    /**
     * Weekday toggle ids indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) gives index 0 and
     * Saturday (7) gives index 6.
     */
    static final String[] DAYS = {"sunday_tv", "monday_tv", "tuesday_tv", "wednesday_tv", "thursday_tv", "friday_tv", "saturday_tv"};
    StandIns standIns;
    AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void stop() {
        standIns.stop();
    }

    /** What the participant picker hands back (the picker itself is tested with its own job). */
    static void pick(AppHost host, String name, String number) {
        host.tap("add_participants_ll");
        Activity picker = host.pumpUntil(ContactsActivity.class, 5000);
        assertTrue(picker instanceof ContactsActivity);
        ParticipantInfo p = new ParticipantInfo();
        p.setName(name);
        p.setMobileNumber(number);
        ArrayList<ParticipantInfo> list = new ArrayList<>();
        list.add(p);
        // The list goes onto the picker's own intent under Config.Participants with result code 1,
        // and finishing the picker delivers it to the schedule screen.
        Intent result = picker.getIntent().putExtra(Config.Participants, list);
        picker.setResult(1, result);
        picker.finish();
        host.pump(500);
    }

    static void pickDate(AppHost host, Calendar day) {
        host.tap("date_layout");
        DatePickerDialog picker = (DatePickerDialog) host.dialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // updateDate only moves the dialog, and the positive button is what hands the date to the
        // screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(300);
    }

    static void pickTime(AppHost host, int hour, int minute) {
        host.tap("start_time_ll");
        // The 700 ms pump lets the time picker appear before its view is looked up.
        host.pump(700);
        ((TimePicker) host.find("timepicker")).setHour(hour);
        ((TimePicker) host.find("timepicker")).setMinute(minute);
        host.tap("btnDone");
    }

    /**
     * Only the date moves by fromToday days and the time of day is kept, so day(1) is tomorrow at
     * this moment.
     */
    static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    static String text(Calendar day, int hour, int minute) {
        // The clone leaves the caller's Calendar unchanged, and the format drops seconds, so
        // day(1), 10, 0 gives tomorrow's date followed by "10:00".
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(c.getTime());
    }

    static String startOf(ConferenceStore.Conference c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(c.start);
    }

    @Test
    public void scheduleARecurringConferenceFromHome() {
        host.signIn(standIns, "1", "2025550123", "Ann");
        String me = standIns.rest.state.usersByMobile.get("12025550123").userId;
        ConferenceStore store = standIns.rest.store(ConferenceStore.class);
        host.tap("add_fab");
        assertTrue(host.pumpUntil(ScheduleConferenceActivity.class, 5000) instanceof ScheduleConferenceActivity);
        pick(host, "Bob", "+12025550188");
        assertEquals("1 participant added", host.text("participants_count"));

        // an empty name is refused with the server's message
        host.tap("scheduleButton");
        host.pumpUntil(() -> "Please enter the conference name".equals(host.text("txtMessage")), 5000);
        assertEquals("Please enter the conference name", host.text("txtMessage"));
        host.tap("btnYes");
        assertTrue(store.forUser(me).isEmpty());

        // a past date is refused
        String shown = host.text("date_tv");
        host.tap("date_layout");
        shadowOf((DatePickerDialog) host.dialog()).getOnDateSetListenerCallback().onDateSet(null,
                day(-1).get(Calendar.YEAR), day(-1).get(Calendar.MONTH), day(-1).get(Calendar.DAY_OF_MONTH));
        // Yesterday's date goes straight to the dialog's OnDateSetListener, and the screen refuses
        // it with a toast while keeping the date it showed.
        assertEquals(host.app().getString(R.string.select_future_date), host.latestToast());
        assertEquals(shown, host.text("date_tv"));

        // tomorrow 10:00, 90 minutes, repeating on the next two weekdays it names for 3 occurrences
        Calendar tomorrow = day(1);
        pickDate(host, tomorrow);
        pickTime(host, 10, 0);
        host.tap("duration_tv");
        ((NumberPicker) host.find("numberPickerHour")).setValue(1);
        ((NumberPicker) host.find("numberPickerMinute")).setValue(2);
        host.tap("btnDone");
        assertEquals("90 minutes", host.text("duration_tv"));
        host.type("conference_name_et", "Budget review");
        host.tap("show_layout_iv");
        host.tap("repeat_cb");
        // Three toggles are tapped: today's weekday, tomorrow's and the one three days on. The
        // series lands on days 1, 3 and 8 with nothing on day 7 (today's weekday next week), so
        // today's weekday ends up outside the pattern.
        host.tap(DAYS[day(0).get(Calendar.DAY_OF_WEEK) - 1]);
        host.tap(DAYS[day(1).get(Calendar.DAY_OF_WEEK) - 1]);
        host.tap(DAYS[day(3).get(Calendar.DAY_OF_WEEK) - 1]);
        host.type("occurences_et", "3");
        host.tap("done_btn");
        host.tap("scheduleButton");
        host.pumpUntil(() -> host.app().getString(R.string.scheduled_successfully).equals(host.text("textview2")),
                5000);
        assertEquals(host.app().getString(R.string.scheduled_successfully), host.text("textview2"));

        List<ConferenceStore.Conference> series = store.forUser(me);
        // With 3 occurrences on two weekdays, the series ends on day 8, tomorrow's weekday in the
        // following week.
        assertEquals(3, series.size());
        assertEquals(text(day(1), 10, 0), startOf(series.get(0)));
        assertEquals(text(day(3), 10, 0), startOf(series.get(1)));
        assertEquals(text(day(8), 10, 0), startOf(series.get(2)));
        assertEquals(90, series.get(0).minutes());
        assertEquals("2", series.get(0).type);
        assertEquals("Bob", series.get(0).participants.get(0).name);
        // The recurrence goes to the server as JSON with occurences as the string "3".
        assertTrue(series.get(0).recurrencePattern.contains("\"occurences\":\"3\""));

        host.tap("btnDone");
        assertTrue(host.pumpUntil(NowConferHome.class, 3000) instanceof NowConferHome);
        host.pumpUntil(() -> "Budget review".equals(host.text("dailyStandupcall")), 5000);
        // Back on home, the first scheduled conference's name shows once the list has loaded.
        assertEquals("Budget review", host.text("dailyStandupcall"));

        // a second conference at a clashing time asks first, and goes on when confirmed
        host.tap("add_fab");
        host.pumpUntil(ScheduleConferenceActivity.class, 5000);
        pick(host, "Carl", "+12025550177");
        host.type("conference_name_et", "Planning");
        pickDate(host, tomorrow);
        // 10:30 tomorrow falls inside the first occurrence, which runs 10:00 to 11:30, so the app
        // asks before scheduling and the store holds 3 until it is confirmed.
        pickTime(host, 10, 30);
        host.tap("scheduleButton");
        host.pumpUntil(() -> host.text("txtMessage").endsWith("to continue?"), 5000);
        assertTrue(host.text("txtMessage").endsWith("to continue?"));
        assertEquals(3, store.forUser(me).size());
        host.tap("btnYes");
        host.pumpUntil(() -> store.forUser(me).size() == 4, 5000);
        assertEquals(4, store.forUser(me).size());
        // Among the four, forUser lists the new conference second, between tomorrow 10:00 and day
        // 3.
        assertEquals(text(day(1), 10, 30), startOf(store.forUser(me).get(1)));
    }
}
