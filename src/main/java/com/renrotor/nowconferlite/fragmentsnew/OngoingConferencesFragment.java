/*
 * Shows the conferences that are currently running, lets the user switch between conference types,
 * join one, or end one. On each resume or visibility change, the spinner is shown and
 * getOngoingConferences sends a request from a worker thread. The reply reaches
 * callbackGetConferences, which rebuilds conferenceTypeToList through parseResponseJSON and fills
 * the ListView. A broadcast receiver registered in onStart later refills the list from that same
 * map for one type, so every access to the map is guarded by its lock. Ending a conference goes
 * through a confirmation dialog, a getConfInfo emit and a confInfo listener that emits hangup, and
 * onDestroy removes that listener and the receiver.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.adapters.AdapterMeetingsRenew;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.interfaces.CallListener;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utilsnew.Utility;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment hands itself to each AdapterMeetingsRenew it builds, and the CallListener methods
 * below are where joining and ending a conference start.
 */
public class OngoingConferencesFragment extends Fragment implements CallListener {
    private static final String TAG = "OngoingConferencesFragment";
    /**
     * Static, so one flag is shared by every instance of this fragment. It is set true in onStart
     * and when the page becomes visible, and false in onStop and when it is hidden. The confInfo
     * listener checks it before sending a hangup.
     */
    public static boolean isVisible = false;
    /**
     * Replaced by a fresh list on every parse, with one entry per parsed item in response order,
     * duplicates included.
     */
    List<String> conferenceInstanceIdList = new ArrayList<>();
    View no_conf_layout = null;
    ListView listView = null;
    View progressbar = null;
    /**
     * Progress dialog shared by showProgressDialog and hideProgressDialog. The confirmation dialog
     * in hangupConference is a separate local that shadows this field.
     */
    Dialog d = null;
    /**
     * Maps a conference_type string, such as "1" or "2", to the items of that type from the latest
     * response. It also serves as the lock for the callback's rebuild and the receiver's read.
     */
    HashMap<String, ArrayList<Conferences>> conferenceTypeToList = new HashMap<>();
    Socket mSocket = null;
    /**
     * Instance ids from the latest non-empty response, with duplicates removed. Unlike
     * conferenceInstanceIdList, this list is cleared in place rather than replaced.
     */
    List<String> instanceIdList = new ArrayList<>();
    /**
     * Instance id chosen in the latest confirmed hangup. The confInfo listener compares each
     * reply's instance_id against this value, so only the conference the user confirmed gets hung
     * up.
     */
    String instanceIdSelected = "";
    /**
     * Kept in a field so that onStart can unregister the previous receiver before making a new
     * one, and so that onDestroy can unregister it.
     */
    BroadcastReceiver mBroadcastReceiverFilter = null;
    /**
     * Kept in a field so that a later hangup or onDestroy can detach it from the shared socket by
     * reference.
     */
    Emitter.Listener hangupOnConfInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_conferences, container, false);
        listView = (ListView) root.findViewById(R.id.listView);
        no_conf_layout = root.findViewById(R.id.no_conf_layout);
        progressbar = root.findViewById(R.id.progressLayout);
        // The existing socket is kept while it is connected. Otherwise the service's current
        // instance is fetched, which may itself be null or disconnected.
        if (mSocket == null || (mSocket != null && mSocket.connected() == false)) {
            mSocket = NowConferService.getSocketInstance();
        }
        return root;
    }

    /**
     * Builds the request off the UI thread. The result arrives in callbackGetConferences.
     */
    private void getOngoingConferences() {
        // A plain thread gathers the request fields so that the preference reads stay off the
        // caller's thread. Any exception inside it is printed and swallowed, and in that case no
        // request is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject detailInfo = new JSONObject();
                    try {
                        // This write and commit are wrapped separately, so a failure here does not
                        // stop the reads below.
                        SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                        sp.putString("EDITOR", "OK");
                        sp.commit();
                    } catch (Exception e) {
                    }
                    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                    String employee_id = sp.getString("employee_id", "");
                    String employee_name = sp.getString("employee_name", "");
                    String employee_dialer = sp.getString("country_dialer", "");
                    String employee_mobile = sp.getString("emp_mobile", "");
                    String employee_email = sp.getString("official_email_id", "");

                    // An official email of "1" is treated as absent, and the personal email_id
                    // value is used in its place.
                    if(employee_email.trim().equalsIgnoreCase("1")) {
                        employee_email = sp.getString("email_id", "");
                    }

                    String timezone = "";
                    String strCurrDate = "";
                    // Today's date string, built from the device calendar by Config, is sent as
                    // start_datetime.
                    strCurrDate = com.renrotor.nowconferlite.entities.Config.getDateStringYYYYMMDD(Calendar.getInstance());
                    try {
                        // If the system time zone lookup throws, the fixed "GMT+05:30" string is
                        // sent instead, so the request always carries a timezone.
                        timezone = Config.getSystemTimeZoneName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        timezone = "GMT+05:30";
                    }
                    String mobile = "";
                    // When country_dialer is blank, country_code is used as the prefix.
                    if (employee_dialer.trim().equalsIgnoreCase("")) {
                        employee_dialer = sp.getString("country_code", "");
                    }
                    // The mobile is built only when both parts are non-blank. For example, a
                    // dialer of "+1" and a mobile of "5550100" give "+15550100", while a blank on
                    // either side leaves it as "".
                    if (employee_dialer != null && employee_dialer.trim().equalsIgnoreCase("") == false &&
                            employee_mobile != null && employee_mobile.trim().equalsIgnoreCase("") == false) {
                        mobile = employee_dialer + employee_mobile;
                    }
                    // Only these three fields go into the request body. conf_status is sent as the
                    // string "4", the same value the broadcast receiver later checks in
                    // ConferencesFragment.confStatus.
                    detailInfo.put("timezone", timezone);
                    detailInfo.put("start_datetime", strCurrDate);
                    detailInfo.put("conf_status", "" + "4");
                    // The request needs an attached activity as its context. If the fragment is
                    // detached, nothing is sent and callbackGetConferences never runs for this
                    // attempt.
                    if (getActivity() != null) {

                        new VolleyRequest().makeJsonObjectRequestOTPRenew(getActivity(), detailInfo, "getConf",
                                "conference/", TAG, callbackGetConferences);

                    }

                    if (timezone.trim().equals("") || strCurrDate.trim().equals("") || employee_id.trim().equals("") ||
                            employee_name.trim().equals("") || mobile.trim().equals("") || employee_email.trim().equals("")) {

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called when the page becomes visible. It shows the spinner, hides both the list and the
     * empty view, and reloads, following the same steps as onResume.
     */
    public void onScreenVisible() {
        try {
            if(getActivity() != null){
                // The view changes must run on the UI thread, and this method can be reached from
                // setUserVisibleHint before the views exist.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // progressbar stays null until onCreateView has run, so this null
                            // check tells whether the layout is ready.
                            if(progressbar != null) {
                                progressbar.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                no_conf_layout.setVisibility(View.GONE);
                                getOngoingConferences();
                            } else{
                                // With no views yet, it falls back to onResume, which repeats the
                                // null check and then only runs the lifecycle super call.
                                OngoingConferencesFragment.this.onResume();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else{
                onResume();
            }
        } catch (Exception e) {
            // If scheduling fails, the spinner is hidden so it is not left spinning with no
            // request in flight.
            if (progressbar != null && progressbar.getVisibility() == View.VISIBLE) {
                try {
                    progressbar.setVisibility(View.GONE);
                } catch (Exception e1) {

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (progressbar != null) {
                progressbar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                no_conf_layout.setVisibility(View.GONE);
                getOngoingConferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


   /**
    * Receives the getConf reply and sets exactly one of three states: the list, the empty view, or
    * a warning. The spinner is hidden in each of those cases.
    */
   ApiResultCallback callbackGetConferences = new ApiResultCallback() {

        @Override
        public void getResult_Callback(String result, int response_code) {
            try {
                // The map is cleared before anything else, including the detached check. Stale
                // types from an earlier response therefore never outlive a new reply, even one
                // that ends in an error.
                synchronized (conferenceTypeToList) {
                    conferenceTypeToList.clear();
                }
                // With no activity, neither the adapter nor the warning dialog can be built, so
                // the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                // An HTTP 410 reply hides the spinner with no message and leaves the list and
                // empty views as they are.
                if (response_code == 410) {
                    try {
                        progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                    return;
                }
                // HTTP 303 or 400 replies hide the spinner and show the generic error text.
                if (response_code == 303 || response_code == 400) {
                    try {
                        progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                    Config.showWarningText(getActivity(), "", getString(R.string.error_occured));

                    return;
                }
                JSONObject jsonObject = null;
                try {
                    // A body that is not valid JSON throws into the catch below, which hides the
                    // spinner and shows a "Failure" warning.
                    jsonObject = new JSONObject(result);

                    String status = "";
                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                    }
                    // The match on "success" ignores case. A status that is neither success nor
                    // error leaves every view unchanged.
                    if (status != null && status.trim().equalsIgnoreCase("") == false && status.equalsIgnoreCase("success")) {
                        JSONArray data = null;

                        try {
                            if (jsonObject.has("data")) {
                                data = jsonObject.getJSONArray("data");
                            }
                        } catch (Exception e) {
                        }

                        if (data != null && data.length() > 0) {
                            ArrayList<Conferences> localConferRespList;
                            // parseResponseJSON writes into conferenceTypeToList, so it runs under
                            // the same lock that the broadcast receiver's worker thread takes to
                            // read the map.
                            synchronized (conferenceTypeToList) {
                                localConferRespList = parseResponseJSON(data);
                            }
                            // The list returned is either the sorted items of the type picked by
                            // the switch or an empty list. An empty list also falls through to the
                            // no-conference view.
                            if (localConferRespList != null && localConferRespList.size() > 0) {

                                SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                                String session_id = sp.getString("session_id", "");
                                String user_id = sp.getString("employee_id", "");
                                Socket socket = NowConferService.getSocketInstance();

                                // The final argument is true here, while the receiver's filter
                                // path passes false for the same adapter.
                                AdapterMeetingsRenew adapterMeetings = new AdapterMeetingsRenew(getActivity(), localConferRespList, true, OngoingConferencesFragment.this, true);
                                listView.setAdapter(adapterMeetings);
                                adapterMeetings.notifyDataSetChanged();

                                listView.setVisibility(View.VISIBLE);
                                no_conf_layout.setVisibility(View.GONE);
                                progressbar.setVisibility(View.GONE);

                            } else {

                                // The parse produced no items for the selected type, so the
                                // empty-state layout is shown in place of the list.
                                listView.setVisibility(View.GONE);
                                no_conf_layout.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                            }

                        } else {
                            // Success arrived with no "data" array, or with an empty one, which is
                            // shown the same way as no conferences.
                            listView.setVisibility(View.GONE);
                            no_conf_layout.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.GONE);
                        }

                    } else if (status != null && status.trim().equalsIgnoreCase("") == false && status.equalsIgnoreCase("error")) {
                        String status_text = "";
                        progressbar.setVisibility(View.GONE);
                        if (jsonObject.has("status_text")) {
                            status_text = jsonObject.getString("status_text");
                        }
                        Config.showWarningText(getActivity(), "Error", status_text);
                    }


                } catch (Exception e) {
                    // The error string is read from the activity, which was confirmed attached
                    // above.
                    progressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                    Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns the data array into Conferences objects, fills conferenceTypeToList and
     * instanceIdList, and returns only the items of the type chosen by the sekizbit switch, sorted
     * by start time. Callers must hold the lock on conferenceTypeToList, because the map is
     * updated in place.
     */
    private ArrayList<Conferences> parseResponseJSON(JSONArray data) {

        ArrayList<Conferences> conferencesList = new ArrayList<>();
        conferenceInstanceIdList = new ArrayList<>();
        try {
            // Collects every parsed item, whatever its type. The returned list comes from the map
            // instead.
            ArrayList<Conferences> localConferList = new ArrayList<>();
            if (data != null) {
                if (data.length() > 0) {
                    // instanceIdList is cleared only when there is at least one item, so an empty
                    // array keeps the previous ids.
                    instanceIdList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            JSONObject jsonObject = data.getJSONObject(i);
                            // Null or empty objects are skipped and produce no Conferences entry.
                            if (jsonObject != null && jsonObject.length() > 0) {
                                // Defaults apply to keys missing from the item. The organizer
                                // fields fall back to "0", conference_type to "1", recurrence to
                                // "0", and the ids and name to "".
                                String masterConferenceId = "";
                                String conferenceInstanceId = "";
                                String conferenceName = "";
                                String recurrence = "0";
                                String recurrencePattern = "";
                                String statusId = "";
                                String startDateTime = "0";
                                String endDateTime = "0";
                                String organizerId = "0";
                                String organizerName = "0";
                                String organizerMobile = "0";
                                String organizerEmail = "0";
                                String organizerOfficialEmail = "0";
                                String conferenceType = "1";
                                String duration_minutes = "0";
                                String call_status_id = "0";
                                String strStartDate = "";

                                JSONArray participantInfo = null;

                                if (jsonObject.has("conference_master_id")) {
                                    masterConferenceId = jsonObject.getString("conference_master_id");
                                }
                                if (jsonObject.has("conference_instance_id")) {
                                    conferenceInstanceId = jsonObject.getString("conference_instance_id");
                                }

                                if (jsonObject.has("name")) {
                                    conferenceName = jsonObject.getString("name");
                                }

                                if (jsonObject.has("recurrence")) {
                                    recurrence = jsonObject.getString("recurrence");
                                }

                                if (jsonObject.has("recurrence_pattern")) {
                                    recurrencePattern = jsonObject.getString("recurrence_pattern");
                                }

                                if (jsonObject.has("status_id")) {
                                    statusId = jsonObject.getString("status_id");
                                }

                                if (jsonObject.has("start_datetime")) {
                                    startDateTime = jsonObject.getString("start_datetime");
                                }

                                if (jsonObject.has("end_datetime")) {
                                    endDateTime = jsonObject.getString("end_datetime");
                                }

                                if (jsonObject.has("organizer_id")) {
                                    organizerId = jsonObject.getString("organizer_id");
                                }

                                if (jsonObject.has("organizer_name")) {
                                    organizerName = jsonObject.getString("organizer_name");
                                }
                                if (jsonObject.has("organizer_mobile")) {
                                    organizerMobile = jsonObject.getString("organizer_mobile");
                                }

                                if (jsonObject.has("organizer_email")) {
                                    organizerEmail = jsonObject.getString("organizer_email");
                                }

                                if (jsonObject.has("organizer_official_email_id")) {
                                    organizerOfficialEmail = jsonObject.getString("organizer_official_email_id");
                                }

                                if (jsonObject.has("conference_type")) {
                                    conferenceType = jsonObject.getString("conference_type");
                                }

                                if (jsonObject.has("duration_minutes")) {
                                    duration_minutes = jsonObject.getString("duration_minutes");
                                }

                                if (jsonObject.has("call_status_id")) {
                                    call_status_id = jsonObject.getString("call_status_id");
                                }

                                // participant_info must be a JSON array if present. Any other type
                                // throws, and the whole item is skipped by the per-item catch.
                                if (jsonObject.has("participant_info")) {
                                    participantInfo = jsonObject.getJSONArray("participant_info");
                                }

                                ArrayList<ParticipantInfo> partInfoList = new ArrayList<>();

                                if (participantInfo != null) {
                                    if (participantInfo.length() > 0) {

                                        // Each participant field defaults to "" when absent. A
                                        // participant entry that is not an object throws, which
                                        // also drops the enclosing item.
                                        for (int z = 0; z < participantInfo.length(); z++) {
                                            JSONObject partObj = participantInfo.getJSONObject(z);

                                            String participant_id = "";
                                            String mobile_number = "";
                                            String email_id = "";
                                            String name = "";

                                            if (partObj.has("participant_id")) {
                                                participant_id = partObj.getString("participant_id");
                                            }
                                            if (partObj.has("mobile_number")) {
                                                mobile_number = partObj.getString("mobile_number");
                                            }
                                            if (partObj.has("email_id")) {
                                                email_id = partObj.getString("email_id");
                                            }
                                            if (partObj.has("participant_name")) {
                                                name = partObj.getString("participant_name");
                                            }

                                            ParticipantInfo partInfo = new ParticipantInfo();
                                            partInfo.setParticipantId(participant_id);
                                            partInfo.setMobileNumber(mobile_number);
                                            partInfo.setEmailId(email_id);
                                            partInfo.setName(name);

                                            partInfoList.add(partInfo);

                                        }
                                    }
                                }

                                // Normalizes start_datetime to seconds precision. The first two
                                // space-separated tokens are parsed with a minutes pattern, which
                                // ignores trailing text, so a time part of "10:30:45" comes out as
                                // "10:30:00". A value with no space, such as the default "0",
                                // fails on parts[1] and is kept unchanged.
                                try {
                                    String strtDateTime = startDateTime;
                                    String parts[] = strtDateTime.split(" ");
                                    String replacedDate = parts[0] + " " + parts[1];
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String date = format.format(df.parse(replacedDate));
                                    if (date != null) {
                                        startDateTime = date;
                                    }

                                } catch (Exception e) {

                                }


                                // Same normalization for end_datetime, with the same rule of
                                // falling back to the raw value when it cannot be parsed.
                                try {
                                    String strtDateTime = endDateTime;
                                    String parts[] = strtDateTime.split(" ");
                                    String replacedDate = parts[0] + " " + parts[1];
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String date = format.format(df.parse(replacedDate));
                                    if (date != null) {
                                        endDateTime = date;
                                    }

                                } catch (Exception e) {

                                }

                                // Takes only the date part of the normalized start. If the start
                                // could not be parsed, strStartDate stays "".
                                try {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    String date = format.format(df.parse(startDateTime));
                                    if (date != null) {
                                        strStartDate = date;
                                    }

                                } catch (Exception e) {

                                }


                                // Builds a summary of "type|days|Occurences:n" from the
                                // recurrence_pattern JSON string. For example, type "weekly", days
                                // ["Mon","Wed"] and occurences "5" give
                                // "weekly|Mon,Wed|Occurences:5". If any of the three is blank, or
                                // the pattern is blank or "null", the result stays "".
                                String recurrencePatternRET = "";
                                if (recurrencePattern != null) {
                                    try {

                                        if (recurrencePattern.trim().equals("") == false &&
                                                recurrencePattern.trim().equalsIgnoreCase("null") == false) {
                                            JSONObject pattern = new JSONObject(recurrencePattern);
                                            if (pattern != null && pattern.length() > 0) {
                                                String type = "";
                                                String occurences = "";
                                                JSONArray days = null;
                                                if (pattern.has("type")) {
                                                    type = pattern.getString("type");
                                                }
                                                if (pattern.has("occurences")) {
                                                    occurences = pattern.getString("occurences");
                                                }
                                                if (pattern.has("days")) {
                                                    days = pattern.getJSONArray("days");
                                                }

                                                String strDays = "";
                                                if (days != null) {
                                                    if (days.length() > 0) {
                                                        for (int j = 0; j < days.length(); j++) {
                                                            strDays += days.getString(j) + ",";
                                                        }
                                                    }
                                                }
                                                // Removes the comma left after the last day.
                                                if (strDays.endsWith(",")) {
                                                    strDays = strDays.substring(0, strDays.length() - 1);
                                                }

                                                if (type != null && type.trim().equals("") == false &&
                                                        strDays != null && strDays.trim().equals("") == false &&
                                                        occurences != null && occurences.trim().equals("") == false) {

                                                    recurrencePatternRET = type + "|" + strDays + "|Occurences:" + occurences;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The instance id is stored twice, as the server id and as the
                                // conference instance id.
                                Conferences conferences = new Conferences();
                                conferences.setStartDate(strStartDate);
                                conferences.setStatusId(statusId);
                                conferences.setEndDateTime(endDateTime);
                                conferences.setStartDateTime(startDateTime);
                                conferences.setConferenceName(conferenceName);
                                conferences.setRecurrence(recurrence);
                                conferences.setRecurrenceString(recurrencePatternRET);
                                conferences.setServerId(conferenceInstanceId);
                                conferences.setMasterConferenceId(masterConferenceId);
                                conferences.setConferenceInstanceId(conferenceInstanceId);
                                conferences.setParticipantInfo(partInfoList);
                                conferences.setOrganizerName(organizerName);

                                conferences.setOrganizerId(organizerId);
                                conferences.setOrganizerEmail(organizerEmail);
                                conferences.setOrganizerMobile(organizerMobile);
                                conferences.setOrganizerOfficialEmail(organizerOfficialEmail);
                                conferences.setConferenceType(conferenceType);
                                conferences.setDuration_Minutes(duration_minutes);
                                conferences.setCall_status_id(call_status_id);

                                // The parsed calendar is attached only when Utility returns one.
                                // The sort below reads this value through getStartCal.
                                Calendar startCal = Utility.getStringToCalendar(startDateTime);
                                if (startCal != null) {
                                    conferences.setStartCal(startCal);
                                }
                                // Every parsed item is added here, in response order, even when
                                // its instance id repeats.
                                conferenceInstanceIdList.add(conferenceInstanceId);
                                localConferList.add(conferences);
                                // Appends the item to its type's bucket, creating the bucket on
                                // first use. Since the map was cleared at the start of the
                                // callback, every bucket here is a new list for this response.
                                ArrayList<Conferences> conferencesList1 = conferenceTypeToList.get(conferenceType);
                                if (conferencesList1 == null) {
                                    conferencesList1 = new ArrayList<>();
                                }
                                conferencesList1.add(conferences);
                                conferenceTypeToList.put(conferenceType, conferencesList1);

                                // contains check keeps each instance id in this list only once.
                                if (instanceIdList.contains(conferenceInstanceId) == false) {
                                    instanceIdList.add(conferenceInstanceId);
                                }
                            }
                        } catch (Exception e) {
                            // An exception in one item is printed and that item is dropped, and
                            // the loop goes on to the next item.
                            e.printStackTrace();
                        }
                    }

                }
            }

            try {
                if (conferenceTypeToList != null && conferenceTypeToList.size() > 0) {

                    //sekizbit_switch
                    try {
                        // When the switch exists, index 0 selects the items under type key "2" and
                        // any other index selects key "1", with an empty list if that key is
                        // absent. When the switch is null, conferencesList stays the empty list
                        // made at the top.
                        if(NowConferHome.sekizbit_switch != null){
                            if(Config.sekizbit_switch_checked_index == 0){
                                if(conferenceTypeToList.containsKey("2")) {
                                    conferencesList = conferenceTypeToList.get("2");
                                } else{
                                    conferencesList = new ArrayList<>();
                                }
                            } else{
                                if(conferenceTypeToList.containsKey("1")) {
                                    conferencesList = conferenceTypeToList.get("1");
                                } else{
                                    conferencesList = new ArrayList<>();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {

            }

            // The method never returns null, so the caller only needs to check the size.
            if (conferencesList == null) {
                conferencesList = new ArrayList<>();
            }
            if (conferencesList != null && conferencesList.size() > 0) {
                // Sorts in ascending order of start time, so the earliest conference is shown
                // first.
                Collections.sort(conferencesList, new Comparator<Conferences>() {
                    @Override
                    public int compare(Conferences o1, Conferences o2) {
                        return o1.getStartCal().compareTo(o2.getStartCal());
                    }
                });
            }
        } catch (Exception e) {

        }
        return conferencesList;
    }

    /**
     * Part of the CallListener contract. This fragment takes no action here.
     */
    @Override
    public void displayConference(Conferences conferences) {

    }

    @Override
    public void hangpConf(Conferences conferences) {
        try {
            if (conferences != null && conferences.getConferenceInstanceId() != null &&
                    conferences.getConferenceInstanceId().trim().equalsIgnoreCase("") == false) {
                String instanceId = conferences.getConferenceInstanceId();
                hangupConference(instanceId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void joinAudioConf(Conferences conferences) {

        try {
            if (Config.isNetworkConnected(getActivity())) {
                if (conferences != null && conferences.getConferenceInstanceId() != null && conferences.getConferenceInstanceId().trim().equalsIgnoreCase("") == false) {
                    String instanceId = conferences.getConferenceInstanceId();
                    Intent intent = new Intent(getActivity(), AudioConference.class);
                    intent.putExtra("instanceId", instanceId);
                    // The conference name is passed under two keys, instanceName and
                    // conferenceNameDetected.
                    intent.putExtra("instanceName", conferences.getConferenceName());
                    intent.putExtra("organizer_id_detected", conferences.getOrganizerId());
                    intent.putExtra("conferenceNameDetected", conferences.getConferenceName());
                    // NEW_TASK and CLEAR_TOP are added before the host activity is finished right
                    // after the call.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();

                }

            } else {
                // The no-internet message is shown through SafeToast for long duration.
                SafeToast.makeText(getActivity(), getResources().getString(R.string.account_status_no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            isVisible = true;

            if (mSocket == null || (mSocket != null && mSocket.connected() == false)) {
                mSocket = NowConferService.getSocketInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // drop the receiver of an earlier start so only one stays registered
            if (mBroadcastReceiverFilter != null && getActivity() != null) {
                try {
                    getActivity().unregisterReceiver(mBroadcastReceiverFilter);
                } catch (Exception e) {
                }
            }
            // Responds to filter broadcasts by showing only the items of the type named in the
            // filter_type extra. The items come from the map built by the last response, and no
            // new request is made.
            mBroadcastReceiverFilter = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {

                        String res_type = intent.getStringExtra("filter_type");
                        // The broadcast is acted on only while ConferencesFragment.confStatus is
                        // 4, and only when filter_type is non-blank.
                        if (ConferencesFragment.confStatus == 4) {
                            if (res_type != null && res_type.trim().equalsIgnoreCase("") == false) {

                                if (getActivity() != null) {
                                    showProgressDialog();
                                    // After a one-second wait on a worker thread, the map is read
                                    // and the adapter is built.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    final ArrayList<Conferences> conferencesList;
                                                    final boolean hasTypes;
                                                    // The lock guards against callbackGetConferences
                                                    // clearing or rebuilding the map at the same moment.
                                                    // Because the rebuild makes new lists, the list
                                                    // taken here is not changed afterwards.
                                                    synchronized (conferenceTypeToList) {
                                                        hasTypes = conferenceTypeToList != null && conferenceTypeToList.size() > 0;
                                                        // filter_type is trimmed and used as the map key, so
                                                        // the extra must match a conference_type value such
                                                        // as "1" or "2".
                                                        conferencesList = hasTypes ? conferenceTypeToList.get(res_type.trim()) : null;
                                                    }
                                                    // The toast and empty view appear both when no types
                                                    // are loaded at all and when the selected type has
                                                    // no items.
                                                    if (hasTypes) {
                                                        if (conferencesList != null && conferencesList.size() > 0) {
                                                            final AdapterMeetingsRenew adapterMeetings = new AdapterMeetingsRenew(getActivity(), conferencesList, true, OngoingConferencesFragment.this, false);
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    listView.setAdapter(adapterMeetings);
                                                                    adapterMeetings.notifyDataSetChanged();
                                                                    listView.setVisibility(View.VISIBLE);
                                                                    no_conf_layout.setVisibility(View.GONE);
                                                                }
                                                            });

                                                        } else {
                                                            try {
                                                                if (getActivity() != null) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                SafeToast.makeText(getActivity(), "No ongoing conferences for the selected type", Toast.LENGTH_SHORT).show();
                                                                                listView.setVisibility(View.GONE);
                                                                                no_conf_layout.setVisibility(View.VISIBLE);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    } else {
                                                        try {
                                                            if (getActivity() != null) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            SafeToast.makeText(getActivity(), "No ongoing conferences for the selected type", Toast.LENGTH_SHORT).show();
                                                                            listView.setVisibility(View.GONE);
                                                                            no_conf_layout.setVisibility(View.VISIBLE);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // The progress dialog opened by onReceive is closed
                                                    // whatever the outcome of the lookup.
                                                    hideProgressDialog();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The receiver listens only for this filter action, through Config's not-exported
            // registration.
            Config.registerReceiverNotExported(getActivity(), mBroadcastReceiverFilter, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.filter"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isVisibleToUser) {

                isVisible = true;
                onScreenVisible();

            } else {
                isVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then requests the conference info over the socket and sends a hangup
     * once the matching confInfo reply comes back.
     */
    private void hangupConference(final String instanceId) {

        try {
            if (getActivity() != null) {

                try {

                    // This local d is the confirmation dialog and shadows the progress dialog
                    // field of the same name.
                    final Dialog d = new Dialog(getActivity(), R.style.AlertDialog);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);

                    TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                    TextView txtDesc = (TextView) view.findViewById(R.id.txtMessage);
                    txtTitle.setText(getString(R.string.title_end_conf));
                    txtDesc.setText(getString(R.string.conf_hangup));

                    d.setContentView(view);
                    d.show();
                    Button btnYes = (Button) view.findViewById(R.id.btnYes);
                    Button btnNo = (Button) view.findViewById(R.id.btnNo);
                    // The shared delete dialog layout has a series choice, which is hidden because
                    // it does not apply to a hangup.
                    view.findViewById(R.id.radioSeries).setVisibility(View.GONE);

                    // Debounced at 700 ms, so a quick double tap does not start two getConfInfo
                    // requests.
                    btnYes.setOnClickListener(new DebouncedOnClickListener(700L) {
                        @Override
                        public void onDebouncedClick(View view) {
                            d.dismiss();

                            try {

                                showProgressDialog();
                                JSONObject jsonObject = new JSONObject();
                                SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                                String session_id = sp.getString("session_id", "");
                                String user_id = sp.getString("employee_id", "");

                                // The id is stored before emitting, so that the listener can match
                                // the reply to this conference.
                                instanceIdSelected = instanceId;
                                // If the socket is missing or disconnected, nothing is emitted and
                                // no listener is added. The progress dialog is then closed right
                                // away.
                                if (mSocket == null || (mSocket != null && mSocket.connected() == false)) {

                                } else {
                                    // Without a session id, getConfInfo is not sent, but the
                                    // listener below is still added while the socket is connected.
                                    if (session_id != null && session_id.trim().equalsIgnoreCase("") == false) {
                                        jsonObject.put("session_id", session_id);
                                        jsonObject.put("instance_id", instanceId);
                                        jsonObject.put("user_agent", "0");
                                        jsonObject.put("user_id", user_id);
                                        if (mSocket != null && mSocket.connected() == true) {
                                            mSocket.emit("getConfInfo", jsonObject);
                                        } else {
                                            mSocket = NowConferService.getSocketInstance();
                                            if (mSocket != null && mSocket.connected() == true) {
                                                mSocket.emit("getConfInfo", jsonObject);
                                            }
                                        }

                                    }

                                    // once the server answers with the conference info, hang up that conference
                                    if (mSocket != null && mSocket.connected() == true) {
                                        // Registered after getConfInfo is emitted. The hangup is
                                        // sent only when a confInfo reply carries the instance id
                                        // stored in instanceIdSelected and the fragment is still
                                        // marked visible. A reply for any other conference is
                                        // ignored. Each confirmed hangup replaces the listener
                                        // that the one before left on the shared socket.
                                        if (hangupOnConfInfo != null) {
                                            mSocket.off("confInfo", hangupOnConfInfo);
                                        }
                                        hangupOnConfInfo = new Emitter.Listener() {
                                            @Override
                                            public void call(Object... args) {
                                                try {
                                                    if (isVisible) {
                                                        JSONObject data = (JSONObject) args[0];
                                                        String instance_id = "";
                                                        if (data != null && data.length() > 0) {

                                                            if (data.has("instance_id")) {
                                                                instance_id = data.getString("instance_id");
                                                            }

                                                            if (instance_id.equals(instanceIdSelected)) {

                                                                // The hangup payload reuses the same user_id for
                                                                // user_id and participant_id, with type "2" and
                                                                // user_agent "0".
                                                                JSONObject jObj = new JSONObject();
                                                                jObj.put("id", instanceId);
                                                                jObj.put("type", "2");
                                                                jObj.put("user_id", user_id);
                                                                jObj.put("session_id", session_id);
                                                                jObj.put("participant_id", user_id);
                                                                jObj.put("user_agent", "0");

                                                                // The listener removes itself before emitting, so
                                                                // any later confInfo reply cannot trigger a second
                                                                // hangup.
                                                                if (mSocket != null) {
                                                                    mSocket.off("confInfo", this);
                                                                }
                                                                if (mSocket != null && mSocket.connected() == true) {
                                                                    mSocket.emit("hangup", jObj);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        mSocket.on("confInfo", hangupOnConfInfo);
                                    }
                                }

                                // The progress dialog closes once the listener is registered,
                                // without waiting for the confInfo reply or the hangup.
                                hideProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideProgressDialog();
                            }

                        }
                    });

                    // Cancelling only closes the dialog. No socket event is sent, and
                    // instanceIdSelected keeps its earlier value.
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            d.dismiss();
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a non-cancelable, transparent, spinner-only dialog. A new one is created only when
     * none is showing, so repeated calls do not stack dialogs.
     */
    public void showProgressDialog() {

        if (d == null || d.isShowing() == false) {
            try {
                d = new Dialog(getActivity());
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View view = getLayoutInflater().inflate(R.layout.progressbar_only, null);
                d.setContentView(view);
                d.getWindow()
                        .setBackgroundDrawable(
                                new ColorDrawable(getResources().getColor(
                                        android.R.color.transparent)));
                // Neither the back key nor a tap outside closes it, so only hideProgressDialog
                // dismisses it.
                d.setCancelable(false);
                d.setCanceledOnTouchOutside(false);
                d.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the progress dialog only when it is showing, so a second call, or a call before
     * any show, does nothing.
     */
    public void hideProgressDialog() {

        if (d != null && d.isShowing() == true) {
            try {
                d.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mSocket != null && hangupOnConfInfo != null) {
                mSocket.off("confInfo", hangupOnConfInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mBroadcastReceiverFilter != null) {
                if (getActivity() != null) {
                    getActivity().unregisterReceiver(mBroadcastReceiverFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
