package com.renrotor.nowconferlite.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends Volley JSON requests to the server, with session handling,
 * progress display and error reporting.
 */
public class VolleyRequest {

    /**
     * Timeout in milliseconds for the single attempt: 2 * 60 * 1000 = 120000, which is two
     * minutes. Because the policies below allow no retry, a slow request fails after this one
     * wait.
     */
    public final static int SocketTimeOut = 2 * 60 * 1000;

    public static String SESSION_ID_INIT = "";

    SecuredSharedPreferences sp;

    public static String HEXA_ID_INIT = "";

    public static String ORGANIZER_MOBILE = "";

    public static String ORGANIZER_COUNTRY_CODE = "";

    public static String ORGANIZER_MOBILE_NUMBER = "";

    private Dialog d;

    /**
     * Request kind handed to makeJsonObjectRequest_ReLogin after a session expiry. This class
     * passes only REQUEST_POST and REQUEST_COMPLETE_URL.
     */
    final int REQUEST_ONCALL = 1;
    final int REQUEST_BACKGROUND = 2;
    final int REQUEST_GET = 3;
    final int REQUEST_POST = 4;
    final int REQUEST_COMPLETE_URL = 5;


    String actualAPI;
    String ActualTag;
    ApiResultCallback actualCallback;
    JSONObject actualJson;
    Context context;


