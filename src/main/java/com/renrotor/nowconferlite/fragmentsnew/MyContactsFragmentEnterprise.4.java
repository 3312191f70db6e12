package com.renrotor.nowconferlite.fragmentsnew;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyContactsFragmentEnterprise extends Fragment  {

    /**
     * When true, refreshListOld leaves out contacts whose id is already in alreadyAddedContactIds.
     */
    static boolean disableRemoveParticipant = false;

    public static ArrayList<Contact> listSelectedContacts = new ArrayList<>();

    public static ArrayList<String> contactNamesRecent = new ArrayList<>();
    public static ArrayList<String> contactNames = new ArrayList<>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<>();

    public static ArrayList<Contact> listContacts = new ArrayList<>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();

    /**
     * Holds ids as strings ("" + id), so contains() must be given the same string form.
     */
    public static List<String> alreadyAddedContactIds = new ArrayList<>();
    /**
     * Holds participant e-mail ids and mobile numbers. Mobiles are kept with a leading "+".
     */
    static ArrayList<String> selectedList = new ArrayList<>();
    /**
     * Keyed by registered mobile in insertion order. Putting the same number again replaces the
     * earlier contact without moving it.
     */
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<>();
    public static boolean isPSTNEnabled;
    /**
     * Static, so every instance shares one phonebook map. refreshListPost reuses it once set,
     * while refreshListOld always reloads it.
     */
    public static ConcurrentHashMap<Long, Contact> phonebookHash;
    View progressLayout = null;
    public String TAG = "MyContactsFragmentEnterprise";

    private ArrayList<Contact> listRecentContacts = new ArrayList<>();

    String conf_type = "audio";

    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();


    /**
     * User ids already taken from the current recent-contacts response. Cleared at the start of
     * each refresh.
     */
    List<Long> recentcontactIdList = new ArrayList<>();
    /**
     * Clears the recent lists, then requests at most 10 recent contacts. The callback always ends
     * by hiding progress and rebuilding the phonebook list, even for error codes or parse
     * failures. progressLayout must be assigned before this runs. Otherwise the first line throws,
     * the outer catch swallows it, and no request is sent.
     */
    private void refreshList()
    {
        try
        {

            progressLayout.setVisibility(View.VISIBLE);

            listRecentContacts.clear();

            contactNamesRecent.clear();

            recentcontactIdList.clear();

            JSONObject requestJson = new JSONObject();

            VolleyRequest requestObj = new VolleyRequest();

            requestObj.makeJsonObjectRequestOTPGetRevisitWithoutProgress(getActivity(), requestJson, "getRecentContacts", "enterprise/", TAG, "?limit=10", new ApiResultCallback()
            {
                @Override
                public void getResult_Callback(String resultStr, int responseCode)
                {
                    // responses with these codes carry no contact list to parse
                    if(responseCode!=410 && responseCode!=303 && responseCode!=400)
                    {
                        try
                        {
                            // Parsed entries are collected here and copied into the shared lists
                            // only if at least one was kept. A response with no usable entries
                            // leaves the lists empty, because they were cleared before the
                            // request.
                            List<Contact> nowConferContactsTmpList = new ArrayList<>();
                            List<String> nowInvitedContactNamesTmpList = new ArrayList<>();

                            JSONObject resultObj = new JSONObject(resultStr);

                            String status_ = "";
                            String status_txt = "";

                            if (resultObj.has("status"))
                            {
                                status_ = resultObj.getString("status");
                            }

                            // Only a status equal to "success" (any case) is parsed. A missing
                            // status becomes "" and falls to the warning branch, which shows
                            // status_text, or "" when that is absent.
                            if (status_ != null && !status_.trim().equalsIgnoreCase("") && status_.equalsIgnoreCase("success"))
                            {
                                JSONObject dataObj = null;

                                if(resultObj.has("data"))
                                {
                                    dataObj = resultObj.getJSONObject("data");
                                }

                                if(dataObj!=null && dataObj.length() > 0)
                                {
                                    try
                                    {

                                        JSONArray contactsArray = null;

                                        if(dataObj.has("contactsList"))
                                        {
                                            contactsArray = dataObj.getJSONArray("contactsList");
                                        }

                                        if(contactsArray!=null && contactsArray.length() > 0)
                                        {
                                            for (int i = 0; i < contactsArray.length(); i++)
                                            {
                                                JSONObject objectToRead = contactsArray.getJSONObject(i);

                                                if (objectToRead != null && objectToRead.length() > 0)
                                                {
                                                    String nameStr = "";
                                                    String mobileNumberStr = "";
                                                    String emailIdStr = "";
                                                    String enterpriseIdStr = "";
                                                    String departIdStr = "";
                                                    String userIdStr = "";

                                                    if (objectToRead.has("first_name"))
                                                    {
                                                        nameStr = objectToRead.getString("first_name");
                                                    }

                                                    if (objectToRead.has("mobile_number"))
                                                    {
                                                        mobileNumberStr = objectToRead.getString("mobile_number");
                                                    }

                                                    if (objectToRead.has("official_email_id"))
                                                    {
                                                        emailIdStr = objectToRead.getString("official_email_id");
                                                    }

                                                    if (objectToRead.has("enterprise_id"))
                                                    {
                                                        enterpriseIdStr = objectToRead.getString("enterprise_id");
                                                    }

                                                    if (objectToRead.has("department_id"))
                                                    {
                                                        departIdStr = objectToRead.getString("department_id");
                                                    }

                                                    if (objectToRead.has("user_id"))
                                                    {
                                                        userIdStr = objectToRead.getString("user_id");
                                                    }

                                                    // Stays 0 when user_id is absent or not a number.
                                                    // Such entries are then dropped by the user_id > 0
                                                    // check.
                                                    long user_id = 0;

                                                    try
                                                    {
                                                        if(userIdStr!=null)
                                                        {
                                                            user_id = Long.parseLong(userIdStr);
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }

                                                    // Fallback display name when first_name is missing,
                                                    // blank or the text "null".
                                                    String contactNameStr = "ABC";

                                                    if (nameStr != null && !nameStr.trim().equalsIgnoreCase("") && !nameStr.trim().equalsIgnoreCase("null"))
                                                    {
                                                        contactNameStr = nameStr;
                                                    }

                                                    boolean isMobile = false;
                                                    boolean isDataAvailable = false;

                                                    String mobileNumberStrTmp = "";

                                                    // The literal text "null" counts as absent. A number
                                                    // without a leading "+" gets one, e.g. "15551234567"
                                                    // becomes "+15551234567", matching the form used in
                                                    // selectedList.
                                                    if (mobileNumberStr != null && !mobileNumberStr.trim().equalsIgnoreCase("") && !mobileNumberStr.trim().equalsIgnoreCase("null"))
                                                    {
                                                        isMobile = true;
                                                        isDataAvailable = true;
                                                        mobileNumberStrTmp = mobileNumberStr;

                                                        if(!mobileNumberStrTmp.startsWith("+"))
                                                        {
                                                            mobileNumberStrTmp = "+"+mobileNumberStrTmp;
                                                        }
                                                    }

                                                    // An entry is kept only if it has a mobile or an
                                                    // e-mail. A blank e-mail is stored as "".
                                                    if (emailIdStr == null || emailIdStr.trim().equalsIgnoreCase("") || emailIdStr.trim().equalsIgnoreCase("null"))
                                                    {
                                                        emailIdStr = "";
                                                        if(!isMobile)
                                                        {
                                                            isDataAvailable = false;
                                                        }
                                                    }

                                                    if(isDataAvailable)
                                                    {
                                                        // The first entry with a given user id wins. Later
                                                        // entries with the same id in this response are
                                                        // skipped, as are entries whose id stayed 0.
                                                        if(user_id > 0 && !recentcontactIdList.contains(user_id))
                                                        {
                                                            Contact contactInnerModel = new Contact();
                                                            contactInnerModel.setDisplayName(contactNameStr);
                                                            contactInnerModel.setRegisteredMobile(mobileNumberStrTmp);
                                                            contactInnerModel.setRegisteredEmailId(emailIdStr);
                                                            contactInnerModel.setEnterpriseId(enterpriseIdStr);
                                                            contactInnerModel.setDepartmentId(departIdStr);
                                                            contactInnerModel.isRecent = true;

                                                            // Each recent contact gets one inner contact per
                                                            // channel, one for the mobile and one for the
                                                            // e-mail. Each carries the parent's display name,
                                                            // ids and user id.
                                                            ArrayList<Contact> nfContactList = new ArrayList<>();


                                                            if (mobileNumberStrTmp != null && !mobileNumberStrTmp.trim().equalsIgnoreCase(""))
                                                            {
                                                                Set<PhoneNumber> iPhones = new HashSet<>();
                                                                PhoneNumber mobileRG = new PhoneNumber(mobileNumberStrTmp, PhoneNumber.Type.WORK, "enterprise", mobileNumberStrTmp);
                                                                iPhones.add(mobileRG);

                                                                contactInnerModel.setPhoneNumbers(iPhones);

                                                                Contact contactNumObj = new Contact();
                                                                contactNumObj.setDisplayName(contactNameStr);
                                                                contactNumObj.setRegisteredMobile(mobileNumberStrTmp);
                                                                contactNumObj.setEnterpriseId(enterpriseIdStr);
                                                                contactNumObj.setDepartmentId(departIdStr);
                                                                contactNumObj.setPhoneNumbers(iPhones);
                                                                contactNumObj.setId(user_id);
                                                                contactNumObj.isRecent = true;

                                                                nfContactList.add(contactNumObj);
                                                            }

                                                            if (emailIdStr != null && !emailIdStr.trim().equalsIgnoreCase(""))
                                                            {
                                                                Set<Email> emails = new HashSet<>();
                                                                Email emailOfficial = new Email(emailIdStr, Email.Type.WORK, "enterprise");
                                                                emails.add(emailOfficial);

                                                                contactInnerModel.setEmails(emails);

                                                                Contact contactEmailObj = new Contact();
                                                                contactEmailObj.setDisplayName(contactNameStr);
                                                                contactEmailObj.setRegisteredEmailId(emailIdStr);
                                                                contactEmailObj.setEnterpriseId(enterpriseIdStr);
                                                                contactEmailObj.setDepartmentId(departIdStr);
                                                                contactEmailObj.setEmails(emails);
                                                                contactEmailObj.setId(user_id);
                                                                contactEmailObj.isRecent = true;

                                                                nfContactList.add(contactEmailObj);
                                                            }

                                                            contactInnerModel.setId(user_id);
                                                            contactInnerModel.setInnerContacts(nfContactList);

                                                            nowConferContactsTmpList.add(contactInnerModel);
                                                            nowInvitedContactNamesTmpList.add(contactInnerModel.getDisplayName());

                                                            recentcontactIdList.add(user_id);
                                                        }
                                                    }
                                                }
                                            }

                                            if(nowConferContactsTmpList.size() > 0)
                                            {
                                                listRecentContacts.addAll(nowConferContactsTmpList);
                                                contactNamesRecent.addAll(nowInvitedContactNamesTmpList);
                                            }

                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else
                            {
                                try
                                {
                                    if (resultObj.has("status_text"))
                                    {
                                        status_txt = resultObj.getString("status_text");
                                    }

                                    Config.showWarningText(getActivity(), "Error", status_txt);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Runs for every response code, so the phonebook list is rebuilt even when the
                    // recent request failed.
                    progressLayout.setVisibility(View.GONE);
                    refreshListPost();
                    updateView();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds listContacts from the phonebook. Only the "audio" conf_type adds anything; then a
     * contact is listed if PSTN is enabled or it has at least one e-mail or phone number.
     * Previously selected participants feed their e-mail and mobile into selectedList and their
     * ids into alreadyAddedContactIds.
     */
    private void refreshListPost() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        // The cached phonebook is reused once set. The service is asked for its copy first and
        // builds one only if it returns none.
        if (phonebookHash == null) {
            phonebookHash = xmppConnectionService.getPhoneBook();
        }
        if (phonebookHash == null) {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact modelContacts = entry.getValue();
            if (conf_type.equals("audio")) {
                // getEmails() and getPhoneNumbers() must be non-null here. The loop is outside any
                // try, so an exception ends the whole refresh.
                if (isPSTNEnabled || modelContacts.getEmails().size() > 0 || modelContacts.getPhoneNumbers().size() > 0) {
                    listContacts.add(modelContacts);
                    contactNames.add(modelContacts.getDisplayName());
                }
            }

        }

        try {
            if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                for (ParticipantInfo mobileInfoModel : listPreviouslySelectedContacts) {
                    try {
                        if (mobileInfoModel != null) {
                            if (mobileInfoModel.getEmailId() != null && !mobileInfoModel.getEmailId().trim().equals("") && !mobileInfoModel.getEmailId().trim().equalsIgnoreCase("null")) {
                                selectedList.add(mobileInfoModel.getEmailId());
                                String email = mobileInfoModel.getEmailId();
                            }
                            // The mobile gets a leading "+" so it matches the format used for
                            // recent contacts.
                            if (mobileInfoModel.getMobileNumber() != null && !mobileInfoModel.getMobileNumber().trim().equals("") && !mobileInfoModel.getMobileNumber().trim().equalsIgnoreCase("null") ){
                                String tmpMobile = mobileInfoModel.getMobileNumber();
                                if(!tmpMobile.startsWith("+"))
                                {
                                    tmpMobile = "+"+tmpMobile;
                                }

                                selectedList.add(tmpMobile);

                            }
                        }
                        // A null participant throws here. The inner catch skips it and the loop
                        // goes on. Id 0 adds nothing to alreadyAddedContactIds.
                        if (mobileInfoModel.getId() != 0)
                        {
                            Contact contact = phonebookHash.get(mobileInfoModel.getId());

                            // Ids are stored in string form, e.g. 42 as "42", and must be looked
                            // up the same way.
                            alreadyAddedContactIds.add("" + mobileInfoModel.getId());

                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This copy is taken before the sorts below, so list_searchedContacts keeps the
        // phonebook's iteration order while listContacts is sorted.
        list_searchedContacts.addAll(listContacts);
        // Collections.sort relies on Contact's natural ordering.
        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }

    /**
     * Always reloads the phonebook, then edits each Contact held in phonebookHash in place rather
     * than on a copy. E-mails are removed. Only phone numbers with a non-blank number or
     * normalized number are kept. Only inner contacts with no e-mails and at least one such number
     * are kept. A contact left with neither numbers nor inner contacts is not listed.
     */
    private void refreshListOld()
    {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();

        phonebookHash = xmppConnectionService.getPhoneBook();
        if(phonebookHash==null)
        {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet())
        {
            Contact modelContacts = entry.getValue();
            if(modelContacts.getDisplayName().contains("1112"))
            {
                Log.v("","");
            }

            if(modelContacts.getEmails()!=null && modelContacts.getEmails().size() > 0)
            {
                modelContacts.removeEmails();
            }

            if(modelContacts.getPhoneNumbers()!=null && modelContacts.getPhoneNumbers().size() > 0)
            {
                // Numbers are copied out before removal, so the loop below re-adds only the usable
                // ones from the copy.
                ArrayList<PhoneNumber> numberListTmp = new ArrayList<>();

                numberListTmp.addAll(modelContacts.getPhoneNumbers());

                modelContacts.removePhoneNumbers();

                for (PhoneNumber contactInnerModelTmp : numberListTmp)
                {
                    if(contactInnerModelTmp!=null)
                    {
                        boolean isMobileNumberAddable = false;

                        if(contactInnerModelTmp.getNumber()!=null && !contactInnerModelTmp.getNumber().trim().equals(""))
                        {
                            isMobileNumberAddable = true;
                        }
                        else if(contactInnerModelTmp.getNormalizedNumber()!=null && !contactInnerModelTmp.getNormalizedNumber().trim().equals(""))
                        {
                            isMobileNumberAddable = true;
                        }

                        if(isMobileNumberAddable)
                        {
                            modelContacts.addPhoneNumber(contactInnerModelTmp);
                        }
                    }
                }
            }

            try
            {
                if(modelContacts.innerContacts!=null && modelContacts.innerContacts.size() > 0)
                {
                    ArrayList<Contact> contactListTmp = new ArrayList<>();

                    // Inner contacts are copied before the list is cleared, then re-added only if
                    // they pass the checks.
                    contactListTmp.addAll(modelContacts.innerContacts);

                    modelContacts.innerContacts.clear();

                    for (Contact contactInnerModelTmp : contactListTmp)
                    {
                        boolean isCountinueProcess = true;

                        // inner contacts carrying e-mails are dropped
                        if(contactInnerModelTmp!=null && contactInnerModelTmp.getEmails()!=null && contactInnerModelTmp.getEmails().size() > 0)
                        {
                            isCountinueProcess = false;
                        }

                        if(isCountinueProcess)
                        {
                            if(contactInnerModelTmp.getPhoneNumbers()!=null && contactInnerModelTmp.getPhoneNumbers().size() > 0)
                            {
                                ArrayList<PhoneNumber> numberListTmp = new ArrayList<>();

                                numberListTmp.addAll(contactInnerModelTmp.getPhoneNumbers());

                                contactInnerModelTmp.removePhoneNumbers();

                                for(PhoneNumber number : numberListTmp)
                                {
                                    if(number!=null)
                                    {
                                        boolean isMobileNumberAddable = false;

                                        if(number.getNumber()!=null && !number.getNumber().trim().equals(""))
                                        {
                                            isMobileNumberAddable = true;
                                        }
                                        else if(number.getNormalizedNumber()!=null && !number.getNormalizedNumber().trim().equals(""))
                                        {
                                            isMobileNumberAddable = true;
                                        }

                                        if(isMobileNumberAddable)
                                        {
                                            contactInnerModelTmp.addPhoneNumber(number);
                                        }
                                    }
                                }

                                // An inner contact is re-added only if at least one of its numbers
                                // survived the filtering.
                                if(contactInnerModelTmp.getPhoneNumbers()!=null && contactInnerModelTmp.getPhoneNumbers().size() > 0)
                                {
                                    modelContacts.innerContacts.add(contactInnerModelTmp);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            // getPhoneNumbers() must be non-null here. This check is outside the try, so an
            // exception aborts the refresh.
            if (modelContacts.getPhoneNumbers().size() <= 0 && (modelContacts.innerContacts == null || modelContacts.innerContacts.size() <= 0))
            {
                // nothing reachable for this contact
            }
            else
            {
                if (modelContacts.getId() == 574) {
                    Log.v("ddd", "ff");
                }
                // With disableRemoveParticipant set, participants already added are left out. The
                // match is on the string form of the id.
                if (disableRemoveParticipant && alreadyAddedContactIds != null && alreadyAddedContactIds.contains("" + modelContacts.getId()))
                {
                    // already added participants are left out of the list
                }
                else
                {

                    listContacts.add(modelContacts);
                    contactNames.add(modelContacts.getDisplayName());
                }
            }

        }

        // This copy is taken before sorting, so list_searchedContacts keeps phonebook iteration
        // order while listContacts is sorted.
        list_searchedContacts.addAll(listContacts);

        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }


    /**
     * Parses with an empty default region, so only numbers in "+<country code>" form can succeed.
     * A NumberParseException returns false, while any other exception from the first parse returns
     * true. For example, "+14155550123" gives country code 1 and national number 4155550123. The
     * national number is then re-parsed in the region mapped from that code.
     */
    public boolean validateContactNumber(String strnumber2) {
        boolean isValidNumber = true;
        PhoneNumberUtil phoneUtil;
        Phonenumber.PhoneNumber number;
        try {
            phoneUtil = PhoneNumberUtil.getInstance();
            number = phoneUtil.parse(strnumber2, "");
        } catch (NumberParseException e) {
            // a number that cannot be parsed at all is rejected
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        try {


            // The national number drops the country code, so it can be re-parsed in the region
            // mapped from that code.
            String countryCode = "" + number.getCountryCode();
            String contactNumberStr = "" + number.getNationalNumber();
            String countryName = Config.getCountryLocaleFromCode(countryCode);

            // When no region maps to the country code, the number is accepted without further
            // checks.
            if (countryName != null && !countryName.trim().equals("")) {
                Phonenumber.PhoneNumber phn1 = phoneUtil.parse(contactNumberStr, countryName.toUpperCase());
                isValidNumber = phoneUtil.isValidNumber(phn1);
                if (isValidNumber) {

                } else {
                    // A Locale with empty language and that region gives the country's display
                    // name in the default locale. When that is empty, a generic message is shown
                    // instead.
                    String localeName = new Locale
                            ("", countryName.toUpperCase()).getDisplayCountry();

                    if (localeName != null && !localeName.trim().equalsIgnoreCase("")) {
                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid_for) + " " + localeName, Toast.LENGTH_LONG).show();
                    } else {
                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
                    }

                }
            } else {

                isValidNumber = true;

            }

        } catch (NumberParseException e) {
            // A failure in this second parse is treated as a valid number.
            System.err.println("NumberParseException was thrown: " + e.toString());
            isValidNumber = true;
        } catch (Exception e) {
            // Other exceptions return whatever isValidNumber held when they were thrown.
            e.printStackTrace();
        } return isValidNumber;
    }

    /**
     * A non-empty registered mobile takes precedence, and the e-mail is then never looked at. Both
     * getters must return non-null, since length() is called on them. Only the privileged, fully
     * validated path also records the number in selectedList and selectedListContacts and calls
     * updateTotalParticipants. On any failure the checkbox is left unchanged.
     */
    public void validateNumber_Contacts1(final Context context, final ArrayList<Contact> listNowConferSelectedUsersRef, final Contact mobileInfoModel, final CheckBox checkBox) {
        if (mobileInfoModel.getRegisteredMobile().length() > 0) {
            if (Config.hasInternationalPrivilege(context)) {
                if (Config.checkNumberFormatWithExtension(mobileInfoModel.getRegisteredMobile())) {
                    if (validateContactNumber(mobileInfoModel.getRegisteredMobile())) {
                        checkBox.setChecked(true);
                        mobileInfoModel.setSelected(true);
                        listNowConferSelectedUsersRef.add(mobileInfoModel);
                        notifyChanges();
                        updateTotalParticipants();
                        selectedList.add(mobileInfoModel.getRegisteredMobile());
                        selectedListContacts.put(mobileInfoModel.getRegisteredMobile(), mobileInfoModel);

                    } else {
                        validInputNumberDialog_Contact(context, listNowConferSelectedUsersRef, mobileInfoModel, checkBox);
                    }
                } else {
                    validInputNumberDialog_Contact(context, listNowConferSelectedUsersRef, mobileInfoModel, checkBox);
                }

            } else {
                // Without international privilege, a number failing the local format is checked
                // for an international form. Such numbers get a permission message; any other
                // input opens the input dialog.
                if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, mobileInfoModel.getRegisteredMobile())) {
                    checkBox.setChecked(true);
                    mobileInfoModel.setSelected(true);

                    listNowConferSelectedUsersRef.add(mobileInfoModel);
                    notifyChanges();

                } else {


                    if (Config.checkInternationalNumberFormatForError(context, mobileInfoModel.getRegisteredMobile())) {
                        SafeToast.makeText(context, context.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        validInputNumberDialog_Contact(context, listNowConferSelectedUsersRef, mobileInfoModel, checkBox);
                    }
                }
            }


        } else if (mobileInfoModel.getRegisteredEmailId().length() > 0) {
            // Reached only when the registered mobile is empty. An invalid e-mail shows a message
            // and selects nothing.
            if (Config.isValidEmailAddress(mobileInfoModel.getRegisteredEmailId())) {
                checkBox.setChecked(true);
                mobileInfoModel.setSelected(true);

                listNowConferSelectedUsersRef.add(mobileInfoModel);
                notifyChanges();
            } else {
                SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
            }
        } else {
            SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
        }
    }

}
