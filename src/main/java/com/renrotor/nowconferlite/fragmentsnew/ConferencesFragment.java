/*
 * Hosts three conference tabs (ongoing, upcoming, completed) in a swipeable pager. For the
 * upcoming and completed tabs it also shows a month calendar that marks the days that have
 * conferences. The chosen tab sets the static confStatus, and confStatus decides how far the
 * arrows may move, which day clicks are accepted and which marks are drawn. Arrow and
 * calendar-icon clicks load a month through getConferencesForTimePeriod; callbackGetConferences
 * then opens the calendar panel and hands the JSON to parseResponseJSON, which fills
 * typeToEventList and the shared CompactCalendarController events, before it clears the in-flight
 * flag and may replay a newer right-arrow range. Accepted day clicks reach the matching tab
 * fragment as a broadcast that carries a startDate extra.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.customviews.CustomViewPager;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.fragments.BaseFragment;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.CalendarView.CalendarDayEvent;
import com.renrotor.nowconferlite.utils.CalendarView.CompactCalendarController;
import com.renrotor.nowconferlite.utils.CalendarView.CompactCalendarView;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferencesFragment extends BaseFragment {
    /**
     * Passed to VolleyRequest as the request tag.
     */
    private static final String TAG = "ConferencesFragment";
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private CompactCalendarView calendarView = null;
    /**
     * Collapsible panel that holds the calendar; callbackGetConferences slides it down and the
     * cal_up control slides it up.
     */
    View calendar_layout = null;
    /**
     * Spinner shown from just before a request is built until the callback finishes.
     */
    View progressLayout = null;
    TextView txtDate = null;
    /**
     * The arrow images also show state: their enable and disable drawables are swapped to show
     * whether the calendar can move further, but clicks are still delivered and are checked in
     * performCalLeftOperations and performCalRightOperations.
     */
    ImageView cal_left = null;
    ImageView cal_right = null;
    // 4 = ongoing, 1 = upcoming, 3 = completed
    public static int confStatus;
    /**
     * Events from the last response, grouped by the raw conference_type string. It is cleared at
     * the start of every callback and read back by displayConferencesInCalendar to redraw one type
     * without a new request.
     */
    HashMap<String, ArrayList<CalendarDayEvent>> typeToEventList = new HashMap<String, ArrayList<CalendarDayEvent>>();
    /**
     * Passed to CompactCalendarController.setSelectedDate as the earlier selection, and reset to
     * now whenever the upcoming or completed tab is chosen.
     */
    Calendar lastSelectedDate;
    long mLastClickTime = 0;
    /**
     * Single in-flight guard for getConferencesForTimePeriod. It is set before the request is sent
     * and cleared at the end of callbackGetConferences.
     */
    boolean isNetworkCallRunning = false;
    /**
     * Last month range asked for through the right arrow. It is set before the request is
     * attempted, so it holds the newest range even when the in-flight guard drops that request,
     * and the callback can see it.
     */
    String startDateRequired = "";
    String endDateRequired = "";
    /**
     * Range last recorded by the callback's replay check; it stays empty until the first callback
     * that runs after a right-arrow click, and it is compared against the Required pair.
     */
    String myStartDate ="";
    String myEndDate="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflated without a parent, so the root view is not attached to container here and
            // the fragment framework attaches the returned view.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_conference_new, null);
            viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
            tabLayout = (TabLayout) view.findViewById(R.id.tabs_base);
            calendarView = view.findViewById(R.id.compactcalendar_view);
            progressLayout = view.findViewById(R.id.progressLayout_conf);
            viewPager.setOffscreenPageLimit(0);
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setOffscreenPageLimit(0);
            // The pager neither saves nor restores its own state; the starting tab comes from
            // Config.selectedSubFragmentConf below.
            viewPager.setSaveEnabled(false);
            viewPager.setenableScrolling(true);
            viewPager.setTabLayout(tabLayout);
            calendar_layout = view.findViewById(R.id.calendar_layout);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            final RelativeLayout calender_view = view.findViewById(R.id.calender_view);
            ImageView cal_up = (ImageView) view.findViewById(R.id.cal_up);
            LinearLayout cal_up_ll = (LinearLayout) view.findViewById(R.id.cal_up_ll);
            ImageView calendarImageView = (ImageView) view.findViewById(R.id.calendarImageView);
            cal_left = (ImageView) view.findViewById(R.id.cal_left);
            cal_right = (ImageView) view.findViewById(R.id.cal_right);
            // Sunday-first header labels, which match setShouldShowMondayAsFirstDay(false).
            String[] dayStrings = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
            calendarView.setShouldShowMondayAsFirstDay(false);
            calendarView.setDayColumnNames(dayStrings);
            calendarView.setCurrentSelectedDayBackgroundColor(Color.parseColor("#0082F3"));
            // The header starts on the month of currentDate, parsed from the API format and shown
            // in the full-month format.
            Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, Config.getDate(Config.dateFormatApi, currentDate)), txtDate);
            Calendar.getInstance();
            lastSelectedDate = Calendar.getInstance();
            // Maps the stored sub-tab number to confStatus: 1 gives 4 (ongoing), 2 gives 1
            // (upcoming), 3 gives 3 (completed), and any other value falls back to ongoing. Only
            // the upcoming and completed cases make the calendar strip visible here.
            if (Config.selectedSubFragmentConf == 1) {
                confStatus = 4;
            } else if (Config.selectedSubFragmentConf == 2) {
                confStatus = 1;
                calender_view.setVisibility(View.VISIBLE);
            } else if (Config.selectedSubFragmentConf == 3) {
                confStatus = 3;
                calender_view.setVisibility(View.VISIBLE);
            } else {
                confStatus = 4;
            }
            cal_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performCalLeftOperations();
                }
            });
            cal_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performCalRightOperations();
                }
            });
            // Collapses the calendar panel with a slide-up animation; accepted day clicks reuse
            // this through performClick.
            cal_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up));
                    calendar_layout.setVisibility(View.GONE);
                }
            });
            // The wider row passes its click to cal_up, so either control closes the panel.
            cal_up_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cal_up.performClick();
                }
            });
            calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
                @Override
                public void onDayClick(Date dateClicked) {
                    // The API-format string is split on "-" into year, month and day, and the
                    // month becomes Calendar's zero-based index for
                    // CompactCalendarController.setSelectedDate, so a month part of 03 becomes 2.
                    String date = Config.getDateString(Config.dateFormatApi, dateClicked);
                    int day = Integer.parseInt(date.split("-")[2]);
                    int month = Integer.parseInt(date.split("-")[1]) - 1;
                    int year = Integer.parseInt(date.split("-")[0]);
                    // This is the current instant, including the time of day, and not midnight.
                    Date currentDate = Calendar.getInstance().getTime();
                    boolean isPerform = false;
                    // Completed tab: a date after now is refused with a toast, and any other date
                    // is selected. For ongoing (confStatus 4) neither branch runs, so isPerform
                    // stays false and the click does nothing.
                    if (confStatus == 3) {
                        if (dateClicked.after(currentDate)) {
                            SafeToast.makeText(getContext(), getResources().getString(R.string.select_previous_date), Toast.LENGTH_SHORT).show();
                        } else {
                            isPerform = true;
                            CompactCalendarController.setSelectedDate(lastSelectedDate.getTime(), day, month, year);
                        }
                    } else if (confStatus == 1) {
                        // Upcoming tab: today's date is matched as a string first, because the
                        // clicked day can fall before the current instant and would otherwise be
                        // refused. Other days before now get a toast. Today is accepted without
                        // calling setSelectedDate.
                        String currentDateString = Config.getDateString(Config.dateFormatApi, currentDate);
                        if (!currentDateString.equalsIgnoreCase(date)) {
                            if (dateClicked.before(currentDate)) {
                                SafeToast.makeText(getContext(), getResources().getString(R.string.select_future_date), Toast.LENGTH_SHORT).show();
                            } else {
                                isPerform = true;
                                CompactCalendarController.setSelectedDate(lastSelectedDate.getTime(), day, month, year);
                            }
                        } else {
                            isPerform = true;
                        }
                    }
                    // An accepted click closes the panel and broadcasts the chosen date as
                    // "startDate" under an action string for the tab fragment. That fragment
                    // reacts only if it has registered a receiver for that action.
                    if (isPerform) {
                        cal_up.performClick();
                        if (confStatus == 1) {
                            Intent intent = new Intent("com.renrotor.nowconferlite.fragmentsnew.UpcomingConferencesFragment");
                            intent.putExtra("startDate", date);
                            getActivity().sendBroadcast(intent);
                        } else if (confStatus == 3) {
                            Intent intent = new Intent("com.renrotor.nowconferlite.fragmentsnew.CompletedConferencesFragment");
                            intent.putExtra("startDate", date);
                            getActivity().sendBroadcast(intent);


                        }
                    }
                }
                @Override
                public void onMonthScroll(Date firstDayOfNewMonth) {
                    Calendar calIncrement = Calendar.getInstance();
                    calIncrement.setTime(firstDayOfNewMonth);
                    calIncrement.add(Calendar.MONTH, -1);
                    String startDate = Config.getDateString(Config.dateFormatApi, calIncrement.getTime());
                    Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, firstDayOfNewMonth), txtDate);
                    calIncrement.add(Calendar.MONTH, 2);
                }
            });
            // Restores the saved sub-tab only when the conferences section is the selected one. An
            // index outside the tab range fails here, the error is printed, and the pager keeps
            // its default tab.
            try {
                if (Config.selectedFragment == 2) {
                    tabLayout.getTabAt(Config.selectedSubFragmentConf - 1).select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered after the restoring select above, so that first selection does not run
            // this listener; the starting state comes from the if-chain earlier.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        // Ongoing: hides the calendar strip and drops the drawn marks.
                        Config.selectedSubFragmentConf = 1;
                        confStatus = 4;
                        calender_view.setVisibility(View.GONE);
                        calendarView.removeAllEvents();
                    } else if (tab.getPosition() == 1) {
                        // Upcoming: the calendar is reset to the current month, which is the
                        // earliest month this tab may show, so the left arrow shows as disabled
                        // and the right as enabled.
                        Config.selectedSubFragmentConf = 2;
                        cal_left.setImageResource(R.drawable.cal_left_disable);
                        cal_right.setImageResource(R.drawable.cal_right_enable);
                        confStatus = 1;
                        calender_view.setVisibility(View.VISIBLE);
                        calendarView.removeAllEvents();
                        Date date = Calendar.getInstance().getTime();
                        String dateString = Config.getDateString(Config.dateFormatApi, date);
                        int day = Integer.parseInt(dateString.split("-")[2]);
                        int month = Integer.parseInt(dateString.split("-")[1]) - 1;
                        int year = Integer.parseInt(dateString.split("-")[0]);
                        // Moves the selection from lastSelectedDate to today, and then resets
                        // lastSelectedDate to now.
                        CompactCalendarController.setSelectedDate(lastSelectedDate.getTime(), day, month, year);
                        calendarView.setCurrentDate(date);
                        lastSelectedDate = Calendar.getInstance();
                        Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, Config.getDate(Config.dateFormatApi, currentDate)), txtDate);
                        if (date != null) {
                            Calendar calIncrement = Calendar.getInstance();
                            String startDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                            calIncrement.add(Calendar.MONTH, 1);
                            String endDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                        }
                    } else if (tab.getPosition() == 2) {
                        // Completed mirrors upcoming: the current month is the latest month it may
                        // show, so the right arrow shows as disabled.
                        Config.selectedSubFragmentConf = 3;
                        cal_left.setImageResource(R.drawable.cal_left_enable);
                        cal_right.setImageResource(R.drawable.cal_right_disable);
                        confStatus = 3;
                        calender_view.setVisibility(View.VISIBLE);
                        calendarView.removeAllEvents();
                        Date date = Calendar.getInstance().getTime();
                        String dateString = Config.getDateString(Config.dateFormatApi, date);
                        int day = Integer.parseInt(dateString.split("-")[2]);
                        int month = Integer.parseInt(dateString.split("-")[1]) - 1;
                        int year = Integer.parseInt(dateString.split("-")[0]);
                        CompactCalendarController.setSelectedDate(lastSelectedDate.getTime(), day, month, year);
                        calendarView.setCurrentDate(date);
                        lastSelectedDate = Calendar.getInstance();
                        Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, Config.getDate(Config.dateFormatApi, currentDate)), txtDate);
                        if (date != null) {
                            Calendar calIncrement = Calendar.getInstance();
                            calIncrement.setTime(date);
                            String startDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                            calIncrement.add(Calendar.MONTH, 1);
                            String endDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                        }
                    }
                    // Every tab change closes the panel. It opens again only when a response
                    // arrives in callbackGetConferences.
                    calendar_layout.setVisibility(View.GONE);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            calendarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calendar icon: loads the displayed month for the current tab, from its first
                    // day at 00:00 to the same day one month later. The panel opens when the
                    // response is handled.
                    Date date = calendarView.getFirstDayOfCurrentMonth();
                    if (date != null) {
                        Calendar calIncrement = Calendar.getInstance();
                        calIncrement.setTime(date);
                        String startDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                        calIncrement.add(Calendar.MONTH, 1);
                        String endDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                        getConferencesForTimePeriod(startDate, endDate, "" + confStatus);
                    }
                }
            });
            return view;
        }

        /**
         * Completed tab: steps back a month with no lower limit, re-enables the right arrow and
         * loads the new month. Upcoming tab: if the shown month is the current month, it only
         * shows the left arrow as disabled. Otherwise it steps back, loads that month, and
         * disables the arrow once it lands on the current month. Other tabs do nothing.
         */
        private void performCalLeftOperations() {
            try {
                if (confStatus == 3) {
                    cal_right.setImageResource(R.drawable.cal_right_enable);
                    calendarView.showPreviousMonth();
                    calendarView.removeAllEvents();
                    Date date = calendarView.getFirstDayOfCurrentMonth();
                    if (date != null) {
                        Calendar calIncrement = Calendar.getInstance();
                        calIncrement.setTime(date);
                        String startDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                        calIncrement.add(Calendar.MONTH, 1);
                        String endDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                        getConferencesForTimePeriod(startDate, endDate, "" + confStatus);
                    }
                } else if (confStatus == 1) {
                    Date curdate = calendarView.getFirstDayOfCurrentMonth();
                    if (curdate != null) {
                        Calendar calIncrement = Calendar.getInstance();
                        Calendar calIncrement1 = Calendar.getInstance();
                        calIncrement1.setTime(curdate);
                        // Months are compared as "MONTH YEAR" strings built from Calendar's
                        // zero-based month, so month index 2 gives "2 " followed by the year.
                        // Equal strings mean the shown month is the current one.
                        String currentDate = calIncrement.get(Calendar.MONTH) + " " + calIncrement.get(Calendar.YEAR);
                        String upcomingDate = calIncrement1.get(Calendar.MONTH) + " " + calIncrement1.get(Calendar.YEAR);
                        if (currentDate.equalsIgnoreCase(upcomingDate)) {
                            cal_left.setImageResource(R.drawable.cal_left_disable);
                        } else {
                            calendarView.showPreviousMonth();
                            calendarView.removeAllEvents();
                            Date date = calendarView.getFirstDayOfCurrentMonth();
                            if (date != null) {
                                Calendar calIncrement2 = Calendar.getInstance();
                                calIncrement2.setTime(date);
                                // Both ends are forced to day 1, so the range runs from the first
                                // of the shown month to the first of the next month, both at
                                // 00:00.
                                calIncrement2.set(Calendar.DAY_OF_MONTH, 1);
                                String startDate = Config.getDateStringYYYYMMDD(calIncrement2) + " 00:00";
                                calIncrement2.add(Calendar.MONTH, 1);
                                calIncrement2.set(Calendar.DAY_OF_MONTH, 1);
                                String endDate = Config.getDateStringYYYYMMDD(calIncrement2) + " 00:00";
                                // This path does not set startDateRequired, so the callback's
                                // replay check never re-sends a left-arrow range that the
                                // in-flight guard dropped.
                                getConferencesForTimePeriod(startDate, endDate, "" + confStatus);
                                // Re-reads the month it landed on to decide whether the arrow
                                // should now show as disabled.
                                calIncrement2.setTime(date);
                                String upcomingDate2 = calIncrement2.get(Calendar.MONTH) + " " + calIncrement2.get(Calendar.YEAR);
                                if (currentDate.equalsIgnoreCase(upcomingDate2)) {
                                    cal_left.setImageResource(R.drawable.cal_left_disable);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while stepping or loading is printed, and the calendar stays on
                // whatever month it reached.
                e.printStackTrace();
            }
        }

        /**
         * Upcoming steps forward with no limit and re-enables the left arrow. Completed refuses to
         * go past the current month. Each load records its range in startDateRequired and
         * endDateRequired before it is sent, so the callback can replay it if the guard dropped
         * it.
         */
        private void performCalRightOperations() {
            if (confStatus == 1) {
                cal_left.setImageResource(R.drawable.cal_left_enable);
                calendarView.showNextMonth();
                calendarView.removeAllEvents();
                Date date = calendarView.getFirstDayOfCurrentMonth();
                if (date != null) {
                    Calendar calIncrement = Calendar.getInstance();
                    calIncrement.setTime(date);
                    // The end is the start plus one month, so when the shown month's first day is
                    // day 1 the range runs from there to day 1 of the next month.
                    String startDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                    calIncrement.add(Calendar.MONTH, 1);
                    String endDate = Config.getDateStringYYYYMMDD(calIncrement) + " 00:00";
                    startDateRequired = startDate;
                    endDateRequired = endDate;
                    getConferencesForTimePeriod(startDate, endDate, "" + confStatus);
                }
            } else if (confStatus == 3) {
                Date curdate = calendarView.getFirstDayOfCurrentMonth();
                if (curdate != null) {
                    Calendar calIncrement = Calendar.getInstance();
                    Calendar calIncrement1 = Calendar.getInstance();
                    calIncrement1.setTime(curdate);
                    // Same "MONTH YEAR" check as the left arrow: equal strings mean the completed
                    // tab already shows the current month.
                    String currentDate = calIncrement.get(Calendar.MONTH) + " " + calIncrement.get(Calendar.YEAR);
                    String upcomingDate = calIncrement1.get(Calendar.MONTH) + " " + calIncrement1.get(Calendar.YEAR);
                    if (currentDate.equalsIgnoreCase(upcomingDate)) {
                        cal_right.setImageResource(R.drawable.cal_right_disable);
                    } else {
                        calendarView.showNextMonth();
                        calendarView.removeAllEvents();
                        Date date = calendarView.getFirstDayOfCurrentMonth();
                        if (date != null) {
                            Calendar calIncrement2 = Calendar.getInstance();
                            calIncrement2.setTime(date);
                            String startDate = Config.getDateStringYYYYMMDD(calIncrement2) + " 00:00";
                            calIncrement2.add(Calendar.MONTH, 1);
                            String endDate = Config.getDateStringYYYYMMDD(calIncrement2) + " 00:00";
                            startDateRequired = startDate;
                            endDateRequired = endDate;
                            getConferencesForTimePeriod(startDate, endDate, "" + confStatus);
                            calIncrement2.setTime(date);
                            String upcomingDate2 = calIncrement2.get(Calendar.MONTH) + " " + calIncrement2.get(Calendar.YEAR);
                            if (currentDate.equalsIgnoreCase(upcomingDate2)) {
                                cal_right.setImageResource(R.drawable.cal_right_disable);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Builds the three tabs in the order ONGOING, UPCOMING, COMPLETED. The tab listener's
         * positions 0 to 2 and Config.selectedSubFragmentConf - 1 depend on this order.
         */
        private void setupViewPager(ViewPager viewPager) {
            try {
                // The child fragment manager makes the tab fragments belong to this fragment and
                // not to the activity.
                ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
                adapter.addFragment(new OngoingConferencesFragment(), "ONGOING");
                adapter.addFragment(new UpcomingConferencesFragment(), "UPCOMING");
                adapter.addFragment(new CompletedConferencesFragment(), "COMPLETED");
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only one request runs at a time. A call made while isNetworkCallRunning is true returns
         * at once and is not queued. The flag is cleared at the end of callbackGetConferences, and
         * the only replay is the range check there.
         */
        private void getConferencesForTimePeriod(String startDate, String endDate, String confStatus) {
            // The confStatus parameter is the string form of the field, sent as conf_status, and
            // it shadows the static field inside this method. The calling thread waits 75 ms
            // before the guard is checked.
            try {
                Thread.sleep(75);
                if(isNetworkCallRunning){
                    return;
                }
                // Set before the request is built, so a second call that arrives while it is built
                // is dropped.
                isNetworkCallRunning = true;
                progressLayout.setVisibility(View.VISIBLE);
                try {
                    // Writes an "EDITOR" marker to the secured preferences and commits it. A
                    // failure here is printed and does not stop the request.
                    SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                    pref.putString("EDITOR", "OK");
                    pref.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                final String empCode = pref.getString("employee_id", "");
                String empName = pref.getString("employee_name", "");
                String ccode = pref.getString("country_dialer", "");
                String empMobile = pref.getString("emp_mobile", "");
                String mEmailId = pref.getString("email_id", "");
                // This fixed zone name is used when Config.getSystemTimeZoneName throws.
                String timeZone = "GMT+05:30";
                try {
                    timeZone = Config.getSystemTimeZoneName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String mobileNo = "";
                // The country code comes from country_dialer, or else from country_code. mobileNo
                // stays empty unless both a code and a mobile number exist.
                if (ccode.trim().equalsIgnoreCase("")) {
                    ccode = pref.getString("country_code", "");
                }
                if (ccode != null && !ccode.trim().equalsIgnoreCase("")) {
                    if (empMobile != null && !empMobile.trim().equalsIgnoreCase("")) {
                        mobileNo = ccode + empMobile;
                    }
                }
                // The request body carries only the time zone, the two range bounds as the caller
                // built them, and the status. The reply is delivered to callbackGetConferences.
                JSONObject params = new JSONObject();
                params.put("timezone", timeZone);
                params.put("start_datetime", startDate);
                params.put("end_datetime", endDate);
                params.put("conf_status", confStatus);
                new VolleyRequest().makeJsonObjectRequestOTPRenew(getActivity(), params, "getConfByMonth",
                        "conference/", TAG, callbackGetConferences);
                if (!timeZone.trim().equals("") && !startDate.trim().equals("") && !empCode.trim().equals("") && !empName.trim().equals("") && !mobileNo.trim().equals("")) {
                    mEmailId.trim().equals("");
                }
            } catch (Exception e) {
                // A failure while building or sending hides the spinner and prints the error.
                progressLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        /**
         * Pager adapter backed by two parallel lists; a position indexes both the fragment and its
         * tab title.
         */
        class ViewPagerAdapter extends FragmentStatePagerAdapter {
            /**
             * Holds the same instances for the adapter's life, and getItem returns these instead
             * of creating new ones.
             */
            private final List<Fragment> mFragmentList = new ArrayList<>();
            private final List<String> mFragmentTitleList = new ArrayList<>();

            public ViewPagerAdapter(FragmentManager manager) {
                super(manager);
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            /**
             * Appends to both lists together so their positions stay aligned; the tab order is the
             * call order.
             */
            public void addFragment(Fragment fragment, String title) {
                mFragmentList.add(fragment);
                mFragmentTitleList.add(title);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentTitleList.get(position);
            }
        }

        /**
         * Receives the conferences reply with a status code. Codes 303 and 400 show a generic
         * error, 410 is ignored without any message, and any other code has its body parsed as
         * JSON. A "success" status with a non-empty data array goes to parseResponseJSON. A
         * missing or empty array, or one with no usable entries, wipes the calendar marks. An
         * "error" status shows status_text.
         */
        ApiResultCallback callbackGetConferences = new ApiResultCallback() {

            @Override
            public void getResult_Callback(String result, int code) {
                try {
                    // Cleared first so typeToEventList holds only this response's events, even
                    // when the body is an error.
                    typeToEventList.clear();
                    // Opens the calendar panel on every response, error codes included, if it is
                    // not already showing.
                    if (calendar_layout != null) {
                        if (calendar_layout.getVisibility() != View.VISIBLE) {
                            calendar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
                            calendar_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (code == 303 || code == 400) {
                        Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
                    } else if (code != 410) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String Status = "";
                            if (jsonObject.has("status")) {
                                Status = jsonObject.getString("status");
                            }
                            if (Status != null && !Status.trim().equalsIgnoreCase("") && Status.equalsIgnoreCase("success")) {
                                // A data field that is not an array is swallowed. jsonArray then
                                // stays null, and the marks are cleared as for an empty list.
                                JSONArray jsonArray = null;
                                try {
                                    if (jsonObject.has("data")) {
                                        jsonArray = jsonObject.getJSONArray("data");
                                    }
                                } catch (Exception e) {
                                }
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // The returned list is used only to test for emptiness; a
                                    // non-empty list keeps whatever parseResponseJSON drew.
                                    ArrayList<Conferences> isAdded = parseResponseJSON(jsonArray);
                                    if (isAdded == null || isAdded.size() <= 0) {
                                        calendarView.removeAllEvents();
                                    }
                                } else {
                                    calendarView.removeAllEvents();
                                }
                            } else if (Status != null && !Status.trim().equalsIgnoreCase("") && Status.equalsIgnoreCase("error")) {
                                String status_text = "";
                                if (jsonObject.has("status_text")) {
                                    status_text = jsonObject.getString("status_text");
                                }
                                Config.showWarningText(getActivity(), "Error", status_text);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unparseable JSON, or any other exception in handling the body, shows
                            // a generic failure message.
                            Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Runs after every response, failures included. An error in hiding the spinner
                    // or resetting the calendar month is printed and does not block the flag reset
                    // below.
                    progressLayout.setVisibility(View.GONE);
                    calendarView.showCurrentMonth();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before the replay check, so the getConferencesForTimePeriod call below
                // is not dropped by its own guard.
                isNetworkCallRunning = false;
                // Runs only once a right-arrow click has set both Required values. The first time,
                // it only copies them into myStartDate and myEndDate. After that, if either
                // differs, it updates the pair and fetches that range. Example: the my pair holds
                // month A, and two quick right clicks ask for B, then C. C is dropped while B
                // runs, so the Required pair holds C. B's callback sees C differ from A and
                // fetches C. C's reply then matches, and nothing more is sent.
                if(startDateRequired!=null && !startDateRequired.trim().equalsIgnoreCase("")
                        && endDateRequired!=null && !endDateRequired.trim().equalsIgnoreCase("")){
                    if(myStartDate.trim().equalsIgnoreCase("") && myEndDate.trim().equalsIgnoreCase("")){
                        myStartDate=startDateRequired;
                        myEndDate=endDateRequired;
                    }else{
                        boolean doWeNeedToCall=false;
                        if(!myStartDate.equalsIgnoreCase(startDateRequired)){
                            doWeNeedToCall=true;
                        }
                        if(!myEndDate.equalsIgnoreCase(endDateRequired)){
                            doWeNeedToCall=true;
                        }
                        // a newer month was requested while the previous call was running
                        if(doWeNeedToCall){
                            myStartDate=startDateRequired;
                            myEndDate=endDateRequired;
                            getConferencesForTimePeriod(myStartDate,myEndDate, ""+confStatus);

                        }
                    }
                }
            }

        };

        /**
         * Rebuilds the calendar marks from a data array, after first clearing the shared
         * CompactCalendarController events. Each element with a non-empty start_datetime becomes a
         * Conferences entry in the returned list, whether or not it gets a mark. An element that
         * throws is skipped silently.
         */
        private ArrayList<Conferences> parseResponseJSON
                (JSONArray jsonArray) {
            ArrayList<Conferences> searchResponseJSON = new ArrayList<>();
            try {
                CompactCalendarController.clearEvents();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject != null && jsonObject.length() > 0) {
                                String start_datetime = "";
                                if (jsonObject.has("start_datetime")) {
                                    start_datetime = jsonObject.getString("start_datetime");
                                }
                                String conferenceType = "";
                                if (jsonObject.has("conference_type")) {
                                    conferenceType = jsonObject.getString("conference_type");
                                }
                                if (start_datetime != null && !start_datetime.trim().equalsIgnoreCase("")) {
                                    Conferences conferences = new Conferences();
                                    conferences.setStartDateTime(start_datetime);
                                    // Expects the date and the time to be split by a space.
                                    // Seconds are appended, so a time part of 10:30 becomes
                                    // 10:30:00 before Utility.getStringToCalendar parses it. With
                                    // fewer than two parts no mark is made.
                                    String[] st = start_datetime.split(" ");
                                    if (st != null && st.length >= 2) {
                                        String startdatetime = st[0] + " " + st[1] + ":00";
                                        Calendar currentTime = Calendar.getInstance();
                                        Calendar startdate = Utility.getStringToCalendar(startdatetime);
                                        if (startdate != null) {
                                            // Upcoming keeps only starts after now, and completed
                                            // keeps only starts before now. For ongoing (4) no
                                            // marks are made at all.
                                            if (confStatus == 1) {
                                                if (startdate.after(currentTime)) {
                                                    CalendarDayEvent calendarDayEvent = new CalendarDayEvent(startdate.getTimeInMillis(), getResources().getColor(R.color.color1));
                                                    // Without NowConferHome.sekizbit_switch nothing is
                                                    // grouped or drawn. With it, every kept event is
                                                    // stored under its conference_type, but only the
                                                    // matching type is drawn now: index 0 draws type
                                                    // "2", index 1 draws type "1", and any other index
                                                    // draws nothing.
                                                    if (NowConferHome.sekizbit_switch != null) {
                                                        ArrayList<CalendarDayEvent> eventArrayList = null;
                                                        if (typeToEventList.containsKey(conferenceType)) {
                                                            eventArrayList = typeToEventList.get(conferenceType);
                                                        }
                                                        if (eventArrayList == null) {
                                                            eventArrayList = new ArrayList<>();
                                                        }
                                                        eventArrayList.add(calendarDayEvent);
                                                        // Putting the list back does no harm when it came
                                                        // from the map, and it is needed when the list was
                                                        // just created.
                                                        typeToEventList.put(conferenceType, eventArrayList);
                                                        if (NowConferHome.sekizbit_switch.getCheckedIndex() == 0 && (conferenceType.trim().equals("2"))) {
                                                            CompactCalendarController.addEvent(calendarDayEvent);
                                                        } else if (NowConferHome.sekizbit_switch.getCheckedIndex() == 1 && (conferenceType.trim().equals("1"))) {
                                                            CompactCalendarController.addEvent(calendarDayEvent);
                                                        }
                                                    }
                                                }
                                            } else if (confStatus == 3) {
                                                // Same grouping and switch rule as the upcoming
                                                // branch, here for starts before now.
                                                if (startdate.before(currentTime)) {
                                                    CalendarDayEvent calendarDayEvent = new CalendarDayEvent(startdate.getTimeInMillis(), getResources().getColor(R.color.color1));
                                                    if (NowConferHome.sekizbit_switch != null) {
                                                        ArrayList<CalendarDayEvent> eventArrayList = null;
                                                        if (typeToEventList.containsKey(conferenceType)) {
                                                            eventArrayList = typeToEventList.get(conferenceType);
                                                        }
                                                        if (eventArrayList == null) {
                                                            eventArrayList = new ArrayList<>();
                                                        }
                                                        eventArrayList.add(calendarDayEvent);
                                                        typeToEventList.put(conferenceType, eventArrayList);
                                                        if (NowConferHome.sekizbit_switch.getCheckedIndex() == 0 && (conferenceType.trim().equals("2"))) {
                                                            CompactCalendarController.addEvent(calendarDayEvent);
                                                        } else if (NowConferHome.sekizbit_switch.getCheckedIndex() == 1 && (conferenceType.trim().equals("1"))) {
                                                            CompactCalendarController.addEvent(calendarDayEvent);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Added even when the date did not parse or the mark was
                                    // filtered out, so the caller's emptiness check shows only
                                    // whether any element had a start_datetime.
                                    searchResponseJSON.add(conferences);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return searchResponseJSON;
        }

        /**
         * Redraws the marks for one conference_type from typeToEventList without a network call.
         * It wipes both the view's and the controller's events and calls showCurrentMonth, then
         * adds the stored events of that type. An unknown type or an empty map leaves the calendar
         * blank. The map has entries only after a callback in the upcoming or completed tab while
         * sekizbit_switch exists.
         */
        public void displayConferencesInCalendar(String conferenceType) {
            try {
                if (calendarView != null) {
                    calendarView.removeAllEvents();
                    CompactCalendarController.clearEvents();
                    calendarView.showCurrentMonth();
                    if (typeToEventList != null && typeToEventList.size() > 0) {
                        if (typeToEventList.containsKey(conferenceType)) {
                            ArrayList<CalendarDayEvent> eventArrayList = typeToEventList.get(conferenceType);
                            if (eventArrayList != null && eventArrayList.size() > 0) {
                                for (CalendarDayEvent calendarDayEvent : eventArrayList) {
                                    if (calendarDayEvent != null) {
                                        CompactCalendarController.addEvent(calendarDayEvent);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
