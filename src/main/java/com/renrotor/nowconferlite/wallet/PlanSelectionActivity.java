/*
 * Hosts the plan list: it colours the status and navigation bars, hides the action bar and wires
 * the back arrow. When a plan is chosen it opens the details screen. The plan's name, amount, id
 * and minutes travel as intent extras. The plan object and its PSTN packs go through
 * PlanDetailsFragment's static setter just before the details activity starts.
 */
package com.renrotor.nowconferlite.wallet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.walletmodel.Plan;

import java.util.ArrayList;

public class PlanSelectionActivity extends AppCompatActivity implements PlanSelectionActivityFragment.OnPlanSelectionListener{
    TextView txtHeader;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_selection);
        setStatusBarGradiant(this);
        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // exception is logged and the screen still loads.
        try {
            getSupportActionBar().hide();
        }
        catch (Exception exe)
        {
            Log.e("","",exe);
        }
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlanSelectionActivity.this.onBackPressed();
            }
        });
    }
    /**
     * Runs only on API 21 and later, where setStatusBarColor and setNavigationBarColor exist;
     * older devices keep the theme colours. The status bar and window background use the primary
     * colour, and the navigation bar is black.
     */
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            ColorDrawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void OnPlanSelection(Plan plan,ArrayList<Plan> pstnPlans) {
        Intent planDetails=new Intent(this,PlanDetailsActivity.class);
        planDetails.putExtra("PLAN",plan.getPlan_name());
        planDetails.putExtra("AMOUNT",plan.getRecharge_amount());
        planDetails.putExtra("PLAN_ID",plan.getPlan_id());
        planDetails.putExtra("PLAN_MINUTES",plan.getData_minutes());
        PlanDetailsFragment.setPlanObject(plan,pstnPlans);
        startActivity(planDetails);
    }
}
