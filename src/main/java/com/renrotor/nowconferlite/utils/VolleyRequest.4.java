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
 * Sends JSON requests to the API server with session headers attached. It shows a progress dialog
 * while a request is outstanding and reports results through ApiResultCallback. The instance
 * fields hold the arguments of the most recent call, so each new call overwrites them.
 */
public class VolleyRequest {
    String ActualTag, actualAPI;
    ApiResultCallback actualCallback;
    JSONObject actualJson;
    Context context;
    /**
     * These are shared by all instances. They cache the last non-blank session id and user id and
     * are written from getHeaders on whichever thread Volley uses.
     */
    public static String SESSION_ID_INIT="";
    public static String HEXA_ID_INIT="";
    SecuredSharedPreferences sp;
    /**
     * Sends a POST with json as the body. The callback receives the response text with 200, the
     * error text with 400, or "network error" with 410 when there is no connection. A body
     * rejected by the list check gets only a warning and no callback.
     */
    public void makeJsonObjectRequestOTP(final Context context, JSONObject json, final String API,
                                         final String category, final String TAG, final ApiResultCallback callback) {
        try {
            // Blocks the calling thread for 400 ms before every request. An interruption during
            // the wait is ignored.
            Thread.sleep(400);
        } catch (Exception e) {
        }
        // Assigned on every call, although getHeaders looks the preferences up again for itself.
        sp = NowConferApplication.getSecuredSharedPreferences();

        if(json!=null){
            try {
                // A timezone the caller already set is kept. Otherwise one is added to the
                // caller's own JSONObject, so the caller sees the change.
                if(!json.has("timezone")){
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String SERVER_URL = "";
        // Connectivity is checked before the body check, so an offline call never reaches the
        // warning below.
        if (Config.isNetworkConnected(context)) {
            // A null body skips the list check and is sent as is. A matching body is never sent,
            // and the callback is not called.
            if (json == null || !Config.stringContainsItemFromList(json.toString())) {
                this.context=context;
                actualAPI=API;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=json;
                // The parts are joined with no separator, so category must end with "/" to form a
                // path. For example, category "user/" and API "otp" give ".../v1/user/otp".
                SERVER_URL = "https://api.host.example:8084/v1/"+category+API;
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SERVER_URL, json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // A failure while hiding the dialog is swallowed so the result
                                    // still reaches the callback.
                                    hideProgressDialog();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                boolean canShow=true;
                                try {
                                    XmppConnectionService xx = XmppConnectionService.getInstance();
                                    if (response != null) {
                                        if(response.has("status_text")){
                                            String statusText = response.getString("status_text");
                                            // An expired or invalid session logs the user out instead of returning the result
                                            if (statusText != null && ((statusText.equalsIgnoreCase("Expired session.")) || (statusText.equalsIgnoreCase("Expired session")) || (statusText.equalsIgnoreCase("session expire error")) || (statusText.equalsIgnoreCase("Invalid session")))) {
                                                // For an expired or invalid session, the callback is
                                                // never called for this request.
                                                canShow=false;
                                                try {
                                                    if (xx != null) {
                                                        // Logout runs the same way whether or not a service
                                                        // instance exists.
                                                        XmppConnectionService.performLogoutOperations(context, 1);
                                                    } else {
                                                        XmppConnectionService.performLogoutOperations(context, 1);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                if(canShow){
                                    // Code 200 marks every response that is not a session-expiry
                                    // status, whatever else its body reports.
                                    callback.getResult_Callback(response.toString(),200);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            hideProgressDialog();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        try{
                            if (error instanceof TimeoutError){
                                Log.v("","");
                            }else if(error instanceof NoConnectionError){
                                Log.v("","");
                            } else if (error instanceof AuthFailureError) {
                                Log.v("","");
                            } else if (error instanceof ServerError) {
                                Log.v("","");
                            } else if (error instanceof NetworkError) {
                                Log.v("","");
                            } else if (error instanceof ParseError) {
                                Log.v("","");
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        try{
                            error.printStackTrace();
                            // Every failure type reaches the callback as code 400 with the error's
                            // text, including timeouts. The type checks above only write log
                            // lines.
                            callback.getResult_Callback(error.toString(),400);
                        }catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            callback.getResult_Callback(error.toString(),400);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Session headers come from stored preferences, then the cached values, then the first account
                        Map<String, String> headers = new HashMap<String, String>();
                        // Headers are built when Volley sends the request, not when this method is
                        // called, so this reads the preferences as they are at send time. It uses
                        // its own local lookup rather than the field assigned on entry.
                        SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

                        String session_id="",USER_ID="";
                        try{
                            session_id= sp!=null?sp.getString("session_id",""):"";
                            USER_ID= sp!=null?sp.getString("user_id",""):"";
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        // Both values must be non-blank after trimming. A whitespace-only session
                        // or user id counts as missing and falls through to the cached values.
                        if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                            headers.put("session_id", session_id);
                            headers.put("hexa_id", USER_ID);
                            headers.put("user_agent","0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG","Session Id is NOT blank");


                            // The static cache is shared by every instance. It is what later
                            // requests fall back to once the preferences are cleared.
                            SESSION_ID_INIT=session_id;
                            HEXA_ID_INIT=USER_ID;
                        }else{
                            // This is used only while preferences lack a session, and only if a
                            // full pair was cached earlier.
                            if(SESSION_ID_INIT!=null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT!=null && !HEXA_ID_INIT.trim().equals("")){
                                headers.put("session_id", SESSION_ID_INIT);
                                headers.put("hexa_id", HEXA_ID_INIT);
                                headers.put("user_agent","0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG","Session Id is NOT blank, SESSION_ID_INIT");
                            }else{
                                try{
                                    XmppConnectionService xx=XmppConnectionService.getInstance();
                                    // Only the first account is consulted, and only when its keys
                                    // contain session_id.
                                    if(xx!=null && xx.getAccounts()!=null && xx.getAccounts().size()>0 && xx.getAccounts().get(0)!=null){
                                        Account acc=xx.getAccounts().get(0);
                                        if(acc!=null){
                                            JSONObject jo=acc.getKeys();
                                            if(jo!=null && jo.length()>0){
                                                if(jo.has("session_id")){
                                                    session_id=jo.getString("session_id");
                                                    // If the account keys have session_id but no
                                                    // user_id, getString throws after session_id has
                                                    // already been replaced. The check below may then
                                                    // pair the account's session with a user id read
                                                    // from preferences.
                                                    USER_ID=jo.getString("user_id");
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                                    headers.put("session_id", session_id);
                                    headers.put("hexa_id", USER_ID);
                                    // Accept is sent only when the session comes from the account
                                    // keys.
                                    headers.put("Accept", "application/json");
                                    headers.put("Content-Type", "application/json");
                                    headers.put("user_agent","0");
                                    Log.v("Request KG","Session Id is NOT blank Account");


                                    // Only the session half of the static cache is refreshed here.
                                    // The cached pair is reused above only when both halves are
                                    // non-blank.
                                    SESSION_ID_INIT=session_id;
                                }else{
                                    // With no session from any source, the map stays empty and the
                                    // request is still sent without these headers.
                                    Log.v("Request KG","Session Id is blank");
                                }
                            }
                        }


                        return headers;
                    }

                };
                // Each request gets a 120 000 ms timeout and 0 retries, so it is a single attempt
                // of up to two minutes. The 1.0 backoff has no effect with zero retries.
                request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
                // The request is queued before the dialog is shown. The listeners above hide the
                // dialog on both success and failure.
                NowConferApplication.getInstance().addToRequestQueueHttp(request);
                try {
                    showProgressDialog(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            }
        } else {
            // Offline is the only path that both shows an alert and calls back. The callback runs
            // right after the alert is shown.
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error",410);
        }
    }


    /**
     * Same flow as makeJsonObjectRequestOTP, but the request method is GET. On failure it also
     * logs the error message under the caller's TAG before calling back with 400.
     */
    public void makeJsonObjectRequestOTPGet(final Context context, JSONObject json, final String API, final String category,
                                            final String TAG, final ApiResultCallback callback) {
        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }
        sp = NowConferApplication.getSecuredSharedPreferences();
        if(json!=null){
            try {
                if(!json.has("timezone")){
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String SERVER_URL = "";
        if (Config.isNetworkConnected(context)) {
            if (json == null || !Config.stringContainsItemFromList(json.toString())) {
                this.context=context;
                actualAPI=API;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=json;
                // Built the same way as the POST variant: base, then category, then API with no
                // separator.
                SERVER_URL = "https://api.host.example:8084/v1/"+category+API;
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, SERVER_URL, json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    hideProgressDialog();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }

                                boolean canShow=true;
                                try {
                                    XmppConnectionService xx = XmppConnectionService.getInstance();
                                    if (response != null) {
                                        if(response.has("status_text")){
                                            String statusText = response.getString("status_text");
                                            // An expired or invalid session logs the user out instead of returning the result
                                            if (statusText != null && ((statusText.equalsIgnoreCase("Expired session.")) || (statusText.equalsIgnoreCase("Expired session")) || (statusText.equalsIgnoreCase("session expire error")) || (statusText.equalsIgnoreCase("Invalid session")))) {
                                                canShow=false;
                                                try {
                                                    if (xx != null) {
                                                        XmppConnectionService.performLogoutOperations(context, 1);
                                                    } else {
                                                        XmppConnectionService.performLogoutOperations(context, 1);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                if(canShow){
                                    callback.getResult_Callback(response.toString(),200);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            hideProgressDialog();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        try{
                            if (error instanceof TimeoutError){
                                Log.v("","");
                            }else if(error instanceof NoConnectionError){
                                Log.v("","");
                            } else if (error instanceof AuthFailureError) {
                                Log.v("","");
                            } else if (error instanceof ServerError) {
                                Log.v("","");
                            } else if (error instanceof NetworkError) {
                                Log.v("","");
                            } else if (error instanceof ParseError) {
                                Log.v("","");
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        try{
                            error.printStackTrace();
                            // This variant alone logs the error message under the caller's TAG
                            // before reporting it.
                            Log.v(TAG, "Error: " + error.getMessage() + " ");
                            callback.getResult_Callback(error.toString(),400);
                        }catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            callback.getResult_Callback(error.toString(),400);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Session headers come from stored preferences, then the cached values, then the first account
                        Map<String, String> headers = new HashMap<String, String>();
                        SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

                        String session_id="",USER_ID="";
                        try{
                            session_id= sp!=null?sp.getString("session_id",""):"";
                            USER_ID= sp!=null?sp.getString("user_id",""):"";
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                            headers.put("session_id", session_id);
                            headers.put("hexa_id", USER_ID);
                            headers.put("user_agent","0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG","Session Id is NOT blank");


                            SESSION_ID_INIT=session_id;
                            HEXA_ID_INIT=USER_ID;
                        }else{
                            if(SESSION_ID_INIT!=null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT!=null && !HEXA_ID_INIT.trim().equals("")){
                                headers.put("session_id", SESSION_ID_INIT);
                                headers.put("hexa_id", HEXA_ID_INIT);
                                headers.put("user_agent","0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG","Session Id is NOT blank, SESSION_ID_INIT");
                            }else{
                                try{
                                    XmppConnectionService xx=XmppConnectionService.getInstance();
                                    if(xx!=null && xx.getAccounts()!=null && xx.getAccounts().size()>0 && xx.getAccounts().get(0)!=null){
                                        Account acc=xx.getAccounts().get(0);
                                        if(acc!=null){
                                            JSONObject jo=acc.getKeys();
                                            if(jo!=null && jo.length()>0){
                                                if(jo.has("session_id")){
                                                    session_id=jo.getString("session_id");
                                                    USER_ID=jo.getString("user_id");
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                                    headers.put("session_id", session_id);
                                    headers.put("hexa_id", USER_ID);
                                    headers.put("Accept", "application/json");
                                    headers.put("Content-Type", "application/json");
                                    headers.put("user_agent","0");
                                    Log.v("Request KG","Session Id is NOT blank Account");

                                    SESSION_ID_INIT=session_id;
                                }else{
                                    Log.v("Request KG","Session Id is blank");
                                }
                            }
                        }


                        return headers;
                    }

                };
                // A single attempt with a 120 000 ms timeout, the same as the POST variant.
                request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
                NowConferApplication.getInstance().addToRequestQueueHttp(request);
                try {
                    showProgressDialog(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            }
        } else {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error",410);
        }
    }

    /**
     * POST variant that takes an explicit session and user id, which take precedence over stored
     * values. A failure is handed to makeJsonObjectRequestOTPSessionTryAgain instead of reaching
     * the callback with 400. A no-connection result still reports 410.
     */
    public void makeJsonObjectRequestOTPSession(final Context context, final JSONObject json, final String API, final String category,
                                            final String TAG, final ApiResultCallback callback, final String sessionId, final String userId) {
        try {
            // The same 400 ms wait applies to the first attempt and to each call made through this
            // method.
            Thread.sleep(400);
        } catch (Exception e) {
        }
        sp = NowConferApplication.getSecuredSharedPreferences();
        if(json!=null){
            try {
                if(!json.has("timezone")){
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String SERVER_URL = "";
        if (Config.isNetworkConnected(context)) {
            // The list check runs before anything is queued, so a rejected body produces no
            // request, no retry and no callback.
            if (json == null || !Config.stringContainsItemFromList(json.toString())) {
                this.context=context;
                actualAPI=API;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=json;
                SERVER_URL = "https://api.host.example:8084/v1/"+category+API;
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SERVER_URL, json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    hideProgressDialog();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                boolean canShow=true;
                                try {
                                    XmppConnectionService xx = XmppConnectionService.getInstance();
                                    if (response != null) {
                                        if(response.has("status_text")){
                                            String statusText = response.getString("status_text");
                                            // An expired or invalid session logs the user out instead of returning the result
                                            if (statusText != null &&
                                                    ((statusText.equalsIgnoreCase("Expired session.")) || (statusText.equalsIgnoreCase("Expired session")) ||
                                                            (statusText.equalsIgnoreCase("session expire error")) || (statusText.equalsIgnoreCase("Invalid session")) || (statusText.equalsIgnoreCase("Expired session.")))) {
                                                canShow=false;
                                                try {
                                                    if (xx != null) {
                                                        XmppConnectionService.performLogoutOperations(context, 1);
                                                    } else {
                                                        XmppConnectionService.performLogoutOperations(context, 1);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                if(canShow){
                                    callback.getResult_Callback(response.toString(),200);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            hideProgressDialog();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        try{
                            if (error instanceof TimeoutError){
                                Log.v("","TimeoutError");
                            }else if (error instanceof AuthFailureError) {
                                Log.v("","AuthFailureError");
                            } else if (error instanceof ServerError) {
                                Log.v("","ServerError");
                            } else if (error instanceof NetworkError) {
                                Log.v("","NetworkError");
                            } else if (error instanceof ParseError) {
                                Log.v("","ParseError");
                            } else if(error instanceof NoConnectionError){
                                Log.v("","NoConnectionError");
                            }else{
                                // Anything outside the listed Volley error types is logged as
                                // Unidentified and still goes on to the retry below.
                                Log.v("","Unidentified");
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        // A failed session request is retried instead of reporting the error
                        try{
                            error.printStackTrace();
                            // The retry gets the same arguments, including the explicit session
                            // and user id. The json passed on already holds the timezone added by
                            // this call.
                            makeJsonObjectRequestOTPSessionTryAgain(context, json, API, category, TAG, callback, sessionId, userId);
                        }catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            makeJsonObjectRequestOTPSessionTryAgain(context, json, API, category, TAG, callback, sessionId, userId);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The passed session is used first, then stored preferences, the cached values and the first account
                        Map<String, String> headers = new HashMap<String, String>();
                        String session_id="",USER_ID="";
                        // The passed session is used only when both sessionId and userId are
                        // non-blank after trimming. Otherwise the lookup order is the same as in
                        // the other two methods.
                        if(sessionId!=null && !sessionId.trim().equalsIgnoreCase("") && userId!=null && !userId.trim().equalsIgnoreCase("")){
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", userId);
                            headers.put("user_agent","0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG","Session Id is NOT blank Final");

                            // A passed session updates only the cached session id. The cached user
                            // id keeps whatever value an earlier request stored.
                            SESSION_ID_INIT=sessionId;
                        }else{
                            // This lookup runs only when the explicit pair is incomplete.
                            SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

                            try{
                                session_id= sp!=null?sp.getString("session_id",""):"";
                                USER_ID= sp!=null?sp.getString("user_id",""):"";
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }

                            if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                                headers.put("session_id", session_id);
                                headers.put("hexa_id", USER_ID);
                                headers.put("user_agent","0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG","Session Id is NOT blank");

                                // Stored preferences refresh both halves of the cache, as in the
                                // other methods.
                                SESSION_ID_INIT=session_id;
                                HEXA_ID_INIT=USER_ID;
                            }else{
                                if(SESSION_ID_INIT!=null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT!=null && !HEXA_ID_INIT.trim().equals("")){
                                    headers.put("session_id", SESSION_ID_INIT);
                                    headers.put("hexa_id", HEXA_ID_INIT);
                                    headers.put("user_agent","0");
                                    headers.put("Content-Type", "application/json");
                                    Log.v("Request KG","Session Id is NOT blank, SESSION_ID_INIT");
                                }else{
                                    try{
                                        XmppConnectionService xx=XmppConnectionService.getInstance();
                                        if(xx!=null && xx.getAccounts()!=null && xx.getAccounts().size()>0 && xx.getAccounts().get(0)!=null){
                                            Account acc=xx.getAccounts().get(0);
                                            if(acc!=null){
                                                JSONObject jo=acc.getKeys();
                                                if(jo!=null && jo.length()>0){
                                                    if(jo.has("session_id")){
                                                        session_id=jo.getString("session_id");
                                                        USER_ID=jo.getString("user_id");
                                                    }
                                                }
                                            }
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                                        headers.put("session_id", session_id);
                                        headers.put("hexa_id", USER_ID);
                                        headers.put("Accept", "application/json");
                                        headers.put("user_agent","0");
                                        headers.put("Content-Type", "application/json");
                                        Log.v("Request KG","Session Id is NOT blank Account");
                                        SESSION_ID_INIT=session_id;
                                    }else{
                                        Log.v("Request KG","Session Id is blank");
                                    }
                                }
                            }
                        }

                        return headers;
                    }

                };
                // The Volley policy makes no retries itself; any further attempt comes only from
                // the error listener above.
                request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
                NowConferApplication.getInstance().addToRequestQueueHttp(request);
                try {
                    showProgressDialog(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            }
        } else {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            // The explicit session and user id are not used on this path, and no retry is made.
            callback.getResult_Callback("network error",410);
        }
    }

}
