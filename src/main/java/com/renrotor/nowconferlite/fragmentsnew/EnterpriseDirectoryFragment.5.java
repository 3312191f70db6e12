package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All selection and contact lists are static, so every instance of this fragment shares them and
 * they outlive any single view.
 */
public class EnterpriseDirectoryFragment extends Fragment {
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<>();
    public static ArrayList<String> contactNames = new ArrayList<>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<>();
    public static ArrayList<Contact> listContacts = new ArrayList<>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();
    public static List<String> alreadyAddedContactIds = new ArrayList<>();
    public static ConcurrentHashMap<Long, Contact> phonebookHash;
    boolean disableRemoveParticipant = false;
    static ArrayList<String> selectedList = new ArrayList<>();
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();

    private void refreshListOld() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        // When the service has no cached phone book, it is loaded synchronously on the calling
        // thread.
        phonebookHash = xmppConnectionService.getPhoneBook();

        if (phonebookHash == null) {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact model = entry.getValue();

            if (model.getDisplayName().contains("1112")) {
                Log.v("","");
            }

            // The Contact objects come from the shared phone book and are changed in place.
            // Removing emails here also removes them from the phone book.
            if (model.getEmails() != null && model.getEmails().size() > 0)
                model.removeEmails();

            if (model.getPhoneNumbers() != null && model.getPhoneNumbers().size() > 0) {
                // The numbers are copied before they are cleared, then only entries with a
                // non-blank number or normalized number are added back.
                ArrayList<PhoneNumber> tempList = new ArrayList<>();
                tempList.addAll(model.getPhoneNumbers());
                model.removePhoneNumbers();
                for (PhoneNumber number : tempList) {
                    if (number != null && ((number.getNumber() != null && !number.getNumber().trim().equals("")) || (number.getNormalizedNumber() != null && !number.getNormalizedNumber().trim().equals("")))) {
                        model.addPhoneNumber(number);
                    }
                }
            }
            try {
                if (model.innerContacts != null && model.innerContacts.size() > 0) {
                    ArrayList<Contact> tempList = new ArrayList<>();
                    tempList.addAll(model.innerContacts);
                    model.innerContacts.clear();
                    // An inner contact that has any email is dropped entirely. One whose numbers
                    // are all blank is also dropped.
                    for (Contact contact : tempList) {
                        if (contact != null && contact.getEmails() != null && contact.getEmails().size() > 0)
                            continue;
                        if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0) {
                            ArrayList<PhoneNumber> tempList2 = new ArrayList<>();
                            tempList2.addAll(contact.getPhoneNumbers());
                            contact.removePhoneNumbers();
                            for (PhoneNumber number : tempList2) {
                                if (number != null && ((number.getNumber() != null && !number.getNumber().trim().equals("")) || (number.getNormalizedNumber() != null && !number.getNormalizedNumber().trim().equals(""))))
                                    contact.addPhoneNumber(number);
                            }
                            if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0)
                                model.innerContacts.add(contact);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Contacts with no usable numbers and no remaining inner contacts are left out of the
            // lists.
            if (model.getPhoneNumbers().size() <= 0 && (model.innerContacts == null || model.innerContacts.size() <= 0))
                continue;
            if (model.getId() == 574) {
                Log.v("ddd", "ff");
            }
            // Ids are stored as strings, so the long id is turned into a string before the lookup.
            if (disableRemoveParticipant && alreadyAddedContactIds != null && alreadyAddedContactIds.contains(model.getId() + ""))
                continue;

            listContacts.add(model);
            contactNames.add(model.getDisplayName());
        }
        // The search list is copied before sorting, so it keeps the phone book map's iteration
        // order.
        list_searchedContacts.addAll(listContacts);

        // These sorts use Contact's natural ordering and String order.
        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }


    /**
     * Returns true when the number is valid for its country, when its country is unknown, or when
     * an unexpected exception occurs. Returns false when the number is not in "+" international
     * form or fails validation; a failed validation also shows a toast naming the country.
     */
    public boolean validateContactNumber(String contactNumber) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // With an empty region, libphonenumber only parses numbers that start with "+";
            // anything else throws NumberParseException, which falls through to the final return
            // false.
            Phonenumber.PhoneNumber pn = phoneUtil.parse(contactNumber, "");

            // For example, "+44 20 7946 0000" gives code "44" and number "2079460000". The
            // national number comes from a long, so it is re-parsed on its own against the region
            // for that code.
            String code = pn.getCountryCode() + "";
            String number = pn.getNationalNumber() + "";
            String defaultCountry = Config.getCountryLocaleFromCode(code);
            // When no region is known for the country code, the number is accepted without a
            // libphonenumber validity check.
            if (defaultCountry != null && !defaultCountry.trim().equals("")) {
                // Re-parse the national number against the country's region to validate it
                PhoneNumberUtil phoneUtil1 = PhoneNumberUtil.getInstance();
                boolean isValid;
                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil1.parse(number, defaultCountry.toUpperCase());
                    isValid = phoneUtil1.isValidNumber(phoneNumber);
                } catch (NumberParseException x) {
                    System.err.println("NumberParseException was thrown: " + x.toString());
                    // If the national number cannot be re-parsed for the derived region, the
                    // number is accepted, not rejected.
                    return true;
                }
                if (!isValid) {
                    try {
                        String displayCountry = new Locale("", defaultCountry.toUpperCase()).getDisplayCountry();
                        if (displayCountry != null && !displayCountry.trim().equalsIgnoreCase("")) {
                            SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid_for) + " " + displayCountry, Toast.LENGTH_LONG).show();
                        } else
                            SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return isValid;
            } else
                return true;

        } catch (NumberParseException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }

        return false;
    }


    /**
     * Selects a contact by its registered mobile, or by its email when the mobile is empty.
     * getRegisteredMobile() must not be null. A number that fails a format or validity check opens
     * the international-format dialog instead of being selected.
     */
    public void validateNumber_Contacts1(Context activity, ArrayList<Contact> listSelectedMobileContacts,
                                         Contact modelContacts, CheckBox checkbox) {
        if (modelContacts.getRegisteredMobile().length() > 0) {

            if (Config.hasInternationalPrivilege(activity)) {

                if (Config.checkNumberFormatWithExtension(modelContacts.getRegisteredMobile())) {
                    if (validateContactNumber(modelContacts.getRegisteredMobile())) {
                        checkbox.setChecked(true);
                        modelContacts.setSelected(true);
                        listSelectedMobileContacts.add(modelContacts);
                        notifyChanges();
                        updateTotalParticipants();
                        // Only this path and the dialog record the number in selectedList and
                        // selectedListContacts, which the dialog reads for its duplicate check.
                        // The paths without the privilege and the email path only update the
                        // checkbox and the list.
                        selectedList.add(modelContacts.getRegisteredMobile());
                        selectedListContacts.put(modelContacts.getRegisteredMobile(), modelContacts);
                    } else {
                        validInputNumberDialog_Contact(activity, listSelectedMobileContacts, modelContacts, checkbox);
                    }
                } else {
                    validInputNumberDialog_Contact(activity, listSelectedMobileContacts, modelContacts, checkbox);
                }
            } else {
                if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(activity, modelContacts.getRegisteredMobile())) {
                    checkbox.setChecked(true);
                    modelContacts.setSelected(true);
                    listSelectedMobileContacts.add(modelContacts);
                    notifyChanges();
                } else if (Config.checkInternationalNumberFormatForError(activity, modelContacts.getRegisteredMobile())) {
                    SafeToast.makeText(activity, activity.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                } else {
                    validInputNumberDialog_Contact(activity, listSelectedMobileContacts, modelContacts, checkbox);
                }
            }
        } else if (modelContacts.getRegisteredEmailId().length() > 0 && Config.isValidEmailAddress(modelContacts.getRegisteredEmailId())) {
            checkbox.setChecked(true);
            modelContacts.setSelected(true);
            listSelectedMobileContacts.add(modelContacts);
            notifyChanges();
        } else {
            SafeToast.makeText(activity, activity.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the user to re-enter a contact's number as a country code plus phone number. The
     * contact is selected only from the Done handler, and only if the number is valid and not
     * already chosen.
     */
    public void validInputNumberDialog_Contact(final Context activity, final ArrayList<Contact> listSelectedMobileContacts,
                                               final Contact modelContacts, final CheckBox checkbox) {
        final Dialog dialog = new Dialog(activity, R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View frameView = layoutInflater.inflate(R.layout.layout_dialog_inputnumber_new, null);
        dialog.setContentView(frameView);

        // Only the country code and number fields are used here; the name and email parts of the
        // shared layout are hidden.
        frameView.findViewById(R.id.txtName).setVisibility(View.GONE);

        final EditText inputName = frameView.findViewById(R.id.input_name);
        final EditText inputNumber = frameView.findViewById(R.id.input_number);
        TextView txtNote = frameView.findViewById(R.id.short_text);
        TextView txtHeader = frameView.findViewById(R.id.txtHeader);
        txtHeader.setText("International Format");
        txtNote.setText("Enter the selected number \"" + modelContacts.getRegisteredMobile() + "\" in international format\n[+][Country Code][Phone Number]");
        final EditText inputCountryCode = frameView.findViewById(R.id.inputCountryCode);
        frameView.findViewById(R.id.input_email_id).setVisibility(View.GONE);
        frameView.findViewById(R.id.txtEmail).setVisibility(View.GONE);
        inputName.setVisibility(View.GONE);

        Button btnDone = frameView.findViewById(R.id.done);
        Button btnCancel = frameView.findViewById(R.id.cancel);

        String number = "";
        String contactNo = modelContacts.getRegisteredMobile();
        if (contactNo.startsWith("+")) {
            number = contactNo.substring(1);
            number = number.replaceAll(" ", "");
        } else if (contactNo.startsWith("0")) {
            if (contactNo.startsWith("00")) {
                number = contactNo.substring(2);
                number = number.replaceAll(" ", "");
            } else {
                number = contactNo.substring(1);
                number = number.replaceAll(" ", "");
            }
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dialog.dismiss();
            }
        });
        frameView.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each field's keyboard is hidden in its own try block, so a failure on one
                    // still lets the other hide and the dialog dismiss.
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(inputNumber.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        frameView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required before any format check runs.
                if (inputCountryCode.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_country_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (inputNumber.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_mobile_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = inputCountryCode.getText().toString();
                String number_ = inputNumber.getText().toString();
                if (code != null && !code.trim().equals("") && !Config.isValidCountryCode(code)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_country_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (number_ != null && !number_.trim().equals("") && !Config.isValidPhoneNo(number_)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The raw field text is concatenated without trimming. For example, code "44" and
                // number "7700900123" give "+447700900123", which is the key for the duplicate
                // checks and for selectedListContacts.
                String fullNumber = "+" + inputCountryCode.getText().toString() + inputNumber.getText().toString();

                boolean isValid = false;
                boolean isAlreadyAdded = false;

                if (Config.isMobileValid(inputCountryCode.getText().toString(), inputNumber.getText().toString())) {
                    Log.v("", "");
                } else
                    Log.v("", "");

                // Without the international privilege, isValid stays false, so every entry in this
                // dialog ends in the "valid contact information" toast.
                if (Config.hasInternationalPrivilege(activity)) {
                    if (Config.checkNumberFormatWithExtension(fullNumber)) {
                        // The self check comes before the duplicate checks, so entering your own
                        // number never reports "already added".
                        if (Config.checkSelfUser(fullNumber)) {
                            SafeToast.makeText(activity, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        isValid = true;
                        // The lookup is an exact string match, so the same number typed with
                        // spaces or other separators counts as new.
                        if (selectedListContacts.containsKey(fullNumber)) {
                            isAlreadyAdded = true;
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                        } else if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                            for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
                                if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equals("")) {
                                    String mobileTem = participantInfo.getMobileNumber();
                                    // Earlier participants may be stored without the leading "+",
                                    // so one is added before comparing with fullNumber.
                                    if (!mobileTem.startsWith("+"))
                                        mobileTem = "+" + mobileTem;
                                    if (mobileTem.equals(fullNumber)) {
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        isAlreadyAdded = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (fullNumber.length() > 0) {
                        isValid = false;
                    }
                }
                if (isValid && !isAlreadyAdded) {
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        String lcountryCode = Config.getCountryLocaleFromCode(code);

                        if (lcountryCode != null && !lcountryCode.trim().equals("")) {
                            // This check runs only for a number that passed the format check and
                            // is not already selected. A parse exception leaves isValid true, so
                            // the number is still added. An unknown region skips the check.
                            isValid = phoneUtil.isValidNumber(phoneUtil.parse(number_, lcountryCode.toUpperCase()));
                            if (!isValid) {
                                try {
                                    String displayCountry = new Locale("", lcountryCode.toUpperCase()).getDisplayCountry();
                                    if (displayCountry != null && !displayCountry.trim().equalsIgnoreCase("")) {
                                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid_for) + " " + displayCountry, Toast.LENGTH_LONG).show();
                                    } else
                                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }


                    } catch (NumberParseException x) {
                        System.err.println("NumberParseException was thrown: " + x.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (isValid && !isAlreadyAdded) {
                    // The contact's registered mobile is overwritten with the entered
                    // international form, so the contact keeps this number from now on.
                    modelContacts.setRegisteredMobile(fullNumber);
                    listSelectedMobileContacts.add(modelContacts);
                    modelContacts.setSelected(true);
                    checkbox.setChecked(true);
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(inputNumber.getWindowToken(), 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The number is recorded under fullNumber so that entering it again is caught
                    // by the containsKey check above.
                    selectedList.add(fullNumber);
                    selectedListContacts.put(fullNumber, modelContacts);
                    dialog.dismiss();
                    notifyChanges();
                    updateTotalParticipants();
                } else if (!isValid) {
                    SafeToast.makeText(activity, activity.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

}
