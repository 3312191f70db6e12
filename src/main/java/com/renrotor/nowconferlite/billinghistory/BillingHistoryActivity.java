/*
 * Runs the billing history screen, switching between a business view (switch index 0) and a
 * personal view (index 1). The screen starts in a loading state. The public showData overloads
 * either return it to loading or store three availability flags and redraw the current tab.
 * showBusinessDetails and showPersonalDetails read those flags to choose between a recycler list
 * and a no-billing message, and the switch listener reruns them on every change. The date range
 * arrow delegates to the fragment found under R.id.fragment.
 */
package com.renrotor.nowconferlite.billinghistory;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.utilsnew.SekizbitSwitch;

public class BillingHistoryActivity extends AppCompatActivity {
    private BillingHistoryActivityFragment billingFragment;
    private Button btnData;
    private Button btnPSTN;
    private RecyclerView business_recyclerView;
    private LinearLayout frame_plan_container;
    private ImageView imgDateRange;
    private boolean isBusinessDataAvailable;
    private boolean isPersonalDataAvailable;
    private boolean isEnterpriseCustomer;
    private TextView noBillingTextView;
    private RecyclerView personal_recyclerView;
    private View progresslayout;
    private LinearLayout relative_date_option;
    private SekizbitSwitch mySwitch;
    private TextView txt_date_range_invoice;
    private TextView txt_email_invoice;

