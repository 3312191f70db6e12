package com.renrotor.nowconferlite.utils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
import com.renrotor.nowconferlite.services.XmppConnectionService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Volley requests that carry the user's session headers and reports every outcome through
 * ApiResultCallback as a (text, code) pair.
 */
public class VolleyRequest {

    /**
     * Shared by every instance and written from getHeaders on the network thread. Requests fall
     * back to this cache whenever secure preferences hold no session.
     */
    public static String SESSION_ID_INIT = "";
    public static String HEXA_ID_INIT = "";
    Context context;

    JSONObject actualJson;
    String actualAPI;
    ApiResultCallback actualCallback;
    String ActualTag;

    SecuredSharedPreferences sp;


    /**
     * Posts the bitmap as a multipart "file" part. The callback gets the response JSON with code
     * 200, or the error text with code 400.
     */
    public void uploadBitmap(final Bitmap bitmap, final String url, final ApiResultCallback callback) {

        try {
            // Blocks the calling thread for 400 ms before the request is built and queued.
            Thread.sleep(400);
        } catch (Exception e) {
            e.printStackTrace();
        }


        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The raw bytes are decoded with the platform default charset. If the
                            // body is not a JSON object, the exception is caught, the progress
                            // dialog stays up and the callback is never called.
                            JSONObject obj = new JSONObject(new String(response.data));

                            try {
                                hideProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The callback receives the re-serialised JSON, not the raw body text.
                            callback.getResult_Callback(obj.toString(), 200);
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                            callback.getResult_Callback(error.toString(), 400);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            // If the callback throws Resources.NotFoundException, it is called a
                            // second time with the same arguments.
                            callback.getResult_Callback(error.toString(), 400);
                        }
                    }
                }) {

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file name is the current time in milliseconds plus ".png", e.g.
                // 1700000000000.png. Two uploads in the same millisecond get the same name.
                long imagename = System.currentTimeMillis();
                params.put("file", new DataPart(imagename + ".png", com.renrotor.nowconferlite.utilsnew.Utility.getFileDataFromDrawable(bitmap)));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();

                String sessionId = "";
                String hexaId = "";

                try {
                    // The stored "user_id" value is the one sent as the "hexa_id" header.
                    sessionId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("session_id", "") : "";
                    hexaId = (securedSharedPreferences != null) ? securedSharedPreferences.getString("user_id", "") : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Headers come from the first source holding both values: secure preferences, then
                // the static cache, then the keys of the first XMPP account. If all three are
                // blank the map stays empty and the request is still sent, just without session
                // headers.
                if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                    // Fall back to the session cached by an earlier request
                    if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {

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

                                        JSONObject keyObj = xmppConnectionService.getAccounts().get(0).getKeys();

                                        // If "session_id" exists but "user_id" does not, getString
                                        // throws after sessionId is already set. The catch leaves
                                        // hexaId blank, so no headers are added.
                                        if (keyObj != null && keyObj.length() > 0 && keyObj.has("session_id")) {
                                            sessionId = keyObj.getString("session_id");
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
                            // The Accept header is added only when the session comes from the
                            // account keys.
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", hexaId);
                            headers.put("Accept", "application/json");
                            headers.put("user_agent", "0");
                            Log.v("Request KG", "Session Id is NOT blank Account");

                            // Only the session id is cached on this path; HEXA_ID_INIT keeps its
                            // old value, so while it is blank later requests skip the cache and
                            // query the account again.
                            SESSION_ID_INIT = sessionId;
                        }
                    }

                } else {
                    headers.put("session_id", sessionId);
                    headers.put("hexa_id", hexaId);
                    headers.put("user_agent", "0");
                    Log.v("Request KG", "Session Id is NOT blank");

                    SESSION_ID_INIT = sessionId;
                    HEXA_ID_INIT = hexaId;


                }

                return headers;
            }

        };

        // 120000 ms socket timeout with 0 retries, so one attempt waiting up to 120 s. The backoff
        // multiplier of 1 has no effect without retries.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));
    /*adding the request to volley */
        NowConferApplication.getInstance().addToRequestQueueHttp(volleyMultipartRequest);
    }


    /**
     * Fetches the device's public IP as plain text from a public lookup service. If there is no
     * network, an alert is shown and code 303 is returned without a request.
     */
    public void makeJsonObjectRequest_ipAddress(final Context context, final ApiResultCallback callback) throws JSONException {

        sp = NowConferApplication.getSecuredSharedPreferences();

        if (Config.isNetworkConnected(context)) {
            String REQUEST_URL = "http://checkip.amazonaws.com/";

            StringRequest stringRequest = new StringRequest(Request.Method.GET, REQUEST_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    callback.getResult_Callback(response, 200);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // getMessage may be null, so the callback can receive a null text with code
                    // 400.
                    callback.getResult_Callback(volleyError.getMessage(), 400);
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));

            /*adding the request to volley */
            NowConferApplication.getInstance().addToRequestQueue(stringRequest);

        } else {

            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);

            // Result codes used by this class: 200 success, 400 Volley error, and for no network
            // 303 here and 410 in the logout and relogin calls.
            callback.getResult_Callback("network error", 303);
        }
    }


    /**
     * Sends a GET with the JSON as the body. On success the progress dialog is hidden; on error it
     * is not.
     */
    public void makeJsonObjectRequestLogout(final Context context, final JSONObject actualJson,
                                                   final String actualAPI,
                                                   final String baseURL, final String tag,
                                                   final ApiResultCallback callback) {

        try {
            // Blocks the calling thread for 400 ms; an interrupt is ignored and the request goes
            // ahead.
            Thread.sleep(400);
        } catch (Exception e) {

        }


        sp = NowConferApplication.getSecuredSharedPreferences();

        // The timezone is added to the caller's own JSON object, even when there is no network. An
        // existing "timezone" key is never overwritten.
        if (actualJson != null) {
            try {
                if (!actualJson.has("timezone"))
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Config.isNetworkConnected(context)) {

            // When the body matches the special-character list, only a warning is shown. The
            // request is not sent and the callback is never called.
            if (actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {

                // These fields are written only when the request is actually sent, and each call
                // overwrites the previous values.
                this.context = context;
                this.actualAPI = actualAPI;
                actualCallback = callback;
                ActualTag = tag;
                this.actualJson = actualJson;

                String URL = "https://api.service.example:8084/v1/" + baseURL + actualAPI;

                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL, actualJson,
                        new com.android.volley.Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {


                                try {
                                    hideProgressDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                callback.getResult_Callback(response.toString(), 200);

                            }
                        }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Here a NotFoundException from the callback is only printed, with no
                            // second call.
                            callback.getResult_Callback(error.toString(), 400);
                        } catch (Resources.NotFoundException e) {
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


                        if (sessionId == null || sessionId.trim().equalsIgnoreCase("") || hexaId == null || hexaId.trim().equalsIgnoreCase("")) {

                            // The cached values are used only when both are non-blank, so half a
                            // cached session is never sent.
                            if (SESSION_ID_INIT != null && !SESSION_ID_INIT.trim().equals("") && HEXA_ID_INIT != null && !HEXA_ID_INIT.trim().equals("")) {
                                headers.put("session_id", SESSION_ID_INIT);
                                headers.put("hexa_id", HEXA_ID_INIT);
                                headers.put("user_agent", "0");
                                // JSON requests also send Content-Type; the multipart upload does
                                // not set it here.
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

                                    SESSION_ID_INIT = sessionId;
                                }

                            }

                        } else {
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", hexaId);
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");

                            Log.v("Request KG", "Session Id is NOT blank");
                            SESSION_ID_INIT = sessionId;
                            HEXA_ID_INIT = hexaId;

                        }

                        return headers;
                    }
                };

                //Add this line before adding this to RequestQueue
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));
                NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);

            }
        } else {
            // The alert and the 410 callback both run, so callers must not show a second network
            // error.
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);

            callback.getResult_Callback("network error", 410);

        }
    }


    /**
     * POST used to re-establish a session. A response reporting an expired or invalid session
     * triggers logout instead of the callback.
     */
    public void makeJsonObjectRequestRelogin(final Context context, final JSONObject actualJson,
                                                    final String actualAPI,
                                                    final String baseURL, final String tag,
                                                    final ApiResultCallback callback) {
        try {
            Thread.sleep(400);
        } catch (Exception e) {

        }

        sp = NowConferApplication.getSecuredSharedPreferences();

        if (actualJson != null) {
            try {
                if (!actualJson.has("timezone"))
                    actualJson.put("timezone", Config.getSystemTimeZoneName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Config.isNetworkConnected(context)) {

            if (actualJson != null && Config.stringContainsItemFromList(actualJson.toString())) {
                Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            } else {

                this.context = context;
                this.actualAPI = actualAPI;
                actualCallback = callback;
                ActualTag = tag;
                this.actualJson = actualJson;

                String URL = "https://api.service.example:8084/v1/" + baseURL + actualAPI;

                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, actualJson, new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            hideProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean flag = true;

                        try {

                            XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();

                            // A status_text matching one of these four phrases (case-insensitive)
                            // means the session has ended. The user sees a toast, logout runs, and
                            // the callback is never called for this response.
                            if (response != null && response.has("status_text")) {
                                String status = response.getString("status_text");
                                if (status.equalsIgnoreCase("Expired session.") || status.equalsIgnoreCase("Expired session")
                                        || status.equalsIgnoreCase("session expire error") || status.equalsIgnoreCase("Invalid session")) {
                                    flag = false;

                                    try {
                                        SafeToast.makeText(context, context.getResources().getString(R.string.session_expired), 1).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {

                                        if (xmppConnectionService != null) {
                                            // Both branches make the same static call, so logout
                                            // runs whether or not the service instance exists.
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


                        // The flag stays true if reading status_text throws, so the callback still
                        // gets the response.
                        if (flag) {
                            callback.getResult_Callback(response.toString(), 200);
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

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

                                    SESSION_ID_INIT = sessionId;
                                }

                            }

                        } else {
                            headers.put("session_id", sessionId);
                            headers.put("hexa_id", hexaId);
                            headers.put("user_agent", "0");
                            headers.put("Content-Type", "application/json");

                            Log.v("Request KG", "Session Id is NOT blank");
                            SESSION_ID_INIT = sessionId;
                            HEXA_ID_INIT = hexaId;

                        }

                        return headers;
                    }
                };

                //Add this line before adding this to RequestQueue
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1));
                NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);
            }
        } else {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);

            callback.getResult_Callback("network error", 410);

        }
    }
}
