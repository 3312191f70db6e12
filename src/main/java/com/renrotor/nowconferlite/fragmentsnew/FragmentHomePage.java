/*
 * Builds a home screen with a two-page tab pager, a greeting from the stored first name, and a
 * wallet line that a background request fills in from the server's balance data. onCreateView
 * inflates the views, wires the pager to the tabs, restores the tab recorded in
 * Config.selectedSubFragmentHome, and starts a thread that calls getWalletBalance when the network
 * is up. callbackGetBalance then rewrites wallet_user_text and shows or hides upgrade_btn
 * according to the plan in the response. The tab listener writes the chosen page back into Config
 * as 1 or 2, and reloadFragment repeats the label reset, balance request and pager setup on an
 * already-created view.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.customviews.CustomViewPager;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.fragments.BaseFragment;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.wallet.PlanSelectionActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FragmentHomePage extends BaseFragment {

    private final String TAG = FragmentHomePage.class.getSimpleName();
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds the wallet line. callbackGetBalance appends to its current text, so it is reset to the
     * plain wallet_balance label before every balance request; without that reset, amounts from
     * repeated requests would pile up on one line.
     */
    private TextView wallet_user_text = null;
    /**
     * Shown for plan 1 and plan 2 responses and hidden when a credit balance is shown; any other
     * response leaves its visibility as the layout set it.
     */
    private TextView upgrade_btn = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so the root element's layout_ attributes are not resolved
        // against the container, and the view is not attached here.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_home_renew, null);

        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_base);
        wallet_user_text = (TextView) view.findViewById(R.id.wallet_user_text);
        upgrade_btn = (TextView) view.findViewById(R.id.upgrade_btn);
        TextView  welcome_user_tv = (TextView) view.findViewById(R.id.welcome_user_tv);

        setupViewPager(viewPager);
        // Stops the pager from saving and restoring its own page, so the shown tab comes from
        // Config.selectedSubFragmentHome instead of saved state.
        viewPager.setSaveEnabled(false);
        viewPager.setenableScrolling(true);
        viewPager.setTabLayout(tabLayout);

        final SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
        final String first_name = sp.getString("first_name", "");
        try{
            // Only the first space-separated word is greeted: a stored "A B" gives "Hi A, ". A
            // blank or missing name leaves the layout's default text, and any exception is
            // swallowed.
            if(first_name != null && !first_name.trim().equalsIgnoreCase("")){
                String ftName = first_name.split(" ")[0];
                welcome_user_tv.setText("Hi "+ftName+", ");
            }
        }catch (Exception e){

        }
        // The plain label is set first because the balance callback later appends the currency and
        // amount to whatever text is already there.
        final String walletBalance = getResources().getString(R.string.wallet_balance);
        try {
            wallet_user_text.setText(walletBalance);
        } catch (Exception e) {

        }
        try {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            try {
                // Config.selectedSubFragmentHome is 1-based (1 for the first tab, 2 for the
                // second), so 1 is subtracted to get the tab index. The restore runs only when
                // Config.selectedFragment is 1; an out-of-range value makes getTabAt return null,
                // and the resulting exception is only printed.
                if (Config.selectedFragment == 1)
                    tabLayout.getTabAt(Config.selectedSubFragmentHome - 1).select();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps tab position 0 to 1 and position 1 to 2 so the choice survives a rebuild of
                // the pager; any other position leaves the stored value unchanged.
                if (tab.getPosition() == 0)
                    Config.selectedSubFragmentHome = 1;
                else if (tab.getPosition() == 1)
                    Config.selectedSubFragmentHome = 2;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The balance is requested only when a network is connected, on a new thread; when offline
        // the wallet line keeps the bare label.
        if (Config.isNetworkConnected(getContext())) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        getWalletBalance(sp);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
        upgrade_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background is swapped before the plan screen opens, and nothing here resets
                // it afterwards.
                upgrade_btn.setBackgroundResource(R.drawable.trial_round_corner_blue_padding);
                Intent intent = new Intent(getActivity(), PlanSelectionActivity.class);
                startActivity(intent);
            }
        });
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Every response to the refresh-token request, whatever its hint code, is ignored.
     */
    ApiResultCallback callbackRefreshToken = new ApiResultCallback() {
        public void getResult_Callback(String response, int hintCode) {

        }
    };

    /**
     * Sends the device token with user_agent "1" as a refreshToken request under "user/". Failures
     * are only logged, and the response is ignored by callbackRefreshToken.
     */
    private void test(SecuredSharedPreferences sp) {
        try {
            String employeeId = sp.getString("employee_id", "");
            String device_token = sp.getString("device_token", "");
            String countryCode = sp.getString("country_code", "");
            String mobileNumber = sp.getString("mobile_number", "");
            final String fullMobileNumber = countryCode + mobileNumber;
            JSONObject params = new JSONObject();
            params.put("user_agent", "1");
            params.put("device_token", device_token);
            VolleyRequest vr = new VolleyRequest();
            vr.makeJsonObjectRequestOTP(getActivity(), params, "refreshToken", "user/", TAG, callbackRefreshToken);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    /**
     * Sends the system time zone name as "timezone" in a getBalance request under "user/"; the
     * reply is handled by callbackGetBalance. Any exception while building or sending it is
     * printed, and the screen is left unchanged.
     */
    private void getWalletBalance(SecuredSharedPreferences sp) {
        try {
            String id = sp.getString("employee_id", "");
            JSONObject params = new JSONObject();
            params.put("timezone", Config.getSystemTimeZoneName());
            VolleyRequest vr = new VolleyRequest();
            vr.makeJsonObjectRequestOTPGetRevisit(getActivity(), params, "getBalance", "user/", TAG, "", callbackGetBalance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hint codes 410, 303 and 400 leave the screen as it is. Any other code parses the response as
     * JSON and continues only when "status" equals "success" in any letter case and "data" is a
     * non-empty object; otherwise nothing is shown.
     */
    ApiResultCallback callbackGetBalance = new ApiResultCallback() {
        public void getResult_Callback(String response, int hintCode) {
            try {
                // Error response codes are ignored
                if (hintCode == 410) {
                } else if (hintCode == 303) {

                } else if (hintCode == 400) {
                } else {
                    JSONObject jObj = new JSONObject(response);
                    String status = "";
                    if (jObj.has("status")) {
                        status = jObj.getString("status");
                    }
                    if (status == null || status.trim().equalsIgnoreCase("")) {
                    } else if (status.equalsIgnoreCase("success")) {
                        JSONObject data = null;
                        if (jObj.has("data"))
                            data = jObj.getJSONObject("data");

                        if (data == null || data.length() < 1) {
                        } else {
                            JSONObject balance_info = null;
                            if (data.has("balance_info")) {
                                balance_info = data.getJSONObject("balance_info");
                            }
                            // A missing or empty balance_info appends " USD 0" to the current
                            // label, so the wallet line reads the label followed by a zero amount.
                            if (balance_info == null || balance_info.length() < 1) {
                                final String walletBalance = wallet_user_text.getText().toString() + " " + "USD" + " " + "0";
                                wallet_user_text.setText(walletBalance);
                                wallet_user_text.setVisibility(View.VISIBLE);
                            } else {
                                String pstnCreditBalance = "";
                                String dataMinutesValidTill = "";
                                String planID = "";
                                int expired = 0;
                                if (balance_info.has("pstn_credit_balance"))
                                    pstnCreditBalance = balance_info.getString("pstn_credit_balance");
                                if (balance_info.has("data_minutes_valid_till"))
                                    dataMinutesValidTill = balance_info.getString("data_minutes_valid_till");
                                if (balance_info.has("plan_id"))
                                    planID = balance_info.getString("plan_id");
                                if (balance_info.has("expired"))
                                    expired = balance_info.getInt("expired");
                                // A trimmed plan_id of "1" selects the trial message, which is
                                // either the expiry date or the expired text.
                                if (planID != null && !planID.trim().equals("") && planID.trim().equalsIgnoreCase("1")) {
                                    if (wallet_user_text != null) {
                                        String TrialPackDataMsg = getResources().getString(R.string.trial_pack_will_expire);
                                        // The valid-till value has ":00" appended before parsing,
                                        // so it is expected without seconds. The parsed time is
                                        // then moved to 23:59:59 of that day; only its year, month
                                        // and day feed the message.
                                        Calendar cal = Utility.getStringToCalendar(dataMinutesValidTill + ":00");
                                        Calendar TodayCal = Calendar.getInstance();
                                        TodayCal.set(Calendar.HOUR_OF_DAY, 00);
                                        TodayCal.set(Calendar.MINUTE, 00);
                                        TodayCal.set(Calendar.SECOND, 00);
                                        cal.set(Calendar.HOUR_OF_DAY, 23);
                                        cal.set(Calendar.MINUTE, 59);
                                        cal.set(Calendar.SECOND, 59);
                                        int year = cal.get(Calendar.YEAR);
                                        int month = cal.get(Calendar.MONTH);
                                        int day = cal.get(Calendar.DATE);
                                        int calYear = TodayCal.get(Calendar.YEAR);
                                        int calMonth = TodayCal.get(Calendar.MONTH);
                                        int calDay = TodayCal.get(Calendar.DATE);
                                        String date = "";
                                        // When expired is 0, the message is trial_pack_will_expire
                                        // followed by the date and a period. Calendar.MONTH is
                                        // 0-based, so 1 is added before getMonthName; for example,
                                        // a month field of 0 asks for month 1, and only the first
                                        // three characters of the name are used. Any nonzero
                                        // expired value shows trial_pack_expired instead.
                                        if (expired == 0)
                                            try {
                                                date = Config.getMonthName(month + 1).substring(0, 3) + " " + day + ", " + year;
                                                TrialPackDataMsg = TrialPackDataMsg + " " + date + ".";
                                            } catch (Exception e) {
                                                date = Config.getDateString(Config.dateUntilFormat, cal.getTime());
                                                TrialPackDataMsg = TrialPackDataMsg + " " + date;
                                            }
                                        else
                                            TrialPackDataMsg = getResources().getString(R.string.trial_pack_expired);
                                        wallet_user_text.setText(TrialPackDataMsg);
                                        wallet_user_text.setVisibility(View.VISIBLE);
                                        upgrade_btn.setVisibility(View.VISIBLE);
                                    }
                                } else if (planID != null && !planID.trim().equals("") && planID.trim().equalsIgnoreCase("2")) {
                                    String TrialPackDataMsg = getResources().getString(R.string.free_data_pack);
                                    wallet_user_text.setText(TrialPackDataMsg);
                                    wallet_user_text.setVisibility(View.VISIBLE);
                                    upgrade_btn.setVisibility(View.VISIBLE);
                                } else if (pstnCreditBalance != null && !pstnCreditBalance.trim().equalsIgnoreCase("") && wallet_user_text != null) {
                                    final String walletCurrency = NowConferApplication.getSecuredSharedPreferences().getString("currency", "");
                                    final String walletBalance = wallet_user_text.getText().toString() + " " + "USD" + " " + pstnCreditBalance;
                                    wallet_user_text.setText(walletBalance);
                                    wallet_user_text.setVisibility(View.VISIBLE);
                                    upgrade_btn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The body is empty and super is not called, so this fragment adds nothing to the saved-state
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle icicle) {

    }

    /**
     * Keeps two parallel lists filled together by addFragment, so index i always gives both page i
     * and its tab title; getCount follows the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Each call builds a new adapter on the child fragment manager with two pages in a fixed
     * order: index 0 is "UPCOMING" and index 1 is "JOIN CONFERENCE". This order is what the 1 and
     * 2 values in Config.selectedSubFragmentHome refer to.
     */
    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new UpcomingFragments(), "UPCOMING");
        adapter.addFragment(new JoinConferences(), "JOIN CONFERENCE");
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Refreshes an existing view. It resets the wallet line to the bare label so the next balance
     * reply appends to a fresh label, requests the balance again when online, and rebuilds the
     * pager. The whole body sits in a try, so any failure is silent.
     */
    public void reloadFragment(){
        try {
            final String walletBalance = getResources().getString(R.string.wallet_balance);
            try {
                wallet_user_text.setText("");
                wallet_user_text.setText(walletBalance);
            } catch (Exception e) {

            }
        if (Config.isNetworkConnected(getContext())) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                        getWalletBalance(sp);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }
            // The pager is rebuilt only after onCreateView has assigned both views; before that,
            // only the label reset and the balance request run.
            if(tabLayout != null && viewPager != null) {
                try {
                    setupViewPager(viewPager);
                    viewPager.setSaveEnabled(false);
                    viewPager.setenableScrolling(true);
                    viewPager.setTabLayout(tabLayout);
                    // ref is the 0-based tab index. If no tab exists there, the previous index is
                    // tried once: a stored 3 gives index 2, then 1. A found tab is selected, and
                    // ref becomes the offscreen page limit.
                    int ref = Config.selectedSubFragmentHome - 1;
                    TabLayout.Tab tabItem = tabLayout.getTabAt(ref);
                    if(tabItem == null){
                        ref = ref-1;
                        tabItem = tabLayout.getTabAt(ref);
                    }
                    if(tabItem != null) {
                        tabItem.select();
                        viewPager.setOffscreenPageLimit(ref);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception fe){

        }
    }
}
