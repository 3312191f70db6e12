/*
 * Confirms a finished payment and leads back to the home screen. onCreate colours the system bars,
 * hides the action bar and places a new PaymentSuccessFragment in frame_plan_container. When the
 * fragment reports its interaction, the activity resets the shared Config selection fields, starts
 * NowConferHome and finishes itself, so Back from home does not return here.
 */
package com.renrotor.nowconferlite.wallet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.uinew.NowConferHome;

public class PaymentSuccessActivity extends AppCompatActivity implements
        PaymentSuccessFragment.OnPaymentSuccessFragmentInteractionListener

{


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);


        setStatusBarGradiant(this);

        // getSupportActionBar() can return null; the resulting exception is logged and the screen
        // still opens.
        try {
            getSupportActionBar().hide();
        }catch (Exception ex)
        {
            Log.e("","",ex);
        }





        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction;

        mFragmentTransaction = mFragmentManager.beginTransaction();

        PaymentSuccessFragment fragment1 = new PaymentSuccessFragment();


        // replace runs on every onCreate, so after the activity is recreated the fragment restored
        // by the FragmentManager is swapped for a fresh one.
        mFragmentTransaction.replace(R.id.frame_plan_container,fragment1).commit();


    }


    /**
     * Same colouring as the plan selection screen. It sets colorPrimary for the status bar and
     * window background and black for the navigation bar, on API 21 and above only.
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

    /**
     * Sets the static Config selection fields to 1, 1, 1 and 0 before the home activity starts. It
     * then finishes this activity so it leaves the back stack.
     */
    @Override
    public void onPaymentSuccessFragmentInteraction() {

        Intent intent = new Intent(PaymentSuccessActivity.this, NowConferHome.class);
        Config.selectedFragment = 1;
        Config.selectedSubFragmentHome = 1;
        Config.selectedSubFragmentConf = 1;
        Config.sekizbit_switch_checked_index = 0;
        startActivity(intent);
        finish();
    }
}
