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
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Builds and sends JSON requests through Volley, handling session headers,
 * logout on expired sessions, and error reporting.
 */
public class VolleyRequest {
    /**
     * Shared by every instance and thread. getHeaders falls back to these when the preferences
     * give a blank session_id or user_id. They start empty, so this fallback applies only after
     * some request has seen both values.
     */
    public static String HEXA_ID_INIT = "";
    public static String SESSION_ID_INIT = "";

    /**
     * Set on each call but not read by getHeaders, which fetches the preferences again at send
     * time.
     */
    SecuredSharedPreferences sp;

    /**
     * These hold the arguments of the most recent call only. One instance used for overlapping
     * calls keeps just the last call's values.
     */
    JSONObject actualJson;
    String actualAPI;
    Context context;
    String ActualTag;
    ApiResultCallback actualCallback;

    /**
     * Sends a GET to actualAPI exactly as given. The callback receives (response text, 200) on
     * success or ("network error", 410) when offline. It is never called on a request failure or a
     * special-character match. The three methods here repeat the same header, timeout and
     * session-expiry logic, so a change to one needs the same change in the others.
     */
    public void makeJsonObjectRequestTestNOnSSL(final Context context,
                                                final JSONObject actualJson,
                                          final String actualAPI,
                                          final ApiResultCallback callback) {

        try {
            // Blocks the calling thread for 400 ms before any work. An interrupt is swallowed and
            // the method carries on.
            Thread.sleep(400);
        } catch (Exception e) {
        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        try {
            if (actualJson != null) {
                // Adds timezone to the caller's own object, and only if absent, so a value the
                // caller supplies wins. This runs before the connectivity check, so the object is
                // changed even when nothing is sent.
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When offline, the alert and the 410 callback are the only outcome; no request is queued.
        if (!Config.isNetworkConnected(context)) {

            Config.showOkAlert(
                    context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner),
                    null, false, 4);

            callback.getResult_Callback("network error", 410);
        } else {
            // Scans the whole serialized JSON, keys included. On a match the user sees a warning
            // and the method returns without the callback, so callers must not wait on it.
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                return;
            }

            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = "Test";
            this.actualJson = actualJson;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.GET,
                    actualAPI,
                    actualJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                // A failure while hiding the dialog is caught so the session check
                                // and callback still run.
                                hideProgressDialog();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Cleared only for a recognised expired-session status, in which case
                            // logout replaces the callback.
                            boolean performActionsRegardingState = true;
                            try{
                                XmppConnectionService xmppConnectionService =
                                        XmppConnectionService.getInstance();
                                if (response != null){
                                    if (response.has("status_text")) {
                                        String status_text = response.getString("status_text");
                                        // Matching ignores case but is otherwise exact: "Session
                                        // expired" or "Expired session!" passes through to the
                                        // callback as a normal result.
                                        if (status_text.equalsIgnoreCase(
                                                "Expired session.")
                                                || status_text.equalsIgnoreCase(
                                                "Expired session")
                                                || status_text.equalsIgnoreCase(
                                                "session expire error")
                                                || status_text.equalsIgnoreCase(
                                                "Invalid session")){
                                            performActionsRegardingState = false;
                                            // Logout runs the same way whether or not the service
                                            // instance exists.
                                            if(xmppConnectionService != null){
                                                XmppConnectionService.performLogoutOperations(
                                                        context , 1);
                                            }else{
                                                XmppConnectionService.performLogoutOperations(
                                                        context , 1);
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if(performActionsRegardingState){
                                // 200 is a fixed value here, not the HTTP status of the reply.
                                callback.getResult_Callback(response.toString(), 200);
                            }

                        }
                    }, new Response.ErrorListener() {

                // Failures are not passed on; callers get no result when the request errors or
                // times out.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {		/** Passing some request headers **/
                // Volley calls this when the request is sent, so it reads session state at send
                // time, not at build time. Lookup order: preferences (session_id and user_id),
                // then the static cache, then the keys of the first XMPP account. If all three
                // give a blank value, the map stays empty and the request goes out with no headers
                // at all.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();
                    String session_id = "";
                    String hexa_id = "";
                    SecuredSharedPreferences spg = NowConferApplication.getSecuredSharedPreferences();
                    try {
                        if (spg != null) {
                            session_id = spg.getString("session_id", "");
                        }
                        if (spg != null) {
                            hexa_id = spg.getString("user_id", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both values must be non-blank. One blank value sends the whole lookup to the
                    // fallbacks.
                    if (session_id == null || session_id.trim().equalsIgnoreCase("")
                            || hexa_id == null || hexa_id.trim().equalsIgnoreCase("")) {
                        if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("")
                                && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {

                            headers.put("session_id", SESSION_ID_INIT);
                            headers.put("hexa_id", HEXA_ID_INIT);
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                        }else {
                            try{
                                XmppConnectionService xmppConnectionService =
                                        XmppConnectionService.getInstance();
                                if (xmppConnectionService != null) {
                                    List<Account> accounts = xmppConnectionService.getAccounts();
                                    // Only the first account is consulted.
                                    if (accounts != null && accounts.size() > 0 && accounts.get
                                            (0) != null) {
                                        JSONObject accountKeys = accounts.get(0).getKeys();
                                        if (accountKeys != null && accountKeys.length() > 0) {
                                            if (accountKeys.has("session_id")) {
                                                // user_id is read only when session_id exists. If
                                                // user_id is missing, getString throws after
                                                // session_id is already set. The catch leaves
                                                // hexa_id blank, so the check below sends no session
                                                // headers.
                                                session_id = accountKeys.getString(
                                                        "session_id");
                                                hexa_id = accountKeys.getString(
                                                        "user_id");
                                            }
                                        }

                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (session_id == null || session_id.trim().equalsIgnoreCase("")
                                    || hexa_id == null || hexa_id.trim().equalsIgnoreCase("")) {
                                Log.v("Request KG", "Session Id is blank");
                            }else{
                                headers.put("session_id", session_id);
                                headers.put("hexa_id", hexa_id);
                                // Accept is added only on this path.
                                headers.put("Accept", "application/json");
                                headers.put("user_agent", "0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                // Only the session id is cached here. HEXA_ID_INIT keeps its
                                // earlier value, so the cache branch above opens only once a
                                // preferences hit has stored both.
                                SESSION_ID_INIT = session_id;
                            }
                        }
                    }else {
                        headers.put("session_id", session_id);
                        headers.put("hexa_id", hexa_id);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        // A preferences hit refreshes both cached values, so later requests still
                        // carry them if the preferences are cleared.
                        SESSION_ID_INIT = session_id;
                        HEXA_ID_INIT = hexa_id;
                    }

                    return headers;
                }
            };

            // Timeout is 2*60*1000 = 120000 ms with 0 retries, so there is one attempt only and
            // the backoff multiplier has no effect.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2*60*1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);
        }
    }


    /**
     * Same as makeJsonObjectRequestTestNOnSSL, except that a failure is logged and the request
     * goes to addToRequestQueueHttpOld.
     */
    public void makeJsonObjectRequestTestSSL(final Context context, final JSONObject actualJson,
                                         final String actualAPI,
                                         final ApiResultCallback callback) {

        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        try {
            if (actualJson != null) {
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Config.isNetworkConnected(context)) {

            Config.showOkAlert(
                    context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner),
                    null, false, 4);

            callback.getResult_Callback("network error", 410);
        } else {
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                return;
            }

            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = "Test";
            this.actualJson = actualJson;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.GET,
                    actualAPI,
                    actualJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                hideProgressDialog();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            boolean performActionsRegardingState = true;
                            try{
                                XmppConnectionService xmppConnectionService =
                                        XmppConnectionService.getInstance();
                                if (response != null){
                                    if (response.has("status_text")) {
                                        String status_text = response.getString("status_text");
                                        if (status_text.equalsIgnoreCase(
                                                "Expired session.")
                                                || status_text.equalsIgnoreCase(
                                                "Expired session")
                                                || status_text.equalsIgnoreCase(
                                                "session expire error")
                                                || status_text.equalsIgnoreCase(
                                                "Invalid session")){
                                            performActionsRegardingState = false;
                                            if(xmppConnectionService != null){
                                                XmppConnectionService.performLogoutOperations(
                                                        context , 1);
                                            }else{
                                                XmppConnectionService.performLogoutOperations(
                                                        context , 1);
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if(performActionsRegardingState){
                                callback.getResult_Callback(response.toString(), 200);
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the log is guarded; the callback is still not called on failure.
                    try {
                        Log.v("TEST", "Error: " +  error.getMessage() +
                                " ");
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }) {		/** Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();
                    String session_id = "";
                    String hexa_id = "";
                    SecuredSharedPreferences spg = NowConferApplication.getSecuredSharedPreferences();
                    try {
                        if (spg != null) {
                            session_id = spg.getString("session_id", "");
                        }
                        if (spg != null) {
                            hexa_id = spg.getString("user_id", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (session_id == null || session_id.trim().equalsIgnoreCase("")
                            || hexa_id == null || hexa_id.trim().equalsIgnoreCase("")) {
                        if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("")
                                && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {

                            headers.put("session_id", SESSION_ID_INIT);
                            headers.put("hexa_id", HEXA_ID_INIT);
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                        }else {
                            try{
                                XmppConnectionService xmppConnectionService =
                                        XmppConnectionService.getInstance();
                                if (xmppConnectionService != null) {
                                    List<Account> accounts = xmppConnectionService.getAccounts();
                                    if (accounts != null && accounts.size() > 0 && accounts.get
                                            (0) != null) {
                                        JSONObject accountKeys = accounts.get(0).getKeys();
                                        if (accountKeys != null && accountKeys.length() > 0) {
                                            if (accountKeys.has("session_id")) {
                                                session_id = accountKeys.getString(
                                                        "session_id");
                                                hexa_id = accountKeys.getString(
                                                        "user_id");
                                            }
                                        }

                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (session_id == null || session_id.trim().equalsIgnoreCase("")
                                    || hexa_id == null || hexa_id.trim().equalsIgnoreCase("")) {
                                Log.v("Request KG", "Session Id is blank");
                            }else{
                                headers.put("session_id", session_id);
                                headers.put("hexa_id", hexa_id);
                                headers.put("Accept", "application/json");
                                headers.put("user_agent", "0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                SESSION_ID_INIT = session_id;
                            }
                        }
                    }else {
                        headers.put("session_id", session_id);
                        headers.put("hexa_id", hexa_id);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        SESSION_ID_INIT = session_id;
                        HEXA_ID_INIT = hexa_id;
                    }
                    return headers;
                }
            };

            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2*60*1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueueHttpOld(jsonObjReq);
        }
    }

    /**
     * Builds the URL from parts and, unlike the two methods above, reports failures to the
     * callback with code 400. It also shows a progress dialog after queueing.
     */
    public void makeJsonObjectRequestOTPGetRevisit(final Context context,
                                                   final JSONObject actualJson,
                                                   final String actualAPI,
                                                   final String pathPrefix,
                                                   final String TAG,
                                                   final String param,
                                                   final ApiResultCallback callback) {

        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        try {
            if (actualJson != null) {
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Config.isNetworkConnected(context)) {

            Config.showOkAlert(
                    context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner),
                    null, false, 4);

            callback.getResult_Callback("network error", 410);
        } else {

            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                return;
            }

            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            // TAG also serves as the log tag for failures.
            this.ActualTag = TAG;
            this.actualJson = actualJson;

            // Plain concatenation with no separators or encoding added, so the parts must carry
            // their own slashes and query marks. For example, pathPrefix "user/", actualAPI "otp"
            // and param "?id=5" give ".../v1/user/otp?id=5". Here actualAPI is a path piece, not a
            // full URL as in the methods above.
            String finalUrl = "https://web.example-host.example:8084/v1/" + pathPrefix + actualAPI + param;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.GET,
                    finalUrl,
                    actualJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                hideProgressDialog();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            boolean performActionsRegardingState = true;
                            try{
                                XmppConnectionService xmppConnectionService =
                                        XmppConnectionService.getInstance();
                                if (response != null){
                                    if (response.has("status_text")) {
                                        String status_text = response.getString("status_text");
                                        if (status_text.equalsIgnoreCase(
                                                "Expired session.")
                                                || status_text.equalsIgnoreCase(
                                                "Expired session")
                                                || status_text.equalsIgnoreCase(
                                                "session expire error")
                                                || status_text.equalsIgnoreCase(
                                                "Invalid session")){
                                            performActionsRegardingState = false;
                                            if(xmppConnectionService != null){
                                                XmppConnectionService.performLogoutOperations(
                                                        context , 1);
                                            }else{
                                                XmppConnectionService.performLogoutOperations(
                                                        context , 1);
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if(performActionsRegardingState){
                                callback.getResult_Callback(response.toString(), 200);
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hides the dialog on failure too, so it does not stay up after an error.
                    try{
                        hideProgressDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        if (error instanceof TimeoutError ||
                                error instanceof NoConnectionError) {
                            Log.v("", "");
                        } else if (error instanceof AuthFailureError) {
                            Log.v("", "");
                        } else if (error instanceof ServerError) {
                            Log.v("", "");
                        } else if (error instanceof NetworkError) {
                            Log.v("", "");
                        } else if (error instanceof ParseError) {
                            Log.v("", "");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The callback receives error.toString() with 400 for every kind of failure,
                    // timeouts included. 400 is a fixed value, not the server status.
                    try {
                        error.printStackTrace();
                        Log.v(TAG, "Error: " +  error.getMessage() +
                                " ");
                        callback.getResult_Callback(error.toString(), 400);

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        callback.getResult_Callback(error.toString(), 400);
                    }
                }
            }) {		/** Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();
                    String session_id = "";
                    String hexa_id = "";
                    SecuredSharedPreferences spg = NowConferApplication.getSecuredSharedPreferences();
                    try {
                        if (spg != null) {
                            session_id = spg.getString("session_id", "");
                        }
                        if (spg != null) {
                            hexa_id = spg.getString("user_id", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (session_id == null || session_id.trim().equalsIgnoreCase("")
                            || hexa_id == null || hexa_id.trim().equalsIgnoreCase("")) {
                        if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("")
                                && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {

                            headers.put("session_id", SESSION_ID_INIT);
                            headers.put("hexa_id", HEXA_ID_INIT);
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                        }else {
                            try{
                                XmppConnectionService xmppConnectionService =
                                        XmppConnectionService.getInstance();
                                if (xmppConnectionService != null) {
                                    List<Account> accounts = xmppConnectionService.getAccounts();
                                    if (accounts != null && accounts.size() > 0 && accounts.get
                                            (0) != null) {
                                        JSONObject accountKeys = accounts.get(0).getKeys();
                                        if (accountKeys != null && accountKeys.length() > 0) {
                                            if (accountKeys.has("session_id")) {
                                                session_id = accountKeys.getString(
                                                        "session_id");
                                                hexa_id = accountKeys.getString(
                                                        "user_id");
                                            }
                                        }

                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (session_id == null || session_id.trim().equalsIgnoreCase("")
                                    || hexa_id == null || hexa_id.trim().equalsIgnoreCase("")) {
                                Log.v("Request KG", "Session Id is blank");
                            }else{
                                headers.put("session_id", session_id);
                                headers.put("hexa_id", hexa_id);
                                headers.put("Accept", "application/json");
                                headers.put("user_agent", "0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                SESSION_ID_INIT = session_id;
                            }
                        }
                    }else {
                        headers.put("session_id", session_id);
                        headers.put("hexa_id", hexa_id);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        SESSION_ID_INIT = session_id;
                        HEXA_ID_INIT = hexa_id;
                    }
                    return headers;
                }
            };

            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2*60*1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);

            try{
                // A failure in showing the dialog is caught and does not cancel the request
                // already queued.
                showProgressDialog(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