    /**
     * Posts request to the offers path followed by API, after adding the stored session fields.
     * The callback gets the response body with 200 on success, or with 400 for a checkTime
     * failure. Other failures and errors are shown to the user instead.
     */
    public void makeJsonObjectRequestOffers(final Context context, final JSONObject request, final String API, final String TAG,
                                            final ApiResultCallback callback) {
        // This is logged before the session fields are added, so the line shows only the caller's
        // parameters.
        Log.v("Params=", request.toString());
        // Preferences are fetched on every call, so the session values put below are the ones
        // stored at send time.
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {

            // When offline, only the alert is shown. Nothing is queued and the callback is not
            // called.
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    // These are written into the caller's own JSONObject, so the passed object
                    // carries both session fields after this call. A value that was never stored
                    // goes out as an empty string, not as a missing key.
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The check runs on the whole serialized body, session fields included. On a match
                // nothing is sent and the callback is not called.
                if (Config.stringContainsItemFromList(request.toString())) {
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    // These are saved only after the body passes the check. Every call overwrites
                    // them, so one instance holds just the most recent request's context, API,
                    // tag, callback and body.
                    this.context = context;
                    this.actualAPI = API;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    String jsonRequesturl = "https://app.server.example:5000/offers/"+ API;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {


                                @Override
                                public void onResponse(JSONObject response) {
                                    // A session expiry needs status "failure" in any letter case
                                    // and status_text containing "Session Expired" in exactly that
                                    // case. The progress dialog is not hidden on this branch, and
                                    // the caller's callback is not invoked from it.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {

                                        final JSONObject obj = getloginJson();
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);

                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        hideProgressDialog();
                                        // optString returns "" for a missing key. A failure
                                        // without status_text therefore ends with the dialog
                                        // hidden and with neither a warning nor a callback.
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            // For checkTime the caller gets the full response body
                                            // with code 400, and no warning is shown.
                                            if (API.equals("checkTime")) {
                                                callback.getResult_Callback(response.toString(), 400);
                                            } else {
                                                Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                            }
                                        }
                                    } else {
                                        // Any status other than "failure", including a missing
                                        // one, counts as success and reaches the callback with
                                        // code 200.
                                        hideProgressDialog();
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        hideProgressDialog();
                                        // Throwable.toString starts with the class name, so
                                        // Volley's TimeoutError and NoConnectionError match these
                                        // lowercase substrings and get the network alert.
                                        if (error != null && error.toString().length() > 0
                                                && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                                                    null, false, 4);
                                        } else if (error.networkResponse != null) {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        } else {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        }
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    // With zero retries the POST goes out once, so the server never receives the
                    // same body twice from this policy. The backoff multiplier has no effect when
                    // there is no retry.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            SocketTimeOut,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The method returns before any response arrives, so results reach the caller
                    // only through the listeners.
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * This follows the same flow as makeJsonObjectRequestOffers, except that API is used as the
     * entire URL with no base prepended.
     */
    public void makeJsonObjectRequest_CompleteUrl(final Context context, final JSONObject request, final String API,
                                                  final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Config.stringContainsItemFromList(request.toString())) {
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = API;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    // API must already be a complete URL here.
                    String jsonRequesturl = API;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {


                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                        final JSONObject obj = getloginJson();
                                        // This is the one method that passes REQUEST_COMPLETE_URL
                                        // for the re-login.
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_COMPLETE_URL);

                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        hideProgressDialog();
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            if (API.equals("checkTime")) {
                                                callback.getResult_Callback(response.toString(), 400);
                                            } else {
                                                Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                            }
                                        }
                                    } else {
                                        hideProgressDialog();
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        hideProgressDialog();
                                        if (error != null && error.toString().length() > 0
                                                && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                                                    null, false, 4);
                                        } else if (error.networkResponse != null) {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        } else {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        }
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            SocketTimeOut,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts request to the api path followed by API. Response and error handling match
     * makeJsonObjectRequestOffers.
     */
    public void makeJsonObjectRequest(final Context context, final JSONObject request, final String API,
                                      final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {

            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Config.stringContainsItemFromList(request.toString())) {
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = API;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    String jsonRequesturl = "https://app.server.example:5000/api/"+API;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {

                                        final JSONObject obj = getloginJson();
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);

                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        hideProgressDialog();
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            if (API.equals("checkTime")) {
                                                callback.getResult_Callback(response.toString(), 400);
                                            } else {
                                                Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                            }
                                        }
                                    } else {
                                        hideProgressDialog();
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        hideProgressDialog();
                                        if (error != null && error.toString().length() > 0
                                                && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                                                    null, false, 4);
                                        } else if (error.networkResponse != null) {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        } else {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        }
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            SocketTimeOut,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * In this variant the callback also fires on a "failure" status and on network errors. The
     * caller therefore hears back in every case except a session expiry, an offline or rejected
     * body before sending, or a failed resource lookup.
     */
    public void makeJsonObjectRequestMandatoryCallback(final Context context, final JSONObject request, final String Api,
                                                       final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    request.put("session_id",sp.getString("session_id",""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Config.stringContainsItemFromList(request.toString())) {
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = Api;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    String jsonRequesturl = "https://app.server.example:5000/api/"+Api;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    // The dialog is hidden before any branch, so in this method it
                                    // is not left showing while the session is renewed.
                                    hideProgressDialog();
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                        final JSONObject obj = getloginJson();
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);
                                    }else if (response.optString("status").equalsIgnoreCase("failure")){
                                        // A "failure" status is still reported with code 200, so
                                        // the caller must read status from the body. The warning
                                        // is shown after the callback returns.
                                        callback.getResult_Callback(response.toString(), 200);
                                        hideProgressDialog();
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            Config.showWarningText(context,response.optString("status"), response.optString("status_text"));
                                        }
                                    } else {
                                        callback.getResult_Callback(response.toString(), 200);
                                        hideProgressDialog();
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        hideProgressDialog();
                                        if (error != null && error.toString().length() > 0
                                                && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                                                    null, false, 4);
                                        } else if (error.networkResponse != null) {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        } else {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        }
                                        // This runs after the message for every kind of error,
                                        // with an empty body and code 400. It is skipped only when
                                        // a resource lookup above throws.
                                        callback.getResult_Callback("", 400);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            SocketTimeOut,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This variant hands every response other than a session expiry to the callback with 200,
     * failures included, and shows no warning for them. The caller reads status from the body, and
     * errors behave as in makeJsonObjectRequest.
     */
    public void makeJsonObjectRequestAllCallback(final Context context, final JSONObject request, final String Api,
                                                 final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {

            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Config.stringContainsItemFromList(request.toString())) {
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = Api;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;

                    String jsonRequesturl = "https://app.server.example:5000/api/"+Api;

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {

                                        final JSONObject obj = getloginJson();
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);

                                    }else {
                                        // A "failure" status lands here as well, with code 200.
                                        hideProgressDialog();
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        hideProgressDialog();
                                        if (error != null && error.toString().length() > 0
                                                && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                                                    null, false, 4);
                                        } else if (error.networkResponse != null) {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        } else {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        }
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            SocketTimeOut,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response handling matches makeJsonObjectRequestAllCallback. The only difference here is the
     * guarded dialog dismissal in the error path.
     */
    public void makeJsonObjectRequestAllCallback_cancellableFalse(final Context context, final JSONObject request,
                                                                  final String Api, final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                   request.put("session_id", sp.getString("session_id", ""));
                   request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                   e.printStackTrace();
                }
                if (Config.stringContainsItemFromList(request.toString())) {
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = Api;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    String jsonRequesturl = "https://app.server.example:5000/api/"+Api;

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            jsonRequesturl, this.actualJson, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                final JSONObject obj = getloginJson();
                                makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);
                            }else {
                                hideProgressDialog();
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        // Dismissal has its own catch, so a failure to hide the
                                        // dialog still lets the error message below be shown.
                                        try {
                                            hideProgressDialog();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        if (error != null && error.toString().length() > 0
                                                && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                                                    null, false, 4);
                                        } else if (error.networkResponse != null) {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        } else {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        }
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            SocketTimeOut,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
