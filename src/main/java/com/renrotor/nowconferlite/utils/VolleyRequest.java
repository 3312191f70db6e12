/*
 * Sends the app's HTTP calls through Volley and reports each outcome to an ApiResultCallback as a
 * string plus an integer code, showing alerts, toasts or a progress spinner along the way. Most
 * methods take the stored session from SecuredSharedPreferences, either into the JSON body or into
 * headers built in getHeaders overrides, which fall back to the static
 * SESSION_ID_INIT/HEXA_ID_INIT cache and then to the first account's keys. Body-based methods
 * record their arguments in the actual* fields, so on a "Session Expired" reply
 * makeJsonObjectRequest_ReLogin can log in again, save the new session and resend the last
 * recorded request. One Dialog field serves every spinner of an instance.
 */
package com.renrotor.nowconferlite.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.LoginModel;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.services.XmppConnectionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends Volley JSON requests to the server, with session handling,
 * progress display and error reporting.
 */
public class VolleyRequest {

    /**
     * Read timeout in milliseconds for the retry policies: 2 * 60 * 1000 = 120000 ms. Other
     * methods write the same value as the literal 120000 or as 120 * 1000.
     */
    public final static int SocketTimeOut = 2 * 60 * 1000;

    /**
     * These are shared by all instances. They cache the last non-blank session id and user id and
     * are written from getHeaders on whichever thread Volley uses.
     *
     * These are static and shared by every instance. They are the header fallback when stored
     * preferences are blank, and they are written from whichever source supplied the headers.
     *
     * Shared by every instance and written from getHeaders on the network thread. Requests fall
     * back to this cache whenever secure preferences hold no session.
     *
     * Shared by every instance and thread. getHeaders falls back to these when the preferences
     * give a blank session_id or user_id. They start empty, so this fallback applies only after
     * some request has seen both values.
     */
    public static String SESSION_ID_INIT = "";
    /**
     * Companion of SESSION_ID_INIT for the hexa_id header. It is written only on header paths that
     * read both session_id and user_id from preferences; the first-account and caller-supplied
     * paths update SESSION_ID_INIT alone, so the two cached values can come from different
     * sources.
     */
    public static String HEXA_ID_INIT = "";

    /**
     * Preferences handle refreshed at the start of most request methods. The getHeaders overrides,
     * getloginJson and updateAccountDetails fetch their own local handle instead of using this
     * field.
     */
    SecuredSharedPreferences sp;

    public static String ORGANIZER_MOBILE = "";

    public static String ORGANIZER_COUNTRY_CODE = "";

    public static String ORGANIZER_MOBILE_NUMBER = "";

    /**
     * The single spinner of this instance. showProgressDialog replaces it on every call and
     * hideProgressDialog dismisses only the one it currently holds, so overlapping requests on one
     * instance share this slot.
     */
    private Dialog d;

    /**
     * Request kind handed to makeJsonObjectRequest_ReLogin after a session expiry. This class
     * passes every kind but REQUEST_GET.
     */
    final int REQUEST_ONCALL = 1;
    /**
     * These kinds are final with constant initializers, which makes them constant expressions;
     * Java requires that for the case labels in makeJsonObjectRequest_ReLogin's switch.
     * REQUEST_BACKGROUND replays through makeJsonObjectRequestWithoutdialog, which shows no UI.
     */
    final int REQUEST_BACKGROUND = 2;
    /**
     * Would replay through makeJsonObjectRequest_get, which sends no body and only needs
     * actualAPI.
     */
    final int REQUEST_GET = 3;
    /**
     * Used by makeJsonObjectRequest, the Mandatory and All-callback variants and
     * makeRequestSaveContacts. Every one of them replays through makeJsonObjectRequest, so the
     * replayed attempt follows that method's failure handling, not the caller's.
     */
    final int REQUEST_POST = 4;
    /**
     * Replays through makeJsonObjectRequest_CompleteUrl, where the recorded API is the whole URL.
     */
    final int REQUEST_COMPLETE_URL = 5;
    /**
     * Replays through makeJsonObjectRequestOffers, which prefixes the offers path again.
     */
    final int REQUEST_OFFERS = 6;
    /**
     * Replays through makeJsonObjectRequestWithProgressBar_Get, which reuses actualAPI as its
     * path.
     */
    final int REQUEST_GET_PROGRESS = 7;


    /**
     * These fields keep only the most recent call's values. Every request method overwrites them
     * before queuing, so one instance reflects whichever request was started last.
     *
     * These hold the arguments of the most recent call only. One instance used for overlapping
     * calls keeps just the last call's values.
     */
    String actualAPI;
    String ActualTag;
    ApiResultCallback actualCallback;
    JSONObject actualJson;
    /**
     * Context of the last recorded request. getloginJson reads this field, not a parameter, to
     * look up the app version for the login body.
     */
    Context context;


