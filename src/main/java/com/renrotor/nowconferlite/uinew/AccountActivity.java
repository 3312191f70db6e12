/*
 * Shows the account page and keeps the stored profile current. A refresh broadcast starts a
 * profile request. Its callback checks the reply step by step, writes the user fields into the
 * secured preferences, and then swaps in a fresh MyAccountFragment. The receiver is registered in
 * onCreate and unregistered in onDestroy, so a refresh can still arrive while the page is paused;
 * the static visibility flag covers only the resumed span.
 */
package com.renrotor.nowconferlite.uinew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.fragmentsnew.MyAccountFragment;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import org.json.JSONObject;

/**
 * Account page, opened from NowConferHome's side menu. It hosts MyAccountFragment. While it is
 * visible, a profile-update push does not fetch the profile itself but sends
 * "com.renrotor.nowconferlite.uinew.AccountActivity.refresh"; this page then fetches the profile
 * (user/getProfile), stores it and shows the page again.
 */
public class AccountActivity extends XmppActivity {

    /**
     * Also passed to VolleyRequest as the tag of the profile request.
     */
    private static final String TAG = AccountActivity.class.getSimpleName();

    /**
     * True only between onResume and onPause. MyFirebaseMessagingService reads it to choose
     * between the refresh broadcast and fetching the profile itself.
     */
    public static boolean isProfilePageVisible = false;

    /**
     * Kept in a field so onDestroy can unregister it; it is null before onCreate and after
     * onDestroy.
     */
    BroadcastReceiver refreshScreen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        SettingsActivity.setStatusBarGradiant(this);

