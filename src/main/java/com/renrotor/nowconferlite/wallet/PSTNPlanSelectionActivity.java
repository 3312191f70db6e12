/*
 * Hosts the PSTN plan picker and turns the chosen plan into a payment screen.
 * PSTNPlanSelectionFragment calls OnPSTNPlanSelection on each item tap and OnPayNowClick on each
 * Pay Now tap, and it throws on attach unless its host implements that listener. The only state
 * shared between the two callbacks is planSelected. A tap stores a plan there only when its
 * recharge amount is non-blank. Pay Now then reads the currency and user id from secured
 * preferences, builds a charge URL and starts RechargeActivity with the plan's details as extras.
 */
package com.renrotor.nowconferlite.wallet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.walletmodel.Plan;

public class PSTNPlanSelectionActivity extends AppCompatActivity implements
        PSTNPlanSelectionFragment.OnPSTNPlanSelectionListener

{

    /**
     * Set only by OnPSTNPlanSelection and read by OnPayNowClick. While it is null, Pay Now does
     * nothing.
     */
    Plan planSelected = null;
    TextView txtHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pstn_plan_selection);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setStatusBarGradiant(this);

        // getSupportActionBar() can return null, so the hide call sits in a try; a failure is
        // logged and the screen still opens.
        try {
            getSupportActionBar().hide();
        }catch (Exception ex)
        {
            Log.e("","",ex);
        }

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        txtHeader = (TextView) findViewById(R.id.txtHeader);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * On API 21 and above, colours the status bar and window background with colorPrimary and the
     * navigation bar black. setStatusBarColor only takes effect once
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why the flag is added first. On older
     * devices the method does nothing.
     */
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void OnPSTNPlanSelection(Plan planNew) {

        // A plan with a null or blank recharge amount is ignored, and the previous selection stays
        // in place.
        if (planNew != null) {
            if (planNew.getRecharge_amount() != null && !planNew.getRecharge_amount().trim().equalsIgnoreCase("")) {
                this.planSelected = planNew;
            }
        }
    }

    @Override
    public void OnPayNowClick() {

        try {
            // Without a stored selection the tap does nothing, so no payment screen opens.
            if (planSelected != null) {

                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                // Falls back to "USD" when no currency has been stored, and to an empty user id
                // when employee_id is missing.
                String currency = securedSharedPreferences.getString("currency", "USD");
                String userId = securedSharedPreferences.getString("employee_id", "");

                // The query's currency field is the literal "USD", while the currency extra below
                // carries the stored preference. The plan's recharge amount fills both amount and
                // pstn_amount.
                String urlGenerated = "https://web.meetings.example:8081/charge?pstnPlanId=" + planSelected.getPlan_id() + "&currency=" + "USD" + "&userId=" + userId + "&amount=" + planSelected.getRecharge_amount() + "&pstn_amount=" + planSelected.getRecharge_amount();

                String converted_amount = planSelected.getConverted_amount();
                try {
                    // Rounds to two decimals, so "12.5" becomes "12.50". If the conversion throws,
                    // the raw string from the plan is passed on unchanged.
                    converted_amount = String.format("%.2f", Utility.convertStringToDouble(converted_amount));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent =  new Intent(PSTNPlanSelectionActivity.this, RechargeActivity.class);
                intent.putExtra("urlGenerated", urlGenerated);
                intent.putExtra("totalamount", planSelected.getRecharge_amount());
                intent.putExtra("pstnPlanId",planSelected.getPlan_id());
                // Only a PSTN plan is bought here, so the data plan id is sent as an empty string.
                intent.putExtra("dataPlanId","");
                intent.putExtra("converted_amount",converted_amount);
                intent.putExtra("currency",currency);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