    /**
     * POSTs request to the offers path plus API with the stored session added to the body. A
     * failure reply mentioning "Session Expired" starts a re-login with REQUEST_OFFERS; any other
     * failure becomes a warning, or a 400 callback when API is "checkTime"; everything else
     * reaches the callback with 200. Network errors only produce alerts, and the callback is not
     * told about them.
     */
    public void makeJsonObjectRequestOffers(final Context context, final JSONObject request, final String API, final String TAG,
                                            final ApiResultCallback callback) {
        // Logged before the session fields are added, so the logged text lacks session_id and
        // login_employee_id.
        Log.v("Params=", request.toString());
        // Re-read on every call so the body below picks up the latest stored session, including
        // one just saved by a re-login that is replaying this method.
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {

            // Offline, the method stops after the alert: no spinner is shown, nothing is recorded
            // and the callback is not invoked.
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                // Shown before the body check, which is why the special-character branch below has
                // to hide it again.
                showProgressDialog(context);
                try {
                    // Writes into the caller's JSONObject. That same object becomes actualJson, so
                    // when a re-login replays it, put replaces these keys with the renewed values
                    // instead of adding duplicates.
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the fully serialized body, session fields included. On a match the
                // request is dropped after a warning and the callback is never called.
                if (Config.stringContainsItemFromList(request.toString())) {
                    hideProgressDialog();
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    // Recorded only after the body passes the check, so a rejected request does
                    // not replace what a pending re-login would replay.
                    this.context = context;
                    this.actualAPI = API;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    // API is appended directly with no separator or encoding, e.g. API "list"
                    // yields the offers base followed by "list".
                    String jsonRequesturl = "https://app.server.example:5000/offers/"+ API;
                    // With a non-null body the JSONObject is sent as the POST payload; a reply
                    // that cannot be parsed as a JSON object reaches the error listener as a parse
                    // error rather than onResponse.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {


                                @Override
                                public void onResponse(JSONObject response) {
                                    // A session expiry needs status "failure" in any letter case
                                    // and status_text containing "Session Expired" in exactly that
                                    // case. The dialog stays up until the re-login reply; the
                                    // replayed request then reaches the callback.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {

                                        // The login body is built from stored credentials at reply
                                        // time, so credential changes made after sending are
                                        // included.
                                        final JSONObject obj = getloginJson();
                                        // The spinner from this request stays up; ReLogin hides it
                                        // when its own reply or error arrives, and the replay
                                        // shows a new one.
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_OFFERS);

                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        // Every non-expiry failure hides the spinner first,
                                        // whatever the branch below does.
                                        hideProgressDialog();
                                        // optString returns "" for a missing key, so a failure
                                        // without status_text hides the spinner and then neither
                                        // warns nor calls back.
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            // Only this exact API name routes failures to the
                                            // callback, with the whole reply text and code 400.
                                            if (API.equals("checkTime")) {
                                                callback.getResult_Callback(response.toString(), 400);
                                            } else {
                                                // The server's status value is used as the warning
                                                // title, in whatever letter case it arrived.
                                                Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                            }
                                        }
                                    } else {
                                        hideProgressDialog();
                                        // Any status other than failure in some letter case,
                                        // including a missing status, counts as success here.
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        // Hidden first so each branch below ends with the spinner
                                        // gone.
                                        hideProgressDialog();
                                        // Classification relies on toString, which begins with the
                                        // error's class name: a timeout prints as
                                        // "com.android.volley.TimeoutError", whose lowercase form
                                        // contains "timeout". A NoConnectionError matches the
                                        // second test the same way; nothing else gets the
                                        // connection alert.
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
                                        // Reached when a string resource lookup above fails; the
                                        // fallback warning uses the error_occured resource
                                        // instead.
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    // Zero retries means one attempt that waits up to SocketTimeOut, 120000 ms;
                    // the backoff multiplier would only matter for a retry.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            SocketTimeOut,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Volley delivers the reply or error to the listeners above once the shared
                    // application queue has run the request.
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        } catch (Resources.NotFoundException e) {
            // Any exception while preparing the request is printed and swallowed, so the caller
            // receives no callback.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Same flow as makeJsonObjectRequestOffers, except that API is used as the complete request
     * URL and a session expiry replays through REQUEST_COMPLETE_URL.
     */
    public void makeJsonObjectRequest_CompleteUrl(final Context context, final JSONObject request, final String API,
                                                  final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {
            // Offline: alert only, no spinner, no callback.
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    // Mutates the caller's object, which is also what a later replay resends.
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A match stops the request after a warning; the callback is not called.
                if (Config.stringContainsItemFromList(request.toString())) {
                    hideProgressDialog();
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = API;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    // No base is prepended, so API must be a complete URL; the same string is what
                    // ReLogin hands back on replay.
                    String jsonRequesturl = API;
                    // A non-JSON reply is turned into a parse error and goes to the error listener
                    // below.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {


                                @Override
                                public void onResponse(JSONObject response) {
                                    // Same expiry test as the other body-based methods: status
                                    // failure in any case plus the exact phrase "Session Expired"
                                    // inside status_text.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                        final JSONObject obj = getloginJson();
                                        // REQUEST_COMPLETE_URL makes ReLogin call this method
                                        // again with the recorded URL and body.
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_COMPLETE_URL);

                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        hideProgressDialog();
                                        // A failure with no status_text closes the spinner
                                        // silently.
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            if (API.equals("checkTime")) {
                                                callback.getResult_Callback(response.toString(), 400);
                                            } else {
                                                Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                            }
                                        }
                                    } else {
                                        hideProgressDialog();
                                        // Success and any status other than failure reach the
                                        // callback with code 200 and the whole reply text.
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        hideProgressDialog();
                                        // Only timeouts and missing connections get the connection
                                        // alert; every other error gets the server_error warning.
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
                    // One attempt with a 120000 ms timeout; nothing is retried automatically.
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
     * Main POST helper for paths under the api base: adds the stored session_id and employee id to
     * the body, posts it and maps replies the same way as makeJsonObjectRequestOffers. It is also
     * the replay target for REQUEST_POST, so requests from the Mandatory, All-callback and
     * save-contacts variants come back through here after a re-login.
     */
    public void makeJsonObjectRequest(final Context context, final JSONObject request, final String API,
                                      final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {

            // Offline: an alert only; the callback is not told.
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                // The spinner stays up until a reply, an error or a ReLogin outcome hides it.
                showProgressDialog(context);
                try {
                    // employee_id comes from preferences, which ReLogin refreshes before a replay,
                    // so the replayed body carries the refreshed id too.
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The check covers the session values just added as well as the caller's keys.
                if (Config.stringContainsItemFromList(request.toString())) {
                    hideProgressDialog();
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    // These five fields are what makeJsonObjectRequest_ReLogin reads when it
                    // replays after an expiry.
                    this.context = context;
                    this.actualAPI = API;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    // API is the path after the api base, appended without a separator.
                    String jsonRequesturl = "https://app.server.example:5000/api/"+API;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    // For example "Session Expired. Please login" triggers a
                                    // re-login, while "session expired" falls through to the plain
                                    // failure branch because contains is case-sensitive.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {

                                        final JSONObject obj = getloginJson();
                                        // REQUEST_POST brings the replay back into this method
                                        // with the recorded body, API and callback.
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);

                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        hideProgressDialog();
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            // Only an API of exactly "checkTime" sends failures to
                                            // the callback, with code 400.
                                            if (API.equals("checkTime")) {
                                                callback.getResult_Callback(response.toString(), 400);
                                            } else {
                                                // Other failures are shown to the user; the callback
                                                // hears nothing.
                                                Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                            }
                                        }
                                    } else {
                                        hideProgressDialog();
                                        // The callback gets the reply text with 200; parsing it is
                                        // left to the caller.
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        // Hidden before any alert so the alert is not covered by
                                        // the spinner.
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
                    // One 120000 ms attempt with no retries.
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
     * Like makeJsonObjectRequest, but the callback also hears about plain failures, with 200
     * followed by a warning when status_text is set, and about errors, with an empty string and
     * 400. A session expiry still replays through REQUEST_POST, i.e. through
     * makeJsonObjectRequest, whose handling does not forward failures or errors.
     */
    public void makeJsonObjectRequestMandatoryCallback(final Context context, final JSONObject request, final String Api,
                                                       final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {
            // Offline, nothing is recorded and the callback is not called.
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    // Same session fields as the other body-based methods, written into the
                    // caller's object.
                    request.put("session_id",sp.getString("session_id",""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A rejected body gets a warning only; despite the name, the callback is not
                // called on this path.
                if (Config.stringContainsItemFromList(request.toString())) {
                    hideProgressDialog();
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = Api;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    // Same base and path rule as makeJsonObjectRequest, which matters because a
                    // replay goes there.
                    String jsonRequesturl = "https://app.server.example:5000/api/"+Api;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    // Hidden before the reply is examined, so during a re-login no
                                    // spinner is visible until the replay opens a new one.
                                    hideProgressDialog();
                                    // The same status and phrase test as makeJsonObjectRequest;
                                    // the phrase match is case-sensitive.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                        final JSONObject obj = getloginJson();
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);
                                    }else if (response.optString("status").equalsIgnoreCase("failure")){
                                        // Failures also arrive with code 200, so the caller must
                                        // read status from the reply text to tell them apart from
                                        // successes.
                                        callback.getResult_Callback(response.toString(), 200);
                                        // Hiding again is harmless because hideProgressDialog acts
                                        // only while the dialog is showing.
                                        hideProgressDialog();
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("")) {
                                            // The warning follows the callback, so anything the
                                            // callback shows appears beneath it.
                                            Config.showWarningText(context,response.optString("status"), response.optString("status_text"));
                                        }
                                    } else {
                                        // Success path: the callback runs before the spinner is
                                        // hidden.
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
                                        // Connection problems get the alert; everything else gets
                                        // server_error.
                                        if (error != null && error.toString().length() > 0
                                                && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                                                    null, false, 4);
                                        } else if (error.networkResponse != null) {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        } else {
                                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                        }
                                        // Sent after the alert with an empty body, for every error
                                        // whose resources resolve.
                                        callback.getResult_Callback("", 400);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        // When a resource lookup throws, only the fallback warning
                                        // is shown and the 400 callback above is skipped.
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                                    }
                                }
                            }
                    );
                    // One 120000 ms attempt.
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
     * Like makeJsonObjectRequest, but every reply other than a session expiry, failures included,
     * goes to the callback with 200 and no warning is shown. Errors still only produce alerts.
     */
    public void makeJsonObjectRequestAllCallback(final Context context, final JSONObject request, final String Api,
                                                 final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {

            // Offline: alert, no callback.
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                    // Adds the session to the caller's body, overwriting any earlier values for
                    // these keys.
                    request.put("session_id", sp.getString("session_id", ""));
                    request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A rejected body stops here with a warning and no callback.
                if (Config.stringContainsItemFromList(request.toString())) {
                    hideProgressDialog();
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = Api;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;

                    // Same api base as makeJsonObjectRequest, so a replay reaches the same
                    // endpoint.
                    String jsonRequesturl = "https://app.server.example:5000/api/"+Api;

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST, jsonRequesturl, this.actualJson,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    // Only this expiry case is intercepted; all other replies pass
                                    // straight to the callback.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {

                                        final JSONObject obj = getloginJson();
                                        // Replays through makeJsonObjectRequest, where a failure
                                        // on the second attempt becomes a warning instead of a
                                        // callback.
                                        makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);

                                    }else {
                                        // The caller must inspect status in the reply text,
                                        // because failure and success both arrive with 200.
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
                                        // Errors are shown to the user; the callback is not
                                        // informed.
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
                    // One attempt with the 120000 ms timeout.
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
     * Same behavior as makeJsonObjectRequestAllCallback, except that hiding the spinner in the
     * error listener is wrapped in its own try, so a failing dismiss cannot skip the alert that
     * follows.
     */
    public void makeJsonObjectRequestAllCallback_cancellableFalse(final Context context, final JSONObject request,
                                                                  final String Api, final String TAG, final ApiResultCallback callback) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        try {
            // Offline: alert only.
            if (!Config.isNetworkConnected(context)) {
                Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner),
                        null, false, 4);
            } else {
                showProgressDialog(context);
                try {
                   // Session fields are added to the caller's object before the special-character
                   // check.
                   request.put("session_id", sp.getString("session_id", ""));
                   request.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                   e.printStackTrace();
                }
                // A match drops the request with a warning and no callback.
                if (Config.stringContainsItemFromList(request.toString())) {
                    hideProgressDialog();
                    Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                } else {
                    this.context = context;
                    this.actualAPI = Api;
                    this.actualCallback = callback;
                    this.ActualTag = TAG;
                    this.actualJson = request;
                    // Same api base as makeJsonObjectRequest.
                    String jsonRequesturl = "https://app.server.example:5000/api/"+Api;

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                            jsonRequesturl, this.actualJson, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Expiry detection uses the case-sensitive "Session Expired" phrase
                            // like the other body-based methods.
                            if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                final JSONObject obj = getloginJson();
                                // The replay goes through makeJsonObjectRequest, not back through
                                // this method.
                                makeJsonObjectRequest_ReLogin(context,obj, "login", REQUEST_POST);
                            }else {
                                hideProgressDialog();
                                // All non-expiry replies, failures included, reach the callback
                                // with 200.
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        try {
                                            // A dismiss failure is printed and the alert logic
                                            // below still runs.
                                            hideProgressDialog();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // Timeouts and missing connections get the connection
                                        // alert; all other errors get server_error.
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
                    // One 120000 ms attempt.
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
     * POSTs object to APIName under its base URL with the stored session added. showDialog
     * controls every piece of UI: the spinner, alerts, warnings and, after any reply or error, a
     * NowConferService.emitMyInfo call plus the isfirstemit flag. Offline, the callback gets
     * "network error" with 303 whatever showDialog is.
     */
    public void makeRequestSaveContacts(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback, final boolean showDialog) {
        sp= NowConferApplication.getSecuredSharedPreferences();
        try {
            if (!Config.isNetworkConnected(context)) {
                // With showDialog false the offline case is reported only through the 303
                // callback.
                if(showDialog) {
                    Config.showOkAlert(context, "Something went wrong",
                            context.getResources().getString(R.string.network_error_inner), null, false, 4);
                }
                callback.getResult_Callback("network error", 303);
            } else {
                // No spinner is shown for silent calls; the hides below then have nothing of
                // theirs to dismiss.
                if(showDialog)
                showProgressDialog(context);
                // An alias, not a copy: the keys below are added to the caller's object.
                JSONObject jsonObject = object;
                try {
                    jsonObject.put("session_id", sp.getString("session_id", ""));
                    jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The check also runs for silent calls; only the warning depends on showDialog.
                if (Config.stringContainsItemFromList(jsonObject.toString())) {
                    if(showDialog) {
                        hideProgressDialog();
                        Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                    }
                    // Returns without a callback, so a caller waiting for one hears nothing about
                    // a rejected body.
                    return;
                } else {
                    this.context = context;
                    actualAPI=APIName;
                    actualCallback=callback;
                    ActualTag=TAG;
                    actualJson=jsonObject;
                    // APIName is appended directly to this base.
                    String  SERVER_URL="https://server.example:5000/api/";
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                            SERVER_URL+APIName, actualJson,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Runs before the reply is examined, so it happens for
                                    // success, failure and session expiry alike.
                                    if(showDialog){
                                        NowConferService.emitMyInfo();
                                         SharedPreferences settings = context.getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                                        // commit writes synchronously, so the flag is stored
                                        // before the branches below run.
                                        settings.edit().putBoolean("isfirstemit",true).commit();
                                    }
                                    // Same case-sensitive phrase test as makeJsonObjectRequest.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                        JSONObject j1 = getloginJson();
                                        // Replays through makeJsonObjectRequest, so the replayed
                                        // attempt shows its spinner and warnings regardless of
                                        // showDialog.
                                        makeJsonObjectRequest_ReLogin(context, j1, "login", REQUEST_POST);
                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        // Called even when showDialog is false; it only dismisses
                                        // this instance's dialog if one is showing.
                                        hideProgressDialog();
                                        // The warning needs a non-empty status_text and
                                        // showDialog; failures never reach the callback here.
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("") && showDialog) {
                                            Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                        }

                                    } else {
                                        hideProgressDialog();
                                        // Successful and non-failure replies reach the callback
                                        // with 200.
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }


                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Error replies also trigger the info emit and flag when
                                // showDialog is set, matching the reply path.
                                if(showDialog){
                                    NowConferService.emitMyInfo();
                                    SharedPreferences settings = context.getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                                    settings.edit().putBoolean("isfirstemit",true).commit();
                                }
                                // Hidden before any alert is chosen.
                                hideProgressDialog();

                                // Same toString classification as the other methods, but each
                                // alert is shown only when showDialog is true.
                                if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                    if(showDialog)
                                    Config.showOkAlert(context, "Something went wrong",
                                            context.getResources().getString(R.string.network_error_inner), null, false, 4);
                                } else {
                                    // Both sub-branches show the same server_error text; the
                                    // callback is not informed of errors.
                                    if (error.networkResponse != null) {
                                        if(showDialog)
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                    } else {
                                        if(showDialog)
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                    }
                                }

                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                                // Shown even when showDialog is false, unlike every other message
                                // in this method.
                                Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                            }

                        }
                    });
                    // The literal 120000 equals SocketTimeOut; one attempt, no retries.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                            120000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Adding request to request queue
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
                }

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // POST CALL for login api
    public void makeJsonObjectRequestLogin(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // Sends object unchanged, with no session fields and no spinner. Every reply goes to the
        // callback with 200 and every Volley error with its toString and 400, leaving
        // interpretation to the caller.
        sp= NowConferApplication.getSecuredSharedPreferences();
        // Offline: an alert plus the callback with "network error" and 410, unlike the 303 used by
        // makeRequestSaveContacts.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
        } else {
            // A final alias of object; the request below is built from object directly, which is
            // the same instance.
            final JSONObject jsonObject = object;
            // A rejected body gets a warning and no callback.
            if (Config.stringContainsItemFromList(jsonObject.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {

                // Recorded like the other methods, which replaces what a pending re-login on this
                // instance would replay.
                this.context = context;
                actualAPI=APIName;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=jsonObject;
                String  SERVER_URL="https://server.example:5000/api/";
                // APIName is appended to the base; no headers are set here.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        SERVER_URL+APIName, object,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // The reply is passed as text without looking at its status.
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // The error text, e.g. "com.android.volley.TimeoutError", is passed
                            // through without any alert.
                            callback.getResult_Callback(error.toString(), 400);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            // Reached only if the callback itself throws this resource exception;
                            // the callback is then invoked a second time with the same values.
                            callback.getResult_Callback(error.toString(), 400);
                        }

                    }
                });
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding request to request queue
                NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
            }

        }
    }

    // POST CALL
    public void makeJsonObjectRequestOnCall(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // POSTs to the callback base path with session fields and a spinner. Only a failure whose
        // status_text equals "Session Expired" ignoring case triggers a re-login; every other
        // reply, failures included, goes to the callback with 200, and errors reach the callback
        // with 400 before the alert.
        sp= NowConferApplication.getSecuredSharedPreferences();
        // Offline: alert only, no callback.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
        } else {
            // Showing progress dialog before making http request
            showProgressDialog(context);
            // Alias of object; the session keys below land in the caller's JSONObject.
            final JSONObject jsonObject = object;
            try {
                jsonObject.put("session_id", sp.getString("session_id", ""));
                jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A match hides the spinner, warns and skips the callback.
            if (Config.stringContainsItemFromList(jsonObject.toString())) {
                hideProgressDialog();
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {
                // Recorded so that REQUEST_ONCALL can replay this exact body and API.
                this.context = context;
                actualAPI=APIName;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=jsonObject;
                // Unlike makeJsonObjectRequest, the path goes under the callback base.
                String SERVER_URL="https://server.example:5000/callback/";
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        SERVER_URL+APIName, actualJson,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The whole status_text must match, ignoring case: "SESSION
                                // EXPIRED" matches, but "Session Expired, please login" does not
                                // and goes to the callback instead.
                                if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                    JSONObject j1 = getloginJson();
                                    // REQUEST_ONCALL makes ReLogin replay through this same
                                    // method.
                                    makeJsonObjectRequest_ReLogin(context, j1, "login", REQUEST_ONCALL);


                                } else {
                                    hideProgressDialog();
                                    // Failures that are not an exact expiry match also arrive with
                                    // 200.
                                    callback.getResult_Callback(response.toString(), 200);

                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        hideProgressDialog();
                        // The callback runs before the alert, so it sees the error first.
                        callback.getResult_Callback(error.toString(), 400);
                        // Timeouts and missing connections get the connection alert; everything
                        // else gets server_error.
                        if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                            Config.showOkAlert(context, "Something went wrong",
                                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
                        } else {
                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                        }

                    }

                });
                // One 120000 ms attempt.
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        120000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding request to request queue
                NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
            }

        }
    }

    //POST CALL TOASTMASSAGE HIDDEN
    public void makeJsonObjectRequestWithoutdialog(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // A post with no connectivity check, body check or spinner. Successful replies reach the
        // callback with 200, failure replies other than an expiry are dropped, and errors are only
        // logged. It is the replay target for REQUEST_BACKGROUND.
        sp= NowConferApplication.getSecuredSharedPreferences();
        // Alias of object, so the caller's JSONObject gains the session keys.
        JSONObject jsonObject = object;
        try {
            // Session values are read each call, so a replay after ReLogin sends the renewed
            // session.
            jsonObject.put("session_id", sp.getString("session_id", ""));
            jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Recorded without any check because ReLogin may replay these fields after an expiry.
        this.context = context;
        actualAPI=APIName;
        actualCallback=callback;
        ActualTag=TAG;
        actualJson=jsonObject;
        String SERVER_URL="https://server.example:5000/api/";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL+APIName, actualJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Exact match ignoring case, e.g. "session expired" matches but "Session
                        // Expired now" does not.
                        if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                            JSONObject j1 = getloginJson();
                            // Replays through this same method, so a second expiry would start
                            // another re-login.
                            makeJsonObjectRequest_ReLogin(context, j1, "login", REQUEST_BACKGROUND);

                        } else {
                            // Failures never reach the callback from this method.
                            if (!response.optString("status").equalsIgnoreCase("failure")) {
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The only reaction to an error; the callback is not told.
                Log.d(TAG, "Error: " + error.toString() + "hello");

            }
        });
        // One 120000 ms attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);


    }

