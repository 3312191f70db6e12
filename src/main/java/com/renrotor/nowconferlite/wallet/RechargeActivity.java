/*
 * Runs the payment step for a chosen plan: it shows the total from the intent, asks the server for
 * a transaction id, then loads a payment page in a WebView with that id. The outcome arrives as a
 * "payment_status" broadcast, registered in onCreate and unregistered in onDestroy, which opens
 * the success screen or returns to the home screen while clearing the task.
 * Config.isRechargeScreenVisible is set true in onCreate and onResume and false in onPause and
 * onDestroy.
 */
package com.renrotor.nowconferlite.wallet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {

    /**
     * Assigned only in showPaymentPage, so it stays null until a transaction id has arrived.
     */
    WebView webView = null;
    View progressLayout = null;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance.
     */
    BroadcastReceiver refreshScreen = null;
    String TAG = RechargeActivity.class.getName();

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setStatusBarGradiant(RechargeActivity.this);

        Config.isRechargeScreenVisible = true;
        try{
            // getSupportActionBar() may return null; the resulting exception is ignored.
            getSupportActionBar().hide();
        } catch (Exception ex){}

        progressLayout = findViewById(R.id.progressLayout);
        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        TextView textView = (TextView) findViewById(R.id.txtHeader);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow behaves the same as the system back key.
                onBackPressed();
            }
        });

        try{
            if(refreshScreen == null)
            {
                refreshScreen = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // The status extra picks the route: only "success", trimmed and in any
                        // letter case, opens PaymentSuccessActivity, and any other value goes
                        // home.
                        String payment_status =  intent.getStringExtra("status");
                        if(payment_status.trim().equalsIgnoreCase("success")){
                            Intent paymentSuccess = new Intent(RechargeActivity.this, PaymentSuccessActivity.class);
                            // Clearing the task removes this screen and everything below it, so
                            // going back from the result screen does not return to the payment
                            // page.
                            paymentSuccess.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(paymentSuccess);
                            finish();
                        } else{
                            Intent paymentStatus = new Intent(RechargeActivity.this, NowConferHome.class);
                            paymentStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // These Config fields are set before startActivity, so they already
                            // hold these values when the home screen starts.
                            Config.selectedFragment = 1;
                            Config.selectedSubFragmentHome = 1;
                            Config.selectedSubFragmentConf = 1;
                            Config.sekizbit_switch_checked_index = 0;
                            startActivity(paymentStatus);
                            finish();
                        }
                    }
                };
            }

            IntentFilter filter = new IntentFilter("payment_status");
            registerReceiver(refreshScreen,filter);
        } catch (Exception ex){ex.printStackTrace();}

        try {
            String urlGenerated = getIntent().getStringExtra("urlGenerated");

            String totalamount = getIntent().getStringExtra("totalamount");
            String converted_amount = getIntent().getStringExtra("converted_amount");
            String currency = getIntent().getStringExtra("currency");
            String dataPlanId = getIntent().getStringExtra("dataPlanId");
            String pstnPlanId = getIntent().getStringExtra("pstnPlanId");

            // The total is always labelled in dollars; a non-blank currency other than "USD" adds
            // the converted amount, e.g. totalamount 10, currency INR and converted 830 give
            // "TOTAL $10 / INR 830". The check is case-sensitive, so "usd" would still append.
            String total_amount = "TOTAL $" + totalamount;
            if(currency!=null && !currency.trim().equals("") && !currency.trim().equals("USD") ){
                total_amount = total_amount + " / " +  currency + " " + converted_amount;
            }

            textView.setText(total_amount);

            try {
                // The body always sends USD as the currency, whatever currency came in the intent,
                // along with both plan ids and the device time zone name.
                JSONObject jo = new JSONObject();
                jo.put("timezone",Config.getSystemTimeZoneName());
                jo.put("currency","USD");
                jo.put("pstn_plan_id", pstnPlanId);
                jo.put("data_plan_id", dataPlanId);

                new VolleyRequest().makeJsonObjectRequestOTP(
                        RechargeActivity.this,
                        jo,
                        "generateTransactionId",
                        "payment/",
                        TAG,
                        new ApiResultCallback() {
                            @Override
                            public void getResult_Callback(String result, int status_code) {

                                // 410 is ignored, 303 and 400 show a generic error, and every
                                // other code is parsed as JSON.
                                if (status_code == 410) {
                                } else if (status_code == 303 || status_code == 400) {
                            /* Error occured */
                                    Config.showWarningText(RechargeActivity.this, "", getString(R.string.error_occured));
                                } else {
                                    String status="";
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(result);

                                        if(jsonObject.has("status"))
                                            status = jsonObject.getString("status");

                                        if(status!=null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")){
                                            boolean invalid_result = false;
                                            // A missing data key throws here and is only logged,
                                            // so nothing is shown to the user.
                                            JSONObject obj_result = jsonObject.getJSONObject("data");

                                            if(obj_result!=null && obj_result.length()>0){
                                                String transaction_id = "";
                                                if(obj_result.has("transaction_id"))
                                                    transaction_id = obj_result.getString("transaction_id");

                                                // A blank id or the literal text "null" counts as
                                                // invalid and shows a retry message instead of the
                                                // payment page.
                                                if(transaction_id==null || transaction_id.trim().equals("") || transaction_id.trim().equalsIgnoreCase("null"))
                                                    invalid_result = true;
                                                else{
                                                    showPaymentPage(transaction_id);
                                                }

                                                if(invalid_result)
                                                    Config.showWarningText(RechargeActivity.this, "Error Occurred","Please try again in sometime.");
                                            }
                                        } else if (status!=null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {
                                            String status_text = "";
                                            if(jsonObject.has("status_text"))
                                                status_text = jsonObject.getString("status_text");

                                            Config.showWarningText(RechargeActivity.this,"Error",status_text);
                                        }

                                    } catch (Exception ex){
                                        ex.printStackTrace();
                                    }

                                }

                                // Runs for every status code, after whichever branch above was
                                // taken.
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
        e.printStackTrace();
    }

    }

    private void showPaymentPage(String transctnId){

        try {
            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript

            // Overview mode together with a wide viewport lays the page out at its full width and
            // zooms it out to fit the screen.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    try {
                        SafeToast.makeText(RechargeActivity.this, getResources().getString(R.string.slow_internet), Toast.LENGTH_LONG).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    onBackPressed();

                }

            });
        } catch (Exception ex){
            ex.printStackTrace();
        }

        try {

            progressLayout.setVisibility(View.VISIBLE);
            String amount = getIntent().getStringExtra("totalamount");
            // The page receives the intent's total amount, the device time zone name and the new
            // transaction id as query parameters.
            final String URL = "https://payments.example:8081/charge?amount=" + amount +"&timezone=" + Config.getSystemTimeZoneName() + "&transctnId=" + transctnId;
            webView.loadUrl(URL);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the flag is false while another screen is in front; onResume sets it
        // back.
        Config.isRechargeScreenVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Config.isRechargeScreenVisible = false;
        try {
            // The try lets destroy finish even if registration failed in onCreate, since
            // unregistering a receiver that was never registered throws.
            unregisterReceiver(refreshScreen);
        } catch (Exception ex){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.isRechargeScreenVisible = true;
    }
}
