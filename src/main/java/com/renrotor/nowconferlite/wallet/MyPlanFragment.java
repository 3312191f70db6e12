/*
 * Shows the user's current plan on two tabs, data minutes and PSTN, with a ring gauge, a balance,
 * a plan box, a validity date and up to two action buttons. onActivityCreated binds the views,
 * selects tab 0, wires the switch and both buttons, shows a progress layout and starts a thread
 * that sends the balance request. callbackGetBalance copies the reply into the string fields,
 * redraws whichever tab is selected, hides the progress layout and chains getAllPlans, whose
 * callback fills converted_amount and required_recharge_amount for the plan whose id matches
 * plan_id. showDataDetails and showPSTNDetails read those shared string fields and overwrite total
 * and remaining on every call, and the button handlers act on the selected tab index and plan_id.
 */
package com.renrotor.nowconferlite.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.customviews.CircularSeekBar;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.SekizbitSwitch;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hosting context must implement OnMyPlanFragmentInteractionListener, or onAttach throws a
 * RuntimeException.
 */
public class MyPlanFragment extends Fragment {

    private View view;
    /**
     * remaining and total are the value and maximum handed to the ring gauge. Both start at 1, so
     * the gauge shows 1 of 1 before any data arrives. After that, every call to showDataDetails or
     * showPSTNDetails overwrites them.
     */
    int remaining = 1;
    int total = 1;
    /**
     * These flags mirror the highlighted tab and are written only by setSwitchSelection.
     */
    boolean isDataSelected = false;
    boolean isPstnSelected = false;
    private SekizbitSwitch mySwitch;
    private Button btnData, btnPSTN;
    private TextView txtRemaining, txtTotal;
    private LinearLayout linearRoot, linearPlanDetails;
    private LinearLayout progressLayout;
    private LinearLayout wallet_parent_layout;
    private CircularSeekBar circleSeekBar;
    private TextView btnLeft, btnRight;
    private OnMyPlanFragmentInteractionListener mListener;
    /**
     * The defaults show until the first non-empty balance_info arrives. callbackGetBalance then
     * clears the ten balance fields to "" before reading keys, so a key the reply lacks leaves ""
     * rather than "0" or "NA". converted_amount and required_recharge_amount are written only by
     * callbackGetPlans.
     */
    String pstn_credit_balance = "0", pstn_minutes_balance = "0", data_minutes_balance = "0", plan_id = "0", converted_amount = "", plan_name = "NA", data_minutes_valid_till = "NA",
            pstn_minutes_valid_till = "NA", subscribed_date = "0", plan_data_minutes = "0", plan_pstn_minutes = "0", required_recharge_amount = "0";
    private TextView txt_plan_value;
    private TextView txt_minutes;
    private TextView txt_validity, valid_until_tv;
    private LinearLayout minutes_layout;
    private View minutes_view, plan_view;
    private FrameLayout seekbar_layout;
    private LinearLayout plan_ll;
    private LinearLayout validity_ll;
    private LinearLayout out_of_layout;
    private TextView min_txt_value;
    @Override
    public void onResume() {
        super.onResume();
        btnLeft.setBackgroundResource(R.drawable.trial_round_corner);
        btnLeft.setTextColor(getResources().getColor(R.color.trial_switch_background));
        btnRight.setBackgroundResource(R.drawable.trial_round_corner);
        btnRight.setTextColor(getResources().getColor(R.color.trial_switch_background));
    }
    public MyPlanFragment() {
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * onMyPlanFragmentInteraction receives a plan id string, which is "0" when the PSTN tab finds
     * no data minutes left. OnPSTNRecharge is called from the PSTN tab when no upgrade applies.
     */
    public interface OnMyPlanFragmentInteractionListener {
        void onMyPlanFragmentInteraction(String message);
        void OnPSTNRecharge();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view = inflater.inflate(R.layout.fragment_my_plan, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mySwitch = new SekizbitSwitch(view.findViewById(R.id.linear_switch_plan));
        btnData = (Button)view.findViewById(R.id.btn_data);
        btnPSTN = (Button)view.findViewById(R.id.btn_pstn);
        txtRemaining = (TextView)view.findViewById(R.id.txt_remaining);
        txtTotal = (TextView)view.findViewById(R.id.txt_total);
        circleSeekBar = (CircularSeekBar)view.findViewById(R.id.circluar_seekbar);
        btnLeft = (TextView) view.findViewById(R.id.btn_left);
        btnRight = (TextView)view.findViewById(R.id.btn_right);
        linearRoot = (LinearLayout)view.findViewById(R.id.linear_root);
        linearPlanDetails = (LinearLayout) view.findViewById(R.id.linear_details);

        progressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);
        wallet_parent_layout = (LinearLayout) view.findViewById(R.id.wallet_parent_layout);
        minutes_layout = (LinearLayout)view.findViewById(R.id.minutes_layout);
        minutes_view = (View)view.findViewById(R.id.minutes_view);
        plan_view = (View)view.findViewById(R.id.plan_view);
        seekbar_layout = (FrameLayout)view.findViewById(R.id.seekbar_layout);
        txt_plan_value = (TextView)view.findViewById(R.id.txt_plan_value);
        txt_minutes = (TextView)view.findViewById(R.id.txt_minutes);
        txt_validity = (TextView)view.findViewById(R.id.txt_validity);
        valid_until_tv = (TextView)view.findViewById(R.id.valid_until_tv);
        validity_ll = (LinearLayout)view.findViewById(R.id.validity_ll);
        plan_ll = (LinearLayout) view.findViewById(R.id.plan_ll);
        out_of_layout = (LinearLayout) view.findViewById(R.id.out_of_layout);
        min_txt_value = (TextView)view.findViewById(R.id.min_txt_value);
        // The switch starts on index 0 and only the tab text colors are set. No details are drawn
        // yet, because the balance fields still hold their defaults until callbackGetBalance
        // redraws.
        mySwitch.setSelected(0);
        setSwitchSelection(0);
        seekbar_layout.setEnabled(false);
        circleSeekBar.setEnabled(false);
        // This is the 1 of 1 placeholder from the field defaults, while txtRemaining shows "0".
        circleSeekBar.setValue(remaining);
        circleSeekBar.setMaxValue(total);
        txtRemaining.setText("0");
        // Index 0 draws the data tab and index 1 the PSTN tab. Any other index changes nothing.
        mySwitch.setOnChangeListener(new SekizbitSwitch.OnSelectedChangeListener() {
                    @Override
                    public void OnSelectedChange(SekizbitSwitch sekizBitSwitch) {
                        if(sekizBitSwitch.getCheckedIndex() == 0){
                            setSwitchSelection(0);
                            showDataDetails();
                        }else if(sekizBitSwitch.getCheckedIndex() == 1){
                            setSwitchSelection(1);
                            showPSTNDetails();
                        }
                    }
                });
        // The right button is hidden on the PSTN tab and, on the data tab, for plans "1" and "2",
        // so it only starts a recharge of another data plan through RechargeActivity.
        btnRight .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnRight.setBackgroundResource(R.drawable.trial_round_corner_blue);
                btnRight.setTextColor(Color.WHITE);

                //show recharge

                SecuredSharedPreferences sharedpreferences = NowConferApplication.getSecuredSharedPreferences();

                String currency = sharedpreferences.getString("currency", "USD");
                String user_id = sharedpreferences.getString("employee_id", "");

                // The plan id is passed as both plan parameters, with the stored employee id and
                // required_recharge_amount. That amount is still "0" if callbackGetPlans has not
                // yet matched the plan.
                String strGenerated = "https://web.meeting-service.example:8081/charge?dataPlanId=" + plan_id + "&planId=" + plan_id + "&currency=USD&userId=" + user_id + "&amount=" + required_recharge_amount;

                Intent intent = new Intent(getActivity(),RechargeActivity.class);
                intent.putExtra("urlGenerated", strGenerated);
                intent.putExtra("totalamount", required_recharge_amount);
                intent.putExtra("dataPlanId", plan_id);
                // Only the data plan is charged from this button, so the PSTN plan id is sent
                // empty.
                intent.putExtra("pstnPlanId", "");
                intent.putExtra("currency", currency);

                try {
                    String convertedamount = converted_amount;
                    try {
                        // The amount is formatted with two decimals, for example "12.5" becomes
                        // "12.50". If the conversion throws, the raw converted_amount string is
                        // sent unchanged.
                        convertedamount = "" + String.format("%.2f", Utility.convertStringToDouble(converted_amount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("converted_amount", convertedamount);
                } catch (Exception e) {
                }
                startActivity(intent);

            }
        });
        // On the data tab the current plan_id goes to the listener. On the PSTN tab the handler
        // chooses between an upgrade request and a PSTN recharge.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnLeft.setBackgroundResource(R.drawable.trial_round_corner_blue);
                btnLeft.setTextColor(Color.WHITE);
                if(mySwitch.getCheckedIndex() == 0){
                    showDataDetails();
                    mListener.onMyPlanFragmentInteraction(plan_id);
                }else if(mySwitch.getCheckedIndex() == 1){
                    String tempPlanId = plan_id;
                    showPSTNDetails();
                    boolean isUpgradePlan = false;
                    // Plans "1" and "2" count as upgrade plans, matching the Upgrade label that
                    // showPSTNDetails and showDataDetails give them. The id is trimmed, so " 2 "
                    // also matches.
                    if(plan_id != null && !plan_id.trim().equalsIgnoreCase("")) {
                        if(plan_id.trim().equalsIgnoreCase("1") || plan_id.trim().equalsIgnoreCase("2")) {
                            isUpgradePlan = true;
                        }
                    }
                    // A data balance that fails to parse stays 0.0 and counts as empty. For
                    // example, "0" or "" makes the listener receive "0" whatever plan_id is, while
                    // plan "3" with "35" data minutes calls OnPSTNRecharge.
                    double dat_bal = 0.0;
                    try {
                        dat_bal = Double.parseDouble(data_minutes_balance.trim());
                    } catch (Exception e) {
                    }
                    if(dat_bal <= 0) {
                        isUpgradePlan = true;
                        tempPlanId = "0";
                    }


                    if(isUpgradePlan == true) {
                        mListener.onMyPlanFragmentInteraction(tempPlanId);
                    } else {
                        mListener.OnPSTNRecharge();
                    }


                }
            }
        });

        // The content stays hidden behind the progress layout until callbackGetBalance switches
        // them back, whatever status code it gets.
        progressLayout.setVisibility(View.VISIBLE);
        wallet_parent_layout.setVisibility(View.GONE);

        // The request is started from a new thread. The two callbacks then update views and fields
        // directly.
        Thread backgroundThread = new Thread(new Runnable() {
            public void run() {
                getWalletBalance();
            }
        });
        backgroundThread.start();

    }

    //Highlights the text color of the selected tab
    private void setSwitchSelection(int index){
        // Index 0 highlights the data tab, and any other index highlights the PSTN tab.
        if(index==0){
            btnData.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnPSTN.setTextColor(getResources().getColor(R.color.trial_switch_off_selected_text));
            isDataSelected = true;
            isPstnSelected = false;
        }else{
            btnData.setTextColor(getResources().getColor(R.color.trial_switch_off_selected_text));
            btnPSTN.setTextColor(getResources().getColor(R.color.colorPrimary));
            isDataSelected = false;
            isPstnSelected = true;
        }
    }

    /**
     * There are two layouts. Plan "1" shows PSTN minutes out of the plan's monthly PSTN minutes.
     * Any other plan shows the credit balance, or the PSTN minutes in its place when there are
     * any. The outer try catches all exceptions, so a failure midway leaves the earlier view
     * changes in place.
     */
    private void showPSTNDetails() {
        try {
            btnRight.setVisibility(View.GONE);
            // The label starts as Recharge and becomes Upgrade for plans "1" and "2".
            btnLeft.setText(getString(R.string.recharge).toUpperCase());

            if(plan_id != null && !plan_id.trim().equalsIgnoreCase("")) {
                if(plan_id.trim().equalsIgnoreCase("1") || plan_id.trim().equalsIgnoreCase("2")) {
                    btnLeft.setText(getString(R.string.upgrade).toUpperCase());
                }
            }
            if(!plan_id.trim().equals("1")) {
                // Total and remaining both come from the credit, so the ring is always full here.
                // For example, credit "25" gives 25 of 25.
                total = Utility.convertStringToInteger(pstn_credit_balance);
                remaining = Utility.convertStringToInteger(pstn_credit_balance);


                circleSeekBar.setValue(remaining);
                circleSeekBar.setMaxValue(total);
                plan_ll.setVisibility(View.GONE);
                plan_view.setVisibility(View.GONE);
                txt_plan_value.setText(getResources().getString(R.string.recharge_caps));

                valid_until_tv.setText("Validity");

                txt_validity.setText(getString(R.string.unlimited));

                minutes_layout.setVisibility(View.GONE);
                minutes_view.setVisibility(View.GONE);
                out_of_layout.setVisibility(View.GONE);

                // The credit text gets two decimals, for example "7.5" shows as "7.50". If the
                // conversion throws, the raw string stays.
                String credit_bal = "" + pstn_credit_balance;
                try {
                    credit_bal = "" + String.format("%.2f", Utility.convertStringToDouble(pstn_credit_balance));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                txtRemaining.setText(credit_bal);
                NowConferApplication.getSecuredSharedPreferences().getString("currency", "USD");
                min_txt_value.setText("USD");

                // Remaining PSTN minutes replace the credit balance when there are any
                if(Utility.convertStringToInteger(pstn_minutes_balance) <= 0) {
                    // With no PSTN minutes left, the view keeps the credit, the USD label and the
                    // Unlimited validity.
                    return;
                }

                // Only the texts switch to minutes, for example "40" min. The ring keeps the
                // credit total and remaining set above.
                txtRemaining.setText(pstn_minutes_balance);
                min_txt_value.setText(getString(R.string.min));
                valid_until_tv.setText(getResources().getString(R.string.validity));

                try {
                    // "NA", the value before any reply, keeps the Unlimited validity text.
                    if(pstn_minutes_valid_till.trim().equals("NA")) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The stored value gets ":00" appended before parsing. The date shows with a
                    // zero-padded day, for example day 5 gives "05 <month>, <year>". Any parse or
                    // format failure is caught and leaves Unlimited.
                    Calendar validCal = Utility.getStringToCalendar(pstn_minutes_valid_till + ":00");

                    String month = com.renrotor.nowconferlite.entities.Config.getDateString(com.renrotor.nowconferlite.entities.Config.dateFormatMonth, validCal.getTime());

                    String day = (validCal.get(Calendar.DAY_OF_MONTH) > 9 ? (validCal.get(Calendar.DAY_OF_MONTH) + "") : ("0" + validCal.get(Calendar.DAY_OF_MONTH))) + "";
                    String year = "" + validCal.get(Calendar.YEAR);

                    String validTillString = day + " " + month + ", " + year;

                    txt_validity.setText(validTillString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Branch for plan "1": the ring shows remaining PSTN minutes out of the plan's
                // PSTN minutes, for example balance "30" and plan "60" give 30 of 60 with txtTotal
                // " 60".
                plan_ll.setVisibility(View.VISIBLE);
                plan_view.setVisibility(View.VISIBLE);
                txtRemaining.setText(pstn_minutes_balance);
                txtTotal.setText(" " + plan_pstn_minutes);

                total = Utility.convertStringToInteger(plan_pstn_minutes);
                remaining = Utility.convertStringToInteger(pstn_minutes_balance);

                circleSeekBar.setValue(remaining);
                circleSeekBar.setMaxValue(total);
                txt_plan_value.setText(getString(R.string.trial));
                txt_minutes.setText(plan_pstn_minutes + " / month");


                minutes_layout.setVisibility(View.VISIBLE);
                minutes_view.setVisibility(View.VISIBLE);

                out_of_layout.setVisibility(View.GONE);


                min_txt_value.setText(getString(R.string.min));

                try {
                    // Here an "NA" validity returns before any validity text is written, so
                    // txt_validity keeps whatever the previous draw left.
                    if(pstn_minutes_valid_till.trim().equals("NA")) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The date is built as in the credit branch. The validity label is set only
                    // after formatting succeeds, and a failure is dropped silently.
                    Calendar validCal = Utility.getStringToCalendar(pstn_minutes_valid_till + ":00");

                    String month = com.renrotor.nowconferlite.entities.Config.getDateString(com.renrotor.nowconferlite.entities.Config.dateFormatMonth, validCal.getTime());

                    String day = (validCal.get(Calendar.DAY_OF_MONTH) > 9 ? (validCal.get(Calendar.DAY_OF_MONTH) + "") : ("0" + validCal.get(Calendar.DAY_OF_MONTH))) + "";
                    String year = "" + validCal.get(Calendar.YEAR);

                    String validTillString = day + " " + month + ", " + year;

                    txt_validity.setText(validTillString);

                    valid_until_tv.setText(getResources().getString(R.string.validity));
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data tab always shows the plan box, the minutes row and the validity row. The raw
     * data_minutes_valid_till is written first, so it stays visible when the formatted date cannot
     * be built.
     */
    private void showDataDetails() {
        try {
            valid_until_tv.setText( getResources().getString(R.string.validity));
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);

            // This label is set again below from plan_id, so this call only holds when no
            // exception stops the method before that point.
            btnLeft.setText(getString(R.string.change_plan));

            plan_ll.setVisibility(View.VISIBLE);
            plan_view.setVisibility(View.VISIBLE);
            out_of_layout.setVisibility(View.GONE);

            minutes_layout.setVisibility(View.VISIBLE);
            minutes_view.setVisibility(View.VISIBLE);

            validity_ll.setVisibility(View.VISIBLE);

            min_txt_value.setText(getString(R.string.min));

            txt_plan_value.setText(plan_name);
            txt_minutes.setText(plan_data_minutes + " / month");
            txt_validity.setText(data_minutes_valid_till);


            txtRemaining.setText(data_minutes_balance);
            txtTotal.setText(" " + plan_data_minutes);

            // For example, plan_data_minutes "500" and data_minutes_balance "120" put the ring at
            // 120 of 500.
            total = Utility.convertStringToInteger(plan_data_minutes);
            remaining = Utility.convertStringToInteger(data_minutes_balance);


            circleSeekBar.setValue(remaining);
            circleSeekBar.setMaxValue(total);

            // Plans other than "1" and "2" get Change Plan plus the recharge button. Plans "1" and
            // "2" get Upgrade and no recharge button. An empty plan_id from a reply without that
            // key takes the first branch.
            if(!plan_id.trim().equalsIgnoreCase("1") && !plan_id.trim().equalsIgnoreCase("2")) {
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                btnLeft.setText(getString(R.string.change_plan));
            } else {
                btnLeft.setText(getString(R.string.upgrade).toUpperCase());
                btnRight.setVisibility(View.GONE);
            }


            try {
                // A missing key leaves "" here rather than "NA", so it goes on to parsing. If that
                // throws, the raw text stays.
                if(data_minutes_valid_till.trim().equals("NA")) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // The value gets ":00" appended and is shown as day, month and year, with days
                // below 10 padded to two digits, for example "07".
                Calendar validCal = Utility.getStringToCalendar(data_minutes_valid_till + ":00");

                String month = com.renrotor.nowconferlite.entities.Config.getDateString(com.renrotor.nowconferlite.entities.Config.dateFormatMonth, validCal.getTime());

                String day = (validCal.get(Calendar.DAY_OF_MONTH) > 9 ? (validCal.get(Calendar.DAY_OF_MONTH) + "") : ("0" + validCal.get(Calendar.DAY_OF_MONTH))) + "";
                String year = "" + validCal.get(Calendar.YEAR);

                String validTillString = day + " " + month + ", " + year;

                txt_validity.setText(validTillString);

            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept as the listener for both button handlers and cleared again in
        // onDetach.
        if (context instanceof OnMyPlanFragmentInteractionListener) {
            mListener = (OnMyPlanFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMyPlanFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sends the system time zone name in the body of a "getBalance" request under "user/", and the
     * reply arrives in callbackGetBalance. Exceptions while building the request are only printed,
     * and the progress layout then stays shown.
     */
    private void getWalletBalance() {

        try {
            SecuredSharedPreferences sharedpreferences = NowConferApplication.getSecuredSharedPreferences();

            sharedpreferences.getString("employee_id", "");

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("timezone", Config.getSystemTimeZoneName());

            VolleyRequest myReq = new VolleyRequest();
            myReq.makeJsonObjectRequestOTPGetRevisit(getActivity(), jsonObject, "getBalance", "user/", "MyPlanFragment", "", callbackGetBalance);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Status codes 410, 303 and 400 skip parsing entirely. Every other code parses the body as
     * JSON, and a parse failure is only printed.
     */
    ApiResultCallback callbackGetBalance =  new ApiResultCallback() {
        @Override
        public void getResult_Callback(String result, int statusCode) {


            if (statusCode != 410) {
                if (statusCode != 303) {
                    if (statusCode != 400) {
                        try {

                            JSONObject response = new JSONObject(result);

                            String responseStatus = "";

                            if (response.has("status")) {
                                responseStatus = response.getString("status");
                            }

                            // Only a status equal to "success", ignoring case, updates anything.
                            // Other statuses show no message here, unlike callbackGetPlans.
                            if (responseStatus != null && !responseStatus.trim().equalsIgnoreCase("") && responseStatus.equalsIgnoreCase("success")) {

                                JSONObject data = null;
                                JSONObject balance_info = null;

                                if (response.has("data")) {
                                    data = response.getJSONObject("data");
                                }

                                if(data != null && data.length() > 0) {
                                    if(data.has("balance_info")) {
                                        balance_info = data.getJSONObject("balance_info");
                                    }

                                    // A missing or empty balance_info leaves all fields as they
                                    // were, and neither a redraw nor the plans request happens.
                                    if (balance_info != null && balance_info.length() > 0) {
                                        // Clearing first keeps values from an earlier reply from
                                        // mixing with this one.
                                        pstn_credit_balance = "";
                                        pstn_minutes_balance = "";
                                        data_minutes_balance = "";
                                        plan_id = "";
                                        plan_name = "";
                                        data_minutes_valid_till = "";
                                        pstn_minutes_valid_till = "";
                                        subscribed_date = "";
                                        plan_data_minutes = "";
                                        plan_pstn_minutes = "";

                                        if(balance_info.has("pstn_credit_balance")) {
                                            pstn_credit_balance = balance_info.getString("pstn_credit_balance");
                                        }

                                        if(balance_info.has("pstn_minutes_balance")) {
                                            pstn_minutes_balance = balance_info.getString("pstn_minutes_balance");
                                        }

                                        if(balance_info.has("plan_pstn_minutes")) {
                                            plan_pstn_minutes = balance_info.getString("plan_pstn_minutes");
                                        }

                                        if(balance_info.has("data_minutes_balance")) {
                                            data_minutes_balance = balance_info.getString("data_minutes_balance");
                                        }

                                        if(balance_info.has("plan_data_minutes")) {
                                            plan_data_minutes = balance_info.getString("plan_data_minutes");
                                        }

                                        if(balance_info.has("data_minutes_valid_till")) {
                                            data_minutes_valid_till = balance_info.getString("data_minutes_valid_till");
                                        }

                                        if(balance_info.has("pstn_minutes_valid_till")) {
                                            pstn_minutes_valid_till = balance_info.getString("pstn_minutes_valid_till");
                                        }

                                        if(balance_info.has("plan_id")) {
                                            plan_id = balance_info.getString("plan_id");
                                        }

                                        if(balance_info.has("plan_name")) {
                                            plan_name = balance_info.getString("plan_name");
                                        }

                                        if(balance_info.has("subscribed_date")) {
                                            subscribed_date = balance_info.getString("subscribed_date");
                                        }

                                        // The table is drawn before getAllPlans is requested.
                                        // Until callbackGetPlans matches the current plan, the
                                        // recharge button sends required_recharge_amount "0" and
                                        // converted_amount "". The details drawn are those of the
                                        // switch's current tab.
                                        if(mySwitch.getCheckedIndex() == 1){
                                            showPSTNDetails();
                                        }else{
                                            showDataDetails();
                                        }
                                        // The recharge amount for the current plan is looked up
                                        // only after a successful balance reply, using the plan_id
                                        // just stored.
                                        getAllPlans();

                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // This runs for every status code, including 410, 303 and 400, so the content replaces
            // the progress layout even when nothing was loaded.
            try {
                progressLayout.setVisibility(View.GONE);
                wallet_parent_layout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The stored currency, "USD" by default, is sent as a query parameter, for example
     * "?currency=EUR", so the plans reply can carry a converted amount.
     */
    private void getAllPlans() {
        try {
            SecuredSharedPreferences sharedpreferences = NowConferApplication.getSecuredSharedPreferences();

            String currency = sharedpreferences.getString("currency", "USD");

            JSONObject jsonObject = new JSONObject();

            String uriParam = "?currency=" + currency;

            VolleyRequest myReq = new VolleyRequest();
            myReq.makeJsonObjectRequestOTPGetRevisit(getActivity(), jsonObject, "getAllPlans", "user/", "PlanSelectionActivityFragment", uriParam, callbackGetPlans);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    /**
     * 410 does nothing, 303 and 400 show a generic error, "success" searches data_plans for the
     * current plan, and "error" shows the server's status_text. Nothing is redrawn, because the
     * amounts are read only when the recharge button is clicked.
     */
    ApiResultCallback callbackGetPlans =  new ApiResultCallback() {
        @Override
        public void getResult_Callback(String result, int statusCode) {


            if (statusCode != 410) {
                if (statusCode != 303 && statusCode != 400) {
                        try {

                            JSONObject response = new JSONObject(result);

                            String responseStatus = "";

                            if (response.has("status")) {
                                responseStatus = response.getString("status");
                            }

                            if (responseStatus != null && !responseStatus.trim().equalsIgnoreCase("") && responseStatus.equalsIgnoreCase("success")) {

                                JSONObject data = null;
                                JSONArray data_plans = null;

                                if (response.has("data")) {
                                    data = response.getJSONObject("data");
                                }

                                if(data != null && data.length() > 0) {
                                    if(data.has("data_plans")) {
                                        data_plans = data.getJSONArray("data_plans");
                                    }

                                    if (data_plans != null && data_plans.length() > 0) {

                                        // Every entry is checked, so if several share the current
                                        // plan id, the last one wins. The entry id is trimmed and
                                        // compared to plan_id ignoring case, for example entry "3"
                                        // with recharge_amount "9.99" sets
                                        // required_recharge_amount to "9.99" when plan_id is "3".
                                        for (int i = 0; i < data_plans.length(); i++) {
                                            JSONObject data_plan = data_plans.getJSONObject(i);

                                            if (data_plan != null && data_plan.length() > 0) {
                                                String plan_id = "", recharge_amount = "";

                                                if (data_plan.has("plan_id")) {
                                                    plan_id = data_plan.getString("plan_id");
                                                }

                                                if (data_plan.has("recharge_amount")) {
                                                    recharge_amount = data_plan.getString("recharge_amount");
                                                }

                                                boolean is_validPlanId = false;
                                                if (plan_id != null && !plan_id.trim().equalsIgnoreCase("")) {
                                                    if (MyPlanFragment.this.plan_id != null && !MyPlanFragment.this.plan_id.trim().equalsIgnoreCase("")) {
                                                        if (plan_id.trim().equalsIgnoreCase(MyPlanFragment.this.plan_id)) {
                                                            is_validPlanId = true;
                                                        }
                                                    }
                                                }

                                                if (is_validPlanId == true) {
                                                    if (data_plan.has("converted_amount")) {
                                                        converted_amount = data_plan.getString("converted_amount");
                                                    } else {
                                                        // A matching entry without converted_amount clears
                                                        // any earlier value, so the recharge button then
                                                        // sends an empty string.
                                                        converted_amount = "";
                                                    }

                                                    // This is "" when the matching entry has no
                                                    // recharge_amount.
                                                    required_recharge_amount = recharge_amount;

                                                }

                                            }
                                        }
                                    }
                                }


                            } else if (responseStatus != null && !responseStatus.trim().equalsIgnoreCase("") && responseStatus.equalsIgnoreCase("error")) {

                                String error_text = "";
                                if (response.has("status_text")) {
                                    error_text = response.getString("status_text");
                                }

                                // An "error" status without status_text shows an empty message
                                // under the title Error.
                                Config.showWarningText(getActivity(), "Error", error_text);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                                // JSON or other failures while reading the reply show a generic
                                // Failure warning. An exception thrown while showing it is only
                                // printed.
                                Config.showWarningText(getActivity(), "Failure", getActivity().getString(R.string.error_occured));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        }
                } else {
                    try {
                        Config.showWarningText(getActivity(), "", getString(R.string.error_occured));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


}
