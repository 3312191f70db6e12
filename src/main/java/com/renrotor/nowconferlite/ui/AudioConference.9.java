package com.renrotor.nowconferlite.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    private String LOGTAG;

    WifiManager.WifiLock mWifiLock = null;

    Socket mSocket;

    public static boolean isRunning = false;

    private ModelConferenceParams modelConference;
    /**
     * Maps employee id to the value each participant first connected on, either an email, a "+"
     * number or a SIP address.
     */
    private HashMap<String, String> hashUinqueIdsWithInitialConnectedOn;

    String instanceIdInit;

    // Set when a new intent arrives; onResume then refreshes the conference info for instanceIdInit
    boolean isNewIntentCalled;

    /**
     * Set when conference info must be fetched again on the next socket connect.
     */
    boolean callConfInfo;

    TextView txtHeader, txtConnectedOn;


    /**
     * A value above zero allows phone calls. Zero or below limits the dialog to internet calls.
     */
    int balanceAmount;

    /**
     * The single call-me dialog, kept so that a visible one is not rebuilt.
     */
    private Dialog d;

    BroadcastReceiver socketConnected;
    BroadcastReceiver socketDisconnected;
    BroadcastReceiver updateTimerReceiver;
    BroadcastReceiver exitOnCallPage;
    BroadcastReceiver audioEmitReceiver;

    private void showCallMeDialog(final Contact model, boolean callfromArrowBackIcon) {
        // A new dialog is only built when none is on screen, so repeated taps cannot stack
        // dialogs.
        if(d == null || !d.isShowing()) {
            d = new Dialog(this, R.style.AlertDialog);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);

            d.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View confView = inflater.inflate(R.layout.layout_call_me_new, null);

            TextView txtHeader = (TextView) confView.findViewById(R.id.txtHeader);

            final View layoutPrimary = confView.findViewById(R.id.layoutPrimary);
            final TextView txtPrimary = (TextView) confView.findViewById(R.id.txtPrimary);
            final TextView textData = (TextView) confView.findViewById(R.id.textData);
            final View layoutData = confView.findViewById(R.id.layout_data);
            final View layoutInput = confView.findViewById(R.id.layoutInput);

            final RadioButton radioPrimary = (RadioButton) confView.findViewById(R.id.radioPrimary);
            final RadioButton radioInputNumber = (RadioButton) confView.findViewById(R.id.radioInputNumber);
            final RadioButton radioDataCall = (RadioButton) confView.findViewById(R.id.radioDataCall);

            final EditText inputNumber = (EditText) confView.findViewById(R.id.inputNumber);
            final EditText countryCode = (EditText) confView.findViewById(R.id.inputCountryCode);

            txtHeader.setText("Call " + model.getDisplayName());

            confView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    hideKeyboard(v);
                }
            });

            txtPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioPrimary.performClick();
                }
            });

            textData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioDataCall.performClick();
                }
            });

            for (String key : hashUinqueIdsWithInitialConnectedOn.keySet()) {
                Log.v("Key= ", key + "  Value= " + hashUinqueIdsWithInitialConnectedOn.get(key));
            }

            try {
                Log.v("EmpId=", model.getEmp_id());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Entries are keyed by employee id and hold the value the participant first connected
            // on.
            final String connectedOn1 = hashUinqueIdsWithInitialConnectedOn.get(model.getEmp_id());
            // The checks run in this order, so a value holding both "@" and "sip" is treated as an
            // email label.
            boolean isEmailId1 = connectedOn1.contains("@");
            boolean isNumber1 = connectedOn1.contains("+");
            boolean isSip1 = connectedOn1.contains("sip");

            // The four branches differ only in label wording and in which options get hidden or
            // disabled. With no balance, a phone primary and the input-number option are both
            // disabled.
            if (balanceAmount > 0) {
                if (model.getEmp_type().equalsIgnoreCase("P")) {
                    if (isEmailId1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone (" + connectedOn1 + ")");
                    } else if (isSip1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + model.getEmail_id());
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            // Example: "+44 20 7946 0958" in INTERNATIONAL format splits at the
                            // first space into country code "44" and number "2079460958". parse()
                            // is given an empty region, so this only works for numbers in "+"
                            // form, which the check above ensures.
                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (isEmailId1) {
                        txtPrimary.setText("Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone Number (" + connectedOn1 + ")");
                        layoutData.setVisibility(View.GONE);
                    } else if (isSip1) {
                        txtPrimary.setText("Internet call (web/app)\n" + model.getEmail_id());
                        layoutData.setVisibility(View.GONE);
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (balanceAmount <= 0) {
                if (model.getEmp_type().equalsIgnoreCase("P")) {
                    if (isEmailId1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone (" + connectedOn1 + ")");
                        txtPrimary.setEnabled(false);
                        radioPrimary.setEnabled(false);
                    } else if (isSip1) {
                        txtPrimary.setText("NowConfer Internet call (web/app)\n" + model.getEmail_id());
                        layoutData.setVisibility(View.GONE);
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (isEmailId1) {
                        txtPrimary.setText("Internet call (web/app)\n" + connectedOn1);
                        layoutData.setVisibility(View.GONE);
                    } else if (isNumber1) {
                        txtPrimary.setText("Phone Number (" + connectedOn1 + ")");
                        txtPrimary.setEnabled(false);
                        radioPrimary.setEnabled(false);
                        layoutData.setVisibility(View.GONE);
                    } else if (isSip1) {
                        txtPrimary.setText("Internet call (web/app)\n" + model.getEmail_id());
                        layoutData.setVisibility(View.GONE);
                    }

                    // Prefill the input number with the current number when it differs from the initial one
                    if (model.isConnectedOn.contains("+") && !model.isConnectedOn.equals(connectedOn1)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(model.isConnectedOn, "");

                            String phoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberFormat.INTERNATIONAL);

                            String countryCode1 = phoneNumber.substring(0, phoneNumber.indexOf(" ")).replace("+", "").trim();
                            String number = phoneNumber.substring(phoneNumber.indexOf(" ") + 1).replaceAll(" ", "");

                            countryCode.setText(countryCode1);
                            inputNumber.setText(number);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                radioInputNumber.setEnabled(false);
                countryCode.setEnabled(false);
                inputNumber.setEnabled(false);
            }

            // The number fields start disabled. Only choosing the input-number option enables
            // them.
            if (!radioInputNumber.isChecked()) {
                countryCode.setEnabled(false);
                inputNumber.setEnabled(false);
            }

            // Each option's handler unchecks the other two by hand so that at most one stays
            // checked.
            radioDataCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber.setEnabled(false);
                    countryCode.setEnabled(false);

                    radioInputNumber.setChecked(false);
                    radioPrimary.setChecked(false);
                }
            });

            radioInputNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber.setEnabled(true);
                    countryCode.setEnabled(true);

                    radioPrimary.setChecked(false);
                    radioDataCall.setChecked(false);
                }
            });

            radioPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber.setEnabled(false);
                    countryCode.setEnabled(false);

                    radioPrimary.setChecked(true);
                    radioDataCall.setChecked(false);
                    radioInputNumber.setChecked(false);

                }
            });

            Button b = (Button) confView.findViewById(R.id.done);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("Alert", "clicked on confirm");
                    hideKeyboard(v);
                    // The dialog is dismissed before the request starts. Its dismiss listener also
                    // hides the keyboard.
                    d.dismiss();

                    // IF PRIMARY IS CHECKED
                    if (radioPrimary.isChecked()) {
                        // The call type is chosen from the label text set above, not from the
                        // stored value. Rewording a label so that it gains or loses "@" changes
                        // which kind of call is placed.
                        if (txtPrimary.getText().toString().contains("@")) { //IF INTERNET CALL
                            callMeNow(model, "", true);
                        } else { // IF PHONE CALL
                            // IF BALANCE IS GREATER THAN 0 FORWARD THE CALL DIRECTLY
                            if (balanceAmount > 0) {
                                callMeNow(model, connectedOn1, false);
                            } else {            //IF NO BALANCE AMOUNT and PHONE CALL SELECTED, FORWARD THE CALL AS INTERNET OPTION
                                callMeNow(model, "", true);
                            }
                        }
                    } else if (radioDataCall.isChecked()) {
                        callMeNow(model, "", true);
                    } else if (radioInputNumber.isChecked()) {
                        // The number must be "+" followed by 9 to 14 digits after joining the
                        // country code and number. It is then sent without the "+".
                        if (!Config.isMobileValid("^(\\+)[0-9]{9,14}$", "+" + countryCode.getText().toString().trim() + inputNumber.getText().toString().trim())) {
                            SafeToast.makeText(AudioConference.this, getString(R.string.error_valid_number), Toast.LENGTH_LONG).show();
                        } else {
                            callMeNow(model, countryCode.getText().toString().trim() + inputNumber.getText().toString().trim(), false);
                        }
                    } else {
                        Config.showWarningText(AudioConference.this, "Alert", "Choose an option");
                    }
                }
            });

            d.setContentView(confView);
            d.show();

            d.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void callMeNow(final Contact model, final String selectedConnectedOn, boolean isPrimary) {
        JSONObject obj = new JSONObject();
        try {
            // m_type is added only when this participant is the conference organizer.
            if (model.getEmp_id().equalsIgnoreCase(modelConference.organizer_id)) { //IF ORGANIZER
                obj.put("m_type", "1");
            }
            obj.put("instid", modelConference._id);
            obj.put("empid", model.getEmp_id());
            // isPrimary is true on every internet-call path. A SIP address is passed through as
            // is; anything else becomes "data".
            if (isPrimary) {
                if (model.isConnectedOn.contains("sip"))
                    obj.put("to_number", model.isConnectedOn);
                else
                    obj.put("to_number", "data");
            } else {
                if (selectedConnectedOn.contains("@"))
                    obj.put("to_number", "data");
                else
                    obj.put("to_number", selectedConnectedOn.contains("+") ? selectedConnectedOn.substring(1) : selectedConnectedOn);
            }
            // last_no always carries the current connected-on value, while the fields below carry
            // the initial one from the map.
            obj.put("last_no", model.isConnectedOn);
            if (hashUinqueIdsWithInitialConnectedOn.containsKey(model.getEmp_id())) {
                String connectedOn1 = hashUinqueIdsWithInitialConnectedOn.get(model.getEmp_id());
                if (connectedOn1 != null) {
                    // An initial value with "@" is reported as an email. Anything else is reported
                    // as a mobile number without its "+".
                    if (connectedOn1.contains("@")) {
                        obj.put("confEmailId", connectedOn1);
                        obj.put("type", "inputEmail");
                    } else {
                        obj.put("confMobileNumber", connectedOn1.contains("+") ? connectedOn1.substring(1) : connectedOn1);
                        obj.put("type", "inputMobile");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            new VolleyRequest().makeJsonObjectRequestWithoutdialogCallback(AudioConference.this, obj, "callmenow", LOGTAG, new ApiResultCallback() {
                @Override
                public void getResult_Callback(String response, int statuscode) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        // Only "success" and "failure" are acted on. Any other status, or an
                        // unparsable response, shows nothing.
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            SafeToast.makeText(AudioConference.this, getString(R.string.success_redial), Toast.LENGTH_LONG).show();
                        } else if (obj.getString("status").equalsIgnoreCase("failure")) {
                            if (obj.opt("msg") != null) {
                                SafeToast.makeText(AudioConference.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAddMembersErrorDialog(String error) {
        Config.showAlertDialog(this, "Failure", error, true);
    }




    @Override
    protected void onDestroy() {
        // Cleared first so other code sees the activity as gone while teardown runs.
        isRunning = false;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so all five must be registered by the time the activity is destroyed.
        unregisterReceiver(updateTimerReceiver);
        unregisterReceiver(audioEmitReceiver);
        unregisterReceiver(exitOnCallPage);
        unregisterReceiver(socketConnected);
        unregisterReceiver(socketDisconnected);

        // Detach the conference listeners and ask the service to hang up
        if (mSocket != null) {
            mSocket.off("confInfo");
            mSocket.off("callEvents");
            mSocket.off("muteEvents");
            try {
                sendBroadcast(new Intent("com.renrotor.nowconferlite.services.NowConferService.hangUp"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mWifiLock != null && mWifiLock.isHeld())
            mWifiLock.release();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that a later resume without a new intent takes the full reconnect
        // path.
        isNewIntentCalled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.isNetworkConnected(this)) {

            if (!isNewIntentCalled) {
                // The service's socket is only fetched again when there is none or the current one
                // is not connected.
                if (mSocket == null || (mSocket != null && !mSocket.connected())) {
                    mSocket = NowConferService.getSocketInstance();
                }
                makeSocketConnectionsOn();
                String id = getIntent().getStringExtra("instanceId");
                // When the intent carries no instance id, the application-wide one is used
                // instead.
                if (id == null || id.trim().equalsIgnoreCase(""))
                    id = NowConferApplication.instanceId;
                if (id != null && !id.trim().equalsIgnoreCase("")){
                    // A different instance id from the one first loaded triggers a full conference
                    // reload. Otherwise only the info is refreshed.
                    if(instanceIdInit != null && !instanceIdInit.trim().equals("") && !instanceIdInit.trim().equals(id.trim())) {//if new instance id
                        callConfInfo = true;
                        makeConferencesRequestById(id, true);
                    } else {
                        getConfInfo(id);
                    }
                }

                mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {     //socket disconnected

                    @Override
                    public void call(Object... args) {

                        try {
                            android.util.Log.v("ConfInfo Socket Audio", "Socket has disconnected");
                            // Marks that the info must be fetched again on the next connect. The
                            // user stays in the conference.
                            callConfInfo = true;
                            /*** IF connection lost, we don't move out of the conference */
                            try { // while the socket is disconnected show a notice that the connection is slow
                                // Socket callbacks do not run on the UI thread, so view changes
                                // must be posted.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LinearLayout ll = (LinearLayout) findViewById(R.id.wallet_balance_ll);
                                        ll.setVisibility(View.VISIBLE);
                                        TextView balance = (TextView) ll.findViewById(R.id.wallet_balance);
                                        balance.setText("Your internet connection is slow");
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {   //socket connected

                    @Override
                    public void call(Object... args) {

                        try {
                            Log.v("ConfInfo Socket Audio", "Socket is connected");
                            mSocket.id();
                            if (callConfInfo) {
                                // This refetch uses only the intent's instance id, not the
                                // application-wide fallback.
                                getConfInfo(getIntent().getStringExtra("instanceId"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try { //if we get a connect event --> hide the LinearLayout which informs user of the slow connection
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((LinearLayout) findViewById(R.id.wallet_balance_ll)).setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                mSocket.on("ping", new Emitter.Listener() {

                    @Override
                    public void call(Object... arg0) {
                        try {
                            boolean flag = false;
                            // A hidden connected-on line, or one that is empty or reads "null",
                            // means the info is stale, so each ping refreshes it. Errors in this
                            // check are ignored.
                            if (txtConnectedOn != null) {// refresh the conference info when the connected-on text is hidden or empty
                                if (txtConnectedOn.getVisibility() == View.GONE || txtConnectedOn.getVisibility() == View.INVISIBLE)
                                    flag = true;
                                String tempString = txtConnectedOn.getText().toString();
                                if (tempString == null || tempString.trim().equalsIgnoreCase("") || tempString.trim().equalsIgnoreCase("null"))
                                    flag = true;
                            }
                            if (flag) {
                                getConfInfo(getIntent().getStringExtra("instanceId"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // A new intent only refreshes info for instanceIdInit. The socket listeners are
                // not registered again on this path.
                isNewIntentCalled = false;

                if (instanceIdInit != null && !instanceIdInit.trim().equalsIgnoreCase("")) {
                    getConfInfo(instanceIdInit);
                }
            }
        } else
            SafeToast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The conference page is opened before the default back handling finishes this activity.
        moveToConferencePage();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showContacts() {
        // Contact selection is handed off to the participant picker.
        selectParticipants();
    }

}
