/*
 * A calendar screen for conferences: a month view marks the days that have conferences, and a list
 * below it shows the conferences of one chosen day. Two server calls drive it:
 * makeConferencesCalendarRequest fetches the dates to mark over a range of months, and
 * fetchConferences fetches the detailed list for a single day into listMeetings, which the list
 * adapter shows. onCreateView, the calendar listener, the today button and updateUI each update
 * the shared selection state (startDate, the lastClicked fields, lastSelectedDate) and then issue
 * both calls or just the day call. A registered receiver marks a listed meeting as completed by
 * its id.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.fragments.BaseFragment;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.CalendarController;
import com.renrotor.nowconferlite.utils.CalendarView.CalendarDayEvent;
import com.renrotor.nowconferlite.utils.CalendarView.CompactCalendarController;
import com.renrotor.nowconferlite.utils.CalendarView.CompactCalendarView;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarConferences extends BaseFragment {

    ListView listView;
    /**
     * Lower bound of the date range sent to getCalendarConf; monthEnddate is the upper bound, and
     * both are strings in Config.dateFormatApi.
     */
    private String startDateScroll;
    private CompactCalendarView compactcalendar_view;
    /**
     * Reused by onMonthScroll to step one month back and two forward from the scrolled-to month.
     */
    private Calendar cal;
    /**
     * Dates that have conferences, as API-format strings from the last successful getCalendarConf
     * response; the whole list is replaced on every 200 response.
     */
    ArrayList<String> listEvents = new ArrayList<>();
    private String monthEnddate;
    /**
     * Only used while building the first range in onCreateView: today minus one month, then plus
     * three months.
     */
    private Calendar calMinDateEventsFetched;
    /**
     * Conferences of the last fetched day; the list adapter holds this same list, and the receiver
     * edits entries in place.
     */
    ArrayList<ModelConferenceParams> listMeetings = new ArrayList<>();
    /**
     * The month is zero-based to match Calendar, so March is 2.
     */
    int lastClickedDay, lastClickedMonth, lastClickedYear;
    /**
     * lastSelectedDate is only created at the end of onCreateView, so the click handlers and
     * updateUI depend on onCreateView having finished.
     */
    Calendar currentCalendar, lastSelectedDate;
    private View progressLayout;
    View today;
    TextView txtCount, txtDate;
    Activity activity;
    private Gson gson = new Gson();
    private String LOGTAG = CalendarConferences.class.getCanonicalName();
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stores the section number in the arguments Bundle so the value survives fragment re-creation
     * by the framework.
     */
    public static CalendarConferences newInstance(int sectionNumber) {
        CalendarConferences fragment = new CalendarConferences();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the ListView's height to the sum of all its rows plus dividers, so it can sit inside a
     * scrolling parent without scrolling itself; with no adapter the height is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Every row is measured with the list's current width as an UNSPECIFIED spec, so a row's
        // height is not limited by the list.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so a single view is reused for
            // measuring every position.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // The first view gets explicit layout params so that measure has params to work
                // with.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 48 px with a 1 px divider give 144 + 1 × 2 = 146 px; an empty
        // adapter gives 0 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the broadcast's instance_id against each meeting's _id; only the first match
            // is changed, and the loop stops there.
            String conf_id = intent.getStringExtra("instance_id");
            for (ModelConferenceParams modelconferenceParams : listMeetings) {
                if (modelconferenceParams._id.equals(conf_id)) {
                    // The change is made in listMeetings only; nothing here redraws the list.
                    modelconferenceParams.status = "completed";
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every broadcast with action "refresh" (on API 33 and later, only this app's) reaches the
        // receiver while it is registered.
        Config.registerReceiverNotExported(getActivity(), receiver, new IntentFilter("refresh"));
        // The layout must contain listView, progressLayout, today, txtCount, txtDate and
        // compactcalendar_view, because each is looked up and used without a null check.
        View view = inflater.inflate(R.layout.frag_calendarconference_new, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        progressLayout = view.findViewById(R.id.progressLayout);
        today = view.findViewById(R.id.today);
        // Before any tap, the selected day is today, formatted as an API date string.
        startDate = Config.getDateString(Config.dateFormatApi, Calendar.getInstance().getTime());
        txtCount = (TextView) view.findViewById(R.id.txtCount);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        // The header label shows currentDate, parsed with the API format and reformatted as a full
        // month name.
        Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, Config.getDate(Config.dateFormatApi, currentDate)), txtDate);
        currentCalendar = Calendar.getInstance();
        compactcalendar_view = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);
        compactcalendar_view.setUseThreeLetterAbbreviation(true);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                if (compactcalendar_view != null) {
                    compactcalendar_view.setCurrentDate(cal.getTime());
                }
                startDate = Config.getDateString(Config.dateFormatApi, cal.getTime());
                // Resets the highlighted day to today; this handler and updateUI run the same
                // steps.
                lastSelectedDate.setTime(cal.getTime());
                // Clicking today fetches markers from one month back to one month ahead: −1 month,
                // then +2.
                cal.add(Calendar.MONTH, -1);
                startDateScroll = Config.getDateString(Config.dateFormatApi, cal.getTime());
                cal.add(Calendar.MONTH, 2);
                monthEnddate = Config.getDateString(Config.dateFormatApi, cal.getTime());
                Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, Config.getDate(Config.dateFormatApi, currentDate)), txtDate);
                // startDate is read as year-month-day split on "-"; a month field of 03 becomes 2
                // after the −1.
                lastClickedDay = Integer.parseInt(startDate.split("-")[2]);
                lastClickedMonth = Integer.parseInt(startDate.split("-")[1]) - 1;
                lastClickedYear = Integer.parseInt(startDate.split("-")[0]);
                makeConferencesCalendarRequest(startDateScroll, monthEnddate);
                fetchConferences(startDate, startDate);
            }
        });
        // The initial selection is today, taken straight from Calendar, so no string parsing is
        // needed here.
        lastClickedDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // this CompactCalendarView view's month starts as JAN=0,FEB=1,MARCH=2...
        lastClickedMonth = currentCalendar.get(Calendar.MONTH);
        lastClickedYear = currentCalendar.get(Calendar.YEAR);
        compactcalendar_view.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

                // The tapped date becomes the day whose conferences are fetched below.
                startDate = Config.getDateString(Config.dateFormatApi, dateClicked);

                lastClickedDay = Integer.parseInt(startDate.split("-")[2]);
                // this CompactCalendarView view's month starts as JAN=0,FEB=1,MARCH=2...
                lastClickedMonth = Integer.parseInt(startDate.split("-")[1]) - 1;
                lastClickedYear = Integer.parseInt(startDate.split("-")[0]);
                lastSelectedDate.setTime(dateClicked);
                // The calendar controllers receive the current markers and the size of
                // listMeetings as it stands before fetchConferences below replaces that list.
                CalendarController.setEvents(listEvents);
                CompactCalendarController.setTaskSize(listMeetings.size(), lastClickedDay, lastClickedMonth, lastClickedYear);
                CompactCalendarController.setSelectedDate(lastSelectedDate.getTime(), lastClickedDay, lastClickedMonth, lastClickedYear);
                // Start and end are the same day, so the request covers exactly the tapped date.
                fetchConferences(startDate, startDate);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // The marker range runs from one month before the new month's first day to the
                // first day of the month after it.
                cal = Calendar.getInstance();
                cal.setTime(firstDayOfNewMonth);
                cal.add(Calendar.MONTH, -1);
                startDateScroll = Config.getDateString(Config.dateFormatApi, cal.getTime());
                Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, firstDayOfNewMonth), txtDate);
                cal.add(Calendar.MONTH, 2);
                // After a scroll, the selected day becomes the 1st of the new month, so
                // lastClickedDay is always 1 here.
                startDate = Config.getDateString(Config.dateFormatApi, firstDayOfNewMonth);
                lastClickedDay = Integer.parseInt(startDate.split("-")[2]);
                // this CompactCalendarView view's month starts as JAN=0,FEB=1,MARCH=2...
                lastClickedMonth = Integer.parseInt(startDate.split("-")[1]) - 1;
                lastClickedYear = Integer.parseInt(startDate.split("-")[0]);

                monthEnddate = Config.getDateString(Config.dateFormatApi, cal.getTime());
                makeConferencesCalendarRequest(startDateScroll, monthEnddate);
                // lastSelectedDate is not moved by a scroll; only the day, month and year passed
                // alongside it change.
                CompactCalendarController.setSelectedDate(lastSelectedDate.getTime(), lastClickedDay, lastClickedMonth, lastClickedYear);
                // The list below the calendar then shows conferences for the new month's first
                // day.
                fetchConferences(Config.getDateString(Config.dateFormatApi, firstDayOfNewMonth), Config.getDateString(Config.dateFormatApi, firstDayOfNewMonth));
            }
        });
        // The first marker range covers one month before today to two months after, wider than the
        // range the today button uses.
        calMinDateEventsFetched = Calendar.getInstance();
        calMinDateEventsFetched.add(Calendar.MONTH, -1);
        startDateScroll = Config.getDateString(Config.dateFormatApi, calMinDateEventsFetched.getTime());
        calMinDateEventsFetched.add(Calendar.MONTH, 3);
        monthEnddate = Config.getDateString(Config.dateFormatApi, calMinDateEventsFetched.getTime());
        // Created just before the first requests.
        lastSelectedDate = Calendar.getInstance();
        makeConferencesCalendarRequest(startDateScroll, monthEnddate);
        fetchConferences(startDate, startDate);
        return view;
    }

    /**
     * Posts a getConf request for the given start and end dates with the device time zone, and on
     * success rebuilds listMeetings and the list adapter; the progress bar shown first is hidden
     * when the callback finishes.
     */
    private void fetchConferences(final String fetchDate1, String fetchDate2) {
        try {
            ((XmppActivity) getActivity()).showProgressBar(listView, progressLayout);
            JSONObject reqObj = new JSONObject();
            try {
                reqObj.put("start_date", fetchDate1);
                reqObj.put("end_date", fetchDate2);
                // A JSON error here is only printed, and the request is still sent with whatever
                // fields were added.
                reqObj.put("time_zone", Config.getSystemTimeZoneName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            VolleyRequest volley_obj = new VolleyRequest();
            volley_obj.makeJsonObjectRequestWithoutdialog_callbackToast(getActivity(), reqObj, "getConf", "ActivityContacts", new ApiResultCallback() {

                @Override
                public void getResult_Callback(String result, int responseCode) {
                    // Responses that arrive after the fragment is hidden or being removed are
                    // ignored, apart from hiding the progress bar.
                    if (isVisible() && !isRemoving() && responseCode == 200) {
                        try {
                            JSONObject inObj = new JSONObject(result);
                            String status = inObj.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                try {
                                    // Clearing first means a success response always replaces the
                                    // previous day's list rather than adding to it.
                                    listMeetings.clear();
                                    JSONArray jsonArray = inObj.getJSONArray("list");
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each entry is mapped by Gson to
                                            // ModelConferenceParams and added before its derived
                                            // fields are filled in, so an exception part way
                                            // leaves the list partly built.
                                            ModelConferenceParams modelconferenceParams = gson.fromJson(jsonArray.getJSONObject(i).toString(), ModelConferenceParams.class);
                                            listMeetings.add(modelconferenceParams);
                                            Date date = Config.getDate(Config.dateFormatApi, modelconferenceParams.date);
                                            modelconferenceParams.start_date = modelconferenceParams.date;
                                            Date d1 = Config.getDate(Config.timeFormat, modelconferenceParams.end_time);
                                            Date d2 = Config.getDate(Config.timeFormat, modelconferenceParams.start_time);
                                            // Times are parsed onto the same base day, so an end
                                            // earlier than the start means the meeting runs past
                                            // midnight.
                                            long diff = d1.getTime() - d2.getTime();
                                            if (diff < 0) {
                                                // Adds one day in milliseconds: start 23:30 and end
                                                // 01:15 give −80100000 + 86400000 = 6300000 ms, and
                                                // end_date becomes the next day.
                                                diff = diff + 86400000;
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTime(date);
                                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                                modelconferenceParams.end_date = Config.getDateString(Config.dateFormatApi, calendar.getTime());
                                            }
                                            // For a recurring conference end_date is blanked,
                                            // overriding any next-day end date set just above.
                                            if (modelconferenceParams.recurring_period != null && !modelconferenceParams.recurring_period.equals(""))
                                                modelconferenceParams.end_date = "";
                                            // The duration is formatted as hours and the remaining
                                            // minutes: 6300000 ms gives "01:45".
                                            modelconferenceParams.duration =

                                                    String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(diff), TimeUnit.MILLISECONDS.toMinutes(diff) -
                                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)));
                                            Calendar cal = Calendar.getInstance();
                                            // The current clock time is built as hour:minute
                                            // without zero padding and parsed with the same time
                                            // format, so currentTime is comparable with
                                            // confStartTime and confEndTime.
                                            String sCurrentTimeVal = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
                                            modelconferenceParams.currentTime = Config.getDate(Config.timeFormat, sCurrentTimeVal).getTime();
                                            long sCurrentTime = modelconferenceParams.currentTime;
                                            modelconferenceParams.durationHour = Integer.parseInt(modelconferenceParams.start_time.split(":")[0]);
                                            modelconferenceParams.confStartTime = Config.getDate(Config.timeFormat, modelconferenceParams.start_time).getTime();
                                            modelconferenceParams.confEndTime = Config.getDate(Config.timeFormat, modelconferenceParams.end_time).getTime();

                                            // The count label is only updated when the fetched day
                                            // is currentDate; counts 1 to 9 get a leading zero, so
                                            // 7 shows as "07", while 10 or more show unchanged.
                                            if (currentDate.equals(fetchDate1)) {
                                                if (listMeetings.size() > 0 && listMeetings.size() <= 9) {
                                                    txtCount.setText("0" + listMeetings.size());
                                                } else {
                                                    txtCount.setText(listMeetings.size() + "");
                                                }
                                            }
                                        }
                                        // Each meeting is one row: its name, then its time and duration.
                                        listView.setAdapter(new ArrayAdapter<ModelConferenceParams>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, listMeetings) {
                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View row = super.getView(position, convertView, parent);
                                                ModelConferenceParams meeting = getItem(position);
                                                ((TextView) row.findViewById(android.R.id.text1)).setText(meeting.conference_name);
                                                ((TextView) row.findViewById(android.R.id.text2)).setText(meeting.start_time + " - " + meeting.end_time + " (" + meeting.duration + ")");
                                                return row;
                                            }
                                        });
                                        ((XmppActivity) getActivity()).displayData(listView, progressLayout);
                                    } else {
                                        ((XmppActivity) getActivity()).showNoDataAvailable_Calendar(listView, progressLayout, getString(R.string.strNoData));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The adapter holds this same list, so after clearing it is
                                    // notified and shows no rows.
                                    listMeetings.clear();
                                    if (listView.getAdapter() instanceof ArrayAdapter) {
                                        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
                                    }
                                    ((XmppActivity) getActivity()).showNoDataAvailable_Calendar(listView, progressLayout, getString(R.string.strNoData));
                                    SafeToast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                                }
                            } else if (status.equalsIgnoreCase("failure")) {
                                // A failure status shows the server's status_text as a toast.
                                SafeToast.makeText(getActivity(), inObj.getString("status_text"), Toast.LENGTH_SHORT).show();
                            } else {
                                SafeToast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SafeToast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // the fragment may already be detached when the response arrives
                    if (getActivity() != null) {
                        ((XmppActivity) getActivity()).hideProgressBar_Error(listView, progressLayout);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts getCalendarConf for a date range and, on a 200 response, replaces listEvents and
     * redraws the calendar's day markers; unlike fetchConferences it shows no progress bar and
     * does not check whether the fragment is still visible.
     */
    public void makeConferencesCalendarRequest(final String fromDate, String toDate) {
        try {
            VolleyRequest volley_obj = new VolleyRequest();
            JSONObject reqObj = new JSONObject();
            try {
                reqObj.put("start_date", fromDate);
                reqObj.put("end_date", toDate);
                reqObj.put("time_zone", Config.getSystemTimeZoneName());
            } catch (Exception e) {
            }
            volley_obj.makeJsonObjectRequestWithoutdialog(getActivity(), reqObj,
                    "getCalendarConf", "ActivityContacts", new ApiResultCallback() {
                        @Override
                        public void getResult_Callback(String result, int responseCode) {
                            if (responseCode == 200) {
                                // listEvents is emptied on every 200 response, even when the
                                // status is not success or parsing fails, while the controllers
                                // keep their previous markers in those cases.
                                listEvents = new ArrayList<>();
                                try {
                                    JSONObject inObj = new JSONObject(result);
                                    String status = inObj.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        try {
                                            JSONArray dateArrayList = inObj.getJSONArray("dateList");
                                            Type calTyp = new TypeToken<ArrayList<String>>() {
                                            }.getType();
                                            // dateList is read as a plain list of API-format date
                                            // strings.
                                            listEvents = gson.fromJson(dateArrayList.toString(), calTyp);
                                            CalendarController.setEvents(listEvents);
                                            // Old markers are cleared before the new ones are
                                            // added, so markers from a previous range do not stay.
                                            CompactCalendarController.clearEvents();
                                            for (int i = 0; i < listEvents.size(); i++) {
                                                Date date = Config.getDate(Config.dateFormatApi, listEvents.get(i));
                                                // Each date becomes one marker at that date's time
                                                // in milliseconds, all drawn in color1.
                                                CalendarDayEvent ev1 = new CalendarDayEvent(date.getTime(), getResources().getColor(R.color.color1));
                                                CompactCalendarController.addEvent(ev1);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Public way to move the screen back to today and refetch; it repeats the today button's
     * steps, so it must only be called after onCreateView, when lastSelectedDate exists.
     */
    public void updateUI() {
        Calendar cal = Calendar.getInstance();
        if (compactcalendar_view != null) {
            compactcalendar_view.setCurrentDate(cal.getTime());
        }
        startDate = Config.getDateString(Config.dateFormatApi, cal.getTime());
        lastSelectedDate.setTime(cal.getTime());
        // Same one-month-back, one-month-ahead marker range as the today button.
        cal.add(Calendar.MONTH, -1);
        startDateScroll = Config.getDateString(Config.dateFormatApi, cal.getTime());
        cal.add(Calendar.MONTH, 2);
        monthEnddate = Config.getDateString(Config.dateFormatApi, cal.getTime());
        Config.displayBoldText(Config.getDateString(Config.dateFormatFULLMonth, Config.getDate(Config.dateFormatApi, currentDate)), txtDate);
        lastClickedDay = Integer.parseInt(startDate.split("-")[2]);
        lastClickedMonth = Integer.parseInt(startDate.split("-")[1]) - 1;
        lastClickedYear = Integer.parseInt(startDate.split("-")[0]);
        makeConferencesCalendarRequest(startDateScroll, monthEnddate);
        // Refetches today's conferences after the marker request has been sent.
        fetchConferences(startDate, startDate);
    }
}
