/*
 * Groups UI helpers for phone verification, recurrence text and app-update prompts. setAlarm runs
 * a one-second countdown that swaps the "call me again" label and the resend button, and verifyOtp
 * posts the entered code through VolleyRequest. A success stops the countdowns, records the
 * verified number and closes verifyDialog, while a conflict reply routes through
 * dialog_ConferenceConflict back into verifyOtp with the confirmation flag set.
 * getRecurringSummary splits a pipe-delimited rule and builds a sentence with the day, ordinal and
 * end-condition helpers. The view fields, timer and dialogs are shared instance state, so the
 * label and button fields must be assigned before a countdown starts.
 */
package com.renrotor.nowconferlite.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.entities.NowConferApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * Countdown label that setAlarm shows and rewrites on each tick.
     */
    private TextView callMeIn;
    private TextView number;
    SecuredSharedPreferences sp;
    /**
     * Notified with an empty body and status 200 once verification succeeds while verifyDialog is
     * showing.
     */
    ApiResultCallback callback;
    /**
     * Held so showUpdateDialog can refuse to stack a second update prompt.
     */
    Dialog updateDialog;

    /**
     * Reused by getEndsRepresentation to turn an end date into text.
     */
    private Calendar cal;

    private Dialog intervalDialog;
    private Dialog durationDialog;
    SimpleDateFormat sdf = new SimpleDateFormat("MM:ss");


    EditText editOTP1;
    EditText editOTP2;
    EditText editOTP3;
    EditText editOTP4;

    /**
     * Resend control that is hidden while a countdown runs and shown again when it finishes.
     */
    Button txtResend;
    /**
     * At most one countdown runs: setAlarm cancels the previous timer and a successful
     * verification clears it.
     */
    private CountDownTimer timer;
    /**
     * Dialog that verifyOtp dismisses on success and the conflict dialog's No button closes.
     */
    private Dialog verifyDialog;

    private void setAlarm(Activity context, long interval) {
        // Starting a countdown swaps the visible controls: the resend button goes and the label
        // comes back.
        if (txtResend != null && txtResend.getVisibility() == View.VISIBLE) {
            txtResend.setVisibility(View.GONE);
            callMeIn.setVisibility(View.VISIBLE);

        }
        // Cancelling first stops an older countdown from racing the new one and overwriting the
        // label.
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(interval, 1000) {
            public void onTick(final long millisUntilFinished) {
                // The update is posted to the activity's UI thread because it touches views.
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (callMeIn != null) {

                            // Whole seconds are split into minutes and seconds; for example 125000
                            // ms gives 125 s, so 2 minutes and 5 seconds, shown as "Call me again
                            // in 02 : 05".
                            int minutes = (int) ((millisUntilFinished / 1000) / 60);
                            int seconds = (int) ((millisUntilFinished / 1000)) % 60;

                            // Remaining time is published on the application class so other code
                            // can read how long is left.
                            NowConferApplication.millisecondsPending = millisUntilFinished;
                            Log.v("Utility", "Timer Running");

                            try {

                                // Values up to 9 get a leading zero so both parts always show at
                                // least two digits.
                                if (minutes <= 9) {

                                    if (seconds <= 9)
                                        callMeIn.setText("Call me again in "
                                                + "0" + "" + minutes + " : "
                                                + "0" + seconds);
                                    else
                                        callMeIn.setText("Call me again in "
                                                + "0" + "" + minutes + " : "
                                                + "" + seconds);

                                } else {

                                    if (seconds <= 9)
                                        callMeIn.setText("Call me again in "
                                                + "" + minutes + " : "
                                                + "0" + seconds);
                                    else
                                        callMeIn.setText("Call me again in "
                                                + "" + minutes + " : " + seconds);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

            }

            // At zero the controls swap back so the user can request another call, and the pending
            // time is cleared.
            public void onFinish() {
                txtResend.setVisibility(View.VISIBLE);
                callMeIn.setVisibility(View.GONE);
                NowConferApplication.millisecondsPending = 0;
            }
        };
        timer.start();

    }

    private void verifyOtp(Activity context, String mobile, String otp, TextView txtErrorInfo, boolean confirmationFlag) {

        // Request body combines the stored session, enterprise and employee ids with the entered
        // number and code; missing prefs become empty strings.
        JSONObject params = new JSONObject();

        SecuredSharedPreferences sp = NowConferApplication
                .getSecuredSharedPreferences();

        try {
            params.put("session_id", sp.getString("session_id", ""));
            params.put("enterprise_id", sp.getString("enterprise_id", ""));
            params.put("mobile_number", mobile);
            params.put("login_employee_id", sp.getString("employee_id", ""));
            params.put("otp", otp);
            // The flag is only sent when true, so a first attempt omits it and the server may
            // answer with a conflict.
            if (confirmationFlag)
                params.put("confirmation_flag", confirmationFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.makeJsonObjectRequestAllCallback(context, params, "verifyOTP", "", new ApiResultCallback() {
            @Override
            public void getResult_Callback(String response, int statusCode) {

                Log.v("Response OTP=", response);

                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getString("status").equalsIgnoreCase("success")) {

                        // A success carrying confirmation_flag means the server wants
                        // confirmation, so the conflict dialog opens and returns before any timer
                        // or saved state is touched.
                        if (result.opt("confirmation_flag") != null) {
                            dialog_ConferenceConflict(context, mobile, result.getString("status_text"), otp, txtErrorInfo);
                            return;
                        }

                        // Both the local and the application-wide countdowns are stopped so
                        // neither can re-enable resend after verification.
                        if (Utility.this.timer != null) {
                            Utility.this.timer.cancel();
                            Utility.this.timer = null;
                        }

                        if (NowConferApplication.timer != null) {
                            NowConferApplication.timer.cancel();
                            NowConferApplication.timer = null;
                        }

                        NowConferApplication.millisecondsPending = 0;

                        // Persisting the verified flag and the number lets later screens skip
                        // verification.
                        sp.putBoolean("num_verified", true);
                        sp.putString("emp_mobile", mobile);

                        // The callback only fires when verifyDialog is still on screen, then the
                        // dialog is closed.
                        if (verifyDialog != null && verifyDialog.isShowing()) {

                            if (callback != null) {
                                Utility.this.callback.getResult_Callback("", 200);
                            }
                            verifyDialog.dismiss();
                        }

                    } else if (result.getString("status").equalsIgnoreCase("failure")) {

                        // A failure shows the server's status_text and shakes the message so it
                        // stands out.
                        txtErrorInfo.setText(result
                                .getString("status_text"));
                        txtErrorInfo.setVisibility(View.VISIBLE);
                        Animation shake = AnimationUtils.loadAnimation(context,
                                R.anim.shake);
                        txtErrorInfo.startAnimation(shake);

                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing status key ends here, leaving the UI unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the server's conflict message in the shared confirm layout with the series radio group
     * hidden. Yes re-sends the same number and code with the confirmation flag, repeating
     * verifyOtp's success handling; No closes this dialog and verifyDialog without saving
     * anything.
     */
    public void dialog_ConferenceConflict(Activity context, String mobile, String message, final String otp, final TextView txtErrorInfo) {
        final Dialog dialog = new Dialog(context, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(
                R.layout.layout_dialogdeleteconfer, null);

        TextView txtAdd = (TextView) dialogView
                .findViewById(R.id.txtTitle);
        TextView txtMes = (TextView) dialogView
                .findViewById(R.id.txtMessage);
        txtAdd.setText("Conflict!");
        txtMes.setText(message);
        dialog.setContentView(dialogView);
        // The dialog is shown before the buttons are wired; the listeners only run on taps, so the
        // order does not matter.
        dialog.show();

        Button btnYes = (Button) dialogView.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialogView.findViewById(R.id.btnNo);
        dialogView.findViewById(R.id.radioSeries).setVisibility(View.GONE);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                verifyOtp(context, mobile, otp, txtErrorInfo, true);

                dialog.dismiss();

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (verifyDialog != null && verifyDialog.isShowing())
                    verifyDialog.dismiss();


            }
        });

        // Setting an empty listener replaces whatever dismiss listener verifyDialog had, so
        // closing it no longer triggers one.
        if (verifyDialog != null)
            verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

    }

    /**
     * Reflection finds NumberPicker's private mSelectionDivider field and swaps in a solid
     * drawable of R.color.color2. If no field has that name nothing changes; the loop stops after
     * the first match, and reflection or resource errors are only printed.
     */
    private void setDividerColor(NumberPicker mGregorianMonthSpinner, Activity activity) {
        Field[] numberPickerFields = NumberPicker.class.getDeclaredFields();
        for (Field field : numberPickerFields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    ColorDrawable div = new ColorDrawable(activity.getResources().getColor(R.color.color2));
                    field.set(mGregorianMonthSpinner, div);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Same reflection lookup as the NumberPicker overload, run against TimePicker's own declared
     * fields.
     */
    private void setDividerColor(TimePicker mGregorianMonthSpinner, Activity activity) {
        Field[] numberPickerFields = TimePicker.class.getDeclaredFields();
        for (Field field : numberPickerFields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    ColorDrawable div = new ColorDrawable(activity.getResources().getColor(R.color.color2));
                    field.set(mGregorianMonthSpinner, div);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Limits the TimePicker's internal minute spinner, found by the platform id "minute", to
     * twelve positions labelled in five-minute steps. A stored index i shows i*5, so index 3 reads
     * "15". Failures, such as a missing spinner, are printed and the picker is left as it was.
     */
    private void set_timepicker_text_colour(TimePicker timePicker1) {
        try {
            NumberPicker mHour = (NumberPicker) timePicker1.findViewById(
                    Resources.getSystem().getIdentifier("minute", "id", "android"));
            mHour.setMinValue(0);
            // Max 11 gives twelve positions, matching the twelve labels from 00 to 55 built below.
            mHour.setMaxValue(11);

            // Minute spinner shows steps of five minutes
            final List<String> minutesList = new ArrayList<String>();
            for (int i = 0; i < 60; i+=5)
                minutesList.add(String.format("%02d", i));

            mHour.setDisplayedValues(minutesList.toArray(new String[minutesList.size()]));

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a readable summary from a pipe-delimited rule whose first field is Daily, Weekly or
     * Monthly. Any other type, or a null or empty rule, returns an empty string. For example
     * "Weekly|2|MonWed" gives "Repeats every 2 week  Monday Wednesday ", while an interval of 1
     * gives "Repeats weekly On" followed by the days.
     */
    public String getRecurringSummary(String recurring) {
        Log.v("getRecurringSummary", recurring + "    hello");
        if (recurring == null || recurring.length() == 0)
            return "";
        String[] dataArray = recurring.split("\\|");
        for (String s : dataArray) {
            Log.v("Splitted  ", s + "    hello");
        }
        String days = "";
        String ends = "";
        String summary = "";
        switch (dataArray[0]) {

            case "Daily":
                // For Daily the days sit in the second field and the end condition in the third;
                // either is dropped when absent.
                summary = ("Repeats On" + (dataArray.length > 1 ? getDaysRepresentation(dataArray[1]) : days) + (dataArray.length > 2 ? getEndsRepresentation(dataArray[2]) : ends));
                break;
            case "Weekly":
                //Weekly|Interval|DaysRepresentation|Ends
                if (dataArray.length > 2)
                    days = getDaysRepresentation(dataArray[2]);
                if (dataArray.length > 3)
                    ends = getEndsRepresentation(dataArray[3]);
                try {
                    // A non-numeric interval is printed and leaves the summary empty.
                    summary = Integer.parseInt(dataArray[1]) == 1 ? ("Repeats weekly On" + days + ends) :
                            ("Repeats every " + Integer.parseInt(dataArray[1]) + " week " + days + ends);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "Monthly":
                //Monthly|Type ("date" or other)|Day of month, or WeekNumber-Day|Ends
                if (dataArray.length > 3)
                    ends = getEndsRepresentation(dataArray[3]);
                // For the date type the third field is used as the day number as is, for example
                // "Repeats monthly On Day 15".
                String interval = dataArray.length > 2 ? dataArray[2] : days;
                try {
                    // Otherwise the third field is "week-day", so "2-Tue" gives "Second" followed
                    // by " Tuesday "; a missing or dash-less field throws, is caught, and leaves
                    // the summary empty.
                    summary = dataArray[1].equalsIgnoreCase("date") ? ("Repeats monthly On Day " + interval + ends) :
                            ("Repeats monthly on the " + getWeekDayRepresentation(dataArray[2].split("-")[0]) + getDaysRepresentation(dataArray[2].split("-")[1]) + ends);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return summary;
    }

    /**
     * Expands three-letter day codes in place, each prefixed by a space, then adds a trailing
     * space. For example "MonWed" becomes " Monday Wednesday ". Each code is replaced once, and no
     * expanded name contains a code that is replaced after it.
     */
    public String getDaysRepresentation(String s) {
        try {
            if (s == null || s.length() == 0)
                return "";
            String str = s;
            if (str.indexOf("Sun") >= 0)
                str = str.replace("Sun", " Sunday");
            if (str.indexOf("Mon") >= 0)
                str = str.replace("Mon", " Monday");
            if (str.indexOf("Tue") >= 0)
                str = str.replace("Tue", " Tuesday");
            if (str.indexOf("Wed") >= 0)
                str = str.replace("Wed", " Wednesday");
            if (str.indexOf("Thu") >= 0)
                str = str.replace("Thu", " Thursday");
            if (str.indexOf("Fri") >= 0)
                str = str.replace("Fri", " Friday");
            if (str.indexOf("Sat") >= 0)
                str = str.replace("Sat", " Saturday");
            str = str + " ";
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns an end condition "key:value" into a suffix. A key containing "Occurences" treats the
     * value as a count, so "Occurences:3" gives ", 3 times" and a count of 1 gives ", 1 time". Any
     * other key reads the value as year-month-day and formats it with Config.dateUntilFormat as ",
     * until ...".
     */
    public String getEndsRepresentation(String s) {
        String ends = "";
        try {
            if (s == null || s.length() == 0)
                return "";
            Log.v("endsRepresentation=", s);
            String[] str2 = s.split(":");
            if (str2[0].indexOf("Occurences") < 0) {

                cal = Calendar.getInstance();

                Log.v("Str1=", str2[1]);
                String str1[] = str2[1].split("-");
                // Calendar months are zero-based, so the parsed month is reduced by one.
                cal.set(Integer.parseInt(str1[0]), Integer.parseInt(str1[1]) - 1, Integer.parseInt(str1[2]));
            }
            if (str2[0].indexOf("Occurences") >= 0)
                ends = (Integer.parseInt(str2[1]) > 1) ? (", " + str2[1] + " times") : (", " + str2[1] + " time");
            else
                ends = (", until " + Config.getDateString(Config.dateUntilFormat, cal.getTime()));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ends;
    }

    public String getWeekDayRepresentation(String dayOfWeek) {
        if (dayOfWeek == null || dayOfWeek.length() == 0)
            return "";
        try {
            int day = Integer.parseInt(dayOfWeek);
            // Only 1 to 4 map to ordinals; any other number gives an empty string.
            return day == 1 ? "First" : (day == 2 ? "Second" : (day == 3 ? "Third" : (day == 4 ? "Fourth" : "")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shows a non-cancellable dialog with the given message and one button that opens the app's
     * store listing. Nothing happens while an earlier update dialog is still showing.
     */
    public void showUpdateDialog(final Context context, String message, final boolean isForceExit){

        if (updateDialog != null && updateDialog.isShowing())
            return;

        updateDialog = new Dialog(context,
                R.style.AlertDialog);
        updateDialog
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(
                R.layout.updatedilaog, null);
        ((TextView)dialogView.findViewById(R.id.txtMessage)).setText(message);
        // Outside taps and the back key cannot close it, so the button is the only way out.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);

        // Taps closer than 700 ms apart are collapsed into one, so the store page is not opened
        // twice.
        dialogView.findViewById(R.id.done).setOnClickListener(new DebouncedOnClickListener(700) {
            @Override
            public void onDebouncedClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName()));
                    context.startActivity(intent);
                    updateDialog.dismiss();

                    // When exit is forced, the ACCOUNT_DELETED broadcast is sent after the store
                    // opens so receivers can close the app.
                    if (isForceExit)
                        context.sendBroadcast(new Intent("ACCOUNT_DELETED"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        updateDialog.setContentView(dialogView);
        updateDialog.show();
    }

    /**
     * Android passes an empty source, with end 0, when characters are deleted, so a backspace
     * moves focus to the first OTP box; the edit itself is kept by returning the source.
     */
    private InputFilter backToOtp1Filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (end == 0) {
                if (editOTP1 != null)
                    editOTP1.requestFocus();
            }
            return source;
        }
    };

    /**
     * On deletion focus moves back to the second OTP box; the edit itself goes through unchanged.
     */
    private InputFilter backToOtp2Filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (end == 0) {
                if (editOTP2 != null)
                    editOTP2.requestFocus();
            }
            return source;
        }
    };

    /**
     * On deletion focus moves back to the third OTP box; the edit itself goes through unchanged.
     */
    private InputFilter backToOtp3Filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (end == 0) {
                if (editOTP3 != null)
                    editOTP3.requestFocus();
            }
            return source;
        }
    };

}
