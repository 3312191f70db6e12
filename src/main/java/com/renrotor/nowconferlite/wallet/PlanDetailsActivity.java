/*
 * Shows the details of one plan. onCreate colours the system bars, hides the action bar and wires
 * the back arrow. It then copies the PLAN and AMOUNT string extras from the launching intent into
 * the arguments of a new PlanDetailsFragment placed in frame_plan_container. The fragment's
 * interaction callback is implemented but does nothing.
 */
package com.renrotor.nowconferlite.wallet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;

public class PlanDetailsActivity extends AppCompatActivity implements
        PlanDetailsFragment.OnPlanDetailsFragmentInteractionListener
{
    TextView txtHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_details);

        setStatusBarGradiant(this);

        // getSupportActionBar() can return null; the resulting exception is logged rather than
        // ending onCreate.
        try {
            getSupportActionBar().hide();
        }catch (Exception ex)
        {
            Log.e("","",ex);
        }

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        txtHeader = (TextView) findViewById(R.id.txtHeader);

        // The back arrow behaves like the system Back button.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction;

        mFragmentTransaction = mFragmentManager.beginTransaction();

        PlanDetailsFragment fragment1 = new PlanDetailsFragment();

        Bundle bundle = new Bundle();
        // getStringExtra returns null for a missing extra, so an absent PLAN or AMOUNT reaches the
        // fragment as a null argument.
        bundle.putString("PLAN",getIntent().getStringExtra("PLAN"));
        bundle.putString("AMOUNT",getIntent().getStringExtra("AMOUNT"));
        fragment1.setArguments(bundle);
        // replace runs on every onCreate, so a recreated activity swaps the restored fragment for
        // a new one built from the current intent.
        mFragmentTransaction.replace(R.id.frame_plan_container,fragment1).commit();



    }

    /**
     * Unlike the other wallet screens, this version leaves the window background unchanged. It
     * wraps the colouring in a try so a failure only prints a stack trace.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
                window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPlanDetailsFragmentInteraction(Uri uri) {

    }
}
