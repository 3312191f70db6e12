/*
 * Obtains the Firebase Instance ID token, keeps it in secured preferences and, on some paths, in a
 * static field, and reports it to the server for a logged-in user. Non-blank tokens from onCreate,
 * generateDeviceToken, generateDeviceTokenRenew and Firebase's onNewToken all go to
 * onTokenRefresh. When an "employee_id" is stored and the token differs from the stored
 * "device_token", onTokenRefresh calls updateDeviceTokenForUser. That request's callback writes
 * the token to preferences only after the server answers with status success, so the stored value
 * tracks what the server has accepted. With no employee stored, the fetch paths save the token
 * locally instead.
 */
package com.renrotor.nowconferlite.services;

import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    /**
     * Set in onCreate, so getInstance returns null until the system has created the service.
     */
    private static MyFirebaseInstanceIDService instanceIDService;
    /**
     * Only onCreate writes it, setting it true.
     */
    public static boolean isRunning;

    public static MyFirebaseInstanceIDService getInstance() {
        return instanceIDService;
    }

    /**
     * Written by generateDeviceToken and generateDeviceTokenRenew; onCreate leaves it untouched,
     * and getDeviceToken uses a local of the same name instead.
     */
    public static String device_token = "";

    public static String getDeviceToken() {
        String device_token = "";
        try {
           // getResult does not wait: on a task that has not completed it throws, and the catch
           // turns that and any other failure into "".
           device_token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        } catch (Exception e) {
            device_token = "";
        }
        return device_token;
    }

    //gets Device token
    public void generateDeviceToken() {
        // Asynchronous: the method returns at once and the listener later runs on the main thread;
        // no failure listener is added, so on failure device_token keeps its previous value.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String mToken = instanceIdResult.getToken();
                if(mToken != null && !mToken.trim().equalsIgnoreCase("")){
                    device_token = mToken;
                    onTokenRefresh(mToken);
                    try {
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                        String strEmpId = securedSharedPreferences.getString("employee_id", "");
                        // The token is stored here only while no employee is logged in; with an
                        // employee id, the stored value changes through onTokenRefresh or the
                        // server callback.
                        if(strEmpId == null || strEmpId.trim().equals("")) {
                            securedSharedPreferences.putString("device_token", mToken);
                            securedSharedPreferences.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //requests the Device token again and blocks until the request ends; returns "" if it fails or gives no token
    volatile boolean tokenRequestDone = false;
    public String generateDeviceTokenRenew() {
        // Both are reset before the worker starts, so the loop below cannot see a stale done flag,
        // and a failed request returns "" rather than an earlier token.
        tokenRequestDone = false;
        device_token = "";
        // Tasks.await throws when called on the main thread, so the blocking wait runs on its own
        // thread while the caller spins below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    try {
                        InstanceIdResult instanceIdResult = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId());
                        String mToken = instanceIdResult.getToken();
                        if(mToken != null && !mToken.trim().equalsIgnoreCase("")){
                            device_token = mToken;
                            onTokenRefresh(mToken);
                            try {
                                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                                String strEmpId = securedSharedPreferences.getString("employee_id", "");
                                if(strEmpId == null || strEmpId.trim().equals("")) {
                                    securedSharedPreferences.putString("device_token", mToken);
                                    securedSharedPreferences.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Set only after any new token is stored, so the waiting caller reads the
                        // new value.
                        tokenRequestDone = true;
                    }
            }
        }).start();

        // Spins without sleeping until the worker's finally block sets the volatile flag; that
        // volatile write also makes the device_token set before it visible here. There is no
        // timeout, so the caller waits as long as Tasks.await does.
        while(tokenRequestDone == false) {}
        return device_token;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instanceIDService = this;
        this.isRunning = true;

        // Same handling as generateDeviceToken, except that the static device_token is not
        // updated.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String mToken = instanceIdResult.getToken();
                if(mToken != null && !mToken.trim().equalsIgnoreCase("")){
                    onTokenRefresh(mToken);
                    try {
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                        String strEmpId = securedSharedPreferences.getString("employee_id", "");
                        if(strEmpId == null || strEmpId.trim().equals("")) {
                            securedSharedPreferences.putString("device_token", mToken);
                            securedSharedPreferences.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Null or blank tokens from Firebase are ignored.
        if(s != null && !s.trim().equalsIgnoreCase(""))
            onTokenRefresh(s);
    }

    // Sends the token to the server for a logged-in user unless it equals the stored one
    public void onTokenRefresh(final String refreshedToken) {
        try {
        String strEmpId = "";
        String device_token = "";
        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
        try {
            strEmpId = securedSharedPreferences.getString("employee_id", "");
            device_token = securedSharedPreferences.getString("device_token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both an employee id and a non-blank token are required; otherwise nothing is sent or
        // stored.
        if(strEmpId != null && !strEmpId.trim().equalsIgnoreCase("") && (refreshedToken != null && !refreshedToken.trim().equals("")) ) {
            // Sends when nothing is stored or the trimmed stored token differs: stored "" or "abc"
            // with refreshed "xyz" goes to the server, while stored "xyz" with refreshed "xyz"
            // only rewrites the same value.
            if((device_token == null || device_token.trim().equals("")) || (device_token != null && !device_token.trim().equals("") && !device_token.trim().equals(refreshedToken)) ) {
                updateDeviceTokenForUser(refreshedToken);
            } else {
                securedSharedPreferences.putString("device_token", refreshedToken);
                securedSharedPreferences.commit();
            }
        } }catch (Exception e) { e.printStackTrace();    }
    }

    /**
     * Holds the token of the latest request, because the shared callback receives only the
     * response and needs to know what to store; each new call overwrites it.
     */
    String requestedToken = "";
    public void updateDeviceTokenForUser(String token) {
      try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("user_agent_os", "android");
          jsonObject.put("device_token", token);
          requestedToken = token;

          // The stored token is not changed here; it changes only if callbackUpdateToken sees a
          // success reply.
          new VolleyRequest().makeJsonObjectRequestOTPRenew(NowConferApplication.getContext(), jsonObject, "updateDeviceToken", "user/", MyFirebaseInstanceIDService.class.getSimpleName(),callbackUpdateToken);
      } catch(Exception e) { e.printStackTrace();}
    }

    ApiResultCallback callbackUpdateToken = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String response, int responseCode) {
            // Replies with code 410, 303 or 400 are dropped without reading the body.
            if(responseCode != 410 && responseCode != 303 && responseCode != 400) {
                try {
                    String status = "";

                    JSONObject jsObj = new JSONObject(response);
                    if (jsObj.has("status"))
                        status = jsObj.getString("status");

                    // Only a "success" status, in any letter case, stores the token. Any other
                    // status, a missing status or unparsable JSON leaves the old value, so the
                    // next onTokenRefresh sends the token again.
                    if(status != null && !status.trim().equals("") && status.trim().equalsIgnoreCase("success") ) {
                        SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                       pref.putString("device_token", requestedToken);
                        pref.commit();
                    }

                } catch (Exception e) { }
            }
        }
    };
}
