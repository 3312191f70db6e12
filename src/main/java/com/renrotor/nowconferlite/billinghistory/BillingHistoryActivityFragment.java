/*
 * Shows a user's conference billing history for a date range, split into business and personal
 * lists, and lets the user email that history. onCreateView wires the views and starts a first
 * request with no range, which getBillingHistory widens to the last seven days; the Apply button
 * parses the two picked dates and requests again. callbackGetBillingHistory groups the returned
 * rows into two TreeMaps keyed by start time, and dataLoaded turns each non-empty map into an
 * adapter and reports to the hosting activity. The email flow reuses the start and end strings
 * saved by the last request, so the emailed range is the one last loaded.
 */
package com.renrotor.nowconferlite.billinghistory;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.rechargehistory.RechargeHistoryElements;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VerticalSpaceItemDecoration;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by BillingHistoryActivity, because several methods cast getActivity() to it and
 * call its showData, progress-dialog and getselectedType methods.
 */
public class BillingHistoryActivityFragment extends Fragment {

    private View view;
    private RecyclerView business_recyclerView, personal_recyclerView;
    private ArrayList<Plan> list = new ArrayList<>();
    private BillingHistoryAdapter listAdapter;
    private TextView noBillingTextView;
    private LinearLayout linearDateRangeHolder, linearFromDate, linearToDate, frame_plan_container;
    private TextView txtFromDate, txtToDate, txtApply, txtShowDateRangeInvoice,txtEmailInvoice;
    private Dialog emailInvoiceDialog, emailInvoiceSentDialog;
    /**
     * Conferences of type "2", keyed by the start_datetime string from the server; the TreeMap
     * keeps keys in ascending string order, which becomes the row order of the business list.
     */
    TreeMap<String, List<RechargeHistoryElements>> businessMap = new TreeMap<String, List<RechargeHistoryElements>>();
    /**
     * Same grouping for conference type "1", feeding the personal list.
     */
    TreeMap<String, List<RechargeHistoryElements>> personalMap = new TreeMap<String, List<RechargeHistoryElements>>();
    private View overlay;
    /**
     * Set from the server's enterprice_flag, where any value above zero means true, and passed on
     * to the activity by dataLoaded; it keeps its old value when a response has no data object.
     */
    private boolean isEnterpriseCustomer;
    /**
     * The start and end strings sent in the last billing request and the address chosen for the
     * last email; sendBillingHistory and the confirmation dialog read them later.
     */
    private String startDateTimeGlobal, endDateTimeGlobal, emailIdGlobal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_billing_history, container, false);

        business_recyclerView = (RecyclerView) view.findViewById(R.id.recycler_business_billing);
        personal_recyclerView = (RecyclerView) view.findViewById(R.id.recycler_personal_billing);
        linearDateRangeHolder = (LinearLayout) view.findViewById(R.id.linear_date_range_holder);
        linearFromDate = (LinearLayout) view.findViewById(R.id.linear_from_date_layout);
        linearToDate = (LinearLayout) view.findViewById(R.id.linear_to_date_layout);
        txtFromDate = (TextView) view.findViewById(R.id.txt_from_date);
        txtToDate = (TextView) view.findViewById(R.id.txt_to_date);
        txtApply = (TextView) view.findViewById(R.id.txt_apply);
        txtShowDateRangeInvoice = (TextView) view.findViewById(R.id.txt_date_range_invoice);
        overlay = (View) view.findViewById(R.id.overlay);
        txtEmailInvoice = (TextView) view.findViewById(R.id.txt_email_invoice);

        // Each RecyclerView needs its own LayoutManager instance, so two are created.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        business_recyclerView.setLayoutManager(mLayoutManager);
        business_recyclerView.setItemAnimator(new DefaultItemAnimator());
        business_recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
        business_recyclerView.addItemDecoration(new DividerItemDecoration(business_recyclerView.getContext(), DividerItemDecoration.HORIZONTAL));
        business_recyclerView.setHasFixedSize(true);

        personal_recyclerView.setLayoutManager(mLayoutManager2);
        personal_recyclerView.setItemAnimator(new DefaultItemAnimator());
        personal_recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
        personal_recyclerView.addItemDecoration(new DividerItemDecoration(personal_recyclerView.getContext(), DividerItemDecoration.HORIZONTAL));
        personal_recyclerView.setHasFixedSize(true);

        // Both date rows open the same picker, which writes the chosen date into the TextView
        // passed to it.
        linearFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(txtFromDate);
            }
        });

        linearToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(txtToDate);
            }
        });

        // Apply checks the two picked dates, closes the panel and reloads both lists for the new
        // range.
        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromDate, toDate;
                boolean status = true;

                // Both dates must be picked first; otherwise only a toast is shown and nothing is
                // requested.
                if (TextUtils.isEmpty(txtFromDate.getText()) || TextUtils.isEmpty(txtToDate.getText())) {
                    SafeToast.makeText(getActivity(), getResources().getString(R.string.select_date_start_end), Toast.LENGTH_SHORT).show();
                } else {
                    fromDate = txtFromDate.getText().toString();
                    toDate = txtToDate.getText().toString();

                    Calendar startCalendar = null, endCalendar = null;
                    // The picked text is split on "/" and read as day, month, year, then rebuilt
                    // as "YYYY-MM-DD HH:MM:SS" for Utility.getStringToCalendar; for example day 05
                    // and month 03 become <year>-03-05 00:00:00.
                    String[] allStart = fromDate.split("/");
                    String[] allEnd = toDate.split("/");

                    if (allStart != null && allStart.length >= 3) {
                        String day = allStart[0];
                        String month = allStart[1];
                        startCalendar = Utility.getStringToCalendar(allStart[2] + "-" + month + "-" + day + " 00:00:00");
                    }

                    if (allEnd != null && allEnd.length >= 3) {
                        String day = allEnd[0];
                        String month = allEnd[1];
                        // The end takes the last second of its day, so picking the same day for
                        // both ends gives a full-day range that passes the order check below.
                        endCalendar = Utility.getStringToCalendar(allEnd[2] + "-" + month + "-" + day + " 23:59:59");
                    }

                    // A start later than the end only shows a toast and leaves status false, so no
                    // request is made.
                    if (startCalendar.after(endCalendar)) {
                        SafeToast.makeText(getActivity(), getResources().getString(R.string.select_date_start_end_before), Toast.LENGTH_SHORT).show();
                        status = false;
                    }

                    if (status) {
                        // The picker panel slides up before the new range is loaded.
                        hideDateRangeHolder();
                        final Calendar startCalendarFinal = startCalendar;
                        final Calendar endCalendarFinal = endCalendar;
                        try {
                            Thread.sleep(800);
                        } catch (Exception e) {
                        }
                        ((BillingHistoryActivity) getActivity()).showData();
                        getBillingHistory(startCalendarFinal, endCalendarFinal);
                    }
                }
            }
        });

        txtEmailInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailInvoiceMethod(getActivity());
            }
        });

        // The first load passes no range, so getBillingHistory falls back to its default seven-day
        // window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getBillingHistory(null, null);
            }
        }).start();

        return view;
    }

    /**
     * Builds the request for a range, updates the invoice label and sends it; the answer arrives
     * in callbackGetBillingHistory. Any exception on the way is caught and printed.
     */
    private void getBillingHistory(final Calendar startCalendar, final Calendar endCalendar) {
        try {
            Calendar startCalendarFinal = startCalendar;
            Calendar endCalendarFinal = endCalendar;
            // If either end is missing, both are replaced: the end becomes today at 23:59 and the
            // start six days back at 00:00, so the window covers seven calendar days, e.g. day 15
            // back to day 9.
            if (startCalendarFinal == null || endCalendarFinal == null) {
                endCalendarFinal = Calendar.getInstance();
                startCalendarFinal = Calendar.getInstance();
                endCalendarFinal.set(Calendar.HOUR_OF_DAY, 23);
                endCalendarFinal.set(Calendar.MINUTE, 59);
                startCalendarFinal.set(Calendar.HOUR_OF_DAY, 0);
                startCalendarFinal.set(Calendar.MINUTE, 0);
                startCalendarFinal.add(Calendar.DAY_OF_MONTH, -6);
            }

            // These strings are sent to the server and saved for the email request; their exact
            // format is set by Utility.
            String startDateTime = Utility.convertCalendarToStringYYYYMMDD_HHMM(startCalendarFinal);
            String endDateTime = Utility.convertCalendarToStringYYYYMMDD_HHMM(endCalendarFinal);
            String startMonth = com.renrotor.nowconferlite.entities.Config.getDateString(com.renrotor.nowconferlite.entities.Config.dateFormatMonth, startCalendarFinal.getTime()),
                    startDayStr = "", startYearStr = "", startDateStr = "",
                    endMonth = com.renrotor.nowconferlite.entities.Config.getDateString(com.renrotor.nowconferlite.entities.Config.dateFormatMonth, endCalendarFinal.getTime()),
                    endDayStr = "", endYearStr = "", endDateStr = "";

            // Days below 10 get a leading zero, so 5 shows as "05" while 12 stays "12".
            if (startCalendarFinal.get(Calendar.DAY_OF_MONTH) > 9) {
                startDayStr = startCalendarFinal.get(Calendar.DAY_OF_MONTH) + "";
            } else {
                startDayStr = "0" + startCalendarFinal.get(Calendar.DAY_OF_MONTH);
            }
            startYearStr = "" + startCalendarFinal.get(Calendar.YEAR);
            // The label reads day, month name from Config.dateFormatMonth, then year, e.g. "05
            // <month>, <year>".
            startDateStr = startDayStr + " " + startMonth + ", " + startYearStr;

            if (endCalendarFinal.get(Calendar.DAY_OF_MONTH) > 9) {
                endDayStr = endCalendarFinal.get(Calendar.DAY_OF_MONTH) + "";
            } else {
                endDayStr = "0" + endCalendarFinal.get(Calendar.DAY_OF_MONTH);
            }
            endYearStr = "" + endCalendarFinal.get(Calendar.YEAR);
            endDateStr = endDayStr + " " + endMonth + ", " + endYearStr;

            String invoiceText = getActivity().getString(R.string.showing_the_invoice);
            // The string resource holds the placeholders date1 and date2, which are replaced with
            // the two labels; replaceAll treats its first argument as a regular expression, and
            // these plain words match literally.
            invoiceText = invoiceText.replaceAll("date1", startDateStr);
            invoiceText = invoiceText.replaceAll("date2", endDateStr);

            txtShowDateRangeInvoice.setText(invoiceText);

            // Saved so that a later email request sends exactly the range last requested.
            this.startDateTimeGlobal = startDateTime;
            this.endDateTimeGlobal = endDateTime;

            JSONObject sendObj = new JSONObject();
            sendObj.put("start_datetime", startDateTime);
            sendObj.put("end_datetime", endDateTime);
            sendObj.put("timezone", Config.getSystemTimeZoneName());
            new VolleyRequest().makeJsonObjectRequestOTP(getActivity(), sendObj, "getBillingHistory", "user/", BillingHistoryActivityFragment.class.getSimpleName(), callbackGetBillingHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter for each non-empty map from its sorted keys and the map itself, then
     * tells the activity which lists have rows. An empty map leaves that RecyclerView's adapter
     * and visibility as they were; only the flags passed to showData report it as empty.
     */
    private void dataLoaded() {
        boolean shouldShowBussiness = false;
        boolean shouldShowPersonal = false;
        if (businessMap != null && businessMap.size() > 0) {
            List<String> businessDateList = new ArrayList<>();
            businessDateList.addAll(businessMap.keySet());
            BillingHistoryAdapter businessAdapter = new BillingHistoryAdapter(getActivity(), businessDateList, businessMap);
            business_recyclerView.setAdapter(businessAdapter);

            business_recyclerView.setVisibility(View.VISIBLE);
            shouldShowBussiness = true;
        }

        if (personalMap != null && personalMap.size() > 0) {
            List<String> personalDateList = new ArrayList<>();
            personalDateList.addAll(personalMap.keySet());
            BillingHistoryAdapter personalAdapter = new BillingHistoryAdapter(getActivity(), personalDateList, personalMap);
            personal_recyclerView.setAdapter(personalAdapter);
            personal_recyclerView.setVisibility(View.VISIBLE);
            shouldShowPersonal = true;
        }


        ((BillingHistoryActivity) getActivity()).showData(shouldShowBussiness, shouldShowPersonal, isEnterpriseCustomer);
    }

    /**
     * Handles the billing response: 410 skips all handling, 303 and 400 show a generic error, and
     * any other code is parsed as JSON. In every case dataLoaded runs afterwards, and since the
     * maps are cleared only on the parsing path, the other paths show the previous rows again.
     */
    ApiResultCallback callbackGetBillingHistory = new ApiResultCallback() {

        @Override
        public void getResult_Callback(String result, int httpCodeVal) {

            if (httpCodeVal != 410) {


                if (httpCodeVal == 303 || httpCodeVal == 400) {

                    Config.showWarningText(getActivity(), "", getString(R.string.error_occured));

                } else {

                    try {
                        JSONObject response = new JSONObject(result);
                        String status = "";

                        if (response.has("status")) {
                            status = response.getString("status");
                        }

                        // Cleared before the status is checked, so an error or failure status
                        // leaves both lists empty.
                        businessMap.clear();
                        personalMap.clear();

                        if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {

                            JSONObject jsonObjectData = null;
                            if (response.has("data")) {
                                jsonObjectData = response.getJSONObject("data");
                            }

                            // An empty or absent data object leaves the maps empty and the
                            // enterprise flag unchanged.
                            if (jsonObjectData != null && jsonObjectData.length() > 0) {

                                int enterpriceFlag = 0;
                                if (jsonObjectData.has("enterprice_flag")) {
                                    enterpriceFlag = jsonObjectData.getInt("enterprice_flag");
                                }

                                JSONArray billingInfoArray = null;
                                if (jsonObjectData.has("billing_info")) {
                                    billingInfoArray = jsonObjectData.getJSONArray("billing_info");
                                }

                                if (billingInfoArray != null && billingInfoArray.length() > 0) {

                                    for (int h = 0; h < billingInfoArray.length(); h++) {

                                        // Each row becomes a RechargeHistoryElements; any missing
                                        // field defaults to an empty string.
                                        JSONObject billingInfoObj = billingInfoArray.getJSONObject(h);

                                        if (billingInfoObj != null && billingInfoObj.length() > 0) {
                                            String name = "";
                                            if (billingInfoObj.has("name")) {
                                                name = billingInfoObj.getString("name");
                                            }

                                            String startDatetime = "";
                                            if (billingInfoObj.has("start_datetime")) {
                                                startDatetime = billingInfoObj.getString("start_datetime");
                                            }

                                            String conferenceType = "";
                                            if (billingInfoObj.has("conference_type")) {
                                                conferenceType = billingInfoObj.getString("conference_type");
                                            }

                                            String participantCount = "";
                                            if (billingInfoObj.has("participant_count")) {
                                                participantCount = billingInfoObj.getString("participant_count");
                                            }

                                            String callCharge = "";
                                            if (billingInfoObj.has("call_charge")) {
                                                callCharge = billingInfoObj.getString("call_charge");
                                            }

                                            String pstnMinutes = "";
                                            if (billingInfoObj.has("pstn_minutes")) {
                                                pstnMinutes = billingInfoObj.getString("pstn_minutes");
                                            }

                                            String dataMinutes = "";
                                            if (billingInfoObj.has("data_minutes")) {
                                                dataMinutes = billingInfoObj.getString("data_minutes");
                                            }
                                            String plan_id = "";
                                            if (billingInfoObj.has("plan_id")) {
                                                plan_id = billingInfoObj.getString("plan_id");
                                            }
                                            // The server count is reduced by one before display,
                                            // e.g. "4" is shown as 3. A missing or non-numeric
                                            // participant_count makes parseInt throw, which the
                                            // outer catch reports as a failure; rows added before
                                            // it stay in the maps and dataLoaded still shows them.
                                            int participantCountFinal = Integer.parseInt(participantCount.trim());
                                            participantCountFinal = (participantCountFinal - 1);

                                            RechargeHistoryElements rechargeHistoryElements = new RechargeHistoryElements();
                                            rechargeHistoryElements.setName(name);
                                            rechargeHistoryElements.setParticipantCount(participantCountFinal + "");
                                            rechargeHistoryElements.setCallCharges(callCharge);
                                            rechargeHistoryElements.setPstnMinutes(pstnMinutes);
                                            rechargeHistoryElements.setDataMinutes(dataMinutes);
                                            rechargeHistoryElements.setPlanId(plan_id);

                                            // Type "2" goes to business and "1" to personal; any
                                            // other type is dropped. Rows with the same
                                            // start_datetime share one list in arrival order.
                                            if (conferenceType.equalsIgnoreCase("2")) {
                                                List<RechargeHistoryElements> list = new ArrayList<>();
                                                if (businessMap.containsKey(startDatetime)) {
                                                    list = businessMap.get(startDatetime);
                                                }
                                                // Covers a key that is present but mapped to a null
                                                // list.
                                                if (list == null) {
                                                    list = new ArrayList<>();
                                                }
                                                list.add(rechargeHistoryElements);
                                                businessMap.put(startDatetime, list);
                                            } else if (conferenceType.equalsIgnoreCase("1")) {
                                                List<RechargeHistoryElements> list = new ArrayList<>();
                                                if (personalMap.containsKey(startDatetime)) {
                                                    list = personalMap.get(startDatetime);
                                                }
                                                if (list == null) {
                                                    list = new ArrayList<>();
                                                }
                                                list.add(rechargeHistoryElements);
                                                personalMap.put(startDatetime, list);
                                            }
                                        }
                                    }
                                }
                                // Any positive flag counts as enterprise; zero or a missing flag
                                // means not enterprise.
                                if (enterpriceFlag > 0) {
                                    isEnterpriseCustomer = true;
                                } else {
                                    isEnterpriseCustomer = false;
                                }
                            }
                        } else if (status != null && !status.trim().equalsIgnoreCase("") && (status.equalsIgnoreCase("error") || status.equalsIgnoreCase("failure"))) {
                            String statusText = "";
                            if (response.has("status_text")) {
                                statusText = response.getString("status_text");
                            }
                            Config.showWarningText(getActivity(), "Error", statusText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any JSON or parse error, including a bad participant count, ends here
                        // with a generic failure warning.
                        Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                    }
                }
            }

            dataLoaded();
        }

    };

    /**
     * Toggles the date-range panel and returns true when it was open and is now closing, false
     * when it is opening. The invoice label is hidden while the panel is open; the closing path
     * calls hideDateRangeHolder, which shows it again.
     */
    public boolean showDateRangePicker() {
        txtShowDateRangeInvoice.setVisibility(View.GONE);
        if (linearDateRangeHolder.getVisibility() == View.VISIBLE) {
            hideDateRangeHolder();
            return true;
        } else {
            Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            slide.setDuration(500);
            slide.setAnimationListener(new Animation.AnimationListener() {
                // The overlay appears as soon as the slide starts and is hidden only when
                // hideDateRangeHolder's slide ends.
                public void onAnimationStart(Animation animation) {
                    overlay.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {

                }
            });
            linearDateRangeHolder.startAnimation(slide);
            // The panel is made visible right after the slide starts, so the animation runs on a
            // visible view.
            linearDateRangeHolder.setVisibility(View.VISIBLE);
            return false;
        }

    }

    /**
     * Shows the label at once but keeps the panel and overlay visible until the 500 ms slide-up
     * ends, then sets both to GONE.
     */
    public void hideDateRangeHolder() {
        txtShowDateRangeInvoice.setVisibility(View.VISIBLE);
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slide.setDuration(500);
        slide.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                linearDateRangeHolder.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
            }
        });
        linearDateRangeHolder.startAnimation(slide);
    }

    /**
     * Opens the send-invoice dialog only when none is already showing, so repeated taps do not
     * stack dialogs. It offers the stored business and personal addresses plus a typed
     * alternative, and on Send passes one non-empty address to sendBillingHistory.
     */
    public void emailInvoiceMethod(final Activity activity) {
        try {

            if (emailInvoiceDialog == null
                    || (!emailInvoiceDialog.isShowing())) {
                emailInvoiceDialog = new Dialog(activity, R.style.AlertDialog);

                emailInvoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                emailInvoiceDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(0));
                LayoutInflater factory = LayoutInflater.from(activity);
                final View paymentView = factory.inflate(
                        R.layout.dialog_email_invoice, null);

                final RadioButton radioResgisteredBus = (RadioButton) paymentView.findViewById(R.id.radio_registered_email_business);
                final RadioButton radioResgisteredPer = (RadioButton) paymentView.findViewById(R.id.radio_registered_email_personal);
                final RadioButton radioAlternate = (RadioButton) paymentView.findViewById(R.id.radio_alternative_email);
                final EditText edit_alternate_email = (EditText)paymentView.findViewById(R.id.edit_alternate_email);

                LinearLayout personalEmailLayout = (LinearLayout)paymentView.findViewById(R.id.personal_email_layout);
                LinearLayout businessEmailLayout = (LinearLayout)paymentView.findViewById(R.id.business_email_layout);

                SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
                String offcialmail = preferences.getString("official_email_id", "");
                String personalEmail = preferences.getString("email_id", "");

                // A stored address that is blank, "NA" or "null", ignoring case and surrounding
                // spaces, counts as absent and its row is hidden.
                if (offcialmail != null && !offcialmail.trim().equalsIgnoreCase("") && !offcialmail.trim().equalsIgnoreCase("NA") && !offcialmail.trim().equalsIgnoreCase("null")) {
                    businessEmailLayout.setVisibility(View.VISIBLE);
                    radioResgisteredBus.setText(offcialmail);
                } else {
                    businessEmailLayout.setVisibility(View.GONE);
                }

                if (personalEmail != null && !personalEmail.trim().equalsIgnoreCase("") && !personalEmail.trim().equalsIgnoreCase("NA") && !personalEmail.trim().equalsIgnoreCase("null")) {
                    personalEmailLayout.setVisibility(View.VISIBLE);
                    radioResgisteredPer.setText(personalEmail);
                } else {
                    personalEmailLayout.setVisibility(View.GONE);
                }

                // Each listener unchecks the other two options when its own is checked, so at most
                // one stays checked; the text field's cursor shows only while the alternative
                // option is chosen.
                radioResgisteredBus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            radioAlternate.setChecked(false);
                            radioResgisteredPer.setChecked(false);
                            edit_alternate_email.setCursorVisible(false);
                        }
                    }
                });

                radioResgisteredPer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            radioAlternate.setChecked(false);
                            radioResgisteredBus.setChecked(false);
                            edit_alternate_email.setCursorVisible(false);
                        }
                    }
                });

                radioAlternate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            radioResgisteredBus.setChecked(false);
                            radioResgisteredPer.setChecked(false);
                            edit_alternate_email.setCursorVisible(true);
                        }
                    }
                });

                // The alternative address is the default choice when the dialog opens.
                radioAlternate.setChecked(true);

                View imgClose = paymentView.findViewById(R.id.close);
                imgClose.setOnClickListener(new DebouncedOnClickListener(700) {
                    @Override
                    public void onDebouncedClick(View v) {
                        emailInvoiceDialog.dismiss();
                    }
                });

                View btnSend = paymentView.findViewById(R.id.btnSend);
                btnSend.setOnClickListener(new DebouncedOnClickListener(700) {
                    @Override
                    public void onDebouncedClick(View v) {
                        // The checked option decides the address; a typed address must be
                        // non-empty and pass Config.isValidEmailAddress, or it is cleared and a
                        // toast explains why.
                        String email = "";
                        if(radioResgisteredBus.isChecked()) {
                            email = radioResgisteredBus.getText().toString();
                        } else if(radioResgisteredPer.isChecked()) {
                            email = radioResgisteredPer.getText().toString();
                        } else if(radioAlternate.isChecked()) {
                            email = edit_alternate_email.getText().toString();
                            if(email != null && !email.trim().equalsIgnoreCase("")) {
                                if(Config.isValidEmailAddress(email)) {
                                    //do nothing proceed with email
                                } else {
                                    email = "";
                                    SafeToast.makeText(getActivity(), getResources().getString(R.string.error_valid_email), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                email = "";
                                SafeToast.makeText(getActivity(), getResources().getString(R.string.enter_alternate_email), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Only a non-empty address closes the dialog, shows the activity's
                        // progress dialog and sends the request; otherwise the dialog stays open
                        // for another try.
                        if(email != null && !email.trim().equalsIgnoreCase("")) {
                            emailInvoiceDialog.dismiss();
                            ((BillingHistoryActivity)getActivity()).showProgressDialog();
                            sendBillingHistory(email);
                        }
                    }
                });

                emailInvoiceDialog.setContentView(paymentView);

                emailInvoiceDialog.show();
                emailInvoiceDialog.setCanceledOnTouchOutside(true);
                emailInvoiceDialog.setCancelable(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the chosen address with the start and end strings saved by the last getBillingHistory
     * call and the type selected in the activity; the reply goes to callbackSendBillingHistory.
     * The address is kept in emailIdGlobal for the confirmation dialog.
     */
    private void sendBillingHistory(String emailId) {
        try {
            BillingHistoryActivity bActivity = ((BillingHistoryActivity)getActivity());
            this.emailIdGlobal = emailId;
            JSONObject sendObj = new JSONObject();
            sendObj.put("email_id", emailId);
            sendObj.put("start_datetime", startDateTimeGlobal);
            sendObj.put("end_datetime", endDateTimeGlobal);
            sendObj.put("conf_type", bActivity.getselectedType());
            // Uses the same "getBillingHistory" action under "user/" as the list request; the
            // added email_id and conf_type fields are what set it apart.
            new VolleyRequest().makeJsonObjectRequestOTP(getActivity(), sendObj, "getBillingHistory", "user/", BillingHistoryActivityFragment.class.getSimpleName(), callbackSendBillingHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog opened before sending is hidden first, for every status code; codes are
     * then handled as in callbackGetBillingHistory, and a success status opens the confirmation
     * dialog.
     */
    ApiResultCallback callbackSendBillingHistory = new ApiResultCallback() {

        @Override
        public void getResult_Callback(String result, int httpCodeVal) {
            ((BillingHistoryActivity) getActivity()).hideProgressDialog();
            if (httpCodeVal != 410) {


                if (httpCodeVal == 303 || httpCodeVal == 400) {

                    Config.showWarningText(getActivity(), "", getString(R.string.error_occured));

                } else {

                    try {
                        JSONObject response = new JSONObject(result);
                        String status = "";

                        if (response.has("status")) {
                            status = response.getString("status");
                        }

                        // A status other than success, error or failure shows nothing.
                        if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                            emailInvoiceSentSuccess(getActivity());
                        } else if (status != null && !status.trim().equalsIgnoreCase("") && (status.equalsIgnoreCase("error") || status.equalsIgnoreCase("failure"))) {
                            String statusText = "";
                            if (response.has("status_text")) {
                                statusText = response.getString("status_text");
                            }
                            Config.showWarningText(getActivity(), "Error", statusText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                    }
                }
            }
        }

    };

    /**
     * Shows the confirmation naming the address in emailIdGlobal, again only when no such dialog
     * is already showing; the close and OK buttons both just dismiss it.
     */
    public void emailInvoiceSentSuccess(final Activity activity) {
        try {

            if (emailInvoiceSentDialog == null
                    || (!emailInvoiceSentDialog.isShowing())) {
                emailInvoiceSentDialog = new Dialog(activity, R.style.AlertDialog);

                emailInvoiceSentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                emailInvoiceSentDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(0));
                LayoutInflater factory = LayoutInflater.from(activity);
                final View paymentView = factory.inflate(
                        R.layout.dialog_email_invoice_sent, null);
                ((TextView) paymentView.findViewById(R.id.txt_email)).setText(emailIdGlobal);

                View imgClose = paymentView.findViewById(R.id.close);
                imgClose.setOnClickListener(new DebouncedOnClickListener(700) {
                    @Override
                    public void onDebouncedClick(View v) {
                        emailInvoiceSentDialog.dismiss();
                    }
                });

                View btnOk = paymentView.findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new DebouncedOnClickListener(700) {
                    @Override
                    public void onDebouncedClick(View v) {
                        emailInvoiceSentDialog.dismiss();
                    }
                });

                emailInvoiceSentDialog.setContentView(paymentView);

                emailInvoiceSentDialog.show();
                emailInvoiceSentDialog.setCanceledOnTouchOutside(true);
                emailInvoiceSentDialog.setCancelable(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a date picker starting at today and writes the chosen day into txtView using
     * Config.dateEndDisplayFormat; the Apply handler later splits that text on "/" as day, month
     * and year, so the format and that parse must stay in step.
     */
    public void showDatePicker(final TextView txtView) {
        final Calendar c = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Calendar cal = Calendar.getInstance();
                        // The time is set to 23:59:59 before formatting; the Apply handler applies
                        // its own times of 00:00:00 and 23:59:59 when it parses the text.
                        cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);

                        // show the selected date in the text view
                        String dateInString = com.renrotor.nowconferlite.entities.Config.getDateString(com.renrotor.nowconferlite.entities.Config.dateEndDisplayFormat, cal.getTime());
                        txtView.setText(dateInString);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // The current moment is the latest selectable date, so future days cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.show();
    }
}
