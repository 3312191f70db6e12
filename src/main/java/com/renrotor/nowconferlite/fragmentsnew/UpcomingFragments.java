/*
 * Fetches the signed-in user's upcoming conferences from the server and shows them in a
 * RecyclerView, or shows an empty-state view when there are none. Each onResume and each time the
 * fragment becomes visible, getUpcomingConferences starts a worker thread that builds a JSON
 * request holding the current local date-time and time zone and sends it through VolleyRequest
 * with callbackGetConferences as the result handler. The callback checks the status code and the
 * response status, then hands the "data" array to parseResponseJSON, which builds Conferences
 * objects sorted by start time, and binds them through CustomAdapter. The views captured in
 * onCreateView and the counter field are shared by the worker thread and the callback, with
 * counter guarded by the fragment's monitor so that only one request is in flight.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.adapters.CustomAdapter;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen needs the layout views to exist before anything is fetched. Each fetch replaces the
 * adapter completely, and nothing from an earlier response is kept between fetches.
 */
public class UpcomingFragments extends Fragment {

    /**
     * Passed to VolleyRequest as the request tag, alongside the endpoint name and path.
     */
    private static final String TAG = "UpcomingFragments";
    /**
     * The three view fields stay null until onCreateView runs. getUpcomingConferences checks
     * progressLayout for null before it starts, but the callback and the posted empty-state
     * runnable use the views directly inside try/catch blocks.
     */
    RecyclerView recyclerView = null;
    View no_conf_layout = null;
    View progressLayout = null;
    /**
     * Counts in-flight conference requests. It is set to 1 under the fragment's monitor before a
     * request is sent and reset to 0 at the start of the callback, so onResume and
     * setUserVisibleHint firing together send only one request.
     */
    int counter =0;


