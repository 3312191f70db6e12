/*
 * Lets the user choose which number a conference should call them on: the registered mobile, a
 * data call to the stored "plivo_uri", or a typed number. The intent supplies the conference id
 * and name and the current target in "connectedOn", from which the matching option is preselected.
 * The three radio buttons are kept exclusive by their own listeners, and the typed fields are
 * enabled only while the typed-number option is checked. Done builds the chosen value and
 * changeCallNumber posts it; on a success reply the screen finishes with RESULT_OK.
 */
package com.renrotor.nowconferlite.ui;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ChangeNumber extends AppCompatActivity {
    RadioButton radioRegistered, radioData, radioInput;
    EditText edCountryCode, edPhone;
    String conferenceId;
    private String conferenceName;
    private TextView short_text,txtRegisteredNumber;
    String connectedOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changenumber);

        conferenceId = getIntent().getStringExtra("inst_id");
        conferenceName = getIntent().getStringExtra("conf_name");

        edCountryCode = (EditText) findViewById(R.id.inputCountryCode);
        edPhone = (EditText) findViewById(R.id.input_number);
        short_text = (TextView) findViewById(R.id.short_text);

        txtRegisteredNumber = (TextView) findViewById(R.id.txtRegisteredNumber);
        radioRegistered = (RadioButton) findViewById(R.id.radioRegistered);
        radioData = (RadioButton) findViewById(R.id.radioDataCall);
        radioInput = (RadioButton) findViewById(R.id.radioInputNumber);

        connectedOn = getIntent().getStringExtra("connectedOn");
        String txt = getResources().getString(R.string.message_change_number) + " "
                + "\"" + conferenceName+"\"";

        Spannable ss1 = new SpannableString(txt);

        // The span skips the message and the space after it and colours only the quoted name. With
        // a 10-character message and the name Sync, txt has 10+1+6=17 characters and the span
        // covers 11 to 17.
        int fromInt = getResources().getString(R.string.message_change_number).length();

        if (fromInt != -1) {
            ss1.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.black, null)), fromInt + 1, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        short_text.setText(ss1);

        // With no registered mobile stored, that option is hidden and never preselected.
        if(NowConferApplication.getSecuredSharedPreferences().getString("emp_mobile","").length() == 0){
            findViewById(R.id.layoutRegistered).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.layoutRegistered).setVisibility(View.VISIBLE);
            txtRegisteredNumber.setText("( " + NowConferApplication.getSecuredSharedPreferences().getString("emp_mobile","")+ " )");
            // A case-insensitive match of the current target against the registered mobile
            // preselects that option.
            if(connectedOn.equalsIgnoreCase( NowConferApplication.getSecuredSharedPreferences().getString("emp_mobile",""))) {
                radioRegistered.setChecked(true);
                radioData.setChecked(false);
                radioInput.setChecked(false);
                disableInputFields();
            }
        }
        // A target containing "@" is treated as a data-call address. This check runs after the one
        // above, so it wins if both match; connectedOn must be non-null, since both checks call
        // methods on it.
        if(connectedOn.contains("@")) {
            radioRegistered.setChecked(false);
            radioInput.setChecked(false);
            radioData.setChecked(true);
            disableInputFields();
        }

        // The listeners are attached only after the initial selection, so the setChecked calls
        // above trigger none of them; that is why disableInputFields is called explicitly there.
        radioRegistered.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked) {
                   radioData.setChecked(false);
                   radioInput.setChecked(false);
                   disableInputFields();
               }
            }
        });

        radioData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    radioRegistered.setChecked(false);
                    radioInput.setChecked(false);
                    disableInputFields();
                }
            }
        });

        // Unchecking this option, which the other two listeners do when they are chosen, clears
        // and disables the fields again.
        radioInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    radioRegistered.setChecked(false);
                    radioData.setChecked(false);
                    edCountryCode.setEnabled(true);
                    edPhone.setEnabled(true);
                } else {
                    disableInputFields();
                }
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no option is checked, the typed-number branch runs and uses whatever the
                // fields hold.
                if(radioRegistered.isChecked())
                    changeCallNumber(NowConferApplication.getSecuredSharedPreferences().getString("emp_mobile",""));
                else if(radioData.isChecked())
                    changeCallNumber(NowConferApplication.getSecuredSharedPreferences().getString("plivo_uri",""));
                else {
                    if (edCountryCode.getText().toString().trim().length() == 0) {
                        edCountryCode.setError("Enter country code");
                        return;
                    }
                    // The plus sign and country code are put before the trimmed digits: country
                    // code 44 and phone 2071234567 give +442071234567, which must pass the format
                    // check before it is sent.
                    String inputNumber = "+" + edCountryCode.getText().toString().trim() + edPhone.getText().toString().trim();
                   if (!Config.validateNumberFormatPrimary(Activity_ChangeNumber.this, inputNumber)) {
                        edPhone.setError(getString(R.string.error_valid_number));
                        return;
                    }
                    changeCallNumber(inputNumber);
                }
            }
        });
    }

    /**
     * Clearing the text as well as disabling the fields means an abandoned typed number is not
     * kept when the user switches to another option.
     */
    private void disableInputFields() {
        edCountryCode.setText("");
        edPhone.setText("");
        edCountryCode.setEnabled(false);
        edPhone.setEnabled(false);
        edCountryCode.clearFocus();
        edPhone.clearFocus();
         edCountryCode.setPressed(false);
    }

    private void changeCallNumber(String inputNumber) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Without a conference id the request is skipped and no message is shown.
            if (conferenceId == null || conferenceId.equals("")) {
                return;
            }
            jsonObject.put("conference_id", conferenceId);
            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            jsonObject.put("employee_id",  securedSharedPreferences.getString("employee_id", ""));
            jsonObject.put("email_id", securedSharedPreferences.getString("EMAIL_ID", ""));
            // mobile_number always carries the registered mobile, while number carries the chosen
            // target, which may be that mobile, the data-call uri or a typed number.
            jsonObject.put("mobile_number", securedSharedPreferences.getString("emp_mobile", ""));
            jsonObject.put("session_id", securedSharedPreferences.getString("session_id", ""));
            jsonObject.put("number", inputNumber);

            ApiResultCallback apiResultCallback = new ApiResultCallback() {
                @Override
                public void getResult_Callback(String response, int responseCode) {
                    // Only a 200 reply is examined; other codes reach no branch of this callback.
                    if (responseCode == 200) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            // A reply without a status throws JSONException, which is only logged,
                            // so the screen stays open with no toast.
                            if (jb.getString("status").equalsIgnoreCase("success")) {
                                // opt returns null for a missing key, so the server's status_text
                                // is shown when present and the default success string otherwise.
                                if (jb.opt("status_text") != null) {
                                    SafeToast.makeText(Activity_ChangeNumber.this, jb.getString("status_text"), Toast.LENGTH_SHORT).show();
                                } else{
                                    SafeToast.makeText(Activity_ChangeNumber.this, getResources().getString(R.string.success_update_no), Toast.LENGTH_SHORT).show();
                                }
                                // RESULT_OK tells the calling screen that the number changed
                                // before this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                SafeToast.makeText(Activity_ChangeNumber.this, getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            VolleyRequest vlRequest = new VolleyRequest();
            vlRequest.makeJsonObjectRequest(this, jsonObject, "dialNo", "ChangeNumber", apiResultCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the public single-View signature that an android:onClick layout attribute needs; it
     * closes the screen without sending anything.
     */
    public void backPressed(View view) {
        finish();
    }
}