        ImageView back_header = (ImageView) findViewById(R.id.back_header);
        back_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            showAccountFragment();
        }

        // Any exception from starting the fetch is logged and dropped, so the receiver itself
        // never throws.
        refreshScreen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    getProfileDetails();
                } catch (Exception e) {
                    Log.e("", "", e);
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.renrotor.nowconferlite.uinew.AccountActivity.refresh");
        // Paired with the unregister in onDestroy; a receiver left registered would leak this
        // activity.
        Config.registerReceiverNotExported(this, refreshScreen, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isProfilePageVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared as soon as the page leaves the foreground, so a push arriving while paused is
        // not left to this page alone.
        isProfilePageVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset here too, so the flag stays false once the page is gone.
        isProfilePageVisible = false;
        if (refreshScreen != null) {
            // Nulling the field after one unregister keeps a repeated onDestroy from unregistering
            // twice, which would throw IllegalArgumentException.
            unregisterReceiver(refreshScreen);
            refreshScreen = null;
        }
    }

    /**
     * Puts a new MyAccountFragment in the container, replacing the one shown before.
     */
    private void showAccountFragment() {
        // commitAllowingStateLoss lets this run from the network callback even after the activity
        // has saved its state, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.account_container, new MyAccountFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Same request as the push service's own profile fetch: an empty user_id, answered in
     * callbackGetProfile.
     */
    private void getProfileDetails() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", "");
            new VolleyRequest().makeJsonObjectRequestOTPGetRevisit(AccountActivity.this, jsonObject,
                    "getProfile", "user/", TAG, "", callbackGetProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores data.user_data of a "success" reply under the keys the push service uses, when it
     * carries a non-blank user_id, and then shows the page again. Replies with codes 410, 303 or
     * 400 and other statuses change nothing.
     */
    ApiResultCallback callbackGetProfile = new ApiResultCallback() {

        @Override
        public void getResult_Callback(String response, int statusCode) {
            // Only these codes are cut off before the body is read. Any other code falls through
            // to the JSON parse, and a body that is not JSON throws there and is caught below.
            if (statusCode == 410 || statusCode == 303 || statusCode == 400) {
                return;
            }
            try {
                JSONObject profile_object = new JSONObject(response);
                // The match ignores case, so {"status":"SUCCESS"} passes. A missing status becomes
                // "" and stops here.
                String status = profile_object.has("status") ? profile_object.getString("status") : "";
                if (!status.equalsIgnoreCase("success")) {
                    return;
                }
                JSONObject data_object = profile_object.has("data") ? profile_object.getJSONObject("data") : null;
                // If "data" is present but is not an object, getJSONObject throws and the catch
                // below ends the callback.
                if (data_object == null || data_object.length() == 0 || !data_object.has("user_data")) {
                    return;
                }
                JSONObject user_data = data_object.getJSONObject("user_data");
                String user_id = user_data.has("user_id") ? user_data.getString("user_id") : "";
                // A user_data such as {"user_id":" "} stops here, so the stored profile is never
                // overwritten under a blank id.
                if (user_data.length() == 0 || user_id.trim().equalsIgnoreCase("")) {
                    return;
                }
                storeProfile(user_id, user_data);
                // Runs only after storeProfile has committed, so the new fragment is created once
                // the values are saved.
                showAccountFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A field of the wrong type makes getString or getBoolean throw before commit. The exception
     * reaches the callback's catch, and the fragment is not replaced.
     */
    private void storeProfile(String user_id, JSONObject user_data) throws Exception {
        String first_name = user_data.has("first_name") ? user_data.getString("first_name") : "";
        String email_id = user_data.has("email_id") ? user_data.getString("email_id") : "";
        String official_email_id = user_data.has("official_email_id") ? user_data.getString("official_email_id") : "";
        String member_since = user_data.has("member_since") ? user_data.getString("member_since") : "";

        SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
        prefs.putString("user_id", user_id);
        prefs.putString("first_name", first_name);
        prefs.putString("last_name", user_data.has("last_name") ? user_data.getString("last_name") : "");
        prefs.putString("address_1", user_data.has("address_1") ? user_data.getString("address_1") : "");
        prefs.putString("address_2", user_data.has("address_2") ? user_data.getString("address_2") : "");
        prefs.putString("city", user_data.has("city") ? user_data.getString("city") : "");
        prefs.putString("state", user_data.has("state") ? user_data.getString("state") : "");
        prefs.putString("zip", user_data.has("zip") ? user_data.getString("zip") : "");
        // The server may send the literal text "null" for a missing address.
        prefs.putString("email_id", email_id.trim().equalsIgnoreCase("null") ? "" : email_id);
        // Absent flags become false; getBoolean also accepts the strings "true" and "false", and
        // any other value throws.
        prefs.putBoolean("email_verified", user_data.has("email_verified") && user_data.getBoolean("email_verified"));
        prefs.putString("official_email_id", official_email_id.trim().equalsIgnoreCase("null") ? "" : official_email_id);
        prefs.putBoolean("official_email_verified",
                user_data.has("official_email_verified") && user_data.getBoolean("official_email_verified"));
        prefs.putString("profile_image", user_data.has("profile_image") ? user_data.getString("profile_image") : "");
        // A blank member_since keeps the value stored before.
        if (!member_since.trim().equalsIgnoreCase("")) {
            prefs.putString("member_since", member_since);
        }
        // Fixed values and duplicates. employee_name, employee_id, EMAIL_ID and BUSINESS_EMAIL_ID
        // repeat fields set above, and unlike email_id these copies keep a literal "null".
        prefs.putString("idp_privilege", "y");
        prefs.putString("employee_name", first_name);
        prefs.putString("employee_id", user_id);
        prefs.putBoolean("num_verified", true);
        prefs.putString("EMAIL_ID", email_id);
        prefs.putString("BUSINESS_EMAIL_ID", official_email_id);
        // Copied from the mobile number already stored in preferences, not from the reply.
        prefs.putString("emp_mobile", prefs.getString("mobile_number", ""));
        prefs.putString("currency", user_data.has("currency") ? user_data.getString("currency") : "");
        prefs.commit();
    }

    /**
     * These XmppActivity hooks are left empty because this page uses none of them.
     */
    @Override
    public void onBackendConnected() {
    }

    @Override
    public void showContacts() {
    }

    @Override
    public void showMULTI() {
    }

    @Override
    public void onMULTIDenied() {
    }
}
