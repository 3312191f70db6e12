package com.renrotor.nowconferlite.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.NowConferService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends POST requests with Volley and reports each result through ApiResultCallback as a text plus
 * a code. 200 marks a reply and 400 an error, while 303, 402 or 410 mark being offline, depending
 * on the method. Each method picks its own base path, session fields, dialogs and failure
 * handling.
 */
public class VolleyRequest {

    /**
     * These fields keep only the most recent call's values. Every request method overwrites them
     * before queuing, so one instance reflects whichever request was started last.
     */
    Context context;
    String actualAPI;
    String ActualTag;
    JSONObject actualJson;
    ApiResultCallback actualCallback;
    private Dialog d;
    SecuredSharedPreferences sp;


    /**
     * Posts object to the api base path with the session fields added. showDialog controls every
     * progress dialog, alert and warning, and also the emit after a reply.
     */
    public void makeRequestSaveContacts(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback, final boolean showDialog) {
        sp= NowConferApplication.getSecuredSharedPreferences();
        try {
            if (!Config.isNetworkConnected(context)) {
                if(showDialog) {
                    Config.showOkAlert(context, "Something went wrong",
                            context.getResources().getString(R.string.network_error_inner), null, false, 4);
                }
                // Offline reports code 303 with the text "network error". The alert appears only
                // when showDialog is set, while the callback is always called.
                callback.getResult_Callback("network error", 303);
            } else {
                if(showDialog)
                showProgressDialog(context);
                // This is the caller's own object, not a copy, so the session fields put below
                // also appear in the JSON the caller still holds. put replaces any existing
                // "session_id" or "login_employee_id" key.
                JSONObject jsonObject = object;
                try {
                    // If a put fails, the body is sent without that field and the error is only
                    // printed.
                    jsonObject.put("session_id", sp.getString("session_id", ""));
                    jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the session fields are added, so the check covers the whole
                // serialised body including them. On a match nothing is sent and the callback is
                // never called.
                if (Config.stringContainsItemFromList(jsonObject.toString())) {
                    if(showDialog) {
                        hideProgressDialog();
                        Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
                    }
                    return;
                } else {
                    // The fields are set only after all checks pass, so a rejected call leaves the
                    // previous request's values in place.
                    this.context = context;
                    actualAPI=APIName;
                    actualCallback=callback;
                    ActualTag=TAG;
                    actualJson=jsonObject;
                    String  SERVER_URL="https://server.example:5000/api/";
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                            SERVER_URL+APIName, actualJson,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Runs on every reply when showDialog is set, before the
                                    // status is checked, so failures and session expiry also
                                    // trigger the emit and the flag. commit() writes
                                    // synchronously.
                                    if(showDialog){
                                        NowConferService.emitMyInfo();
                                         SharedPreferences settings = context.getSharedPreferences("NOWCONFER", 0);
                                        settings.edit().putBoolean("isfirstemit",true).commit();
                                    }
                                    // Here "Session Expired" only has to appear somewhere inside
                                    // status_text, while the other methods require the whole text
                                    // to equal it, ignoring case. On this path the callback is not
                                    // called and the re-login takes over.
                                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                                        JSONObject j1 = getloginJson();
                                        makeJsonObjectRequest_ReLogin(context, j1, "login", 4);
                                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                                        hideProgressDialog();
                                        if (response.optString("status_text") != null && !response.optString("status_text").equals("") && showDialog) {
                                            Config.showWarningText(context, response.optString("status"), response.optString("status_text"));
                                        }

                                    } else {
                                        hideProgressDialog();
                                        callback.getResult_Callback(response.toString(), 200);
                                    }
                                }


                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Same emit and flag as on success, so a failed request still sets
                                // isfirstemit to true when showDialog is set.
                                if(showDialog){
                                    NowConferService.emitMyInfo();
                                    SharedPreferences settings = context.getSharedPreferences("NOWCONFER", 0);
                                    settings.edit().putBoolean("isfirstemit",true).commit();
                                }
                                hideProgressDialog();

                                // Errors are told apart by their text. A message containing
                                // "timeout" or "noconnectionerror", ignoring case, counts as a
                                // network problem, and anything else is shown as a server error.
                                // No error path here calls the callback.
                                if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                                    if(showDialog)
                                    Config.showOkAlert(context, "Something went wrong",
                                            context.getResources().getString(R.string.network_error_inner), null, false, 4);
                                } else {
                                    if (error.networkResponse != null) {
                                        if(showDialog)
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                    } else {
                                        if(showDialog)
                                        Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
                                    }
                                }

                            } catch (Resources.NotFoundException e) {
                                // Reached when one of the string resources above cannot be found.
                                e.printStackTrace();
                                Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                            }

                        }
                    });
                    // Timeout is 120000 ms, that is 120 seconds, with 0 retries, so each POST goes
                    // out once. With no retry the backoff multiplier never applies.
                    jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                            120000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Adding request to request queue
                    NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
                }

            }
        } catch (Resources.NotFoundException e) {
            // Any exception raised while building or queuing the request ends here and is only
            // printed. The callback is not called.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // POST CALL for login api
    public void makeJsonObjectRequestLogin(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // The body is sent as given, without session_id or login_employee_id, and no progress
        // dialog is shown.
        sp= NowConferApplication.getSecuredSharedPreferences();
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
            // Offline reports 410 here, not the 303 used by the other methods that show an alert.
            callback.getResult_Callback("network error", 410);
        } else {
            final JSONObject jsonObject = object;
            if (Config.stringContainsItemFromList(jsonObject.toString())) {
                // On a special-character match the user is warned and the callback is never
                // called.
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {

                this.context = context;
                actualAPI=APIName;
                actualCallback=callback;
                ActualTag=TAG;
                actualJson=jsonObject;
                String  SERVER_URL="https://server.example:5000/api/";
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        SERVER_URL+APIName, object,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // Every reply is passed on as 200, whatever its status field says.
                                // The caller must check the status itself.
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // Errors reach the caller as 400 with the error's text, and no dialog
                            // is shown.
                            callback.getResult_Callback(error.toString(), 400);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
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
        // Posts to the callback base path instead of the api one. Offline shows an alert but never
        // calls the callback.
        sp= NowConferApplication.getSecuredSharedPreferences();
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
        } else {
            // Showing progress dialog before making http request
            showProgressDialog(context);
            final JSONObject jsonObject = object;
            try {
                jsonObject.put("session_id", sp.getString("session_id", ""));
                jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (Config.stringContainsItemFromList(jsonObject.toString())) {
                hideProgressDialog();
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {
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
                                // Only an exact "Session Expired", ignoring case, triggers
                                // re-login. Any other reply, failure included, reaches the
                                // callback as 200.
                                if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                    JSONObject j1 = getloginJson();
                                    makeJsonObjectRequest_ReLogin(context, j1, "login", 1);


                                } else {
                                    hideProgressDialog();
                                    callback.getResult_Callback(response.toString(), 200);

                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        hideProgressDialog();
                        // The callback runs before the alert or warning is shown.
                        callback.getResult_Callback(error.toString(), 400);
                        if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                            Config.showOkAlert(context, "Something went wrong",
                                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
                        } else {
                            Config.showWarningText(context, "", context.getResources().getString(R.string.server_error));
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

    //POST CALL TOASTMASSAGE HIDDEN
    public void makeJsonObjectRequestWithoutdialog(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // Has no connectivity check, no special-character check and no dialog, so the request is
        // queued even when offline.
        sp= NowConferApplication.getSecuredSharedPreferences();
        JSONObject jsonObject = object;
        try {
            jsonObject.put("session_id", sp.getString("session_id", ""));
            jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

                        if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                            JSONObject j1 = getloginJson();
                            makeJsonObjectRequest_ReLogin(context, j1, "login", 2);

                        } else {
                            // Failure replies other than session expiry are dropped without
                            // calling the callback.
                            if (!response.optString("status").equalsIgnoreCase("failure")) {
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged and the callback is never called, so the caller gets no
                // result on a timeout or server error.
                Log.d(TAG, "Error: " + error.toString() + "hello");

            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);


    }

    //POST CALL TOASTMASSAGE with success;
    public void makeJsonObjectRequestWithoutdialog_callbackToast(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // Offline shows a short toast and reports 402 with an empty text.
        if (!Config.isNetworkConnected(context)) {
            SafeToast.makeText(context, context.getResources().getString(R.string.network_error_inner), Toast.LENGTH_SHORT).show();
            callback.getResult_Callback("", 402);

        } else {
            sp = NowConferApplication.getSecuredSharedPreferences();
            JSONObject jsonObject = object;
            try {
                jsonObject.put("session_id", sp.getString("session_id", ""));
                jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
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

                            if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                JSONObject j1 = getloginJson();
                                makeJsonObjectRequest_ReLogin(context, j1, "login", 2);

                            } else if (!response.optString("status").equalsIgnoreCase("failure")) {
                                callback.getResult_Callback(response.toString(), 200);
                            } else {
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The callback gets 400 first. The toast then tells network errors from server
                    // errors by the same text match used elsewhere.
                    callback.getResult_Callback(error.toString(), 400);
                    if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                        SafeToast.makeText(context, context.getResources().getString(R.string.network_error_inner), Toast.LENGTH_SHORT).show();
                    } else {
                        SafeToast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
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

    //POST CALL
    public void makeJsonObjectRequestWithoutdialog_APIcallback(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // Shows no toast or dialog. Offline reports 402 with an empty text.
        if (!Config.isNetworkConnected(context)) {
            callback.getResult_Callback("", 402);

        } else {
            sp= NowConferApplication.getSecuredSharedPreferences();
            JSONObject jsonObject = object;
            try {
                jsonObject.put("session_id", sp.getString("session_id", ""));
                jsonObject.put("login_employee_id", sp.getString("employee_id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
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

                            if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                JSONObject j1 = getloginJson();
                                makeJsonObjectRequest_ReLogin(context, j1, "login", 2);

                            } else {
                                callback.getResult_Callback(response.toString(), 200);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts and missing connections map to 402 with an empty text, the same as
                    // being offline before sending, so a caller sees one code for both. Other
                    // errors come as 400 with the error text.
                    if (error != null && error.toString().length() > 0 && (error.toString().toLowerCase().contains("timeout") || error.toString().toLowerCase().contains("noconnectionerror"))) {
                        callback.getResult_Callback("", 402);
                    } else {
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

    // POST CALL Without progess dialog
    public void makeJsonObjectRequestWithoutdialogCallback(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        // Posts the object unchanged to the callback base path, with no session fields, no
        // connectivity check and no dialog.
        sp= NowConferApplication.getSecuredSharedPreferences();

        JSONObject jsonObject = object;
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
                            // A reply without a status field reaches no callback. A status of
                            // "success", in any case, gives 200 and any other value gives 400. An
                            // exception while reading it is printed and leaves the callback
                            // uncalled.
                            if (response.opt("status") != null) {
                                if (response.getString("status").equalsIgnoreCase("success")) {
                                    callback.getResult_Callback(response.toString(), 200);
                                } else {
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
     * Works like the method above, but on the api base path and with re-login on an expired
     * session. The body still gets no session fields.
     */
    public void makeJsonObjectRequestWithoutdialogCallback1(final Context context, JSONObject object, final String APIName, final String TAG, final ApiResultCallback callback) {
        sp= NowConferApplication.getSecuredSharedPreferences();

        JSONObject jsonObject = object;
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
                            if (response.opt("status") != null) {
                                if (response.getString("status").equalsIgnoreCase("success")) {
                                    callback.getResult_Callback(response.toString(), 200);
                                }else if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").equalsIgnoreCase("Session Expired")) {
                                    JSONObject j1 = getloginJson();
                                    makeJsonObjectRequest_ReLogin(context, j1, "login", 2);

                                }
                                else {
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
     * This sends a POST with no body to the callback base path. The raw response text is passed on
     * unparsed.
     */
    public void makeJsonObjectRequest_get(final Context context, final String APIName, final String TAG, final ApiResultCallback callback) throws JSONException {
        sp= NowConferApplication.getSecuredSharedPreferences();
        String SERVER_URL="https://server.example:5000/callback/";
        String SERVER_URL1 = SERVER_URL + APIName;
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
            // Offline reports 303 with the text "network error" after the alert.
            callback.getResult_Callback("network error", 303);

        } else {
            StringRequest stringObjReq = new StringRequest(Request.Method.POST,SERVER_URL1,  new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    callback.getResult_Callback(response, 200);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are passed on as 400 with the error text. A null error is ignored and
                    // reaches no callback.
                    if (error != null) {
                        callback.getResult_Callback("" + error.toString(), 400);
                    }
                }
            });
            stringObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueue(stringObjReq);
        }
    }

    /**
     * Works like the method above, with a progress dialog shown from queuing until the reply or
     * error arrives.
     */
    public void makeJsonObjectRequest_get_wirhProgressBar(final Context context, final String APIName, final String TAG, final ApiResultCallback callback) throws JSONException {
        sp= NowConferApplication.getSecuredSharedPreferences();
        String  SERVER_URL="https://server.example:5000/callback/";
        String SERVER_URL1 = SERVER_URL + APIName;
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong",
                    context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 303);

        } else {
            showProgressDialog(context);
            StringRequest stringObjReq = new StringRequest(Request.Method.POST,SERVER_URL1,  new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    callback.getResult_Callback(response, 200);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    if (error != null) {
                        callback.getResult_Callback("" + error.toString(), 400);
                    }
                }
            });
            stringObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            NowConferApplication.getInstance().addToRequestQueue(stringObjReq);
        }
    }

}