    /**
     * Only inflates and captures views. Data loading is left to onResume and setUserVisibleHint so
     * it reruns every time the screen comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_upcoming_conference, container, false);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        no_conf_layout = rootView.findViewById(R.id.no_conf_layout);
        progressLayout  = rootView.findViewById(R.id.progressLayout);
        return rootView;
    }

    /**
     * Shows the progress view at once, then does the session check, the preference reads and the
     * time formatting on a new thread. A request is sent only when a session id exists, an
     * activity is attached and no other request is in flight. The progress view is hidden either
     * by the callback or by the posted no-session runnable.
     */
    private void getUpcomingConferences() {
        // setUserVisibleHint can be called before onCreateView. In that case progressLayout is
        // still null and the call does nothing; the later onResume performs the fetch.
        if(progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);

            // A new thread is created on every call. Duplicate network requests are blocked by the
            // counter check further down, not by reusing this thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The session id is sent to the server as the OTP session credential, together
                    // with the user id.
                    String otp =  Config.getSessionId();
                    String userId =  Config.getUserId();
                    // Without a session id no request is sent; the empty-state view is shown and
                    // the progress view hidden, on the main thread.
                    if (otp != null && !otp.trim().equalsIgnoreCase("")) {
                        try {
                            // The request body ends up with four fields: timezone, timezoneName,
                            // start_datetime and conf_status.
                            JSONObject jsonObject1 = new JSONObject();
                            SecuredSharedPreferences sharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                            sharedPreferences.getString("employee_id", "");
                            sharedPreferences.getString("employee_name", "");
                            String country_dialer = sharedPreferences.getString("country_dialer", "");
                            String emp_mobile = sharedPreferences.getString("emp_mobile", "");
                            String official_email_id = sharedPreferences.getString("official_email_id", "");

                            // Fall back to the older preference keys when the newer ones are empty
                            if (country_dialer.trim().equals("")) {
                                country_dialer = sharedPreferences.getString("country_code", "");
                                if (!country_dialer.trim().equals("")) {
                                    // The recovered value is copied under the newer key so later
                                    // reads find it directly. It reaches storage through the
                                    // commit call below.
                                    sharedPreferences.putString("country_dialer", country_dialer);
                                }
                            }
                            if (emp_mobile.trim().equals("")) {
                                emp_mobile = sharedPreferences.getString("mobile_number", "");
                                if (!emp_mobile.trim().equals("")) {
                                    sharedPreferences.putString("emp_mobile", emp_mobile);
                                }
                            }

                            if (official_email_id.trim().equalsIgnoreCase("1")) {
                                sharedPreferences.getString("email_id", "");
                            }

                            // The current moment is read once, so the date and the hour/minute in
                            // the request all come from the same instant.
                            Calendar current_cal = Calendar.getInstance();
                            String currentDateTimeString = com.renrotor.nowconferlite.entities.Config.getDateStringYYYYMMDD(current_cal);
                            int hour_24 = current_cal.get(Calendar.HOUR_OF_DAY); // Current hour
                            int minute = current_cal.get(Calendar.MINUTE); // Current minute

                            // The hour and the minute are each zero-padded to two digits. For
                            // example, 7:05 in the morning gives hourStr "07" and minutesStr "05",
                            // so current_date_time becomes the date string, a space, then "07:05".
                            String hourStr = "";
                            if (hour_24 > 9) {
                                hourStr = hour_24 + "";
                            } else {
                                hourStr = "0" + hour_24;
                            }
                            String minutesStr = "";
                            if (minute > 9) {
                                minutesStr = minute + "";
                            } else {
                                minutesStr = "0" + minute;
                            }
                            // No seconds are included; the server receives minute precision as
                            // start_datetime.
                            String current_date_time = currentDateTimeString + " " + hourStr +
                                    ":" + minutesStr;

                            // If the time zone name lookup throws, the exception is logged and the
                            // fixed GMT+05:30 offset is sent instead, so the request always
                            // carries a timezone value.
                            String systemTimeZoneName = "";
                            try {
                                systemTimeZoneName = Config.getSystemTimeZoneName();
                            } catch (Exception e) {
                                e.printStackTrace();
                                systemTimeZoneName = "GMT+05:30";
                            }
                            jsonObject1.put("timezone", systemTimeZoneName);
                            jsonObject1.put("timezoneName", Config.getSystemTimeZone());
                            jsonObject1.put("start_datetime", current_date_time);
                            // conf_status is always sent as "1" by this fragment.
                            jsonObject1.put("conf_status", "1");
                            // Persists any fallback values copied to the newer preference keys
                            // above.
                            sharedPreferences.commit();

                            // Uses the same monitor as the counter reset in the callback, so the
                            // check-and-increment cannot interleave with a reset. If a request is
                            // already in flight, no new one is sent and that request's callback
                            // hides the progress view.
                            synchronized (UpcomingFragments.this) {
                            // getActivity() is null when the fragment has been detached while the
                            // thread ran; no request is sent then.
                            if (getActivity() != null && counter == 0) {
                                counter++;
                                VolleyRequest mVolleyRequest = new VolleyRequest();
                                mVolleyRequest.makeJsonObjectRequestOTPSession(getActivity(), jsonObject1, "getConf",
                                        "conference/", TAG, callbackGetConferences, otp, userId);
                            }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{

                            // View changes must run on the main thread, so this branch posts its
                            // updates to the main looper instead of touching the views from the
                            // worker thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //No conference found
                                        recyclerView.setVisibility(View.GONE);
                                        no_conf_layout.setVisibility(View.VISIBLE);
                                        progressLayout.setVisibility(View.GONE);

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });


                        return;
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Handles every conference response. It first clears the in-flight counter, then decides
     * between an error dialog, the list and the empty state, and in every case ends by hiding the
     * progress view.
     */
    ApiResultCallback callbackGetConferences = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String response, int statusCode) {
            try {
                // Reset first, before any early exit or exception, so that a later resume or
                // visibility change can send a new request.
                synchronized (UpcomingFragments.this) { counter = 0; }
                // When the fragment is detached, or the status code is 410, all UI work is
                // skipped; only the progress view is hidden at the end.
                if (getActivity() != null && statusCode != 410) {

                    // Status codes 303 and 400 show the generic error text and do not parse the
                    // body.
                    if (statusCode == 303 || statusCode == 400) {
                        Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
                    }else {
                        try {
                            // A body that is not valid JSON throws here and reaches the catch
                            // below, which shows the "Failure" warning.
                            JSONObject jObj = new JSONObject(response);
                            String status = "";
                            if (jObj.has("status")) {
                                status = jObj.getString("status");
                            }
                            // Only a status of "success", in any letter case, leads to the list.
                            // Error and failure statuses show a dialog. Any other or missing
                            // status changes nothing except hiding the progress view.
                            if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                                JSONArray jsonArray = null;
                                // A "data" value that is not an array is ignored, leaving
                                // jsonArray null, which produces the empty state below.
                                try {
                                    if (jObj.has("data")) {
                                        jsonArray = jObj.getJSONArray("data");
                                    }
                                } catch (Exception e) {

                                }
                                // There are three separate routes to the empty state: a missing or
                                // empty array, and a parsed list with no usable entries, for
                                // example when every entry is an empty object.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    ArrayList<Conferences>  confernceList  =  parseResponseJSON(jsonArray);
                                    // parseResponseJSON never returns null, so this check passes
                                    // whenever at least one entry was parsed.
                                    if(confernceList != null && confernceList.size() >0){
                                        recyclerView.setVisibility(View.VISIBLE);
                                        no_conf_layout.setVisibility(View.GONE);

                                        // A new layout manager and adapter are set on every
                                        // response, so the list is rebuilt from scratch rather
                                        // than merged with earlier results.
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                        recyclerView.setLayoutManager(linearLayoutManager);
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        CustomAdapter customAdapter = new CustomAdapter(getActivity(), confernceList,1);
                                        recyclerView.setAdapter(customAdapter);
                                        customAdapter.notifyDataSetChanged();
                                    }else {
                                        //No conference found
                                        recyclerView.setVisibility(View.GONE);
                                        no_conf_layout.setVisibility(View.VISIBLE);
                                    }

                                }else {
                                    //No conference found
                                    recyclerView.setVisibility(View.GONE);
                                    no_conf_layout.setVisibility(View.VISIBLE);
                                }

                            } else if (status != null && !status.trim().equalsIgnoreCase("") && (status.equalsIgnoreCase("error")||status.equalsIgnoreCase("failure"))) {
                                // When the response has no status_text, the dialog titled "Error"
                                // shows an empty message.
                                String show_string = "";
                                if(jObj.has("status_text"))
                                {
                                    show_string = jObj.getString("status_text");
                                }
                                Config.showWarningText(getActivity(), "Error", show_string);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Called on the same activity that was checked above. It covers JSON
                            // and view errors thrown anywhere inside the response handling.
                            Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // hide the progress
            try{
                // Runs on every path, including the 410 status, a detached fragment and a caught
                // exception, so the spinner shown by getUpcomingConferences is cleared.
                progressLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * Fetches again every time the fragment resumes, so returning to the screen refreshes the
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUpcomingConferences();
    }

    /**
     * Used when the fragment sits in a pager. Becoming visible marks it as the selected home
     * sub-screen and starts a fetch. If the view is not yet inflated, that fetch does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Records 1 as the selected sub-fragment index for other code that reads Config.
            Config.selectedSubFragmentHome = 1;
            getUpcomingConferences();
        }
    }

    /**
     * Turns each server conference object into a Conferences instance, including its participants,
     * normalised dates and recurrence summary. It then sorts the list by start calendar. The
     * result is never null; on any failure it holds whatever entries were built before the
     * failure.
     */
    private ArrayList<Conferences> parseResponseJSON(final JSONArray jsonArray) {

        // Created outside the try so that the method can always return it, even when the whole
        // parse fails.
        ArrayList<Conferences> conferenceList = new ArrayList<Conferences>();
        try {
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    // Each entry has its own try/catch, so a malformed entry is logged and skipped
                    // while the rest are still parsed.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        try {

                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            // Null or empty objects are skipped without adding a Conferences
                            // entry.
                            if (jsonObject != null && jsonObject.length() > 0) {
                                String conference_master_id = "";
                                if (jsonObject.has("conference_master_id")) {
                                    conference_master_id = jsonObject.getString("conference_master_id");
                                }

                                String conference_instance_id = "";
                                if (jsonObject.has("conference_instance_id")) {
                                    conference_instance_id = jsonObject.getString("conference_instance_id");
                                }

                                String name = "";
                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }

                                // Missing fields take fixed defaults: "0" for recurrence, the
                                // dates and the organizer fields, "1" for conference_type and "3"
                                // for the dial type, while names and ids default to empty strings.
                                String recurrence = "0";
                                if (jsonObject.has("recurrence")) {
                                    recurrence = jsonObject.getString("recurrence");
                                }

                                String recurrence_pattern = "";
                                if (jsonObject.has("recurrence_pattern")) {
                                    recurrence_pattern = jsonObject.getString("recurrence_pattern");
                                }
                                String status_id = "";
                                if (jsonObject.has("status_id")) {
                                    status_id = jsonObject.getString("status_id");
                                }

                                String start_datetime = "0";
                                if (jsonObject.has("start_datetime")) {
                                    start_datetime = jsonObject.getString("start_datetime");
                                }
                                String end_datetime = "0";
                                if (jsonObject.has("end_datetime")) {
                                    end_datetime = jsonObject.getString("end_datetime");
                                }

                                String organizer_id = "0";
                                if (jsonObject.has("organizer_id")) {
                                    organizer_id = jsonObject.getString("organizer_id");
                                }


                                String organizer_name = "0";
                                if (jsonObject.has("organizer_name")) {
                                    organizer_name = jsonObject.getString("organizer_name");
                                }

                                String organizer_mobile = "0";
                                if (jsonObject.has("organizer_mobile")) {
                                    organizer_mobile = jsonObject.getString("organizer_mobile");
                                }

                                String organizer_email = "0";
                                if (jsonObject.has("organizer_email")) {
                                    organizer_email = jsonObject.getString("organizer_email");
                                }

                                String organizer_official_email_id = "0";
                                if (jsonObject.has("organizer_official_email_id")) {
                                    organizer_official_email_id = jsonObject.getString("organizer_official_email_id");
                                }

                                String conference_type = "1";
                                if (jsonObject.has("conference_type")) {
                                    conference_type = jsonObject.getString("conference_type");
                                }

                                // Starts as the server's value or "3". It is changed to "4" below
                                // when the organizer dials from a number other than their mobile.
                                String organizer_dial_type_id = "3";
                                if (jsonObject.has("organizer_dial_type_id")) {
                                    organizer_dial_type_id = jsonObject.getString("organizer_dial_type_id");
                                }

                                String organizer_calling_number = "";
                                if (jsonObject.has("organizer_calling_number")) {
                                    organizer_calling_number = jsonObject.getString("organizer_calling_number");
                                }

                                String timezone = "";
                                if (jsonObject.has("timezone")) {
                                    timezone = jsonObject.getString("timezone");
                                }

                                // Only the calling number loses its leading "+"; the organizer's
                                // mobile is compared without its own leading "+".
                                if (organizer_calling_number.startsWith("+")) {
                                    // This strip happens before the comparison and is also what
                                    // gets stored via setOrganizerCallingNumber.
                                    organizer_calling_number = organizer_calling_number.substring(1);
                                }
                                // For example, a calling number "+9199" and a mobile "9188" become
                                // "9199" and "9188"; these differ, so the dial type becomes "4".
                                // An empty calling number keeps the original dial type.
                                if (organizer_calling_number != null && !organizer_calling_number.trim().equals("") && !organizer_calling_number.trim().equals(organizer_mobile.trim().replaceFirst("^\\+", ""))) {
                                    organizer_dial_type_id = "4";
                                }

                                // If participant_info exists but is not an array, getJSONArray
                                // throws. The entry's catch then drops the whole conference, not
                                // just its participants.
                                JSONArray participantArray = null;
                                if (jsonObject.has("participant_info")) {
                                    participantArray = jsonObject.getJSONArray("participant_info");
                                }
                                ArrayList<ParticipantInfo> participantInfoArrayList = new ArrayList<ParticipantInfo>();

                                // Any participant object that fails to parse also throws to the
                                // entry-level catch, so that conference is left out entirely.
                                if (participantArray != null && participantArray.length() > 0) {
                                    for (int p_length = 0; p_length < participantArray.length(); p_length++) {

                                        // The participant fields follow the same pattern as the
                                        // conference fields: a missing key keeps its default, and
                                        // dial_type_id defaults to "3".
                                        JSONObject participant_object = participantArray.getJSONObject(p_length);
                                        String participant_id = "";
                                        if (participant_object.has("participant_id")) {
                                            participant_id = participant_object.getString("participant_id");
                                        }

                                        String mobile_number = "";
                                        if (participant_object.has("mobile_number")) {
                                            mobile_number = participant_object.getString("mobile_number");
                                        }
                                        String email_id = "";
                                        if (participant_object.has("email_id")) {
                                            email_id = participant_object.getString("email_id");
                                        }
                                        String participant_name = "";
                                        if (participant_object.has("participant_name")) {
                                            participant_name = participant_object.getString("participant_name");
                                        }
                                        String dial_type_id = "3";
                                        if (participant_object.has("dial_type_id")) {
                                            dial_type_id = participant_object.getString("dial_type_id");
                                        }
                                        String calling_number = "";
                                        if (participant_object.has("calling_number")) {
                                            calling_number = participant_object.getString("calling_number");
                                        }

                                        String conference_participant_id = "";
                                        if (participant_object.has("conference_participant_id")) {
                                            conference_participant_id = participant_object.getString("conference_participant_id");
                                        }

                                        // Both numbers are stripped before the comparison, and the
                                        // stripped forms are what get stored on ParticipantInfo.
                                        if (calling_number.startsWith("+")) {
                                            calling_number = calling_number.substring(1);
                                        }
                                        if (mobile_number.startsWith("+")) {
                                            mobile_number = mobile_number.substring(1);
                                        }
                                        // Both numbers have lost their "+" here, so a mobile of
                                        // "+123" and a calling number of "+123" count as the same.
                                        if (calling_number != null && !calling_number.trim().equals("") && !calling_number.trim().equals(mobile_number.trim())) {
                                            // For example, a mobile "+9188" and a calling number
                                            // "9199" become "9188" and "9199"; these differ, so
                                            // this participant is marked "4". Equal numbers keep
                                            // the server's dial_type_id.
                                            dial_type_id = "4";
                                        }

                                        if (calling_number.startsWith("+")) {
                                            calling_number = calling_number.substring(1);
                                        }

                                        // Participants are added in the same order as in the
                                        // server array; only the conferences are sorted.
                                        ParticipantInfo participantInfo = new ParticipantInfo();
                                        participantInfo.setParticipantId(participant_id);
                                        participantInfo.setMobileNumber(mobile_number);
                                        participantInfo.setEmailId(email_id);
                                        participantInfo.setName(participant_name);
                                        participantInfo.setDialTypeId(dial_type_id);
                                        participantInfo.setParticipantCallingNumber(calling_number);
                                        participantInfo.setConference_participant_id(conference_participant_id);
                                        participantInfoArrayList.add(participantInfo);

                                    }
                                }

                                // Normalises start_datetime to "yyyy-MM-dd HH:mm:ss" with seconds
                                // forced to 00. Only the first two space-separated parts are
                                // parsed as "yyyy-MM-dd HH:mm". A time part of "14:30:45" is
                                // parsed as 14:30, because parse() stops after the pattern, and is
                                // written back as "14:30:00".
                                try {
                                    // A value with no space, such as the default "0", has no
                                    // second part. Reading it throws
                                    // ArrayIndexOutOfBoundsException, the exception is swallowed
                                    // and the raw value is kept. Unparseable text is also kept
                                    // unchanged.
                                    String[] str_arr = start_datetime.split(" ");
                                    String new_str = str_arr[0] + " " + str_arr[1];
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    Date parsedDate = sdf.parse(new_str);

                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String final_date = sdf1.format(parsedDate);
                                    if (final_date != null) {
                                        start_datetime = final_date;
                                    }
                                } catch (Exception e) {

                                }
                                // Applies the same normalisation to end_datetime, with the same
                                // fallback to the raw value when it cannot be parsed.
                                try {
                                    String[] str_arr = end_datetime.split(" ");
                                    String new_str = str_arr[0] + " " + str_arr[1];
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    Date parsedDate = sdf.parse(new_str);

                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String final_date = sdf1.format(parsedDate);
                                    if (final_date != null) {
                                        end_datetime = final_date;
                                    }
                                } catch (Exception e) {

                                }
                                // Stays empty unless the recurrence pattern parses and yields a
                                // type, days and occurrences; any parse error is logged and also
                                // leaves it empty.
                                String recurrenceString = "";
                                // The server may send the literal text "null" instead of a
                                // pattern; it is treated the same as an empty pattern.
                                if (recurrence_pattern != null && !recurrence_pattern.trim().equals("") && !recurrence_pattern.trim().equalsIgnoreCase("null")) {
                                    try {
                                        // recurrence_pattern is itself a JSON string nested inside
                                        // the entry, so it is parsed again here.
                                        JSONObject jsonObject1 = new JSONObject(recurrence_pattern);
                                        if (jsonObject1.length() > 0) {

                                            String type = "";
                                            if (jsonObject1.has("type")) {
                                                type = jsonObject1.getString("type");
                                            }
                                            String occurences = "";
                                            if (jsonObject1.has("occurences")) {
                                                occurences = jsonObject1.getString("occurences");
                                            }
                                            JSONArray days_array = null;
                                            if (jsonObject1.has("days")) {
                                                days_array = jsonObject1.getJSONArray("days");
                                            }
                                            // Days are joined with commas, and the trailing comma
                                            // is cut off below. For example, ["Mon","Wed"] gives
                                            // "Mon,Wed".
                                            String days = "";
                                            if (days_array != null && days_array.length() > 0) {
                                                for (int a = 0; a < days_array.length(); a++) {
                                                    days = days + days_array.getString(a) + ",";
                                                }
                                            }
                                            if (days.endsWith(",")) {
                                                days = days.substring(0, days.length() - 1);
                                            }
                                            // All three parts are required. For example, type
                                            // "weekly", days "Mon,Wed" and occurences "4" give
                                            // "weekly|Mon,Wed|Occurences:4". If any part is empty,
                                            // recurrenceString stays "".
                                            if (type != null && !type.trim().equals("") && days != null && !days.trim().equals("") && occurences != null && !occurences.trim().equals("")) {
                                                recurrenceString = type + "|" + days + "|" + "Occurences:" + occurences;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The dates stored here are the normalised forms, or the raw
                                // server text when normalisation failed.
                                Conferences conferences = new Conferences();
                                conferences.setEndDateTime(end_datetime);
                                conferences.setStartDateTime(start_datetime);
                                conferences.setConferenceName(name);
                                conferences.setRecurrence(recurrence);
                                conferences.setRecurrenceString(recurrenceString);
                                conferences.setStatusId(status_id);
                                // Both the server id and the instance id are set from
                                // conference_instance_id; the master id is stored separately.
                                conferences.setServerId(conference_instance_id);
                                conferences.setMasterConferenceId(conference_master_id);
                                conferences.setConferenceInstanceId(conference_instance_id);
                                conferences.setParticipantInfo(participantInfoArrayList);
                                conferences.setOrganizerName(organizer_name);
                                conferences.setOrganizerId(organizer_id);
                                conferences.setOrganizerEmail(organizer_email);
                                conferences.setOrganizerMobile(organizer_mobile);
                                conferences.setOrganizerOfficialEmail(organizer_official_email_id);
                                conferences.setConferenceType(conference_type);
                                conferences.setOrganizerDialTypeId(organizer_dial_type_id);
                                conferences.setOrganizerCallingNumber(organizer_calling_number);
                                conferences.setTimeZone(timezone);

                                // Built from the normalised start string. When Utility returns
                                // null, no start calendar is set, and this entry may later make
                                // the sort comparison fail.
                                Calendar start_cal = Utility.getStringToCalendar(start_datetime);
                                if (start_cal != null) {
                                    conferences.setStartCal(start_cal);
                                }
                                conferenceList.add(conferences);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The sort has its own try/catch, so an exception during comparison is logged and the
            // list is still returned instead of being discarded.
            try {
                if (conferenceList.size() > 0) {
                    // Orders conferences by ascending start calendar, earliest first, which is the
                    // order CustomAdapter then shows.
                    Collections.sort(conferenceList, new Comparator<Conferences>() {
                        @Override
                        public int compare(Conferences o1, Conferences o2) {
                            return o1.getStartCal().compareTo(o2.getStartCal());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty list when the array is null or empty or every entry was skipped; the
        // callback treats that as no conferences.
        return conferenceList;
    }

}
