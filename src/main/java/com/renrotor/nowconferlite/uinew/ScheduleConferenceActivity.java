package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment;
import com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise;
import com.renrotor.nowconferlite.interfaces.TimerCallback;
import com.renrotor.nowconferlite.objects.Conferences;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.ui.MainActivityPermissionDispatcher;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.utilsnew.SekizbitSwitch;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends XmppActivity, whose xmppConnectionService field is read below and whose permission hooks
 * showContacts, showMULTI, onMULTIDenied and onBackendConnected are overridden at the end of the
 * class.
 */
public class ScheduleConferenceActivity extends XmppActivity {

    private static final String TAG = ScheduleConferenceActivity.class.getSimpleName();
    /**
     * Chosen date in day-month-year order: unpadded when it comes from the date picker,
     * zero-padded when restored from a stored conference.
     */
    private String conferenceDateSelected = "";
    /**
     * Labels for date, duration and start time. areRequiredFieldsFilled checks their text rather
     * than the model, so any code that changes one of these values must update its label before
     * calling it.
     */
    private TextView date_tv = null, duration_tv = null, start_time_tv = null;
    /**
     * Built lazily by repeatConference; every caller sets it to null first, so each opening builds
     * a fresh dialog whose day toggles start cleared and are then set from the current recurrence
     * sources.
     */
    private Dialog repeatDialog = null;
    /**
     * Start datetime of the loaded conference, captured in populateOldConferenceDetails;
     * ScheduleConference splits it into date and HH:mm and compares both with the new start to
     * detect an unchanged time.
     */
    String oldStartDateTime = "";
    /**
     * Recurrence flag of the loaded conference, "0" for a new one; editConference reads it to
     * decide whether the whole-series checkbox is offered.
     */
    String oldRecurrence = "0";
    /**
     * Recurrence string of the loaded conference in type|days|Occurences:n form.
     * getEditConferenceJson sends it as old_recurrence_pattern and compares it with the current
     * string, repeatConference uses it as a fallback source, and unticking repeat clears it.
     */
    String oldRecurrenceString = "";
    /**
     * Date, time, duration and time zone handed to the Utility pickers; the time picker's callback
     * replaces the whole object with the one it returns.
     */
    ModelConferenceParams params = new ModelConferenceParams();
    /**
     * Conference to copy or edit, set through setConferenceDetails before the screen starts; null
     * means a new conference. A non-blank server id selects the copy path, a master id the edit
     * path, and either a server id or an instance id triggers the restore in onCreate.
     */
    public static Conferences oldConference = null;
    /**
     * Model the form writes into and the JSON builders read from. Once a stored conference is
     * restored, populateOldConferenceDetails points this field at that same object, so later edits
     * mutate it in place.
     */
    Conferences conference = new Conferences();
    /**
     * Recent participants from the server, matched to phone-book ids; callbackRecentContacts
     * replaces its contents and the add-participants paths pass it to the contacts screens as the
     * recentContacts extra.
     */
    public static ArrayList<ParticipantInfo> recentContacts = new ArrayList<>();
    /**
     * Third fallback source for the repeat dialog's initial selection; unticking repeat clears it.
     */
    String recurrencePattern = "";
    /**
     * Participant list as loaded from the stored conference, the baseline getEditConferenceJson
     * diffs against to build add_participant_info and del_participant_info.
     */
    List<ParticipantInfo> oldParticipantInfo = new ArrayList<ParticipantInfo>();
    /**
     * One-shot guard for the repeat checkbox: while false, the next change only resets it to true
     * instead of opening the dialog or clearing recurrence, which lets
     * populateOldConferenceDetails tick the box programmatically.
     */
    boolean showDialog = true;
    /**
     * Whole-series choice made in the edit confirmation dialog, reused when the conflict dialog
     * resends an edit with confirmation flag 1.
     */
    boolean editCompleteSeries = false;
    /**
     * Request code for both contacts screens; onActivityResult ignores results that carry any
     * other code.
     */
    private final int requestCode_ContactsActivity = 1;
    /**
     * True when preferences hold a non-blank enterprise_id; it selects ContactsActivityEnterprise
     * over ContactsActivity and enables the participant id rewrite done before that screen is
     * launched.
     */
    boolean isEnterprise = false;
    String enterprise_id = "";
    /**
     * Raw start, end and time zone of the loaded conference, kept unformatted so
     * getEditConferenceJson can send them as old_start_datetime and old_end_datetime next to the
     * new values.
     */
    String startDateTimeOldOriginal = "";
    String endDateTimeOldOriginal = "";
    String timeZoneOldOriginal = "";

    /**
     * Phone-book snapshot taken at creation; mapContactsWithIds prefers it over asking the service
     * again whenever it has entries.
     */
    ConcurrentHashMap<Long, Contact> phoneBookHash = null;

