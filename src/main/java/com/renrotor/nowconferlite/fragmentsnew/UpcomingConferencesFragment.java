/*
 * Fetches the upcoming conferences from the server and shows them in a list, with an empty-state
 * layout and a progress bar that swap in and out on the UI thread. A fetch starts when the
 * fragment resumes, when it becomes visible to the user, or when a start-date broadcast arrives.
 * getUpcomingConferences builds the request on a worker thread, and callbackGetConferences passes
 * each response to a new thread that runs processResponse. processResponse parses the response
 * through parseResponseJSON, which fills conferenceTypeToList by conference type and instance id.
 * The filter broadcast receiver reads that same map later to show one conference type without a
 * new request, and both paths lock on the fragment while they use it.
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
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.interfaces.CallListener;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.uinew.ConferenceDetailsActivity;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utilsnew.Utility;

import io.socket.client.Socket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment implements CallListener and passes itself to every AdapterMeetingsRenew it builds,
 * so hangpConf, displayConference and joinAudioConf are the hooks the list is given. Receivers
 * live from onStart to onStop, and the view fields are set only once onCreateView has run.
 */
public class UpcomingConferencesFragment extends Fragment implements CallListener
{

    /**
     * Only the simple class name, used as the request tag handed to VolleyRequest in
     * getUpcomingConferences.
     */
    private static final String TAG = UpcomingConferencesFragment.class.getSimpleName();
    /**
     * The three view fields stay null until onCreateView runs. onResume and onScreenVisible test
     * progressbar for null, so a visibility callback that arrives before the view exists starts no
     * fetch.
     */
    View no_conf_layout = null;
    ListView listView = null;
    View progressbar = null;
    /**
     * Chooses what an empty "data" answer does in processResponse. When true, the empty layout
     * replaces the list. When false, the current list stays and only a toast appears.
     * Screen-visible and resume fetches set it to true; a calendar broadcast sets it to false.
     */
    boolean showNoConferencesView = true;
    /**
     * Set to true in onStart and when the fragment becomes visible to the user, and set to false
     * in onStop or when it is hidden.
     */
    boolean isVisible = false;
    /**
     * The progress dialog shared by showProgressDialog and hideProgressDialog. The confirmation
     * dialog in hangupConference is a separate local that shadows this field.
     */
    Dialog d = null;
    /**
     * The outer key is the conference_type string from the server and the inner key is the
     * conference instance id, so a repeated instance id within one type keeps only its first
     * record. parseResponseJSON rebuilds the map and the filter receiver reads it. Both run under
     * the fragment's monitor: processResponse is synchronized and the receiver thread uses
     * synchronized(this).
     */
    HashMap<String, HashMap<String, Conferences>> conferenceTypeToList = new HashMap<String, HashMap<String, Conferences>>();
    /**
     * Both receivers are created and registered in onStart. onStop unregisters them and sets them
     * to null, which the null checks in onDestroy rely on.
     */
    BroadcastReceiver mBroadcastReceiverCalendar = null;
    BroadcastReceiver mBroadcastReceiverFilter = null;

