package com.renrotor.nowconferlite.utils;
import android.content.Context;
import android.content.res.Resources;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.services.XmppConnectionService;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Sends JSON POST requests with session headers through the application request queue. All three
 * methods share the network and input checks, the session-phrase handling and the header fallback.
 * They differ in where headers come from and in what happens on error.
 */
public class VolleyRequest {


    /**
     * These are static and shared by every instance. They are the header fallback when stored
     * preferences are blank, and they are written from whichever source supplied the headers.
     */
    public static String SESSION_ID_INIT = "";
    public static String HEXA_ID_INIT = "";

    SecuredSharedPreferences sp;
    String actualAPI;
    String ActualTag;
    ApiResultCallback actualCallback;
    JSONObject actualJson;
    Context context;



    /**
     * Sends one request whose headers prefer the passed sessionId and hexaId when both are
     * non-blank, then fall back to stored preferences, cached ids and account keys. On error the
     * progress dialog is hidden and the callback gets 400.
     */
    public void makeJsonObjectRequestOTPSessionTryAgain(final Context context, final JSONObject actualJson, final String actualAPI, String category, final String TAG,final ApiResultCallback callback,final String sessionId,final String hexaId) {
        try {
            // Every call blocks the calling thread for 400 ms before doing anything else. An
            // interrupt is swallowed and the call goes on.
            Thread.sleep(400);
        } catch (Exception e) {
        }


        sp = NowConferApplication.getSecuredSharedPreferences();
        if (actualJson!=null) {
            try {
                // The timezone is added only when absent, so a caller-supplied value wins. It is
                // put into the caller's own object, so a retry that reuses that object does not
                // add it again.
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Codes passed to the callback are local, not HTTP statuses: 200 means a parsed response,
        // 400 means any Volley error and 410 means no network. When offline, no request is queued.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
        } else {
            // This check runs after the timezone is added, so the added value is checked too.
            // Matching input only shows a warning and returns, and unlike the offline path the
            // callback is never invoked.
            if(Config.stringContainsItemFromList(actualJson.toString())){
                Config.showWarningText(context,"",context.getString(R.string.error_text_special_chars));
                return;
            }

            // Each call overwrites these fields, so an instance holds only the values of its most
            // recent call.
            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = actualJson;
            // category and actualAPI are joined with no separator. For example, category "auth/"
            // and actualAPI "otp" give ".../v1/auth/otp".
            String url = "https://app.server.example:8084/v1/" +category+ actualAPI;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, actualJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        hideProgressDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    boolean result = true;

                    // An expired or invalid session logs the user out instead of reaching the callback
                    try{
                        XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                        if(response!=null&&response.has("status_text")){
                            String specialMessage = response.getString("status_text");
                            // Case is ignored, but the whole phrase must match. "Expired session"
                            // counts with or without the trailing period, and any other wording
                            // passes through to the callback.
                            if((specialMessage.equalsIgnoreCase("Expired session.")||specialMessage.equalsIgnoreCase("Expired session")||specialMessage.equalsIgnoreCase("session expire error")||specialMessage.equalsIgnoreCase("Invalid session"))){
                                // For these phrases the callback is never called, so the caller
                                // gets no result for this request.
                                result = false;
                                if(xmppConnectionService!=null){
                                    xmppConnectionService.performLogoutOperations(context, 1);
                                }else{
                                    XmppConnectionService.performLogoutOperations(context, 1);

                                }
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(result){

                        // Any response without one of the four session phrases reaches the
                        // callback as code 200, even if its own content reports a failure. The
                        // callback has to read the body to tell.
                        callback.getResult_Callback(response.toString(), 200);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        hideProgressDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // In Volley, NoConnectionError is a subclass of NetworkError. With this
                        // order a missing connection is logged as NetworkError, so the order of
                        // these checks decides the label.
                        if (error instanceof TimeoutError) {
                            Log.v("","TimeoutError");
                        } else if (error instanceof AuthFailureError) {
                            Log.v("","AuthFailureError");
                        } else if (error instanceof ServerError) {
                            Log.v("","ServerError");
                        } else if (error instanceof NetworkError) {
                            Log.v("","NetworkError");
                        } else if (error instanceof ParseError) {
                            Log.v("","ParseError");
                        } else if (error instanceof NoConnectionError) {
                            Log.v("","NoConnectionError");
                        }else{
                            Log.v("","Unidentified");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // This is reached for every error type. The callback gets error.toString()
                        // with 400 whether or not the catch below runs.
                        error.printStackTrace();
                        Log.v(TAG, "Error: " + error.getMessage() + " ");
                        callback.getResult_Callback(error.toString(), 400);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        callback.getResult_Callback(error.toString(), 400);
                    }

                }
            }) {
                // Volley calls getHeaders when the request is actually sent, not when it is built.
                // The ids used are therefore the ones stored at send time, and a login or logout
                // between queueing and sending changes which headers go out.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    // Session source order: passed ids, stored preferences, cached ids, first account's keys
                    if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                        params.put("session_id", sessionId);
                        params.put("hexa_id",hexaId);
                        params.put("user_agent", "0");
                        params.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank Final");
                        // Only SESSION_ID_INIT is refreshed here. HEXA_ID_INIT is written only in
                        // the stored-preferences branch and keeps its earlier value.
                        SESSION_ID_INIT = sessionId;
                    } else {
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                        String storedSessionId = "";
                        String storedHexaId = "";
                        try {
                            storedSessionId = securedSharedPreferences != null ? securedSharedPreferences.getString("session_id", "") : "";
                            // The hexa_id header value is read from the preference key "user_id".
                            storedHexaId = securedSharedPreferences != null ? securedSharedPreferences.getString("user_id", "") : "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (storedSessionId != null&&!storedSessionId.trim().equalsIgnoreCase("")&&(storedHexaId != null&&!storedHexaId.trim().equalsIgnoreCase(""))) {
                            params.put("session_id", storedSessionId);
                            params.put("hexa_id",storedHexaId);
                            params.put("user_agent", "0");
                            params.put("Content-Type", "application/json");
                            Log.v("Request KG", "Session Id is NOT blank");
                            SESSION_ID_INIT = storedSessionId;
                            HEXA_ID_INIT = storedHexaId;
                        }else{
                            if(SESSION_ID_INIT!=null&&!SESSION_ID_INIT.trim().equals("")&&(HEXA_ID_INIT!=null&&!HEXA_ID_INIT.trim().equals(""))){
                                params.put("session_id", SESSION_ID_INIT);
                                params.put("hexa_id",HEXA_ID_INIT);
                                params.put("user_agent", "0");
                                params.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                            }else {

                                try {
                                    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();

                                    // Only the first account is consulted; any further accounts
                                    // are ignored.
                                    if (xmppConnectionService!=null&&xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0 && xmppConnectionService.getAccounts().get(0) != null) {
                                        Account account = xmppConnectionService.getAccounts().get(0);
                                        JSONObject jsonAccountKeys = account.getKeys();
                                        if (jsonAccountKeys != null && jsonAccountKeys.length() > 0) {
                                            if (jsonAccountKeys.has("session_id")) {
                                                // If the keys hold session_id but no user_id,
                                                // getString throws after storedSessionId is set. The
                                                // catch leaves storedHexaId as the preference read
                                                // left it, and the check below decides whether
                                                // headers are sent.
                                                storedSessionId = jsonAccountKeys.getString("session_id");
                                                storedHexaId = jsonAccountKeys.getString("user_id");
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (storedSessionId != null&&!storedSessionId.trim().equalsIgnoreCase("")&&(storedHexaId != null&&!storedHexaId.trim().equalsIgnoreCase(""))) {
                                    params.put("session_id", storedSessionId);
                                    params.put("hexa_id",storedHexaId);
                                    // Only this branch adds an Accept header.
                                    params.put("Accept", "application/json");
                                    params.put("user_agent", "0");
                                    params.put("Content-Type", "application/json");
                                    Log.v("Request KG", "Session Id is NOT blank Account");
                                    SESSION_ID_INIT = storedSessionId;
                                } else {
                                    // When no source yields both ids, the request is still sent
                                    // with an empty header map and no session headers.
                                    Log.v("Request KG", "Session Id is blank");
                                }
                            }
                        }
                    }


                    return params;
                }
            };
            // The timeout is 120000 ms (two minutes) with 0 retries, so Volley sends each request
            // exactly once and the backoff multiplier has no effect. Any further attempt is made
            // by hand, as in the renew error handler.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            NowConferApplication.getInstance().addToRequestQueueHttp(request);
            try {
                // The dialog is shown after the request is queued, and both listeners hide it.
                // Only this method shows one; the renew methods hide it on success without having
                // shown it.
                showProgressDialog(context);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * First attempt of a renewal. Headers never use passed ids. A failure leads to exactly one
     * call to makeJsonObjectRequestOTPRenewTryAgain with the same arguments, and this method shows
     * no progress dialog.
     */
    public void makeJsonObjectRequestOTPRenew(final Context context, final JSONObject actualJson, final String actualAPI, final String category, final String TAG,final ApiResultCallback callback) {
        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }


        sp = NowConferApplication.getSecuredSharedPreferences();
        if (actualJson!=null) {
            try {
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
        } else {
            if(Config.stringContainsItemFromList(actualJson.toString())){
                Config.showWarningText(context,"",context.getString(R.string.error_text_special_chars));
                return;
            }
            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = actualJson;
            String url = "https://app.server.example:8084/v1/" +category+ actualAPI;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, actualJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        hideProgressDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    boolean result = true;

                    // An expired or invalid session logs the user out instead of reaching the callback
                    try{
                        XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                        if(response!=null&&response.has("status_text")){
                            String specialMessage = response.getString("status_text");
                            if((specialMessage.equalsIgnoreCase("Expired session.")||specialMessage.equalsIgnoreCase("Expired session")||specialMessage.equalsIgnoreCase("session expire error")||specialMessage.equalsIgnoreCase("Invalid session"))){
                                result = false;
                                if(xmppConnectionService!=null){
                                    xmppConnectionService.performLogoutOperations(context, 1);
                                }else{
                                    XmppConnectionService.performLogoutOperations(context, 1);

                                }
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(result){

                        callback.getResult_Callback(response.toString(), 200);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed renewal is retried once
                    try {
                        Log.v(TAG, "Error: " + error.getMessage() + " ");
                        // This is the only retry. makeJsonObjectRequestOTPRenewTryAgain reports
                        // its own failure with code 400 and never calls back here, so a renewal
                        // sends at most two requests and the callback hears only the second
                        // failure. The retry's 400 ms sleep runs inside this error handler, and it
                        // receives actualJson with timezone already set.
                        makeJsonObjectRequestOTPRenewTryAgain(context,actualJson,actualAPI,category,TAG,callback);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        makeJsonObjectRequestOTPRenewTryAgain(context,actualJson,actualAPI,category,TAG,callback);
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    // Session source order: stored preferences, cached ids, first account's keys
                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                    String sessionId = "";
                    String hexaId = "";
                    try {
                        sessionId = securedSharedPreferences != null ? securedSharedPreferences.getString("session_id", "") : "";
                        hexaId = securedSharedPreferences != null ? securedSharedPreferences.getString("user_id", "") : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Ids from preferences are copied into both static fields here, so later
                    // requests can still use them if the preferences become blank.
                    if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                        params.put("session_id", sessionId);
                        params.put("hexa_id",hexaId);

                        params.put("user_agent", "0");
                        params.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        SESSION_ID_INIT = sessionId;
                        HEXA_ID_INIT = hexaId;
                    }else{
                        if(SESSION_ID_INIT!=null&&!SESSION_ID_INIT.trim().equals("")&&(HEXA_ID_INIT!=null&&!HEXA_ID_INIT.trim().equals(""))){
                            params.put("session_id", SESSION_ID_INIT);
                            params.put("hexa_id",HEXA_ID_INIT);
                            params.put("user_agent", "0");
                            params.put("Content-Type", "application/json");
                            Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                        }else {

                            try {
                                XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();

                                if (xmppConnectionService!=null&&xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0 && xmppConnectionService.getAccounts().get(0) != null) {
                                    Account account = xmppConnectionService.getAccounts().get(0);
                                    JSONObject jsonAccountKeys = account.getKeys();
                                    if (jsonAccountKeys != null && jsonAccountKeys.length() > 0) {
                                        if (jsonAccountKeys.has("session_id")) {
                                            sessionId = jsonAccountKeys.getString("session_id");
                                            hexaId = jsonAccountKeys.getString("user_id");
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                                params.put("session_id", sessionId);
                                params.put("hexa_id",hexaId);
                                params.put("Accept", "application/json");
                                params.put("user_agent", "0");
                                params.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                SESSION_ID_INIT = sessionId;
                            } else {
                                Log.v("Request KG", "Session Id is blank");
                            }
                        }
                    }


                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            NowConferApplication.getInstance().addToRequestQueueHttp(request);

        }
    }

    /**
     * Last attempt of a renewal. A failure goes straight to the callback with 400, with nothing
     * logged and no further retry.
     */
    public void makeJsonObjectRequestOTPRenewTryAgain(final Context context, final JSONObject actualJson, final String actualAPI, String category, final String TAG,final ApiResultCallback callback) {
        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }


        sp = NowConferApplication.getSecuredSharedPreferences();
        if (actualJson!=null) {
            try {
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
        } else {
            if(Config.stringContainsItemFromList(actualJson.toString())){
                Config.showWarningText(context,"",context.getString(R.string.error_text_special_chars));
                return;
            }
            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = actualJson;
            String url = "https://app.server.example:8084/v1/" +category+ actualAPI;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, actualJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        hideProgressDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    boolean result = true;

                    // An expired or invalid session logs the user out instead of reaching the callback
                    try{
                        XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                        if(response!=null&&response.has("status_text")){
                            String specialMessage = response.getString("status_text");
                            if((specialMessage.equalsIgnoreCase("Expired session.")||specialMessage.equalsIgnoreCase("Expired session")||specialMessage.equalsIgnoreCase("session expire error")||specialMessage.equalsIgnoreCase("Invalid session"))){
                                result = false;
                                if(xmppConnectionService!=null){
                                    xmppConnectionService.performLogoutOperations(context, 1);
                                }else{
                                    XmppConnectionService.performLogoutOperations(context, 1);

                                }
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(result){

                        callback.getResult_Callback(response.toString(), 200);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        callback.getResult_Callback(error.toString(), 400);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        callback.getResult_Callback(error.toString(), 400);
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    // Session source order: stored preferences, cached ids, first account's keys
                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                    String sessionId = "";
                    String hexaId = "";
                    try {
                        sessionId = securedSharedPreferences != null ? securedSharedPreferences.getString("session_id", "") : "";
                        hexaId = securedSharedPreferences != null ? securedSharedPreferences.getString("user_id", "") : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                        params.put("session_id", sessionId);
                        params.put("hexa_id",hexaId);

                        params.put("user_agent", "0");
                        params.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        SESSION_ID_INIT = sessionId;
                        HEXA_ID_INIT = hexaId;
                    }else{
                        if(SESSION_ID_INIT!=null&&!SESSION_ID_INIT.trim().equals("")&&(HEXA_ID_INIT!=null&&!HEXA_ID_INIT.trim().equals(""))){
                            params.put("session_id", SESSION_ID_INIT);
                            params.put("hexa_id",HEXA_ID_INIT);
                            params.put("user_agent", "0");
                            params.put("Content-Type", "application/json");
                            Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                        }else {

                            try {
                                XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();

                                if (xmppConnectionService!=null&&xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0 && xmppConnectionService.getAccounts().get(0) != null) {
                                    Account account = xmppConnectionService.getAccounts().get(0);
                                    JSONObject jsonAccountKeys = account.getKeys();
                                    if (jsonAccountKeys != null && jsonAccountKeys.length() > 0) {
                                        if (jsonAccountKeys.has("session_id")) {
                                            sessionId = jsonAccountKeys.getString("session_id");
                                            hexaId = jsonAccountKeys.getString("user_id");
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                                params.put("session_id", sessionId);
                                params.put("hexa_id",hexaId);
                                params.put("Accept", "application/json");
                                params.put("user_agent", "0");
                                params.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                SESSION_ID_INIT = sessionId;
                            } else {
                                Log.v("Request KG", "Session Id is blank");
                            }
                        }
                    }


                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            NowConferApplication.getInstance().addToRequestQueueHttp(request);

        }
    }
}
