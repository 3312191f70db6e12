/*
 * Shows a modal dialog that lets the user choose how to join a conference: the phonebook number, a
 * data call, or a typed number with a country code. The choice is sent to the backend as a
 * "ChangeNumber" request. onCreate reads the conference id and privilege flag from the launching
 * intent and builds the dialog's views. It also asks Config for the dialing details that fill
 * primaryNumber. On Submit, the checked option picks which number goes to changeCallNumber. A
 * "success" status in the response closes the dialog and the activity.
 */
package com.renrotor.nowconferlite.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.DialingDetailsCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertDialogActivity extends XmppActivity {
    /**
     * Taken from the conference_id extra; changeCallNumber sends no request while it is null or
     * empty.
     */
    String conferenceId;
    Button confirm;
    Dialog dialog;
    /**
     * Compared case-insensitively with "y" on Submit to pick which number check applies to a typed
     * number.
     */
    String idp_privilege="";
    String country_dialer="";
    /**
     * Set only by the dialing-details callback; until then it is empty, which hides the phonebook
     * row and makes the phonebook choice submit nothing.
     */
    String primaryNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read without a null check, so the launching intent must carry a bundle.
        Bundle extras = getIntent().getExtras();
        conferenceId = extras.getString("conference_id", "");
        idp_privilege = extras.getString("idp_privilege", "");
        country_dialer = extras.getString("country_dialer", "");
        Log.v("Alert conferenceId", conferenceId);
        Log.v("Alert idp_privilege", idp_privilege);
        Log.v("Alert country_dialer", country_dialer);
        // Neither an outside touch nor back closes the dialog, so Cancel and a successful update
        // are the only paths that dismiss it and finish the activity.
        dialog = new Dialog(AlertDialogActivity.this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.layout_call_me_new, null);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AlertDialogActivity.this.finish();
            }
        });
        final RadioButton radioDataCall = view.findViewById(R.id.radioDataCall);
        final RadioButton radioInputNumber = view.findViewById(R.id.radioInputNumber);
        final TextView txtPrimary = view.findViewById(R.id.txtPrimary);
        final TextView txtHeader = view.findViewById(R.id.txtHeader);
        final TextView txtData = view.findViewById(R.id.textData);
        // The header shows the stored employee name, or nothing if none is saved.
        txtHeader.setText(NowConferApplication.getSecuredSharedPreferences().getString("employee_name" , ""));
        final View layoutPrimary = view.findViewById(R.id.layoutPrimary);
        final RadioButton primary = view.findViewById(R.id.radioPrimary);
        final EditText numberText = (EditText) view.findViewById(R.id.inputNumber);
        final EditText countryCode = (EditText) view.findViewById(R.id.inputCountryCode);
        // Receives the user's numbers from Config; only the first argument is used, as the
        // phonebook number shown in the label and later submitted.
        DialingDetailsCallback dialingCallback = new DialingDetailsCallback() {

            @Override
            public void getDialingDetails(String number, String landline_number, String dialer_text) {
                primaryNumber = number;

                txtPrimary.setText("Phonebook ( " + primaryNumber + " )");

                if (primaryNumber.length() > 0) {
                    layoutPrimary.setVisibility(View.VISIBLE);
                } else {
                    layoutPrimary.setVisibility(View.GONE);
                }
                // The phonebook radio gets its click listener only here, so it clears the other
                // choices only after dialing details have been delivered.
                primary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numberText.setEnabled(false);
                        countryCode.setEnabled(false);
                        radioInputNumber.setChecked(false);
                        radioDataCall.setChecked(false);
                    }
                });
            }
        };

        Config.getDialingDetails(AlertDialogActivity.this, dialingCallback);

        // Tapping either label forwards to its radio's click, so the same exclusive-selection
        // logic runs.
        txtPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                primary.performClick();
            }
        });

        txtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioDataCall.performClick();
            }
        });

        // Repeats the callback's update; if the callback has not run yet, primaryNumber is still
        // empty, so the label reads "Phonebook (  )" and the row is hidden.
        txtPrimary.setText("Phonebook ( " + primaryNumber + " )");

        if (primaryNumber.length() > 0) {
            layoutPrimary.setVisibility(View.VISIBLE);
        } else {
            layoutPrimary.setVisibility(View.GONE);
        }

        // Data call starts as the selected option, and the typed number stays disabled until its
        // radio is clicked.
        numberText.setEnabled(false);
        radioDataCall.setChecked(true);
        primary.setChecked(false);
        // Selection is kept exclusive by hand: each listener unchecks the other two radios and
        // enables the number fields only for the typed-number choice.
        radioDataCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberText.setEnabled(false);
                countryCode.setEnabled(false);
                radioInputNumber.setChecked(false);
                primary.setChecked(false);
            }
        });
        radioInputNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberText.setEnabled(true);
                countryCode.setEnabled(true);
                primary.setChecked(false);
                radioDataCall.setChecked(false);
            }
        });
        confirm = (Button) view.findViewById(R.id.done);
        confirm.setText("Submit");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("Alert", "clicked on confirm");
                // Checked in order phonebook, data call, then typed number; a chosen option whose
                // value is empty does nothing, with no message.
                if(primary.isChecked()){
                    if (primaryNumber != null && !primaryNumber.equals("")) {
                        changeCallNumber(primaryNumber);
                    }
                }else if (radioDataCall.isChecked()){
                    // A data call submits the stored plivo_uri in place of a phone number.
                    String plivo_uri =NowConferApplication.getSecuredSharedPreferences().getString("plivo_uri","");
                    if (plivo_uri != null && !plivo_uri.equals("")) {
                        changeCallNumber(plivo_uri);
                    }
                }else if (numberText.isEnabled()){
                    Log.v("Alert", "if central");
                    // For example, a country code " 91" and a number "9876543210 " give
                    // "+919876543210" after trimming.
                    String num = "+" + countryCode.getText().toString().trim() + numberText.getText().toString().trim();
                    // With the privilege, any number that passes the format check with extension
                    // is accepted.
                    if (idp_privilege.equalsIgnoreCase("y")) {
                        if (Config.checkNumberFormatWithExtension(num)) {
                            changeCallNumber(num);
                        } else {
                            numberText.setError(getString(R.string.international_number_format));
                        }
                    } else {
                        // Without the privilege, a number that fails the restricted check but
                        // passes the international check gets the permission error; anything else
                        // gets the format error.
                        if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(AlertDialogActivity.this,num)) {
                            changeCallNumber(num);
                        } else if(Config.checkInternationalNumberFormatForError(AlertDialogActivity.this, num)) {
                            numberText.setError(getResources().getString(R.string.internationa_call_permission));
                        }else{
                            numberText.setError(getString(R.string.international_number_format));
                        }
                    }
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Builds the request from the conference id, the stored employee id, email, mobile and session
     * id, and the chosen number. Missing preferences are sent as empty strings.
     */
    private void changeCallNumber(String num) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Returns before any request when there is no conference id, so the dialog stays open
            // and the user sees nothing.
            if(conferenceId!=null && !conferenceId.equals("")){
                jsonObject.put("conference_id", conferenceId);
            }else{
                Log.v("Alert","conf id is null");
                return;
            }
            SecuredSharedPreferences securedPreferences = NowConferApplication.getSecuredSharedPreferences();
            String empid = securedPreferences.getString("employee_id", "");
            jsonObject.put("employee_id", empid);
            String emailid = securedPreferences.getString("EMAIL_ID", "");
            jsonObject.put("email_id", emailid);
            String mobileno = securedPreferences.getString("emp_mobile", "");
            jsonObject.put("mobile_number", mobileno);
            String sessionId = securedPreferences.getString("session_id", "");
            jsonObject.put("session_id", sessionId);
            jsonObject.put("number", num);

            new VolleyRequest().makeJsonObjectRequest(AlertDialogActivity.this,
                    jsonObject,"dialNo","ChangeNumber",
                    new ApiResultCallback() {
                        @Override
                        public void getResult_Callback(String result, int code) {
                            // Only HTTP 200 is acted on; other codes leave the dialog open with no
                            // message.
                            if (code == 200) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String status = jsonObject
                                            .getString("status");
                                    // A case-insensitive "success" closes the dialog and the
                                    // activity; any other status shows a generic error and keeps
                                    // the dialog for another try.
                                    if (status
                                            .equalsIgnoreCase("success")
                                            )  {
                                        SafeToast.makeText(AlertDialogActivity.this, getResources().getString(R.string.success_update_no),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        dialog.dismiss();
                                        finish();
                                    } else {
                                        SafeToast.makeText(AlertDialogActivity.this, getResources()
                                                        .getString(R.string.error_occured),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * No-op overrides of XmppActivity hooks; this screen does nothing on these events.
     */
    @Override
    public void onBackendConnected() {

    }

    @Override
    public void showContacts() {

    }

    @Override
    public void showMULTI() {

    }

    @Override
    public void onMULTIDenied() {

    }


}