    /**
     * Index 0 (the business tab) gives "2"; any other index gives "1".
     */
    public String getselectedType() {
        if (mySwitch.getCheckedIndex() == 0) {
            return "2";
        }
        return "1";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_billing_history);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // This only changes window colours, and it does nothing below API 21.
        setStatusBarGradiant(this);
        // getSupportActionBar returns null when the theme has no action bar; the catch logs that
        // case instead of crashing.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.e("", "", e);
        }
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView txtheader = findViewById(R.id.txtHeader);
        btnData = findViewById(R.id.btn_data);
        btnPSTN = findViewById(R.id.btn_pstn);
        // All tab state is read from this switch's checked index.
        mySwitch = new SekizbitSwitch(findViewById(R.id.linear_switch_plan));
        imgDateRange = findViewById(R.id.img_date_range);
        frame_plan_container = findViewById(R.id.frame_plan_container);
        progresslayout = findViewById(R.id.progresslayout);
        noBillingTextView = findViewById(R.id.noBillingTextView);
        business_recyclerView = findViewById(R.id.recycler_business_billing);
        personal_recyclerView = findViewById(R.id.recycler_personal_billing);
        txt_email_invoice = findViewById(R.id.txt_email_invoice);
        txt_date_range_invoice = findViewById(R.id.txt_date_range_invoice);
        relative_date_option = findViewById(R.id.relative_date_option);
        // Stays hidden until showData with results makes it visible.
        relative_date_option.setVisibility(View.GONE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BillingHistoryActivity.this.onBackPressed();
            }
        });
        // This lookup can return null, so both the date arrow handler and showBusinessDetails
        // check for null before using it.
        billingFragment = (BillingHistoryActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The listener is attached only after this initial selection. The button colours are
        // therefore set by hand here, and no details view appears until showData runs.
        mySwitch.setSelected(0);
        setSwitchSelection(0);
        mySwitch.setOnChangeListener(new SekizbitSwitch.OnSelectedChangeListener() {
            public void OnSelectedChange(SekizbitSwitch Switch) {
                BillingHistoryActivity.this.setSwitchSelection(Switch.getCheckedIndex());
                if (Switch.getCheckedIndex() == 0) {
                    BillingHistoryActivity.this.showBusinessDetails();
                } else if (Switch.getCheckedIndex() == 1) {
                    BillingHistoryActivity.this.showPersonalDetails();
                }
            }
        });
        imgDateRange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A true result from showDateRangePicker shows the down arrow; a false result or a
                // missing fragment shows the up arrow.
                if (billingFragment == null || !billingFragment.showDateRangePicker()) {
                    imgDateRange.setImageResource(R.drawable.up_arrow_clear);
                } else {
                    imgDateRange.setImageResource(R.drawable.down_arrow_clear);
                }
            }
        });
        // Sets the same loading state that showData() produces: progress shown, message and plan
        // container hidden.
        progresslayout.setVisibility(View.VISIBLE);
        noBillingTextView.setVisibility(View.GONE);
        frame_plan_container.setVisibility(View.GONE);
    }

    /**
     * Index 0 gives btnData the "on" colour and btnPSTN white; any other index swaps the two.
     */
    private void setSwitchSelection(int switchcount) {
        if (switchcount == 0) {
            btnData.setTextColor(getResources().getColor(R.color.trial_switch_on_text));
            btnPSTN.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnData.setTextColor(getResources().getColor(R.color.white));
            btnPSTN.setTextColor(getResources().getColor(R.color.trial_switch_on_text));
        }
    }

    /**
     * The date option and the date-range invoice text are always shown. With personal data, the
     * personal list and the email invoice text appear; without it, the no_billing_personal message
     * appears.
     */
    private void showPersonalDetails() {

        relative_date_option.setVisibility(View.VISIBLE);
        if (isPersonalDataAvailable) {
            personal_recyclerView.setVisibility(View.VISIBLE);
            business_recyclerView.setVisibility(View.GONE);
            noBillingTextView.setVisibility(View.GONE);
            txt_email_invoice.setVisibility(View.VISIBLE);
            txt_date_range_invoice.setVisibility(View.VISIBLE);
            return;
        }
        personal_recyclerView.setVisibility(View.GONE);
        business_recyclerView.setVisibility(View.GONE);
        noBillingTextView.setVisibility(View.VISIBLE);
        txt_email_invoice.setVisibility(View.GONE);
        noBillingTextView.setText(getResources().getString(R.string.no_billing_personal));
        txt_date_range_invoice.setVisibility(View.VISIBLE);
    }

    /**
     * Checks three cases in order. An enterprise customer gets the enterprise message with all
     * date controls hidden, even when business data exists. Otherwise, business data shows the
     * business list. Otherwise, the no_billing_business message appears while the date range text
     * stays visible.
     */
    private void showBusinessDetails() {
        if (isEnterpriseCustomer) {
            personal_recyclerView.setVisibility(View.GONE);
            business_recyclerView.setVisibility(View.GONE);
            noBillingTextView.setVisibility(View.VISIBLE);
            txt_email_invoice.setVisibility(View.GONE);
            noBillingTextView.setText(getResources().getString(R.string.no_billing_business_enterprise));
            relative_date_option.setVisibility(View.GONE);
            // The fragment's own date range holder is hidden as well. The guard is needed because
            // the fragment lookup can return null.
            if (billingFragment != null) {
                billingFragment.hideDateRangeHolder();
            }
            txt_date_range_invoice.setVisibility(View.GONE);
            return;
        }
        relative_date_option.setVisibility(View.VISIBLE);
        if (isBusinessDataAvailable) {
            personal_recyclerView.setVisibility(View.GONE);
            business_recyclerView.setVisibility(View.VISIBLE);
            noBillingTextView.setVisibility(View.GONE);
            txt_email_invoice.setVisibility(View.VISIBLE);
            txt_date_range_invoice.setVisibility(View.VISIBLE);
            return;
        }
        personal_recyclerView.setVisibility(View.GONE);
        business_recyclerView.setVisibility(View.GONE);
        noBillingTextView.setVisibility(View.VISIBLE);
        txt_email_invoice.setVisibility(View.GONE);
        noBillingTextView.setText(getResources().getString(R.string.no_billing_business));
        txt_date_range_invoice.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the status bar and window background to recharge_title and the navigation bar to black.
     * The method is static and accepts any Activity.
     */
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            ColorDrawable colorDrawable = new ColorDrawable(activity.getResources().getColor(R.color.recharge_title));
            // Integer.MIN_VALUE is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(activity.getResources().getColor(R.color.recharge_title));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(colorDrawable);
        }
    }

    /**
     * Returns to the loading state. txt_date_range_invoice and both recycler views are left as
     * they were.
     */
    public void showData() {
        progresslayout.setVisibility(View.VISIBLE);
        frame_plan_container.setVisibility(View.GONE);
        relative_date_option.setVisibility(View.GONE);
        noBillingTextView.setVisibility(View.GONE);
        txt_email_invoice.setVisibility(View.GONE);
    }

    /**
     * The flags are stored first so that later switch changes reuse them. The redraw follows the
     * current switch index: for example, index 1 with isPersonalDataAvailable false shows
     * no_billing_personal. relative_date_option is made visible here, but the enterprise branch of
     * showBusinessDetails hides it again.
     */
    public void showData(boolean isBusinessDataAvailable, boolean isPersonalDataAvailable, boolean isEnterprise) {
        progresslayout.setVisibility(View.GONE);
        frame_plan_container.setVisibility(View.VISIBLE);
        relative_date_option.setVisibility(View.VISIBLE);
        noBillingTextView.setVisibility(View.GONE);
        this.isBusinessDataAvailable = isBusinessDataAvailable;
        this.isPersonalDataAvailable = isPersonalDataAvailable;
        this.isEnterpriseCustomer = isEnterprise;
        if (mySwitch.getCheckedIndex() == 0) {
            showBusinessDetails();
        } else {
            showPersonalDetails();
        }
    }

    /**
     * Changes only the progress layout; unlike showData(), it leaves every other view as it is.
     */
    public void showProgressDialog() {
        progresslayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressDialog() {
        progresslayout.setVisibility(View.GONE);
    }
}
