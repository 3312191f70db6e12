package com.renrotor.nowconferlite.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.ModelSelectedContacts;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.socket.client.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    private String LOGTAG;
    private SecuredSharedPreferences sp;
    private ModelConferenceParams modelConference;
    /**
     * All dialogs in this class share this field. Each method returns early while it is showing,
     * so at most one of these dialogs is open at a time.
     */
    private Dialog d;
    int balanceAmount = 0;
    TextView txtHeader;
    Socket mSocket;
    String freeswitch_ip;
    boolean allowFreeswitchIp;
    private String employeeId;

    private void hangupConference() {
        if (d != null && d.isShowing()) {
            return;
        }
        try {
            String queryString = "";
            String hangUp = "";
            // modelConference and its organizer_id must be non-null here. Otherwise the outer
            // catch swallows the exception and no dialog appears. Only the organizer sends action
            // "hangup"; anyone else sends an empty action and just leaves.
            if (modelConference.organizer_id.equals(employeeId)) {
                hangUp = "hangup";
            }
            queryString = "conf_status_change?action=" + hangUp + "&instid=" + modelConference._id;
            if (!isModeratorInCall()) {
                queryString += "&organizerNotInCall=true";
            }


            d = new Dialog(this, R.style.AlertDialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            if (hangUp.equals("hangup")) {
                txtTitle.setText(getString(R.string.title_end_conf));
                txtMessage.setText(getString(R.string.conf_hangup));
            } else {
                txtTitle.setText(getString(R.string.title_hangup_conf));
                txtMessage.setText(getString(R.string.hangup_from_call));
            }
            d.setContentView(view);
            d.show();
            final Button yesbtn = (Button) view.findViewById(R.id.btnYes);
            final Button nobtn = (Button) view.findViewById(R.id.btnNo);
            // The shared delete-conference layout has a series option that does not apply here.
            view.findViewById(R.id.radioSeries).setVisibility(View.GONE);
            // The 700 ms debounce keeps a double tap from emitting "hangup" twice.
            yesbtn.setOnClickListener(new DebouncedOnClickListener(700) {
                @Override
                public void onDebouncedClick(View v) {
                    // Dismissing first lets d.isShowing() turn false before any error dialog
                    // opens.
                    d.dismiss();
                    try {
                        boolean hangUpSucess = false;

                        showProgressDialog();
                        JSONObject obj = null;
                        obj = new JSONObject();

                        SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
                        String session_id = preferences.getString("session_id", "");
                        String employee_id = preferences.getString("employee_id", "");
                        // The instance id comes from the intent extra "instanceId" unless
                        // modelConference._id is non-blank. The moderator id falls back to the
                        // signed-in employee.
                        String participant_id = getIntent().getStringExtra("instanceId");
                        String moderator_id = preferences.getString("employee_id", "");

                        if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")) {
                            participant_id = modelConference._id;
                        }

                        if (modelConference != null && modelConference.organizer_id != null && !modelConference.organizer_id.trim().equalsIgnoreCase("")) {
                            moderator_id = modelConference.organizer_id;
                        }
                        // In this payload "id" carries the instance id and the "participant_id"
                        // key carries moderator_id. Type "2" is sent here, while
                        // hangUpParticipants sends "1" with the number as "id".
                        obj.put("id", participant_id);
                        obj.put("type", "2");
                        obj.put("user_id", employee_id);
                        obj.put("session_id", session_id);
                        obj.put("participant_id", moderator_id);
                        obj.put("user_agent", "0");
                        if (allowFreeswitchIp) {
                            obj.put("freeswitch_ip", freeswitch_ip);
                        }


                        // Success here only means the event was emitted; no server acknowledgement
                        // is awaited. If the held socket is not connected, the service socket is
                        // fetched and tried once. It is then kept in mSocket for later calls.
                        if (mSocket != null && mSocket.connected()) {
                            mSocket.emit("hangup", obj);
                            hangUpSucess = true;
                        } else {
                            mSocket = NowConferService.getSocketInstance();
                            if (mSocket != null && mSocket.connected()) {
                                mSocket.emit("hangup", obj);
                                hangUpSucess = true;
                            } else {
                                hangUpSucess = false;
                            }
                        }
                        hideProgressDialog();


                        if (!hangUpSucess) {
                            // replaceAll reads "####" as a regex. Any replacement text containing
                            // $ or \ would be treated as a group reference or escape.
                            String dialogMesae = getResources().getString(R.string.cannot_perform).replaceAll("####", "end conference");
                            showErrorMessage(dialogMesae);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }
            });
            nobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the isConnectedOn values of all contacts except the signed-in employee with commas.
     * For example, A(+111), self and B(+222) give "+111,+222". An empty list gives "". A null
     * isConnectedOn is appended as the text "null".
     */
    public String prepareAllParticiPants(ArrayList<Contact> selectedContacts) {
        StringBuffer buffer = new StringBuffer();
        for (Contact s : selectedContacts) {

            if (s.getEmp_id().equals(employeeId))
                continue;
            String participantPhoneNumber = s.isConnectedOn;
            if (buffer.length() > 0) {
                buffer.append("," + participantPhoneNumber);
            } else {
                buffer.append(participantPhoneNumber);
            }
        }
        return buffer.toString();
    }

    /**
     * Builds one JSON object per contact. Each name is always added. A leading "+" is stripped
     * from the phone, so "+15551234" is sent as "15551234". An empty phone or email leaves its key
     * out.
     */
    public JSONArray prepareAllParticiPants(ArrayList<ModelSelectedContacts> selectedContacts, String selectedContactsView) {
        JSONArray participants = new JSONArray();
        for (ModelSelectedContacts s : selectedContacts) {
            JSONObject number = new JSONObject();
            try {
                number.put("name", s.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is a separate try block, so a failure on phone or email still keeps the entry
            // with its name.
            try {
                if (s.phone.length() > 0) {
                    if (s.phone.startsWith("+")) {
                        number.put("mobile_number", s.phone.substring(1));
                    } else {
                        number.put("mobile_number", s.phone);
                    }

                }
                if (s.emailId != null && s.emailId.length() > 0) {
                    number.put("email_id", s.emailId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            participants.put(number);
        }
        return participants;
    }

    /**
     * Only action 3 does anything; it hands the value from getAvatar() to hangUpParticipants as
     * the number.
     */
    public void preparePaticipants(Contact contacts, int action, String confName, String selectedDate) {
        StringBuffer participants = new StringBuffer();
        participants.append(contacts.getAvatar());
        if (action == 3) {
            hangUpParticipants(contacts, participants.toString(), confName, selectedDate);
        }
    }

    /**
     * Asks for confirmation, then emits "hangup" for one number. An empty number does nothing. A
     * non-empty confName or selectedDate replaces the default title or message.
     */
    public void hangUpParticipants(Contact contact, String number, String confName, String selectedDate) {
        if (d != null && d.isShowing()) {
            return;
        }

        if (number.length() > 0) {
            // The query string is only logged. URLEncoder.encode turns "+" into "%2B", so
            // "+15551234" becomes "%2B15551234".
            String queryString = "conf_status_change?"
                    + "action=remove"
                    + "&entrpid=" + sp.getString("enterprise_id", "")
                    + "&instid=" + modelConference._id
                    + "&to_number=" + URLEncoder.encode(number);
            Log.v(LOGTAG, queryString);

            d = new Dialog(this, R.style.AlertDialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            if (selectedDate.length() == 0) {
                txtMessage.setText(getString(R.string.hangup_select_participants));
            } else {
                txtMessage.setText(selectedDate);
            }
            if (confName.length() == 0) {
                txtTitle.setText(getString(R.string.title_hangup_conf));
            } else {
                txtTitle.setText(confName);
            }
            d.setContentView(view);
            d.show();
            final Button yesbtn = (Button) view.findViewById(R.id.btnYes);
            final Button nobtn = (Button) view.findViewById(R.id.btnNo);
            view.findViewById(R.id.radioSeries).setVisibility(View.GONE);
            yesbtn.setOnClickListener(new DebouncedOnClickListener(700) {
                @Override
                public void onDebouncedClick(View v) {
                    d.dismiss();
                    showProgressDialog();
                    try {
                        JSONObject obj = new JSONObject();

                        SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
                        String session_id = preferences.getString("session_id", "");
                        String employee_id = preferences.getString("employee_id", "");
                        String participant_id = getIntent().getStringExtra("instanceId");
                        String moderator_id = preferences.getString("employee_id", "");
                        boolean isModerator = false;
                        // isModerator is true when the contact is the signed-in user, compared
                        // trimmed and case-insensitively. It only selects the error text.
                        if (contact != null && contact.getUser_id() != null && !contact.getUser_id().trim().equalsIgnoreCase("")) {
                            if (employee_id.trim().equalsIgnoreCase(contact.getUser_id().trim())) {
                                isModerator = true;
                            }
                        }

                        if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")) {
                            participant_id = modelConference._id;
                        }

                        if (modelConference != null && modelConference.organizer_id != null && !modelConference.organizer_id.trim().equalsIgnoreCase("")) {
                            moderator_id = modelConference.organizer_id;
                        }
                        // Unlike hangupConference, "id" here is the number being removed, and the
                        // instance goes under "instance_id".
                        obj.put("id", number);
                        obj.put("type", "1");
                        obj.put("instance_id", participant_id);
                        obj.put("user_id", employee_id);
                        obj.put("session_id", session_id);
                        obj.put("user_agent", "0");
                        if (allowFreeswitchIp) {
                            obj.put("freeswitch_ip", freeswitch_ip);
                        }

                        boolean hangUpSucess = false;
                        if (mSocket != null && mSocket.connected()) {
                            mSocket.emit("hangup", obj);
                            hangUpSucess = true;
                        } else {
                            mSocket = NowConferService.getSocketInstance();
                            if (mSocket != null && mSocket.connected()) {
                                mSocket.emit("hangup", obj);
                                hangUpSucess = true;
                            } else {
                                hangUpSucess = false;
                            }
                        }

                        if (!hangUpSucess) {
                            String dialogMesae = "";
                            if (isModerator) {
                                dialogMesae = getResources().getString(R.string.cannot_perform).replaceAll("####", "disconnect");
                            } else {
                                if (contact.getDisplayName() != null && !contact.getDisplayName().trim().equalsIgnoreCase("")) {
                                    dialogMesae = getResources().getString(R.string.cannot_perform_participant).replaceAll("####", "disconnect")
                                            .replaceAll("@@@@", contact.getDisplayName().trim());
                                } else {
                                    dialogMesae = getResources().getString(R.string.cannot_perform).replaceAll("####", "disconnect");

                                }

                            }

                            showErrorMessage(dialogMesae);
                        }
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }
            });
            nobtn.setOnClickListener(new DebouncedOnClickListener(700) {
                @Override
                public void onDebouncedClick(View v) {
                    d.dismiss();
                }
            });
        }
    }

    /**
     * Lets the user pick how model is called: the verified number or internet call, a data call,
     * or an entered number. Which options are enabled depends on balanceAmount and num_verified.
     */
    private void showOrganizerDialog(final Contact model, boolean fromOnstartConference) {
        if (d != null && d.isShowing()) {
            return;
        }
        d = new Dialog(this, R.style.AlertDialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes only through Cancel or Done, so a choice is never lost to a stray
        // touch.
        d.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(AudioConference.this).inflate(R.layout.layout_call_me_new, null);

        final TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        final TextView txtPrimary = (TextView) view.findViewById(R.id.txtPrimary);
        final TextView txtData = (TextView) view.findViewById(R.id.textData);
        final RadioButton radioData = (RadioButton) view.findViewById(R.id.radioDataCall);
        final RadioButton radioEntry = (RadioButton) view.findViewById(R.id.radioInputNumber);
        final View layoutPrimary = view.findViewById(R.id.layoutPrimary);
        final View layoutData = view.findViewById(R.id.layout_data);
        final View layoutEntry = view.findViewById(R.id.layoutInput);
        final RadioButton radioPrimary = (RadioButton) view.findViewById(R.id.radioPrimary);
        final EditText inputNumber = (EditText) view.findViewById(R.id.inputNumber);
        final EditText inputCountryCode = (EditText) view.findViewById(R.id.inputCountryCode);

        txtHeader.setText("Call " + model.getDisplayName());


        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                hideKeyboard(view);
            }
        });

        // Tapping a label forwards to its radio, so the radio's listener runs too.
        txtPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                radioPrimary.performClick();
            }
        });

        txtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                radioData.performClick();
            }
        });

        // The two num_verified reads use different defaults (true here, false below). When the key
        // is missing and balance is positive, this first branch is taken. So the second branch
        // runs only when num_verified is stored as false.
        if (balanceAmount > 0 && sp.getBoolean("num_verified", true)) {
            txtPrimary.setText("Verified Number (" + sp.getString("emp_mobile", "") + ")");
            radioPrimary.setChecked(true);
            // Prefilling needs a leading "+", because the region passed to parse is empty and only
            // an international number can be parsed without one. For example, "+44 20 7946 0958"
            // gives country code "44" (text before the first space, "+" dropped) and number
            // "2079460958" (spaces removed).
            if (model.isConnectedOn.startsWith("+") && !model.isConnectedOn.equals(sp.getString("emp_mobile", ""))) {
                Phonenumber.PhoneNumber number = null;
                try {
                    number = PhoneNumberUtil.getInstance().parse(model.isConnectedOn, "");
                    String formated = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    String countryCode = formated.substring(0, formated.indexOf(" "));
                    String num = formated.substring(formated.indexOf(" ") + 1);

                    countryCode = countryCode.replace("+", "").trim();
                    num = num.replaceAll(" ", "");


                    inputCountryCode.setText(countryCode);
                    inputNumber.setText(num);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }
            // The entry radio is enabled, but its fields stay locked until that radio is tapped.
            radioEntry.setEnabled(true);
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);

            radioData.setEnabled(true);
            txtData.setEnabled(true);

        } else if (balanceAmount > 0 && sp.getBoolean("num_verified", false) == false) {
            txtPrimary.setText("NowConfer Internet call (web/app)\n" + sp.getString("EMAIL_ID", ""));
            // In this branch the primary option is already the internet call, so the separate data
            // option is hidden.
            layoutData.setVisibility(View.GONE);

            radioPrimary.setEnabled(true);
            txtPrimary.setEnabled(true);

            if (model.isConnectedOn.startsWith("+") && !model.isConnectedOn.equals(sp.getString("emp_mobile", ""))) {
                Phonenumber.PhoneNumber number = null;
                try {
                    number = PhoneNumberUtil.getInstance().parse(model.isConnectedOn, "");
                    String formated = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    String countryCode = formated.substring(0, formated.indexOf(" "));
                    String num = formated.substring(formated.indexOf(" ") + 1);

                    countryCode = countryCode.replace("+", "").trim();
                    num = num.replaceAll(" ", "");


                    inputCountryCode.setText(countryCode);
                    inputNumber.setText(num);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }

            radioEntry.setEnabled(true);
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);

            radioData.setEnabled(true);
            txtData.setEnabled(true);

        } else if (balanceAmount <= 0) {
            txtPrimary.setText("NowConfer Internet call (web/app)\n" + sp.getString("EMAIL_ID", ""));
            layoutData.setVisibility(View.GONE);
            radioPrimary.setEnabled(true);
            radioPrimary.setChecked(true);
            txtPrimary.setEnabled(true);
            if (model.isConnectedOn.startsWith("+") && !model.isConnectedOn.equals(sp.getString("emp_mobile", ""))) {
                Phonenumber.PhoneNumber number = null;
                try {
                    number = PhoneNumberUtil.getInstance().parse(model.isConnectedOn, "");
                    String formated = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    String countryCode = formated.substring(0, formated.indexOf(" "));
                    String num = formated.substring(formated.indexOf(" ") + 1);

                    countryCode = countryCode.replace("+", "").trim();
                    num = num.replaceAll(" ", "");


                    inputCountryCode.setText(countryCode);
                    inputNumber.setText(num);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }

            radioEntry.setEnabled(false);
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);

            radioData.setChecked(false);
            txtData.setEnabled(true);

            radioData.setEnabled(true);
        }

        if (!radioEntry.isChecked()) {
            inputCountryCode.setEnabled(false);
            inputNumber.setEnabled(false);
        }

        // Each radio listener unchecks the other two by hand, so only one option stays checked.
        radioData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputNumber.setEnabled(false);
                inputCountryCode.setEnabled(false);

                radioEntry.setChecked(false);
                radioPrimary.setChecked(false);
            }
        });

        radioEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                inputNumber.setEnabled(true);
                inputCountryCode.setEnabled(true);

                radioPrimary.setChecked(false);
                radioData.setChecked(false);
            }
        });
        radioPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputNumber.setEnabled(false);
                inputCountryCode.setEnabled(false);

                radioPrimary.setChecked(true);
                radioData.setChecked(false);
                radioEntry.setChecked(false);
            }
        });
        ((Button) view.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                d.dismiss();
                if (radioPrimary.isChecked()) {
                    // The choice between an internet call and a phone call depends on the label
                    // text. The internet-call branches put EMAIL_ID into txtPrimary and the
                    // verified branch puts emp_mobile there. Changing either label format changes
                    // which callMeNow path runs.
                    if (txtPrimary.getText().toString().contains("@")) {
                        // When opened from conference start, Done only dismisses and places no
                        // call.
                        if (!fromOnstartConference) {
                            callMeNow(model, "", true);
                        }
                    } else {
                        if (!fromOnstartConference) {
                            callMeNow(model, sp.getString("emp_mobile", ""), false);
                        }
                    }
                } else if (radioData.isChecked()) {
                    if (!fromOnstartConference) {
                        callMeNow(model, "", true);
                    }
                } else if (radioEntry.isChecked()) {
                    // The code must be "+" followed by 9 to 14 digits in total. For example, "44"
                    // + "2079460958" gives "+442079460958", which has 12 digits and passes. A
                    // leading "+" typed into the country code field fails the check.
                    if (!Config.isMobileValid("^(\\+)[0-9]{9,14}$", "+" + inputCountryCode.getText().toString().trim() + inputNumber.getText().toString().trim())) {
                        SafeToast.makeText(AudioConference.this, getString(R.string.error_valid_number), Toast.LENGTH_LONG).show();
                    } else {
                        if (!fromOnstartConference) {
                            // An entered number is passed without "+", while the primary option
                            // passes emp_mobile exactly as stored.
                            callMeNow(model, inputCountryCode.getText().toString().trim() + inputNumber.getText().toString().trim(), false);
                        }
                    }
                } else {
                    Config.showWarningText(AudioConference.this, "Alert", "Choose an option");
                }

            }
        });

        d.setContentView(view);
        d.show();

        // The keyboard is hidden however the dialog closes, including Cancel and Done.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    hideKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
