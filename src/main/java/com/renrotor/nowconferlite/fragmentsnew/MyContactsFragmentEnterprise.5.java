package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import org.json.JSONObject;

/**
 * The selection state is static, so every instance of this fragment shares it and it outlives any
 * single instance.
 */
public class MyContactsFragmentEnterprise extends Fragment {

    static ExpandableContactAdapter adapterRecent;
    static ExpandableListView recentListView;
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();
    static ArrayList<String> selectedList = new ArrayList<>();
    /**
     * The map is kept in step with selectedList under the same "+"-prefixed key. LinkedHashMap
     * keeps the selection order.
     */
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<>();
    private ArrayList<Contact> listRecentContacts = new ArrayList<>();
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<>();

    /**
     * This shows a full-screen dialog asking for the contact's number in international form. On
     * success it rewrites the contact's registered mobile, adds the contact to
     * listSelectedMobileContacts, ticks checkBox and records the number in both static selection
     * collections.
     */
    public void validInputNumberDialog_Contact(final Context ctx, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkBox) {

        final Dialog d = new Dialog(ctx, R.style.DialogFullScreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A zero color is fully transparent, so only the inflated layout's own background is
        // drawn.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wlp.gravity = Gravity.CENTER_VERTICAL;
        // Clearing the dim flag leaves the screen behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        LayoutInflater inflater = LayoutInflater.from((ctx));
        View view = inflater.inflate(R.layout.layout_dialog_inputnumber_new, null);
        d.setContentView(view);


        view.findViewById(R.id.txtName).setVisibility(View.GONE);
        final EditText input_name = (EditText) view.findViewById(R.id.input_name);
        final EditText input_number = (EditText) view.findViewById(R.id.input_number);
        final TextView short_text = (TextView) view.findViewById(R.id.short_text);
        final TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText("International Format");
        short_text.setText("Enter the selected number \"" + modelContacts.getRegisteredMobile()+"\" in international format\n[+][Country Code][Phone Number]");

        final EditText input_CountryCode_numbers = (EditText) view.findViewById(R.id.inputCountryCode);
        view.findViewById(R.id.input_email_id).setVisibility(View.GONE);
        view.findViewById(R.id.txtEmail).setVisibility(View.GONE);
        input_name.setVisibility(View.GONE);
        Button done = (Button) view.findViewById(R.id.done);
        Button cancel = (Button) view.findViewById(R.id.cancel);

        // This strips a leading "+", "00" or single "0", removing spaces only when a prefix was
        // stripped. For example, "+91 98" gives "9198", "0044 20" gives "4420" and "020 7" gives
        // "207".
        String tmpNumber = modelContacts.getRegisteredMobile();
        if (tmpNumber.startsWith("+")) {
            tmpNumber = tmpNumber.substring(1, tmpNumber.length()).replaceAll(" ", "");
        } else if (tmpNumber.startsWith("0")) {
            // "00" is tested inside the "0" branch so that both zeros are removed rather than one.
            if (tmpNumber.startsWith("00")) {
                tmpNumber = tmpNumber.substring(2, tmpNumber.length()).replaceAll(" ", "");
            } else {
                tmpNumber = tmpNumber.substring(1, tmpNumber.length()).replaceAll(" ", "");
            }
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                d.dismiss();
            }
        });

