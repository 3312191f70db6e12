/*
 * Shows one conference's details and lets the signed-in user change how they join its call, or
 * edit, copy or delete the conference. The conference lives in the static field conferences. It is
 * filled either by setConferenceDetails before launch or, when the screen opens from a
 * notification, by a server fetch that parseJSOnObject turns into a Conferences object.
 * initializeConferenceDetails binds that object to the layout and calls initializeCallOptions,
 * which picks organizer or participant mode from the stored employee_id and records the current
 * dial type in dialType. The change-number dialog reads dialType, and a successful updateDialType
 * edits the shared object and reruns initializeCallOptions.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.adapters.ParticipantGridAdapter;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferenceDetailsActivityNotification extends XmppActivity {

    /**
     * Passed as the request tag to every VolleyRequest call in this class.
     */
    private static final String TAG = ConferenceDetailsActivityNotification.class.getSimpleName();
    /**
     * Shared by every instance and by the static setter. setConferenceDetails writes it before
     * launch, and parseJSOnObject and the fetch callback overwrite it. Every display and action
     * method reads it, so a conference set for one screen stays in place until something replaces
     * it.
     */
    public static Conferences conferences = null;
    //for change dial type section
    Dialog d = null;
    /**
     * Set true at the end of onCreate and false only in onBackPressed. It is public and static, so
     * code outside this class can read whether the screen is up.
     */
    public static boolean isDetailsActive = false;
    /**
     * Filled on a background thread in onCreate with the first comma-separated field of each
     * CountryCodes entry. The Done button accepts a typed country code only if it is an exact
     * entry of this list.
     */
    List<String> countryCodesList = new ArrayList<>();
    //dial types
    String dialType = "";
    /**
     * Dial type ids sent to the server and compared with dial_type_id values: 2 is the registered
     * number, 3 a data call and 4 a typed number. The Done button never sends 4; it sends 2
     * together with the typed number. A value of 4 only appears locally, set by parseJSOnObject or
     * after a successful update.
     */
    String DIAL_TYPE_PSTN = "2";
    String DIAL_TYPE_DATA = "3";
    String DIAL_TYPE_NEW_NUMBER = "4";
    /**
     * Instance id of a conference this screen deleted itself. The delete callback fills it, so
     * exitDetailsPage ignores the broadcast that matches it.
     */
    String deleted_instance_id = "";
    /**
     * Header bar that stays hidden while the change-number dialog is open. It is shown again by
     * the dialog's Back button, by Done and by any dismissal.
     */
    RelativeLayout header_rl = null;
    /**
     * Chooses the data source, starts loading country codes, registers the deletion receiver and
     * marks the screen active. header_rl is looked up last. It is only used from dialog callbacks,
     * which run after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_conference_new);
        setStatusBarGradiant(ConferenceDetailsActivityNotification.this);
        // Cleared so that exitDetailsPage reacts to any deletion broadcast for this conference
        // until the screen deletes the conference itself.
        deleted_instance_id = "";
        // hide() on a null action bar throws; the exception is only logged and setup carries on.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.e("","",e);
        }

        // Both values come from the launching intent. database_id defaults to 0 and selects the
        // notification path only when it is positive.
        long databaseId = 0;
        String instance_id = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                if (getIntent().getExtras() != null) {
                    instance_id = getIntent().getStringExtra("instance_id");
                    databaseId = getIntent().getLongExtra("database_id",0l);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Notification path: a positive database id and a non-blank instance id fetch the
        // conference from the server and mark the stored notification as seen. Nothing is bound
        // until the asynchronous fetch returns. Otherwise a conference stored earlier through
        // setConferenceDetails is shown at once. With neither, no details are bound at all.
        if(databaseId > 0 && instance_id != null && !instance_id.trim().equals("")){
            getConferenceDetailsById(instance_id);
            //mark this notification as already seen
            if(databaseId > 0){
                DatabaseBackend.getInstance(ConferenceDetailsActivityNotification.this).updateNotification(databaseId);
            }
        }else if(conferences != null){
            initializeConferenceDetails();
        }
        // Runs off the main thread. Each entry is split on commas. Entries with at least two
        // fields and a non-blank first field add that first field, untrimmed, to countryCodesList.
        // Entries with fewer fields are skipped, and any exception stops the loop with only a
        // stack trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Initialize the country codes list
                    String[] CountryCodes = getResources().getStringArray(R.array.CountryCodes);
                    if (CountryCodes != null && CountryCodes.length > 0) {
                        for (int k = 0; k < CountryCodes.length; k++) {
                            String[] c_code_parts = CountryCodes[k].split(",");
                            if (c_code_parts != null && c_code_parts.length >= 2) {
                                if (c_code_parts[0] != null && !c_code_parts[0].trim().equals("")) {
                                    countryCodesList.add(c_code_parts[0]);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
        // Listens for conference_deleted_br_notify broadcasts while the screen is alive. The
        // receiver is unregistered in onBackPressed and again in onDestroy, where the exception
        // from a second unregister is caught.
        Config.registerReceiverNotExported(this, exitDetailsPage, new IntentFilter("conference_deleted_br_notify"));
        isDetailsActive = true;
        header_rl = (RelativeLayout) findViewById(R.id.header_rl);

    }

    /**
     * Closes the screen when a broadcast reports deletion of the conference being shown. It exits
     * only if the broadcast id is non-blank, equals the current instance id after trimming the
     * broadcast side, and differs from the field deleted_instance_id. After this screen's own
     * successful delete, that field holds the id, so the toast and onBackPressed are skipped for
     * that broadcast.
     */
    BroadcastReceiver exitDetailsPage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // This local shadows the field of the same name, so the field is reached below
                // through the qualified ConferenceDetailsActivityNotification.this.
                String deleted_instance_id = intent.getStringExtra("instance_id_deleted");
                boolean exit_page = false;
                if (deleted_instance_id != null && !deleted_instance_id.trim().equals("") && conferences != null &&
                        conferences.getConferenceInstanceId() != null && !conferences.getConferenceInstanceId().trim().equals("")) {
                    if (deleted_instance_id.trim().equals(conferences.getConferenceInstanceId())) {
                        if(ConferenceDetailsActivityNotification.this.deleted_instance_id == null || ConferenceDetailsActivityNotification.this.deleted_instance_id.trim().equals("")
                                || !(ConferenceDetailsActivityNotification.this.deleted_instance_id.trim().equals(deleted_instance_id.trim()))){
                            exit_page = true;
                        }
                    }
                }
                // The toast has its own catch, so a failure to show it still lets onBackPressed
                // leave the screen.
                if(exit_page){
                    try {
                        SafeToast.makeText(ConferenceDetailsActivityNotification.this, getResources().getString(R.string.conference_deleted), Toast.LENGTH_LONG).show();
                    }catch (Exception e){}
                    onBackPressed();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a new thread that sends conf_instance_id and the device time zone name to getConfById
     * under conference/. The callback ignores status 410 and shows a generic warning for 303 or
     * 400. Otherwise it needs status success and a non-empty data object before parsing, storing
     * the result in conferences and binding the screen. Every other outcome, including malformed
     * JSON, leaves the screen unbound with only a stack trace.
     */
    private void getConferenceDetailsById(final String conf_instance_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (conf_instance_id != null && !conf_instance_id.trim().equals("")) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("conf_instance_id",conf_instance_id);
                            jsonObject.put("timezone", Config.getSystemTimeZoneName());
                            VolleyRequest request = new VolleyRequest();
                            request.makeJsonObjectRequestOTPRenew(ConferenceDetailsActivityNotification.this, jsonObject, "getConfById", "conference/", TAG, new ApiResultCallback() {
                                @Override
                                public void getResult_Callback(String result, int statusCode) {
                                    if(statusCode != 410){
                                        if (statusCode == 303 || statusCode == 400) {
                                            Config.showWarningText(ConferenceDetailsActivityNotification.this, "", getString(R.string.error_occured));
                                        } else {
                                            try {
                                                JSONObject response = new JSONObject(result);
                                                String status = "";
                                                if (response.has("status")) {
                                                    status = response.getString("status");
                                                }
                                                if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                                                    //First check if any data section is there in respone
                                                    JSONObject jsonData = null;
                                                    try {
                                                        if (response.has("data")) {
                                                            jsonData = response.getJSONObject("data");
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    if (jsonData != null && jsonData.length() > 0) {
                                                        // parseJSOnObject also writes conferences itself.
                                                        // The assignment here keeps the returned value,
                                                        // which is null after a parse exception, and binding
                                                        // is then skipped.
                                                        Conferences conf = parseJSOnObject(jsonData);
                                                        conferences = conf;
                                                        if(conferences != null) {
                                                            initializeConferenceDetails();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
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
        }).start();
    }


    /**
     * Builds a Conferences from the getConfById data object. Each field is read only if present
     * and falls back to a default: recurrence "0", start and end "0", organizer id, name, mobile
     * and both emails "0", conference type "1" and organizer dial type "3". The result is stored
     * in the static conferences and that field is returned. A null or empty input therefore
     * returns whatever conference was already there, and any exception clears it to null.
     */
    private Conferences parseJSOnObject(JSONObject jso){
        try {
            if(jso != null && jso.length() > 0){
                    String conference_master_id = "";
                    if (jso.has("conference_master_id")) {
                        conference_master_id = jso.getString("conference_master_id");
                    }
                    String conference_instance_id = "";
                    if (jso.has("conference_instance_id")) {
                        conference_instance_id = jso.getString("conference_instance_id");
                    }
                    String name = "";
                    if (jso.has("name")) {
                        name = jso.getString("name");
                    }
                    String recurrence = "0";
                    if (jso.has("recurrence")) {
                        recurrence = jso.getString("recurrence");
                    }
                    String recurrence_pattern = "";
                    if (jso.has("recurrence_pattern")) {
                        recurrence_pattern = jso.getString("recurrence_pattern");
                    }
                    String status_id = "";
                    if (jso.has("status_id")) {
                        status_id = jso.getString("status_id");
                    }
                    String start_datetime = "0";
                    if (jso.has("start_datetime")) {
                        start_datetime = jso.getString("start_datetime");
                    }
                    String end_datetime = "0";
                    if (jso.has("end_datetime")) {
                        end_datetime = jso.getString("end_datetime");
                    }
                    String organizer_id = "0";
                    if (jso.has("organizer_id")) {
                        organizer_id = jso.getString("organizer_id");
                    }
                    String organizer_name = "0";
                    if (jso.has("organizer_name")) {
                        organizer_name = jso.getString("organizer_name");
                    }
                    //get organizer mobile number
                    String organizer_mobile_no = "0";
                    if (jso.has("organizer_mobile")) {
                        organizer_mobile_no = jso.getString("organizer_mobile");
                    }
                    String organizer_email = "0";
                    if (jso.has("organizer_email")) {
                        organizer_email = jso.getString("organizer_email");
                    }
                    String organizer_official_email = "0";
                    if (jso.has("organizer_official_email_id")) {
                        organizer_official_email = jso.getString("organizer_official_email_id");
                    }
                    //get the conference type
                    String conference_type = "1";
                    if (jso.has("conference_type")) {
                        conference_type = jso.getString("conference_type");
                    }
                    String organizer_dial_type_id = "3";
                    if (jso.has("organizer_dial_type_id")) {
                        organizer_dial_type_id = jso.getString("organizer_dial_type_id");
                    }
                    //get the organizer calling number
                    String organizer_calling_number = "";
                    if (jso.has("organizer_calling_number")) {
                        organizer_calling_number = jso.getString("organizer_calling_number");
                    }
                    //If Organizer calling number is not null and is different from mobile number then it is a New Number type
                    if(organizer_calling_number != null && !organizer_calling_number.trim().equals("")){
                        if(!organizer_calling_number.trim().equals(organizer_mobile_no.trim())) {
                            organizer_dial_type_id = "4";
                        }
                    }

                    JSONArray pIArray = null;
                    if (jso.has("participant_info")) {
                        pIArray = jso.getJSONArray("participant_info");
                    }
                    ArrayList<ParticipantInfo> participants = new ArrayList<>();
                    // Each participant_info element becomes a ParticipantInfo, with empty strings
                    // for missing fields and dial type "3" when none is given.
                    if (pIArray != null && pIArray.length() > 0) {
                        for (int m = 0; m < pIArray.length(); m++) {
                            JSONObject pInfo = pIArray.getJSONObject(m);
                            String participant_id = "";
                            if (pInfo.has("participant_id")) {
                                participant_id = pInfo.getString("participant_id");
                            }
                            String mobile_number = "";
                            if (pInfo.has("mobile_number")) {
                                mobile_number = pInfo.getString("mobile_number");
                            }
                            String emailId = "";
                            if (pInfo.has("email_id")) {
                                emailId = pInfo.getString("email_id");
                            }
                            String participant_name = "";
                            if (pInfo.has("participant_name")) {
                                participant_name = pInfo.getString("participant_name");
                            }
                            String dial_type_id = "3";
                            if (pInfo.has("dial_type_id")) {
                                dial_type_id = pInfo.getString("dial_type_id");
                            }
                            //get the participant calling number
                            String calling_number = "";
                            if (pInfo.has("calling_number")) {
                                calling_number = pInfo.getString("calling_number");
                            }
                            String conference_participant_id = "";
                            if (pInfo.has("conference_participant_id")) {
                                conference_participant_id = pInfo.getString("conference_participant_id");
                            }
                            //If calling number is not null, then it is either a new number or the mobile number
                            //If it is different from mobile number
                            if(calling_number.startsWith("+")){
                                calling_number = calling_number.substring(1);
                            }
                            if(calling_number != null && !calling_number.trim().equals("")){
                                if(!calling_number.trim().equals(mobile_number.trim())) {
                                    dial_type_id = "4";
                                }
                            }

                            ParticipantInfo pInfoNew = new ParticipantInfo();
                            pInfoNew.setParticipantId(participant_id);
                            pInfoNew.setMobileNumber(mobile_number);
                            pInfoNew.setEmailId(emailId);
                            pInfoNew.setName(participant_name);
                            pInfoNew.setDialTypeId(dial_type_id);
                            pInfoNew.setParticipantCallingNumber(calling_number);
                            pInfoNew.setConference_participant_id(conference_participant_id);
                            participants.add(pInfoNew);
                        }

                    }

                    //Format start_datetime and end_datetime
                    try {
                        String[] parts = start_datetime.split(" ");
                        String dateVal = parts[0] + " " + parts[1];
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateInUTC = formatUTC.format(dateFormat.parse(dateVal));
                        if (dateInUTC != null) {
                            start_datetime = dateInUTC;
                        }
                    } catch (Exception e) {
                    }
                    // Same conversion for the end time. It runs independently, so one of the two
                    // may fail while the other succeeds.
                    try {
                        String[] parts = end_datetime.split(" ");
                        String dateVal = parts[0] + " " + parts[1];
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateInUTC = formatUTC.format(dateFormat.parse(dateVal));
                        if (dateInUTC != null) {
                            end_datetime = dateInUTC;
                        }
                    } catch (Exception e) {
                    }
                    //Create the recurrence string
                    String recurrenceStr = "";
                    // Skips blank values and the literal text null. For the sample pattern the
                    // result is weekly|MO,TU,WE|Occurences:10, the pipe-separated form that
                    // initializeConferenceDetails splits. If type, days or occurences is missing
                    // or empty, the string stays empty and a recurring conference then shows only
                    // Repeats.
                    if (recurrence_pattern != null && !recurrence_pattern.trim().equals("") && !recurrence_pattern.trim().equalsIgnoreCase("null")) {
                        try {
                            //Sample Recurrence Pattern - {"type": "weekly", "days": ["MO", "TU", "WE"], "occurences":"10"}
                            JSONObject jsoRecurrence = new JSONObject(recurrence_pattern);
                            if (jsoRecurrence.length() > 0) {
                                String type = "";
                                if (jsoRecurrence.has("type")) {
                                    type = jsoRecurrence.getString("type");
                                }
                                String occurences = "";
                                if (jsoRecurrence.has("occurences")) {
                                    occurences = jsoRecurrence.getString("occurences");
                                }
                                JSONArray daysList = null;
                                if (jsoRecurrence.has("days")) {
                                    daysList = jsoRecurrence.getJSONArray("days");
                                }
                                String days = "";
                                // Joins the days with a comma after each one; the single trailing
                                // comma is removed just below.
                                if (daysList != null && daysList.length() > 0) {
                                    for (int m = 0; m < daysList.length(); m++) {
                                        days = days + daysList.getString(m)+",";
                                    }
                                }
                                if(days.endsWith(",")){
                                    days = days.substring(0,days.length()-1);
                                }
                                if (type != null && !type.trim().equals("") && days != null && !days.trim().equals("") && occurences != null && !occurences.trim().equals("")) {
                                    recurrenceStr = type + "|" + days + "|Occurences:" + occurences;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The instance id is stored both as server id and as instance id.
                    // copyConference and editConference later change the server id before handing
                    // the object on.
                    Conferences conferences_obj = new Conferences();
                    conferences_obj.setEndDateTime(end_datetime);
                    conferences_obj.setStartDateTime(start_datetime);
                    conferences_obj.setConferenceName(name);
                    conferences_obj.setRecurrence(recurrence);
                    conferences_obj.setRecurrenceString(recurrenceStr);
                    conferences_obj.setStatusId(status_id);
                    conferences_obj.setServerId(conference_instance_id);
                    conferences_obj.setMasterConferenceId(conference_master_id);
                    conferences_obj.setConferenceInstanceId(conference_instance_id);
                    //set participants info
                    conferences_obj.setParticipantInfo(participants);
                    conferences_obj.setOrganizerName(organizer_name);
                    conferences_obj.setOrganizerId(organizer_id);
                    conferences_obj.setOrganizerEmail(organizer_email);
                    conferences_obj.setOrganizerMobile(organizer_mobile_no);
                    conferences_obj.setOrganizerOfficialEmail(organizer_official_email);
                    conferences_obj.setConferenceType(conference_type);
                    conferences_obj.setOrganizerDialTypeId(organizer_dial_type_id);
                    conferences_obj.setOrganizerCallingNumber(organizer_calling_number);
                    // StartCal is set only when Utility.getStringToCalendar returns a calendar for
                    // the reformatted start time; otherwise it is left as the new object has it.
                    Calendar cal_start = Utility.getStringToCalendar(start_datetime);
                    if (cal_start != null) {
                        conferences_obj.setStartCal(cal_start);
                    }
                    //keep it as the current conference
                    conferences = conferences_obj;
                }
        } catch (Exception e) {
            e.printStackTrace();
            conferences = null;
        }
        return conferences;
    }

    /**
     * Fills the header, date, time, duration, organizer, repeat and participant fields from
     * conferences, then hands the call option area to initializeCallOptions and wires the overflow
     * menu and the participant grid. Text fields are bound only when conferences has a non-blank
     * instance id. The listeners, call options and menu are set up either way. The outer catch is
     * empty, so any exception, for example from a missing view, silently ends binding at that
     * point.
     */
    private void initializeConferenceDetails() {
        try {
            final SecuredSharedPreferences sharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            View pop_up = findViewById(R.id.imgOverflowmenu);
            ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
            TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
            TextView txtChangeNumber = (TextView) findViewById(R.id.txtChangeNumber);
            TextView txtDate = (TextView) findViewById(R.id.txtDate);
            TextView txtDay = (TextView) findViewById(R.id.txtDay);
            TextView txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);
            EditText valSTime = (EditText) findViewById(R.id.valSTime);
            EditText valDuration = (EditText) findViewById(R.id.valDuration);
            EditText valRepeat = (EditText) findViewById(R.id.valRepeat);
            EditText valOrganiser = (EditText) findViewById(R.id.valOrganiser);

            TextInputLayout part_til = (TextInputLayout) findViewById(R.id.part_til);
            GridView gridview = (GridView) findViewById(R.id.gridview);
            LinearLayout layout_organizer = (LinearLayout) findViewById(R.id.layout_organizer);

            // The back arrow takes the same route as the system back key, through onBackPressed.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Opens the change-number dialog, which preselects its option from dialType as last
            // set by initializeCallOptions.
            txtChangeNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangeNumberDialog();
                }
            });

            if (conferences != null && conferences.getConferenceInstanceId() != null
                    && !conferences.getConferenceInstanceId().trim().equalsIgnoreCase("")) {

                if (conferences.getConferenceName() != null && !conferences.getConferenceName().trim().equalsIgnoreCase("")) {
                    txtHeader.setText(conferences.getConferenceName());
                } else {
                    txtHeader.setText("NA");
                }

                // The day, weekday and month names come from Config lookups. Calendar.MONTH is
                // zero-based, so one is added first: March reads 2 and is passed as 3. DAY_OF_WEEK
                // is passed unchanged, with Sunday as 1.
                if (conferences.getStartDateTime() != null && !conferences.getStartDateTime().trim().equalsIgnoreCase("")) {
                    Calendar confStartCal = Utility.getStringToCalendar(conferences.getStartDateTime());
                    if (confStartCal != null) {
                        if (confStartCal != null) {
                            int dayOfMonthAt = confStartCal.get(Calendar.DAY_OF_MONTH);
                            int monthAt = confStartCal.get(Calendar.MONTH) + 1;
                            String yearAt = confStartCal.get(Calendar.YEAR) + "";
                            int hrAt = confStartCal.get(Calendar.HOUR);
                            int hrDay = confStartCal.get(Calendar.HOUR_OF_DAY);
                            int minuteAt = confStartCal.get(Calendar.MINUTE);
                            int WeekDay = confStartCal.get(Calendar.DAY_OF_WEEK);
                            if (hrAt == 0) {
                                hrAt = 12;
                            }

                            // Calendar.HOUR runs 0-11, so noon and midnight read 0 and are forced
                            // to 12 above. For example, 13:05 gives HOUR 1 and shows "01:05 PM",
                            // 12:30 shows "12:30 PM", and 00:15 shows "12:15 AM".
                            String timeText = (hrAt > 9 ? "" + hrAt : "0" + hrAt) + ":" + (minuteAt > 9 ? minuteAt : "0" + minuteAt) + "";

                            if (hrDay >= 12) {
                                timeText = timeText + " PM";
                            } else {
                                timeText = timeText + " AM";
                            }

                            txtDate.setText(dayOfMonthAt + "");
                            txtDay.setText(Config.getDayName(WeekDay));
                            txtMonthYear.setText(Config.getMonthName(monthAt) + " " + yearAt);
                            valSTime.setText(""+timeText);

                            //set the  duration between start and end
                            if (conferences.getEndDateTime() != null && !conferences.getEndDateTime().trim().equalsIgnoreCase("")
                                    && confStartCal != null) {
                                Calendar confEndCal = Utility.getStringToCalendar(conferences.getEndDateTime());
                                if (confStartCal != null && confEndCal != null) {
                                    // Whole seconds between end and start are split into hours and
                                    // leftover minutes. For a 90 minute call diffInSec is 5400,
                                    // giving 1 hour and 30 minutes, shown as 01:30 hr. A 45 minute
                                    // call has zero hours and shows 45 min. Leftover seconds are
                                    // dropped, and hours are not capped, so a 12 hour call shows
                                    // 12:00 hr.
                                    long diffInSec = (confEndCal.getTimeInMillis() - confStartCal.getTimeInMillis()) / 1000;
                                    long diffInHour = (diffInSec / (3600));
                                    long diffInMins = ((diffInSec - (diffInHour * 3600)) / 60);
                                    int dHour = (int) (diffInHour);
                                    int dMin = (int) (diffInMins);

                                    if (dHour > 0) {
                                        String diffText = "";
                                        diffText = (dHour > 9 ? "" + dHour : "0" + dHour) + ":" + (dMin > 9 ? dMin : "0" + dMin) + "";
                                        diffText = diffText + " hr";
                                        valDuration.setText(""+diffText);
                                    } else {
                                        String diffText = "";
                                        diffText = dMin + " min";
                                        valDuration.setText(""+diffText);
                                    }
                                }
                            }
                        }
                    }
                }

                // A blank or null organizer name shows NA, the same fallback the header uses for a
                // missing name.
                if (conferences.getOrganizerName() != null && !conferences.getOrganizerName().trim().equalsIgnoreCase("")) {
                    valOrganiser.setText(conferences.getOrganizerName());
                } else {
                    valOrganiser.setText("NA");
                }

                // Only a recurrence of "1" counts as repeating; any other value, including "0" and
                // null, shows No Repeat. The stored string is split on the pipe and needs at least
                // three parts. With fewer parts the field keeps the plain Repeats text.
                if (conferences.getRecurrence() != null && conferences.getRecurrence().trim().equalsIgnoreCase("1")) {
                    valRepeat.setText("Repeats");
                    if (conferences.getRecurrenceString() != null && !conferences.getRecurrenceString().trim().equalsIgnoreCase("")) {
                        String[] parts = conferences.getRecurrenceString().split("\\|");
                        if (parts != null && parts.length >= 3) {
                            // Each comma gets a following space, then the last comma is replaced
                            // with " and". MO,TU,WE becomes "MO, TU, WE"; the last comma is at
                            // index 6, so the result is "MO, TU and WE". A single day has no comma
                            // and is left as it is. A comma at index 0 or 1 is not replaced.
                            String recurrenceDaysText = parts[1];
                                recurrenceDaysText = recurrenceDaysText.replaceAll(",", ", ");
                                if (recurrenceDaysText.contains(",")) {
                                    int lastIndex = recurrenceDaysText.lastIndexOf(",");
                                    if (lastIndex > 1) {
                                        recurrenceDaysText = recurrenceDaysText.substring(0, lastIndex) + " and" + recurrenceDaysText.substring(lastIndex + 1, recurrenceDaysText.length());
                                    }
                                }


                            String recurrence = recurrenceDaysText;
                            if (recurrenceDaysText != null && !recurrenceDaysText.trim().equalsIgnoreCase("")) {
                                // parts[2] has the form Occurences:10. The value after the colon
                                // is appended, giving "Occurs every MO, TU and WE for 10
                                // occurrences." Without a value after the colon the sentence ends
                                // after the days, with no full stop.
                                String oc_text = parts[2];
                                if (oc_text != null && !oc_text.trim().equalsIgnoreCase("")) {
                                    String[] oc_parts = oc_text.split(":");
                                    if (oc_parts != null && oc_parts.length >= 2) {
                                        if (oc_parts[1] != null && !oc_parts[1].trim().equalsIgnoreCase("")) {
                                            recurrence = recurrence + " for " + oc_parts[1] + " occurrences.";
                                        }
                                    }
                                }
                            }
                            valRepeat.setText("Occurs every " + recurrence);
                        }
                    }
                } else {
                    valRepeat.setText("No Repeat");
                }

                //Show the number of invited participants
                if(conferences.getParticipantInfo() != null && conferences.getParticipantInfo().size() > 0)
                {
                    List<ParticipantInfo> list = conferences.getParticipantInfo();
                    if(list.size() == 1){
                        part_til.setHint(list.size()+" participant invited");
                    }else {
                        part_til.setHint(list.size()+" participants invited");
                    }
                    part_til.getEditText().setText("...");
                }
            }

            //Initialize Call Option.. organizer/participant..
            initializeCallOptions();
            // Edit and delete are forced visible only when the signed-in employee is the organizer
            // and the status is not "3", and forced hidden for the organizer at status "3". For
            // anyone else they keep the visibility that menu_conference gives them. Copy is never
            // changed here.
            pop_up.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(ConferenceDetailsActivityNotification.this, pop_up);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.menu_conference, popup.getMenu());

                    //show and hide menu options based on status
                    Menu menu = popup.getMenu();

                    //Also show the edit and delet option for organizer only
                    if(conferences != null && conferences.getOrganizerId() != null
                            && conferences.getOrganizerId().equalsIgnoreCase(NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""))){
                        boolean show_menu = true;
                        //Hide edit and delete options when the conference status is 3
                        if(conferences.getOrganizerId().equals(sharedPreferences.getString("employee_id",""))) {
                            if(conferences.getStatusId() != null ){
                                if(conferences.getStatusId().trim().equals("3")){
                                    show_menu = false;
                                }
                            }
                        }
                        if(show_menu){
                            menu.findItem(R.id.menuEditConference).setVisible(true);
                            menu.findItem(R.id.menuDeleteConference).setVisible(true);
                        }else{
                            menu.findItem(R.id.menuEditConference).setVisible(false);
                            menu.findItem(R.id.menuDeleteConference).setVisible(false);
                        }
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each menu entry leads to its action method. Edit and copy open the
                            // scheduling screen and finish this one; delete first asks for
                            // confirmation.
                            switch (item.getItemId()) {
                                case R.id.menuEditConference:
                                    editConference();
                                    break;
                                case R.id.menuCopyConference:
                                    copyConference();
                                    break;
                                case R.id.menuDeleteConference:
                                    deleteConference();
                                    break;
                            }
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
            //participant grid view
            final ArrayList<String> selected = new ArrayList<>();
            try {
                if (conferences !=null ) {
                    gridview.setAdapter(new ParticipantGridAdapter(conferences.getParticipantInfo(), ConferenceDetailsActivityNotification.this, selected));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackendConnected() {

    }

    /**
     * Does not call the superclass. It unregisters the deletion receiver and starts NowConferHome
     * with NEW_TASK, CLEAR_TOP and CLEAR_TASK, which clears the task that NowConferHome would
     * start in before starting it. isDetailsActive is cleared even if those steps throw. The back
     * arrow and exitDetailsPage both leave the screen through here.
     */
    @Override
    public void onBackPressed() {
        try {
            unregisterReceiver(exitDetailsPage);
            Intent i = new Intent(ConferenceDetailsActivityNotification.this, NowConferHome.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
        isDetailsActive = false;
    }

    /**
     * Builds a full-screen, undimmed dialog and keeps it in d so that updateDialType and onDestroy
     * can reach it. It prefills the typed-number fields from the user's current calling number,
     * preselects the radio that matches dialType, and wires Back and Done. conferences must be
     * set: a null conference makes the name substitution throw, and the outer catch drops the
     * dialog without showing it.
     */
    private void showChangeNumberDialog() {
        try {
            d = new Dialog(ConferenceDetailsActivityNotification.this, R.style.DialogFullScreen);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window1 = d.getWindow();
            window1.getAttributes();
            window1.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window1.getAttributes().gravity = Gravity.CENTER_VERTICAL;
            // The dim-behind flag is cleared in the attributes before they are written back, so
            // the screen behind is not darkened.
            window1.getAttributes().flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window1.setAttributes(window1.getAttributes());

            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_changenumber, null);
            final RadioButton radioRegistered = (RadioButton) v.findViewById(R.id.radioRegistered);
            final RadioButton radioDataCall = (RadioButton) v.findViewById(R.id.radioDataCall);
            final RadioButton radioInputNumber = (RadioButton) v.findViewById(R.id.radioInputNumber);
            final EditText inputCountryCode = (EditText) v.findViewById(R.id.inputCountryCode);
            final EditText input_number = (EditText) v.findViewById(R.id.input_number);
            // Saved before any radio clears them, so choosing the typed-number option can make
            // both fields editable again.
            final KeyListener def_number = inputCountryCode.getKeyListener();
            final KeyListener def_input_number = input_number.getKeyListener();
            TextView txtRegisteredNumber = (TextView) v.findViewById(R.id.txtRegisteredNumber);
            TextView short_text = (TextView) v.findViewById(R.id.short_text);
            String con_name = short_text.getText().toString();
            // The layout text holds a ##### placeholder that is replaced with the conference name.
            short_text.setText(con_name.replace("#####", conferences.getConferenceName()));

            SecuredSharedPreferences sharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            String phoneNum = sharedPreferences.getString("country_code","");
            String empMobile = sharedPreferences.getString("emp_mobile","");
            // The registered number is shown as "+", the country code, a space and emp_mobile. The
            // line is hidden when either value is blank.
            if (phoneNum != null && !phoneNum.trim().equals("") &&
                    empMobile != null && !empMobile.trim().equals("")) {
                txtRegisteredNumber.setText("+" + phoneNum + " " +empMobile);
            } else {
                txtRegisteredNumber.setVisibility(View.GONE);
            }

            try {
                 //Check calling number
                String Calling_Number = "";
                // Status of a scheduled conference
                String scheduled_code = "1";
                // Pick the calling number when it differs from the registered mobile number
                if((conferences.getOrganizerId().equals(sharedPreferences.getString("employee_id","")))
                        && conferences.getStatusId() != null && conferences.getStatusId().trim().equals(scheduled_code)){
                    if (conferences.getOrganizerCallingNumber() != null && !conferences.getOrganizerCallingNumber().trim().equals("")
                            && conferences.getOrganizerMobile() != null && !conferences.getOrganizerMobile().trim().equals("")
                            && !conferences.getOrganizerCallingNumber().trim().equals(conferences.getOrganizerMobile())) {
                        Calling_Number = conferences.getOrganizerCallingNumber();
                    }
                }else{
                    if(conferences != null && conferences.getParticipantInfo() != null && conferences.getParticipantInfo().size() > 0){
                        List<ParticipantInfo> info_list = conferences.getParticipantInfo();
                        if (info_list != null && info_list.size() > 0) {
                            for (ParticipantInfo part : info_list) {
                                if (part != null && part.getParticipantId() != null && part.getParticipantId().trim().equals(sharedPreferences.getString("employee_id",""))){
                                    if (part.getParticipantCallingNumber() != null && !part.getParticipantCallingNumber().trim().equals("")
                                            && part.getMobileNumber() != null && !part.getMobileNumber().trim().equals("")
                                            && !part.getParticipantCallingNumber().trim().equals(part.getMobileNumber())) {
                                        Calling_Number = part.getParticipantCallingNumber();
                                    }
                                    // Stops at the first entry carrying the user's id, whether or
                                    // not its number was taken.
                                    break;
                                }
                            }
                        }
                    }
                }
                // PhoneNumberUtil.parse with an empty region fails for numbers that have no
                // leading "+", and participant numbers are stored without one. A number that fails
                // is retried once with "+" added. If both attempts fail, pareser_f stays false and
                // the fields stay empty.
                if(Calling_Number != null && !Calling_Number.trim().equals("")){
                    boolean pareser_f = false;
                    Phonenumber.PhoneNumber numberProto = null;
                    try{
                        numberProto = PhoneNumberUtil.getInstance().parse(Calling_Number, "");
                    }catch (Exception e){}
                    try {
                        if (numberProto == null && !Calling_Number.startsWith("+")) {
                            Calling_Number = "+" + Calling_Number;
                            numberProto = PhoneNumberUtil.getInstance().parse(Calling_Number, "");
                        }
                        if (numberProto != null) {
                            pareser_f = true;
                        }
                    } catch (Exception e) {
                    }
                    if (pareser_f) {
                        try {
                            // The INTERNATIONAL format puts +CC first, followed by a space and the
                            // grouped national digits. The text before the first space, minus the
                            // "+", fills the country code field. The rest, with spaces removed,
                            // fills the number field; only spaces are removed, so other separators
                            // in the grouping remain.
                            String formattedNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            String country_code = formattedNumber.substring(0, formattedNumber.indexOf(" ")).replace("+", "");
                            country_code = country_code.trim();
                            String mob_number = formattedNumber.substring(formattedNumber.indexOf(" ") + 1);
                            mob_number = mob_number.replaceAll(" ", "");
                            inputCountryCode.setText("" + country_code);
                            input_number.setText("" + mob_number);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            //active only one view when one is clicked
            radioRegistered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioDataCall.setChecked(false);
                        radioInputNumber.setChecked(false);
                        inputCountryCode.setCursorVisible(false);
                        input_number.setCursorVisible(false);
                        inputCountryCode.setClickable(false);
                        input_number.setClickable(false);
                        inputCountryCode.setKeyListener(null);
                        input_number.setKeyListener(null);

                        try {
                            InputMethodManager imm = (InputMethodManager) ConferenceDetailsActivityNotification.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
                            InputMethodManager imm1 = (InputMethodManager) ConferenceDetailsActivityNotification.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            //active only one view when one is clicked
            radioDataCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioRegistered.setChecked(false);
                        radioInputNumber.setChecked(false);
                        inputCountryCode.setCursorVisible(false);
                        input_number.setCursorVisible(false);
                        inputCountryCode.setClickable(false);
                        input_number.setClickable(false);
                        inputCountryCode.setKeyListener(null);
                        input_number.setKeyListener(null);

                        try {
                            InputMethodManager imm = (InputMethodManager) ConferenceDetailsActivityNotification.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
                            InputMethodManager imm1 = (InputMethodManager) ConferenceDetailsActivityNotification.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            //active only one view when one is clicked
            radioInputNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioDataCall.setChecked(false);
                        radioRegistered.setChecked(false);
                        inputCountryCode.setCursorVisible(true);
                        input_number.setCursorVisible(true);
                        inputCountryCode.setClickable(true);
                        input_number.setClickable(true);
                        inputCountryCode.setKeyListener(def_number);
                        input_number.setKeyListener(def_input_number);
                    }
                }
            });

            // Runs after the listeners are attached, so setChecked triggers their locking or
            // unlocking. The data and registered options also clear the prefilled number, while
            // type 4 keeps it. An empty or unknown dialType selects nothing and leaves the fields
            // editable.
            if (dialType != null && !dialType.trim().equals("")) {

                    //=========== SET VALUES IF NOT EMPTY =====================//
                    if (dialType.trim().equals(DIAL_TYPE_DATA)) {
                        radioDataCall.setChecked(true);
                        inputCountryCode.setText("");
                        input_number.setText("");
                    }else if (dialType.trim().equals(DIAL_TYPE_PSTN)) {
                        radioRegistered.setChecked(true);
                        inputCountryCode.setText("");
                        input_number.setText("");
                    }else if (dialType.trim().equals(DIAL_TYPE_NEW_NUMBER)) {
                        radioInputNumber.setChecked(true);
                    }

            }

            d.setContentView(v);
            // Clearing these flags lets the dialog's EditTexts take focus and bring up the soft
            // keyboard.
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            //click back button close the dialog
            v.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also fires the dismiss listener below, which shows the header
                    // again.
                    d.dismiss();
                    header_rl.setVisibility(View.VISIBLE);
                }
            });
            //Click save button to save the current dial type the dialog.
            v.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //call API for update dial type for conference participant or organizer
                    header_rl.setVisibility(View.VISIBLE);
                    // Maps the radios to a dial type. The registered option sends 2, and a data
                    // call sends 3. The typed-number option also sends 2, together with the
                    // entered country code and number. With no radio checked, the default 3 is
                    // sent.
                    boolean valid = true;
                    String update_dial_type_id = DIAL_TYPE_DATA;
                    String phoneNum = "", mobileNum = "";
                    if (radioRegistered.isChecked()) {
                        update_dial_type_id = DIAL_TYPE_PSTN;
                    } else if (radioDataCall.isChecked()) {
                        update_dial_type_id = DIAL_TYPE_DATA;
                    } else if (radioInputNumber.isChecked()) {
                        update_dial_type_id = DIAL_TYPE_PSTN;
                        phoneNum = inputCountryCode.getText().toString();
                        mobileNum = input_number.getText().toString();
                        //Validate input country code and number before updating
                        if (phoneNum != null && !phoneNum.trim().equals("") && mobileNum != null && !mobileNum.trim().equals("")) {
                            boolean mobileNumberValid = isValidPhoneNo(mobileNum);
                            boolean countryCodeValid = false;
                            if (countryCodesList != null && countryCodesList.contains(phoneNum)) {
                                countryCodeValid = true;
                            }
                            if (!mobileNumberValid) {
                                SafeToast.makeText(ConferenceDetailsActivityNotification.this, getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                            }
                            if (!countryCodeValid) {
                                SafeToast.makeText(ConferenceDetailsActivityNotification.this, getResources().getString(R.string.invalid_country_code), Toast.LENGTH_SHORT).show();
                            }
                            if (!mobileNumberValid || !countryCodeValid) {
                                valid = false;
                            }
                        } else {
                            //set error
                            if (phoneNum.trim().equals("")) {
                                SafeToast.makeText(ConferenceDetailsActivityNotification.this, getResources().getString(R.string.enter_country_code), Toast.LENGTH_SHORT).show();
                                valid = false;
                            }
                            if (valid) {
                                if (mobileNum.trim().equals("")) {
                                    SafeToast.makeText(ConferenceDetailsActivityNotification.this, getResources().getString(R.string.enter_mobile_number), Toast.LENGTH_SHORT).show();
                                    valid = false;
                                }
                            }
                        }
                    }
                    if(valid) {
                        //Check if there is no conflicting entry
                        //Call update conference API
                        String mobile_number = phoneNum + mobileNum;
                        boolean conflictingPhoneNumber = false;
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                        // The organizer is checked against every participant calling number. A
                        // participant is checked against the organizer calling number with its "+"
                        // stripped, then against the other participants. Entries carrying the
                        // user's own id are skipped, so the user's current number is not a
                        // conflict.
                        if(conferences.getOrganizerId() != null && conferences.getOrganizerId().trim().equals(securedSharedPreferences.getString("employee_id",""))){
                            //If organizer, check for any meeting participant mobile no existence
                            if(conferences.getParticipantInfo() != null && conferences.getParticipantInfo().size() > 0){
                                for(ParticipantInfo participantInfo : conferences.getParticipantInfo()){
                                    if(participantInfo != null && participantInfo.getParticipantCallingNumber() != null && !participantInfo.getParticipantCallingNumber().trim().equals("")){
                                        if(participantInfo.getParticipantCallingNumber().trim().equals(mobile_number)){
                                            //Conflict found
                                            conflictingPhoneNumber = true;
                                        }
                                    }
                                }
                            }
                        }else{
                            //For participant, check if organizer calling number is the same
                            if(conferences.getOrganizerCallingNumber() != null && !conferences.getOrganizerCallingNumber().trim().equals("")){
                                String organizerNumber = conferences.getOrganizerCallingNumber().trim();
                                if(organizerNumber.startsWith("+")){
                                    organizerNumber = organizerNumber.substring(1);
                                }
                                if(mobile_number.equals(organizerNumber)){
                                    //Conflict found
                                    conflictingPhoneNumber = true;
                                }
                            }
                            //also check for any other particiapnt conflict
                            if(!conflictingPhoneNumber){
                                if(conferences.getParticipantInfo() != null && conferences.getParticipantInfo().size() > 0){
                                    for(ParticipantInfo participantInfo : conferences.getParticipantInfo()){
                                        if(participantInfo != null && participantInfo.getParticipantCallingNumber() != null && !participantInfo.getParticipantCallingNumber().trim().equals("")){
                                            if(participantInfo.getParticipantCallingNumber().trim().equals(mobile_number) && (participantInfo.getParticipantId() == null || !participantInfo.getParticipantId().trim().equals(securedSharedPreferences.getString("employee_id",""))) ){
                                                //Conflict found
                                                conflictingPhoneNumber = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if(conflictingPhoneNumber){
                            // Already this number exists in conference list
                            SafeToast.makeText(ConferenceDetailsActivityNotification.this,
                                    getResources().getString(R.string.number_in_use), Toast.LENGTH_LONG).show();
                        }else {

                            // Reached only for valid input with no conflict. The dialog stays open
                            // until the server confirms the change.
                            updateDialType(update_dial_type_id, phoneNum, mobileNum);
                        }
                    }
                }
            });
            // Runs for every dismissal, whether from Back, the back key or the success path of
            // updateDialType, so the header always returns.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    header_rl.setVisibility(View.VISIBLE);
                }
            });
            d.show();
            // The header stays hidden while the dialog is open; it is shown again when the dialog
            // is dismissed.
            header_rl.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses a dialog that is still showing so its window is not left on a destroyed activity,
     * then unregisters the receiver. If onBackPressed has already unregistered it, this call
     * throws IllegalArgumentException, which the catch absorbs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(d != null) {
                if(d.isShowing()){
                    d.dismiss();
                }
                d = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (exitDetailsPage != null) {
                unregisterReceiver(exitDetailsPage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen dial type for the current instance to changeDialType. On success the
     * server's status_text is shown. Only if the dialog is still showing is the local conference
     * updated, the call options redrawn and the dialog closed; if the user closed the dialog
     * first, the local model keeps the old dial type. An error status shows status_text, 410 is
     * ignored, and 303 or 400 give a generic warning.
     */
    private void updateDialType(final String dial_type_id, final String input_cc, final String input_number) {
        if(dial_type_id != null && !dial_type_id.trim().equals("")) {
            try {
                JSONObject dataObject = new JSONObject();

                dataObject.put("conference_instance_id", conferences.getConferenceInstanceId());
                dataObject.put("dial_type_id", dial_type_id);
                // When both a country code and a number are given, they go as input_number joined
                // without a "+": code CC and number NNN give CCNNN. Otherwise the stored
                // country_code and mobile_number preferences, if both are set, go as
                // mobile_number.
                if(input_cc != null && !input_cc.trim().equals("") && input_number != null && !input_number.trim().equals("")) {
                    dataObject.put("input_number", input_cc + input_number);
                }else{
                    //If mobile number is not null or empty then pass it along as participant mobile number
                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                    String country_codeStr = securedSharedPreferences.getString("country_code", "");
                    String empMobileNumber = securedSharedPreferences.getString("mobile_number", "");
                    if (country_codeStr != null && !country_codeStr.trim().equals("") && empMobileNumber != null
                            && !empMobileNumber.trim().equals("")) {
                        dataObject.put("mobile_number", country_codeStr + empMobileNumber);
                    }
                }
                final SecuredSharedPreferences sharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                VolleyRequest request = new VolleyRequest();
                request.makeJsonObjectRequestOTPRenew(ConferenceDetailsActivityNotification.this, dataObject, "changeDialType", "conference/", TAG, new ApiResultCallback() {
                    @Override
                    public void getResult_Callback(String result, int statusCode) {
                        if(statusCode != 410){
                            if (statusCode == 303 || statusCode == 400) {
                                Config.showWarningText(ConferenceDetailsActivityNotification.this, "", getString(R.string.error_occured));
                            } else {
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String status = "";
                                    if (response.has("status")) {
                                        status = response.getString("status");
                                    }
                                    String status_text = "";
                                    if (response.has("status_text")) {
                                        status_text = response.getString("status_text");
                                    }
                                    if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                                        final String message = status_text;
                                        // Posted with runOnUiThread so that the toast, the model
                                        // edit and the redraw run on the main thread, in that
                                        // order, whichever thread delivers the callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    SafeToast.makeText(ConferenceDetailsActivityNotification.this, message, Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    if (d != null) {
                                                        if (d.isShowing()) {
                                                            try {
                                                                //update the call type value for organizer/ participant
                                                                SecuredSharedPreferences sharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                                                                //organizer of a scheduled conference
                                                                if(conferences.getOrganizerId().equals(sharedPreferences.getString("employee_id",""))
                                                                        && conferences.getStatusId() != null && conferences.getStatusId().trim().equals("1")) {
                                                                    conferences.setOrganizerDialTypeId(dial_type_id);
                                                                    if(input_cc != null && !input_cc.trim().equals("") && input_number != null && !input_number.trim().equals("")) {
                                                                        conferences.setOrganizerCallingNumber(input_cc+input_number);
                                                                        conferences.setOrganizerDialTypeId(DIAL_TYPE_NEW_NUMBER);
                                                                    }
                                                                }else{
                                                                    // The list is rebuilt in the same order from the
                                                                    // same objects, with the matching entry changed in
                                                                    // place. It replaces the old list only when it is
                                                                    // non-empty.
                                                                    ArrayList<ParticipantInfo> updatedParticipantList = new ArrayList<>();
                                                                    if(conferences != null && conferences.getParticipantInfo() != null && conferences.getParticipantInfo().size() > 0){
                                                                        List<ParticipantInfo> info_list = conferences.getParticipantInfo();
                                                                        if (info_list != null && info_list.size() > 0) {
                                                                            for (ParticipantInfo part : info_list) {
                                                                                if (part != null && part.getParticipantId() != null && part.getParticipantId().trim().equals(sharedPreferences.getString("employee_id",""))){
                                                                                    //update this participant
                                                                                    part.setDialTypeId(dial_type_id);
                                                                                    if(input_cc != null && !input_cc.trim().equals("") && input_number != null && !input_number.trim().equals("")) {
                                                                                        part.setParticipantCallingNumber(input_cc+input_number);
                                                                                        part.setDialTypeId(DIAL_TYPE_NEW_NUMBER);
                                                                                    }
                                                                                    //Add every thing to this udpated list
                                                                                    updatedParticipantList.add(part);
                                                                                }else{
                                                                                    //Add every thing to this udpated list
                                                                                    updatedParticipantList.add(part);
                                                                                }
                                                                            }
                                                                        }
                                                                        //update conferences with updated list
                                                                        if(updatedParticipantList.size() > 0) {
                                                                            conferences.setParticipantInfo(updatedParticipantList);
                                                                        }
                                                                    }
                                                                }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Redraws the call option row from the updated
                                                            // model, which also refreshes dialType for the next
                                                            // time the dialog opens.
                                                            initializeCallOptions();
                                                            d.dismiss();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
                                        Config.showWarningText(ConferenceDetailsActivityNotification.this, "Error", status_text);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Show Dial Type not selected
            try {
                SafeToast.makeText(ConferenceDetailsActivityNotification.this, "Please select a call type", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 21 and later, paints the status bar and window background colorPrimary and the
     * navigation bar black. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status bar color
     * to take effect. Earlier versions are left untouched. The method is public and static, so any
     * activity can pass itself in.
     */
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Must be called before this screen is launched without notification extras, since onCreate
     * then shows whatever is stored here.
     */
    public static void setConferenceDetails(Conferences conf){
        conferences = conf;
    }

    /**
     * Hands the conference to ScheduleConferenceActivity as a new one. The master id becomes the
     * server id and both instance and master ids are cleared, then this screen finishes. tempConf
     * ends up as the same object as conferences, so these changes also apply to the static
     * conference.
     */
    private void copyConference(){
        if(conferences != null && conferences.getConferenceInstanceId() != null
                && !conferences.getConferenceInstanceId().trim().equalsIgnoreCase("") ){
            Conferences tempConf = new Conferences();
            tempConf = conferences;
            //Set conference master id as server id for saving as new conference
            tempConf.setServerId(conferences.getMasterConferenceId());
            tempConf.setConferenceInstanceId("");
            tempConf.setMasterConferenceId("");
            ScheduleConferenceActivity.setConferenceDetails(tempConf);

            Intent scheme = new Intent(ConferenceDetailsActivityNotification.this, ScheduleConferenceActivity.class);
            startActivity(scheme);
            finish();
        }
    }

    /**
     * Clears only the server id and keeps the instance and master ids. It then opens
     * ScheduleConferenceActivity on the same shared object and finishes this screen.
     */
    private void editConference(){
        if(conferences != null && conferences.getConferenceInstanceId() != null
                && !conferences.getConferenceInstanceId().trim().equalsIgnoreCase("") ){
            Conferences tempConf = new Conferences();
            tempConf = conferences;
            tempConf.setServerId("");
            ScheduleConferenceActivity.setConferenceDetails(tempConf);
            Intent scheme = new Intent(ConferenceDetailsActivityNotification.this, ScheduleConferenceActivity.class);
            startActivity(scheme);
            finish();
        }
    }

    /**
     * Shows a confirmation dialog. For a recurrence that is blank or "0", the series checkbox is
     * hidden and the single-delete message is set. For any other value, or a null recurrence, the
     * box stays visible with the layout's own message.
     */
    private void deleteConference()
    {
        final Dialog dialog = new Dialog(ConferenceDetailsActivityNotification.this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);

        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.delete_conference));

        TextView txtMessage = (TextView) v.findViewById(R.id.txtMessage);

        final CheckBox radioSeries = (CheckBox) v.findViewById(R.id.radioSeries);
        radioSeries.setVisibility(View.VISIBLE);

        if (conferences != null && conferences.getRecurrence() != null) {
            if (conferences.getRecurrence().trim().equalsIgnoreCase("") || conferences.getRecurrence().trim().equalsIgnoreCase("0")) {
                txtMessage.setText(getString(R.string.confirm_delete_conf));
                radioSeries.setVisibility(View.GONE);
            }
        }

        dialog.setContentView(v);
        dialog.show();
        final Button tvYes = (Button) v.findViewById(R.id.btnYes);
        final Button tvNo = (Button) v.findViewById(R.id.btnNo);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box state is read even when it is hidden. Checked deletes the whole series;
                // unchecked deletes only this instance. The dialog closes without waiting for the
                // server.
                boolean selection = radioSeries.isChecked();
                performDeleteOperations(selection);
                dialog.dismiss();
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        }

        /**
         * Handles the cancelConf reply. 410 is ignored, and 303 or 400 give a generic warning. On
         * success it records the deleted instance id, so exitDetailsPage ignores the matching
         * broadcast, and shows the success dialog with NowConferHome.class. An error status shows
         * status_text, and an unparsable reply shows a Failure warning.
         */
        ApiResultCallback callBackDeleteConference = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String result, int statusCode) {

            if(statusCode != 410){
                if (statusCode == 303 || statusCode == 400) {
                    Config.showWarningText(ConferenceDetailsActivityNotification.this, "", getString(R.string.error_occured));
                } else
                {try {
                    JSONObject response = new JSONObject(result);
                    String status = "";
                    if (response.has("status")) {
                        status = response.getString("status");
                    }
                    if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                        try {
                            deleted_instance_id = conferences.getConferenceInstanceId();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        new Utility().showSuccessDialog(ConferenceDetailsActivityNotification.this, ConferenceDetailsActivityNotification.this, NowConferHome.class ,getResources().getString(R.string.conferences_text_singular), getResources().getString(R.string.deleted_successfully));

                    } else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
                        String status_text = "";
                        if (response.has("status_text")) {
                            status_text = response.getString("status_text");
                        }

                        Config.showWarningText(ConferenceDetailsActivityNotification.this, "Error", status_text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Config.showWarningText(ConferenceDetailsActivityNotification.this, "Failure", getString(R.string.error_occured));
                }
                }
            }
        }
    };

    /**
     * Series deletion sends the master id with recurrence "1". Single deletion sends the instance
     * id, plus recurrence "0" only for a recurring conference, so a non-recurring one sends the id
     * alone. JSONObject.put with a null value removes the key, so a null id is left out of the
     * object.
     */
    private JSONObject getDeleteMeetingJson(boolean fromSeries){
        JSONObject jsonOB = new JSONObject();
        try
        {
            if(fromSeries){
                jsonOB.put("conference_master_id",conferences.getMasterConferenceId());
                jsonOB.put("recurrence","1");
            }else{
                jsonOB.put("conference_instance_id",conferences.getConferenceInstanceId());
                //if the current conference is recurrent but delete type selected is only this one
                if(conferences.getRecurrence() != null && conferences.getRecurrence().trim().equalsIgnoreCase("1")){
                    jsonOB.put("recurrence","0");
                }
            }
        }
        catch (Exception e){e.printStackTrace();}
        return jsonOB;
    }
    /**
     * Sends the JSON body and repeats the id as a query string, for example
     * ?conference_instance_id= followed by the id. An empty object sends nothing. If the expected
     * id key is absent, getString throws and the catch drops the request without any message.
     */
    private void performDeleteOperations(boolean fromSeries)
    {
        try
        {
            JSONObject parametersList = getDeleteMeetingJson(fromSeries);
            if(parametersList != null)
            {
                if(parametersList.length() > 0){
                    VolleyRequest request = new VolleyRequest();
                    String queryStr = "";
                    if(fromSeries){
                        queryStr = "?conference_master_id="+parametersList.getString("conference_master_id");
                    }else
                    {
                        queryStr = "?conference_instance_id="+parametersList.getString("conference_instance_id");
                    }
                    request.makeJsonObjectRequestOTPDelete(ConferenceDetailsActivityNotification.this, parametersList, "cancelConf", "conference/", TAG, queryStr, callBackDeleteConference);
                }
            }
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Null or empty input gives false. Otherwise the whole text must match
     * android.util.Patterns.PHONE, not just a part of it. Any exception also gives false.
     */
    public static boolean isValidPhoneNo(CharSequence target)
    {
        try{
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
    }catch (Exception e){
    }
        return false;
}

    @Override
    public void showContacts() {

    }

    @Override
    public void showMULTI() {

    }

    @Override
    public void onMULTIDenied() {
    }


    /**
     * Set the call option text and visibility based on role: organizer or participant
     */
    private void initializeCallOptions() {
        // Sets the call option row for the signed-in employee and records the current dial type in
        // dialType for the change-number dialog. It runs from initializeConferenceDetails and
        // again after a successful dial type change. A null organizer id throws here, and the
        // catch leaves the row as it was.
        if (conferences != null) {
            try {
                //Call option
                TextView text_number = (TextView) findViewById(R.id.text_number);
                SecuredSharedPreferences sharedPreferences = NowConferApplication.getSecuredSharedPreferences();

                View pop_up = findViewById(R.id.imgOverflowmenu);
                LinearLayout layout_organizer = (LinearLayout) findViewById(R.id.layout_organizer);
                LinearLayout layout_call = (LinearLayout) findViewById(R.id.layoutInputNumber);
                //If the logged in user is the organizer and the conference is scheduled
                if ((conferences.getOrganizerId().equals(sharedPreferences.getString("employee_id",""))) && (conferences.getStatusId() != null && conferences.getStatusId().trim().equals("1"))) {
                    pop_up.setVisibility(View.VISIBLE);
                    layout_organizer.setVisibility(View.GONE);
                    dialType = conferences.getOrganizerDialTypeId();
                    if (conferences.getOrganizerDialTypeId() != null && conferences.getOrganizerDialTypeId().trim().equals(DIAL_TYPE_DATA)) {
                        text_number.setText(getResources().getString(R.string.data));
                    } else if (conferences.getOrganizerDialTypeId() != null && conferences.getOrganizerDialTypeId().trim().equals(DIAL_TYPE_PSTN)) {
                        //Get country code, mobile number for the employee and populate mobile number
                        SecuredSharedPreferences sharedPreferences2 = NowConferApplication.getSecuredSharedPreferences();
                        String phoneNum = sharedPreferences2.getString("country_code", "");
                        String empMobile = sharedPreferences2.getString("emp_mobile","");
                        if (phoneNum != null && !phoneNum.trim().equals("") &&
                                empMobile != null && !empMobile.trim().equals("")) {
                            text_number.setText("+"+phoneNum + empMobile);
                        }
                    } else if (conferences.getOrganizerDialTypeId() != null && conferences.getOrganizerDialTypeId().trim().equals(DIAL_TYPE_NEW_NUMBER)) {
                        String loggedInUserPrimaryNumber = "";
                        SecuredSharedPreferences sharedPreferences2 = NowConferApplication.getSecuredSharedPreferences();
                        String phoneNum = sharedPreferences2.getString("country_code", "");
                        String empMobile = sharedPreferences2.getString("emp_mobile","");
                        if (phoneNum != null && !phoneNum.trim().equals("") &&
                                empMobile != null && !empMobile.trim().equals("")) {
                            loggedInUserPrimaryNumber = "+"+phoneNum + empMobile;
                        }

                        if (conferences.getOrganizerCallingNumber() != null && !conferences.getOrganizerCallingNumber().trim().equals("")) {
                            // A "+" is added for display when the stored number lacks one. The
                            // result is compared with the "+" + country_code +
                            // emp_mobile form of the registered number.
                            String organizerCallingNumber = conferences.getOrganizerCallingNumber().trim();
                            String finalNumber = organizerCallingNumber.startsWith("+") ? organizerCallingNumber : "+" + organizerCallingNumber;
                            // Example: country_code 1 and emp_mobile 5550100 give +15550100, and a
                            // stored calling number 15550100 becomes the same text once the "+" is
                            // added, so the type drops to 2 in dialType and in the model. The
                            // dialog then preselects the registered option.
                            if(finalNumber.trim().equalsIgnoreCase(loggedInUserPrimaryNumber)){
                                //Change dial type to registered if user selects the same number as the primary profile number
                                dialType = DIAL_TYPE_PSTN;
                                conferences.setOrganizerDialTypeId(DIAL_TYPE_PSTN);
                            }
                            text_number.setText(finalNumber);
                        }else{
                            // With no calling number, the registered number is shown instead and
                            // the dial type stays 4.
                            if(loggedInUserPrimaryNumber != null && !loggedInUserPrimaryNumber.trim().equalsIgnoreCase("")) {
                                text_number.setText(loggedInUserPrimaryNumber);
                            }
                        }
                    }
                } else if ((conferences.getOrganizerId().equals(sharedPreferences.getString("employee_id",""))) && (conferences.getStatusId() != null && conferences.getStatusId().trim().equals("3"))) {
                    pop_up.setVisibility(View.VISIBLE);
                    layout_organizer.setVisibility(View.GONE);

                } else {
                    // Everyone else, including an organizer at a status other than "1" or "3". The
                    // user's own participant entry, if there is one, sets dialType and the text,
                    // the menu is hidden and the organizer block shown. Without a matching entry,
                    // the text and dialType stay unchanged.
                    if (conferences != null && conferences.getParticipantInfo() != null && conferences.getParticipantInfo().size() > 0) {
                        List<ParticipantInfo> part = conferences.getParticipantInfo();
                        if (part != null && part.size() > 0)
                        {
                            for (ParticipantInfo partT : part) {
                                if (partT != null && partT.getParticipantId() != null && partT.getParticipantId().trim().equals(sharedPreferences.getString("employee_id",""))) {
                                    //display call option
                                    if (partT != null && partT.getDialTypeId() != null && !partT.getDialTypeId().trim().equals("")) {
                                        dialType = partT.getDialTypeId();
                                        if (partT.getDialTypeId().trim().equals(DIAL_TYPE_DATA)) {
                                            text_number.setText(getResources().getString(R.string.data));
                                        } else if (partT.getDialTypeId().trim().equals(DIAL_TYPE_PSTN)) {
                                            //Get country code, mobile number for the employee and populate mobile number
                                            SecuredSharedPreferences sharedPreferences2 = NowConferApplication.getSecuredSharedPreferences();
                                            String phoneNum = sharedPreferences2.getString("country_code", "");
                                            String empMobile = sharedPreferences2.getString("emp_mobile","");
                                            if (phoneNum != null && !phoneNum.trim().equals("") && empMobile != null && !empMobile.trim().equals("")) {
                                                text_number.setText("+"+phoneNum +empMobile);
                                            }
                                        } else if (partT.getDialTypeId().trim().equals(DIAL_TYPE_NEW_NUMBER)) {
                                            //If the user selects number as registered number communicate that on UI
                                            String loggedInUserPrimaryNumber = "";
                                            SecuredSharedPreferences sharedPreferences2 = NowConferApplication.getSecuredSharedPreferences();
                                            String phoneNum = sharedPreferences2.getString("country_code", "");
                                            String empMobile = sharedPreferences2.getString("emp_mobile","");
                                            if (phoneNum != null && !phoneNum.trim().equals("") &&
                                                    empMobile != null && !empMobile.trim().equals("")) {
                                                loggedInUserPrimaryNumber = "+"+phoneNum + empMobile;
                                            }
                                            if (partT.getParticipantCallingNumber() != null && !partT.getParticipantCallingNumber().trim().equals("")) {
                                                // parseJSOnObject stores participant numbers without
                                                // "+", so one is always added here. The organizer
                                                // branch checks for an existing "+" first.
                                                String finalNumber = "+" + partT.getParticipantCallingNumber();
                                                if(finalNumber.trim().equalsIgnoreCase(loggedInUserPrimaryNumber)){
                                                    //Change dial type to registered if user selects the same number as the primary profile number
                                                    dialType = DIAL_TYPE_PSTN;
                                                    partT.setDialTypeId(DIAL_TYPE_PSTN);
                                                }
                                                text_number.setText(finalNumber);
                                            }else{
                                                if(phoneNum != null && !phoneNum.trim().equals("") && empMobile != null && !empMobile.trim().equals("")) {
                                                    text_number.setText("+"+phoneNum + empMobile);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    pop_up.setVisibility(View.GONE);
                    layout_organizer.setVisibility(View.VISIBLE);
                }
                //Input number section only for scheduled conferences
                if (conferences != null && conferences.getStatusId() != null && conferences.getStatusId().trim().equals("1")) {
                    layout_call.setVisibility(View.VISIBLE);
                } else {
                    layout_call.setVisibility(View.GONE);
                }
            }catch (Exception e)
                {
                 e.printStackTrace();
                }
        }
    }

}
