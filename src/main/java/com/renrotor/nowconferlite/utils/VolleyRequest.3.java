package com.renrotor.nowconferlite.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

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
import com.renrotor.nowconferlite.entities.LoginModel;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest {
    public static String SESSION_ID_INIT = "";
    String ActualTag;
    String actualAPI;
    ApiResultCallback actualCallback;
    JSONObject actualJson;
    Context context;
    private Dialog d;
    SecuredSharedPreferences sp;

    public void makeJsonObjectRequestWithProgressBar_Get(final Context context, String APIPath, String TAG, final ApiResultCallback callback) throws JSONException {
        sp = NowConferApplication.getSecuredSharedPreferences();
        String url = "https://api.conference.example:5000/api/" + APIPath;
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 303);
        } else {
            showProgressDialog(context);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, actualJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.optString("status").equalsIgnoreCase("failure") && response.optString("status_text").contains("Session Expired")) {
                        getloginJson();
                    } else if (response.optString("status").equalsIgnoreCase("failure")) {
                        hideProgressDialog();
                        if (!(response.optString("status_text") == null || response.optString("status_text").equals(""))) {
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
                        hideProgressDialog();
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
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
            NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    private JSONObject getloginJson() {
        JSONObject json = new JSONObject();
        try {
            SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
            json.put("username", sp.getString("USERNAME", ""));
            json.put("password", sp.getString("SCU", ""));
            json.put("os", "android");
            String deviceName = Config.getDeviceName();

            try {
                if (deviceName != null) {
                    json.put("user_agent", Config.UserAgent + deviceName);
                } else {
                    json.put("user_agent", Config.UserAgent);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {
                json.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e3) {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            }

            try {
                json.put("unique_id", NowConferApplication.getMacAddr());
            } catch (JSONException e3) {
                json.put("unique_id", "");
                e3.printStackTrace();
            }
        } catch (Exception e5) {
        }

        return json;
    }

    public void makeJsonObjectRequest_ReLogin(Context context, JSONObject json, String APIPath, final int REQUEST_TYPE) {
        sp = NowConferApplication.getSecuredSharedPreferences();
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
        } else {
            String urlJsonObj = "https://api.conference.example:5000/api/" + APIPath;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlJsonObj, json, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (!response.optString("status").equalsIgnoreCase("success")) {
                            if (response.opt("status") == null || !response.getString("status").equalsIgnoreCase("failure")) {
                                context.sendBroadcast(new Intent("ACCOUNT_DELETED"));
                                return;
                            } else if (response.opt("status_code") == null || response.getInt("status_code") != 202) {
                                context.sendBroadcast(new Intent("ACCOUNT_DELETED"));
                                return;
                            } else if (response.opt("status_text") != null) {
                                new Utility().showUpdateDialog(context, response.getString("status_text"), true);
                                return;
                            } else {
                                return;
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                    try {
                        String session_id = response.getString("session_id");
                        try {
                            updateAccountDetails(response);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        NowConferApplication.getSecuredSharedPreferences().putString("session_id", session_id);
                        // Repeat the original request now that the session is renewed
                        switch (REQUEST_TYPE) {
                            case 1:
                                makeJsonObjectRequestOnCall(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case 2:
                                makeJsonObjectRequestWithoutdialog(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case 3:
                                makeJsonObjectRequest_get(context, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case 4:
                                makeJsonObjectRequest(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            case 5:
                                makeJsonObjectRequest_CompleteUrl(context, actualJson, actualAPI, "ActivityContacts", actualCallback);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e4) {
                    }
                }

            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    Config.showWarningText(context, "", context.getResources().getString(R.string.error_occured));
                }
            });
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
            NowConferApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    private void updateAccountDetails(JSONObject jsonObject) {
        try {
            LoginModel model = new Gson().fromJson(jsonObject.getJSONObject("details").toString(), LoginModel.class);
            SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
            sp.putString("employee_id", model._id);
            sp.putString("employee_name", model.employee_name);
            sp.putString("enterprise_id", model.enterprise_id);
            sp.putString("idp_privilege", "Y");
            sp.putString("country_dialer", model.country_dialer);
            sp.putString("conference_privilege", model.conference_privilege);
            sp.putString("EMAIL_ID", model.email_id);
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
            sp.putString("plivo_username", model.plivo_sip_credentials.username);
            sp.putString("plivo_password", model.plivo_sip_credentials.password);
            sp.putString("plivo_endpoint_id", model.plivo_sip_credentials.endpoint_id);
            sp.putString("plivo_uri", model.plivo_sip_credentials.sip_uri);
            sp.putString("call_mode", model.call_mode);
            sp.putBoolean("is_public", model.isPublic);
            sp.putString("freeswitch_username", model.freeswitch_sip_credentials.username);
            sp.putString("freeswitch_password", model.freeswitch_sip_credentials.password);
            sp.putBoolean("inFreeSwitchCall", false);
            if (model.audiocall_max_duration == null || model.audiocall_max_duration.equals("") || model.audiocall_max_duration.equals("0")) {
                sp.putString("audio_max_duration", "" + Config.LARGE_NUMBER);
            } else {
                sp.putString("audio_max_duration", model.audiocall_max_duration);
            }
            if (model.videocall_max_duration == null || model.videocall_max_duration.equals("") || model.videocall_max_duration.equals("0")) {
                sp.putString("video_max_duration", "" + Config.LARGE_NUMBER);
            } else {
                sp.putString("video_max_duration", model.videocall_max_duration);
            }
            if (model.audiocall_max_participants == null || model.audiocall_max_participants.equals("") || model.audiocall_max_participants.equals("0")) {
                sp.putString("audiocall_max_participants", "" + Config.LARGE_NUMBER);
            } else {
                sp.putString("audiocall_max_participants", model.audiocall_max_participants);
            }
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

            if (model.appPrivileges.equals("only_chat")) {
                sp.putBoolean("IS_CONF_ALLOWED", false);
            } else {
                sp.putBoolean("IS_CONF_ALLOWED", true);
            }

            if (model.file_formats != null) {
                Config.VALID_DOC_EXTENSIONS = model.file_formats.split(",");
            }
            if (model.size_limit != null) {
                try {
                    Config.FILE_SIZE = Long.parseLong(model.size_limit) * 1024;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Config.FILE_SIZE = 0;
                }
            }

            sp.commit();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public void showProgressDialog(Context context) {
        try {
            this.d = new Dialog(context);
            this.d.getWindow().requestFeature(1);
            View view = LayoutInflater.from(context).inflate(R.layout.progressbar_only, null);
            this.d.setContentView(view);
            this.d.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            this.d.setCancelable(false);
            this.d.setCanceledOnTouchOutside(false);
            this.d.show();
        } catch (Exception e) {
        }
    }

    public void hideProgressDialog() {
        try {
            if (this.d != null && this.d.isShowing()) {
                this.d.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeJsonObjectRequestOTPLocal(final Context context, final JSONObject json, String APIPath, String suffixURL, String TAG, final ApiResultCallback callback) {
        try {
            Thread.sleep(400);
        } catch (Exception e) {
        }
        sp = NowConferApplication.getSecuredSharedPreferences();
        if (json != null) {
            try {
                if (!json.has("timezone")) {
                    json.put("timezone", Config.getSystemTimeZoneName());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (!Config.isNetworkConnected(context)) {
            Config.showOkAlert(context, "Something went wrong", context.getResources().getString(R.string.network_error_inner), null, false, 4);
            callback.getResult_Callback("network error", 410);
            return;
        } else if (Config.stringContainsItemFromList(json.toString())) {
            Config.showWarningText(context, "", context.getString(R.string.error_text_special_chars));
            return;
        } else {
            this.context = context;
            this.actualAPI = APIPath;
            this.actualCallback = callback;
            this.ActualTag = TAG;
            this.actualJson = json;
            String urlJsonObj = "http://172.16.2.212:8083/" + suffixURL + APIPath;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlJsonObj, json, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean isContinue = true;
                    try {
                        XmppConnectionService mXmppConnectionService = XmppConnectionService.getInstance();
                        if (response != null && response.has("status_text")) {
                            String responseText = response.getString("status_text");
                            // An expired or invalid session logs the user out instead of returning the result
                            if (responseText.equalsIgnoreCase("Expired session.") || responseText.equalsIgnoreCase("Expired session") || responseText.equalsIgnoreCase("session expire error") || responseText.equalsIgnoreCase("Invalid session")) {
                                isContinue = false;
                                if (mXmppConnectionService != null) {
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
                        callback.getResult_Callback(error.toString(), 400);
                    } catch (Resources.NotFoundException e3) {
                        e3.printStackTrace();
                        callback.getResult_Callback(error.toString(), 400);
                    }
                }
            }) {
                public Map<String, String> getHeaders() throws AuthFailureError {
                    XmppConnectionService mXmppConnectionService;
                    String session_id = "";
                    Map<String, String> headers = new HashMap<>();
                    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                    try {
                        if (sp != null) {
                            session_id = sp.getString("session_id", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Session id comes from preferences, then the cached value, then the first account's keys
                    if (session_id == null || session_id.trim().equalsIgnoreCase("")) {
                        if (VolleyRequest.SESSION_ID_INIT == null || VolleyRequest.SESSION_ID_INIT.trim().equals("")) {
                            try {
                                mXmppConnectionService = XmppConnectionService.getInstance();
                                if (!(mXmppConnectionService == null || mXmppConnectionService.getAccounts() == null || mXmppConnectionService.getAccounts().size() <= 0 || mXmppConnectionService.getAccounts().get(0) == null)) {
                                    JSONObject jsonObject = ((Account) mXmppConnectionService.getAccounts().get(0)).getKeys();
                                    if (!(jsonObject == null || jsonObject.length() <= 0 || !jsonObject.has("session_id"))) {
                                        session_id = jsonObject.getString("session_id");
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            if (session_id == null || session_id.trim().equalsIgnoreCase("")) {
                                Log.v("Request KG", "Session Id is blank");
                                Log.v("Request KG URL", urlJsonObj);
                            } else {
                                headers.put("session_id", session_id);
                                headers.put("Accept", "application/json");
                                headers.put("Content-Type", "application/json");
                                Log.v("Request KG", "Session Id is NOT blank Account");
                                VolleyRequest.SESSION_ID_INIT = session_id;
                            }
                        } else {
                            headers.put("session_id", VolleyRequest.SESSION_ID_INIT);
                            Log.v("Request KG", "Session Id is NOT blank, SESSION_ID_INIT");
                        }
                    } else {
                        headers.put("session_id", session_id);
                        Log.v("Request KG", "Session Id is NOT blank");
                        VolleyRequest.SESSION_ID_INIT = session_id;
                    }
                    return headers;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
            NowConferApplication.getInstance().addToRequestQueueHttp(jsonObjReq);
            try {
                showProgressDialog(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