        // Each field's keyboard is hidden in its own try, so a failure on the first still lets the
        // second run and the dialog still closes.
        view.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InputMethodManager imm1 = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(input_CountryCode_numbers.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    InputMethodManager imm1 = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                d.dismiss();
            }
        });

        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields are rejected first, so the format checks below only ever see
                // non-empty text.
                if (input_CountryCode_numbers.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_country_code), Toast.LENGTH_SHORT).show();
                } else if (input_number.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_mobile_number), Toast.LENGTH_SHORT).show();
                } else {
                    String country_code = input_CountryCode_numbers.getText().toString();
                    String normlizeNumber = input_number.getText().toString();

                    if (country_code != null && !country_code.trim().equals("") && !Config.isValidCountryCode(country_code)) {
                        SafeToast.makeText(getActivity(), getString(R.string.invalid_country_code), Toast.LENGTH_SHORT).show();
                    } else if (normlizeNumber != null && !normlizeNumber.trim().equals("") && !Config.isValidPhoneNo(normlizeNumber)) {
                        SafeToast.makeText(getActivity(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                    } else {

                        boolean forwardEligible = false;
                        boolean alreadyInList = false;
                        // This is the canonical form used as the selection key, as the duplicate
                        // test and as the contact's new registered number. For example, code "44"
                        // and number "2071234567" give "+442071234567". The untrimmed text is
                        // used, so spaces typed inside either field stay in the key.
                        String normlizeCountryCode = "+" + input_CountryCode_numbers.getText().toString() + input_number.getText().toString();

                        // The outcome of this check is only logged and does not change the flow.
                        if (Config.isMobileValid(input_CountryCode_numbers.getText().toString(), input_number.getText().toString())) {
                            Log.v("", "");
                        } else {
                            Log.v("", "");
                        }

                        // Without international privilege forwardEligible stays false, which ends
                        // in the valid_contact_information toast at the bottom.
                        if (Config.hasInternationalPrivilege(ctx)) {

                            // A number that fails this format check leaves forwardEligible false
                            // and ends in the generic error toast.
                            if (Config.checkNumberFormatWithExtension(normlizeCountryCode)) {
                                boolean checkSelf = false;

                                checkSelf = Config.checkSelfUser(normlizeCountryCode);
                                if (checkSelf) {
                                    SafeToast.makeText(ctx, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                    // Returning here leaves the dialog open so the user can
                                    // correct the number.
                                    return;
                                } else {

                                    // A number counts as a duplicate if it is already a key of
                                    // selectedListContacts or matches a previously selected
                                    // participant. A participant's stored number gets a leading
                                    // "+" first, so "442071234567" and "+442071234567" compare
                                    // equal.
                                    if (!selectedListContacts.containsKey(normlizeCountryCode)) {
                                        if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                                            Iterator<ParticipantInfo> it = listPreviouslySelectedContacts.iterator();

                                            while (it.hasNext()) {
                                                ParticipantInfo tmpModel = it.next();
                                                if (tmpModel.getMobileNumber() != null && !tmpModel.getMobileNumber().trim().equals("")) {
                                                    String tmpNumber = tmpModel.getMobileNumber();
                                                    if (!tmpNumber.startsWith("+"))
                                                        tmpNumber = "+" + tmpNumber;
                                                    if (tmpNumber.equals(normlizeCountryCode)) {
                                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                        // A duplicate sets both flags, so neither block
                                                        // below runs and the generic error toast is not
                                                        // shown either. The user sees only "already added".
                                                        forwardEligible = true;
                                                        alreadyInList = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // This is set to true after the loop whether or not a
                                        // match was found, so from here on only alreadyInList
                                        // tells a duplicate apart.
                                        forwardEligible = true;
                                    } else {
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        forwardEligible = true;
                                        alreadyInList = true;
                                    }
                                }
                            } else {
                                if (normlizeCountryCode.length() < 4) {
                                    forwardEligible = false;
                                }
                            }
                        }

                        // A second check with libphonenumber parses the typed number alone,
                        // without the code, in the region returned for the code. It runs only when
                        // that region is not empty. A NumberParseException or any other exception
                        // is only logged and leaves forwardEligible true, so the contact is still
                        // added.
                        if (forwardEligible && !alreadyInList) {
                            try {
                                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                String simCountry = Config.getCountryLocaleFromCode(country_code);
                                if (simCountry != null && !simCountry.trim().equals("")) {
                                    // an invalid number for the country keeps the contact from being added
                                    forwardEligible = phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(normlizeNumber, simCountry.toUpperCase()));
                                    if (!forwardEligible) {
                                        // The region code is turned into a display name with an
                                        // empty language, in the default locale. If no name comes
                                        // back, the plain invalid-number message is shown.
                                        String countryName = new Locale("", simCountry.toUpperCase()).getDisplayCountry();
                                        if (countryName != null && !countryName.trim().equalsIgnoreCase("")) {
                                            SafeToast.makeText(getActivity(), (getActivity().getResources().getString(R.string.phone_invalid_for) + " " + countryName), Toast.LENGTH_LONG).show();
                                        } else {
                                            SafeToast.makeText(getActivity(), (getActivity().getResources().getString(R.string.phone_invalid)), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } catch (NumberParseException e) {
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The contact is rewritten before it is stored, so the list, the map and
                        // the contact all hold the same "+"-prefixed number.
                        if (forwardEligible && !alreadyInList) {

                            modelContacts.setRegisteredMobile(normlizeCountryCode);
                            listSelectedMobileContacts.add(modelContacts);

                            modelContacts.setSelected(true);
                            checkBox.setChecked(true);

                            // The keyboards are hidden through the dialog's own fields before
                            // dismiss, while their window tokens are still attached.
                            try {
                                InputMethodManager imm1 = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm1.hideSoftInputFromWindow(input_CountryCode_numbers.getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                InputMethodManager imm1 = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm1.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Both collections get the same key so they stay aligned.
                            selectedList.add(normlizeCountryCode);
                            selectedListContacts.put(normlizeCountryCode, modelContacts);

                            d.dismiss();

                            notifyChanges();
                            updateTotalParticipants();
                        } else if (!forwardEligible) {
                            SafeToast.makeText(ctx, ctx.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });

        d.show();
    }


    /**
     * This asks the "dialledContacts" endpoint for the session's dialled history. It matches each
     * key against list_searchedContacts and binds the matches to recentListView. Contacts with no
     * match are dropped.
     */
    public void fetchRecentContacts() {

        // The list is replaced before the request, so a response builds on an empty list.
        listRecentContacts = new ArrayList<>();

        JSONObject obj = new JSONObject();
        try {
            SecuredSharedPreferences prefs= NowConferApplication.getSecuredSharedPreferences();
            // Missing preferences default to empty strings. A failure here is ignored and the
            // request is still sent with whatever fields were put.
            obj.put("session_id", prefs.getString("session_id",""));
            obj.put("login_employee_id", prefs.getString("employee_id",""));
        }catch (Exception ex){

        }

        VolleyRequest request = new VolleyRequest();
        request.makeJsonObjectRequestMandatoryCallback(getActivity(), obj, "dialledContacts", "ActivityContacts", new ApiResultCallback() {
            @Override
            public void getResult_Callback(String message, int status) {
                if (status == 200) {
                    try {
                        JSONObject resultJson = new JSONObject(message);
                        String msg = resultJson.getString("status");
                        ArrayList<String> listFrequentNumbers = new ArrayList<>();
                        ArrayList<String> listRecentNumbers = new ArrayList<>();

                        if (msg.equalsIgnoreCase("success")) {
                            try {
                                // opt returns null when the key is absent. If the value is present
                                // but is not an object, getJSONObject throws, and the catch below
                                // skips binding the adapter.
                                if (resultJson.opt("recently_dialled_list") != null && resultJson.getJSONObject("recently_dialled_list") != null) {
                                    JSONObject recently_dialled_list = resultJson.getJSONObject("recently_dialled_list");
                                    Iterator<?> keys = recently_dialled_list.keys();
                                    while (keys.hasNext()) {

                                        // Each key is a dialled number or an email address. A key
                                        // containing "@" must equal the contact's first email
                                        // exactly. Otherwise both sides go through getNormNumber
                                        // and match when the key contains the contact's number.
                                        // For example, a normalized key "919812345678" matches a
                                        // contact stored as "9812345678". Only the first email and
                                        // first phone of each contact are compared.
                                        String number = (String) keys.next();
                                        JSONObject tmpObj = recently_dialled_list.getJSONObject(number);
                                        boolean alreadyFound = false;
                                        for (Contact tmpContact : list_searchedContacts) {
                                            if (tmpContact.innerContacts.size() >= 1) {
                                                Iterator<Contact> itr = tmpContact.innerContacts.iterator();
                                                while (itr.hasNext()) {

                                                    Contact inner_tmpContact = itr.next();
                                                    String tmpRegNumber = number;
                                                    if (tmpRegNumber.contains("@")) {
                                                        if(inner_tmpContact.getEmails().size()>0){
                                                            String regMobile = inner_tmpContact.getEmails().get(0).getAddress();
                                                            if (number.equals(regMobile)) {
                                                                alreadyFound = true;
                                                                // A group with a single inner contact is listed as
                                                                // the group itself. When there are several, only the
                                                                // inner contact that matched is listed.
                                                                if (tmpContact.innerContacts.size() == 1) {
                                                                    listRecentContacts.add(tmpContact);
                                                                } else {
                                                                    listRecentContacts.add(inner_tmpContact);
                                                                    inner_tmpContact.setRegisteredEmailId(tmpRegNumber);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        if (inner_tmpContact.getPhoneNumbers().size() > 0) {
                                                            tmpRegNumber = Config.getNormNumber(tmpRegNumber);
                                                            String regMobile = inner_tmpContact.getPhoneNumbers().get(0).getNumber();
                                                            String tmpRegMobile = Config.getNormNumber(regMobile);
                                                            if (tmpRegNumber.contains(tmpRegMobile)) {
                                                                inner_tmpContact.setRegisteredMobile(number);
                                                                alreadyFound = true;
                                                                if (tmpContact.innerContacts.size() == 1) {
                                                                    listRecentContacts.add(tmpContact);
                                                                } else {
                                                                    listRecentContacts.add(inner_tmpContact);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                // The first matching contact wins. Leaving the outer
                                                // loop here keeps one dialled key from being listed
                                                // twice.
                                                if (alreadyFound) {
                                                    break;
                                                }

                                            } else {
                                                if (tmpContact.getEmails().size() > 0 && number.equals(tmpContact.getEmails().get(0).getAddress())) {
                                                    alreadyFound = true;
                                                    listRecentContacts.add(tmpContact);
                                                    tmpContact.setRegisteredEmailId(number);
                                                    break;
                                                } else if (tmpContact.getPhoneNumbers().size() > 0) {
                                                    String tmpRegNumber = Config.getNormNumber(number);
                                                    String regMobile = tmpContact.getPhoneNumbers().get(0).getNumber();
                                                    regMobile = Config.getNormNumber(regMobile);
                                                    if (tmpRegNumber.contains(regMobile)) {
                                                        alreadyFound = true;
                                                        listRecentContacts.add(tmpContact);
                                                        tmpContact.setRegisteredMobile(number);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The frequently dialled loop matches the same way as the recent
                                // one, but it only stamps the registered mobile or email onto the
                                // matching contact. It never adds anything to listRecentContacts.
                                if (resultJson.opt("frequently_dialled_list") != null && resultJson.getJSONObject("frequently_dialled_list") != null) {
                                    JSONObject frequently_dialled_list = resultJson.getJSONObject("frequently_dialled_list");
                                    Iterator<?> keys = frequently_dialled_list.keys();
                                    while (keys.hasNext()) {
                                        String number = (String) keys.next();
                                        JSONObject tmpObj = frequently_dialled_list.getJSONObject(number);

                                        boolean alreadyFound = false;
                                        for (Contact tmpContact : list_searchedContacts) {
                                            if (tmpContact.innerContacts.size() >= 1) {
                                                Iterator<Contact> itr = tmpContact.innerContacts.iterator();
                                                while (itr.hasNext()) {

                                                    Contact inner_tmpContact = itr.next();
                                                    String tmpRegNumber = number;
                                                    if (tmpRegNumber.contains("@")) {
                                                        if(inner_tmpContact.getEmails().size()>0){
                                                            String regMobile = inner_tmpContact.getEmails().get(0).getAddress();
                                                            if (number.equals(regMobile)) {
                                                                alreadyFound = true;
                                                                if (tmpContact.innerContacts.size() == 1) {
                                                                } else {
                                                                    inner_tmpContact.setRegisteredEmailId(tmpRegNumber);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        if (inner_tmpContact.getPhoneNumbers().size() > 0) {
                                                            tmpRegNumber = Config.getNormNumber(tmpRegNumber);
                                                            String regMobile = inner_tmpContact.getPhoneNumbers().get(0).getNumber();
                                                            regMobile = Config.getNormNumber(regMobile);
                                                            if (tmpRegNumber.contains(regMobile)) {
                                                                inner_tmpContact.setRegisteredMobile(number);
                                                                alreadyFound = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                if (alreadyFound) {
                                                    break;
                                                }

                                            } else {

                                                if (tmpContact.getEmails().size() > 0 && number.equals(tmpContact.getEmails().get(0).getAddress())) {
                                                    alreadyFound = true;
                                                    tmpContact.setRegisteredEmailId(number);
                                                    break;

                                                } else if (tmpContact.getPhoneNumbers().size() > 0) {
                                                    String tmpRegNumber = Config.getNormNumber(number);
                                                    String regMobile = tmpContact.getPhoneNumbers().get(0).getNumber();
                                                    regMobile = Config.getNormNumber(regMobile);
                                                    if (tmpRegNumber.contains(regMobile)) {
                                                        alreadyFound = true;
                                                        tmpContact.setRegisteredMobile(number);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // listRecentSearchedContacts is never cleared in this class, so
                                // each successful call appends another copy of the recent
                                // contacts.
                                listRecentSearchedContacts.addAll(listRecentContacts);

                                adapterRecent = new ExpandableContactAdapter(getActivity(), listRecentSearchedContacts);

                                // recentListView is static and must already be set when the
                                // response arrives. Otherwise the exception is caught below and
                                // nothing is shown.
                                recentListView.setAdapter(adapterRecent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // On a non-200 status the list is left null. The next call recreates it before
                    // the request is sent.
                    listRecentContacts.clear();
                    listRecentContacts = null;
                }
            }
        });
    }


    /**
     * This hides the keyboard for whichever view of the activity has focus, and does nothing when
     * no view has focus. HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
