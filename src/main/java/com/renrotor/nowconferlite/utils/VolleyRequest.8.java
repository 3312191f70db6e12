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
 * Builds authenticated JSON requests against the fixed API host and hands them to the
 * application's HTTP queue. Results reach ApiResultCallback as a string plus a code: 200 for a
 * response, 400 for a request error, 410 when offline.
 */
public class VolleyRequest {

    Context context;
    ApiResultCallback actualCallback;
    String ActualTag;
    String actualAPI;
    JSONObject actualJson;
    public static String SESSION_ID_INIT = "";
    public static String HEXA_ID_INIT = "";
    SecuredSharedPreferences sp;

    /**
     * Sends a GET with jobj as body and no progress dialog. Session expiry in the response
     * triggers logout instead of a callback.
     */
    public void makeJsonObjectRequestOTPGetRevisitWithoutProgress(final Context context, final JSONObject jobj, String relativeURL,
                                                                  String methodName, final String TAG, final String key, final ApiResultCallback callback) {

        try {
            // Every call blocks the calling thread for 400 ms before any check. An interruption is
            // ignored and the call carries on.
            Thread.sleep(400);
        } catch (Exception e) {

        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        if (jobj != null) {
            try {
                // A timezone the caller already set is kept. Otherwise the caller's own JSONObject
                // is changed in place.
                if (!jobj.has("timezone")) {
                    jobj.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The parts are joined with no separator, so callers must supply their own slashes:
        // methodName "a/", relativeURL "b/" and key "7" give ".../v1/a/b/7".
        String apiUrl = "https://api.host.example:8084/v1/" + methodName + relativeURL + key;

        // When offline, an alert is shown and the callback gets code 410 at once. Nothing is
        // queued.
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
            return;
        }

        // The check runs on the serialized body, after the timezone was added. On a match the
        // request is dropped and the callback is never called, so callers cannot rely on always
        // getting a result.
        if (jobj != null && Config.stringContainsItemFromList(jobj.toString())) {
            // Show Special Character alert
            Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            return;
        }

        // These fields are set only after both early exits pass, and each call overwrites them
        // with the latest request.
        this.context = context;
        this.actualAPI = relativeURL;
        this.actualCallback = callback;
        this.ActualTag = TAG;
        this.actualJson = jobj;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                apiUrl, jobj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                boolean toUpdateUI = true;
                try {
                    XmppConnectionService xmppService = XmppConnectionService.getInstance();
                    String status_text = "";

                    if (response != null && response.has("status_text")) {
                        status_text = response.getString("status_text");

                        // These four status texts are matched case-insensitively and mean the
                        // session has ended. The app logs out and the callback is never invoked
                        // for this response.
                        if (status_text.equalsIgnoreCase("Expired session.") || status_text.equalsIgnoreCase("Expired session") || status_text.equalsIgnoreCase("session expire error") || status_text.equalsIgnoreCase("Invalid session")) {
                            toUpdateUI = false;
                            try {
                                // When no service instance exists, logout goes through the
                                // class-level call so it still happens.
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
                // Any other response, whatever its status_text, is passed on with code 200.
                if (toUpdateUI) {
                    callback.getResult_Callback(response.toString(), 200);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // These branches only log empty strings, so the error type does not change the
                    // outcome. Every failure reaches the callback as code 400 with
                    // error.toString().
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

                // The session headers come from the first of three sources whose pair is non-blank
                // (whitespace-only counts as blank): preferences, then the static
                // SESSION_ID_INIT/HEXA_ID_INIT cache, then the keys of the first account. If none
                // has both values, the map stays empty and the request goes out with no session
                // headers.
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
                                    user_id = accountKeys.getString("user_id");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This path caches only SESSION_ID_INIT. HEXA_ID_INIT stays blank, so
                        // later requests without stored preferences repeat the account lookup.
                        if (session_id == null || session_id.trim().equalsIgnoreCase("") || user_id == null || user_id.trim().equalsIgnoreCase("")) {
                            Log.v("Request KG", "Session Id is blank");
                        } else {
                            headers.put("session_id", session_id);
                            headers.put("hexa_id", user_id);
                            headers.put("Accept", "application/json");
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");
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
                    SESSION_ID_INIT = session_id;
                    HEXA_ID_INIT = user_id;
                }
                return headers;
            }
        };
        // Each attempt waits up to 120 s. With zero retries the request is never re-sent, so the
        // backoff multiplier has no effect.
        int MY_SOCKET_TIMEOUT_MS = 120 * 1000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjectRequest);
    }


    /**
     * Sends a DELETE that works like the GET variant. It also shows a progress dialog while the
     * request is pending.
     */
    public void makeJsonObjectRequestOTPDelete(final Context context, final JSONObject jobj, String relativeURL,
                                               String methodName, final String TAG, final String key, final ApiResultCallback callback) {

        try {
            Thread.sleep(400);
        } catch (Exception e) {

        }

        this.sp = NowConferApplication.getSecuredSharedPreferences();

        if (jobj != null) {
            try {
                if (!jobj.has("timezone")) {
                    jobj.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String apiUrl = "https://api.host.example:8084/v1/" + methodName + relativeURL + key;

        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
            return;
        }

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

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE,
                apiUrl, jobj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is hidden before any other handling, so it closes even when
                    // logout suppresses the callback.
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
                    callback.getResult_Callback(response.toString(), 200);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // The dialog is hidden on failure as well, so it never outlives the request.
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
                    SESSION_ID_INIT = session_id;
                    HEXA_ID_INIT = user_id;
                }
                return headers;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 120 * 1000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjectRequest);
        // The dialog is shown only after the request is queued. The offline and special-character
        // exits return earlier and never show it.
        try {
            showProgressDialog(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
