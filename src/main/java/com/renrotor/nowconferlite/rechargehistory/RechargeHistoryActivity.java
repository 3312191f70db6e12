/*
 * Shows the user's current balance and the recharge history lists, with a two-position switch
 * choosing between data (index 0) and PSTN (index 1). onCreate wires the switch and starts a
 * background thread that calls getWalletBalance. The request's callbackGetBalance parses the reply
 * into the shared dataText and pstnText fields. showDataDetails and showPSTNDetails read those
 * fields when the switch changes, and the callback also writes the text for the current index
 * straight into the balance view. The two recycler views are looked up by id each time, so they
 * only need to exist in the activity's view hierarchy when the switch moves.
 */
package com.renrotor.nowconferlite.rechargehistory;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.SekizbitSwitch;
import com.renrotor.nowconferlite.utilsnew.Utility;

import org.json.JSONObject;

public class RechargeHistoryActivity extends AppCompatActivity {

    /**
     * Wraps the linear_switch_plan layout; its checked index drives both the button colours and
     * which recycler is visible.
     */
    private SekizbitSwitch mySwitch;

    private Button btnData;
    private Button btnPSTN;
    private TextView txt_balance_label;
    private TextView txt_data_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Runs right after setContentView so the window colours apply before the first frame is
        // shown.
        setStatusBarGradiant(this);
        try{
            // getSupportActionBar() returns null when there is no action bar, so the call is
            // wrapped and a failure is only logged.
            getSupportActionBar().hide();
        }catch (Exception e){
            Log.e("","",e);
        }
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
        btnData = (Button)findViewById(R.id.btn_data);
        btnPSTN = (Button)findViewById(R.id.btn_pstn);
        txt_balance_label = (TextView)findViewById(R.id.txt_balance_label);
        txt_data_balance = (TextView)findViewById(R.id.txt_data_balance);
        mySwitch = new SekizbitSwitch(findViewById(R.id.linear_switch_plan));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the button colours are set for index 0 here; recycler visibility and the balance
        // label stay as the layout defines them until the first change event.
        mySwitch.setSelected(0);
        setSwitchSelection(0);
        mySwitch.setOnChangeListener(new SekizbitSwitch.OnSelectedChangeListener() {
            @Override
            public void OnSelectedChange(SekizbitSwitch sekizbitSwitch) {
                // Colours follow any index, since setSwitchSelection treats every non-zero value
                // as PSTN, but content only switches for exactly 0 or 1.
                setSwitchSelection(sekizbitSwitch.getCheckedIndex());
                if(sekizbitSwitch.getCheckedIndex() == 0){
                    showDataDetails();
                }else if(sekizbitSwitch.getCheckedIndex() == 1){
                    showPSTNDetails();
                }
            }
        });
        // The request is started off the UI thread; any exception from reading preferences or
        // building the request is printed and otherwise ignored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SecuredSharedPreferences secPrefs = NowConferApplication.getSecuredSharedPreferences();
                    getWalletBalance(secPrefs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Reads employee_id with an empty default, though only the timezone goes into the request
     * body; the reply arrives later through callbackGetBalance.
     */
    private void getWalletBalance(SecuredSharedPreferences secPrefs) {
        try{
            String employee_id = secPrefs.getString("employee_id", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timezone", Config.getSystemTimeZoneName());
            VolleyRequest request = new VolleyRequest();
            request.makeJsonObjectRequestOTPGetRevisit(getApplicationContext(), jsonObject,
                    "getBalance", "user/", "RechargeHistoryActivity", "", callbackGetBalance);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Index 0 shows btnData in colorPrimary and btnPSTN in white; any other value swaps the two
     * colours.
     */
    private void setSwitchSelection(int sele){
        if(sele == 0){
            btnData.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnPSTN.setTextColor(getResources().getColor(R.color.white));
        }else{
            btnData.setTextColor(getResources().getColor(R.color.white));
            btnPSTN.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void showPSTNDetails(){
        RecyclerView recycler_data_recharge = (RecyclerView)findViewById(R.id.recycler_data_recharge);
        RecyclerView recycler_pstn_recharge = (RecyclerView)findViewById(R.id.recycler_pstn_recharge);
        // If either recycler is missing, the method returns before changing visibility, label or
        // balance text.
        if(recycler_data_recharge == null || recycler_pstn_recharge == null){
            return;
        }
        recycler_data_recharge.setVisibility(View.GONE);
        recycler_pstn_recharge.setVisibility(View.VISIBLE);
        txt_balance_label.setText(getResources().getString(R.string.current_pstn_balance));
        // pstnText is still empty if no successful balance reply has arrived, so the balance view
        // is then blank.
        txt_data_balance.setText(pstnText);
    }

    private void showDataDetails(){
        RecyclerView recycler_data_recharge = (RecyclerView)findViewById(R.id.recycler_data_recharge);
        RecyclerView recycler_pstn_recharge = (RecyclerView)findViewById(R.id.recycler_pstn_recharge);
        if(recycler_data_recharge == null || recycler_pstn_recharge == null){
            return;
        }
        recycler_data_recharge.setVisibility(View.VISIBLE);
        recycler_pstn_recharge.setVisibility(View.GONE);
        txt_balance_label.setText(getResources().getString(R.string.current_data_balance));
        txt_data_balance.setText(dataText);
    }

    /**
     * Both texts start empty and are overwritten only by a successful reply that contains a
     * non-empty balance_info object.
     */
    String dataText = "";
    String pstnText = "";

    ApiResultCallback callbackGetBalance = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String result, int responseCode) {
            // These three codes return at once, leaving the texts and views unchanged.
            if(responseCode == 410 || responseCode == 303 || responseCode == 400){
                return;
            }
            try{
                JSONObject jsonObject = new JSONObject(result);
                String status = "";
                if(jsonObject.has("status")){
                    status = jsonObject.getString("status");
                }
                // A reply with a missing or blank status is ignored, and so is any status other
                // than "success".
                if(status == null || status.trim().equalsIgnoreCase("")){
                    return;
                }
                if(status.equalsIgnoreCase("success")){
                    JSONObject dataObject = null;
                    if (jsonObject.has("data")) {
                        dataObject = jsonObject.getJSONObject("data");
                    }
                    if (dataObject != null && dataObject.length() > 0) {
                        JSONObject chargeObject = null;
                        if(dataObject.has("balance_info")){chargeObject = dataObject.getJSONObject("balance_info"); }

                        if(chargeObject != null && chargeObject.length() > 0){
                            String pstnCreditBalance = "";
                            String pstnMinuteBalance = "";
                            String planId = "";
                            String dataMinuteBalance = "";
                            String datamintues = "";
                            String pstnminutes = "";

                            if(chargeObject.has("pstn_credit_balance")) {pstnCreditBalance = chargeObject.getString("pstn_credit_balance"); }
                            if(chargeObject.has("pstn_minutes_balance")) {pstnMinuteBalance = chargeObject.getString("pstn_minutes_balance"); }
                            if(chargeObject.has("plan_id")) {planId = chargeObject.getString("plan_id"); }
                            if(chargeObject.has("data_minutes_balance")) {dataMinuteBalance = chargeObject.getString("data_minutes_balance"); }

                            // Missing minute fields give text such as " min" (empty number plus
                            // the min string), because every field defaults to "".
                            datamintues = dataMinuteBalance + " " + getResources().getString(R.string.min);
                            pstnminutes = pstnMinuteBalance + " " + getResources().getString(R.string.min);
                            dataText = datamintues;
                            // Plans "1" and "2" show PSTN minutes; for example,
                            // pstn_minutes_balance "30" gives "30 " plus the min string. Any other
                            // plan shows the credit balance in USD.
                            if(planId.equalsIgnoreCase("1") || planId.equalsIgnoreCase("2")){
                                pstnText = pstnminutes;
                            }else{
                                String value = "" + pstnCreditBalance;
                                try {
                                    // If the credit balance converts to 12.5, "%.2f" gives "12.50"
                                    // and the text becomes "12.50 USD"; if conversion throws, the
                                    // raw string is kept, e.g. "abc USD".
                                    value = String.format("%.2f", Utility.convertStringToDouble(pstnCreditBalance));
                                }catch (Exception exc){exc.printStackTrace();}
                                pstnText = value + " USD";
                            }
                            // Only the balance field is refreshed here, and it gets the text for
                            // the current switch index (pstnText at index 1, else the data text).
                            // The label is left as it is.
                            txt_data_balance.setText(mySwitch.getCheckedIndex() == 1 ? pstnText : dataText);
                        }//chargeObject != null
                    }//dataObject != null
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * On API 21 and above, paints the status bar and the window background with recharge_title and
     * the navigation bar black; on older versions it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.recharge_title));
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.recharge_title));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }
}