    //POST CALL TOASTMASSAGE with success;
    public void makeJsonObjectRequestWithoutdialog_callbackToast(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // Offline is reported by a short toast and the callback with an empty string and 402;
        // nothing is queued. Online, every reply except an exact session expiry reaches the
        // callback with 200, and errors reach it with 400 followed by a toast.
        if (!Config.isNetworkConnected(context)) {
            SafeToast.makeText(context, context.getResources().getString(R.string.network_error_inner), Toast.LENGTH_SHORT).show();
            callback.getResult_Callback("", 402);

        } else {
            // Preferences are read only after the connection check here.
            sp = NowConferApplication.getSecuredSharedPreferences();
            JSONObject jsonObject = object;
            try {
                // Session keys go into the caller's object before sending.
                jsonObject.put("session_id", sp.getString("session_id", ""));
                jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Recorded so a REQUEST_BACKGROUND replay can resend this body and API.
            this.context = context;
            actualAPI = APIName;
            actualCallback = callback;
            ActualTag = TAG;
            actualJson = jsonObject;
            String SERVER_URL = "https://server.example:5000/api/";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    SERVER_URL + APIName, actualJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // An expired session replays through
                            // makeJsonObjectRequestWithoutdialog, so the second attempt follows
                            // that method's rules: failures are dropped and errors are only
                            // logged.
                            if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                JSONObject j1 = getloginJson();
                                makeJsonObjectRequest_ReLogin(context, j1, "login", REQUEST_BACKGROUND);

                            } else if (!response.optString("status").equalsIgnoreCase("failure")) {
                                callback.getResult_Callback(response.toString(), 200);
                            } else {
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The callback runs first; then a toast separates connection trouble from
                    // other errors using the same toString test as the dialog methods.
                    callback.getResult_Callback(error.toString(), 400);
                    if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                        SafeToast.makeText(context, context.getResources().getString(R.string.network_error_inner), Toast.LENGTH_SHORT).show();
                    } else {
                        SafeToast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // One 120000 ms attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    //POST CALL
    public void makeJsonObjectRequestWithoutdialog_APIcallback(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // Produces no UI. Offline returns "" with 402 at once; during the call, connection errors
        // also give "" with 402, other errors give their toString with 400, and every reply except
        // an exact session expiry gives 200.
        if (!Config.isNetworkConnected(context)) {
            callback.getResult_Callback("", 402);

        } else {
            // The preferences handle is refreshed only when a request will be sent.
            sp= NowConferApplication.getSecuredSharedPreferences();
            JSONObject jsonObject = object;
            try {
                // Session keys are added to the caller's object.
                jsonObject.put("session_id", sp.getString("session_id", ""));
                jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Recorded for a possible REQUEST_BACKGROUND replay.
            this.context = context;
            actualAPI=APIName;
            actualCallback=callback;
            ActualTag=TAG;
            actualJson=jsonObject;
            String SERVER_URL="https://server.example:5000/api/";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    SERVER_URL+APIName, actualJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Exact match ignoring case, as in the other background methods.
                            if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                JSONObject j1 = getloginJson();
                                // Replays through makeJsonObjectRequestWithoutdialog, whose errors
                                // are only logged and never reach this callback.
                                makeJsonObjectRequest_ReLogin(context, j1, "login", REQUEST_BACKGROUND);

                            } else {
                                // Failures are included here; the caller reads status from the
                                // text.
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A NoConnectionError prints as "com.android.volley.NoConnectionError", whose
                    // lowercase form contains "noconnectionerror", so it is reported with 402 like
                    // the offline case.
                    if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                        callback.getResult_Callback("", 402);
                    } else {
                        // Any other error, including server errors, passes its toString with 400.
                        callback.getResult_Callback(error.toString(), 400);
                    }
                }
            });
            // One 120000 ms attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    // POST CALL Without progess dialog
    public void makeJsonObjectRequestWithoutdialogCallback(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // POSTs object exactly as given to the callback base path, with no connectivity check,
        // session fields, spinner or expiry handling; the reply's status alone decides the code.
        sp= NowConferApplication.getSecuredSharedPreferences();

        // No session keys are added, so object is sent as the caller built it.
        JSONObject jsonObject = object;
        // Recorded although this method never starts a re-login, so it still replaces what a
        // pending ReLogin on this instance would replay.
        this.context = context;
        actualAPI=APIName;
        actualCallback=callback;
        ActualTag=TAG;
        actualJson=jsonObject;
        String SERVER_URL="https://server.example:5000/callback/";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL+APIName, actualJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // opt returns null for a missing key, so a reply without status
                            // produces no callback at all.
                            if (response.opt("status") != null) {
                                // Case-insensitive: "SUCCESS" gives 200, while any other status,
                                // e.g. "failure", gives 400.
                                if (response.getString("status").equalsIgnoreCase("success")) {
                                    callback.getResult_Callback(response.toString(), 200);
                                } else {
                                    callback.getResult_Callback(response.toString(), 400);
                                }
                            }
                        }  catch (Exception e) {
                            // Also catches exceptions thrown inside the callback, which are
                            // printed and not rethrown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors pass their toString with 400; no alert or toast is shown.
                callback.getResult_Callback(error.toString(), 400);

            }
        });
        // One 120000 ms attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);


    }

    /**
     * Same as makeJsonObjectRequestWithoutdialogCallback, but posts under the api base and, for a
     * failure whose status_text equals "Session Expired" ignoring case, logs in again and replays
     * through makeJsonObjectRequestWithoutdialog instead of returning 400.
     */
    public void makeJsonObjectRequestWithoutdialogCallback1(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        sp= NowConferApplication.getSecuredSharedPreferences();

        // Sent exactly as given; no session keys are added.
        JSONObject jsonObject = object;
        // Recorded so the REQUEST_BACKGROUND replay can resend this body.
        this.context = context;
        actualAPI=APIName;
        actualCallback=callback;
        ActualTag=TAG;
        actualJson=jsonObject;
        String SERVER_URL="https://server.example:5000/api/";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL+APIName, actualJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without status produces no callback.
                            if (response.opt("status") != null) {
                                // Success is checked first, ignoring case.
                                if (response.getString("status").equalsIgnoreCase("success")) {
                                    callback.getResult_Callback(response.toString(), 200);
                                }else if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                    JSONObject j1 = getloginJson();
                                    // The replay goes through makeJsonObjectRequestWithoutdialog,
                                    // which adds the renewed session to the body and drops
                                    // failures.
                                    makeJsonObjectRequest_ReLogin(context, j1, "login", REQUEST_BACKGROUND);

                                }
                                else {
                                    // Any remaining status, including failures, gives 400 with the
                                    // reply text.
                                    callback.getResult_Callback(response.toString(), 400);
                                }
                            }
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go to the callback with their toString and 400, without UI.
                callback.getResult_Callback(error.toString(), 400);

            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Despite its name, sends an empty-bodied POST as a StringRequest to the callback base plus
     * APIName and returns the raw response text with 200. No session is attached and no actual*
     * fields are recorded.
     */
    public void makeJsonObjectRequest_get(final Context context, final String APIName, final String TAG, final ApiResultCallback callback) throws JSONException {
        // The handle is refreshed but not used by this request.
        sp= NowConferApplication.getSecuredSharedPreferences();
        String SERVER_URL="https://server.example:5000/callback/";
        String SERVER_URL1 = SERVER_URL + APIName;
        // Offline: alert plus "network error" with 303.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 303);

        } else {
            // StringRequest with POST and no body parameters sends no payload.
            StringRequest stringObjReq = new StringRequest(Request.Method.POST,SERVER_URL1,  new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The text is not parsed, so a non-JSON body still reaches the callback
                    // unchanged.
                    callback.getResult_Callback(response, 200);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null error would skip the callback entirely.
                    if (error != null) {
                        // Concatenating with "" turns the error into its toString text.
                        callback.getResult_Callback("" + error.toString(), 400);
                    }
                }
            });
            // One 120000 ms attempt.
            stringObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueue(stringObjReq);
        }
    }

    /**
     * Same request as makeJsonObjectRequest_get, with the spinner shown while it is in flight and
     * hidden before either callback.
     */
    public void makeJsonObjectRequest_get_wirhProgressBar(final Context context, final String APIName, final String TAG, final ApiResultCallback callback) throws JSONException {
        sp= NowConferApplication.getSecuredSharedPreferences();
        String  SERVER_URL="https://server.example:5000/callback/";
        String SERVER_URL1 = SERVER_URL + APIName;
        // Offline: alert plus "network error" with 303; no spinner.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 303);

        } else {
            // Shown only once the request is known to go out.
            showProgressDialog(context);
            StringRequest stringObjReq = new StringRequest(Request.Method.POST,SERVER_URL1,  new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Hidden before the callback so the caller's own UI is not covered.
                    hideProgressDialog();
                    callback.getResult_Callback(response, 200);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hidden even when error is null and the callback is skipped.
                    hideProgressDialog();
                    if (error != null) {
                        callback.getResult_Callback("" + error.toString(), 400);
                    }
                }
            });
            // One 120000 ms attempt.
            stringObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueue(stringObjReq);
        }
    }


    /**
     * GETs a path on its base URL with a spinner, reusing the reply mapping of
     * makeJsonObjectRequest, without the checkTime case. A session expiry replays through
     * REQUEST_GET_PROGRESS, i.e. through this same method.
     */
    public void makeJsonObjectRequestWithProgressBar_Get(final Context context, String APIPath, String TAG, final ApiResultCallback callback) throws JSONException {
        sp = NowConferApplication.getSecuredSharedPreferences();
        // APIPath is appended without a separator.
        String url = "https://api.conference.example:5000/api/" + APIPath;
        // Offline: alert plus "network error" with 303.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 303);
        } else {
            showProgressDialog(context);
            // actualJson is not assigned here, so the value passed below is whatever the previous
            // recording call on this instance left, or null on a fresh instance.
            this.context = context;
            this.actualAPI = APIPath;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            // No session is added by this method; only the body from actualJson, if any, is
            // passed.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, actualJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Case-sensitive phrase test, as in the POST methods.
                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                        makeJsonObjectRequest_ReLogin(context, getloginJson(), "login", REQUEST_GET_PROGRESS);
                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                        hideProgressDialog();
                        // Negated form of the same emptiness test: only a non-empty status_text
                        // produces a warning.
                        if (!(response.optString("status_text") == null || response.optString("status_text").equals(""))) {
                            Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                        }
                    } else {
                        hideProgressDialog();
                        // Success and any status other than failure reach the callback with 200.
                        callback.getResult_Callback(response.toString(), 200);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        hideProgressDialog();
                        // Timeouts and missing connections get the connection alert; others get
                        // server_error; the callback is not told.
                        if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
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
            });
            // Backoff 1.0f, but with zero retries the single 120000 ms attempt is all that
            // happens.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
            NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    /**
     * Builds the body for the "login" call from stored credentials and device data. Each step that
     * can fail is caught, so a partial object is still returned rather than an exception.
     */
    private JSONObject getloginJson() {
        JSONObject json = new JSONObject();
        try {
            // A local handle, independent of the sp field.
            SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
            // username and password are read from the USERNAME and SCU preferences and default to
            // "" when unset.
            json.put("username", sp.getString("USERNAME", ""));
            json.put("password", sp.getString("SCU", ""));
            // Always the literal "android".
            json.put("os", "android");
            // Read once; the null check below decides the user_agent form.
            String deviceName = Config.getDeviceName();

            try {
                // Config.UserAgent is followed directly by the device name with no separator; a
                // null name leaves UserAgent alone.
                if (deviceName != null) {
                    json.put("user_agent", Config.UserAgent + deviceName);
                } else {
                    json.put("user_agent", Config.UserAgent);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {
                // Uses the context field, so app_version is left out if no earlier call set it or
                // the package lookup fails.
                json.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e3) {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            }

            try {
                // The unique_id value is whatever NowConferApplication.getMacAddr returns.
                json.put("unique_id", NowConferApplication.getMacAddr());
            } catch (JSONException e3) {
                // On a JSONException the key is written again as an empty string.
                json.put("unique_id", "");
                e3.printStackTrace();
            }
        } catch (Exception e5) {
        }

        // Never null; missing pieces are simply absent keys.
        return json;
    }

    /**
     * Posts json to the login path and, on success, stores the returned session and account
     * details and replays the request recorded in the actual* fields by REQUEST_TYPE. The original
     * caller's callback is reached only through that replay; connection loss, errors and
     * non-success replies end the flow here.
     */
    public void makeJsonObjectRequest_ReLogin(Context context, JSONObject json, String APIPath, final int REQUEST_TYPE) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        // Offline: the earlier request's spinner is hidden and an alert shown; no replay happens.
        if (!Config.isNetworkConnected(context)) {
            hideProgressDialog();
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
        } else {
            // APIPath is appended to this fixed base; callers pass "login".
            String urlJsonObj = "https://api.conference.example:5000/api/" + APIPath;
            // No custom headers: the credentials travel in the JSON body from getloginJson.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlJsonObj, json, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        // Hidden on every reply; the replayed method opens its own spinner if it
                        // uses one.
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Outcomes by reply: a missing status, or one that is neither success nor
                        // failure, broadcasts ACCOUNT_DELETED; failure with a missing or non-202
                        // status_code broadcasts it too; failure with 202 and status_text opens
                        // the update dialog; failure with 202 but no text does nothing.
                        if (!response.optString("status").equalsIgnoreCase("success")) {
                            // opt guards the getString below, which would throw for a missing
                            // status.
                            if (response.opt("status") == null || !response.getString("status").equalsIgnoreCase("failure")) {
                                context.sendBroadcast(new Intent("ACCOUNT_DELETED"));
                                return;
                            } else if (response.opt("status_code") == null || response.getInt("status_code") != 202) {
                                context.sendBroadcast(new Intent("ACCOUNT_DELETED"));
                                return;
                            } else if (response.opt("status_text") != null) {
                                // The boolean passed to showUpdateDialog is fixed to true.
                                new Utility().showUpdateDialog(context, response.getString("status_text"), true);
                                return;
                            } else {
                                return;
                            }
                        }
                    } catch (Exception e2) {
                        // Any exception in the outcome checks ends the flow with no replay.
                        e2.printStackTrace();
                        return;
                    }
                    try {
                        // A success reply without session_id throws here, and the empty catch at
                        // the end skips both the save and the replay.
                        String session_id = response.getString("session_id");
                        try {
                            // Details are written before the session id and the replay, so the
                            // rebuilt body also carries the refreshed employee_id; a failure here
                            // is printed and the flow continues.
                            updateAccountDetails(response);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        // Must be saved before the switch, because each replayed method reads
                        // session_id from preferences when it rebuilds its body or headers.
                        NowConferApplication.getSecuredSharedPreferences().putString("session_id", session_id);
                        // Repeat the original request now that the session is renewed
                        switch (REQUEST_TYPE) {
                            case REQUEST_ONCALL:
                                // Replays pass the fixed tag "ActivityContacts" instead of the
                                // recorded ActualTag.
                                makeJsonObjectRequestOnCall(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case REQUEST_BACKGROUND:
                                // Background replays show no UI, so nothing tells the user the
                                // session was renewed.
                                makeJsonObjectRequestWithoutdialog(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case REQUEST_GET:
                                // This call declares JSONException, which the outer empty catch
                                // absorbs.
                                makeJsonObjectRequest_get(context, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case REQUEST_POST:
                                // The replay reuses the recorded JSONObject, so put in the
                                // replayed method overwrites the old session keys.
                                makeJsonObjectRequest(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case REQUEST_COMPLETE_URL:
                                makeJsonObjectRequest_CompleteUrl(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case REQUEST_OFFERS:
                                makeJsonObjectRequestOffers(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case REQUEST_GET_PROGRESS:
                                // This replay passes the recorded actualJson again as its GET
                                // body.
                                makeJsonObjectRequestWithProgressBar_Get(context, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            // Unknown kinds save the session but replay nothing.
                            default:
                                break;
                        }
                    } catch (Exception e4) {
                    }
                }

            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    // Dismisses the spinner left by the request that detected the expiry.
                    hideProgressDialog();
                    // The original callback is not informed of a failed re-login.
                    Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                }
            });
            // One 120000 ms attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
            NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    /**
     * Copies the "details" object of a login reply into preferences and into Config's static file
     * limits. Only JSONException is handled here, so other exceptions, such as a null nested
     * object, propagate to ReLogin, which prints them and continues.
     */
    private void updateAccountDetails(JSONObject jsonObject) {
        try {
            // Gson maps JSON keys to LoginModel fields by name; keys absent from the reply are
            // simply not assigned.
            LoginModel model = new Gson().fromJson(jsonObject.getJSONObject("details").toString(), LoginModel.class);
            SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
            // The model's _id is stored as employee_id, the value body-based methods later send as
            // login_employee_id.
            sp.putString("employee_id", model._id);
            sp.putString("employee_name", model.employee_name);
            sp.putString("enterprise_id", model.enterprise_id);
            // Written as the constant "Y" rather than a value from the reply.
            sp.putString("idp_privilege", "Y");
            sp.putString("country_dialer", model.country_dialer);
            sp.putString("conference_privilege", model.conference_privilege);
            sp.putString("EMAIL_ID", model.email_id);
            // Also a constant, independent of the reply.
            sp.putBoolean("CALANDER_AUTH", true);
            sp.putString("emp_company", model.company_name);
            sp.putString("emp_downloaded_app", model.downloaded_app);
            sp.putString("emp_timezone", model.timezone);
            sp.putString("des", model.designation);
            sp.putString("dept", model.department);
            sp.putString("emp_mobile", model.mobile_number);
            sp.putString("emp_cal_mode", model.calendar_mode);
            sp.putBoolean("is_evernote_authenticated", model.is_evernote_authenticated);
            sp.putString("video_conf_priv", model.video_conference_privilege);
            sp.putString("video_privilege", model.video_privilege);
            sp.putString("emp_notify_mode", model.notification_mode);
            sp.putBoolean("num_verified", model.num_verified);
            sp.putString("emp_type", model.employee_type);
            // Dereferences the nested SIP credential object, so a reply without it throws
            // NullPointerException out of this method before commit is reached.
            sp.putString("plivo_username", model.plivo_sip_credentials.username);
            sp.putString("plivo_password", model.plivo_sip_credentials.password);
            sp.putString("plivo_endpoint_id", model.plivo_sip_credentials.endpoint_id);
            sp.putString("plivo_uri", model.plivo_sip_credentials.sip_uri);
            sp.putString("call_mode", model.call_mode);
            sp.putBoolean("is_public", model.isPublic);
            // The second nested credential object has the same non-null requirement.
            sp.putString("freeswitch_username", model.freeswitch_sip_credentials.username);
            sp.putString("freeswitch_password", model.freeswitch_sip_credentials.password);
            // Reset to false on every re-login.
            sp.putBoolean("inFreeSwitchCall", false);
            // null, "" and "0" all mean no limit and store Config.LARGE_NUMBER as text; "45" is
            // stored unchanged. The same rule applies to the three limits that follow.
            if (model.audiocall_max_duration == null || model.audiocall_max_duration.equals("") || model.audiocall_max_duration.equals("0")) {
                sp.putString("audio_max_duration", "" + Config.LARGE_NUMBER);
            } else {
                sp.putString("audio_max_duration", model.audiocall_max_duration);
            }
            // Same no-limit rule for the video duration.
            if (model.videocall_max_duration == null || model.videocall_max_duration.equals("") || model.videocall_max_duration.equals("0")) {
                sp.putString("video_max_duration", "" + Config.LARGE_NUMBER);
            } else {
                sp.putString("video_max_duration", model.videocall_max_duration);
            }
            // Same no-limit rule for audio participants.
            if (model.audiocall_max_participants == null || model.audiocall_max_participants.equals("") || model.audiocall_max_participants.equals("0")) {
                sp.putString("audiocall_max_participants", "" + Config.LARGE_NUMBER);
            } else {
                sp.putString("audiocall_max_participants", model.audiocall_max_participants);
            }
            // Same no-limit rule for video participants.
            if (model.videocall_max_participants == null || model.videocall_max_participants.equals("") || model.videocall_max_participants.equals("0")) {
                sp.putString("videocall_max_participants", "" + Config.LARGE_NUMBER);
            } else {
                sp.putString("videocall_max_participants", model.videocall_max_participants);
            }
            sp.putBoolean("smsEnabled", model.smsEnabled);
            sp.putBoolean("pstnEnabled", model.pstnEnabled);
            sp.putBoolean("dataEnabled", model.dataEnabled);
            sp.putBoolean("audRecEnabled", model.audio_recurrence);
            sp.putBoolean("vidRecEnabled", model.video_recurrence);
            sp.putBoolean("unicode", model.unicode);

            // appPrivileges must be non-null or equals throws; any value other than "only_chat"
            // allows conferences.
            if (model.appPrivileges.equals("only_chat")) {
                sp.putBoolean("IS_CONF_ALLOWED", false);
            } else {
                sp.putBoolean("IS_CONF_ALLOWED", true);
            }

            if (model.file_formats != null) {
                // Split on commas without trimming, e.g. "pdf,doc" gives {"pdf","doc"} while "pdf,
                // doc" gives {"pdf"," doc"}. A null value leaves the previous list in place.
                Config.VALID_DOC_EXTENSIONS = model.file_formats.split(",");
            }
            if (model.size_limit != null) {
                try {
                    // size_limit is multiplied by 1024, e.g. "500" becomes 512000; text that
                    // Long.parseLong rejects sets 0. A null value keeps the previous size.
                    Config.FILE_SIZE = Long.parseLong(model.size_limit) * 1024;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Config.FILE_SIZE = 0;
                }
            }

            // Called once, after all the puts above.
            sp.commit();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Creates and shows a fresh borderless spinner that back presses and outside touches cannot
     * cancel. Any failure, such as a context that cannot host a dialog, is swallowed and no
     * spinner appears.
     */
    public void showProgressDialog(Context context) {
        try {
            // The previous reference is overwritten, so only this newest dialog can be hidden
            // later.
            this.d = new Dialog(context);
            // Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested before
            // setContentView, which is why this comes first.
            this.d.getWindow().requestFeature(1);
            View view = LayoutInflater.from(context).inflate(R.layout.progressbar_only, null);
            this.d.setContentView(view);
            // A transparent window background leaves only the inflated progressbar_only layout
            // visible.
            this.d.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            // Both flags are needed: setCancelable covers the back key and
            // setCanceledOnTouchOutside covers taps outside the window.
            this.d.setCancelable(false);
            this.d.setCanceledOnTouchOutside(false);
            this.d.show();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the current spinner if it is showing. Calling it repeatedly, or before any show,
     * does nothing because of the null and visibility checks.
     */
    public void hideProgressDialog() {
        try {
            if (this.d != null && this.d.isShowing()) {
                this.d.dismiss();
            }
        } catch (Exception e) {
            // A failing dismiss is printed instead of being rethrown to the listener.
            e.printStackTrace();
        }
    }

    /**
     * Posts json to a fixed base with suffixURL and APIPath, putting the session in a header
     * instead of the body. A reply whose status_text names an expired or invalid session logs the
     * user out instead of reaching the callback; other replies give 200 and errors give their
     * toString with 400.
     */
    public void makeJsonObjectRequestOTPLocal(final Context context, final JSONObject json, String APIPath, String suffixURL, String TAG, final ApiResultCallback callback) {
        try {
            // The calling thread pauses for 400 ms before any other work, on every call.
            Thread.sleep(400);
        } catch (Exception e) {
        }
        sp = NowConferApplication.getSecuredSharedPreferences();
        // A null json is allowed and is posted with no body.
        if (json != null) {
            try {
                // The device time zone is added only if the caller did not set one, modifying the
                // caller's object.
                if (!json.has("timezone")) {
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Offline: alert plus "network error" with 410, then return.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
            return;
        } else if (json != null && Config.stringContainsItemFromList(json.toString())) {
            Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            // A rejected body returns with a warning and no callback.
            return;
        } else {
            // Recorded, but this method never starts ReLogin; it only changes what a pending
            // re-login on this instance would replay.
            this.context = context;
            this.actualAPI = APIPath;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = json;
            // suffixURL comes before APIPath, e.g. suffix "a/" and path "b" give the base followed
            // by "a/b".
            String urlJsonObj = "https://172.16.2.212:8083/" + suffixURL + APIPath;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlJsonObj, json, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        // Hidden before the session check, so a logout does not leave the spinner
                        // up.
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stays true unless one of the four session texts matches.
                    boolean isContinue = true;
                    try {
                        XmppConnectionService mXmppConnectionService = XmppConnectionService.getInstance();
                        // Replies without status_text always reach the callback.
                        if (response != null && response.has("status_text")) {
                            String responseText = response.getString("status_text");
                            // An expired or invalid session logs the user out instead of returning the result
                            if (responseText.equalsIgnoreCase("Expired session.") || responseText.equalsIgnoreCase("Expired session") || responseText.equalsIgnoreCase("session expire error") || responseText.equalsIgnoreCase("Invalid session")) {
                                // Whole-text match ignoring case: "expired session" matches,
                                // "Session expired at login" does not.
                                isContinue = false;
                                if (mXmppConnectionService != null) {
                                    // Both branches make the same static call, so a missing
                                    // service instance does not change the outcome.
                                    XmppConnectionService.performLogoutOperations(context, 1);
                                } else {
                                    XmppConnectionService.performLogoutOperations(context, 1);
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (isContinue) {
                        // Replies that reach the callback always use 200, whatever their status.
                        callback.getResult_Callback(response.toString(), 200);
                    }
                }

            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    try {
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Each branch logs empty strings; the error type does not change what
                        // follows.
                        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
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
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        error.printStackTrace();
                        // Every error reaches the callback with its toString and 400.
                        callback.getResult_Callback(error.toString(), 400);
                    } catch (Resources.NotFoundException e3) {
                        e3.printStackTrace();
                        // Reached only if the callback itself throws this resource exception; it
                        // is then called a second time.
                        callback.getResult_Callback(error.toString(), 400);
                    }
                }
            }) {
                // Volley asks for headers when it sends the request, so the session is read at
                // send time, not at call time.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    XmppConnectionService mXmppConnectionService;
                    String session_id = "";
                    Map<String, String> headers = new HashMap<>();
                    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                    try {
                        if (sp != null) {
                            // Only session_id is read; this method sends no hexa_id header.
                            session_id = sp.getString("session_id", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Session id comes from preferences, then the cached value, then the first account's keys
                    if (session_id == null || session_id.trim().equalsIgnoreCase("")) {
                        // Consulted only when preferences give a blank session; trim makes a
                        // whitespace-only value count as blank.
                        if (VolleyRequest.SESSION_ID_INIT == null || VolleyRequest.SESSION_ID_INIT.trim().equals("")) {
                            try {
                                mXmppConnectionService = XmppConnectionService.getInstance();
                                // Each step guards against a null service, a null or empty account
                                // list, and a null first account.
                                if (!(mXmppConnectionService == null || mXmppConnectionService.getAccounts() == null || mXmppConnectionService.getAccounts().size() <= 0 || mXmppConnectionService.getAccounts().get(0) == null)) {
                                    JSONObject jsonObject = ((Account) mXmppConnectionService.getAccounts().get(0)).getKeys();
                                    // The account keys must be non-empty and contain session_id.
                                    if (!(jsonObject == null || jsonObject.length() <= 0 || !jsonObject.has("session_id"))) {
                                        session_id = jsonObject.getString("session_id");
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            // With every source blank the headers stay empty and the request is
                            // still sent.
                            if (session_id == null || session_id.trim().equalsIgnoreCase("")) {
                                Log.v("Request KG", "Session Id is blank");
                                Log.v("Request KG URL", urlJsonObj);
                            } else {
                                // Accept and Content-Type are added only on this account path; the
                                // other two paths send session_id alone.
                                headers.put("session_id", session_id);
                                headers.put("Accept", "application/json");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                // Cached so later requests can skip the account lookup.
                                VolleyRequest.SESSION_ID_INIT = session_id;
                            }
                        } else {
                            // The cached value is used as is and not written back.
                            headers.put("session_id", VolleyRequest.SESSION_ID_INIT);
                            Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                        }
                    } else {
                        headers.put("session_id", session_id);
                        Log.v("Request KG", "Session Id is NOT blank");
                        // Only the session is cached here; this method never writes HEXA_ID_INIT.
                        VolleyRequest.SESSION_ID_INIT = session_id;
                    }
                    return headers;
                }
            };
            // One 120000 ms attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
            // Queued through addToRequestQueueHttp rather than addToRequestQueue.
            NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);
            try {
                // Shown after queuing; the listeners above hide it when the reply or error
                // arrives.
                showProgressDialog(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Posts json to category + API under the versioned base, identifying the user with session_id
     * and hexa_id headers. Replies are handled like makeJsonObjectRequestOTPLocal: session-expiry
     * texts log out, others reach the callback with 200, and errors reach it with 400 after the
     * spinner is hidden.
     */
    public void makeJsonObjectRequestOTP(final Context context, JSONObject json, final String API,
                                         final String category, final String TAG, final ApiResultCallback callback) {
        try {
            // The calling thread pauses for 400 ms before anything else.
            Thread.sleep(400);
        } catch (Exception e) {
        }
        sp = NowConferApplication.getSecuredSharedPreferences();

        if(json!=null){
            try {
                // Adds the device time zone only when absent, in the caller's object.
                if(!json.has("timezone")){
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String SERVER_URL = "";
        // Offline falls to the else branch at the end: alert plus "network error" with 410.
        if (Config.isNetworkConnected(context)) {
            // A null body skips the special-character check and is sent as no body.
            if (json == null || !Config.stringContainsItemFromList(json.toString())) {
                // Recorded, though nothing in this method triggers a replay.
                this.context=context;
                actualAPI=API;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=json;
                // category is placed before API, e.g. category "a/" and API "b" give the base
                // followed by "a/b".
                SERVER_URL = "https://api.host.example:8084/v1/"+category+API;
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SERVER_URL, json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // Hidden before any logout so the spinner does not outlive the
                                    // session.
                                    hideProgressDialog();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                // Stays true unless a session-expiry text matches.
                                boolean canShow=true;
                                try {
                                    XmppConnectionService xmppService = XmppConnectionService.getInstance();
                                    if (response != null) {
                                        if(response.has("status_text")){
                                            String statusText = response.getString("status_text");
                                            // An expired or invalid session logs the user out instead of returning the result
                                            if (statusText != null && ((statusText.equalsIgnoreCase("Expired session.")) || (statusText.equalsIgnoreCase("Expired session")) || (statusText.equalsIgnoreCase("session expire error")) || (statusText.equalsIgnoreCase("Invalid session")))) {
                                                // A matching reply logs out and never reaches the
                                                // callback.
                                                canShow=false;
                                                try {
                                                    if (xmppService != null) {
                                                        // Both branches make the same static call.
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
                                    // Every other reply, failures included, arrives with 200.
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
                            // Every branch logs empty strings, so the error type does not change
                            // the outcome.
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
                            // Errors reach the callback with their toString and 400.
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
                        // A local handle; the sp field is not used for headers.
                        SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

                        // Both values start blank, so a missing preferences handle leads straight
                        // to the fallbacks.
                        String session_id="",USER_ID="";
                        try{
                            session_id= sp!=null?sp.getString("session_id",""):"";
                            USER_ID= sp!=null?sp.getString("user_id",""):"";
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        // First source: both preference values must be non-blank; e.g. session "s"
                        // with user_id "" falls through to the cached pair.
                        if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                            headers.put("session_id", session_id);
                            headers.put("hexa_id", USER_ID);
                            headers.put("user_agent","0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG","Session Id is NOT blank");


                            // Caching both lets later requests use this pair if the preferences
                            // are cleared.
                            SESSION_ID_INIT=session_id;
                            HEXA_ID_INIT=USER_ID;
                        }else{
                            // Second source: the cached pair, used only when both cached values
                            // are non-blank.
                            if(SESSION_ID_INIT!=null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT!=null && !HEXA_ID_INIT.trim().equals("")){
                                headers.put("session_id", SESSION_ID_INIT);
                                headers.put("hexa_id", HEXA_ID_INIT);
                                headers.put("user_agent","0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG","Session Id is NOT blank, SESSION_ID_INIT");
                            }else{
                                try{
                                    // Third source: the first account's stored keys.
                                    XmppConnectionService xmppService=XmppConnectionService.getInstance();
                                    if(xmppService!=null && xmppService.getAccounts()!=null && xmppService.getAccounts().size()>0 && xmppService.getAccounts().get(0)!=null){
                                        Account acc=xmppService.getAccounts().get(0);
                                        if(acc!=null){
                                            JSONObject jo=acc.getKeys();
                                            if(jo!=null && jo.length()>0){
                                                // user_id is read only when session_id exists; a
                                                // missing user_id throws, the catch prints it, and
                                                // USER_ID keeps its preference value.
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
                                // Both values must again be non-blank before any header is set.
                                if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                                    headers.put("session_id", session_id);
                                    headers.put("hexa_id", USER_ID);
                                    // Accept is added only on this account path.
                                    headers.put("Accept", "application/json");
                                    headers.put("Content-Type", "application/json");
                                    headers.put("user_agent","0");
                                    Log.v("Request KG","Session Id is NOT blank Account");


                                    // Only the session is cached on this path; HEXA_ID_INIT keeps
                                    // its old value.
                                    SESSION_ID_INIT=session_id;
                                }else{
                                    // No session from any source: headers stay empty and the
                                    // request goes out anyway.
                                    Log.v("Request KG","Session Id is blank");
                                }
                            }
                        }


                        return headers;
                    }

                };
                // 120 * 1000 = 120000 ms, one attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
                NowConferApplication.getInstance().addToRequestQueueHttp(request);
                try {
                    // Shown after queuing; the listeners hide it.
                    showProgressDialog(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A rejected body gets a warning and no callback.
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            }
        } else {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            // 410 marks the offline case for the header-based methods.
            callback.getResult_Callback("network error",410);
        }
    }


    /**
     * Same as makeJsonObjectRequestOTP but issued as GET, still passing json as the request body
     * argument.
     */
    public void makeJsonObjectRequestOTPGet(final Context context, JSONObject json, final String API, final String category,
                                            final String TAG, final ApiResultCallback callback) {
        try {
            // The calling thread pauses for 400 ms first.
            Thread.sleep(400);
        } catch (Exception e) {
        }
        sp = NowConferApplication.getSecuredSharedPreferences();
        if(json!=null){
            try {
                // The time zone key is added to the caller's object only when missing.
                if(!json.has("timezone")){
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String SERVER_URL = "";
        if (Config.isNetworkConnected(context)) {
            // A null json skips the special-character check.
            if (json == null || !Config.stringContainsItemFromList(json.toString())) {
                this.context=context;
                actualAPI=API;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=json;
                // Same category-then-API order as makeJsonObjectRequestOTP.
                SERVER_URL = "https://api.host.example:8084/v1/"+category+API;
                // GET with json passed as the body argument of JsonObjectRequest.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, SERVER_URL, json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // Hidden before the session check.
                                    hideProgressDialog();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }

                                boolean canShow=true;
                                try {
                                    XmppConnectionService xmppService = XmppConnectionService.getInstance();
                                    if (response != null) {
                                        if(response.has("status_text")){
                                            String statusText = response.getString("status_text");
                                            // An expired or invalid session logs the user out instead of returning the result
                                            if (statusText != null && ((statusText.equalsIgnoreCase("Expired session.")) || (statusText.equalsIgnoreCase("Expired session")) || (statusText.equalsIgnoreCase("session expire error")) || (statusText.equalsIgnoreCase("Invalid session")))) {
                                                // A session-expiry text logs out and suppresses the
                                                // callback.
                                                canShow=false;
                                                try {
                                                    if (xmppService != null) {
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
                                    // All other replies arrive with 200.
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
                            // The message is logged under the caller's TAG before the 400
                            // callback.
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

                        // Header sources in order: both preference values, then the cached pair,
                        // then the first account's keys.
                        if(session_id!=null && !session_id.trim().equalsIgnoreCase("") && USER_ID!=null && !USER_ID.trim().equalsIgnoreCase("")){
                            headers.put("session_id", session_id);
                            headers.put("hexa_id", USER_ID);
                            headers.put("user_agent","0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG","Session Id is NOT blank");


                            // Both cached values are refreshed from preferences here.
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
                                    XmppConnectionService xmppService=XmppConnectionService.getInstance();
                                    if(xmppService!=null && xmppService.getAccounts()!=null && xmppService.getAccounts().size()>0 && xmppService.getAccounts().get(0)!=null){
                                        Account acc=xmppService.getAccounts().get(0);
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

                                    // Only the session is cached from the account keys.
                                    SESSION_ID_INIT=session_id;
                                }else{
                                    Log.v("Request KG","Session Id is blank");
                                }
                            }
                        }


                        return headers;
                    }

                };
                // 120000 ms, one attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
                NowConferApplication.getInstance().addToRequestQueueHttp(request);
                try {
                    // Shown after queuing.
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
     * Like makeJsonObjectRequestOTP, but the caller can supply sessionId and userId to be used as
     * headers ahead of every stored source, and a failed call is retried once through
     * makeJsonObjectRequestOTPSessionTryAgain instead of reporting the error.
     */
    public void makeJsonObjectRequestOTPSession(final Context context, final JSONObject json, final String API, final String category,
                                            final String TAG, final ApiResultCallback callback, final String sessionId, final String userId) {
        try {
            // The calling thread pauses for 400 ms first.
            Thread.sleep(400);
        } catch (Exception e) {
        }
        sp = NowConferApplication.getSecuredSharedPreferences();
        if(json!=null){
            try {
                // The time zone is added once; the retry sees the key and leaves it alone.
                if(!json.has("timezone")){
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String SERVER_URL = "";
        if (Config.isNetworkConnected(context)) {
            // A null json skips the check.
            if (json == null || !Config.stringContainsItemFromList(json.toString())) {
                this.context=context;
                actualAPI=API;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=json;
                // category is placed before API.
                SERVER_URL = "https://api.host.example:8084/v1/"+category+API;
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SERVER_URL, json,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // Hidden before the session check.
                                    hideProgressDialog();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                boolean canShow=true;
                                try {
                                    XmppConnectionService xmppService = XmppConnectionService.getInstance();
                                    if (response != null) {
                                        if(response.has("status_text")){
                                            String statusText = response.getString("status_text");
                                            // An expired or invalid session logs the user out instead of returning the result
                                            if (statusText != null &&
                                                    ((statusText.equalsIgnoreCase("Expired session.")) || (statusText.equalsIgnoreCase("Expired session")) ||
                                                            (statusText.equalsIgnoreCase("session expire error")) || (statusText.equalsIgnoreCase("Invalid session")) || (statusText.equalsIgnoreCase("Expired session.")))) {
                                                // The list repeats "Expired session." once; the four
                                                // distinct texts match ignoring case.
                                                canShow=false;
                                                try {
                                                    if (xmppService != null) {
                                                        // Both branches make the same static call.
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
                                    // All other replies arrive with 200.
                                    callback.getResult_Callback(response.toString(),200);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            // Hidden before the retry, which shows its own spinner after queuing.
                            hideProgressDialog();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        try{
                            // Logging only; every error type leads to the same retry.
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
                                Log.v("","Unidentified");
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        // A failed session request is retried instead of reporting the error
                        try{
                            error.printStackTrace();
                            // The retry receives the same arguments, including the caller's ids;
                            // no error reaches the callback from this first attempt.
                            makeJsonObjectRequestOTPSessionTryAgain(context, json, API, category, TAG, callback, sessionId, userId);
                        }catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            // Reached only if the retry call itself throws this resource
                            // exception, in which case a second retry is started.
                            makeJsonObjectRequestOTPSessionTryAgain(context, json, API, category, TAG, callback, sessionId, userId);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The passed session is used first, then stored preferences, the cached values and the first account
                        Map<String, String> headers = new HashMap<String, String>();
                        String session_id="",USER_ID="";
                        // Both ids must be non-blank; e.g. sessionId "abc" with userId "" falls
                        // back to the preferences.
                        if(sessionId!=null && !sessionId.trim().equalsIgnoreCase("") && userId!=null && !userId.trim().equalsIgnoreCase("")){
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", userId);
                            headers.put("user_agent","0");
                            headers.put("Content-Type", "application/json");
                            Log.v("Request KG","Session Id is NOT blank Final");

                            // Only the session is cached from caller-supplied ids; HEXA_ID_INIT is
                            // left as it was.
                            SESSION_ID_INIT=sessionId;
                        }else{
                            // From here the order matches makeJsonObjectRequestOTP: preferences,
                            // cached pair, first account.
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

                                // Both cached values are refreshed when preferences supply them.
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
                                        XmppConnectionService xmppService=XmppConnectionService.getInstance();
                                        if(xmppService!=null && xmppService.getAccounts()!=null && xmppService.getAccounts().size()>0 && xmppService.getAccounts().get(0)!=null){
                                            Account acc=xmppService.getAccounts().get(0);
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
                                        // Only the session is cached from account keys.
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
                // One 120000 ms attempt before the error listener starts the retry.
                request.setRetryPolicy(new DefaultRetryPolicy(120 * 1000, 0, 1.0f));
                NowConferApplication.getInstance().addToRequestQueueHttp(request);
                try {
                    // Shown after queuing.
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
     * Second attempt for makeJsonObjectRequestOTPSession: the same header order and logout
     * handling on a different fixed base URL, with errors reported to the callback with 400
     * instead of retried again.
     */
    public void makeJsonObjectRequestOTPSessionTryAgain(final Context context, final JSONObject actualJson, final String actualAPI, String category, final String TAG,final ApiResultCallback callback,final String sessionId,final String hexaId) {
        try {
            // Pauses the calling thread, here the one running the first attempt's error listener,
            // for another 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {
        }


        sp = NowConferApplication.getSecuredSharedPreferences();
        if (actualJson!=null) {
            try {
                // Usually already present from the first attempt, so nothing is added.
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Offline: alert plus "network error" with 410.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
        } else {
            // A rejected body returns with a warning and no callback.
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())){
                Config.showWarningText(context,"",context.getString(R.string.error_text_special_chars));
                return;
            }

            // Parameter names shadow the fields, so this. is needed to record them.
            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = actualJson;
            // category comes before the API path, as in the first attempt.
            String url = "https://app.server.example:8084/v1/" +category+ actualAPI;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, actualJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Hidden before the session check.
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
                            // Whole-text match ignoring case on the four session texts.
                            if((specialMessage.equalsIgnoreCase("Expired session.")||specialMessage.equalsIgnoreCase("Expired session")||specialMessage.equalsIgnoreCase("session expire error")||specialMessage.equalsIgnoreCase("Invalid session"))){
                                result = false;
                                if(xmppConnectionService!=null){
                                    // Called through an instance reference; both branches end in
                                    // the same static call.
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

                        // Other replies reach the callback with 200.
                        callback.getResult_Callback(response.toString(), 200);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Hidden before logging and reporting.
                        hideProgressDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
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
                        error.printStackTrace();
                        Log.v(TAG, "Error: " + error.getMessage() + " ");
                        // The final outcome for a failed retry: the error text with 400.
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

                    // Session source order: passed ids, stored preferences, cached ids, first account's keys
                    if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                        // Caller-supplied ids win when both are non-blank.
                        params.put("session_id", sessionId);
                        params.put("hexa_id",hexaId);
                        params.put("user_agent", "0");
                        params.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank Final");
                        // Only the session is cached from the caller's ids.
                        SESSION_ID_INIT = sessionId;
                    } else {
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                        String storedSessionId = "";
                        String storedHexaId = "";
                        try {
                            storedSessionId = securedSharedPreferences != null ? securedSharedPreferences.getString("session_id", "") : "";
                            storedHexaId = securedSharedPreferences != null ? securedSharedPreferences.getString("user_id", "") : "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Second source: both preference values non-blank.
                        if (storedSessionId != null&&!storedSessionId.trim().equalsIgnoreCase("")&&(storedHexaId != null&&!storedHexaId.trim().equalsIgnoreCase(""))) {
                            params.put("session_id", storedSessionId);
                            params.put("hexa_id",storedHexaId);
                            params.put("user_agent", "0");
                            params.put("Content-Type", "application/json");
                            Log.v("Request KG", "Session Id is NOT blank");
                            SESSION_ID_INIT = storedSessionId;
                            // Both cached values refreshed from preferences.
                            HEXA_ID_INIT = storedHexaId;
                        }else{
                            // Third source: the cached pair.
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
                                                // user_id is read only when session_id exists; a
                                                // missing user_id throws and leaves storedHexaId at
                                                // its preference value.
                                                storedSessionId = jsonAccountKeys.getString("session_id");
                                                storedHexaId = jsonAccountKeys.getString("user_id");
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Both values must be non-blank before headers are added.
                                if (storedSessionId != null&&!storedSessionId.trim().equalsIgnoreCase("")&&(storedHexaId != null&&!storedHexaId.trim().equalsIgnoreCase(""))) {
                                    params.put("session_id", storedSessionId);
                                    params.put("hexa_id",storedHexaId);
                                    params.put("Accept", "application/json");
                                    params.put("user_agent", "0");
                                    params.put("Content-Type", "application/json");
                                    Log.v("Request KG", "Session Id is NOT blank Account");
                                    // Only the session is cached from account keys.
                                    SESSION_ID_INIT = storedSessionId;
                                } else {
                                    Log.v("Request KG", "Session Id is blank");
                                }
                            }
                        }
                    }


                    return params;
                }
            };
            // One 120000 ms attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            NowConferApplication.getInstance().addToRequestQueueHttp(request);
            try {
                // Shown after queuing.
                showProgressDialog(context);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts with the stored session headers. Unlike the other OTP methods it shows no spinner, and
     * on any error it goes straight to makeJsonObjectRequestOTPRenewTryAgain without hiding
     * anything or informing the callback.
     */
    public void makeJsonObjectRequestOTPRenew(final Context context, final JSONObject actualJson, final String actualAPI, final String category, final String TAG,final ApiResultCallback callback) {
        try {
            // The calling thread pauses for 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {
        }


        sp = NowConferApplication.getSecuredSharedPreferences();
        if (actualJson!=null) {
            try {
                // The time zone key is added only when absent.
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Offline: alert plus "network error" with 410.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
        } else {
            // A rejected body returns with a warning and no callback.
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())){
                Config.showWarningText(context,"",context.getString(R.string.error_text_special_chars));
                return;
            }
            // Parameter names shadow the fields, hence the this. prefix.
            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = actualJson;
            // category precedes the API path.
            String url = "https://app.server.example:8084/v1/" +category+ actualAPI;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, actualJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Hides a spinner only if another call on this instance left one showing.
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
                            // Whole-text match ignoring case on the four session texts.
                            if((specialMessage.equalsIgnoreCase("Expired session.")||specialMessage.equalsIgnoreCase("Expired session")||specialMessage.equalsIgnoreCase("session expire error")||specialMessage.equalsIgnoreCase("Invalid session"))){
                                result = false;
                                if(xmppConnectionService!=null){
                                    // Both branches end in the same static call.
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

                        // Other replies reach the callback with 200.
                        callback.getResult_Callback(response.toString(), 200);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed renewal is retried once
                    try {
                        Log.v(TAG, "Error: " + error.getMessage() + " ");
                        // The retry gets the same arguments; only its error reaches the callback.
                        makeJsonObjectRequestOTPRenewTryAgain(context,actualJson,actualAPI,category,TAG,callback);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        // Reached only if starting the retry throws this resource exception, in
                        // which case another retry is started.
                        makeJsonObjectRequestOTPRenewTryAgain(context,actualJson,actualAPI,category,TAG,callback);
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();

                    // Session source order: stored preferences, cached ids, first account's keys
                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                    // No caller-supplied ids here; preferences come first.
                    String sessionId = "";
                    String hexaId = "";
                    try {
                        sessionId = securedSharedPreferences != null ? securedSharedPreferences.getString("session_id", "") : "";
                        hexaId = securedSharedPreferences != null ? securedSharedPreferences.getString("user_id", "") : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both preference values must be non-blank.
                    if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                        params.put("session_id", sessionId);
                        params.put("hexa_id",hexaId);

                        params.put("user_agent", "0");
                        params.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        SESSION_ID_INIT = sessionId;
                        // Both cached values refreshed from preferences.
                        HEXA_ID_INIT = hexaId;
                    }else{
                        // Second source: the cached pair.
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
                                            // A missing user_id throws here and leaves hexaId at
                                            // its preference value.
                                            hexaId = jsonAccountKeys.getString("user_id");
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Both values must be non-blank before any header is set.
                            if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                                params.put("session_id", sessionId);
                                params.put("hexa_id",hexaId);
                                params.put("Accept", "application/json");
                                params.put("user_agent", "0");
                                params.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                // Only the session is cached from account keys.
                                SESSION_ID_INIT = sessionId;
                            } else {
                                Log.v("Request KG", "Session Id is blank");
                            }
                        }
                    }


                    return params;
                }
            };
            // One 120000 ms attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // No spinner is shown after queuing.
            NowConferApplication.getInstance().addToRequestQueueHttp(request);

        }
    }

    /**
     * Final attempt after a failed renewal: the same request, headers and logout handling as
     * makeJsonObjectRequestOTPRenew, but errors go to the callback with 400 instead of starting
     * another attempt.
     */
    public void makeJsonObjectRequestOTPRenewTryAgain(final Context context, final JSONObject actualJson, final String actualAPI, String category, final String TAG,final ApiResultCallback callback) {
        try {
            // Pauses the calling thread, the first attempt's error listener, for another 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {
        }


        sp = NowConferApplication.getSecuredSharedPreferences();
        if (actualJson!=null) {
            try {
                // Usually already present from the first attempt.
                if (!actualJson.has("timezone")) {
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Offline: alert plus "network error" with 410.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
        } else {
            // A rejected body returns with a warning and no callback.
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())){
                Config.showWarningText(context,"",context.getString(R.string.error_text_special_chars));
                return;
            }
            // Parameter names shadow the fields, hence the this. prefix.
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
                        // Hides any spinner this instance still holds; this method shows none
                        // itself.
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
                            // Whole-text match ignoring case on the four session texts.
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

                        // Other replies reach the callback with 200.
                        callback.getResult_Callback(response.toString(), 200);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The final outcome for a failed renewal: error text with 400, no alert.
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
                    // Header sources in order: both preference values, the cached pair, then the
                    // first account's keys.
                    if (sessionId != null&&!sessionId.trim().equalsIgnoreCase("")&&(hexaId != null&&!hexaId.trim().equalsIgnoreCase(""))) {
                        params.put("session_id", sessionId);
                        params.put("hexa_id",hexaId);

                        params.put("user_agent", "0");
                        params.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        SESSION_ID_INIT = sessionId;
                        // Both cached values refreshed from preferences.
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
                                // Only the session is cached from account keys.
                                SESSION_ID_INIT = sessionId;
                            } else {
                                Log.v("Request KG", "Session Id is blank");
                            }
                        }
                    }


                    return params;
                }
            };
            // One 120000 ms attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            NowConferApplication.getInstance().addToRequestQueueHttp(request);

        }
    }



    /**
     * Uploads bitmap as one multipart part to url and passes the JSON reply to the callback with
     * 200; a reply that is not a JSON object, or any Volley error, gives 400. The headers carry
     * the session as in the other header-based methods, but without Content-Type, and there is no
     * connectivity check.
     */
    public void uploadBitmap(final Bitmap bitmap, final String url, final ApiResultCallback callback) {

        try {
            // The calling thread pauses for 400 ms first.
            Thread.sleep(400);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // url is used as given; nothing is prefixed.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The raw bytes are decoded with the platform default charset. If the
                            // body is not a JSON object, the exception is caught, the progress
                            // dialog is hidden and the callback gets the error text with code 400.
                            JSONObject obj = new JSONObject(new String(response.data));

                            try {
                                // Hides any spinner of this instance; this method does not show
                                // one itself.
                                hideProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The parsed object is re-serialized, so the callback receives
                            // normalized JSON text.
                            callback.getResult_Callback(obj.toString(), 200);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            // The JSONException text is passed with 400.
                            callback.getResult_Callback(e.toString(), 400);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            hideProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Volley errors pass their toString with 400.
                            callback.getResult_Callback(error.toString(), 400);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            callback.getResult_Callback(error.toString(), 400);
                        }
                    }
                }) {

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                // A single entry keyed "file".
                Map<String, DataPart> params = new HashMap<>();
                // The file name is the current time in milliseconds followed by ".png", e.g. 1234
                // gives "1234.png".
                long imagename = System.currentTimeMillis();
                // The bytes come from getFileDataFromDrawable in the utilsnew package.
                params.put("file", new DataPart(imagename + ".png", com.renrotor.nowconferlite.utilsnew.Utility.getFileDataFromDrawable(bitmap)));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This map replaces Volley's default headers for the request.
                Map<String, String> headers = new HashMap<>();

                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();

                String sessionId = "";
                String hexaId = "";

                try {
                    sessionId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("session_id", "") : "";
                    hexaId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("user_id", "") : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Inverted test: the fallbacks run when either preference value is blank.
                if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                    // Fall back to the session cached by an earlier request
                    if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {

                        // This path and the preference path send only session_id, hexa_id and
                        // user_agent.
                        headers.put("session_id", SESSION_ID_INIT);
                        headers.put("hexa_id", HEXA_ID_INIT);
                        headers.put("user_agent", "0");

                        Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");

                    } else {

                        try {

                            XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                            if (xmppConnectionService != null)
                                if (xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0) {

                                    if (xmppConnectionService.getAccounts().get(0) != null) {

                                        // The first account's keys are the last source.
                                        JSONObject keyObj = xmppConnectionService.getAccounts().get(0).getKeys();

                                        if (keyObj != null && keyObj.length() > 0 && keyObj.has("session_id")) {
                                            sessionId = keyObj.getString("session_id");
                                            // A missing user_id throws here and leaves hexaId at
                                            // its preference value.
                                            hexaId = keyObj.getString("user_id");

                                        }
                                    }
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Both values must be non-blank before headers are added.
                        if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                            Log.v("Request KG", "Session Id is blank");
                        } else {
                            // Accept is added only on this account path.
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", hexaId);
                            headers.put("Accept", "application/json");
                            headers.put("user_agent", "0");
                            Log.v("Request KG", "Session Id is NOT blank Account");

                            // Only the session is cached from account keys.
                            SESSION_ID_INIT = sessionId;
                        }
                    }

                } else {
                    headers.put("session_id", sessionId);
                    headers.put("hexa_id", hexaId);
                    headers.put("user_agent", "0");
                    Log.v("Request KG", "Session Id is NOT blank");

                    // Both cached values refreshed from preferences.
                    SESSION_ID_INIT = sessionId;
                    HEXA_ID_INIT = hexaId;


                }

                return headers;
            }

        };

        // The integer 1 widens to a backoff of 1.0f; one 120000 ms attempt.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));
    /*adding the request to volley */
        NowConferApplication.getInstance().addToRequestQueueHttp(volleyMultipartRequest);
    }


    /**
     * GETs a fixed plain-text URL and returns the body unchanged with 200. No session, headers or
     * spinner are involved, and nothing is recorded.
     */
    public void makeJsonObjectRequest_ipAddress(final Context context, final ApiResultCallback callback) throws JSONException {

        // The handle is refreshed but not used here.
        sp = NowConferApplication.getSecuredSharedPreferences();

        if (Config.isNetworkConnected(context)) {
            // A fixed absolute URL; no base is prepended.
            String REQUEST_URL = "http://checkip.amazonaws.com/";

            // StringRequest returns the body as text without parsing it.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, REQUEST_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Any surrounding whitespace in the body is passed on untouched.
                    callback.getResult_Callback(response, 200);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // getMessage can be null, in which case the callback receives null with 400.
                    callback.getResult_Callback(volleyError.getMessage(), 400);
                }
            });

            // One 120000 ms attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));

            /*adding the request to volley */
            NowConferApplication.getInstance().addToRequestQueue(stringRequest);

        } else {

            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);

            // Offline: alert plus "network error" with 303.
            callback.getResult_Callback("network error", 303);
        }
    }


    /**
     * GETs baseURL + actualAPI on the versioned base with session headers. Every reply, whatever
     * its status, goes to the callback with 200, and errors go with 400; there is no
     * session-expiry check and no spinner is shown.
     */
    public void makeJsonObjectRequestLogout(final Context context, final JSONObject actualJson,
                                                   final String actualAPI,
                                                   final String baseURL, final String tag,
                                                   final ApiResultCallback callback) {

        try {
            // The calling thread pauses for 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {

        }


        sp = NowConferApplication.getSecuredSharedPreferences();

        if (actualJson != null) {
            try {
                // The time zone key is added to the caller's object only when absent.
                if (!actualJson.has("timezone"))
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Offline falls to the else branch at the end: alert plus "network error" with 410.
        if (Config.isNetworkConnected(context)) {

            // A rejected body gets a warning and no callback.
            if (actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {

                // The this. prefix is needed only where a parameter shadows a field;
                // actualCallback and ActualTag have no same-named parameter.
                this.context = context;
                this.actualAPI = actualAPI;
                actualCallback = callback;
                ActualTag = tag;
                this.actualJson = actualJson;

                // baseURL precedes actualAPI, joined without a separator.
                String URL = "https://api.service.example:8084/v1/" + baseURL + actualAPI;

                // GET with actualJson passed as the body argument.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, actualJson,
                        new com.android.volley.Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {


                                try {
                                    // Hides any spinner this instance still holds.
                                    hideProgressDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The reply goes out as is; no session-expiry texts are checked.
                                callback.getResult_Callback(response.toString(), 200);

                            }
                        }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // The error listener does not hide any spinner.
                            callback.getResult_Callback(error.toString(), 400);
                        } catch (Resources.NotFoundException e) {
                            // If the callback throws this resource exception, it is printed and
                            // not called again.
                            e.printStackTrace();
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();

                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();

                        String sessionId = "";
                        String hexaId = "";

                        try {

                            sessionId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("session_id", "") : "";
                            hexaId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("user_id", "") : "";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Header sources: both preference values first, then the cached pair, then
                        // the first account's keys.
                        if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                            // The cached pair is used only when both values are non-blank.
                            if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {
                                headers.put("session_id", SESSION_ID_INIT);
                                headers.put("hexa_id", HEXA_ID_INIT);
                                headers.put("user_agent", "0");
                                headers.put("Content-Type", "application/json");

                                Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                            } else {

                                try {

                                    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                                    if (xmppConnectionService != null)
                                        if (xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0) {

                                            if (xmppConnectionService.getAccounts().get(0) != null) {

                                                JSONObject keyObj = xmppConnectionService.getAccounts().get(0).getKeys();

                                                if (keyObj != null && keyObj.length() > 0 && keyObj.has("session_id")) {
                                                    sessionId = keyObj.getString("session_id");
                                                    // A missing user_id throws here and leaves hexaId at
                                                    // its preference value.
                                                    hexaId = keyObj.getString("user_id");

                                                }
                                            }
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Both values must be non-blank before headers are added.
                                if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                                    Log.v("Request KG", "Session Id is blank");
                                } else {
                                    headers.put("session_id", sessionId);
                                    headers.put("hexa_id", hexaId);
                                    headers.put("Accept", "application/json");
                                    headers.put("user_agent", "0");
                                    headers.put("Content-Type", "application/json");
                                    Log.v("Request KG", "Session Id is NOT blank Account");

                                    // Only the session is cached from account keys.
                                    SESSION_ID_INIT = sessionId;
                                }

                            }

                        } else {
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", hexaId);
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");

                            Log.v("Request KG", "Session Id is NOT blank");
                            // Both cached values refreshed from preferences.
                            SESSION_ID_INIT = sessionId;
                            HEXA_ID_INIT = hexaId;

                        }

                        return headers;
                    }
                };

                //Add this line before adding this to RequestQueue
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));
                // Queued through addToRequestQueueHttp after the one-attempt 120000 ms policy is
                // set.
                NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);

            }
        } else {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);

            callback.getResult_Callback("network error", 410);

        }
    }


    /**
     * Posts with session headers like makeJsonObjectRequestLogout, but a session-expiry text in
     * the reply shows a long session_expired toast and calls performLogoutOperations with 0 rather
     * than the 1 used elsewhere; the callback is then skipped. Other replies give 200 and errors
     * give 400.
     */
    public void makeJsonObjectRequestRelogin(final Context context, final JSONObject actualJson,
                                                    final String actualAPI,
                                                    final String baseURL, final String tag,
                                                    final ApiResultCallback callback) {
        try {
            // The calling thread pauses for 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {

        }

        sp = NowConferApplication.getSecuredSharedPreferences();

        if (actualJson != null) {
            try {
                // The time zone key is added only when absent.
                if (!actualJson.has("timezone"))
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Offline falls to the else branch: alert plus "network error" with 410.
        if (Config.isNetworkConnected(context)) {

            // A rejected body gets a warning and no callback.
            if (actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {

                this.context = context;
                this.actualAPI = actualAPI;
                actualCallback = callback;
                ActualTag = tag;
                this.actualJson = actualJson;

                // baseURL precedes actualAPI, joined without a separator.
                String URL = "https://api.service.example:8084/v1/" + baseURL + actualAPI;

                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, actualJson, new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Hides any spinner this instance still holds; none is shown by this
                            // method.
                            hideProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Stays true unless a session-expiry text matches.
                        boolean flag = true;

                        try {

                            XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();

                            if (response != null && response.has("status_text")) {
                                String status = response.getString("status_text");
                                // Whole-text match ignoring case, e.g. "INVALID SESSION" matches
                                // while "Invalid session id" does not.
                                if (status.equalsIgnoreCase("Expired session.") || status.equalsIgnoreCase("Expired session")
                                        || status.equalsIgnoreCase("session expire error") || status.equalsIgnoreCase("Invalid session")) {
                                    flag = false;

                                    try {
                                        // The toast is shown before logging out, and a toast
                                        // failure does not prevent the logout.
                                        SafeToast.makeText(context, context.getResources().getString(R.string.session_expired), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {

                                        if (xmppConnectionService != null) {
                                            // Both branches make the same static call with 0.
                                            XmppConnectionService.performLogoutOperations(context, 0);
                                        } else {

                                            XmppConnectionService.performLogoutOperations(context, 0);
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (flag) {
                            // All other replies, failures included, arrive with 200.
                            callback.getResult_Callback(response.toString(), 200);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Errors pass their toString with 400, without hiding any spinner.
                            callback.getResult_Callback(error.toString(), 400);

                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            callback.getResult_Callback(error.toString(), 400);
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();

                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();

                        String sessionId = "";
                        String hexaId = "";

                        try {

                            sessionId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("session_id", "") : "";
                            hexaId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("user_id", "") : "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Header sources: both preference values, then the cached pair, then the
                        // first account's keys.
                        if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                            if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {
                                headers.put("session_id", SESSION_ID_INIT);
                                headers.put("hexa_id", HEXA_ID_INIT);
                                headers.put("user_agent", "0");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                            } else {

                                try {

                                    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                                    if (xmppConnectionService != null)
                                        if (xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0) {

                                            if (xmppConnectionService.getAccounts().get(0) != null) {

                                                JSONObject keyObj = xmppConnectionService.getAccounts().get(0).getKeys();

                                                if (keyObj != null && keyObj.length() > 0 && keyObj.has("session_id")) {
                                                    sessionId = keyObj.getString("session_id");
                                                    // A missing user_id throws here and leaves hexaId at
                                                    // its preference value.
                                                    hexaId = keyObj.getString("user_id");

                                                }
                                            }
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                                    Log.v("Request KG", "Session Id is blank");
                                } else {
                                    headers.put("session_id", sessionId);
                                    headers.put("hexa_id", hexaId);
                                    headers.put("Accept", "application/json");
                                    headers.put("user_agent", "0");
                                    headers.put("Content-Type", "application/json");
                                    Log.v("Request KG", "Session Id is NOT blank Account");

                                    // Only the session is cached from account keys.
                                    SESSION_ID_INIT = sessionId;
                                }

                            }

                        } else {
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", hexaId);
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");

                            Log.v("Request KG", "Session Id is NOT blank");
                            // Both cached values refreshed from preferences.
                            SESSION_ID_INIT = sessionId;
                            HEXA_ID_INIT = hexaId;

                        }

                        return headers;
                    }
                };

                //Add this line before adding this to RequestQueue
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));
                // Queued through addToRequestQueueHttp with one 120000 ms attempt.
                NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);
            }
        } else {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);

            callback.getResult_Callback("network error", 410);

        }
    }


    /*
     * Builds and sends JSON requests through Volley, handling session headers,
     * logout on expired sessions, and error reporting.
     */

    public void makeJsonObjectRequestTestNOnSSL(final Context context,
                                                final JSONObject actualJson,
                                          final String actualAPI,
                                          final ApiResultCallback callback) {

        // actualAPI is the complete URL for a GET. Replies follow the session-expiry logout rule,
        // while errors are ignored entirely, so the callback is never called for a failed request.
        // The calling thread pauses for 400 ms first.
        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }

        // The handle is refreshed but the headers use their own local copy.
        this.sp = NowConferApplication.getSecuredSharedPreferences();

        try {
            if (actualJson != null) {
                if (!actualJson.has("timezone")) {
                    // The time zone key is added only when absent.
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline: alert plus "network error" with 410.
        if (!Config.isNetworkConnected(context)) {

            Config.showOkAlert(
                    context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner),
                    null, false, 4);

            callback.getResult_Callback("network error", 410);
        } else {
            // A rejected body returns with a warning and no callback.
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                return;
            }

            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            // The tag is fixed to "Test"; this method takes no TAG parameter.
            this.ActualTag = "Test";
            this.actualJson = actualJson;

            // No base is prepended; actualAPI must be absolute.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.GET,
                    actualAPI,
                    actualJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                // Hides any spinner this instance still holds; this method shows
                                // none.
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
                                        // Whole-text match ignoring case on the four session
                                        // texts.
                                        if (status_text.equalsIgnoreCase(
                                                "Expired session.")
                                                || status_text.equalsIgnoreCase(
                                                "Expired session")
                                                || status_text.equalsIgnoreCase(
                                                "session expire error")
                                                || status_text.equalsIgnoreCase(
                                                "Invalid session")){
                                            // A match logs out and suppresses the callback.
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
                                // All other replies arrive with 200.
                                callback.getResult_Callback(response.toString(), 200);
                            }

                        }
                    }, new Response.ErrorListener() {

                // Empty listener: errors leave both the spinner field and the callback untouched.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {		/** Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built on each send, so the latest stored session is used.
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
                    // Header sources: both preference values first, then the cached pair, then the
                    // first account's keys.
                    if (session_id == null || session_id.trim().equalsIgnoreCase("")
                            || hexa_id == null || hexa_id.trim().equalsIgnoreCase("")) {
                        // The cached pair is used only when both values are non-blank.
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
                                    // The list reference is read once and checked for null,
                                    // emptiness and a null first entry.
                                    if (accounts != null && accounts.size() > 0 && accounts.get
                                            (0) != null) {
                                        JSONObject accountKeys = accounts.get(0).getKeys();
                                        if (accountKeys != null && accountKeys.length() > 0) {
                                            if (accountKeys.has("session_id")) {
                                                session_id = accountKeys.getString(
                                                        "session_id");
                                                // A missing user_id throws here and leaves hexa_id
                                                // at its preference value.
                                                hexa_id = accountKeys.getString(
                                                        "user_id");
                                            }
                                        }

                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Both values must be non-blank before headers are added.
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
                                // Only the session is cached from account keys.
                                SESSION_ID_INIT = session_id;
                            }
                        }
                    }else {
                        headers.put("session_id", session_id);
                        headers.put("hexa_id", hexa_id);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        // Both cached values refreshed from preferences.
                        SESSION_ID_INIT = session_id;
                        HEXA_ID_INIT = hexa_id;
                    }

                    return headers;
                }
            };

            // 2*60*1000 = 120000 ms, one attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2*60*1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);
        }
    }


    /**
     * Request, reply and header logic identical to makeJsonObjectRequestTestNOnSSL; errors are
     * logged under "TEST" instead of ignored, and the request is queued with
     * addToRequestQueueHttpOld.
     */
    public void makeJsonObjectRequestTestSSL(final Context context, final JSONObject actualJson,
                                         final String actualAPI,
                                         final ApiResultCallback callback) {

        try {
            // The calling thread pauses for 400 ms.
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

        // Offline: alert plus "network error" with 410.
        if (!Config.isNetworkConnected(context)) {

            Config.showOkAlert(
                    context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner),
                    null, false, 4);

            callback.getResult_Callback("network error", 410);
        } else {
            // A rejected body returns with a warning and no callback.
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                return;
            }

            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            // The tag is fixed to "Test".
            this.ActualTag = "Test";
            this.actualJson = actualJson;

            // GET to actualAPI used as the complete URL.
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
                                        // Whole-text match ignoring case on the four session
                                        // texts.
                                        if (status_text.equalsIgnoreCase(
                                                "Expired session.")
                                                || status_text.equalsIgnoreCase(
                                                "Expired session")
                                                || status_text.equalsIgnoreCase(
                                                "session expire error")
                                                || status_text.equalsIgnoreCase(
                                                "Invalid session")){
                                            // A match logs out and suppresses the callback.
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
                                // All other replies arrive with 200.
                                callback.getResult_Callback(response.toString(), 200);
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Only logged; the callback is not told about errors.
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
                    // Header sources: both preference values, the cached pair, then the first
                    // account's keys.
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
                                                // A missing user_id throws here and leaves hexa_id
                                                // at its preference value.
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
                                // Only the session is cached from account keys.
                                SESSION_ID_INIT = session_id;
                            }
                        }
                    }else {
                        headers.put("session_id", session_id);
                        headers.put("hexa_id", hexa_id);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        // Both cached values refreshed from preferences.
                        SESSION_ID_INIT = session_id;
                        HEXA_ID_INIT = hexa_id;
                    }
                    return headers;
                }
            };

            // 120000 ms, one attempt, then queued through a different queue method from the other
            // header-based requests.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2*60*1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueueHttpOld(jsonObjReq);
        }
    }

    /**
     * GETs pathPrefix + actualAPI + param on the versioned base with session headers and a
     * spinner. Replies follow the session-expiry logout rule; other replies give 200 and errors
     * give their toString with 400 after the spinner is hidden.
     */
    public void makeJsonObjectRequestOTPGetRevisit(final Context context,
                                                   final JSONObject actualJson,
                                                   final String actualAPI,
                                                   final String pathPrefix,
                                                   final String TAG,
                                                   final String param,
                                                   final ApiResultCallback callback) {

        try {
            // The calling thread pauses for 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {
        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        try {
            if (actualJson != null) {
                if (!actualJson.has("timezone")) {
                    // The time zone key is added only when absent.
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline: alert plus "network error" with 410.
        if (!Config.isNetworkConnected(context)) {

            Config.showOkAlert(
                    context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner),
                    null, false, 4);

            callback.getResult_Callback("network error", 410);
        } else {

            // A rejected body returns with a warning and no callback.
            if(actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                return;
            }

            this.context = context;
            this.actualAPI = actualAPI;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = actualJson;

            // Pieces are joined without separators, e.g. prefix "p/", API "q" and param "?id=7"
            // give the base followed by "p/q?id=7".
            String finalUrl = "https://web.example-host.example:8084/v1/" + pathPrefix + actualAPI + param;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.GET,
                    finalUrl,
                    actualJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                // Hidden before the session check.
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
                                        // Whole-text match ignoring case on the four session
                                        // texts.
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
                                // All other replies arrive with 200.
                                callback.getResult_Callback(response.toString(), 200);
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        // Hidden before reporting the error.
                        hideProgressDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // Logging only; every branch leads to the same 400 callback.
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

                    try {
                        error.printStackTrace();
                        Log.v(TAG, "Error: " +  error.getMessage() +
                                " ");
                        // The error text with 400, after the message is logged under TAG.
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
                    // Header sources: both preference values, the cached pair, then the first
                    // account's keys.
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
                                                // A missing user_id throws here and leaves hexa_id
                                                // at its preference value.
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
                                // Only the session is cached from account keys.
                                SESSION_ID_INIT = session_id;
                            }
                        }
                    }else {
                        headers.put("session_id", session_id);
                        headers.put("hexa_id", hexa_id);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank");
                        // Both cached values refreshed from preferences.
                        SESSION_ID_INIT = session_id;
                        HEXA_ID_INIT = hexa_id;
                    }
                    return headers;
                }
            };

            // 120000 ms, one attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2*60*1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);

            try{
                // Shown after queuing; the listeners above hide it.
                showProgressDialog(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * GETs methodName + relativeURL + key with session headers and no spinner. The URL starts with
     * methodName, and only relativeURL is recorded as actualAPI. Replies follow the session-expiry
     * logout rule; errors reach the callback with 400.
     */
    public void makeJsonObjectRequestOTPGetRevisitWithoutProgress(final Context context, final JSONObject jobj, String relativeURL,
                                                                  String methodName, final String TAG, final String key, final ApiResultCallback callback) {

        try {
            // The calling thread pauses for 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {

        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        if (jobj != null) {
            try {
                if (!jobj.has("timezone")) {
                    // The time zone key is added only when absent.
                    jobj.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Joined without separators, e.g. methodName "m/", relativeURL "r/" and key "7" give the
        // base followed by "m/r/7".
        String apiUrl = "https://api.host.example:8084/v1/" + methodName + relativeURL + key;

        // Connectivity is checked after the URL is built but before anything is recorded.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
            return;
        }

        // A rejected body returns with a warning and no callback.
        if (jobj != null && Config.stringContainsItemFromList(jobj.toString())) {
            // Show Special Character alert
            Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            return;
        }

        this.context = context;
        this.actualAPI = relativeURL;
        this.actualCallback = callback;
        this.ActualTag = TAG;
        this.actualJson = jobj;

        // GET with jobj passed as the body argument.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                apiUrl, jobj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Stays true unless a session-expiry text matches; no spinner is hidden here.
                boolean toUpdateUI = true;
                try {
                    XmppConnectionService xmppService = XmppConnectionService.getInstance();
                    String status_text = "";

                    if (response != null && response.has("status_text")) {
                        status_text = response.getString("status_text");

                        // Whole-text match ignoring case on the four session texts.
                        if (status_text.equalsIgnoreCase("Expired session.") || status_text.equalsIgnoreCase("Expired session") || status_text.equalsIgnoreCase("session expire error") || status_text.equalsIgnoreCase("Invalid session")) {
                            toUpdateUI = false;
                            try {
                                if (xmppService != null) {
                                    // Instance-qualified call; the else branch makes the same call
                                    // statically.
                                    xmppService.performLogoutOperations(context, 1);
                                } else {
                                    XmppConnectionService.performLogoutOperations(context, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (toUpdateUI) {
                    // All other replies arrive with 200.
                    callback.getResult_Callback(response.toString(), 200);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // Logging only; every branch leads to the same 400 callback.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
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

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    error.printStackTrace();
                    Log.v(TAG, "Error: " + error.getMessage() + " ");
                    // Errors pass their toString with 400; no spinner is hidden.
                    callback.getResult_Callback(error.toString(), 400);

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    callback.getResult_Callback(error.toString(), 400);

                }

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String session_id = "";
                String user_id = "";
                SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

                try {
                    session_id = sp != null ? sp.getString("session_id", "") : "";
                    user_id = sp != null ? sp.getString("user_id", "") : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Condition inverted compared with most other methods, but the order is the same:
                // preferences, then the cached pair, then the first account.
                if (session_id == null || session_id.trim().equalsIgnoreCase("") || user_id == null || user_id.trim().equalsIgnoreCase("")) {
                    // The account lookup runs only when the cached pair is incomplete.
                    if (SESSION_ID_INIT == null || SESSION_ID_INIT.trim().equals("") || HEXA_ID_INIT == null || HEXA_ID_INIT.trim().equals("")) {
                        // Fall back to the keys stored on the first account
                        try {
                            XmppConnectionService xmppService = XmppConnectionService.getInstance();
                            if (xmppService != null && xmppService.getAccounts() != null && xmppService.getAccounts().size() > 0 && xmppService.getAccounts().get(0) != null) {
                                Account account = xmppService.getAccounts().get(0);
                                JSONObject accountKeys = account.getKeys();
                                if (accountKeys != null && accountKeys.length() > 0 && accountKeys.has("session_id")) {
                                    session_id = accountKeys.getString("session_id");
                                    // A missing user_id throws here and leaves user_id at its
                                    // preference value.
                                    user_id = accountKeys.getString("user_id");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (session_id == null || session_id.trim().equalsIgnoreCase("") || user_id == null || user_id.trim().equalsIgnoreCase("")) {
                            Log.v("Request KG", "Session Id is blank");
                        } else {
                            headers.put("session_id", session_id);
                            headers.put("hexa_id", user_id);
                            headers.put("Accept", "application/json");
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");
                            // Only the session is cached from account keys.
                            SESSION_ID_INIT = session_id;

                            Log.v("Request KG", "Session Id is NOT blank Account");
                        }
                    } else {
                        // The complete cached pair is used as is.
                        headers.put("session_id", SESSION_ID_INIT);
                        headers.put("hexa_id", HEXA_ID_INIT);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                    }
                } else {
                    headers.put("session_id", session_id);
                    headers.put("hexa_id", user_id);
                    headers.put("user_agent", "0");
                    headers.put("Content-Type", "application/json");
                    Log.v("Request KG", "Session Id is NOT blank");
                    // Both cached values refreshed from preferences.
                    SESSION_ID_INIT = session_id;
                    HEXA_ID_INIT = user_id;
                }
                return headers;
            }
        };
        // 120 * 1000 = 120000 ms, one attempt.
        int MY_SOCKET_TIMEOUT_MS = 120 * 1000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjectRequest);
    }


    /**
     * Same as makeJsonObjectRequestOTPGetRevisitWithoutProgress, but sent with DELETE and with a
     * spinner shown after queuing and hidden on reply or error.
     */
    public void makeJsonObjectRequestOTPDelete(final Context context, final JSONObject jobj, String relativeURL,
                                               String methodName, final String TAG, final String key, final ApiResultCallback callback) {

        try {
            // The calling thread pauses for 400 ms.
            Thread.sleep(400);
        } catch (Exception e) {

        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        if (jobj != null) {
            try {
                if (!jobj.has("timezone")) {
                    // The time zone key is added only when absent.
                    jobj.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Joined as methodName + relativeURL + key, in that order.
        String apiUrl = "https://api.host.example:8084/v1/" + methodName + relativeURL + key;

        // Offline: alert plus "network error" with 410.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
            return;
        }

        // A rejected body returns with a warning and no callback.
        if (jobj != null && Config.stringContainsItemFromList(jobj.toString())) {
            // Show Special Character alert
            Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            return;
        }

        this.context = context;
        this.actualAPI = relativeURL;
        this.actualCallback = callback;
        this.ActualTag = TAG;
        this.actualJson = jobj;

        // DELETE with jobj passed as the body argument.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE,
                apiUrl, jobj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hidden before the session check.
                    hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean toUpdateUI = true;
                try {
                    XmppConnectionService xmppService = XmppConnectionService.getInstance();
                    String status_text = "";

                    if (response != null && response.has("status_text")) {
                        status_text = response.getString("status_text");

                        // Whole-text match ignoring case on the four session texts.
                        if (status_text.equalsIgnoreCase("Expired session.") || status_text.equalsIgnoreCase("Expired session") || status_text.equalsIgnoreCase("session expire error") || status_text.equalsIgnoreCase("Invalid session")) {
                            toUpdateUI = false;
                            try {
                                if (xmppService != null) {
                                    xmppService.performLogoutOperations(context, 1);
                                } else {
                                    XmppConnectionService.performLogoutOperations(context, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (toUpdateUI) {
                    // All other replies arrive with 200.
                    callback.getResult_Callback(response.toString(), 200);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // Hidden before reporting the error.
                    hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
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

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    error.printStackTrace();
                    // Errors pass their toString with 400.
                    callback.getResult_Callback(error.toString(), 400);

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    callback.getResult_Callback(error.toString(), 400);

                }

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                String session_id = "";
                String user_id = "";
                SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

                try {
                    session_id = sp != null ? sp.getString("session_id", "") : "";
                    user_id = sp != null ? sp.getString("user_id", "") : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Header sources: both preference values, then the cached pair, then the first
                // account's keys.
                if (session_id == null || session_id.trim().equalsIgnoreCase("") || user_id == null || user_id.trim().equalsIgnoreCase("")) {
                    if (SESSION_ID_INIT == null || SESSION_ID_INIT.trim().equals("") || HEXA_ID_INIT == null || HEXA_ID_INIT.trim().equals("")) {
                        // Fall back to the keys stored on the first account
                        try {
                            XmppConnectionService xmppService = XmppConnectionService.getInstance();
                            if (xmppService != null && xmppService.getAccounts() != null && xmppService.getAccounts().size() > 0 && xmppService.getAccounts().get(0) != null) {
                                Account account = xmppService.getAccounts().get(0);
                                JSONObject accountKeys = account.getKeys();
                                if (accountKeys != null && accountKeys.length() > 0 && accountKeys.has("session_id")) {
                                    session_id = accountKeys.getString("session_id");
                                    // A missing user_id throws here and leaves user_id at its
                                    // preference value.
                                    user_id = accountKeys.getString("user_id");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (session_id == null || session_id.trim().equalsIgnoreCase("") || user_id == null || user_id.trim().equalsIgnoreCase("")) {
                            Log.v("Request KG", "Session Id is blank");
                        } else {
                            headers.put("session_id", session_id);
                            headers.put("hexa_id", user_id);
                            headers.put("Accept", "application/json");
                            headers.put("Content-Type", "application/json");
                            headers.put("user_agent", "0");
                            // Only the session is cached from account keys.
                            SESSION_ID_INIT = session_id;

                            Log.v("Request KG", "Session Id is NOT blank Account");
                        }
                    } else {
                        headers.put("session_id", SESSION_ID_INIT);
                        headers.put("hexa_id", HEXA_ID_INIT);
                        headers.put("user_agent", "0");
                        headers.put("Content-Type", "application/json");
                        Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                    }
                } else {
                    headers.put("session_id", session_id);
                    headers.put("hexa_id", user_id);
                    headers.put("user_agent", "0");
                    headers.put("Content-Type", "application/json");
                    Log.v("Request KG", "Session Id is NOT blank");
                    // Both cached values refreshed from preferences.
                    SESSION_ID_INIT = session_id;
                    HEXA_ID_INIT = user_id;
                }
                return headers;
            }
        };
        // 120 * 1000 = 120000 ms, one attempt.
        int MY_SOCKET_TIMEOUT_MS = 120 * 1000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjectRequest);
        try {
            // Shown after queuing; the listeners above hide it.
            showProgressDialog(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
