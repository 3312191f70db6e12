/*
 * Fetches a list of conferences from the server and shows it in a RecyclerView, swapping to an
 * empty-state view when there is nothing to show. A fetch starts from onCreateView and again
 * whenever setUserVisibleHint reports the fragment visible. A background thread builds a JSON body
 * with the timezone, today's date string and a fixed status filter, then hands it to VolleyRequest
 * along with callbackGetConferences. That callback checks the reply code and status, turns the
 * data array into Conferences objects sorted by start time through parseResponseJSON, and installs
 * a fresh CustomAdapter. The counter field is shared by the fetch and the callback, so a new fetch
 * is refused until the previous reply has arrived.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.os.Bundle;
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
import com.renrotor.nowconferlite.services.NowConferService;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinConferences extends Fragment {
    private static final String TAG = "JoinConferences";
    /**
     * Filled by parseResponseJSON with each parsed conference's instance id, in the order the
     * entries appear in the reply, before sorting. It is replaced with a new empty list at the
     * start of every fetch thread and every parse.
     */
    List<String> conferenceInstanceIdList = new ArrayList<String>();

    RecyclerView recyclerView = null;
    View no_conf_layout = null;
    View progressLayout = null;
    /**
     * Zero means no request is outstanding. getOngoingConferences sets it to 1 before starting the
     * thread, and callbackGetConferences sets it back to 0 as its first step for every reply code.
     */
    int counter =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.activity_upcoming_conference,container, false);

        // These views are cached in fields because both the fetch thread (through
        // recyclerView.post) and the callback use them after onCreateView has returned.
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        no_conf_layout = view.findViewById(R.id.no_conf_layout);
        progressLayout = view.findViewById(R.id.progressLayout);

        // progressLayout has just been assigned, so the guard in getOngoingConferences passes here
        // unless a fetch is still outstanding.
        getOngoingConferences();

        return view;
    }

    /**
     * Builds the request body on a new thread and hands it to VolleyRequest. The reply arrives in
     * callbackGetConferences. Nothing happens if progressLayout is null or counter is nonzero.
     */
    private void getOngoingConferences() {
        // setUserVisibleHint can run before onCreateView. At that point progressLayout is still
        // null, so that call does nothing and the fetch comes from onCreateView instead.
        if (progressLayout!=null && counter==0){
            counter++;
            // The progress view is shown on the calling thread before any background work.
            // callbackGetConferences hides it again.
            progressLayout.setVisibility(View.VISIBLE);
            // Everything inside run() executes off the main thread, so any view change from here
            // has to be posted, as the else branch does.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String sessionid = Config.getSessionId();
                    String userId = Config.getUserId();
                    conferenceInstanceIdList = new ArrayList<String>();
                    // A null or blank session id sends no request. It only switches the screen to
                    // the empty state.
                    if (sessionid!=null && !sessionid.trim().equalsIgnoreCase("")) {
                        try {
                            JSONObject json = new JSONObject();
                            SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                            String emp_id = pref.getString("employee_id", "");
                            String emp_name = pref.getString("employee_name", "");
                            String country_dialer = pref.getString("country_dialer", "");
                            String mobile_no = pref.getString("emp_mobile", "");
                            String official_email_id = pref.getString("official_email_id", "");
                            String email_id = "";
                            if (official_email_id.trim().equalsIgnoreCase("1")) {
                                email_id = pref.getString("email_id", "");
                            }

                            // Today's date, formatted by the Config helper, is sent as
                            // start_datetime. It is read when the thread runs, not when the fetch
                            // was requested.
                            String refreshDateTime = com.renrotor.nowconferlite.entities.Config.getDateStringYYYYMMDD(Calendar.getInstance());

                            // This default is kept only if Config.getSystemTimeZoneName throws.
                            // Otherwise the system zone name replaces it.
                            String timeZoneName = "GMT+05:30";
                            try {
                                timeZoneName = Config.getSystemTimeZoneName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            json.put("timezone", timeZoneName);

                            json.put("start_datetime", refreshDateTime);
                            // The status filter is the fixed string "4" on every request.
                            json.put("conf_status", "4");

                            // The hosting activity is the first argument to the request, so
                            // nothing is sent once the fragment has been detached.
                            if (getActivity() != null) {

                                // "getConf" and "conference/" are passed with TAG, the callback
                                // and the session and user ids read at the top of run(). The reply
                                // comes back through callbackGetConferences.
                                new VolleyRequest().makeJsonObjectRequestOTPSession(getActivity(), json, "getConf", "conference/", TAG, callbackGetConferences,sessionid,userId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // Android views may only be changed on the main thread, so the
                            // empty-state switch is posted to recyclerView's message queue rather
                            // than applied from this worker thread.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        recyclerView.setVisibility(View.GONE);
                                        no_conf_layout.setVisibility(View.VISIBLE);
                                        progressLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Stores 2 in the shared Config field before each visible-triggered fetch. The same
            // value 2 is passed as the third CustomAdapter argument in the callback.
            Config.selectedSubFragmentHome = 2;
            getOngoingConferences();
        }
    }

    @Override
    public void onStart() {
        super.onStart(); // Always call the superclass method first
    }


    //Here is the Callback for the ongoing conference request
    ApiResultCallback callbackGetConferences = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String response, int code) {
            String status="";
            JSONArray data=null;
            // Cleared before anything that can throw, so a failed or rejected reply still lets the
            // next getOngoingConferences call through.
            counter=0;

            try {
                // A reply with code 410, or one arriving after the fragment detached, changes
                // nothing on screen except hiding the progress view at the end.
                if (getActivity() != null && code != 410) {

                    // Codes 303 and 400 skip parsing and show the generic error text. Any other
                    // code is treated as a JSON body.
                    if (code != 303 && code != 400) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.has("status")){
                                status = json.getString("status");
                            }

                            // Only a status equal to "success", ignoring case, reaches the list.
                            // For example, {"status":"success","data":[]} takes the empty-state
                            // branch further down, because data has length 0.
                            if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {



                                // A data value that is not an array throws here. The exception is
                                // swallowed and data stays null, which leads to the empty state
                                // rather than an error message.
                                try {
                                    if (json.has("data")) {
                                        data = json.getJSONArray("data");
                                    }
                                }
                                catch (Exception ex){

                                }

                                if (data!=null && data.length()>0){
                                    // parseResponseJSON drops entries it cannot read, so this list
                                    // can be empty even when data is not.
                                    ArrayList<Conferences> conferenceBookedList = parseResponseJSON(data);

                                    if (conferenceBookedList!=null && conferenceBookedList.size()>0) {
                                        SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                                        String sessionid = pref.getString("session_id", "");
                                        String mobile_number = pref.getString("employee_id", "");
                                        io.socket.client.Socket mService = NowConferService.getSocketInstance();
                                        recyclerView.setVisibility(View.VISIBLE);
                                        no_conf_layout.setVisibility(View.GONE);
                                        // using a linear layout manager
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                        // A new layout manager, animator and adapter are created
                                        // on every successful reply, replacing whatever a previous
                                        // fetch installed.
                                        recyclerView.setLayoutManager(layoutManager);


                                        // creating an animator for adding items and removing items
                                        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                                        recyclerView.setItemAnimator(animator);

                                        // creating a custom adapter and using it with the recycler view
                                        CustomAdapter adapter = new CustomAdapter(getActivity(), conferenceBookedList, 2);
                                        recyclerView.setAdapter(adapter);

                                        adapter.notifyDataSetChanged();


                                    }
                                    else{
                                        // Reached when every entry in data was empty or failed to
                                        // parse.
                                        recyclerView.setVisibility(View.GONE);
                                        no_conf_layout.setVisibility(View.VISIBLE);

                                    }
                                }
                                else {
                                    recyclerView.setVisibility(View.GONE);
                                    no_conf_layout.setVisibility(View.VISIBLE);

                                }
                            }
                            else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
                                String status_text = "";
                                if (json.has("status_text")) {
                                    status_text = json.getString("status_text");
                                }

                                Config.showWarningText(getActivity(), "Error", status_text);


                            }

                        } catch (Exception e) {
                            // Invalid JSON in response, or any other failure above, ends here and
                            // shows the "Failure" warning with the generic error string.
                            e.printStackTrace();
                            Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));

                        }

                    } else {
                        Config.showWarningText(getActivity(), "", getString(R.string.error_occured));

                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            // Hidden in its own try, after all branches, so this step runs even when the code
            // branch or parsing threw.
            try {
                progressLayout.setVisibility(View.GONE);
            }
            catch (Exception ex){

            }
        }

    };


    /************************
     * Parse json Response
     ***************************/

    private ArrayList<Conferences> parseResponseJSON(JSONArray data) {
        // Converts each object in data into a Conferences, copying known keys over defaults. It
        // rewrites the two datetimes to include seconds, builds a one-line recurrence summary, and
        // returns the list sorted by start time. It also refills conferenceInstanceIdList.
        ArrayList<Conferences> conferenceBooked = new ArrayList<Conferences>();
        conferenceInstanceIdList = new ArrayList<String>();

        try {

            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject currentDataObject = data.getJSONObject(i);
                        // Null or empty objects are skipped without adding anything.
                        if (currentDataObject != null && currentDataObject.length() > 0) {


                            // These defaults survive when a key is absent. For example, an entry
                            // without organizer_name keeps "0", and one without conference_type
                            // keeps "1".
                            String master_id = "";
                            String conference_instance_id = "";
                            String name = "";
                            String recurrence="0";
                            String recurrence_pattern_data="";
                            String status_id="";
                            String startDateTime="0";
                            String endDatetime="0";
                            String organizer_id="0";
                            String organizer_name="0";
                            String organizer_mobile="0";
                            String organizer_email="0";
                            String organizer_official_email_id="0";
                            String conference_type="1";



                                if (currentDataObject.has("conference_master_id")) {
                                    master_id =  currentDataObject.getString("conference_master_id");
                                }

                                if (currentDataObject.has("conference_instance_id")) {
                                    conference_instance_id =  currentDataObject.getString("conference_instance_id");
                                }

                                if (currentDataObject.has("name")) {
                                    name =  currentDataObject.getString("name");
                                }

                                if (currentDataObject.has("recurrence")) {
                                    recurrence =  currentDataObject.getString("recurrence");
                                }

                                if (currentDataObject.has("recurrence_pattern")) {
                                    recurrence_pattern_data =  currentDataObject.getString("recurrence_pattern");
                                }

                                if (currentDataObject.has("status_id")) {
                                    status_id =  currentDataObject.getString("status_id");
                                }

                                if (currentDataObject.has("start_datetime")) {
                                    startDateTime =  currentDataObject.getString("start_datetime");
                                }

                                if (currentDataObject.has("end_datetime")) {
                                    endDatetime =  currentDataObject.getString("end_datetime");
                                }

                                if (currentDataObject.has("organizer_id")) {
                                    organizer_id =  currentDataObject.getString("organizer_id");
                                }

                                if (currentDataObject.has("organizer_name")) {
                                    organizer_name =  currentDataObject.getString("organizer_name");
                                }

                                if (currentDataObject.has("organizer_mobile")) {
                                    organizer_mobile =  currentDataObject.getString("organizer_mobile");
                                }

                                if (currentDataObject.has("organizer_email")) {
                                    organizer_email =  currentDataObject.getString("organizer_email");
                                }
                                if (currentDataObject.has("organizer_official_email_id")) {
                                    organizer_official_email_id =  currentDataObject.getString("organizer_official_email_id");
                                }
                                if (currentDataObject.has("conference_type")) {
                                    conference_type =  currentDataObject.getString("conference_type");
                                }

                                JSONArray participant_data=null;

                                // If participant_info is present but not an array, getJSONArray
                                // throws. The catch around the whole entry then drops this
                                // conference entirely, not just its participants.
                                if (currentDataObject.has("participant_info")) {
                                    participant_data  =  currentDataObject.getJSONArray("participant_info");
                                }

                                ArrayList<ParticipantInfo> participantInfoArrayList = new ArrayList<ParticipantInfo>();

                                if (participant_data!=null && participant_data.length()>0){

                                    for (int j=0;j<participant_data.length();j++)
                                    {

                                                // getJSONObject throws for a participant element
                                                // that is not an object, which also drops the whole
                                                // conference.
                                                JSONObject obj = participant_data.getJSONObject(j);


                                                String participant_id = "";
                                                String phone_num_conf_rec = "";
                                                String email_id = "";
                                                String participant_name = "";
                                                    if (obj!=null){

                                                        if (obj.has("participant_id")) {
                                                            participant_id =  obj.getString("participant_id");
                                                        }
                                                        if (obj.has("mobile_number")) {
                                                            phone_num_conf_rec =  obj.getString("mobile_number");
                                                        }
                                                        if (obj.has("email_id")) {
                                                            email_id =  obj.getString("email_id");
                                                        }
                                                        if (obj.has("participant_name")) {
                                                            participant_name =  obj.getString("participant_name");
                                                        }

                                                        ParticipantInfo participantInfo = new ParticipantInfo();
                                                        participantInfo.setParticipantId(participant_id);
                                                        participantInfo.setMobileNumber(phone_num_conf_rec);
                                                        participantInfo.setEmailId(email_id);
                                                        participantInfo.setName(participant_name);

                                                        participantInfoArrayList.add(participantInfo);
                                                    }


                                            }



                                    }


                            try {
                                // Only the first two space-separated parts are kept and reparsed.
                                // Parsing stops after minutes, so a time of 14:30 and a time of
                                // 14:30:45 both come out as 14:30:00. A value without a space,
                                // such as the default "0", throws on dateTimeParts[1] and is kept
                                // unchanged.
                                String[] dateTimeParts = startDateTime.split(" ");
                                String startDateTimeStr = "";

                                startDateTimeStr = dateTimeParts[0] + " " + dateTimeParts[1];

                                SimpleDateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                SimpleDateFormat outputformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date d = inputformat.parse(startDateTimeStr);

                                String startDateTimeStrNew = outputformat.format(d);

                                if (startDateTimeStrNew != null) {
                                    startDateTime = startDateTimeStrNew;
                                }
                            } catch (Exception ex) {

                            }


                            try {
                                // The same rewrite as for the start time: fewer than two parts, or
                                // an unparseable date, leaves endDatetime exactly as received.
                                String[] dateTimeParts = endDatetime.split(" ");
                                String endDateTimeStr = "";

                                endDateTimeStr = dateTimeParts[0] + " " + dateTimeParts[1];

                                SimpleDateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                SimpleDateFormat outputformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date d = inputformat.parse(endDateTimeStr);

                                String endDateTimeStrNew = outputformat.format(d);

                                if (endDateTimeStrNew != null) {
                                    endDatetime = endDateTimeStrNew;
                                }
                            } catch (Exception ex) {

                            }

                                // The summary stays empty unless type, days and occurences are all
                                // present and non-blank. For example, type T, days [1,3] and
                                // occurences 4 give "T|1,3|Occurences:4".
                                String recurrence_string = "";
                                try {
                                    // The string "null" is excluded as well as blank text, because
                                    // org.json's getString returns "null" when the key holds a
                                    // JSON null.
                                    if (recurrence_pattern_data!=null && !recurrence_pattern_data.trim().equals("") && !recurrence_pattern_data.trim().equalsIgnoreCase("null")){
                                        JSONObject recurrenceObject = new JSONObject(recurrence_pattern_data);
                                        if (recurrenceObject!=null && recurrenceObject.length()>0) {

                                            String type_R = "";
                                            String occurences_R = "";
                                            String days_R = "";
                                            JSONArray day_array=null;
                                            if (recurrenceObject.has("type")) {
                                                type_R = recurrenceObject.getString("type");
                                            }
                                            if (recurrenceObject.has("occurences")) {
                                                occurences_R = recurrenceObject.getString("occurences");
                                            }
                                            if (recurrenceObject.has("days")) {
                                                day_array = recurrenceObject.getJSONArray("days");
                                            }

                                            if (day_array!=null && day_array.length()>0){
                                                days_R = "";
                                                for (int k=0;k<day_array.length();k++){
                                                    // getString also accepts numeric array elements and
                                                    // returns their text, so days given as numbers join
                                                    // the same way as days given as strings.
                                                    String day_value = day_array.getString(k);
                                                    days_R += day_value + ",";
                                                }
                                            }

                                            // Removes the separator left after the last day, so
                                            // "1,3," becomes "1,3".
                                            if (days_R.endsWith(",")){
                                                days_R = days_R.substring(0, days_R.length() - 1);
                                            }


                                            if (type_R!=null && !type_R.trim().equals("") && days_R!=null && !days_R.trim().equals("") && occurences_R!=null && !occurences_R.trim().equals("")){
                                                recurrence_string = type_R + "|"+days_R+"|Occurences:"+ occurences_R;
                                            }
                                        }
                                    }
                                }
                                catch (Exception ex){

                                    ex.printStackTrace();
                                }
                            //Inserting the parsed object


                                Conferences conference = new Conferences();

                                conference.setEndDateTime(endDatetime);
                                conference.setStartDateTime(startDateTime);
                                conference.setConferenceName(name);

                                conference.setStatusId(status_id);
                                conference.setRecurrence(recurrence);
                                conference.setRecurrenceString(recurrence_string);


                                // The instance id is stored as both the server id and the
                                // conference instance id.
                                conference.setServerId(conference_instance_id);
                                conference.setMasterConferenceId(master_id);
                                conference.setConferenceInstanceId(conference_instance_id);

                                conference.setParticipantInfo(participantInfoArrayList);
                                //End of Participants

                                conference.setOrganizerName(organizer_name);
                                conference.setOrganizerId(organizer_id);
                                conference.setOrganizerEmail(organizer_email);
                                conference.setOrganizerMobile(organizer_mobile);
                                conference.setOrganizerOfficialEmail(organizer_official_email_id);
                                conference.setConferenceType(conference_type);

                                conferenceInstanceIdList.add(conference_instance_id);
                                // The calendar is built from the rewritten start string. If the
                                // helper returns null, the start calendar is left unset for this
                                // conference.
                                Calendar calendarstartDateTime = Utility.getStringToCalendar(startDateTime);
                                if (calendarstartDateTime!=null){
                                    conference.setStartCal(calendarstartDateTime);
                                }
                                conferenceBooked.add(conference);



                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // If any comparison throws, the exception is caught and the list is returned without a
        // guaranteed order.
        try {
            if (conferenceBooked.size() > 0) {
                // Sorting in ascending order of start time
                Collections.sort(conferenceBooked, new Comparator<Conferences>() {
                    public int compare(final Conferences object1, final Conferences object2) {
                        // Calendar.compareTo compares instants, so the earliest start comes first.
                        int val = object1.getStartCal().compareTo(object2.getStartCal());
                        return val;
                    }
                });
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return conferenceBooked;
    }
}