    /**
     * Builds the form: greets the user from preferences, sets a 60 minute default duration and a
     * start three minutes from now, wires every control, then either restores oldConference or
     * clears phone-book selections for a fresh conference, and finally requests recent contacts
     * and sets the schedule button state from the filled values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_conference);

        setStatusBarGradiant(ScheduleConferenceActivity.this);
        editCompleteSeries = false;
        // The support action bar may be absent for this theme; any failure is ignored and the
        // screen keeps whatever bar it has.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {

        }

        date_tv = (TextView) findViewById(R.id.date_tv);
        duration_tv = (TextView) findViewById(R.id.duration_tv);
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);

        LinearLayout date_layout = (LinearLayout) findViewById(R.id.date_layout);
        LinearLayout start_time_ll = (LinearLayout) findViewById(R.id.start_time_ll);
        LinearLayout add_participans_ll = (LinearLayout) findViewById(R.id.add_participants_ll);
        LinearLayout advance_layout = (LinearLayout) findViewById(R.id.advance_layout);
        LinearLayout advanced_hidden_layout = (LinearLayout) findViewById(R.id.advanced_hidden_layout);
        ImageView show_layout_iv = (ImageView) findViewById(R.id.show_layout_iv);
        ImageView hide_layout_iv = (ImageView) findViewById(R.id.hide_layout_iv);
        final Drawable flatBorderDrawable = getResources().getDrawable(R.drawable.edittext_bg_no_round);
        final Drawable roundBorderDrawable = getResources().getDrawable(R.drawable.edittext_bg_grey);
        Button business_btn = (Button) findViewById(R.id.business_btn);
        Button personal_btn = (Button) findViewById(R.id.personal_btn);
        Button scheduleButton = (Button) findViewById(R.id.scheduleButton);
        ImageView repeat_edit = (ImageView) findViewById(R.id.repeat_edit);
        CheckBox repeat_cb = (CheckBox) findViewById(R.id.repeat_cb);
        AnimationUtils.loadAnimation(this, R.anim.view_show);
        AnimationUtils.loadAnimation(this, R.anim.view_hide);
        View backArrowImageView = (ImageView) findViewById(R.id.backArrowImageView);
        TextView person_name = (TextView) findViewById(R.id.person_name);

        // Enterprise mode follows from a non-blank enterprise_id. The greeting uses only the first
        // space-separated word of first_name, so "<first> <last>" yields "Hi <first>, ", while a
        // blank name gives "Hi,". A preference failure is only logged and leaves both defaults in
        // place.
        try {
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            //Retrieve the values
            enterprise_id = prefs.getString("enterprise_id", "");
            if (enterprise_id != null && !enterprise_id.trim().equalsIgnoreCase("")) {
                isEnterprise = true;
            } else {
                isEnterprise = false;
            }
            String employee_name = prefs.getString("first_name", "");
            if (employee_name != null && !employee_name.trim().equalsIgnoreCase("")) {
                person_name.setText("Hi " + employee_name.split(" ")[0] + ", ");
            } else {
                person_name.setText("Hi,");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The phone book may be null when the service has not loaded it yet;
            // mapContactsWithIds then falls back to the service's current book or a synchronous
            // load.
            phoneBookHash = XmppConnectionService.getInstance().getPhoneBook();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default duration is 1 h 0 min, so maxMinutes = 1*60 + 0 = 60 and the label reads "60
        // minutes". Hours and minutes go to both params and the model because the duration picker
        // is seeded from the model's values.
        try {
            params.durationHour = 1;
            params.durationMinute = 0;

            conference.setDurationHour(params.durationHour);
            conference.setDurationMinute(params.durationMinute);


            int maxMinutes = (params.durationHour * 60) + params.durationMinute;
            String data = maxMinutes + "";
            conference.setDuration(data);
            duration_tv.setText(data + " minutes");
            try {
                // Time zone for the time picker; selectTime later replaces it with the old
                // conference's zone when one is present.
                params.time_zone = com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }
        backArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Adds a ripple overlay to the schedule button; purely visual and independent of its
        // enabled state.
        MaterialRippleLayout.on(scheduleButton)
                .rippleColor(getResources().getColor(R.color.ripplecolor))
                .rippleAlpha(0.2f)
                .rippleOverlay(true)
                .rippleHover(false)
                .create();
        // set date
        Calendar cal = Calendar.getInstance();
        // The default start lies three minutes ahead of now, so a form submitted right away does
        // not start at a time that has already passed.
        cal.add(Calendar.MINUTE, 3);
        String month = Config.getDateString(Config.dateFormatMonth, cal.getTime());
        // Day and 1-based month are zero-padded to two digits, e.g. day 7 and Calendar.MONTH 2
        // give "07" and "03".
        String day = cal.get(Calendar.DAY_OF_MONTH) > 9 ? cal.get(Calendar.DAY_OF_MONTH) + "" : "0" + cal.get(Calendar.DAY_OF_MONTH);
        String dateMonth = ((cal.get(Calendar.MONTH) + 1) > 9 ? (cal.get(Calendar.MONTH)+1) + "" : "0" + (cal.get(Calendar.MONTH)+1));
        String date = day + " " + month;
        date_tv.setText(date);
        // The model's start date takes the Config.dateEndFormat text here, while params.start_date
        // is overwritten a few steps later with a year-month-day string built by hand.
        String startDate = Config.getDateString(Config.dateEndFormat, cal.getTime());
        params.start_date = startDate;
        conference.setStartDate(params.start_date);

        int hour = cal.get(Calendar.HOUR);
        int hour24 = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String minuteStr = (minute > 9) ? "" + minute : "0" + minute;
        String am = "AM";
        // The AM/PM suffix follows the 24-hour value while the time itself stays 24-hour, e.g.
        // 14:05 shows "14:05 PM" and 09:05 shows "09:05 AM"; the model keeps only "14:05", the
        // shape validateData splits on ':'.
        if (hour24 >= 12) {
            am = "PM";
        }
        String time = hour24 > 9 ? hour24 + ":" + minuteStr : "0" + hour24 + ":" + minuteStr;
        conference.setStartTime(time);
        String timeDisplay = time + " " + am;
        start_time_tv.setText(timeDisplay);
        // Zero-padded year-month-day, the same shape the date picker writes into params.
        String startingTid = cal.get(Calendar.YEAR) + "-" + dateMonth + "-" + day;
        params.start_date = startingTid;
        date_layout.setOnClickListener(dateChangeListener);
        duration_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDuration();
            }
        });
        start_time_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime();
            }
        });
        // Advanced options start visible because the default conference type is business ("2").
        advance_layout.setVisibility(View.VISIBLE);
        SekizbitSwitch sekizbitSwitch = new SekizbitSwitch(findViewById(R.id.sekizbit_switch));
        Button left = (Button) findViewById(R.id.sekizbit_switch_btn_left);
        Button right = (Button) findViewById(R.id.sekizbit_switch_btn_right);

        // Only a new conference gets the business default here; for a stored one
        // populateOldConferenceDetails sets the switch from the saved type.
        if (oldConference == null) {
            sekizbitSwitch.setSelected(0);
        }
        // Switch index 0 maps to business and any other index to personal, reusing the buttons'
        // click handlers so both controls keep the same styling and model side effects.
        sekizbitSwitch.setOnChangeListener(new SekizbitSwitch.OnSelectedChangeListener() {
            @Override
            public void OnSelectedChange(SekizbitSwitch sekizbitSwitch) {
                if (sekizbitSwitch.getCheckedIndex() == 0) {
                    business_btn.performClick();
                } else {
                    personal_btn.performClick();
                }
            }
        });

        // Business sets type "2" and shows the advanced options. If a recurrence string is still
        // stored (not blank and not the text "null"), recurrence is switched back to "1" and the
        // badge shown, undoing the reset a personal click made while the pattern was kept.
        business_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advance_layout.setVisibility(View.VISIBLE);
                business_btn.setTextColor(Color.WHITE);
                personal_btn.setTextColor(getResources().getColor(R.color.inactive_color));
                business_btn.setBackground(getResources().getDrawable(R.drawable.blue_bg_blue_borders_round));
                personal_btn.setBackground(getResources().getDrawable(R.drawable.white_bg_blue_borders_round_1));
                conference.setConferenceType("2");

                try {
                    if (conference.getRecurrenceString() != null && !conference.getRecurrenceString().trim().equals("") && !conference.getRecurrenceString().trim().equalsIgnoreCase("null")) {
                        conference.setRecurrence("1");
                        TextView recurring_count = (TextView) findViewById(R.id.recurring_count);
                        recurring_count.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        });
        // Personal sets type "1", hides and collapses the advanced options and forces recurrence
        // "0" but leaves the recurrence string, so switching back to business can restore it.
        // getAddConferenceJson also strips recurrence for type "1".
        personal_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advance_layout.setVisibility(View.GONE);
                personal_btn.setTextColor(Color.WHITE);
                business_btn.setTextColor(getResources().getColor(R.color.inactive_color));
                business_btn.setBackground(getResources().getDrawable(R.drawable.white_bg_blue_borders_round));
                personal_btn.setBackground(getResources().getDrawable(R.drawable.blue_bg_blue_borders_round_1));
                hide_layout_iv.performClick();

                TextView recurring_count = (TextView) findViewById(R.id.recurring_count);
                recurring_count.setVisibility(View.GONE);
                conference.setRecurrence("0");
                conference.setConferenceType("1");
            }
        });
        // Tapping the whole row toggles the section by forwarding the tap to whichever of the two
        // arrow icons is currently showing.
        advance_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show_layout_iv.getVisibility() == View.VISIBLE) {
                    show_layout_iv.performClick();
                } else {
                    hide_layout_iv.performClick();
                }
            }
        });

        // Expanding swaps the arrows, flattens the row border and shows the hidden options; the
        // collapse handler below reverses all four changes.
        show_layout_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_layout_iv.setVisibility(View.GONE);
                hide_layout_iv.setVisibility(View.VISIBLE);
                advance_layout.setBackground(flatBorderDrawable);
                advanced_hidden_layout.setVisibility(View.VISIBLE);
            }
        });

        hide_layout_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_layout_iv.setVisibility(View.VISIBLE);
                hide_layout_iv.setVisibility(View.GONE);
                advance_layout.setBackground(roundBorderDrawable);
                advanced_hidden_layout.setVisibility(View.GONE);
            }
        });

        // Opens the participant picker. From Android M on, a missing READ_CONTACTS grant sends the
        // request through MainActivityPermissionDispatcher instead of launching anything; with the
        // grant, or on older versions, the picker starts for a result under
        // requestCode_ContactsActivity.
        add_participans_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(ScheduleConferenceActivity.this,
                            android.Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        MainActivityPermissionDispatcher.showContactsWithCheck(ScheduleConferenceActivity.this);
                    } else {
                        Intent contactsIntent;
                        if (!isEnterprise) {
                            contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivity.class);
                        } else {
                            contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivityEnterprise.class);
                            // Enterprise mode rewrites participant ids before launch: any entry
                            // with a real enterprise id, and any entry whose id is already 0, gets
                            // the user's enterprise_id and a fresh id taken from the clock. Other
                            // entries pass through unchanged, and the rebuilt list replaces the
                            // model's list before it is sent as alreadyAddedParticipants.
                            ArrayList<ParticipantInfo> participantInfoList = conference.getParticipantInfo();
                            ArrayList<ParticipantInfo> participantInfoList2 = new ArrayList<>();
                            if (participantInfoList != null && participantInfoList.size() > 0) {
                                for (ParticipantInfo pi : participantInfoList) {
                                    // An enterprise id that is neither null nor the text "null"
                                    // zeroes the id, so the branch below reassigns it.
                                    if (pi != null && pi.getEnterpriseId() != null && !pi.getEnterpriseId().trim().equals("null")) {
                                        pi.setId(0);
                                    }
                                    if (pi != null && pi.getId() == 0) {
                                        pi.setEnterpriseId(enterprise_id);
                                        String primaryNumber = pi.getParticipantId();
                                        // Sleeping 5 ms before reading currentTimeMillis keeps
                                        // successive ids apart, so three rewritten entries get ids
                                        // about 5 ms or more apart instead of possibly sharing one
                                        // millisecond.
                                        try {
                                            Thread.sleep(5);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        long tempNumber = System.currentTimeMillis();
                                        pi.setId(tempNumber);
                                        participantInfoList2.add(pi);
                                    } else {
                                        participantInfoList2.add(pi);
                                    }
                                }
                            }
                            conference.setParticipantInfo(participantInfoList2);
                        }
                        // addParticipants is set on every launch; refreshSelectedParticipants only
                        // when copying a conference that has a server id. recentContacts and the
                        // current participants travel as parcelable lists so the picker can show
                        // them.
                        contactsIntent.putExtra("addParticipants", true);
                        if (oldConference != null && oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) {
                            contactsIntent.putExtra("refreshSelectedParticipants", true);
                        }
                        contactsIntent.putParcelableArrayListExtra("recentContacts", recentContacts);
                        contactsIntent.putParcelableArrayListExtra("alreadyAddedParticipants", conference.getParticipantInfo());
                        startActivityForResult(contactsIntent, requestCode_ContactsActivity);
                    }
                } else {
                    // Pre-M devices need no runtime grant, so the picker starts directly; unlike
                    // the branch above, participant ids are not rewritten for enterprise mode.
                    Intent contactsIntent;
                    if (!isEnterprise) {
                        contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivity.class);
                    } else {
                        contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivityEnterprise.class);
                    }
                    contactsIntent.putExtra("addParticipants", true);
                    if (oldConference != null && oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) {
                        contactsIntent.putExtra("refreshSelectedParticipants", true);
                    }
                    contactsIntent.putParcelableArrayListExtra("recentContacts", recentContacts);
                    contactsIntent.putParcelableArrayListExtra("alreadyAddedParticipants", conference.getParticipantInfo());
                    startActivityForResult(contactsIntent, requestCode_ContactsActivity);
                }
            }
        });

        // Ticking repeat opens a fresh repeat dialog; unticking clears every stored recurrence
        // source, hides the badge and edit icon and sets recurrence "0". When showDialog is false
        // the change came from code and is swallowed once.
        repeat_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (showDialog) {
                    if (isChecked) {
                        repeatDialog = null;
                        repeatConference(repeat_cb, repeat_edit);
                    } else {
                        TextView recurring_count = (TextView) findViewById(R.id.recurring_count);
                        recurring_count.setVisibility(View.GONE);
                        recurrencePattern = "";
                        oldRecurrenceString = "";
                        conference.setRecurrence("0");
                        conference.setRecurrenceString("");
                        repeat_edit.setVisibility(View.GONE);
                    }
                } else {
                    showDialog = true;
                }
            }
        });

        // Every branch sets repeatDialog to null, so the else path runs each time and
        // repeatConference rebuilds the dialog from the current recurrence state.
        repeat_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conference != null && conference.getRecurrence() != null && conference.getRecurrence().trim().equalsIgnoreCase("1")) {
                    if (conference.getRecurrenceString() != null && !conference.getRecurrenceString().trim().equalsIgnoreCase("")) {
                        repeatDialog = null;
                    } else {
                        repeatDialog = null;
                    }
                } else {
                    repeatDialog = null;
                }
                if (repeatDialog != null) {
                    repeatDialog.show();
                } else {
                    repeatConference(repeat_cb, repeat_edit);
                }
            }
        });

        // Dispatch by oldConference: a server id means the conference is scheduled again as a new
        // one, a master id means an edit behind a confirmation dialog, and neither means a fresh
        // add. The isEnabled check repeats the gate set by areRequiredFieldsFilled.
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (scheduleButton.isEnabled()) {
                    if (oldConference != null && oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) {
                        ScheduleConference(0, false);
                    } else if (oldConference != null && oldConference.getMasterConferenceId() != null && !oldConference.getMasterConferenceId().trim().equalsIgnoreCase("")) {
                        editConference();
                    } else {
                        // New conference: validateData writes start and end onto the model and may
                        // reject with a toast; the add request is posted only for a non-empty JSON
                        // object, since getAddConferenceJson returns whatever it built before an
                        // exception.
                        if (validateData()) {
                            JSONObject jsonObj = getAddConferenceJson(0, false);
                            if (jsonObj != null && jsonObj.length() > 0)
                                new VolleyRequest().makeJsonObjectRequestOTP(ScheduleConferenceActivity.this, jsonObj, "addConf", "conference/", TAG, callbackAddConference);
                        }
                    }
                }
            }
        });

        // Time zone precedence: the old conference's non-blank zone, else the system zone name,
        // else the fixed "GMT+05:30" when the system lookup throws.
        String timeZoneTemp = "";
        if (oldConference != null && oldConference.getTimeZone() != null && !oldConference.getTimeZone().trim().equals("")) {
            timeZoneTemp = oldConference.getTimeZone();
        } else {
            try {
                timeZoneTemp = com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName();
            } catch (Exception e) {
                timeZoneTemp = "GMT+05:30";
                e.printStackTrace();
            }
        }
        conference.setTimeZone(timeZoneTemp);
        // Type "2" matches the business default chosen above; populateOldConferenceDetails may
        // overwrite it from the stored conference.
        conference.setConferenceType("2");
        // The button starts disabled; areRequiredFieldsFilled at the end of onCreate enables it
        // once participants, date, time and a non-zero duration are all present.
        scheduleButton.setEnabled(false);
        // A server id or instance id marks a stored conference whose values are restored into the
        // form. If restoring throws, the UPDATE mode and the participant mapping below are
        // skipped.
        if (oldConference != null && ((oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) || (oldConference.getConferenceInstanceId() != null && !oldConference.getConferenceInstanceId().trim().equalsIgnoreCase("")))) {
            boolean tempRetVal = populateOldConferenceDetails(oldConference);
            if (tempRetVal) {
                // An instance id means a single stored occurrence is being updated: the button
                // reads UPDATE, the name field stops accepting typed input, and the
                // business/personal switch is locked by making both halves unclickable and
                // dropping its listener.
                if (oldConference.getConferenceInstanceId() != null && !oldConference.getConferenceInstanceId().trim().equalsIgnoreCase("")) {
                    scheduleButton.setText("UPDATE");
                    final EditText conference_name_et = (EditText) findViewById(R.id.conference_name_et);
                    final LinearLayout conference_name_ll = (LinearLayout) findViewById(R.id.conference_name_ll);

                    conference_name_et.setKeyListener(null);
                    left.setClickable(false);
                    right.setClickable(false);
                    sekizbitSwitch.setOnChangeListener(null);

                    conference_name_ll.setBackground(getResources().getDrawable(R.drawable.edittext_bg_grey_renew));
                }
                // Participants are matched to phone-book ids in the background; their count label
                // was already set by populateOldConferenceDetails.
                mapOldConferenceParticipantList();
            }
        } else {
            // For a fresh conference a worker thread clears leftover selection flags on every
            // phone-book contact and its inner contacts, so the picker starts with nothing ticked.
            // The progress overlay covers the form until the thread posts back to the UI thread.
            final View progressLayout = findViewById(R.id.progressLayout);
            progressLayout.setVisibility(View.VISIBLE);
            Thread readPhoneBookContacts = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (xmppConnectionService != null) {
                            ConcurrentHashMap<Long, Contact> lcontacts = xmppConnectionService.getPhoneBook();
                            // A phone book the service has not loaded yet is read synchronously
                            // here on the worker thread.
                            if (lcontacts == null) {
                                lcontacts = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
                            }

                            if (lcontacts != null && lcontacts.size() > 0) {
                                for (Map.Entry<Long, Contact> entry : lcontacts.entrySet()) {
                                    Contact con = entry.getValue();
                                    // Both branches clear the inner contacts' flags and only the
                                    // top-level flag depends on the branch, so every visited flag
                                    // ends up false.
                                    if (con.isSelected) {
                                        con.isSelected = false;
                                        if (con.innerContacts.size() > 0) {
                                            for (Contact conInner : con.innerContacts) {
                                                if (conInner.isSelected) {
                                                    conInner.isSelected = false;
                                                }
                                            }
                                        }
                                    } else {
                                        if (con.innerContacts.size() > 0) {
                                            for (Contact conInner : con.innerContacts) {
                                                if (conInner.isSelected) {
                                                    conInner.isSelected = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });
            readPhoneBookContacts.start();
        }
        // Recent contacts load asynchronously and land in callbackRecentContacts; the final call
        // sets the button for the defaults or the restored values.
        getRecentContacts();
        areRequiredFieldsFilled();
    }


    /**
     * Numbers the old participants 1..n, matches them to phone-book contacts on a worker thread
     * and replaces the model's participant list with the mapped entries. The overlay is shown
     * before the thread starts and hidden from it through runOnUiThread. Does nothing when the
     * stored conference has no participants, and exceptions raised before the thread starts are
     * swallowed.
     */
    private void mapOldConferenceParticipantList() {
        try {
            if (oldConference.getParticipantInfo() != null && oldConference.getParticipantInfo().size() > 0) {
                final View progressLayout = findViewById(R.id.progressLayout);
                progressLayout.setVisibility(View.VISIBLE);
                Thread threadMapParticipants = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<ParticipantInfo> pInfo = oldConference.getParticipantInfo();
                        HashMap<Integer, ParticipantInfo> participantOldMap = new HashMap<>();
                        for (int i = 0; i < pInfo.size(); i++) {
                            participantOldMap.put(i + 1, pInfo.get(i));
                        }

                        // mapContactsWithIds returns a new map holding every input entry, matched
                        // ones now carrying a contact id, and removes the matched entries from the
                        // map passed in.
                        participantOldMap = mapContactsWithIds(participantOldMap);
                        if (participantOldMap != null && participantOldMap.size() > 0) {
                            ArrayList<ParticipantInfo> participantNew = new ArrayList<>();
                            for (int key : participantOldMap.keySet()) {
                                participantNew.add(participantOldMap.get(key));
                            }
                            if (participantNew.size() > 0) {
                                conference.setParticipantInfo(participantNew);
                            }
                        } else {
                            participantOldMap.putAll(participantOldMap);
                        }
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                threadMapParticipants.start();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Same mapping as mapOldConferenceParticipantList, without the overlay, followed by starting
     * the participant picker from the worker thread with the mapped list as
     * alreadyAddedParticipants. showContacts uses it for stored conferences so the picker receives
     * participants that already carry phone-book ids.
     */
    private void mapOldConferenceParticipantListCall() {
        try {
            if (oldConference.getParticipantInfo() != null && oldConference.getParticipantInfo().size() > 0) {
                Thread threadMapParticipants = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<ParticipantInfo> pInfo = oldConference.getParticipantInfo();
                        HashMap<Integer, ParticipantInfo> participantOldMap = new HashMap<>();
                        for (int i = 0; i < pInfo.size(); i++) {
                            participantOldMap.put(i + 1, pInfo.get(i));
                        }

                        participantOldMap = mapContactsWithIds(participantOldMap);
                        if (participantOldMap != null && participantOldMap.size() > 0) {
                            ArrayList<ParticipantInfo> participantNew = new ArrayList<>();
                            for (int key : participantOldMap.keySet()) {
                                participantNew.add(participantOldMap.get(key));
                            }
                            if (participantNew.size() > 0) {
                                conference.setParticipantInfo(participantNew);
                            }
                        } else {
                            participantOldMap.putAll(participantOldMap);
                        }
                        try {
                            Intent contactsIntent;
                            if (!isEnterprise) {
                                contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivity.class);
                            } else {
                                contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivityEnterprise.class);
                            }
                            contactsIntent.putExtra("addParticipants", true);
                            if (oldConference != null && oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) {
                                contactsIntent.putExtra("refreshSelectedParticipants", true);
                            }
                            contactsIntent.putParcelableArrayListExtra("recentContacts", recentContacts);
                            contactsIntent.putParcelableArrayListExtra("alreadyAddedParticipants", conference.getParticipantInfo());
                            startActivityForResult(contactsIntent, requestCode_ContactsActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                threadMapParticipants.start();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Posts the recentContacts request from a worker thread; the response is handled in
     * callbackRecentContacts.
     */
    public void getRecentContacts() {
        Thread threadMapParticipants = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("", "");
                    new VolleyRequest().makeJsonObjectRequestOTP(ScheduleConferenceActivity.this, jsonObj, "recentContacts", "conference/", TAG, callbackRecentContacts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        threadMapParticipants.start();
    }

    /**
     * Rebuilds recentContacts from a success response: each non-empty object in data yields a
     * participant from participant_id, mobile_number and email_id, missing keys becoming empty
     * strings. The list is then run through mapContactsWithIds and replaces the static list.
     * Result codes 410, 303 and 400 skip parsing, and a parse failure is only logged, leaving the
     * previous list.
     */
    ApiResultCallback callbackRecentContacts = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String content, int resultCode) {
            final View progressLayout = findViewById(R.id.progressLayout);
            // The overlay is shown on every response, including the skipped result codes, and
            // hidden again at the end of this method.
            progressLayout.setVisibility(View.VISIBLE);
            if (resultCode == 410 || resultCode == 303 || resultCode == 400) {
            } else {
                try {

                    JSONObject jsonObject = new JSONObject(content);
                    String status = jsonObject.has("status") ? jsonObject.getString("status") : "";

                    // Only status "success" in any letter case is used; other statuses are ignored
                    // without a message.
                    if (status != null && !status.trim().equalsIgnoreCase("")) {
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray recentContactsArray = jsonObject.has("data") ? jsonObject.getJSONArray("data") : null;
                            if (recentContactsArray != null && recentContactsArray.length() > 0) {
                                ArrayList<ParticipantInfo> contactsArray = new ArrayList<>();
                                // A malformed element is logged and skipped, so one bad record
                                // does not drop the rest of the list.
                                for (int i = 0; i < recentContactsArray.length(); i++) {
                                    try {
                                        JSONObject obj = recentContactsArray.getJSONObject(i);
                                        if (obj != null && obj.length() > 0) {
                                            String participantId = obj.has("participant_id") ? obj.getString("participant_id") : "";
                                            String mobileNumber = obj.has("mobile_number") ? obj.getString("mobile_number") : "";
                                            String emailId = obj.has("email_id") ? obj.getString("email_id") : "";
                                            ParticipantInfo pi = new ParticipantInfo();
                                            pi.setMobileNumber(mobileNumber);
                                            pi.setEmailId(emailId);
                                            pi.setParticipantId(participantId);
                                            contactsArray.add(pi);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (contactsArray.size() > 0) {
                                    try {
                                        HashMap<Integer, ParticipantInfo> participantOldMap = new HashMap<>();
                                        ArrayList<ParticipantInfo> pInfo = new ArrayList<ParticipantInfo>();
                                        pInfo.addAll(contactsArray);
                                        for (int i = 0; i < pInfo.size(); i++) {
                                            participantOldMap.put(i + 1, pInfo.get(i));
                                        }
                                        // Keys 1..n only give mapContactsWithIds stable handles by
                                        // which it removes matched entries.
                                        participantOldMap = mapContactsWithIds(participantOldMap);
                                        if (participantOldMap != null && participantOldMap.size() > 0) {
                                            ArrayList<ParticipantInfo> participantNew = new ArrayList<>();
                                            for (int key : participantOldMap.keySet()) {
                                                participantNew.add(participantOldMap.get(key));
                                            }
                                            if (participantNew.size() > 0) {
                                                // clear followed by addAll keeps the same static
                                                // list object, so code holding a reference to it
                                                // sees the new contents.
                                                recentContacts.clear();
                                                recentContacts.addAll(participantNew);
                                            }
                                        } else {
                                            recentContacts.clear();
                                            recentContacts.addAll(contactsArray);
                                            participantOldMap.putAll(participantOldMap);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hides the overlay directly and, if that throws, retries the same call on the UI
            // thread.
            try {
                progressLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressLayout.setVisibility(View.GONE);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies the input into the result, then walks the phone book and, for each participant whose
     * email or mobile number matches a contact, sets the participant's id to the top-level
     * contact's id. Matched entries are removed from the caller's map so later contacts cannot
     * claim them. Contacts with inner contacts are checked through each inner one; others through
     * their own first email, or failing that their first phone number. An exception stops the walk
     * and returns what was matched so far.
     */
    private HashMap<Integer, ParticipantInfo> mapContactsWithIds(HashMap<Integer, ParticipantInfo> participantOldMap) {
        HashMap<Integer, ParticipantInfo> participantMapNew = new HashMap<>();
        participantMapNew.putAll(participantOldMap);
        try {
            XmppConnectionService xcs = XmppConnectionService.getInstance();
            ConcurrentHashMap<Long, Contact> phoneBookContactsHash = new ConcurrentHashMap<>();
            // Phone-book source: the snapshot from onCreate when it has entries, else a copy of
            // the service's book, else a synchronous load that may itself return null, in which
            // case nothing is matched and the copy of the input is returned.
            if (phoneBookHash != null && (phoneBookHash == null || phoneBookHash.size() != 0)) {
                phoneBookContactsHash = new ConcurrentHashMap<>(phoneBookHash);
            } else {
                if (xcs.getPhoneBook() != null && xcs.getPhoneBook().size() > 0) {
                    phoneBookContactsHash = new ConcurrentHashMap<>(xcs.getPhoneBook());
                }

                if (phoneBookContactsHash.size() == 0) {
                    phoneBookContactsHash = xcs.initilizePhoneBookContactsWithoutThread();
                }
            }
            if (phoneBookContactsHash != null && phoneBookContactsHash.size() > 0) {
                // Only the first email and the first phone number of each contact take part in
                // matching.
                for (Long key : phoneBookContactsHash.keySet()) {
                    final Contact parentContact = phoneBookContactsHash.get(key);
                    if (parentContact.innerContacts.size() > 0) {
                        for (Contact contact : parentContact.innerContacts) {
                            // Email wins over phone: a contact with any email is compared only by
                            // its first address, case-sensitively against the trimmed participant
                            // email, and the first match ends the search for that contact.
                            if (contact.getEmails().size() > 0) {
                                String emailId = contact.getEmails().get(0).getAddress();
                                // Keys are copied into a separate set so entries can be removed
                                // from participantOldMap during the loop without a
                                // ConcurrentModificationException.
                                Set<Integer> participantKeys = new HashSet<>();
                                participantKeys.addAll(participantOldMap.keySet());
                                if (participantKeys.size() > 0) {
                                    for (int i : participantKeys) {
                                        ParticipantInfo pi = null;
                                        if (participantOldMap.containsKey(i)) {
                                            pi = participantOldMap.get(i);
                                        }
                                        if (pi != null && pi.getEmailId() != null && pi.getEmailId().trim().equals(emailId)) {
                                            pi.setId(parentContact.getId());
                                            participantMapNew.put(i, pi);
                                            participantOldMap.remove(i);
                                            break;
                                        }
                                    }
                                }
                            } else if (contact.getPhoneNumbers().size() > 0) {
                                // Compared number: the normalized form of the inner contact's
                                // first number or, when that is null, the parent's first raw
                                // number with dashes and spaces removed.
                                String phoneNumber = contact.getPhoneNumbers().get(0).getNormalizedNumber();
                                if (phoneNumber == null) {
                                    phoneNumber = parentContact.getPhoneNumbers().get(0).getNumber();
                                    phoneNumber = phoneNumber.replaceAll("-", "");
                                    phoneNumber = phoneNumber.replaceAll(" ", "");
                                }
                                Set<Integer> participantKeys = new HashSet<>();
                                participantKeys.addAll(participantOldMap.keySet());
                                if (participantKeys.size() > 0) {
                                    for (int k : participantKeys) {
                                        ParticipantInfo pi = null;
                                        if (participantOldMap.containsKey(k)) {
                                            pi = participantOldMap.get(k);
                                        }
                                        if (pi != null && pi.getMobileNumber() != null && !pi.getMobileNumber().trim().equalsIgnoreCase("")) {
                                            try {
                                                Phonenumber.PhoneNumber numberNew = null;
                                                String mNumber = pi.getMobileNumber();
                                                // Parsing with an empty region succeeds only for
                                                // numbers in international form, so a failed parse
                                                // retries once with a leading '+'; if both attempts
                                                // fail the participant stays unmatched.
                                                try {
                                                    numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                                } catch (Exception e) {
                                                    if (!mNumber.startsWith("+")) {
                                                        mNumber = "+" + mNumber;
                                                        try {
                                                            numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                                        } catch (Exception e1) {
                                                        }
                                                    }
                                                }
                                                if (numberNew != null) {
                                                    // Worked example: a participant number formatting to
                                                    // "+CC AAAA BBBB" gives num1 "CC" (the country code
                                                    // without '+') and num2 "AAAABBBB", so a phone-book
                                                    // number "AAAABBBB", "0AAAABBBB", "CCAAAABBBB" or
                                                    // "+CCAAAABBBB" matches. Unlike email matches, phone
                                                    // matches do not stop the loop, so several
                                                    // participants sharing one number all get this
                                                    // contact's id.
                                                    String formattedNumber = PhoneNumberUtil.getInstance().format(numberNew, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                                    String num1 = formattedNumber.substring(0, formattedNumber.indexOf(" "));
                                                    num1 = num1.replace("+", "").trim();
                                                    String num2 = formattedNumber.substring(formattedNumber.indexOf(" ") + 1);
                                                    num2 = num2.replaceAll(" ", "");
                                                    if (num2.equals(phoneNumber) || ("0" + num2).equals(phoneNumber)) {
                                                        pi.setId(parentContact.getId());
                                                        participantMapNew.put(k, pi);
                                                        participantOldMap.remove(k);
                                                    } else {
                                                        String num_combined = num1 + num2;
                                                        if (num_combined.equals(phoneNumber) || ("+" + num_combined).equals(phoneNumber)) {
                                                            pi.setId(parentContact.getId());
                                                            participantMapNew.put(k, pi);
                                                            participantOldMap.remove(k);
                                                        }
                                                    }
                                                } else {
                                                    Log.v("Contacts Part", "Ph null");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                android.util.Log.e("ConfInfo", "", e);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } else if (parentContact.getEmails().size() > 0) {
                        // Contact without inner contacts: the same first-email rule is applied to
                        // the contact itself.
                        String emailId = parentContact.getEmails().get(0).getAddress();
                        Set<Integer> participantKeys = new HashSet<>();
                        participantKeys.addAll(participantOldMap.keySet());
                        if (participantKeys.size() > 0) {
                            for (int i : participantKeys) {
                                ParticipantInfo pi = null;
                                if (participantOldMap.containsKey(i)) {
                                    pi = participantOldMap.get(i);
                                }
                                if (pi != null && pi.getEmailId() != null && pi.getEmailId().trim().equals(emailId)) {
                                    pi.setId(parentContact.getId());
                                    participantMapNew.put(i, pi);
                                    participantOldMap.remove(i);
                                    break;
                                }
                            }
                        }
                    } else if (parentContact.getPhoneNumbers().size() > 0) {
                        // No email: the contact's own first number, normalized when available,
                        // else raw with dashes and spaces removed, is matched exactly as in the
                        // inner-contact branch.
                        String phoneNumber = parentContact.getPhoneNumbers().get(0).getNormalizedNumber();
                        if (phoneNumber == null) {
                            phoneNumber = parentContact.getPhoneNumbers().get(0).getNumber();
                            phoneNumber = phoneNumber.replaceAll("-", "");
                            phoneNumber = phoneNumber.replaceAll(" ", "");
                        }
                        Set<Integer> participantKeys = new HashSet<>();
                        participantKeys.addAll(participantOldMap.keySet());
                        if (participantKeys.size() > 0) {
                            for (int k : participantKeys) {
                                ParticipantInfo pi = null;
                                if (participantOldMap.containsKey(k)) {
                                    pi = participantOldMap.get(k);
                                }
                                if (pi != null && pi.getMobileNumber() != null && !pi.getMobileNumber().trim().equalsIgnoreCase("")) {
                                    try {
                                        Phonenumber.PhoneNumber numberNew = null;
                                        String mNumber = pi.getMobileNumber();
                                        try {
                                            numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                        } catch (Exception e) {
                                            if (!mNumber.startsWith("+")) {
                                                mNumber = "+" + mNumber;
                                                try {
                                                    numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                                } catch (Exception e1) {
                                                }
                                            }
                                        }
                                        if (numberNew != null) {
                                            String formattedNumber = PhoneNumberUtil.getInstance().format(numberNew, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                            String num1 = formattedNumber.substring(0, formattedNumber.indexOf(" "));
                                            num1 = num1.replace("+", "").trim();
                                            String num2 = formattedNumber.substring(formattedNumber.indexOf(" ") + 1);
                                            num2 = num2.replaceAll(" ", "");
                                            if (num2.equals(phoneNumber) || ("0" + num2).equals(phoneNumber)) {
                                                pi.setId(parentContact.getId());
                                                participantMapNew.put(k, pi);
                                                participantOldMap.remove(k);
                                            } else {
                                                String num_combined = num1 + num2;
                                                if (num_combined.equals(phoneNumber) || ("+" + num_combined).equals(phoneNumber)) {
                                                    pi.setId(parentContact.getId());
                                                    participantMapNew.put(k, pi);
                                                    participantOldMap.remove(k);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        android.util.Log.e("ConfInfo", "", e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("ConfInfo", "", e);
        }
        return participantMapNew;
    }


    /**
     * Alternative matching routine: it reads the service's phoneBookContactsHash directly and
     * iterates participantOldMap's own key set while removing from it. Phone matching accepts only
     * num2 or "0" + num2, without the country-code forms, and a second failed parse throws out to
     * the per-participant catch.
     */
    private HashMap<Integer, ParticipantInfo> mapContactsWithIdsOld(HashMap<Integer, ParticipantInfo> participantOldMap) {
        HashMap<Integer, ParticipantInfo> participantMapNew = new HashMap<>();
        participantMapNew.putAll(participantOldMap);
        try {
            XmppConnectionService xcs = XmppConnectionService.getInstance();
            // Copying the map gives a fixed snapshot to iterate; a null phoneBookContactsHash
            // throws here and the method returns the unmatched copy.
            ConcurrentHashMap<Long, Contact> pbHash = new ConcurrentHashMap<>(xcs.phoneBookContactsHash);
            if (pbHash.size() > 0) {
                for (Map.Entry<Long, Contact> entry : pbHash.entrySet()) {
                    final Contact parentContact = entry.getValue();
                    if (parentContact.innerContacts.size() > 0) {
                        for (Contact contact : parentContact.innerContacts) {
                            if (contact.getEmails().size() > 0) {
                                String emailId = contact.getEmails().get(0).getAddress();
                                for (int i : participantOldMap.keySet()) {
                                    ParticipantInfo pi = participantOldMap.get(i);
                                    if (pi != null && pi.getEmailId() != null && pi.getEmailId().trim().equals(emailId)) {
                                        pi.setId(parentContact.getId());
                                        participantMapNew.put(i, pi);
                                        participantOldMap.remove(i);
                                        break;
                                    }
                                }
                            } else if (contact.getPhoneNumbers().size() > 0) {
                                String phoneNumber = contact.getPhoneNumbers().get(0).getNormalizedNumber();
                                if (phoneNumber == null) {
                                    phoneNumber = parentContact.getPhoneNumbers().get(0).getNumber();
                                    phoneNumber = phoneNumber.replaceAll("-", "");
                                    phoneNumber = phoneNumber.replaceAll(" ", "");
                                }
                                for (int i : participantOldMap.keySet()) {
                                    ParticipantInfo pi = participantOldMap.get(i);
                                    if (pi != null && pi.getMobileNumber() != null && !pi.getMobileNumber().trim().equalsIgnoreCase("")) {
                                        try {
                                            Phonenumber.PhoneNumber numberNew = null;
                                            String mNumber = pi.getMobileNumber();
                                            try {
                                                numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                            } catch (Exception e) {
                                                if (!mNumber.startsWith("+")) {
                                                    mNumber = "+" + mNumber;
                                                    numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                                }
                                            }
                                            if (numberNew != null) {
                                                String formattedNumber = PhoneNumberUtil.getInstance().format(numberNew, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                                String num1 = formattedNumber.substring(0, formattedNumber.indexOf(" "));
                                                num1 = num1.replace("+", "").trim();
                                                String num2 = formattedNumber.substring(formattedNumber.indexOf(" ") + 1);
                                                num2 = num2.replaceAll(" ", "");
                                                if (num2.equals(phoneNumber) || ("0" + num2).equals(phoneNumber)) {
                                                    pi.setId(parentContact.getId());
                                                    participantMapNew.put(i, pi);
                                                    participantOldMap.remove(i);
                                                }
                                            } else {
                                                Log.v("Contacts Part", "Ph null");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } else if (parentContact.getEmails().size() > 0) {
                        String emailId = parentContact.getEmails().get(0).getAddress();
                        for (int i : participantOldMap.keySet()) {
                            ParticipantInfo pi = participantOldMap.get(i);
                            if (pi != null && pi.getEmailId() != null && pi.getEmailId().trim().equals(emailId)) {
                                pi.setId(parentContact.getId());
                                participantMapNew.put(i, pi);
                                participantOldMap.remove(i);
                                break;
                            }
                        }
                    } else if (parentContact.getPhoneNumbers().size() > 0) {
                        String phoneNumber = parentContact.getPhoneNumbers().get(0).getNormalizedNumber();
                        if (phoneNumber == null) {
                            phoneNumber = parentContact.getPhoneNumbers().get(0).getNumber();
                            phoneNumber = phoneNumber.replaceAll("-", "");
                            phoneNumber = phoneNumber.replaceAll(" ", "");
                        }

                        for (int i : participantOldMap.keySet()) {
                            ParticipantInfo pi = participantOldMap.get(i);
                            if (pi != null && pi.getMobileNumber() != null && !pi.getMobileNumber().trim().equalsIgnoreCase("")) {
                                try {
                                    Phonenumber.PhoneNumber numberNew = null;
                                    String mNumber = pi.getMobileNumber();
                                    try {
                                        numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                    } catch (Exception e) {
                                        if (!mNumber.startsWith("+")) {
                                            mNumber = "+" + mNumber;
                                            numberNew = PhoneNumberUtil.getInstance().parse(mNumber, "");
                                        }
                                    }
                                    if (numberNew != null) {
                                        String formattedNumber = PhoneNumberUtil.getInstance().format(numberNew, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                        String num1 = formattedNumber.substring(0, formattedNumber.indexOf(" "));
                                        num1 = num1.replace("+", "").trim();
                                        String num2 = formattedNumber.substring(formattedNumber.indexOf(" ") + 1);
                                        num2 = num2.replaceAll(" ", "");
                                        if (num2.equals(phoneNumber) || ("0" + num2).equals(phoneNumber)) {
                                            pi.setId(parentContact.getId());
                                            participantMapNew.put(i, pi);
                                            participantOldMap.remove(i);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return participantMapNew;
    }

    /**
     * Restores the form from a stored conference and records its original start, end, time zone,
     * recurrence and participants for later diffing. The parameter shadows the conference field,
     * so unqualified uses read the stored conference and this.conference is the form's model; at
     * the end the field is pointed at the stored object. Returns false if anything throws, leaving
     * the field unchanged.
     */
    private boolean populateOldConferenceDetails(Conferences conference) {
        boolean retVal = false;
        try {
            Button business_btn = (Button) findViewById(R.id.business_btn);
            Button personal_btn = (Button) findViewById(R.id.personal_btn);
            final EditText conference_name_et = (EditText) findViewById(R.id.conference_name_et);
            TextView participants_count = (TextView) findViewById(R.id.participants_count);
            // A second wrapper around the same switch view; selecting an index on it and then
            // clicking the matching button keeps the switch and the button styles in step.
            SekizbitSwitch sekizbitSwitch = new SekizbitSwitch(findViewById(R.id.sekizbit_switch));
            ImageView show_layout_iv = (ImageView) findViewById(R.id.show_layout_iv);
            ImageView repeat_edit = (ImageView) findViewById(R.id.repeat_edit);
            CheckBox repeat_cb = (CheckBox) findViewById(R.id.repeat_cb);
            TextView recurring_count = (TextView) findViewById(R.id.recurring_count);
            LinearLayout advance_layout = (LinearLayout) findViewById(R.id.advance_layout);
            List<ParticipantInfo> list = conference.getParticipantInfo();


            String startDateTime = conference.getStartDateTime();
            String endDateTime = conference.getEndDateTime();

            // These snapshots are taken before the type buttons are clicked, so they hold the
            // stored values rather than anything the clicks change.
            oldStartDateTime = conference.getStartDateTime();
            oldRecurrence = conference.getRecurrence();
            oldRecurrenceString = conference.getRecurrenceString();
            startDateTimeOldOriginal = conference.getStartDateTime();
            endDateTimeOldOriginal = conference.getEndDateTime();
            timeZoneOldOriginal = conference.getTimeZone();
            //check conference type
            if (conference.getConferenceType() != null && conference.getConferenceType().trim().equalsIgnoreCase("1")) {
                sekizbitSwitch.setSelected(1);
                personal_btn.performClick();
            } else {
                sekizbitSwitch.setSelected(0);
                business_btn.performClick();
            }

            // Re-registers the switch listener with the same index mapping; for instance-id edits
            // onCreate removes it again once this method returns.
            sekizbitSwitch.setOnChangeListener(new SekizbitSwitch.OnSelectedChangeListener() {
                @Override
                public void OnSelectedChange(SekizbitSwitch sekizbitSwitch) {
                    if (sekizbitSwitch.getCheckedIndex() == 0) {
                        business_btn.performClick();
                    } else if (sekizbitSwitch.getCheckedIndex() == 1) {
                        personal_btn.performClick();
                    }
                }
            });

            //check conference name
            if (conference != null) {
                // The stored name is copied into the field only when an organizer name is present.
                if (conference.getOrganizerName() != null && !conference.getOrganizerName().trim().equalsIgnoreCase("")) {
                    String conference_name = conference.getConferenceName();
                    conference_name_et.setText(conference_name);
                }
            }
            // the recurrence controls are only restored while this screen holds no recurrence pattern
            if (this.conference == null || this.conference.getRecurrenceString() == null || this.conference.getRecurrenceString().trim().equalsIgnoreCase("")) {
                // Recurring: expands the advanced options and ticks repeat with showDialog cleared
                // first, so the checkbox listener swallows this change instead of opening the
                // dialog. The checkbox stays editable only for conferences with a server id.
                if (conference.getRecurrence() != null && conference.getRecurrence().trim().equalsIgnoreCase("1")) {
                    show_layout_iv.performClick();
                    showDialog = false;
                    repeat_cb.setChecked(true);
                    repeat_edit.setVisibility(View.VISIBLE);
                    recurring_count.setVisibility(View.VISIBLE);
                    recurring_count.setText(getResources().getString(R.string.this_is_recurring));
                    if (conference.getServerId() != null && !conference.getServerId().trim().equals("")) {
                        repeat_cb.setEnabled(true);
                    } else {
                        repeat_cb.setEnabled(false);
                    }
                } else {
                    // Non-recurring: the advanced options show only for a server-id conference of
                    // type "2".
                    if (conference.getServerId() != null && !conference.getServerId().trim().equalsIgnoreCase("")) {
                        if (conference.getConferenceType() != null && conference.getConferenceType().trim().equalsIgnoreCase("2")) {
                            advance_layout.setVisibility(View.VISIBLE);
                        } else {
                            advance_layout.setVisibility(View.GONE);
                        }
                    } else {
                        advance_layout.setVisibility(View.GONE);
                    }
                }
            }


            //fill date n time details
            if (startDateTime != null && !startDateTime.trim().equalsIgnoreCase("") && endDateTime != null && !endDateTime.trim().equalsIgnoreCase("")) {
                String startDate = "";
                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();

                calendarStart = Utility.getStringToCalendar(startDateTime);
                calendarEnd = Utility.getStringToCalendar(endDateTime);
                if (calendarStart != null && calendarEnd != null) {
                    // Duration from the gap, e.g. a 10:00 start and 11:30 end give 5400 s, hours
                    // 1, minutes (5400 - 3600) / 60 = 30 and the label "90 minutes". Negative
                    // parts are made positive, so an end before the start still yields a positive
                    // length.
                    long diffInSeconds = (calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis()) / 1000;
                    long hours = (long) (diffInSeconds / 3600);
                    long minutes = (long) ((diffInSeconds - 3600 * hours) / 60);

                    hours = (hours < 0 ? -hours : hours);
                    minutes = (minutes < 0 ? -minutes : minutes);

                    String data = (hours * 60) + minutes + "";
                    conference.setDurationMinute((int) minutes);
                    conference.setDurationHour((int) hours);
                    conference.setDuration(data);
                    duration_tv.setText(data + " minutes");

                    String startTime = "";
                    // The start time is kept zero-padded 24-hour, e.g. 9:05 becomes "09:05"; the
                    // label adds AM or PM from the 24-hour value.
                    int hour = calendarStart.get(Calendar.HOUR_OF_DAY);
                    int minute = calendarStart.get(Calendar.MINUTE);
                    String minute_str = (minute > 9) ? minute + "" : "0" + minute;
                    String am = "AM";

                    if (hour > 9) {
                        startTime = hour + ":" + minute_str;
                    } else {
                        startTime = "0" + hour + ":" + minute_str;
                    }
                    conference.setStartTime(startTime);
                    if (hour >= 12) {
                        am = "PM";
                        startTime = startTime + " " + am;
                    } else {
                        startTime = startTime + " " + am;
                    }
                    start_time_tv.setText(startTime);

                    // startDate is zero-padded year-month-day, while conferenceDateSelected holds
                    // the same parts day first.
                    String temp = calendarStart.get(Calendar.YEAR) > 9 ? "" + calendarStart.get(Calendar.YEAR) : "0" + calendarStart.get(Calendar.YEAR);
                    String temp1 = calendarStart.get(Calendar.MONTH) + 1 > 9 ? "" + (calendarStart.get(Calendar.MONTH) + 1) : "0" + (calendarStart.get(Calendar.MONTH) + 1);
                    String temp2 = calendarStart.get(Calendar.DAY_OF_MONTH) > 9 ? "" + calendarStart.get(Calendar.DAY_OF_MONTH) : "0" + calendarStart.get(Calendar.DAY_OF_MONTH);

                    startDate = temp + "-" + temp1 + "-" + temp2;

                    params.start_date = startDate;
                    conference.setStartDate(startDate);
                    conferenceDateSelected = temp2 + "-" + temp1 + "-" + temp;
                    String month = Config.getDateString(Config.dateFormatMonth, calendarStart.getTime());
                    String date = temp2 + " " + month;
                    date_tv.setText(date);
                }
            }

            // The count label uses the singular string for exactly one participant and the plural
            // string otherwise; an empty list hides it.
            if (list != null && list.size() > 0) {
                if (list.size() == 1) {
                    participants_count.setText(list.size() + " " + getResources().getString(R.string.participant_added));
                } else {
                    participants_count.setText(list.size() + " " + getResources().getString(R.string.participants_added));
                }

                participants_count.setVisibility(View.VISIBLE);
            } else {
                participants_count.setText("");
                participants_count.setVisibility(View.GONE);
            }
            // Baseline for the participant diff, after which the form model becomes the stored
            // object itself.
            oldParticipantInfo = conference.getParticipantInfo();
            this.conference = conference;

            retVal = true;
        } catch (Exception e) {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Builds the add request from the model and preferences: organizer details, start and end,
     * time zone, recurrence, confirmation flag and participant_info. confirmationFlag 1 is sent
     * when resending after a conflict, and excludeParticipantIds leaves conference_participant_id
     * out of each participant. Any exception returns the object as built so far, possibly empty.
     */
    public JSONObject getAddConferenceJson(int confirmationFlag, boolean excludeParticipantIds) {
        JSONObject retObj = new JSONObject();
        try {
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            //Retrieve the values
            String employee_id = prefs.getString("employee_id", "");
            String employee_name = prefs.getString("employee_name", "");
            String country_code = prefs.getString("country_dialer", "");
            String mobile_number = prefs.getString("emp_mobile", "");
            String email = "";
            // Business conferences use the official email preference and personal ones the
            // personal email; the texts "null" and "NA" both count as no email.
            if (conference.getConferenceType().equalsIgnoreCase("2")) {
                email = prefs.getString("official_email_id", "");
            } else {
                email = prefs.getString("email_id", "");
            }

            if (email.equalsIgnoreCase("null") || email.equalsIgnoreCase("NA")) {
                email = "";
            }
            retObj.put("conference_type", conference.getConferenceType());
            retObj.put("conference_name", conference.getConferenceName());
            // The organizer mobile is country_dialer and emp_mobile joined with no separator.
            retObj.put("organizer_mobile", country_code + mobile_number);
            retObj.put("organizer_name", employee_name);
            retObj.put("organizer_email", email);
            retObj.put("start_datetime", conference.getStartDateTime());
            retObj.put("end_datetime", conference.getEndDateTime());
            retObj.put("timezone", conference.getTimeZone());
            CheckBox repeat_cb = (CheckBox) findViewById(R.id.repeat_cb);
            // The checkbox decides the recurrence flag at send time, overriding whatever the type
            // buttons set earlier.
            boolean recurrence = repeat_cb.isChecked();
            if (recurrence) {
                conference.setRecurrence("1");
            } else {
                conference.setRecurrence("0");
            }
            // A blank flag defaults to "0"; after the checkbox step the flag is "0" or "1".
            String recurrence_rule = (conference.getRecurrence() != null && !conference.getRecurrence().trim().equalsIgnoreCase("")) ? conference.getRecurrence() : "0";
            retObj.put("recurrence", recurrence_rule);

            String recurrence_pattern = "";

            // A pattern is sent only with recurrence "1" and a stored string that is neither blank
            // nor "null".
            if (conference.getRecurrence() != null && conference.getRecurrence().trim().equalsIgnoreCase("1")) {
                if (conference.getRecurrenceString() != null && !conference.getRecurrenceString().trim().equalsIgnoreCase("")) {
                    recurrence_pattern = conference.getRecurrenceString();
                    if (recurrence_pattern.trim().equalsIgnoreCase("null")) {
                        recurrence_pattern = "";
                    }
                } else {
                    recurrence_pattern = "";
                }
            } else {
                recurrence_pattern = "";

            }
            try {

                if (recurrence_pattern != null && !recurrence_pattern.trim().equals("") && recurrence_pattern.length() > 0) {
                    // Worked example: "Daily|Sun,Wed,Fri|Occurences:5" splits on '|' into type
                    // "Daily", days ["Sun","Wed","Fri"] and occurences "5", the part after ':'.
                    // With fewer than three parts nothing is written under recurrence_pattern, and
                    // a parse failure falls back to the raw string.
                    String[] recurrence_array = recurrence_pattern.split("\\|");
                    if (recurrence_array != null && recurrence_array.length >= 3) {
                        String type = recurrence_array[0];
                        String days = recurrence_array[1];
                        String occurences = recurrence_array[2];

                        List<String> recurring_dates_list = Arrays.asList(days.split(","));
                        JSONObject recurrence_jsonobj = new JSONObject();
                        recurrence_jsonobj.put("type", type);
                        recurrence_jsonobj.put("days", new JSONArray(recurring_dates_list));
                        recurrence_jsonobj.put("occurences", occurences.split(":")[1]);
                        retObj.put("recurrence_pattern", recurrence_jsonobj);
                    }
                } else {
                    retObj.put("recurrence_pattern", recurrence_pattern);
                }
            } catch (Exception e) {
                retObj.put("recurrence_pattern", recurrence_pattern);
                e.printStackTrace();
            }

            // The inner try around the pattern keeps a parse failure from skipping
            // confirmation_flag and participant_info.
            retObj.put("confirmation_flag", confirmationFlag);
            retObj.put("participant_info", prepareParticipantInfo(conference.getParticipantInfo(), excludeParticipantIds));
            // Personal conferences go out non-recurring whatever the checkbox said, because these
            // two puts replace the earlier values.
            if (conference.getConferenceType().trim().equals("1")) {
                retObj.put("recurrence", "0");
                retObj.put("recurrence_pattern", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObj;
    }

    /**
     * Copies the typed name into the model, derives start and end datetimes from the stored start
     * date, time and duration, then checks in order: start present, time present, end computed and
     * different from start, at least one participant, and a name that is alphanumeric once
     * apostrophes and spaces are removed. The first failure shows its toast and returns false; an
     * empty name passes.
     */
    private boolean validateData() {
        //conference name
        EditText conference_name_et = (EditText) findViewById(R.id.conference_name_et);
        String conferenceName = conference_name_et.getText().toString().trim();
        conference.setConferenceName(conferenceName);
        String newDate = "";
        String startDateTime = "";
        String endDateTimeTemp = "";
        //start date time
        String startDate = conference.getStartDate();
        String startTime = conference.getStartTime();
        if (startDate != null && !startDate.trim().equalsIgnoreCase("") && startTime != null && !startTime.trim().equalsIgnoreCase("")) {
            // startDateTime is "<startDate> <startTime>", the shape the parser below splits on
            // space, '-' and ':'.
            startDateTime = startDate + " " + startTime;
            conference.setStartDateTime(startDateTime);
        }


        try {
            if (newDate.trim().equalsIgnoreCase("") && startDateTime != null && !startDateTime.trim().equalsIgnoreCase("")) {
                // The calendar starts from now and only year, month, day, hour and minute are
                // overwritten, so seconds come from the current time. The month is 1-based in the
                // string and converted to Calendar's 0-based value.
                Calendar calendar = Calendar.getInstance();
                String[] dateTimeSplit = startDateTime.split(" ");
                if (dateTimeSplit != null && dateTimeSplit.length >= 2) {
                    String date = dateTimeSplit[0];
                    String time = dateTimeSplit[1];

                    if (date != null && !date.trim().equals("")) {
                        String[] dates = date.split("-");
                        if (dates != null && dates.length >= 3) {
                            int year = Integer.parseInt(dates[0].trim());
                            int month = Integer.parseInt(dates[1].trim()) - 1;
                            int day = Integer.parseInt(dates[2].trim());

                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, day);

                        }
                    }

                    if (time != null && !time.trim().equals("")) {
                        String times[] = time.split(":");
                        if (times != null && times.length >= 2) {
                            int hour = Integer.parseInt(times[0].trim());
                            int minute = Integer.parseInt(times[1].trim());
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                        }
                    }

                    if (calendar != null) {
                        // End = start + duration, e.g. a 09:45 start with 1 h 30 min ends at
                        // 11:15; Calendar rolls over into the next day when needed.
                        calendar.add(Calendar.HOUR, conference.getDurationHour());
                        calendar.add(Calendar.MINUTE, conference.getDurationMinute());
                        endDateTimeTemp = Config.getDateStringYYYYMMDDHHMM(calendar);
                    }
                }

                if (endDateTimeTemp != null && !endDateTimeTemp.trim().equalsIgnoreCase("")) {
                    // A zero-length duration makes end equal start and is treated as no end, so
                    // validation fails with the duration message. A parse error also leaves the
                    // end empty, because the catch below swallows it.
                    if (startDateTime.trim().equalsIgnoreCase(endDateTimeTemp.trim())) {
                        endDateTimeTemp = "";
                    } else {
                        conference.setEndDateTime(endDateTimeTemp);
                    }
                } else {
                    endDateTimeTemp = "";
                }
            }
        } catch (Exception e) {
        }

        if (startDateTime.trim().equals("")) {
            SafeToast.makeText(ScheduleConferenceActivity.this, getString(R.string.error_conf_start_date), Toast.LENGTH_SHORT).show();
            return false;
        } else if (startTime.equals("")) {
            SafeToast.makeText(ScheduleConferenceActivity.this, getString(R.string.conf_start_time), Toast.LENGTH_SHORT).show();
            return false;
        } else if (endDateTimeTemp.equals("")) {
            SafeToast.makeText(ScheduleConferenceActivity.this, getString(R.string.select_duration), Toast.LENGTH_SHORT).show();
            return false;
        } else if (conference.getParticipantInfo() == null || (conference.getParticipantInfo() != null && conference.getParticipantInfo().size() <= 0)) {
            SafeToast.makeText(ScheduleConferenceActivity.this, getString(R.string.error_add_participants), Toast.LENGTH_SHORT).show();
            return false;
        } else if (conferenceName != null && !conferenceName.trim().equalsIgnoreCase("")) {
            // Name rule example: "Team's sync 2" becomes "Teamssync2" and passes, while "Q&A"
            // keeps '&' and fails. Only the checked copy is stripped; the model keeps the name as
            // typed, trimmed.
            Pattern pattern = Pattern.compile("[a-zA-Z0-9]+");
            if (conferenceName.contains("'")) {
                conferenceName = conferenceName.replaceAll("'", "");
            }
            if (conferenceName.contains(" ")) {
                conferenceName = conferenceName.replaceAll(" ", "");
            }
            Matcher matcher = pattern.matcher(conferenceName);
            if (!matcher.matches()) {
                SafeToast.makeText(ScheduleConferenceActivity.this, getString(R.string.error_add_conference_name_format), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Turns participants into the JSON array the server takes: name, mobile without a leading '+',
     * email with "null" mapped to empty, an optional conference_participant_id, and enterprise_id
     * with enterprise_user_id. A null list makes the loop throw, which is logged, and an empty
     * array comes back.
     */
    private JSONArray prepareParticipantInfo(List<ParticipantInfo> participantInfo, boolean excludeParticipantIds) {
        JSONObject parent = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        XmppConnectionService mService = XmppConnectionService.getInstance();
        try {
            for (ParticipantInfo pi : participantInfo) {
                if (pi != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        String mobileNumber = pi.getMobileNumber() != null ? pi.getMobileNumber() : "";
                        if (mobileNumber.startsWith("+")) {
                            mobileNumber = mobileNumber.substring(1);
                        }
                        obj.put("participant_name", pi.getName());

                        obj.put("mobile_number", mobileNumber);
                        String emailId = (pi.getEmailId() != null && !pi.getEmailId().trim().equalsIgnoreCase("null")) ? pi.getEmailId() : "";
                        obj.put("email_id", emailId);
                        if (!excludeParticipantIds && pi.getConference_participant_id() != null && !pi.getConference_participant_id().trim().equalsIgnoreCase("")) {
                            obj.put("conference_participant_id", pi.getConference_participant_id());
                        }
                        String enterprise_id = "";
                        String id = "";
                        // Enterprise fields are filled only for a real enterprise id (not blank,
                        // not "null"), and then the participant id becomes enterprise_user_id;
                        // otherwise both are sent as empty strings.
                        if (pi.getEnterpriseId() != null && !pi.getEnterpriseId().trim().equalsIgnoreCase("") && !pi.getEnterpriseId().trim().equalsIgnoreCase("null")) {
                            enterprise_id = pi.getEnterpriseId();
                            id = pi.getId() + "";
                        }
                        obj.put("enterprise_id", enterprise_id);
                        obj.put("enterprise_user_id", id);
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // add to json array
            parent.put("participant_info", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Enables and colours the schedule button when participants exist and the date, time and
     * duration labels are filled, disabling it otherwise. Because it reads the labels rather than
     * the model, callers update a label before calling it. Returns the same verdict.
     */
    private boolean areRequiredFieldsFilled() {
        boolean retVal = true;
        //participants
        if (conference == null || conference.getParticipantInfo() == null || conference.getParticipantInfo().size() <= 0) {
            retVal = false;
        }

        //date
        String date = date_tv.getText().toString().trim();
        if (date == null || date.trim().equalsIgnoreCase("")) {
            retVal = false;
        }

        //time
        String time = start_time_tv.getText().toString().trim();
        if (time == null || time.trim().equalsIgnoreCase("")) {
            retVal = false;
        }

        String duration = duration_tv.getText().toString();
        // A duration label starting with "0", such as "0 minutes", counts as missing.
        if (duration == null || duration.trim().equalsIgnoreCase("") || duration.trim().startsWith("0")) {
            retVal = false;
        }

        Button scheduleButton = (Button) findViewById(R.id.scheduleButton);
        if (retVal) {
            scheduleButton.setEnabled(true);
            scheduleButton.setBackgroundColor(getResources().getColor(R.color.btnEnableColor));
        } else {
            scheduleButton.setEnabled(false);
            scheduleButton.setBackgroundColor(getResources().getColor(R.color.btnDisableColor));
        }

        return retVal;
    }

    /**
     * Takes the picked participants from the Config.Participants extra whenever the request code
     * matches and data is present, whatever the result code. An empty or missing list clears the
     * model's participants and hides the count; the button state is recomputed either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCode_ContactsActivity && data != null) {
            ArrayList<ParticipantInfo> tempPiArray = data.getParcelableArrayListExtra(com.renrotor.nowconferlite.entities.Config.Participants);
            TextView participants_count = (TextView) findViewById(R.id.participants_count);
            if (tempPiArray != null && tempPiArray.size() > 0) {
                conference.setParticipantInfo(tempPiArray);
                if (tempPiArray.size() == 1) {
                    participants_count.setText(tempPiArray.size() + " " + getResources().getString(R.string.participant_added));
                } else {
                    participants_count.setText(tempPiArray.size() + " " + getResources().getString(R.string.participants_added));
                }
                participants_count.setVisibility(View.VISIBLE);
            } else {
                conference.setParticipantInfo(null);
                participants_count.setText("");
                participants_count.setVisibility(View.GONE);
            }
            areRequiredFieldsFilled();
        }
    }

    /**
     * Date picker opened from the date row and debounced, so repeated taps within 700 ms open one
     * dialog. The chosen day is stored as zero-padded year-month-day on params and the model, and
     * the label shows the padded day with a month name.
     */
    OnClickListener dateChangeListener = new DebouncedOnClickListener(700) {
        @Override
        public void onDebouncedClick(View v) {
            final Calendar cal = Calendar.getInstance();
            DatePickerDialog myDate;
            myDate = new DatePickerDialog(ScheduleConferenceActivity.this, R.style.DialogTheme, new OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picked day is set to 23:59:59, so choosing today still passes the
                    // not-in-the-past check; only earlier days trigger the future-date toast.
                    cal.set(year, month, day, 23, 59, 59);
                    try {
                        Calendar curCal = Calendar.getInstance();
                        long curtime = curCal.getTimeInMillis();
                        if (curtime > cal.getTimeInMillis()) {
                            Toast.makeText(ScheduleConferenceActivity.this, getString(R.string.select_future_date), Toast.LENGTH_SHORT).show();
                        } else {
                            String temp = cal.get(Calendar.YEAR) > 9 ? "" + cal.get(Calendar.YEAR) : "0" + cal.get(Calendar.YEAR);
                            String temp1 = cal.get(Calendar.MONTH) + 1 > 9 ? "" + (cal.get(Calendar.MONTH) + 1) : "0" + (cal.get(Calendar.MONTH) + 1);
                            String temp2 = cal.get(Calendar.DAY_OF_MONTH) > 9 ? "" + cal.get(Calendar.DAY_OF_MONTH) : "0" + cal.get(Calendar.DAY_OF_MONTH);
                            String startDate = temp + "-" + temp1 + "-" + temp2;
                            params.start_date = startDate;
                            conference.setStartDate(startDate);
                            String[] dateArray = startDate.split("-");
                            // conferenceDateSelected drops padding, e.g. day "05" and month "03"
                            // give "5-3-" followed by the year.
                            String d = Integer.parseInt(dateArray[2]) + "-" + Integer.parseInt(dateArray[1]) + "-" + Integer.parseInt(dateArray[0]);
                            conferenceDateSelected = d;
                            Calendar cal2 = Calendar.getInstance();
                            cal2.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[2]));
                            String month1 = Config.getDateString(Config.dateFormatMonth, cal2.getTime());
                            // day1 is replaced by the padded day from the string, so the label
                            // reads e.g. "05" followed by the month name.
                            String day1 = Config.getDateString(Config.dateFormatDay, cal2.getTime());
                            day1 = dateArray[2];
                            String date = day1 + " " + month1;
                            date_tv.setText(date);
                            areRequiredFieldsFilled();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            try {
                // The minimum date is now plus 10 s, which keeps earlier days from being picked in
                // the dialog itself.
                myDate.getDatePicker().setMinDate(new Date().getTime() + 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            myDate.setTitle("");
            myDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDate.show();
        }
    };


    @Override
    public void showMULTI() {
    }

    /**
     * Permission-path launcher for the participant picker: on a worker thread it loads the phone
     * book if the service has none, then either maps a stored conference's participants first,
     * which also starts the picker, or starts the picker directly with the same extras as the
     * add-participants handler. The overlay is hidden afterwards on the UI thread, and failures
     * are swallowed.
     */
    @Override
    public void showContacts() {
        final View progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        Thread readPhoneBookContacts = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The phone book is loaded only when the service has none yet or it is empty.
                    if (xmppConnectionService != null && (xmppConnectionService.phoneBookContactsHash == null || xmppConnectionService.phoneBookContactsHash.size() == 0)) {
                        xmppConnectionService.initilizePhoneBookContactsWithoutThread();
                    }
                } catch (Exception e) {

                }

                try {
                    // Stored conferences, identified by server id or instance id, go through the
                    // mapping call, which starts the picker itself once ids are matched.
                    if (oldConference != null && ((oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) || (oldConference.getConferenceInstanceId() != null && !oldConference.getConferenceInstanceId().trim().equalsIgnoreCase("")))) {
                        mapOldConferenceParticipantListCall();
                    } else {
                        Intent contactsIntent;
                        if (!isEnterprise) {
                            contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivity.class);
                        } else {
                            contactsIntent = new Intent(ScheduleConferenceActivity.this, ContactsActivityEnterprise.class);
                        }
                        contactsIntent.putExtra("addParticipants", true);
                        if (oldConference != null && oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) {
                            contactsIntent.putExtra("refreshSelectedParticipants", true);
                        }
                        contactsIntent.putParcelableArrayListExtra("recentContacts", recentContacts);
                        contactsIntent.putParcelableArrayListExtra("alreadyAddedParticipants", conference.getParticipantInfo());
                        startActivityForResult(contactsIntent, requestCode_ContactsActivity);
                    }
                } catch (Exception e) {
                }

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        readPhoneBookContacts.start();
    }

    @Override
    public void onBackendConnected() {

    }

    @Override
    public void onMULTIDenied() {

    }

    /**
     * Builds the repeat dialog when none exists and shows it. Seven day toggles keep a boolean
     * array indexed Sunday 0 to Saturday 6, getDaysString turns it into text and a summary, and
     * Done stores "Daily|<days>|Occurences:<n>" as the recurrence string with recurrence "1". The
     * initial selection comes from the first non-blank of the old conference's string,
     * oldRecurrenceString, recurrencePattern and the model's string, or today's weekday when all
     * are blank.
     */
    private void repeatConference(final CheckBox repeat_cb, final ImageView repeat_edit) {
        if (repeatDialog == null) {
            repeatDialog = new Dialog(ScheduleConferenceActivity.this, R.style.AlertDialog);
            repeatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            repeatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View vv = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.layout_repeat_conference, null);

            final LinearLayout summary_layout = (LinearLayout) vv.findViewById(R.id.summary_layout);
            final TextView sunday_tv = (TextView) vv.findViewById(R.id.sunday_tv);
            final TextView monday_tv = (TextView) vv.findViewById(R.id.monday_tv);
            final TextView tuesday_tv = (TextView) vv.findViewById(R.id.tuesday_tv);
            final TextView wednesday_tv = (TextView) vv.findViewById(R.id.wednesday_tv);
            final TextView thursday_tv = (TextView) vv.findViewById(R.id.thursday_tv);
            final TextView friday_tv = (TextView) vv.findViewById(R.id.friday_tv);
            final TextView saturday_tv = (TextView) vv.findViewById(R.id.saturday_tv);
            final TextView cancel_btn = (TextView) vv.findViewById(R.id.cancel_btn);
            final TextView done_btn = (TextView) vv.findViewById(R.id.done_btn);
            final EditText occurences_et = (EditText) vv.findViewById(R.id.occurences_et);
            final TextView summary_tv = (TextView) vv.findViewById(R.id.summary_tv);
            // Day state lives in this array, shared by every toggle and getDaysString; it starts
            // all false, so the performClick calls further down switch days on.
            final boolean[] days = new boolean[7];
            cancel_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel unticks repeat only when recurrence was not already on, so dismissing
                    // the dialog while editing a saved pattern keeps it.
                    if (conference.getRecurrence() == null || !conference.getRecurrence().equalsIgnoreCase("1")) {
                        repeat_cb.setChecked(false);
                        repeat_edit.setVisibility(View.GONE);
                    }
                    repeatDialog.dismiss();
                }
            });
            done_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String count = occurences_et.getText().toString().trim();
                    String str1 = getDaysString(days, occurences_et, summary_tv);
                    // Done needs an occurrence count and at least one day; the count must then
                    // parse to more than 1, and a non-number becomes 0 and fails that check too.
                    if (count == null || count.trim().equalsIgnoreCase("") || str1 == null || str1.trim().equalsIgnoreCase("")) {
                        SafeToast.makeText(getApplicationContext(), getResources().getString(R.string.fill_details), Toast.LENGTH_LONG).show();
                    } else {
                        int ocuurencesCount = 0;
                        try {
                            ocuurencesCount = Integer.parseInt(count.trim());
                        } catch (Exception e) {

                        }

                        if (ocuurencesCount > 1) {
                            String recurringDateString = "";

                            // Worked example: days text "Sun, Wed and Fri" becomes "Sun, Wed ,
                            // Fri" after replacing "and", then "Sun,Wed,Fri" once spaces are
                            // removed, and with count 5 the stored string is
                            // "Daily|Sun,Wed,Fri|Occurences:5".
                            str1 = str1.contains("and") ? str1.replaceAll("and", ",") : str1;
                            str1 = str1.replaceAll(" ", "");
                            recurringDateString = "Daily" + "|" + str1 + "|" + "Occurences:" + count;
                            conference.setRecurrence("1");
                            conference.setRecurrenceString(recurringDateString);
                            TextView recurring_count = (TextView) findViewById(R.id.recurring_count);
                            recurring_count.setVisibility(View.VISIBLE);
                            recurring_count.setText(getResources().getString(R.string.this_is_recurring));
                            repeat_edit.setVisibility(View.VISIBLE);

                            try {
                                View view = repeatDialog.getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            repeatDialog.dismiss();
                            try {
                                View view = repeatDialog.getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            SafeToast.makeText(ScheduleConferenceActivity.this, getString(R.string.occurence_validation), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Each day toggle reads its state from its current text colour: the active colour
            // means selected, so a tap deselects, updates the array and hides the summary when no
            // day remains; otherwise it selects and shows the summary. The six handlers below
            // differ only in view and index.
            sunday_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sunday_tv.getCurrentTextColor() == getResources().getColor(R.color.tv_active)) {
                        sunday_tv.setTextColor(getResources().getColor(R.color.tv_inactive));
                        sunday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_white));
                        days[0] = false;
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                        if (!str1.trim().equalsIgnoreCase("")) {
                            summary_layout.setVisibility(View.VISIBLE);
                        } else {
                            summary_layout.setVisibility(View.GONE);
                        }
                    } else {
                        sunday_tv.setTextColor(getResources().getColor(R.color.tv_active));
                        sunday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_blue));
                        days[0] = true;
                        summary_layout.setVisibility(View.VISIBLE);
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                    }
                }
            });
            monday_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (monday_tv.getCurrentTextColor() == getResources().getColor(R.color.tv_active)) {
                        days[1] = false;
                        monday_tv.setTextColor(getResources().getColor(R.color.tv_inactive));
                        monday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_white));
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                        if (!str1.trim().equalsIgnoreCase("")) {
                            summary_layout.setVisibility(View.VISIBLE);
                        } else {
                            summary_layout.setVisibility(View.GONE);
                        }
                    } else {
                        days[1] = true;
                        monday_tv.setTextColor(getResources().getColor(R.color.tv_active));
                        monday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_blue));
                        summary_layout.setVisibility(View.VISIBLE);
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                    }
                }
            });
            tuesday_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tuesday_tv.getCurrentTextColor() == getResources().getColor(R.color.tv_active)) {
                        days[2] = false;
                        tuesday_tv.setTextColor(getResources().getColor(R.color.tv_inactive));
                        tuesday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_white));
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                        if (!str1.trim().equalsIgnoreCase("")) {
                            summary_layout.setVisibility(View.VISIBLE);
                        } else {
                            summary_layout.setVisibility(View.GONE);
                        }
                    } else {
                        days[2] = true;
                        tuesday_tv.setTextColor(getResources().getColor(R.color.tv_active));
                        tuesday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_blue));
                        summary_layout.setVisibility(View.VISIBLE);
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                    }
                }
            });
            wednesday_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wednesday_tv.getCurrentTextColor() == getResources().getColor(R.color.tv_active)) {
                        days[3] = false;
                        wednesday_tv.setTextColor(getResources().getColor(R.color.tv_inactive));
                        wednesday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_white));
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                        if (!str1.trim().equalsIgnoreCase("")) {
                            summary_layout.setVisibility(View.VISIBLE);
                        } else {
                            summary_layout.setVisibility(View.GONE);
                        }
                    } else {
                        days[3] = true;
                        wednesday_tv.setTextColor(getResources().getColor(R.color.tv_active));
                        wednesday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_blue));
                        summary_layout.setVisibility(View.VISIBLE);
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                    }
                }
            });
            thursday_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thursday_tv.getCurrentTextColor() == getResources().getColor(R.color.tv_active)) {
                        days[4] = false;
                        thursday_tv.setTextColor(getResources().getColor(R.color.tv_inactive));
                        thursday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_white));
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                        if (!str1.trim().equalsIgnoreCase("")) {
                            summary_layout.setVisibility(View.VISIBLE);
                        } else {
                            summary_layout.setVisibility(View.GONE);
                        }
                    } else {
                        days[4] = true;
                        thursday_tv.setTextColor(getResources().getColor(R.color.tv_active));
                        thursday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_blue));
                        summary_layout.setVisibility(View.VISIBLE);
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                    }
                }
            });
            friday_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friday_tv.getCurrentTextColor() == getResources().getColor(R.color.tv_active)) {
                        days[5] = false;
                        friday_tv.setTextColor(getResources().getColor(R.color.tv_inactive));
                        friday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_white));
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                        if (!str1.trim().equalsIgnoreCase("")) {
                            summary_layout.setVisibility(View.VISIBLE);
                        } else {
                            summary_layout.setVisibility(View.GONE);
                        }
                    } else {
                        days[5] = true;
                        friday_tv.setTextColor(getResources().getColor(R.color.tv_active));
                        friday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_blue));
                        summary_layout.setVisibility(View.VISIBLE);
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                    }
                }
            });
            saturday_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saturday_tv.getCurrentTextColor() == getResources().getColor(R.color.tv_active)) {
                        days[6] = false;
                        saturday_tv.setTextColor(getResources().getColor(R.color.tv_inactive));
                        saturday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_white));
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                        if (!str1.trim().equalsIgnoreCase("")) {
                            summary_layout.setVisibility(View.VISIBLE);
                        } else {
                            summary_layout.setVisibility(View.GONE);
                        }
                    } else {
                        days[6] = true;
                        saturday_tv.setTextColor(getResources().getColor(R.color.tv_active));
                        saturday_tv.setBackground(getResources().getDrawable(R.drawable.rounded_tv_blue));
                        summary_layout.setVisibility(View.VISIBLE);
                        String str1 = getDaysString(days, occurences_et, summary_tv);
                    }
                }
            });

            // Typing an occurrence count refreshes the summary through getDaysString; the summary
            // shows only while at least one day is selected.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str1 = getDaysString(days, occurences_et, summary_tv);
                    if (!str1.trim().equalsIgnoreCase("")) {
                        summary_layout.setVisibility(View.VISIBLE);
                    } else {
                        summary_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            occurences_et.addTextChangedListener(textWatcher);
            repeatDialog.setContentView(vv);
            repeatDialog.setCanceledOnTouchOutside(true);
            repeatDialog.setCancelable(false);
            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the occurrences field
            // inside the dialog take focus and bring up the soft keyboard.
            repeatDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            String tempRecurrenceString = "";
            if (oldConference != null && oldConference.getRecurrence() != null && oldConference.getRecurrence().trim().equalsIgnoreCase("1") && oldConference.getRecurrenceString() != null && !oldConference.getRecurrenceString().trim().equalsIgnoreCase("")) {
                tempRecurrenceString = oldConference.getRecurrenceString();
            }

            if (tempRecurrenceString.equalsIgnoreCase("")) {
                tempRecurrenceString = oldRecurrenceString;
            }

            if (tempRecurrenceString.equalsIgnoreCase("")) {
                tempRecurrenceString = recurrencePattern;
            }

            if (tempRecurrenceString.equalsIgnoreCase("") && conference != null && conference.getRecurrenceString() != null && !conference.getRecurrenceString().trim().equalsIgnoreCase("")) {
                tempRecurrenceString = conference.getRecurrenceString();
            }

            // No stored pattern: today is preselected using Calendar.DAY_OF_WEEK, where 1 is
            // Sunday and 7 is Saturday.
            if (tempRecurrenceString == null || tempRecurrenceString.trim().equalsIgnoreCase("")) {
                Calendar cal = Calendar.getInstance();
                int day = cal.get(Calendar.DAY_OF_WEEK);
                if (day == 1) {
                    sunday_tv.performClick();
                } else if (day == 2) {
                    monday_tv.performClick();
                } else if (day == 3) {
                    tuesday_tv.performClick();
                } else if (day == 4) {
                    wednesday_tv.performClick();
                } else if (day == 5) {
                    thursday_tv.performClick();
                } else if (day == 6) {
                    friday_tv.performClick();
                } else if (day == 7) {
                    saturday_tv.performClick();
                }
            } else {
                if (tempRecurrenceString != null && !tempRecurrenceString.trim().equalsIgnoreCase("")) {
                    // A stored pattern such as "Daily|Mon,Thu|Occurences:4" ticks Mon and Thu and
                    // writes 4 into the count; day names compare case-insensitively and unknown
                    // names are ignored.
                    String[] tempRecurrenceArray = tempRecurrenceString.split("\\|");
                    if (tempRecurrenceArray != null && tempRecurrenceArray.length >= 3) {
                        String selectedDateStr = tempRecurrenceArray[1];
                        String[] selectedDatesArray = selectedDateStr.split(",");
                        if (selectedDatesArray != null && selectedDatesArray.length > 0) {
                            for (String sd : selectedDatesArray) {
                                if (sd != null && !sd.trim().equalsIgnoreCase("")) {
                                    if (sd.equalsIgnoreCase("Sun")) {
                                        sunday_tv.performClick();
                                    } else if (sd.equalsIgnoreCase("Mon")) {
                                        monday_tv.performClick();
                                    } else if (sd.equalsIgnoreCase("Tue")) {
                                        tuesday_tv.performClick();
                                    } else if (sd.equalsIgnoreCase("Wed")) {
                                        wednesday_tv.performClick();
                                    } else if (sd.equalsIgnoreCase("Thu")) {
                                        thursday_tv.performClick();
                                    } else if (sd.equalsIgnoreCase("Fri")) {
                                        friday_tv.performClick();
                                    } else if (sd.equalsIgnoreCase("Sat")) {
                                        saturday_tv.performClick();
                                    }
                                }
                            }
                        }
                        // The occurrence part must contain ':' for its count to be filled in.
                        String occurencesStr = tempRecurrenceArray[2];
                        if (occurencesStr != null && !occurencesStr.trim().equalsIgnoreCase("")) {
                            String[] occurencesArray = occurencesStr.split(":");
                            if (occurencesArray != null && occurencesArray.length >= 2) {
                                occurences_et.setText(occurencesArray[1].trim());
                            }
                        }
                    }


                    // Blanked after use when it is not the object this screen edits, so later
                    // openings no longer take it as the first source.
                    if (oldConference != null && oldConference != conference) {
                        oldConference.setRecurrenceString("");
                    }
                }
            }
        }
        repeatDialog.show();
    }

    /**
     * Lists the selected days Sunday first, joins them with commas and turns the last comma into "
     * and": Sun, Wed and Fri give "Sun, Wed and Fri", a single Mon gives "Mon", and none gives "".
     * When non-empty it also writes "Occurs every <days>" plus " for <n> occurrences" when the
     * count field parses above 0, greying the "Occurs every" prefix. Only the day list is
     * returned.
     */
    private String getDaysString(boolean[] days, EditText occurences_et, TextView summary_tv) {
        int selectedDays = 0;

        String retVal = "";
        if (days != null) {
            if (days[0]) {
                retVal += "Sun, ";
                selectedDays++;
            }
            if (days[1]) {
                retVal += "Mon, ";
                selectedDays++;
            }
            if (days[2]) {
                retVal += "Tue, ";
                selectedDays++;
            }
            if (days[3]) {
                retVal += "Wed, ";
                selectedDays++;
            }
            if (days[4]) {
                retVal += "Thu, ";
                selectedDays++;
            }
            if (days[5]) {
                retVal += "Fri, ";
                selectedDays++;
            }
            if (days[6]) {
                retVal += "Sat, ";
                selectedDays++;
            }
            if (retVal.endsWith(", ")) {
                retVal = retVal.substring(0, retVal.length() - 2);
            }

            if (selectedDays > 1) {
                int lastIndex = retVal.lastIndexOf(",");
                // Trace for three days: in "Sun, Wed, Fri" the last comma is the one before "
                // Fri", so the pieces join as "Sun, Wed" + " and" + " Fri".
                retVal = retVal.substring(0, lastIndex) + " and" + retVal.substring(lastIndex + 1, retVal.length());
            }
        }

        if (retVal.trim().equalsIgnoreCase("")) {
            retVal = "";
        } else {
            String summary = retVal;
            try {
                summary = "Occurs every " + summary;
            } catch (Exception e) {

            }
            try {
                // A count that is empty or not a number leaves the occurrences part off instead of
                // failing the summary.
                String tempOccurencesStr = occurences_et.getText().toString().trim();
                int tempOccurencesCount = Integer.parseInt(tempOccurencesStr);
                if (tempOccurencesCount > 0) {
                    summary += " for " + tempOccurencesCount + " occurrences";
                }
            } catch (Exception e) {

            }
            if (summary_tv != null) {
                // The text is set as SPANNABLE so getText can be cast to Spannable and coloured in
                // place.
                summary_tv.setText(summary, TextView.BufferType.SPANNABLE);
                Spannable summarySpan = (Spannable) summary_tv.getText();
                int len = "Occurs every".length();
                final String colorStr = "#b6b8b8";
                summarySpan.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return retVal;
    }

    /**
     * Opens the Utility duration picker seeded with the model's hours and minutes. The callback
     * text must look like "<h>:<m> <suffix>"; e.g. "1:30 <suffix>" stores 1 h 30 min on params and
     * the model and shows "90 minutes". Text of any other shape is shown as given and leaves the
     * stored duration unchanged.
     */
    private void selectDuration() {
        Utility util = new Utility();
        util.selectDuration(ScheduleConferenceActivity.this, new com.renrotor.nowconferlite.utils.ApiResultCallback() {
            @Override
            public void getResult_Callback(String durtation, int minute) {
                String duration = durtation;
                try {
                    String[] durationSplit = durtation.split(":");
                    if (durationSplit != null && durationSplit.length >= 2) {
                        int hour = Integer.parseInt(durationSplit[0].trim());
                        String[] durationSplitNew = durationSplit[1].split(" ");
                        if (durationSplitNew != null && durationSplitNew.length >= 2) {
                            int minute1 = Integer.parseInt(durationSplitNew[0].trim());
                            params.durationHour = hour;
                            params.durationMinute = minute1;
                            conference.setDurationHour(params.durationHour);
                            conference.setDurationMinute(params.durationMinute);
                            int maxMinutes = (hour * 60) + minute1;
                            duration = maxMinutes + " minutes";
                        }
                    }
                } catch (Exception e) {
                    duration = durtation;
                }
                duration_tv.setText(duration);
                String[] value = durtation.split(" ");
                areRequiredFieldsFilled();
            }
        }, conference.getDurationHour(), conference.getDurationMinute(), Config.LARGE_NUMBER);
    }

    // when start time cell is clicked
    private void selectTime() {
        // The fallback start is now plus three minutes, unpadded, e.g. "9:5"; a start time already
        // on the model replaces it.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 3);
        params.start_time = cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
        if (conference.getStartTime() != null && !conference.getStartTime().trim().equalsIgnoreCase("")) {
            params.start_time = conference.getStartTime();
        }

        // repeatFlag is 2 for a new conference or one with a real server id and 4 otherwise; it is
        // passed to Utility.selectTime unchanged.
        int repeatFlag = 2;
        if (oldConference == null) {
            repeatFlag = 2;
        } else if (oldConference.getServerId() != null && !oldConference.getServerId().trim().equals("") && !oldConference.getServerId().trim().equalsIgnoreCase("null")) {
            repeatFlag = 2;
        } else {
            repeatFlag = 4;
        }

        // Editing keeps the old conference's time zone in the picker.
        if (oldConference != null && oldConference.getTimeZone() != null && !oldConference.getTimeZone().trim().equals("")) {
            params.time_zone = oldConference.getTimeZone();
        }
        Utility util = new Utility();
        util.selectTime(ScheduleConferenceActivity.this, repeatFlag, params, 0, new TimerCallback() {
            @Override
            public void getTime(ModelConferenceParams p) {
                // The picker's result replaces params; its time is stored in 24-hour form and
                // shown with an AM/PM suffix from the hour, e.g. "13:20" shows "13:20 PM". A time
                // without ':' is shown unchanged and not stored on the model.
                params = p;
                String tempTime = params.start_time;
                String[] tempTimeArray = tempTime.split(":");
                if (tempTimeArray != null && tempTimeArray.length >= 2) {
                    int hour = Integer.parseInt(tempTimeArray[0].trim());
                    conference.setStartTime(tempTime);
                    conference.setTimeZone(p.time_zone);

                    if (hour >= 12) {
                        tempTime = tempTime + " PM";
                    } else {
                        tempTime = tempTime + " AM";
                    }
                }
                start_time_tv.setText(tempTime);
                areRequiredFieldsFilled();
            }
        });
    }

    /**
     * On Android 5.0 and later colours the status bar with the primary colour, the navigation bar
     * black and the window background primary; older versions are left alone.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
     */
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));

            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Shows the server's conflict text with Yes and No. Yes resends the same kind of request with
     * confirmation flag 1: ScheduleConference without the duplicate-time check for server-id
     * conferences, performEditOperations with the saved series choice for master-id edits, or a
     * revalidated add otherwise.
     */
    public void dialog_ConferenceConflict(String message) {


        final Dialog d = new Dialog(this, R.style.AlertDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = getLayoutInflater();
        View vv = inflater.inflate(R.layout.layout_dialogdeleteconfer, null);
        TextView txtTitle = (TextView) vv.findViewById(R.id.txtTitle);
        TextView text = (TextView) vv.findViewById(R.id.txtMessage);
        txtTitle.setText("Conflict!");
        text.setText(message);
        d.setContentView(vv);
        d.show();

        Button btnYes = (Button) vv.findViewById(R.id.btnYes);
        Button btnNo = (Button) vv.findViewById(R.id.btnNo);
        View radioSeries = (View) vv.findViewById(R.id.radioSeries);
        // The shared layout's series checkbox is hidden, since a conflict confirmation carries no
        // scope choice.
        radioSeries.setVisibility(View.GONE);

        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dispatch mirrors the schedule button, with flag 1 on every path.
                try {
                    if (conference != null && oldConference != null && oldConference.getServerId() != null && !oldConference.getServerId().trim().equalsIgnoreCase("")) {
                        // Schedule conference
                        ScheduleConference(1, true);
                    } else if (oldConference != null && (oldConference.getMasterConferenceId() != null && !oldConference.getMasterConferenceId().trim().equalsIgnoreCase(""))) {
                        performEditOperations(1, editCompleteSeries);
                    } else {
                        if (validateData()) {
                            JSONObject jsonObj = getAddConferenceJson(1, false);
                            if (jsonObj != null && jsonObj.length() > 0)
                                new VolleyRequest().makeJsonObjectRequestOTP(ScheduleConferenceActivity.this, jsonObj, "addConf", "conference/", TAG, callbackAddConference);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                d.dismiss();
            }
        });
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Handles add and edit responses. 410 is ignored, and 303 or 400 show a generic warning. On
     * success an edit either asks for confirmation when status_text contains "to continue?" or
     * shows the updated dialog; an add reads data.conference_master_id and, when above 0, shows
     * the scheduled dialog listing any invalid participants. Each success dialog is followed by
     * clearData, and error or failure statuses show the conflict dialog or a warning.
     */
    ApiResultCallback callbackAddConference = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String content, int resultCode) {
            com.renrotor.nowconferlite.entities.Log.v("ConfInfo", content);
            if (resultCode == 410) {
            } else if (resultCode == 303 || resultCode == 400) {
                String error_msg = getString(R.string.error_occured);
                com.renrotor.nowconferlite.entities.Config.showWarningText(ScheduleConferenceActivity.this, "", error_msg);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String status = jsonObject.has("status") ? jsonObject.getString("status") : "";

                    if (status != null && !status.trim().equalsIgnoreCase("")) {
                        if (status.equalsIgnoreCase("success")) {
                            // Edits are recognised by the old conference's master id, as in the
                            // schedule button dispatch.
                            if (oldConference != null && oldConference.getMasterConferenceId() != null && !oldConference.getMasterConferenceId().trim().equalsIgnoreCase("")) {
                                String status_text = jsonObject.has("status_text") ? jsonObject.getString("status_text") : "";
                                if (status_text.contains("to continue?")) {
                                    dialog_ConferenceConflict(status_text);
                                } else {
                                    new Utility().showSuccessDialogRenew(ScheduleConferenceActivity.this, ScheduleConferenceActivity.this, NowConferHome.class, ScheduleConferenceActivity.this.getResources().getString(R.string.conferences_text_singular), getResources().getString(R.string.updated_successfully), "");
                                    clearData();
                                }
                            } else {
                                JSONObject dataJsonObj = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;
                                if (dataJsonObj != null && dataJsonObj.has("conference_master_id")) {
                                    String masterId = dataJsonObj.getString("conference_master_id");
                                    // A non-numeric master id throws, which the outer catch
                                    // reports as a failure warning.
                                    if (Long.parseLong(masterId) > 0) {
                                        JSONArray invalidParticipants = dataJsonObj.has("invalid_participants") ? dataJsonObj.getJSONArray("invalid_participants") : null;
                                        String invalidParticipantNames = "";
                                        if (invalidParticipants != null && invalidParticipants.length() > 0) {
                                            for (int x = 0; x < invalidParticipants.length(); x++) {
                                                String tempInvalidParticipant = invalidParticipants.getString(x);
                                                if (tempInvalidParticipant != null && !tempInvalidParticipant.trim().equalsIgnoreCase("")) {
                                                    // Worked example: invalid_participants ["A", "",
                                                    // "B"] yields "'A', 'B'" once blanks are skipped and
                                                    // the trailing comma trimmed, then is wrapped
                                                    // between the invalid_participants and not_added
                                                    // strings; the message puts that line, a blank line
                                                    // and status_text together.
                                                    invalidParticipantNames = invalidParticipantNames + "'" + tempInvalidParticipant + "', ";
                                                }
                                            }
                                        }
                                        if (invalidParticipantNames.endsWith(", ")) {
                                            invalidParticipantNames = invalidParticipantNames.substring(0, invalidParticipantNames.length() - 2);
                                            invalidParticipantNames = getResources().getString(R.string.invalid_participants) + " " + invalidParticipantNames + " " + getResources().getString(R.string.not_added);
                                        }
                                        String status_text = dataJsonObj.has("status_text") ? dataJsonObj.getString("status_text") : "";
                                        String msg = status_text;
                                        if (invalidParticipantNames != null && !invalidParticipantNames.trim().equalsIgnoreCase("")) {
                                            msg = invalidParticipantNames + "\n\n" + status_text;
                                        }

                                        // An add that returns a master id reads as updated when
                                        // oldConference carries a master id, otherwise as
                                        // scheduled.
                                        if (oldConference != null && oldConference.getMasterConferenceId() != null && !oldConference.getMasterConferenceId().trim().equalsIgnoreCase("")) {
                                            new Utility().showSuccessDialogRenew(ScheduleConferenceActivity.this, ScheduleConferenceActivity.this, NowConferHome.class, ScheduleConferenceActivity.this.getResources().getString(R.string.conferences_text_singular), getResources().getString(R.string.updated_successfully), msg);
                                            clearData();
                                        } else {
                                            new Utility().showSuccessDialogRenew(ScheduleConferenceActivity.this, ScheduleConferenceActivity.this, NowConferHome.class, ScheduleConferenceActivity.this.getResources().getString(R.string.conferences_text_singular), getResources().getString(R.string.scheduled_successfully), msg);
                                            clearData();
                                        }
                                    }
                                } else {
                                    // Success without data.conference_master_id only reacts to a
                                    // confirmation question; any other text is dropped.
                                    String status_text = jsonObject.has("status_text") ? jsonObject.getString("status_text") : "";
                                    if (status_text.contains("to continue?")) {
                                        dialog_ConferenceConflict(status_text);
                                    }
                                }
                            }
                        } else if (status != null && !status.trim().equalsIgnoreCase("") && (status.equalsIgnoreCase("error") || status.equalsIgnoreCase("failure"))) {
                            String statusText = jsonObject.has("status_text") ? jsonObject.getString("status_text") : "";
                            if (statusText.contains("to continue?")) {
                                dialog_ConferenceConflict(statusText);
                            } else {
                                Dialog alertDialog = com.renrotor.nowconferlite.entities.Config.showWarningText(ScheduleConferenceActivity.this, "Error", statusText);
                                if (alertDialog != null) {
                                    try {
                                        // For a "doesn't exist" error the warning's Yes button
                                        // leaves the screen through onBackPressed.
                                        if (statusText.toLowerCase().contains("doesn't exist")) {
                                            View btnYes1 = (View) alertDialog.findViewById(R.id.btnYes);
                                            if (btnYes1 != null) {
                                                btnYes1.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onBackPressed();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String error_msg = getString(R.string.error_occured);
                    com.renrotor.nowconferlite.entities.Config.showWarningText(ScheduleConferenceActivity.this, "Failure", error_msg);
                }
            }
        }
    };

    /**
     * Reposts a conference that already has a server id as a new add request. After validateData
     * sets start and end, the old start "<date> <time>" is cut to date and HH:mm, e.g. a time
     * "10:30:00" gives "10:30"; if both equal the new date and time and ignoreTimeConflict is
     * false, the duplicate-time dialog asks first. Otherwise the add JSON is built with
     * participant ids left out and posted.
     */
    private void ScheduleConference(int confirmationFlag, boolean ignoreTimeConflict) {
        if (validateData()) {
            String oldStartDate = "";
            String oldStartTimeNew = "";

            if (oldStartDateTime != null && !oldStartDateTime.trim().equalsIgnoreCase("")) {
                String oldStartDateAndTime[] = oldStartDateTime.split(" ");
                if (oldStartDateAndTime != null && oldStartDateAndTime.length >= 2) {
                    oldStartDate = oldStartDateAndTime[0];
                    oldStartTimeNew = oldStartDateAndTime[1];
                    if (oldStartTimeNew != null && !oldStartTimeNew.trim().equalsIgnoreCase("")) {
                        String[] oldTimeNew = oldStartTimeNew.split(":");
                        if (oldTimeNew != null && oldTimeNew.length >= 2) {
                            oldStartTimeNew = oldTimeNew[0] + ":" + oldTimeNew[1];
                        }
                    }
                }
            }
            if (!ignoreTimeConflict && oldStartDate.equalsIgnoreCase(conference.getStartDate()) && oldStartTimeNew.equalsIgnoreCase(conference.getStartTime())) {
                showDialog_DuplicateTime();
            } else {
                JSONObject jsonObj = getAddConferenceJson(confirmationFlag, true);
                if (jsonObj != null && jsonObj.length() > 0)
                    new VolleyRequest().makeJsonObjectRequestOTP(ScheduleConferenceActivity.this, jsonObj, "addConf", "conference/", TAG, callbackAddConference);
            }
        }
    }

    /**
     * Warns that the copy keeps the old start; Yes calls ScheduleConference with confirmation flag
     * 1 and ignoreTimeConflict true, so the same check cannot reopen this dialog.
     */
    public void showDialog_DuplicateTime() {
        final Dialog d = new Dialog(this, R.style.AlertDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = getLayoutInflater();
        View vv = inflater.inflate(R.layout.layout_dialogdeleteconfer, null);
        TextView txtTitle = (TextView) vv.findViewById(R.id.txtTitle);
        TextView text = (TextView) vv.findViewById(R.id.txtMessage);
        txtTitle.setText("Conflict!");
        text.setText(getString(R.string.copyConference_timeconflict));
        d.setContentView(vv);
        d.show();

        Button btnYes = (Button) vv.findViewById(R.id.btnYes);
        Button btnNo = (Button) vv.findViewById(R.id.btnNo);

        View radioSeries = (View) vv.findViewById(R.id.radioSeries);
        radioSeries.setVisibility(View.GONE);

        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ScheduleConference(1, true);
                d.dismiss();
            }
        });
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Confirms an edit before sending. The whole-series checkbox is hidden when the model's
     * recurrence is blank or "0", or the loaded recurrence was "0". A dry run of
     * getEditConferenceJson decides whether anything changed; if not, only an OK button remains
     * and nothing is sent. The dry run also writes start and end onto the model and normalises
     * participant fields, as getEditConferenceJson does.
     */
    private void editConference() {
        final Dialog d = new Dialog(this, R.style.AlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View vv = inflater.inflate(R.layout.layout_dialogdeleteconfer, null);
        CheckBox radioSeries = (CheckBox) vv.findViewById(R.id.radioSeries);
        Button btnYes = (Button) vv.findViewById(R.id.btnYes);
        Button btnNo = (Button) vv.findViewById(R.id.btnNo);
        TextView txtTitle = (TextView) vv.findViewById(R.id.txtTitle);
        TextView text = (TextView) vv.findViewById(R.id.txtMessage);
        radioSeries.setVisibility(View.VISIBLE);
        text.setText(getString(R.string.confirm_update_series));
        txtTitle.setText(getString(R.string.update_conference_new));

        boolean showYesOperations = true;
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (conference != null && conference.getRecurrence() != null && (conference.getRecurrence().trim().equalsIgnoreCase("") || conference.getRecurrence().trim().equalsIgnoreCase("0"))) {
            text.setText(getString(R.string.confirm_update_conf));
            radioSeries.setVisibility(View.GONE);
        } else if (oldRecurrence.equals("0")) {
            text.setText(getString(R.string.confirm_update_conf));
            radioSeries.setVisibility(View.GONE);
        }

        try {
            JSONObject editConferenceJson = getEditConferenceJson(0, false);
            if (editConferenceJson != null) {
                // The flag is read back from the JSON itself; a missing key counts as no change.
                boolean haveAnyChangesBeenMade = editConferenceJson.has("haveAnyChangesBeenMade") ? editConferenceJson.getBoolean("haveAnyChangesBeenMade") : false;
                if (!haveAnyChangesBeenMade) {
                    showYesOperations = false;
                    text.setText(getString(R.string.make_changes));
                    btnNo.setVisibility(View.GONE);
                    btnYes.setVisibility(View.VISIBLE);
                    radioSeries.setVisibility(View.GONE);
                    btnYes.setText("OK");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        d.setContentView(vv);
        d.show();

        // Copied into a final local for the listener; when false, Yes only closes the dialog.
        final boolean showYesOperationsFinal = showYesOperations;
        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showYesOperationsFinal) {
                    // The series choice is saved so a conflict resend can reuse it.
                    editCompleteSeries = radioSeries.isChecked();
                    performEditOperations(0, radioSeries.isChecked());
                }
                d.dismiss();
            }
        });
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

    /**
     * Builds the edit JSON for the chosen scope and posts it as editConf; responses go to
     * callbackAddConference just like adds.
     */
    private void performEditOperations(int confirmationFlag, boolean canUpdateCompleteSeries) {
        JSONObject jsonObj = getEditConferenceJson(confirmationFlag, canUpdateCompleteSeries);

        if (jsonObj != null && jsonObj.length() > 0)
            new VolleyRequest().makeJsonObjectRequestOTP(ScheduleConferenceActivity.this, jsonObj, "editConf", "conference/", TAG, callbackAddConference);

    }

    /**
     * Builds the edit request plus two flags that editConference reads back:
     * haveAnyChangesBeenMade and isConferenceModifiedApartFromRecurresncePattern. It sends
     * instance and master ids, type, name and organizer, start and end with their originals,
     * current and original recurrence patterns, participants added and removed against
     * oldParticipantInfo, the confirmation flag and occurence_type all or single. Exceptions
     * return what was built so far.
     */
    public JSONObject getEditConferenceJson(int confirmationFlag, boolean canUpdateCompleteSeries) {
        JSONObject retObj = new JSONObject();
        try {
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            String employee_id = prefs.getString("employee_id", "");
            String employee_name = prefs.getString("employee_name", "");
            String country_code = prefs.getString("country_dialer", "");
            String mobile_number = prefs.getString("emp_mobile", "");
            String email = "";

            // Organizer email follows the same business/personal rule as getAddConferenceJson.
            if (conference.getConferenceType().equalsIgnoreCase("2")) {
                email = prefs.getString("official_email_id", "");
            } else {
                email = prefs.getString("email_id", "");
            }

            if (email.equalsIgnoreCase("null") || email.equalsIgnoreCase("NA")) {
                email = "";
            }
            // Instance and master ids are sent only when the loaded conference has them.
            if (oldConference != null && oldConference.getConferenceInstanceId() != null && !oldConference.getConferenceInstanceId().trim().equalsIgnoreCase("")) {
                retObj.put("conference_instance_id", oldConference.getConferenceInstanceId());
            }
            if (oldConference != null && oldConference.getMasterConferenceId() != null && !oldConference.getMasterConferenceId().trim().equalsIgnoreCase("")) {
                retObj.put("conference_master_id", oldConference.getMasterConferenceId());
            }

            retObj.put("conference_type", conference.getConferenceType());
            retObj.put("conference_name", conference.getConferenceName());
            retObj.put("organizer_name", employee_name);
            retObj.put("organizer_email", email);

            boolean newTimeOrDurationChanged = false;
            boolean newTimeOrDurationChangedTemp = false;

            boolean haveAnyChangesBeenMade = false;

            // A stored conference without a server id, meaning an instance or series edit: start
            // and end are recomputed from the form and compared with the originals.
            if (oldConference != null && (oldConference == null || oldConference.getServerId() == null || oldConference.getServerId().trim().equalsIgnoreCase(""))) {
                if (oldConference != null) {
                    String oldStartDateTimeOriginal = startDateTimeOldOriginal;
                    String oldEndDateTimeOriginal = endDateTimeOldOriginal;
                    String oldTimeZoneOriginal = timeZoneOldOriginal;

                    // The form start "<date> <HH:mm>" gets ":00" seconds for the parser and is
                    // reformatted through Config; end = start + duration is stored only when it
                    // differs from start.
                    String startDateTimeTemp = conference.getStartDate() + " " + conference.getStartTime() + ":00";
                    if (startDateTimeTemp != null && !startDateTimeTemp.trim().equalsIgnoreCase("")) {
                        Calendar tempCal = Utility.getStringToCalendar(startDateTimeTemp);
                        if (tempCal != null && tempCal != null) {
                            String singleConfSelectedDate = Config.getDateStringYYYYMMDDHHMM(tempCal);
                            conference.setStartDateTime(singleConfSelectedDate);

                            tempCal.add(Calendar.HOUR, conference.getDurationHour());
                            tempCal.add(Calendar.MINUTE, conference.getDurationMinute());
                            String endTimeOfTheDay = Config.getDateStringYYYYMMDDHHMM(tempCal);
                            if (endTimeOfTheDay != null && !endTimeOfTheDay.trim().equalsIgnoreCase("") && !endTimeOfTheDay.trim().equalsIgnoreCase(singleConfSelectedDate.trim())) {
                                conference.setEndDateTime(endTimeOfTheDay);
                            }
                        }
                    }

                    // The originals go through the same parse and format so the string comparisons
                    // below compare like with like.
                    if (oldStartDateTimeOriginal != null && !oldStartDateTimeOriginal.trim().equalsIgnoreCase("")) {
                        Calendar tempCal = Utility.getStringToCalendar(oldStartDateTimeOriginal);
                        if (tempCal != null && tempCal != null) {
                            String singleConfSelectedDate = Config.getDateStringYYYYMMDDHHMM(tempCal);
                            oldStartDateTimeOriginal = singleConfSelectedDate;
                        }
                    }

                    if (oldEndDateTimeOriginal != null && !oldEndDateTimeOriginal.trim().equalsIgnoreCase("")) {
                        Calendar tempCal = Utility.getStringToCalendar(oldEndDateTimeOriginal);
                        if (tempCal != null && tempCal != null) {
                            String endTimeOfTheDay = Config.getDateStringYYYYMMDDHHMM(tempCal);
                            oldEndDateTimeOriginal = endTimeOfTheDay;
                        }
                    }
                    try {
                        // For recurring conferences a changed time of day, the part after the
                        // space, marks a modification, and so does a changed duration, e.g. old
                        // "60" against new 1*60 + 30 = "90".
                        if (conference.getRecurrence().trim().equalsIgnoreCase("1") && oldStartDateTimeOriginal != null && !oldStartDateTimeOriginal.trim().equals("")) {
                            String tempStartTime = conference.getStartDateTime();
                            if (tempStartTime != null && !tempStartTime.trim().equals("")) {
                                String oldTime = "";
                                String newTime = "";
                                String[] oldTimeArray = oldStartDateTimeOriginal.split(" ");
                                String[] newTimeArray = tempStartTime.split(" ");
                                if (oldTimeArray != null && oldTimeArray.length >= 2) {
                                    oldTime = oldTimeArray[1];
                                }
                                if (newTimeArray != null && newTimeArray.length >= 2) {
                                    newTime = newTimeArray[1];
                                }

                                if (oldTime != null && !oldTime.trim().equals("") && newTime != null && !newTime.trim().equals("")) {
                                    if (!oldTime.trim().equalsIgnoreCase(newTime.trim())) {
                                        newTimeOrDurationChangedTemp = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (conference.getRecurrence().trim().equalsIgnoreCase("1")) {
                            String oldDuration = oldConference.getDuration();
                            String newDuration = (conference.getDurationHour() * 60) + conference.getDurationMinute() + "";

                            if (oldDuration != null && !oldDuration.trim().equalsIgnoreCase("") && newDuration != null && !newDuration.trim().equalsIgnoreCase("")) {
                                if (!oldDuration.trim().equalsIgnoreCase(newDuration.trim())) {
                                    newTimeOrDurationChangedTemp = true;

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A different start or end means a time change: old and new times and the time
                    // zone go out and haveAnyChangesBeenMade is set. Otherwise the same fields are
                    // still sent, but this block leaves haveAnyChangesBeenMade false.
                    if (!oldStartDateTimeOriginal.equalsIgnoreCase(conference.getStartDateTime())) {
                        retObj.put("start_datetime", conference.getStartDateTime());
                        newTimeOrDurationChanged = true;
                    } else {
                        newTimeOrDurationChanged = false;
                    }
                    if (!oldEndDateTimeOriginal.equalsIgnoreCase(conference.getEndDateTime())) {
                        retObj.put("end_datetime", conference.getEndDateTime());
                        newTimeOrDurationChanged = true;
                    }

                    if (newTimeOrDurationChanged) {
                        retObj.put("old_start_datetime", startDateTimeOldOriginal);
                        retObj.put("old_end_datetime", endDateTimeOldOriginal);
                        retObj.put("start_datetime", conference.getStartDateTime());
                        retObj.put("end_datetime", conference.getEndDateTime());
                        // A blank time zone falls back to the system zone name.
                        retObj.put("timezone", (conference.getTimeZone() != null && !conference.getTimeZone().trim().equalsIgnoreCase("")) ? conference.getTimeZone() : com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName());
                        haveAnyChangesBeenMade = true;
                    } else {
                        if (oldRecurrenceString != null && !oldRecurrenceString.trim().equals("") && !oldRecurrenceString.trim().equalsIgnoreCase("null")) {
                            if (conference.getRecurrenceString() != null && !conference.getRecurrenceString().trim().equals("") && !conference.getRecurrenceString().trim().equalsIgnoreCase("null")) {
                                if (!conference.getRecurrenceString().trim().equals(oldRecurrenceString.trim())) {
                                    retObj.put("old_start_datetime", startDateTimeOldOriginal);
                                    retObj.put("old_end_datetime", endDateTimeOldOriginal);
                                    retObj.put("start_datetime", conference.getStartDateTime());
                                    retObj.put("end_datetime", conference.getEndDateTime());
                                    retObj.put("timezone", (conference.getTimeZone() != null && !conference.getTimeZone().trim().equalsIgnoreCase("")) ? conference.getTimeZone() : com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName());
                                } else {
                                    retObj.put("old_start_datetime", startDateTimeOldOriginal);
                                    retObj.put("old_end_datetime", endDateTimeOldOriginal);
                                    retObj.put("start_datetime", conference.getStartDateTime());
                                    retObj.put("end_datetime", conference.getEndDateTime());
                                    retObj.put("timezone", (conference.getTimeZone() != null && !conference.getTimeZone().trim().equalsIgnoreCase("")) ? conference.getTimeZone() : com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName());
                                }
                            }
                        } else {
                            retObj.put("old_start_datetime", startDateTimeOldOriginal);
                            retObj.put("old_end_datetime", endDateTimeOldOriginal);
                            retObj.put("start_datetime", conference.getStartDateTime());
                            retObj.put("end_datetime", conference.getEndDateTime());
                            retObj.put("timezone", (conference.getTimeZone() != null && !conference.getTimeZone().trim().equalsIgnoreCase("")) ? conference.getTimeZone() : com.renrotor.nowconferlite.entities.Config.getSystemTimeZoneName());
                        }
                    }
                }
            } else {
                // Server-id conferences, or no old conference at all: times are sent as they are,
                // with no change detection.
                newTimeOrDurationChanged = false;
                retObj.put("start_datetime", conference.getStartDateTime());
                retObj.put("end_datetime", conference.getEndDateTime());
                retObj.put("timezone", conference.getTimeZone());
                retObj.put("old_start_datetime", startDateTimeOldOriginal);
                retObj.put("old_end_datetime", endDateTimeOldOriginal);
            }

            // A recurrence string that differs from the loaded one counts as a change; blank or
            // "null" on either side does not.
            if (oldRecurrenceString != null && !oldRecurrenceString.trim().equals("") && !oldRecurrenceString.trim().equalsIgnoreCase("null")) {
                if (conference.getRecurrenceString() != null && !conference.getRecurrenceString().trim().equals("") && !conference.getRecurrenceString().trim().equalsIgnoreCase("null")) {
                    if (!conference.getRecurrenceString().trim().equals(oldRecurrenceString.trim())) {
                        haveAnyChangesBeenMade = true;
                    }
                }
            }
            String recurrence_rule = (conference.getRecurrence() != null && !conference.getRecurrence().trim().equalsIgnoreCase("")) ? conference.getRecurrence() : "0";
            retObj.put("recurrence", recurrence_rule);

            String recurrence_pattern = "";
            // Pattern sent: the model's string when recurrence is "1", else the loaded string,
            // with "null" mapped to empty; it is then parsed into the type, days and occurences
            // object exactly as in getAddConferenceJson.
            if (conference.getRecurrence() != null && conference.getRecurrence().trim().equalsIgnoreCase("1") && conference.getRecurrenceString() != null && !conference.getRecurrenceString().trim().equalsIgnoreCase("")) {
                recurrence_pattern = conference.getRecurrenceString();
            } else if (oldRecurrenceString != null && !oldRecurrenceString.trim().equalsIgnoreCase("")) {
                recurrence_pattern = oldRecurrenceString;
            }
            recurrence_pattern = (recurrence_pattern != null && !recurrence_pattern.trim().equalsIgnoreCase("") && !recurrence_pattern.trim().equalsIgnoreCase("null")) ? recurrence_pattern : "";
            retObj.put("recurrence_pattern", recurrence_pattern);

            String oldRecurrencePattern = (oldRecurrenceString != null && !oldRecurrenceString.trim().equalsIgnoreCase("") && !oldRecurrenceString.trim().equalsIgnoreCase("null")) ? oldRecurrenceString : "";
            retObj.put("old_recurrence_pattern", oldRecurrencePattern);

            try {
                if (recurrence_pattern != null && !recurrence_pattern.trim().equals("") && recurrence_pattern.length() > 0) {
                    String[] recurrence_array = recurrence_pattern.split("\\|");
                    if (recurrence_array != null && recurrence_array.length >= 3) {
                        String type = recurrence_array[0];
                        String days = recurrence_array[1];
                        String occurences = recurrence_array[2];
                        List<String> recurring_dates_list = Arrays.asList(days.split(","));
                        JSONObject recurrence_jsonobj = new JSONObject();
                        recurrence_jsonobj.put("type", type);
                        recurrence_jsonobj.put("days", new JSONArray(recurring_dates_list));
                        recurrence_jsonobj.put("occurences", occurences.split(":")[1]);
                        retObj.put("recurrence_pattern", recurrence_jsonobj);
                    }
                } else {
                    retObj.put("recurrence_pattern", recurrence_pattern);
                }
            } catch (Exception e) {
                retObj.put("recurrence_pattern", recurrence_pattern);
                e.printStackTrace();
            }

            try {
                // The original pattern gets the same conversion; a string with fewer than three
                // parts keeps the raw old_recurrence_pattern written above.
                if (oldRecurrenceString != null && !oldRecurrenceString.trim().equals("") && oldRecurrenceString.length() > 0) {
                    String[] recurrence_array = oldRecurrenceString.split("\\|");
                    if (recurrence_array != null && recurrence_array.length >= 3) {
                        String type = recurrence_array[0];
                        String days = recurrence_array[1];
                        String occurences = recurrence_array[2];
                        List<String> recurring_dates_list = Arrays.asList(days.split(","));
                        JSONObject recurrence_jsonobj = new JSONObject();
                        recurrence_jsonobj.put("type", type);
                        recurrence_jsonobj.put("days", new JSONArray(recurring_dates_list));
                        recurrence_jsonobj.put("occurences", occurences.split(":")[1]);
                        retObj.put("old_recurrence_pattern", recurrence_jsonobj);
                    }
                } else {
                    retObj.put("old_recurrence_pattern", oldRecurrenceString);
                }
            } catch (Exception e) {
                retObj.put("old_recurrence_pattern", oldRecurrenceString);
                e.printStackTrace();
            }
            retObj.put("confirmation_flag", confirmationFlag);

            List<ParticipantInfo> oldInfoList = oldParticipantInfo;
            List<ParticipantInfo> newInfoList = conference.getParticipantInfo();
            List<ParticipantInfo> delParticipantInfoList = new ArrayList<>();
            List<ParticipantInfo> addParticipantInfoListFinal = new ArrayList<>();
            HashMap<String, ParticipantInfo> oldInfoHash = new HashMap<>();
            HashMap<String, ParticipantInfo> newInfoHash = new HashMap<>();
            // Participants are keyed "<email>###<mobile>". Old emails equal to "null" become empty
            // and new mobiles lose a leading '+' before keying; e.g. new keys {"e1###m1", "###m2"}
            // against old keys {"e1###m1", "e3###m3"} add "###m2" and remove "e3###m3".
            if (oldInfoList != null && oldInfoList.size() > 0) {
                for (ParticipantInfo pi : oldInfoList) {
                    if (pi.getEmailId() != null && !pi.getEmailId().trim().equalsIgnoreCase("") && pi.getEmailId().trim().equalsIgnoreCase("null")) {
                        pi.setEmailId("");
                    }
                    oldInfoHash.put(pi.getEmailId() + "###" + pi.getMobileNumber(), pi);
                }
            }

            if (newInfoList != null && newInfoList.size() > 0) {
                for (ParticipantInfo pi : newInfoList) {
                    if (pi.getMobileNumber() != null && !pi.getMobileNumber().trim().equalsIgnoreCase("") && pi.getMobileNumber().startsWith("+")) {
                        pi.setMobileNumber(pi.getMobileNumber().substring(1));
                    }
                    newInfoHash.put(pi.getEmailId() + "###" + pi.getMobileNumber(), pi);
                }
            }

            // Each comparison string rebuilds its own key, so entries present on both sides are
            // never listed: additions are new keys missing from old, removals are old keys missing
            // from new.
            if (newInfoHash.size() > 0) {
                for (String key : newInfoHash.keySet()) {
                    if (oldInfoHash.containsKey(key)) {
                        ParticipantInfo oldPI = oldInfoHash.get(key);
                        ParticipantInfo newPI = newInfoHash.get(key);
                        if (oldPI != null && newPI != null) {
                            String oldPIString = oldPI.getEmailId() + "###" + oldPI.getMobileNumber();
                            String newPIString = newPI.getEmailId() + "###" + newPI.getMobileNumber();
                            if (!oldPIString.trim().equals(newPIString.trim())) {
                                addParticipantInfoListFinal.add(newInfoHash.get(key));
                            }
                        }
                    } else {
                        addParticipantInfoListFinal.add(newInfoHash.get(key));
                    }
                }
            }

            if (oldInfoHash.size() > 0) {
                for (String key : oldInfoHash.keySet()) {
                    if (newInfoHash.containsKey(key)) {
                        ParticipantInfo oldPI = oldInfoHash.get(key);
                        ParticipantInfo newPI = newInfoHash.get(key);
                        if (oldPI != null && newPI != null) {
                            String oldPIString = oldPI.getEmailId() + "###" + oldPI.getMobileNumber();
                            String newPIString = newPI.getEmailId() + "###" + newPI.getMobileNumber();
                            if (!oldPIString.trim().equals(newPIString.trim())) {
                                delParticipantInfoList.add(oldInfoHash.get(key));
                            }
                        }
                    } else {
                        delParticipantInfoList.add(oldInfoHash.get(key));
                    }
                }
            }


            // Removals count both as a modification and as a change, but only entries with a
            // conference_participant_id are named in del_participant_info.
            if (delParticipantInfoList.size() > 0) {
                newTimeOrDurationChangedTemp = true;
                List<String> delConfParticipantsList = new ArrayList<>();
                if (delParticipantInfoList.size() > 0) {
                    for (ParticipantInfo pi : delParticipantInfoList) {
                        String participantID = pi.getConference_participant_id();
                        if (participantID != null && !participantID.trim().equalsIgnoreCase("")) {
                            delConfParticipantsList.add(participantID);
                        }
                    }
                }
                retObj.put("del_participant_info", new JSONArray(delConfParticipantsList));
                haveAnyChangesBeenMade = true;
            }

            // added participants always count as a modification; otherwise time, duration or removals decide
            boolean isConferenceModified = true;
            // Additions are sent with their conference_participant_id whenever they carry one.
            if (addParticipantInfoListFinal.size() > 0) {
                retObj.put("add_participant_info", prepareParticipantInfo(addParticipantInfoListFinal, false));
                haveAnyChangesBeenMade = true;
            } else {
                isConferenceModified = newTimeOrDurationChangedTemp;
            }

            // occurence_type follows the series checkbox: all for the whole series, single
            // otherwise.
            if (canUpdateCompleteSeries) {
                retObj.put("occurence_type", "all");
            } else {
                retObj.put("occurence_type", "single");
            }

            retObj.put("isConferenceModifiedApartFromRecurresncePattern", isConferenceModified);
            retObj.put("haveAnyChangesBeenMade", haveAnyChangesBeenMade);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObj;
    }

    /**
     * Sets the static conference that the next onCreate restores or copies; null must be set
     * before opening the screen for a new conference, since the value otherwise persists.
     */
    public static void setConferenceDetails(Conferences oldConferenceDetails) {
        oldConference = oldConferenceDetails;
    }

    /**
     * Clears participant selections left in the contact pickers after a successful save: every
     * contact in both fragments' static selection lists and maps is deselected, and for those with
     * a positive id and no real enterprise id the phone-book entry with that id is deselected too.
     * Both fragments then get unselectAll broadcasts and, after a 150 ms pause, their static lists
     * and maps are replaced with empty ones. An exception skips the remaining steps.
     */
    public void clearData() {
        try {
            XmppConnectionService xcs = XmppConnectionService.getInstance();
            if (xcs.getPhoneBook() != null && xcs.getPhoneBook().size() > 0) {
                ConcurrentHashMap<Long, Contact> phoneBook = xcs.getPhoneBook();
                ArrayList<Contact> MyContactsFragmentEnterprise_selectedContacts = MyContactsFragmentEnterprise.getSelectedContactsRenew();
                HashMap<String, Contact> MyContactsFragmentEnterprise_selectedContactsListHash = MyContactsFragmentEnterprise.getSelectedListContactsRenew();
                ArrayList<Contact> EnterpriseDirectoryFragment_selectedContacts = EnterpriseDirectoryFragment.getSelectedContactsRenew();
                HashMap<String, Contact> EnterpriseDirectoryFragment_selectedContactsListHash = EnterpriseDirectoryFragment.getSelectedListContactsRenew();
                if (MyContactsFragmentEnterprise_selectedContacts != null && MyContactsFragmentEnterprise_selectedContacts.size() > 0) {
                    for (Contact contact : MyContactsFragmentEnterprise_selectedContacts) {
                        contact.isSelected = false;
                        contact.setSelected(false);
                        // Entries carrying a real enterprise id are not looked up in the phone
                        // book; only a positive id without one is.
                        if (!(contact.getId() > 0 && contact.getEnterpriseId() != null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")) && contact.getId() > 0) {
                            phoneBook.get(contact.getId()).isSelected = false;
                        }
                    }
                }

                if (MyContactsFragmentEnterprise_selectedContactsListHash != null && MyContactsFragmentEnterprise_selectedContactsListHash.size() > 0) {
                    for (String key : MyContactsFragmentEnterprise_selectedContactsListHash.keySet()) {
                        Contact contact = MyContactsFragmentEnterprise_selectedContactsListHash.get(key);
                        contact.isSelected = false;
                        contact.setSelected(false);
                        if (!(contact.getId() > 0 && contact.getEnterpriseId() != null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")) && contact.getId() > 0) {
                            phoneBook.get(contact.getId()).isSelected = false;
                        }
                    }
                }


                if (EnterpriseDirectoryFragment_selectedContacts != null && EnterpriseDirectoryFragment_selectedContacts.size() > 0) {
                    for (Contact contact : EnterpriseDirectoryFragment_selectedContacts) {
                        contact.isSelected = false;
                        contact.setSelected(false);
                        if (!(contact.getId() > 0 && contact.getEnterpriseId() != null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")) && contact.getId() > 0) {
                            phoneBook.get(contact.getId()).isSelected = false;
                        }
                    }
                }

                if (EnterpriseDirectoryFragment_selectedContactsListHash != null && EnterpriseDirectoryFragment_selectedContactsListHash.size() > 0) {
                    for (String key : EnterpriseDirectoryFragment_selectedContactsListHash.keySet()) {
                        Contact contact = EnterpriseDirectoryFragment_selectedContactsListHash.get(key);
                        contact.isSelected = false;
                        contact.setSelected(false);
                        if (!(contact.getId() > 0 && contact.getEnterpriseId() != null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")) && contact.getId() > 0) {
                            phoneBook.get(contact.getId()).isSelected = false;
                        }
                    }
                }
            }

            try {
                sendBroadcast(new Intent("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.unselectAll"));
                sendBroadcast(new Intent("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment.unselectAll"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread.sleep(150);
            MyContactsFragmentEnterprise.setSelectedContactsRenew(new ArrayList<>());
            MyContactsFragmentEnterprise.setSelectedListContactsRenew(new LinkedHashMap<>());
            MyContactsFragmentEnterprise.setlist_searchedContacts(new ArrayList<>());
            MyContactsFragmentEnterprise.setSelectedListRenew(new ArrayList<>());
            EnterpriseDirectoryFragment.setSelectedContactsRenew(new ArrayList<>());
            EnterpriseDirectoryFragment.setSelectedListContactsRenew(new LinkedHashMap<>());
            EnterpriseDirectoryFragment.setlist_searchedContacts(new ArrayList<>());
            EnterpriseDirectoryFragment.setSelectedListRenew(new ArrayList<>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
