/*
 * Exercises the home screen and the conference tabs. Conferences are written into the server's
 * ConferenceStore for the signed-in user, and the tests then read what the app's lists and
 * calendar show. page and listOf find a fragment of the shown tab and one of its views; rows
 * builds every row by asking the adapter directly, and names and shown take one text from each
 * row. The calendar helpers tap and swipe CompactCalendarView with built touch events, and
 * markedDays reads its marks through a reflective call into CompactCalendarController. add uses
 * the user set by signIn, so signIn must come first.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrotor.nowconferlite.AppHost;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivity;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.CalendarView.CompactCalendarController;
import com.renrotor.nowconferlite.utils.CalendarView.CompactCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.ConferenceStore;
import standin.State;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConferenceListsTest {

    /**
     * One hour in milliseconds; HOUR / 6 is ten minutes.
     */
    private static final long HOUR = 3600000L;

    private StandIns standIns;
    private ConferenceStore store;
    private final AppHost host = new AppHost();
    /**
     * Null until signIn runs; add schedules every conference under this user.
     */
    private State.User user;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        store = standIns.rest.store(ConferenceStore.class);
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private void signIn(String number) {
        host.signIn(standIns, "1", number, "Alice");
        // The server keys users by country code plus number, hence "1" in front.
        user = standIns.rest.state.usersByMobile.get("1" + number);
    }

    /** A conference of the signed-in user, as addConf schedules it; type "2" business, "1" personal. */
    private ConferenceStore.Conference add(String name, String type, long start, long end,
                                           ConferenceStore.Participant... participants) {
        List<ConferenceStore.Participant> list = new ArrayList<>();
        Collections.addAll(list, participants);
        // store.add returns a list of conferences; only its first element is used.
        return store.add(user, name, type, start, end, "GMT+00:00", new ArrayList<String>(), 1, "", list).get(0);
    }

    /** A participant who is called on her registered number (a server may keep numbers with their "+"). */
    private static ConferenceStore.Participant pat() {
        // mobile and callingNumber both keep the "+", so the app has to match the number against
        // the registered one written without it.
        ConferenceStore.Participant pat = new ConferenceStore.Participant();
        pat.name = "Pat";
        pat.mobile = "+12025550177";
        pat.dialTypeId = "2";
        pat.callingNumber = "+12025550177";
        return pat;
    }

    /** The page of the shown tab that is of the given class (home or conferences tab). */
    private Fragment page(Class<? extends Fragment> cls) {
        // The home activity's container holds the shown tab, whose pages are its child fragments.
        Fragment tab = ((NowConferHome) host.current()).getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(page)) {
                return page;
            }
        }
        // Failing here names the missing page's class in the test report.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private void selectTab(int position) {
        ((TabLayout) host.find("tabs_base")).getTabAt(position).select();
        // Selecting a tab starts its load; the pump gives the page time to fill its list.
        host.pump(2500);
    }

    /** The rows a list shows (each row's view, as its adapter makes it). */
    private List<View> rows(View list) {
        List<View> rows = new ArrayList<>();
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
            // The condition is checked on every pass, so a hidden list or one without an adapter
            // gives an empty list. Each row is made fresh with view type 0 and bound, so rows off
            // screen count as well.
            for (int i = 0; adapter != null && list.getVisibility() == View.VISIBLE && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) list, 0);
                adapter.bindViewHolder(holder, i);
                rows.add(holder.itemView);
            }
        } else {
            ListView listView = (ListView) list;
            for (int i = 0; listView.getAdapter() != null && list.getVisibility() == View.VISIBLE && i < listView.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a new view for each row.
                rows.add(listView.getAdapter().getView(i, null, listView));
            }
        }
        return rows;
    }

    private List<String> names(View list, int nameId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    private View listOf(Class<? extends Fragment> cls, int listId) {
        // getView is only set once the page has built its view, so the tab must have been shown
        // first.
        return page(cls).getView().findViewById(listId);
    }

    @Test
    public void homeListsUpcomingAndJoinableConferences() {
        signIn("2025550130");
        host.pump(2000);
        // nothing scheduled yet: the empty view
        assertEquals(View.VISIBLE, page(UpcomingFragments.class).getView().findViewById(R.id.no_conf_layout).getVisibility());

        // Budget review starts in two hours, Daily standup began ten minutes ago and ends in an
        // hour, and Retro ended two hours ago; per the assertions only the first is upcoming, only
        // the second joinable, and Retro appears in neither.
        long now = System.currentTimeMillis();
        add("Budget review", "2", now + 2 * HOUR, now + 3 * HOUR, pat());
        ConferenceStore.Conference standup = add("Daily standup", "2", now - HOUR / 6, now + HOUR);
        add("Retro", "2", now - 3 * HOUR, now - 2 * HOUR);
        // The conferences were added after the home screen loaded; tapping home_ll and pumping
        // lets the lists show them.
        host.tap("home_ll");
        host.pump(2500);

        View upcoming = listOf(UpcomingFragments.class, R.id.my_recycler_view);
        assertEquals(Collections.singletonList("Budget review"), names(upcoming, R.id.dailyStandupcall));
        rows(upcoming).get(0).findViewById(R.id.viewConferenceTextView).performClick();
        assertTrue(host.pumpUntil(ConferenceDetailsActivity.class, 5000) instanceof ConferenceDetailsActivity);
        // The details screen's conference is read from the activity's static field.
        assertEquals("Budget review", ConferenceDetailsActivity.conferences.getConferenceName());
        // the same number with and without its "+" is the registered number: dial type stays PSTN
        assertEquals("2", ConferenceDetailsActivity.conferences.getParticipantInfo().get(0).getDialTypeId());
        host.current().finish();
        host.pump(300);

        selectTab(1);
        View joinable = listOf(JoinConferences.class, R.id.my_recycler_view);
        assertEquals(Collections.singletonList("Daily standup"), names(joinable, R.id.dailyStandupcall));
        rows(joinable).get(0).findViewById(R.id.viewConferenceTextView).performClick();
        Activity live = host.pumpUntil(AudioConference.class, 5000);
        assertTrue(live instanceof AudioConference);
        // The joinable conference's instance id reaches the live call through the "instanceId"
        // extra.
        assertEquals(standup.instanceId, live.getIntent().getStringExtra("instanceId"));
    }

    /** 10:00 on the given day of the month that is monthOffset months from now. */
    private static long at(int monthOffset, int day) {
        Calendar cal = Calendar.getInstance();
        // Moves to the 1st before adding months, so the month change starts from a day every month
        // has; at(1, 10) on any day of March gives 10 April, 10:00:00.000.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, monthOffset);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private CompactCalendarView calendar() {
        return (CompactCalendarView) host.find("compactcalendar_view");
    }

    private void touch(View view, float[][] points) {
        // All events share one down time, each later one 20 ms after the last: the first is DOWN,
        // the last UP and any between MOVE, so two points make a tap.
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0));
        }
    }

    /** Taps a day of the month the calendar shows (Sunday in the first column), as the user's finger does. */
    private void tapDay(int day) {
        CompactCalendarView view = calendar();
        Calendar first = Calendar.getInstance();
        first.setTime(view.getFirstDayOfCurrentMonth());
        // The cell counts from Sunday: a month starting on Wednesday has offset 3, so day 15 is
        // cell 17, column 3, row 2.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + day - 1;
        float cellWidth = view.getWidth() / 7f;
        float rowHeight = view.getHeight() / 7f;
        float x = cellWidth * (cell % 7 + 0.5f);
        // The view is split into seven rows and the first is skipped, with 0.5 for the centre; row
        // 2 lies at 3.5 row heights.
        float y = rowHeight * (cell / 7 + 1.5f);
        touch(view, new float[][]{{x, y}, {x, y}});
        host.pump(2500);
    }

    /** Swipes the calendar to the next (or previous) month. */
    private void swipe(boolean next) {
        CompactCalendarView view = calendar();
        float w = view.getWidth();
        float y = view.getHeight() / 2f;
        // A next swipe runs right to left, from 80% to 20% of the width, with one MOVE at the
        // midpoint; a previous swipe runs the other way.
        float from = next ? w * 0.8f : w * 0.2f;
        float to = next ? w * 0.2f : w * 0.8f;
        touch(view, new float[][]{{from, y}, {(from + to) / 2, y}, {to, y}});
        host.pump(300);
    }

    /** The days of the shown month that the calendar marks. */
    private Set<Integer> markedDays() throws Exception {
        Calendar first = Calendar.getInstance();
        first.setTime(calendar().getFirstDayOfCurrentMonth());
        // getEventColorsOfMonth is private and static, hence setAccessible and a null receiver; it
        // takes the zero-based month and the year and returns marks keyed by day of month.
        Method marks = CompactCalendarController.class.getDeclaredMethod("getEventColorsOfMonth", int.class, int.class);
        marks.setAccessible(true);
        SparseArray<?> days = (SparseArray<?>) marks.invoke(null, first.get(Calendar.MONTH), first.get(Calendar.YEAR));
        Set<Integer> set = new TreeSet<>();
        for (int i = 0; i < days.size(); i++) {
            set.add(days.keyAt(i));
        }
        return set;
    }

    private List<String> shown(Class<? extends Fragment> tab) {
        return names(listOf(tab, R.id.listView), R.id.txtTitle);
    }

    private void switchTo(int segment) {
        ((ViewGroup) host.find("sekizbit_switch")).getChildAt(segment).performClick();
        host.pump(2500);
    }

    @Test
    public void conferenceTabsFilterByStatusTypeAndCalendarDay() throws Exception {
        signIn("2025550131");
        long now = System.currentTimeMillis();
        // Standup is ongoing; next month has business conferences on the 10th and 15th and a
        // personal one on the 12th; last month has two on the 5th and 10th.
        add("Standup", "2", now - HOUR / 6, now + HOUR);
        add("Board call", "2", at(1, 10), at(1, 10) + HOUR);
        add("Dentist", "1", at(1, 12), at(1, 12) + HOUR);
        add("Planning", "2", at(1, 15), at(1, 15) + HOUR, pat());
        add("Old sync", "2", at(-1, 5), at(-1, 5) + HOUR);
        add("Retro", "2", at(-1, 10), at(-1, 10) + HOUR);
        host.tap("confer_ll");
        // Starts on the All segment so every tab below begins with business conferences.
        switchTo(0);

        selectTab(0);
        List<View> ongoing = rows(listOf(OngoingConferencesFragment.class, R.id.listView));
        assertEquals(1, ongoing.size());
        assertEquals("Standup", ((TextView) ongoing.get(0).findViewById(R.id.txtTitle)).getText().toString());
        // An ongoing row offers Join and hides View.
        assertEquals(View.VISIBLE, ongoing.get(0).findViewById(R.id.btnJoinConf).getVisibility());
        assertEquals(View.GONE, ongoing.get(0).findViewById(R.id.btnViewConf).getVisibility());

        // upcoming: business conferences under All, personal ones under My
        selectTab(1);
        assertEquals(Arrays.asList("Board call", "Planning"), shown(UpcomingConferencesFragment.class));
        switchTo(1);
        assertEquals(Collections.singletonList("Dentist"), shown(UpcomingConferencesFragment.class));
        switchTo(0);
        assertEquals(Arrays.asList("Board call", "Planning"), shown(UpcomingConferencesFragment.class));

        // the calendar marks next month's business days; picking one lists that day
        host.tap("calendarImageView");
        host.pump(1500);
        // cal_right moves to next month; only the 10th and 15th are marked, not the personal
        // Dentist on the 12th.
        host.tap("cal_right");
        host.pump(2500);
        assertEquals(new TreeSet<>(Arrays.asList(10, 15)), markedDays());
        tapDay(15);
        assertEquals(Collections.singletonList("Planning"), shown(UpcomingConferencesFragment.class));
        // a past day is refused
        host.tap("calendarImageView");
        host.pump(1500);
        // Two swipes back from next month reach last month, so tapping the 15th picks a past day:
        // the toast shows and the list keeps Planning.
        swipe(false);
        swipe(false);
        tapDay(15);
        assertEquals(host.app().getString(R.string.select_future_date), host.latestToast());
        assertEquals(Collections.singletonList("Planning"), shown(UpcomingConferencesFragment.class));
        rows(listOf(UpcomingConferencesFragment.class, R.id.listView)).get(0).findViewById(R.id.btnViewConf).performClick();
        assertTrue(host.pumpUntil(ConferenceDetailsActivity.class, 5000) instanceof ConferenceDetailsActivity);
        assertEquals("Planning", ConferenceDetailsActivity.conferences.getConferenceName());
        // As on the home screen, Pat keeps dial type "2".
        assertEquals("2", ConferenceDetailsActivity.conferences.getParticipantInfo().get(0).getDialTypeId());
        host.current().finish();
        host.pump(300);

        // completed: last month's days are marked and can be picked, a future day is refused
        selectTab(2);
        // Compared as sets, so the order of the completed rows does not matter.
        assertEquals(new TreeSet<>(Arrays.asList("Old sync", "Retro")), new TreeSet<>(shown(CompletedConferencesFragment.class)));
        host.tap("calendarImageView");
        host.pump(1500);
        // cal_left goes to last month, which holds the two completed conferences.
        host.tap("cal_left");
        host.pump(2500);
        assertEquals(new TreeSet<>(Arrays.asList(5, 10)), markedDays());
        tapDay(10);
        assertEquals(Collections.singletonList("Retro"), shown(CompletedConferencesFragment.class));
        host.tap("calendarImageView");
        host.pump(1500);
        // Two swipes forward from last month reach next month, so the 15th is a future day and the
        // completed tab refuses it.
        swipe(true);
        swipe(true);
        tapDay(15);
        assertEquals(host.app().getString(R.string.select_previous_date), host.latestToast());
    }

    @Test
    public void calendarConferencesShowsTheDaysMeetings() {
        signIn("2025550132");
        Calendar today = Calendar.getInstance();
        // Seconds and milliseconds stay as now; the conference starts at 00:01 today and runs 30
        // minutes, and the second one is exactly a week later, outside today's list.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        add("Design sync", "2", today.getTimeInMillis(), today.getTimeInMillis() + HOUR / 2);
        add("Next week", "2", today.getTimeInMillis() + 7 * 24 * HOUR, today.getTimeInMillis() + 7 * 24 * HOUR + HOUR);
        // nothing in the app hosts this page: it is shown where the home screen shows its tabs
        ((NowConferHome) host.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new CalendarConferences()).commitNow();
        host.pump(2500);

        ListView meetings = (ListView) host.find("listView");
        assertEquals(1, meetings.getAdapter().getCount());
        View row = meetings.getAdapter().getView(0, null, meetings);
        assertEquals("Design sync", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // text2 shows start and end with the length in brackets, all in HH:mm: 00:01 plus 30
        // minutes gives "00:01 - 00:31 (00:30)".
        assertEquals("00:01 - 00:31 (00:30)", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // The count is shown with two digits, so one meeting reads "01".
        assertEquals("01", host.text("txtCount"));
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(today.getTime());
        // CalendarController keeps its event days as yyyy-MM-dd strings, so today's date must be
        // among them.
        assertTrue(com.renrotor.nowconferlite.utils.CalendarController.getEvents().contains(day));
    }
}