    /**
     * Each result is handed to a fresh thread, so JSON parsing and adapter construction stay off
     * the thread that delivered the result. If two responses overlap, the synchronized
     * processResponse makes them run one after the other, and the later one ends up on screen.
     */
    ApiResultCallback callbackGetConferences = new ApiResultCallback()
    {
        @Override
        public void getResult_Callback(final String response, final int resultcode) {

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    processResponse(response, resultcode);
                }
            }).start();
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay
     * public and empty of required setup.
     */
    public UpcomingConferencesFragment()
    {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup group,
            final Bundle bundle)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_conferences, group, false);
        listView = (ListView) v.findViewById(R.id.listView);
        no_conf_layout = v.findViewById(R.id.no_conf_layout);
        progressbar = v.findViewById(R.id.progressLayout);
        return v;
    }

    /**
     * dateStr1 is the start date-time to query from; an empty string means "now", built below.
     * sendStatus true sends conf_status "1", false sends it empty. The whole build and send runs
     * on its own thread because it reads secured preferences and does JSON work.
     */
    private void getUpcomingConferences(final String dateStr1, final boolean sendStatus)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    String startDateTime = dateStr1;
                    JSONObject object = new JSONObject();
                    try
                    {
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication
                                .getSecuredSharedPreferences();
                        // Writes the key "EDITOR" with value "OK" and commits it before any value
                        // is read. Any failure is swallowed so that the reads below still run.
                        securedSharedPreferences.putString("EDITOR", "OK");
                        securedSharedPreferences.commit();
                    }
                    catch (Exception e)
                    {
                    }
                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication
                            .getSecuredSharedPreferences();
                    String employee_id = securedSharedPreferences.getString("employee_id", "");
                    String employee_name = securedSharedPreferences.getString("employee_name", "");
                    String country_dialer = securedSharedPreferences.getString("country_dialer", "");
                    String emp_mobile = securedSharedPreferences.getString("emp_mobile", "");
                    String official_email_id = securedSharedPreferences
                            .getString("official_email_id", "");
                    String email_id = "";
                    // When official_email_id is the string "1", the address comes from the
                    // separate "email_id" preference. Otherwise the official_email_id value itself
                    // is used as the address.
                    if (official_email_id.trim().equalsIgnoreCase("1"))
                    {
                        email_id = securedSharedPreferences.getString("email_id", "");
                    }
                    else
                    {
                        email_id = official_email_id;
                    }

                    Calendar cal = Calendar.getInstance();
                    int calHour = cal.get(Calendar.HOUR);
                    int calHourofDay = cal.get(Calendar.HOUR_OF_DAY);
                    int calminute = cal.get(Calendar.MINUTE);

                    String hourStr = "";
                    String minStr = "";
                    String currentInstanceTimeStr = "";
                    // HOUR_OF_DAY is on the 24-hour clock, and each part is padded to two digits.
                    // At 7:05 in the morning, hourStr is "07" and minStr is "05", giving "07:05".
                    // At 19:42 the result is "19:42".
                    if (calHourofDay > 9)
                    {
                        hourStr = calHourofDay + "";
                    }
                    else
                    {
                        hourStr = "0" + calHourofDay;
                    }
                    if (calminute > 9)
                    {
                        minStr = calminute + "";
                    }
                    else
                    {
                        minStr = "0" + calminute;
                    }
                    currentInstanceTimeStr = hourStr + ":" + minStr;
                    // With no date passed in, the start becomes today's date from
                    // Config.getDateStringYYYYMMDD, a space, and the padded time, so the query
                    // starts from the current minute.
                    if (startDateTime.trim().equalsIgnoreCase(""))
                    {
                        startDateTime = Config.getDateStringYYYYMMDD(cal) + " "
                                + currentInstanceTimeStr;
                    }

                    // Used only when Config.getSystemTimeZoneName throws. In that case the stack
                    // trace is printed and the request carries this fixed zone.
                    String systemTimeZoneName = "GMT+05:30";
                    try
                    {
                        systemTimeZoneName = com.renrotor.nowconferlite.entities.Config
                                .getSystemTimeZoneName();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // An empty country_dialer preference falls back to "country_code".
                    if (country_dialer.trim().equalsIgnoreCase(""))
                    {
                        country_dialer = securedSharedPreferences.getString("country_code", "");
                    }
                    String fullMobileNumber = "";
                    // Dialer and mobile are joined with no separator, and only when both are
                    // non-blank. If either is blank, fullMobileNumber stays "".
                    if (country_dialer != null && !country_dialer.trim().equalsIgnoreCase("")
                            && emp_mobile != null && !emp_mobile.trim().equalsIgnoreCase(""))
                    {
                        fullMobileNumber = country_dialer + emp_mobile;
                    }
                    // The request body carries only timezone, start_datetime and conf_status. The
                    // employee values read above are not put into it.
                    object.put("timezone", systemTimeZoneName);
                    object.put("start_datetime", startDateTime);
                    // Screen-visible and resume fetches pass true. The calendar broadcast passes
                    // false together with an explicit start date.
                    if (sendStatus)
                    {
                        object.put("conf_status", "1");
                    }
                    else
                    {
                        object.put("conf_status", "");
                    }

                    // The request goes out only while the fragment is attached, because it needs
                    // the activity as context. Its result comes back through
                    // callbackGetConferences under the name "getConf" and the path "conference/".
                    if (getActivity() != null)
                        new VolleyRequest().makeJsonObjectRequestOTPRenew(getActivity(), object,
                                "getConf", "conference/", TAG, callbackGetConferences);
                    if (systemTimeZoneName.trim().equals("") || startDateTime.trim().equals("")
                            || employee_id.trim().equals("") || employee_name.trim().equals("")
                            || fullMobileNumber.trim().equals("") || email_id.trim().equals(""))
                    {
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resets the screen to the loading state and refetches from "now". setUserVisibleHint calls it
     * whenever the page becomes visible. The progressbar null check skips everything until
     * onCreateView has run, because the other two views are set at the same time.
     */
    public void onScreenVisible()
    {
        try
        {
            if (progressbar != null)
            {
                progressbar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                no_conf_layout.setVisibility(View.GONE);
                showNoConferencesView = true;
                getUpcomingConferences("", true);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same reset and fetch as onScreenVisible. When the page is resumed while
     * visible, both paths can each start a request; each response replaces the list in turn.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            if (progressbar != null)
            {
                progressbar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                no_conf_layout.setVisibility(View.GONE);
                showNoConferencesView = true;
                getUpcomingConferences("", true);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            onResume();
        }
    }

    /**
     * synchronized on the fragment, which is the same monitor the filter receiver's thread takes,
     * so the map is never read while parseResponseJSON is clearing or refilling it. Every view
     * change is posted with runOnUiThread because this runs on a worker thread.
     */
    private synchronized void processResponse(String response, int resultcode)
    {
        try
        {
            // The map is cleared before any result code is checked. A 410, 303 or 400 answer
            // therefore leaves it empty, and a later filter broadcast reports that no conferences
            // of the chosen type exist.
            conferenceTypeToList.clear();
            // A detached fragment has no activity to post UI work to, so the response is dropped
            // without changing anything.
            if (getActivity() != null)
            {

                // Result code 410 shows the empty layout with no warning, treating that code as an
                // empty answer rather than an error.
                if (resultcode == 410)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressbar.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            no_conf_layout.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                else if (resultcode == 303)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            progressbar.setVisibility(View.GONE);
                            com.renrotor.nowconferlite.entities.Config.showWarningText(getActivity(), "",
                                            getString(R.string.error_occured));
                            listView.setVisibility(View.GONE);
                            no_conf_layout.setVisibility(View.VISIBLE);
                        }
                    });

                    return;
                }
                else if (resultcode == 400)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            progressbar.setVisibility(View.GONE);
                            com.renrotor.nowconferlite.entities.Config.showWarningText(getActivity(), "",
                                            getString(R.string.error_occured));
                            listView.setVisibility(View.GONE);
                            no_conf_layout.setVisibility(View.VISIBLE);
                        }
                    });

                    return;
                }
                try
                {

                    final JSONObject resultObj = new JSONObject(response);
                    String status = "";

                    // A missing "status" leaves the string empty. It then matches neither the
                    // "success" nor the "error" branch, and no view is changed.
                    if (resultObj.has("status"))
                        status = resultObj.getString("status");
                    if (status != null && !status.trim().equalsIgnoreCase("")
                            && status.equalsIgnoreCase("success"))
                    {

                        JSONArray resultArr = null;
                        // A "data" value that is not a JSON array throws here, and the exception
                        // is swallowed. resultArr stays null and the empty-data branch runs.
                        try
                        {
                            if (resultObj.has("data"))
                                resultArr = resultObj.getJSONArray("data");
                        }
                        catch (Exception e)
                        {
                        }

                        if (resultArr != null && resultArr.length() > 0)
                        {
                            // parseResponseJSON also rebuilds conferenceTypeToList. It runs inside
                            // this synchronized method, so the map refill is covered by the same
                            // lock.
                            ArrayList<Conferences> conferencesList = parseResponseJSON(resultArr);
                            if (conferencesList != null && conferencesList.size() > 0)
                            {
                                // The adapter is built here on the worker thread, and only the
                                // setAdapter call and the visibility changes go to the UI thread.
                                // The third and fifth arguments are fixed at true and false.
                                final AdapterMeetingsRenew adapterMeetingsRenew = new AdapterMeetingsRenew(
                                        getActivity(), conferencesList, true, this, false);
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        listView.setAdapter(adapterMeetingsRenew);
                                        adapterMeetingsRenew.notifyDataSetChanged();
                                        listView.setVisibility(View.VISIBLE);
                                        no_conf_layout.setVisibility(View.GONE);
                                        progressbar.setVisibility(View.GONE);
                                    }
                                });
                            }
                            else
                            {
                                // Data was present but nothing survived parsing. For example,
                                // every item had a status_id other than "1", or none matched the
                                // type chosen by the switch. In that case the empty layout and a
                                // toast are both shown.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        listView.setVisibility(View.GONE);
                                        no_conf_layout.setVisibility(View.VISIBLE);
                                        progressbar.setVisibility(View.GONE);
                                        SafeToast.makeText(getContext(),
                                                getResources().getString(R.string.no_conference_date_upcoming),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });

                            }
                        }
                        else
                        {
                            // The "data" array was absent or empty. Which view results depends on
                            // showNoConferencesView, which is set by the path that started the
                            // fetch.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (showNoConferencesView)
                                    {
                                        listView.setVisibility(View.GONE);
                                        no_conf_layout.setVisibility(View.VISIBLE);
                                        progressbar.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        SafeToast.makeText(getContext(),
                                                getResources().getString(R.string.no_conference_date_upcoming),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        progressbar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                    else if (status != null && !status.trim().equalsIgnoreCase("")
                            && status.equalsIgnoreCase("error"))
                    {

                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {

                                    String status_text = "";
                                    if (resultObj.has("status_text"))
                                        status_text = resultObj.getString("status_text");
                                    com.renrotor.nowconferlite.entities.Config.showWarningText(getActivity(), "Error", status_text);
                                    progressbar.setVisibility(View.GONE);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A response that is not valid JSON, or any other failure while handling it,
                    // shows the "Failure" warning and hides the progress bar. The previous list or
                    // empty layout stays visible.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                progressbar.setVisibility(View.GONE);
                                com.renrotor.nowconferlite.entities.Config.showWarningText(getActivity(), "Failure",
                                                getActivity().getString(R.string.error_occured));
                            }

                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns the "data" array into the list that is displayed. It keeps only items whose status_id
     * is "1", normalises numbers and date strings, stores every kept conference in
     * conferenceTypeToList, and returns those of the one type picked by the server switch, sorted
     * by start time. Errors are caught, so the result is at worst an empty list and never null.
     */
    private ArrayList<Conferences> parseResponseJSON(JSONArray resultArr)
    {

        ArrayList<Conferences> conferenceList = new ArrayList<Conferences>();
        try
        {
            conferenceTypeToList.clear();
            // Collects every kept conference regardless of type. The returned list is built
            // instead from conferenceTypeToList after the loop.
            ArrayList<Conferences> conferencesList = new ArrayList<Conferences>();
            if (resultArr != null && resultArr.length() > 0)
            {

                conferenceTypeToList.clear();
                for (int i = 0; i < resultArr.length(); i++)
                {
                    // Each item has its own try block. A malformed entry, for example
                    // participant_info that is not an array, skips only that conference.
                    try
                    {

                        JSONObject obj = resultArr.getJSONObject(i);
                        if (obj == null || obj.length() <= 0)
                        {
                            continue;
                        }
                        String status_id = "";

                        if (obj.has("status_id"))
                            status_id = obj.getString("status_id");

                        // Only status_id "1" is kept. An item with "0", "2" or no status_id at all
                        // never reaches the map or the list.
                        if (status_id != null && !status_id.trim().equalsIgnoreCase("")
                                && status_id.trim().equalsIgnoreCase("1"))
                        {

                            // Fields the server leaves out keep these defaults: "0" for
                            // recurrence, the datetimes and most organizer fields, "1" for
                            // conference_type and "3" for the dial type. An item without
                            // conference_type is therefore grouped under type "1".
                            String conference_master_id = "", conference_instance_id = "", recurrence_pattern = "";
                            String name = "", recurrence = "0", start_datetime = "0", end_datetime =
                                    "0", organizer_id = "0";
                            String organizer_name = "0", organizer_mobile = "0", organizer_email =
                                    "0", organizer_official_email_id = "0", conference_type = "1", org_dial_type_id = "3";
                            String organizer_calling_number = "";
                            String org_time_zone = "";
                            JSONArray participant_info_jsonArray = null;
                            if (obj.has("conference_master_id"))
                                conference_master_id = obj.getString("conference_master_id");
                            if (obj.has("conference_instance_id"))
                                conference_instance_id = obj.getString("conference_instance_id");
                            if (obj.has("name"))
                            {
                                name = obj.getString("name");
                            }

                            if (obj.has("recurrence"))
                                recurrence = obj.getString("recurrence");

                            if (obj.has("recurrence_pattern"))
                                recurrence_pattern = obj.getString("recurrence_pattern");
                            if (obj.has("start_datetime"))
                                start_datetime = obj.getString("start_datetime");
                            if (obj.has("end_datetime"))
                                end_datetime = obj.getString("end_datetime");
                            if (obj.has("organizer_id"))
                                organizer_id = obj.getString("organizer_id");
                            if (obj.has("organizer_name"))
                                organizer_name = obj.getString("organizer_name");
                            if (obj.has("organizer_mobile"))
                                organizer_mobile = obj.getString("organizer_mobile");
                            if (obj.has("organizer_email"))
                                organizer_email = obj.getString("organizer_email");
                            if (obj.has("organizer_official_email_id"))
                                organizer_official_email_id = obj
                                        .getString("organizer_official_email_id");
                            if (obj.has("conference_type"))
                                conference_type = obj.getString("conference_type");
                            if (obj.has("organizer_dial_type_id"))
                                org_dial_type_id = obj.getString("organizer_dial_type_id");
                            if (obj.has("organizer_calling_number"))
                                organizer_calling_number = obj.getString("organizer_calling_number");
                            if (obj.has("timezone"))
                                org_time_zone = obj.getString("timezone");

                            // One leading "+" is removed from the calling number, and from
                            // organizer_mobile for the comparison. A non-empty calling number that
                            // differs forces dial type "4". For example, "+447000000000" against
                            // "+447000000000" matches after stripping, so the server's dial type
                            // is kept.
                            if (organizer_calling_number.startsWith("+"))
                            {
                                organizer_calling_number = organizer_calling_number.substring(1);
                            }
                            if ((organizer_calling_number != null
                                    && !organizer_calling_number.trim().equals(""))
                                    && (!organizer_calling_number.trim()
                                    .equals(organizer_mobile.trim().replaceFirst("^\\+", ""))))
                            {
                                org_dial_type_id = "4";
                            }

                            // getJSONArray throws when participant_info is present but is not an
                            // array. The item-level catch then drops the whole conference.
                            if (obj.has("participant_info"))
                            {
                                participant_info_jsonArray = obj.getJSONArray("participant_info");
                            }
                            ArrayList<ParticipantInfo> participantInfoList = new ArrayList<ParticipantInfo>();
                            if (participant_info_jsonArray != null
                                    && participant_info_jsonArray.length() > 0)
                            {
                                // Each participant is read with empty-string defaults and dial
                                // type "3", then passed through the same calling-number rule as
                                // the organizer before it is stored.
                                for (int j = 0; j < participant_info_jsonArray.length(); j++)
                                {
                                    JSONObject obj_part =
                                            participant_info_jsonArray.getJSONObject(j);
                                    String participant_id = "", mobile_number = "", email_id = "", participant_name = "", dial_type_id = "3"
                                            , calling_number = "", conf_part_id = "";
                                    if (obj_part.has("participant_id"))
                                        participant_id = obj_part.getString("participant_id");
                                    if (obj_part.has("mobile_number"))
                                        mobile_number = obj_part.getString("mobile_number");
                                    if (obj_part.has("email_id"))
                                        email_id = obj_part.getString("email_id");
                                    if (obj_part.has("participant_name"))
                                        participant_name = obj_part.getString("participant_name");
                                    if (obj_part.has("dial_type_id"))
                                        dial_type_id = obj_part.getString("dial_type_id");
                                    if (obj_part.has("calling_number"))
                                        calling_number = obj_part.getString("calling_number");
                                    if (obj_part.has("conference_participant_id"))
                                        conf_part_id = obj_part.getString("conference_participant_id");

                                    // The same rule applies to participants. A non-empty calling
                                    // number that differs from mobile_number forces dial type "4".
                                    // Both are compared without their leading "+", and participant
                                    // numbers are stored that way.
                                    if (calling_number.startsWith("+"))
                                    {
                                        calling_number = calling_number.substring(1);
                                    }
                                    if (mobile_number.startsWith("+"))
                                    {
                                        mobile_number = mobile_number.substring(1);
                                    }
                                    if ((calling_number != null
                                            && !calling_number.trim().equals(""))
                                            && (!calling_number.trim().equals(mobile_number.trim())))
                                    {
                                        dial_type_id = "4";
                                    }
                                    // The second strip of calling_number removes another "+" if one
                                    // remains, so "++12" ends as "12".
                                    if (calling_number.startsWith("+"))
                                    {
                                        calling_number = calling_number.substring(1);
                                    }
                                    // The stored mobile_number and calling_number no longer carry
                                    // the leading "+" that was removed above.
                                    ParticipantInfo partInfo = new ParticipantInfo();
                                    partInfo.setParticipantId(participant_id);
                                    partInfo.setMobileNumber(mobile_number);
                                    partInfo.setEmailId(email_id);
                                    partInfo.setName(participant_name);
                                    partInfo.setDialTypeId(dial_type_id);
                                    partInfo.setParticipantCallingNumber(calling_number);
                                    partInfo.setConference_participant_id(conf_part_id);
                                    participantInfoList.add(partInfo);
                                }

                            }

                            // The value is split on spaces and only the first two tokens are kept.
                            // It is parsed as date plus hours and minutes, then written back out
                            // with seconds. DateFormat.parse stops after the minutes, so a time of
                            // 14:30:45 comes out as 14:30:00. A value with no space, such as the
                            // default "0", throws on nameArr[1] and is kept unchanged.
                            try
                            {
                                String[] nameArr = start_datetime.split(" ");
                                String nameNew = nameArr[0] + " " + nameArr[1];
                                SimpleDateFormat formatin =
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date curdate = formatin.parse(nameNew);
                                SimpleDateFormat formatout =
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String format_string = formatout.format(curdate);
                                if (format_string != null)
                                    start_datetime = format_string;
                            }
                            catch (Exception e)
                            {
                            }

                            // end_datetime goes through the same minute-precision rewrite, and
                            // unparseable values are kept as received.
                            try
                            {
                                String[] nameArr = end_datetime.split(" ");
                                String nameNew = nameArr[0] + " " + nameArr[1];
                                SimpleDateFormat formatin =
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date curdate = formatin.parse(nameNew);
                                SimpleDateFormat formatout =
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String format_string = formatout.format(curdate);
                                if (format_string != null)
                                    end_datetime = format_string;
                            }
                            catch (Exception e)
                            {
                            }
                            // The date-only part of the rewritten start, used by setStartDate. It
                            // stays "" when start_datetime could not be normalised, because the
                            // parse below requires seconds.
                            String currentDay = "";
                            try
                            {
                                SimpleDateFormat formatin =
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date curdate = formatin.parse(start_datetime);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                String currentDateString = format.format(curdate);
                                if (currentDateString != null)
                                    currentDay = currentDateString;

                            }
                            catch (Exception e)
                            {
                            }

                            // The recurrence_pattern field is itself a JSON string. An empty value
                            // or the literal "null" is skipped, leaving an empty recurrence
                            // string.
                            String reccurrence_pattern = "";
                            try
                            {
                                if (recurrence_pattern != null
                                        && !recurrence_pattern.trim().equals("")
                                        && !recurrence_pattern.trim().equalsIgnoreCase("null"))
                                {
                                    JSONObject obj_rec = new JSONObject(recurrence_pattern);
                                    if (obj_rec.length() > 0)
                                    {
                                        String rec_type = "";
                                        if (obj_rec.has("type"))
                                            rec_type = obj_rec.getString("type");
                                        String occurences = "";
                                        if (obj_rec.has("occurences"))
                                            occurences = obj_rec.getString("occurences");

                                        JSONArray jsonArray_days = null;
                                        if (obj_rec.has("days"))
                                            jsonArray_days = obj_rec.getJSONArray("days");
                                        String days_str = "";
                                        if (jsonArray_days != null && jsonArray_days.length() > 0)
                                        {
                                            for (int j = 0; j < jsonArray_days.length(); j++)
                                            {
                                                // Days are joined with commas, and the trailing
                                                // comma is cut below. For example, a days array of
                                                // "Mon" and "Wed" becomes "Mon,Wed".
                                                days_str += jsonArray_days.getString(j) + ",";

                                            }
                                        }
                                        if (days_str.endsWith(","))
                                        {
                                            days_str = days_str.substring(0, days_str.length() - 1);
                                        }
                                        // All three parts must be non-blank, otherwise the
                                        // recurrence string stays "". With type "weekly", days
                                        // "Mon,Wed" and occurences "5", the result is
                                        // "weekly|Mon,Wed|Occurences:5".
                                        if (rec_type != null && !rec_type.trim().equals("")
                                                && days_str != null && !days_str.trim().equals("")
                                                && occurences != null
                                                && !occurences.trim().equals(""))
                                            reccurrence_pattern = rec_type + "|" + days_str
                                                    + "|Occurences:" + occurences;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // Both the server id and the instance id are set from
                            // conference_instance_id. conference_master_id is kept separately.
                            Conferences conferences = new Conferences();
                            conferences.setStartDate(currentDay);
                            conferences.setStatusId(status_id);
                            conferences.setEndDateTime(end_datetime);
                            conferences.setStartDateTime(start_datetime);
                            conferences.setConferenceName(name);
                            conferences.setRecurrence(recurrence);
                            conferences.setServerId(conference_instance_id);
                            conferences.setMasterConferenceId(conference_master_id);
                            conferences.setConferenceInstanceId(conference_instance_id);
                            conferences.setParticipantInfo(participantInfoList);
                            conferences.setOrganizerName(organizer_name);
                            conferences.setOrganizerId(organizer_id);
                            conferences.setOrganizerEmail(organizer_email);
                            conferences.setOrganizerMobile(organizer_mobile);
                            conferences.setOrganizerOfficialEmail(organizer_official_email_id);
                            conferences.setConferenceType(conference_type);
                            conferences.setRecurrenceString(reccurrence_pattern);
                            conferences.setOrganizerDialTypeId(org_dial_type_id);
                            conferences.setOrganizerCallingNumber(organizer_calling_number);
                            conferences.setTimeZone(org_time_zone);

                            // A start that Utility cannot convert leaves startCal unset, and the
                            // comparators below then place that conference last.
                            Calendar startCalendar = Utility.getStringToCalendar(start_datetime);
                            if (startCalendar != null)
                                conferences.setStartCal(startCalendar);
                            conferencesList.add(conferences);

                            // Records are grouped by conference_type, then by instance id. If a
                            // later item repeats an instance id within the same type, the record
                            // stored first is kept.
                            HashMap<String, Conferences> confMap = conferenceTypeToList
                                    .get(conference_type);
                            if (confMap == null)
                            {
                                confMap = new HashMap<String, Conferences>();
                            }
                            String currentInstanceId = conferences.getConferenceInstanceId();
                            if (!confMap.containsKey(currentInstanceId))
                            {
                                confMap.put(currentInstanceId, conferences);
                            }
                            conferenceTypeToList.put(conference_type, confMap);

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                try
                {
                    // Only the conferences of the type selected by the server switch are returned
                    if (conferenceTypeToList != null && conferenceTypeToList.size() > 0)
                    {
                        // Nothing is returned unless NowConferHome.sekizbit_switch is non-null.
                        // Config.sekizbit_switch_checked_index 0 selects conference type "2"; any
                        // other index selects type "1". Every other type is kept only in the map,
                        // for the filter receiver.
                        if (NowConferHome.sekizbit_switch != null
                                && NowConferHome.sekizbit_switch != null)
                        {
                            if (com.renrotor.nowconferlite.entities.Config.sekizbit_switch_checked_index == 0)
                            {
                                HashMap<String, Conferences> confTypeToConfListNowConferLite = null;

                                if (conferenceTypeToList.containsKey("2"))
                                {
                                    confTypeToConfListNowConferLite = conferenceTypeToList.get("2");
                                }
                                else
                                {
                                    confTypeToConfListNowConferLite =
                                            new HashMap<String, Conferences>();
                                }

                                if (confTypeToConfListNowConferLite != null
                                        && confTypeToConfListNowConferLite.size() > 0)
                                    conferenceList.addAll(confTypeToConfListNowConferLite.values());
                            }
                            else
                            {
                                HashMap<String, Conferences> confTypeToConfListMeet = null;

                                if (conferenceTypeToList.containsKey("1"))
                                {
                                    confTypeToConfListMeet = conferenceTypeToList.get("1");
                                }
                                else
                                {
                                    confTypeToConfListMeet = new HashMap<String, Conferences>();
                                }

                                if (confTypeToConfListMeet != null
                                        && confTypeToConfListMeet.size() > 0)
                                    conferenceList.addAll(confTypeToConfListMeet.values());
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }

                if (conferenceList == null)
                    conferenceList = new ArrayList<Conferences>();

                if (conferenceList != null && conferenceList.size() > 0)
                {
                    // HashMap values come out in no defined order, so the list is sorted by start
                    // calendar. In the comparator, a null start counts as later than any real
                    // start, and two nulls compare equal.
                    Collections.sort(conferenceList, new Comparator<Conferences>()
                    {
                        @Override
                        public int compare(Conferences c1, Conferences c2)
                        {
                            Calendar s1 = c1.getStartCal();
                            Calendar s2 = c2.getStartCal();
                            if (s1 == null || s2 == null)
                                return s1 == s2 ? 0 : (s1 == null ? 1 : -1);
                            return (s1.compareTo(s2));
                        }
                    });
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return conferenceList;
    }

    /**
     * Only a conference with a non-null, non-blank instance id gets the hang-up confirmation
     * dialog; any other input is ignored.
     */
    @Override
    public void hangpConf(Conferences conf)
    {
        try
        {
            if ((conf != null && conf.getConferenceInstanceId() != null)
                    && !conf.getConferenceInstanceId().trim().equalsIgnoreCase(""))
            {
                hangupConference(conf.getConferenceInstanceId());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The conference is passed to the details screen in two ways: through the static setter and as
     * the "conference_details" extra. The activity is started from this fragment.
     */
    @Override
    public void displayConference(Conferences conferences)
    {
        if (conferences == null)
            return;
        try
        {
            ConferenceDetailsActivity.setConferenceDetails(conferences);
            Intent intent = new Intent(getActivity(), ConferenceDetailsActivity.class);
            intent.putExtra("conference_details", conferences);
            startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void joinAudioConf(Conferences conferences)
    {

    }

    /**
     * Registers two receivers. The calendar receiver listens on this class's canonical name as its
     * action. The filter receiver listens on "com.renrotor.nowconferlite.fragmentsnew.filter". Both
     * are unregistered in onStop.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Marks the fragment as shown before the receivers are registered, and onStop clears the
        // flag.
        isVisible = true;
        try
        {
            mBroadcastReceiverCalendar = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    try
                    {
                        String startDateTime = intent.getStringExtra("startDate");

                        // Only a non-blank startDate extra triggers a fetch. It sends an empty
                        // conf_status and turns off the empty-layout behaviour, so an empty answer
                        // keeps the current list and shows a toast.
                        if (startDateTime != null && !startDateTime.trim().equalsIgnoreCase(""))
                        {
                            showNoConferencesView = false;
                            getUpcomingConferences(startDateTime, false);
                        }

                    }
                    catch (Exception e)
                    {

                    }
                }
            };

            // The action string is this class's canonical name, so a sender must use exactly that
            // name to reach the calendar receiver.
            Config.registerReceiverNotExported(getActivity(), mBroadcastReceiverCalendar, new IntentFilter(com.renrotor.nowconferlite.fragmentsnew.UpcomingConferencesFragment.class.getCanonicalName()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            mBroadcastReceiverFilter = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    try
                    {
                        // filter_type is matched against the conference_type keys of
                        // conferenceTypeToList, for example "1" or "2".
                        final String confTypeToShow = intent.getStringExtra("filter_type");

                        // Broadcasts are ignored unless ConferencesFragment.confStatus is exactly
                        // 1, and also when filter_type is blank.
                        if (ConferencesFragment.confStatus != 1)
                        {
                            return;
                        }

                        if (confTypeToShow == null || confTypeToShow.trim().equalsIgnoreCase(""))
                        {
                            return;
                        }

                        // The modal progress dialog is shown on the receiver's thread. The map is
                        // then read on a new thread one second later; an interrupted sleep is
                        // ignored and the work goes on.
                        showProgressDialog();
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch (Exception e)
                                {

                                }

                                // This takes the same lock as processResponse, so the map is read
                                // only between complete parses. No request is made; the result
                                // reflects the most recent response.
                                synchronized (UpcomingConferencesFragment.this)
                                {
                                if (conferenceTypeToList != null && conferenceTypeToList.size() > 0)
                                {
                                    ArrayList<Conferences> confList = new ArrayList<Conferences>();
                                    HashMap<String, Conferences> confMap = null;

                                    if (conferenceTypeToList.containsKey(confTypeToShow))
                                    {
                                        confMap = conferenceTypeToList.get(confTypeToShow);
                                    }
                                    else
                                    {
                                        confMap = new HashMap<String, Conferences>();
                                    }

                                    // If the type is missing or its inner map is empty, confList
                                    // stays empty and the no-conferences toast path runs.
                                    if (confMap != null && confMap.size() > 0)
                                    {
                                        confList = new ArrayList<Conferences>(confMap.values());
                                    }

                                    if (confList.size() > 0)
                                    {
                                        // sort list
                                        if (confList.size() > 0)
                                        {
                                            Collections.sort(confList,
                                                    new Comparator<Conferences>()
                                                    {
                                                        @Override
                                                        public int compare(Conferences c1,
                                                                Conferences c2)
                                                        {
                                                            Calendar s1 = c1.getStartCal();
                                                            Calendar s2 = c2.getStartCal();
                                                            if (s1 == null || s2 == null)
                                                                return s1 == s2 ? 0 : (s1 == null ? 1 : -1);
                                                            return s1.compareTo(s2);
                                                        }
                                                    });
                                        }
                                        // A new adapter holding only the chosen type replaces the
                                        // current one. The progress bar is not touched here; the
                                        // progress dialog is hidden after the lock is released.
                                        final AdapterMeetingsRenew adapterMeetingNew =
                                                new AdapterMeetingsRenew(getActivity(), confList,
                                                        true,
                                                        UpcomingConferencesFragment.this,
                                                        false);
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                listView.setAdapter(adapterMeetingNew);
                                                adapterMeetingNew.notifyDataSetChanged();
                                                listView.setVisibility(View.VISIBLE);
                                                no_conf_layout.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // The chosen type had no conferences in the last response,
                                        // so a toast appears and the empty layout replaces the
                                        // list.
                                        try
                                        {
                                            if (getActivity() != null)
                                                getActivity().runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            SafeToast.makeText(getActivity(), getResources()
                                                                    .getString(R.string.no_conference_type_upcoming), Toast.LENGTH_SHORT)
                                                                    .show();

                                                            listView.setVisibility(View.GONE);
                                                            no_conf_layout.setVisibility(View.VISIBLE);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else
                                {
                                    // The map itself is empty, for example after a 410 answer or
                                    // before any response. The user sees the same toast and empty
                                    // layout as for a missing type.
                                    try
                                    {
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        SafeToast.makeText(getActivity(), getResources()
                                                                .getString(R.string.no_conference_type_upcoming), Toast.LENGTH_SHORT)
                                                                .show();

                                                        listView.setVisibility(View.GONE);
                                                        no_conf_layout.setVisibility(View.VISIBLE);
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                }
                                // Runs after either branch and outside the lock, so the dialog
                                // from showProgressDialog is dismissed whatever the outcome.
                                hideProgressDialog();
                            }

                        }).start();

                    }
                    catch (Exception e)
                    {

                    }
                }
            };

            Config.registerReceiverNotExported(getActivity(), mBroadcastReceiverFilter, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.filter"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering needs the activity, so with no activity the calls are skipped. Both fields are
     * set to null either way, which makes the checks in onDestroy skip receivers that were already
     * handled here.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        isVisible = false;
        try
        {
            if (mBroadcastReceiverCalendar != null && getActivity() != null)
                getActivity().unregisterReceiver(mBroadcastReceiverCalendar);
            mBroadcastReceiverCalendar = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if (mBroadcastReceiverFilter != null && getActivity() != null)
                getActivity().unregisterReceiver(mBroadcastReceiverFilter);
            mBroadcastReceiverFilter = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The visibility callback drives both the isVisible flag and a full refetch through
     * onScreenVisible, each time the page becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        try
        {
            if (isVisibleToUser)
            {
                isVisible = true;
                onScreenVisible();
            }
            else
                isVisible = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before ending the conference whose id is confId. Nothing is sent
     * unless the user presses Yes.
     */
    private void hangupConference(final String confId)
    {
        try
        {
            // A separate local dialog, so the confirmation never replaces the progress dialog held
            // in the field d.
            final Dialog d = new Dialog(getActivity(), R.style.AlertDialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            View rowView = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) rowView.findViewById(R.id.txtMessage);
            txtTitle.setText(getString(R.string.title_end_conf));
            txtMessage.setText(getString(R.string.conf_hangup));

            d.setContentView(rowView);
            d.show();
            Button btnYes = (Button) rowView.findViewById(R.id.btnYes);
            Button btnNo = (Button) rowView.findViewById(R.id.btnNo);

            // The shared delete-dialog layout contains a series choice, which is hidden because a
            // hang-up acts only on the one instance id.
            rowView.findViewById(R.id.radioSeries).setVisibility(View.GONE);

            // DebouncedOnClickListener is given 700 milliseconds, so repeated taps inside that
            // window do not emit the hang-up more than once.
            btnYes.setOnClickListener(new DebouncedOnClickListener(700L)
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    d.dismiss();
                    try
                    {
                        showProgressDialog();
                        JSONObject paramObj = new JSONObject();
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication
                                .getSecuredSharedPreferences();
                        String session_id = securedSharedPreferences.getString("session_id", "");
                        String employee_id = securedSharedPreferences.getString("employee_id", "");
                        // The employee id is sent both as user_id and as participant_id, together
                        // with the stored session id, type "2" and user_agent "0".
                        paramObj.put("id", confId);
                        paramObj.put("type", "2");
                        paramObj.put("user_id", employee_id);
                        paramObj.put("session_id", session_id);
                        paramObj.put("participant_id", employee_id);
                        paramObj.put("user_agent", "0");
                        Socket mSocket = NowConferService.getSocketInstance();
                        // The "hangup" event is emitted only on a connected socket from
                        // NowConferService. When the socket is missing or disconnected, nothing is
                        // sent and the user sees no message.
                        if (mSocket != null && mSocket.connected())
                        {
                            mSocket.emit("hangup", paramObj);
                        }
                        // The progress dialog is hidden right after the emit, with no wait for any
                        // reply from the socket.
                        hideProgressDialog();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

            });

            btnNo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    d.dismiss();

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is built only when none is showing, so overlapping calls leave just one dialog
     * on screen. The field is overwritten, and the matching hideProgressDialog dismisses whichever
     * dialog was created last.
     */
    public void showProgressDialog()
    {
        if (d == null || !d.isShowing())
        {
            try
            {

                d = new Dialog(getActivity());
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View rowView = getLayoutInflater().inflate(R.layout.progressbar_only, null);
                d.setContentView(rowView);
                d.getWindow().setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                // The dialog cannot be dismissed by the back key or by a touch outside it, so it
                // stays until hideProgressDialog runs.
                d.setCancelable(false);
                d.setCanceledOnTouchOutside(false);
                d.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so extra calls are harmless.
     */
    public void hideProgressDialog()
    {
        if (d != null && d.isShowing())
        {
            try
            {
                d.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a normal onStop both receiver fields are already null, so these unregister calls run
     * only when onStop did not clear them. Any exception from unregistering is caught and printed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            if (mBroadcastReceiverCalendar != null)
            {
                if (getActivity() != null)
                    getActivity().unregisterReceiver(mBroadcastReceiverCalendar);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if (mBroadcastReceiverFilter != null)
            {
                if (getActivity() != null)
                    getActivity().unregisterReceiver(mBroadcastReceiverFilter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
