package com.renrotor.nowconferlite.entities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.utils.DialingDetailsCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The app's shared constants, process-wide screen state and helpers: dialogs, network state,
 * phone-number and e-mail checks, contact matching and filtering, dates and time zones, and the
 * signed-in user's values kept in the secured preferences.
 */
public class Config {

    // ---------------------------------------------------------------------------------------
    // Date formats (for getDateString / getDate)
    // ---------------------------------------------------------------------------------------

    /** Dates as the API sends and takes them, e.g. "2021-03-05". */
    public static final String dateFormatApi = "yyyy-MM-dd";
    /** Times of day as the API sends them (24-hour), e.g. "14:05". */
    public static final String timeFormat = "HH:mm";
    /** Date and time with seconds, e.g. the contact sync marker "2021-03-05 14:05:00". */
    public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    /** Short month name shown after a zero-padded day, e.g. "Mar". */
    public static final String dateFormatMonth = "MMM";
    /** Zero-padded day of the month, e.g. "05". */
    public static final String dateFormatDay = "dd";
    /** Month and year over the calendar, e.g. "March 2021". */
    public static final String dateFormatFULLMonth = "MMMM yyyy";
    /** Day header over a list of conferences, e.g. "Friday, 05 Mar 2021". */
    public static final String dateConfHeader = "EEEE, dd MMM yyyy";
    /** End of a recurrence or of a trial, e.g. "Mar 05, 2021". */
    public static final String dateUntilFormat = "MMM dd, yyyy";
    /** A conference's date as kept while it is scheduled, e.g. "2021-03-05". */
    public static final String dateEndFormat = "yyyy-MM-dd";
    /** A picked date shown in a date field, e.g. "05/03/2021" (day/month/year). */
    public static final String dateEndDisplayFormat = "dd/MM/yyyy";
    /** Date and time in a notification text, e.g. "05 Mar 2021 02:05 PM". */
    public static SimpleDateFormat formatNotification = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);

    // ---------------------------------------------------------------------------------------
    // Keys and values
    // ---------------------------------------------------------------------------------------

    /** Intent extra that carries the list of picked participants. */
    public static final String Participants = "Participants";
    /** Secured-preferences key of the network the device was last connected to. */
    public static final String LastConnectedNetword = "last_connected_network";
    /** "Yes" as the socket server takes it in flags such as is_org and is_end. */
    public static final String YES = "Y";
    /** Start of the user_agent sent at sign-in; the device name follows it. */
    public static final String UserAgent = "Android ";
    /** Version text of the About dialog. */
    public static final String AboutApp = "Version 1.0";

    /** Length of the conference call timer; elapsed time is this minus the time left. */
    public static final long TotalMilliseconds = 100000000L;
    /** Period of the contact-sync alarm: 15 minutes. */
    public static final long SYNC_CONTACTS_TIME_PERIODIC = 15 * 60 * 1000L;
    /** Period of the SIP keep-alive alarm: 5 minutes. */
    public static final long Plivo_KeepAlive = 5 * 60 * 1000L;
    /** How long a join waits for the server before it reports a connection error: 30 seconds. */
    public static final long CallWaitingDuration = 30 * 1000L;
    /** Minutes per step of the duration picker's minute wheel. */
    public static final int Time_Duration_value = 15;
    /** Stands for "no limit" in participant and duration limits. */
    public static final int LARGE_NUMBER = 99999;

    /** The UTC offsets offered for a conference, in the form getSystemTimeZoneName gives. */
    public static final String[] timeZones = {
            "GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:30", "GMT-09:00", "GMT-08:00",
            "GMT-07:00", "GMT-06:00", "GMT-05:00", "GMT-04:00", "GMT-03:30", "GMT-03:00",
            "GMT-02:00", "GMT-01:00", "GMT+00:00", "GMT+01:00", "GMT+02:00", "GMT+03:00",
            "GMT+03:30", "GMT+04:00", "GMT+04:30", "GMT+05:00", "GMT+05:30", "GMT+05:45",
            "GMT+06:00", "GMT+06:30", "GMT+07:00", "GMT+08:00", "GMT+08:45", "GMT+09:00",
            "GMT+09:30", "GMT+10:00", "GMT+10:30", "GMT+11:00", "GMT+12:00", "GMT+12:45",
            "GMT+13:00", "GMT+14:00"
    };

    /** Domain part of the ids (JIDs) under which contacts are kept in the roster and database. */
    private static final String CHAT_SERVER = "chat.backend.example";

    /**
     * Text that no request body may contain: markup, plain or escaped. The check runs on the
     * whole serialised JSON body, so JSON's own characters are not in it.
     */
    private static final String[] FORBIDDEN_TEXT = {"<", ">", "%3c", "%3e", "&lt;", "&gt;", "&#"};

    // ---------------------------------------------------------------------------------------
    // Mutable state
    // ---------------------------------------------------------------------------------------

    /** Largest document upload in bytes, from the sign-in reply (0 when none given). */
    public static long FILE_SIZE = 0;
    /** Document extensions that may be uploaded, from the sign-in reply. */
    public static String[] VALID_DOC_EXTENSIONS = new String[0];
    /** True while the recharge screen is showing, so payment pushes go to it. */
    public static boolean isRechargeScreenVisible = false;
    /** Home screen tab: 1 home, 2 conferences, 3 wallet. */
    public static int selectedFragment = 1;
    /** Sub-tab of the home tab (1-based). */
    public static int selectedSubFragmentHome = 1;
    /** Sub-tab of the conferences tab (1-based): 1 ongoing, 2 upcoming, 3 completed. */
    public static int selectedSubFragmentConf = 1;
    /** The All / My switch: 0 all conferences, 1 my conferences. */
    public static int sekizbit_switch_checked_index = 0;
    /** Instance ids of the conferences the user can join now. */
    public static ArrayList<String> conferenceInstanceIdList = new ArrayList<String>();

    /** The "OK" alerts now showing, by the id their caller gave, so one id shows once at a time. */
    private static final Map<Integer, Dialog> openOkAlerts = new HashMap<Integer, Dialog>();

    // ---------------------------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------------------------

    /**
     * Shows title and message with a single OK button and returns the dialog (its views are
     * R.id.txtTitle, R.id.txtMessage and R.id.btnYes, so a caller can change what OK does). A
     * blank title is hidden. Returns null when nothing can be shown now: no context, a finishing
     * activity, a context that is not an activity (the message then goes out as a toast) or a
     * call from a background thread (the dialog is then shown on the main thread).
     */
    public static Dialog showWarningText(final Context context, final String title, final String message) {
        if (!canShowDialog(context, title, message)) {
            return null;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWarningText(context, title, message);
                }
            });
            return null;
        }
        final Dialog dialog = buildMessageDialog((Activity) context, title, message);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows title and message with an OK button. OK closes it, then starts nextIntent when one is
     * given and finishes the activity when finishActivity is set. alertId names the alert: while
     * an alert with the same id is showing, a new one is not stacked on it.
     */
    public static void showOkAlert(final Context context, final String title, final String message,
                                   final Intent nextIntent, final boolean finishActivity, final int alertId) {
        if (!canShowDialog(context, title, message)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOkAlert(context, title, message, nextIntent, finishActivity, alertId);
                }
            });
            return;
        }
        Iterator<Map.Entry<Integer, Dialog>> it = openOkAlerts.entrySet().iterator();
        while (it.hasNext()) {
            Activity owner = it.next().getValue().getOwnerActivity();
            if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
                it.remove();
            }
        }
        Dialog showing = openOkAlerts.get(alertId);
        if (showing != null && showing.isShowing()) {
            return;
        }
        final Activity activity = (Activity) context;
        final Dialog dialog = buildMessageDialog(activity, title, message);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setText(android.R.string.ok);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (nextIntent != null) {
                    activity.startActivity(nextIntent);
                }
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (openOkAlerts.get(alertId) == dialog) {
                    openOkAlerts.remove(alertId);
                }
            }
        });
        dialog.setOwnerActivity(activity);
        openOkAlerts.put(alertId, dialog);
        dialog.show();
    }

    /**
     * Shows the success dialog (title on the first line, message on the second, Done button).
     * Done closes it, then starts nextIntent when one is given and finishes the activity when
     * finishActivity is set.
     */
    public static void showSuccessAlert(final Activity activity, String title, String message,
                                        final Intent nextIntent, final boolean finishActivity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout_success, null);
        TextView textView1 = (TextView) view.findViewById(R.id.textview1);
        TextView textView2 = (TextView) view.findViewById(R.id.textview2);
        setTextOrHide(textView1, title);
        setTextOrHide(textView2, message);
        View textView3 = view.findViewById(R.id.textview3);
        if (textView3 != null) {
            textView3.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (nextIntent != null) {
                    activity.startActivity(nextIntent);
                }
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * A plain system alert with an OK button; cancelable says whether back or a touch outside
     * closes it too.
     */
    public static void showAlertDialog(Activity activity, String title, String message, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * True when a dialog can be built for context; when context is not an activity, the message
     * is shown as a toast instead and false is returned.
     */
    private static boolean canShowDialog(Context context, String title, String message) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            String text = (message != null && !message.trim().equals("")) ? message : title;
            if (text != null && !text.trim().equals("")) {
                SafeToast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return false;
        }
        if (activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * The app's message dialog (layout_dialogdeleteconfer) with title and message set, only the
     * Yes button left and not yet shown.
     */
    private static Dialog buildMessageDialog(Activity activity, String title, String message) {
        Dialog dialog = new Dialog(activity, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialogdeleteconfer, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        setTextOrHide(txtTitle, title);
        txtMessage.setText(message == null ? "" : message);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        btnYes.setText(android.R.string.ok);
        View btnNo = view.findViewById(R.id.btnNo);
        if (btnNo != null) {
            btnNo.setVisibility(View.GONE);
        }
        View radioSeries = view.findViewById(R.id.radioSeries);
        if (radioSeries != null) {
            radioSeries.setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        return dialog;
    }

    private static void setTextOrHide(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (text == null || text.trim().equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Text views
    // ---------------------------------------------------------------------------------------

    public static void displayText(String text, TextView textView) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    /** Shows text in bold. */
    public static void displayBoldText(String text, TextView textView) {
        if (textView == null) {
            return;
        }
        SpannableString bold = new SpannableString(text == null ? "" : text);
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(bold);
    }

    // ---------------------------------------------------------------------------------------
    // Network
    // ---------------------------------------------------------------------------------------

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Names the network the device is connected to now: its type and, when known, its extra
     * information (the Wi-Fi network's name or the mobile access point), e.g. "WIFI:"home"".
     * "" when not connected.
     */
    public static String currentConnectedNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        String name = info.getTypeName() == null ? "" : info.getTypeName();
        String extra = info.getExtraInfo();
        if (extra != null && !extra.trim().equals("")) {
            name = name + ":" + extra;
        }
        return name;
    }

    /**
     * The class of the current connection: "WIFI", "2G", "3G", "4G", "5G", "Unknown" for another
     * mobile or network kind, "" when not connected.
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "Unknown";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            context = NowConferApplication.getContext();
        }
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // ---------------------------------------------------------------------------------------
    // The signed-in user, device and app
    // ---------------------------------------------------------------------------------------

    public static String getSessionId() {
        return getSecuredString("session_id");
    }

    /** The user's hexa id (secured "user_id"), sent with the session id to the v1 API. */
    public static String getUserId() {
        return getSecuredString("user_id");
    }

    public static String getChatServer() {
        return CHAT_SERVER;
    }

    /** Maker and model with a capital first letter, e.g. "Samsung SM-J810G". */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    public static int getNotificationIcon() {
        return R.drawable.logo_small;
    }

    /**
     * Hands the signed-in user's dialling details to the callback on the main thread: the
     * registered number in international form ("+" country code and number, "" when none is
     * stored), the landline number (the app keeps none, so "") and the country dialler.
     */
    public static void getDialingDetails(Activity activity, final DialingDetailsCallback callback) {
        if (callback == null) {
            return;
        }
        String mobile = getSecuredString("emp_mobile").trim();
        String countryCode = getOwnCountryCode();
        final String number;
        if (mobile.equals("")) {
            number = "";
        } else if (mobile.startsWith("+") || countryCode.equals("")) {
            number = mobile;
        } else {
            number = "+" + countryCode + mobile;
        }
        final String landline = "";
        final String dialer = getSecuredString("country_dialer").trim();
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                callback.getDialingDetails(number, landline, dialer);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(deliver);
        } else {
            deliver.run();
        }
    }

    private static String getSecuredString(String key) {
        try {
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            if (prefs == null) {
                return "";
            }
            String value = prefs.getString(key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---------------------------------------------------------------------------------------
    // Dates and time zones
    // ---------------------------------------------------------------------------------------

    public static String getDateString(String format, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /** Parses value in format; null when it does not parse. */
    public static Date getDate(String format, String value) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(value.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** E.g. "2021-03-05". */
    public static String getDateStringYYYYMMDD(Calendar calendar) {
        return calendar == null ? "" : getDateString(dateFormatApi, calendar.getTime());
    }

    /** E.g. "2021-03-05 14:05". */
    public static String getDateStringYYYYMMDDHHMM(Calendar calendar) {
        return calendar == null ? "" : getDateString(dateFormatApi + " " + timeFormat, calendar.getTime());
    }

    /** Month name for 1 (January) to 12 (December); "" for any other number. */
    public static String getMonthName(int month) {
        String[] months = DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths();
        if (month < 1 || month > 12) {
            return "";
        }
        return months[month - 1];
    }

    /** Day name for Calendar.DAY_OF_WEEK values, 1 (Sunday) to 7 (Saturday); "" for others. */
    public static String getDayName(int day) {
        String[] days = DateFormatSymbols.getInstance(Locale.ENGLISH).getWeekdays();
        if (day < Calendar.SUNDAY || day > Calendar.SATURDAY) {
            return "";
        }
        return days[day];
    }

    /** The device's current UTC offset in the form of timeZones, e.g. "GMT+05:30". */
    public static String getSystemTimeZoneName() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String sign = offsetMinutes < 0 ? "-" : "+";
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.ENGLISH, "GMT%s%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /** The device's time zone id, e.g. "Asia/Kolkata". */
    public static String getSystemTimeZone() {
        return TimeZone.getDefault().getID();
    }

    // ---------------------------------------------------------------------------------------
    // Text and e-mail checks
    // ---------------------------------------------------------------------------------------

    /** True when text contains any of the forbidden pieces (markup), ignoring case. */
    public static boolean stringContainsItemFromList(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ENGLISH);
        for (String item : FORBIDDEN_TEXT) {
            if (lower.contains(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && !email.trim().equals("") && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    // ---------------------------------------------------------------------------------------
    // Phone numbers
    // ---------------------------------------------------------------------------------------

    /** True when number matches the regular expression regex (false for a bad expression). */
    public static boolean isMobileValid(String regex, String number) {
        if (regex == null || number == null) {
            return false;
        }
        try {
            return Pattern.compile(regex).matcher(number).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * A country calling code the numbering plan knows, with or without "+", e.g. "91" or "+44".
     */
    public static boolean isValidCountryCode(String code) {
        if (code == null) {
            return false;
        }
        String digits = code.trim();
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (!digits.matches("[0-9]{1,3}")) {
            return false;
        }
        return PhoneNumberUtil.getInstance().getSupportedCallingCodes().contains(Integer.parseInt(digits));
    }

    /**
     * A phone number as the user types it: a national number (digits, spaces, dashes, dots and
     * brackets; 6 to 14 digits), or a full number with "+" and country code that is possible in
     * its country.
     */
    public static boolean isValidPhoneNo(String number) {
        if (number == null) {
            return false;
        }
        String text = number.trim();
        if (text.startsWith("+")) {
            Phonenumber.PhoneNumber parsed = parseInternational(text);
            return parsed != null && PhoneNumberUtil.getInstance().isPossibleNumber(parsed);
        }
        if (!text.matches("[0-9 ()./\\-]+")) {
            return false;
        }
        int digits = PhoneNumberUtil.normalizeDigitsOnly(text).length();
        return digits >= 6 && digits <= 14;
    }

    /**
     * The region (ISO country, e.g. "IN") of a country calling code such as "91"; "" when the
     * code belongs to no single country.
     */
    public static String getCountryLocaleFromCode(String code) {
        if (code == null) {
            return "";
        }
        String digits = code.trim();
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (!digits.matches("[0-9]{1,3}")) {
            return "";
        }
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(digits));
        if (region == null || region.equals("ZZ") || region.equals("001")) {
            return "";
        }
        return region;
    }

    /**
     * Keeps the digits of a number and a leading "+" ("00" in front counts as "+"), dropping
     * spaces, dashes, brackets and the like: "+91 98765-43210" gives "+919876543210". "" for
     * null.
     */
    public static String getNormNumber(String number) {
        if (number == null) {
            return "";
        }
        String text = number.trim();
        boolean international = text.startsWith("+");
        String digits = PhoneNumberUtil.normalizeDigitsOnly(text);
        if (!international && digits.startsWith("00")) {
            international = true;
            digits = digits.substring(2);
        }
        return international ? "+" + digits : digits;
    }

    /**
     * The digits of a number without any leading zeros (so without an international or trunk
     * prefix), for containment tests: "+91 98765 43210" gives "919876543210" and "098765 43210"
     * gives "9876543210". "" for null.
     */
    public static String getNormNumberRenew(String number) {
        if (number == null) {
            return "";
        }
        String digits = PhoneNumberUtil.normalizeDigitsOnly(number);
        int i = 0;
        while (i < digits.length() && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }

    /**
     * A number in international form: "+" then 9 to 14 digits with a known country code
     * (spaces, dashes, dots and brackets are ignored), optionally followed by an extension
     * ("," ";" "#" "x" or "ext" and digits), e.g. "+919876543210" or "+14155550123,101".
     */
    public static boolean checkNumberFormatWithExtension(String number) {
        String main = mainPartOfInternational(number);
        return main != null && parseInternational(main) != null;
    }

    /**
     * checkNumberFormatWithExtension, and the number is in the user's own country (same country
     * code as the signed-in user's).
     */
    public static boolean checkNumberFormatWithExtensionWithoutInternationalPrivilege(Context context, String number) {
        String own = getOwnCountryCode();
        return !own.equals("") && own.equals(countryCodeOf(number));
    }

    /**
     * True when number is a well-formed international number of another country than the
     * user's: what a user without international privilege may not add.
     */
    public static boolean checkInternationalNumberFormatForError(Context context, String number) {
        String code = countryCodeOf(number);
        return !code.equals("") && !code.equals(getOwnCountryCode());
    }

    /** The number's format check for this user: any country with privilege, else only their own. */
    public static boolean validateNumberFormatPrimary(Activity activity, String number) {
        if (hasInternationalPrivilege(activity)) {
            return checkNumberFormatWithExtension(number);
        }
        return checkNumberFormatWithExtensionWithoutInternationalPrivilege(activity, number);
    }

    /**
     * Registers a receiver of the app's own broadcasts. On API 33 and later, RECEIVER_NOT_EXPORTED
     * keeps it from getting broadcasts sent by other apps; the flag does not exist before that.
     */
    public static void registerReceiverNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Whether the user may add numbers of other countries (secured "idp_privilege" is "y"). */
    public static boolean hasInternationalPrivilege(Context context) {
        return getSecuredString("idp_privilege").trim().equalsIgnoreCase("y");
    }

    /** The country code of a number that passes checkNumberFormatWithExtension, else "". */
    private static String countryCodeOf(String number) {
        String main = mainPartOfInternational(number);
        if (main == null) {
            return "";
        }
        Phonenumber.PhoneNumber parsed = parseInternational(main);
        return parsed == null ? "" : String.valueOf(parsed.getCountryCode());
    }

    /**
     * "+" and the digits of an international number with its formatting and extension taken off;
     * null when the number is not "+" and 9 to 14 digits with at most a digit extension.
     */
    private static String mainPartOfInternational(String number) {
        if (number == null) {
            return null;
        }
        String text = number.trim().replaceAll("[\\s()./\\-]", "");
        java.util.regex.Matcher m = Pattern.compile("^(\\+[0-9]{9,14})((?:[,;#xX]|(?i:ext)\\.?)[0-9,;#*]*)?$").matcher(text);
        if (!m.matches()) {
            return null;
        }
        return m.group(1);
    }

    private static Phonenumber.PhoneNumber parseInternational(String number) {
        try {
            return PhoneNumberUtil.getInstance().parse(number, "ZZ");
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in user's country code without "+" (secured "country_code", else "country_dialer"). */
    private static String getOwnCountryCode() {
        String code = getSecuredString("country_code").trim();
        if (code.equals("")) {
            code = getSecuredString("country_dialer").trim();
        }
        if (code.startsWith("+")) {
            code = code.substring(1);
        }
        return code;
    }

    // ---------------------------------------------------------------------------------------
    // Matching contacts and the signed-in user
    // ---------------------------------------------------------------------------------------

    /**
     * True when two numbers are the same line: equal digits once formatting and leading zeros are
     * gone, or one ends with the other (a national number against the same number with country
     * code) when the shorter has at least 7 digits.
     */
    private static boolean numbersMatch(String a, String b) {
        String da = getNormNumberRenew(a);
        String db = getNormNumberRenew(b);
        if (da.equals("") || db.equals("")) {
            return false;
        }
        if (da.equals(db)) {
            return true;
        }
        String longer = da.length() >= db.length() ? da : db;
        String shorter = longer == da ? db : da;
        return shorter.length() >= 7 && longer.endsWith(shorter);
    }

    private static boolean numbersMatch(String number, PhoneNumber phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        return numbersMatch(number, phoneNumber.getNormalizedNumber()) || numbersMatch(number, phoneNumber.getNumber());
    }

    /** True when one of emails has the address emailId (case ignored). */
    public static boolean matchEmailsAndEmailId(String emailId, List<Email> emails) {
        if (emailId == null || emailId.trim().equals("") || emails == null) {
            return false;
        }
        for (Email email : emails) {
            if (email != null && email.getAddress() != null && email.getAddress().trim().equalsIgnoreCase(emailId.trim())) {
                return true;
            }
        }
        return false;
    }

    /** True when one of the phone-book numbers is the number the server gives for a user. */
    public static boolean matchServerAndContactPhoneNumbers(String serverNumber, List<PhoneNumber> phoneNumbers) {
        if (serverNumber == null || phoneNumbers == null) {
            return false;
        }
        for (PhoneNumber phoneNumber : phoneNumbers) {
            if (numbersMatch(serverNumber, phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /** True when one of the keys already picked (numbers; e-mails are skipped) is this number. */
    public static boolean checkIfAlreadyAdded(List<String> added, PhoneNumber phoneNumber) {
        if (added == null || phoneNumber == null) {
            return false;
        }
        for (String key : added) {
            if (key != null && !key.contains("@") && numbersMatch(key, phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /** True when value (an e-mail address or a number) is the signed-in user's own. */
    public static boolean checkSelfUser(String value) {
        if (value == null || value.trim().equals("")) {
            return false;
        }
        String text = value.trim();
        if (text.contains("@")) {
            String[] keys = {"EMAIL_ID", "BUSINESS_EMAIL_ID", "email_id", "official_email_id"};
            for (String key : keys) {
                String own = getSecuredString(key).trim();
                if (!own.equals("") && own.equalsIgnoreCase(text)) {
                    return true;
                }
            }
            return false;
        }
        String countryCode = getOwnCountryCode();
        String[] keys = {"emp_mobile", "mobile_number"};
        for (String key : keys) {
            String own = getSecuredString(key).trim();
            if (own.equals("")) {
                continue;
            }
            String ownFull = own.startsWith("+") ? own : "+" + countryCode + own;
            if (getNormNumberRenew(text).equals(getNormNumberRenew(ownFull))) {
                return true;
            }
            // A number typed without country code is the user's own national number.
            if (!text.startsWith("+") && getNormNumberRenew(text).equals(getNormNumberRenew(own))) {
                return true;
            }
        }
        return false;
    }

    /** True when empId is the signed-in user's employee id. */
    public static boolean isSelf(String empId) {
        if (empId == null || empId.trim().equals("")) {
            return false;
        }
        return empId.trim().equals(getSecuredString("employee_id").trim());
    }

    // ---------------------------------------------------------------------------------------
    // Filtering contact lists by a search text
    // ---------------------------------------------------------------------------------------

    /**
     * The contacts (in list order) whose name or one of whose e-mails contains the search text,
     * case ignored, or, for a text of digits and phone punctuation, one of whose numbers contains
     * its digits. A contact also matches through its inner contacts. A blank text keeps them all.
     */
    public static ArrayList<Contact> filterParticipantsNew(String query, List<Contact> contacts) {
        return filterParticipants(query, contacts, false);
    }

    /**
     * As filterParticipantsNew, and a contact also matches on the mobile or e-mail it is
     * registered with in the enterprise directory or the recent list.
     */
    public static ArrayList<Contact> filterParticipantsEnterprise(String query, List<Contact> contacts) {
        return filterParticipants(query, contacts, true);
    }

    private static ArrayList<Contact> filterParticipants(String query, List<Contact> contacts, boolean registered) {
        ArrayList<Contact> result = new ArrayList<Contact>();
        if (contacts == null) {
            return result;
        }
        String text = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        if (text.equals("")) {
            result.addAll(contacts);
            return result;
        }
        String digits = text.matches("\\+?[0-9 ()./\\-]+") ? PhoneNumberUtil.normalizeDigitsOnly(text) : "";
        for (Contact contact : contacts) {
            if (contact != null && contactMatches(contact, text, digits, registered)) {
                result.add(contact);
            }
        }
        return result;
    }

    private static boolean contactMatches(Contact contact, String text, String digits, boolean registered) {
        String name = contact.getDisplayName();
        if (name != null && name.toLowerCase(Locale.getDefault()).contains(text)) {
            return true;
        }
        for (Email email : contact.getEmails()) {
            if (email != null && email.getAddress() != null
                    && email.getAddress().toLowerCase(Locale.getDefault()).contains(text)) {
                return true;
            }
        }
        if (!digits.equals("")) {
            for (PhoneNumber phoneNumber : contact.getPhoneNumbers()) {
                if (phoneNumber != null
                        && (PhoneNumberUtil.normalizeDigitsOnly(phoneNumber.getNumber() == null ? "" : phoneNumber.getNumber()).contains(digits)
                        || PhoneNumberUtil.normalizeDigitsOnly(phoneNumber.getNormalizedNumber() == null ? "" : phoneNumber.getNormalizedNumber()).contains(digits))) {
                    return true;
                }
            }
        }
        if (registered) {
            String mobile = contact.getRegisteredMobile();
            if (!digits.equals("") && mobile != null && PhoneNumberUtil.normalizeDigitsOnly(mobile).contains(digits)) {
                return true;
            }
            String emailId = contact.getRegisteredEmailId();
            if (emailId != null && emailId.toLowerCase(Locale.getDefault()).contains(text)) {
                return true;
            }
        }
        if (contact.innerContacts != null) {
            for (Contact inner : contact.innerContacts) {
                if (inner != null && inner != contact && contactMatches(inner, text, digits, registered)) {
                    return true;
                }
            }
        }
        return false;
    }
}
