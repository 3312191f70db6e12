package com.renrotor.nowconferlite.fragmentsnew;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Directory screen that pages enterprise contacts from the server into shared static lists and
 * shows them in an expandable list; the static lists and views outlive any one instance of the
 * fragment.
 */
public class EnterpriseDirectoryFragment extends Fragment
{
    /**
     * Static, so the list view and its adapter are shared by every instance and survive the
     * fragment being recreated; the network callbacks reach them through these fields.
     */
    static ExpandableListView indexableleListView;
    static ExpandableContactAdapter adapterContacts;
		
	public static ArrayList<Contact> listSelectedContacts = new ArrayList<>();

    public static ArrayList<String> contactNames = new ArrayList<>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<>();
    public static List<Long> contactIdList = new ArrayList<Long>();

    /**
     * Phonebook map keyed by contact id; it is loaded lazily in refreshListContacts and then
     * reused until something sets it back to null.
     */
    public static ConcurrentHashMap<Long, Contact> phonebookHash;

    /**
     * listContacts holds every contact loaded so far; list_searchedContacts is the list the
     * adapter shows, so it must stay the same instance once the adapter has been built on it.
     */
    public static ArrayList<Contact> listContacts = new ArrayList<>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
    /**
     * Ids of participants already in the call, stored as decimal strings rather than longs.
     */
    public static List<String> alreadyAddedContactIds = new ArrayList<>();
    View progressLayout = null;
    View footer = null;
    
    /**
     * Page size for each directory request; the offset sent with the next request is the number of
     * contacts already held.
     */
    int limit = 50;
    public String TAG = "EnterpriseDirectoryFragment";
    String conf_type = "audio";

    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();

    /**
     * Set when a page request starts and cleared in the response callback, so it stays true while
     * a page is in flight.
     */
    boolean isNetworkCallRunning = false;


    /**
     * Fetches the next page of enterprise contacts and appends the accepted ones to the shared
     * lists. Contacts with a missing or non-positive user id, or an id already in contactIdList,
     * are skipped.
     */
    private void getContacts() {

        try {
            isNetworkCallRunning = true;
            // The offset counts contacts already held, so contacts dropped by validation or
            // de-duplication do not advance it.
            int offset = 0;
            if (listContacts != null) {
                offset = listContacts.size();
            }
            JSONObject jsonObject = new JSONObject();
            // With 100 contacts held this builds "?offset=100&limit=50".
            String url = "?offset=" + offset + "&limit=" + limit;
            new VolleyRequest().makeJsonObjectRequestOTPGetRevisitWithoutProgress(getActivity(), jsonObject, "getEnterpriseContacts", "enterprise/", TAG, url,  new ApiResultCallback() {
                @Override
                public void getResult_Callback(String res, int responseCode) {
                    try {
                        // Responses with code 410, 303 or 400 are not parsed and show no warning,
                        // but the progress view is still hidden and the running flag still cleared
                        // below.
                        if (responseCode != 410 && responseCode != 303 && responseCode != 400) {
                            try {
                                List<Contact> list = new ArrayList<Contact>();
                                List<String> listContactNames = new ArrayList<String>();
                                try {
                                    JSONObject responseJsonObject = new JSONObject(res);

                                    String status = "";

                                    if (responseJsonObject.has("status")) {
                                        status = responseJsonObject.getString("status");
                                    }
                                    // Only a "success" status, in any letter case, is parsed; a
                                    // missing or other status shows the server's status_text,
                                    // which may be empty.
                                    if (status == null || status.trim().equalsIgnoreCase("") || !status.equalsIgnoreCase("success")) {
                                        try {
                                            String status_code_text = "";
                                            if (responseJsonObject.has("status_text")) {
                                                status_code_text = responseJsonObject.getString("status_text");
                                            }
                                            Config.showWarningText(getActivity(), "Error", status_code_text);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        JSONObject jobjData = null;
                                        if (responseJsonObject.has("data")) {
                                            jobjData = responseJsonObject.getJSONObject("data");
                                        }

                                        if (jobjData != null && jobjData.length() > 0) {
                                            try {
                                                JSONArray jarrayContacts = null;

                                                if (jobjData.has("contactsList")) {
                                                    jarrayContacts = jobjData.getJSONArray("contactsList");
                                                }
                                                if (jarrayContacts != null && jarrayContacts.length() > 0) {
                                                    for (int i = 0; i < jarrayContacts.length(); i++) {
                                                        JSONObject jobjContact = jarrayContacts.getJSONObject(i);

                                                        if (jobjContact != null && jobjContact.length() > 0) {
                                                            String first_name = "";
                                                            String mobile_number = "";
                                                            String official_email_id = "";
                                                            String enterprise_id = "";
                                                            String department_id = "";
                                                            String user_id = "";

                                                            if (jobjContact.has("first_name")) {
                                                                first_name = jobjContact.getString("first_name");
                                                            }

                                                            if (jobjContact.has("mobile_number")) {
                                                                mobile_number = jobjContact.getString("mobile_number");

                                                            }

                                                            if (jobjContact.has("official_email_id")) {
                                                                official_email_id = jobjContact.getString("official_email_id");
                                                            }

                                                            if (jobjContact.has("enterprise_id")) {
                                                                enterprise_id = jobjContact.getString("enterprise_id");
                                                            }

                                                            if (jobjContact.has("department_id")) {
                                                                department_id = jobjContact.getString("department_id");
                                                            }

                                                            if (jobjContact.has("user_id")) {
                                                                user_id = jobjContact.getString("user_id");
                                                            }

                                                            // A missing or non-numeric user_id leaves userId at
                                                            // 0, and the userId > 0 check below then drops the
                                                            // contact.
                                                            long userId = 0;
                                                            try {
                                                                userId = Long.parseLong(user_id);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                            // Both a blank name and the literal text "null" fall
                                                            // back to a placeholder name, so every kept contact
                                                            // has a display name.
                                                            if (first_name == null || first_name.trim().equalsIgnoreCase("") || first_name.trim().equalsIgnoreCase("null")) {
                                                                first_name = "ABC";
                                                            }
                                                            boolean hasMobile = true;
                                                            boolean isValidated = true;

                                                            // A contact without a mobile number is not accepted
                                                            if (mobile_number == null || mobile_number.trim().equalsIgnoreCase("") || mobile_number.trim().equalsIgnoreCase("null")) {
                                                                mobile_number = "";
                                                                hasMobile = false;
                                                                isValidated = false;
                                                            } else if (!mobile_number.startsWith("+")) 
                                                            {
                                                               
                                                                // Numbers are stored with a leading plus; for
                                                                // example "15551234567" becomes "+15551234567".
                                                                mobile_number = "+" + mobile_number;
                                                            }


                                                            if (official_email_id == null || official_email_id.trim().equalsIgnoreCase("") || official_email_id.trim().equalsIgnoreCase("null")) {
                                                                official_email_id = "";

                                                                if (!hasMobile) {
                                                                    isValidated = false;
                                                                }
                                                            }


                                                            // An enterprise id is required; a blank or "null"
                                                            // value rejects the contact.
                                                            if (enterprise_id == null || enterprise_id.trim().equalsIgnoreCase("") || enterprise_id.trim().equalsIgnoreCase("null")) {
                                                                enterprise_id = "";
                                                                isValidated = false;
                                                            }


                                                            // The department id is optional and is stored as an
                                                            // empty string when absent.
                                                            if (department_id == null || department_id.trim().equalsIgnoreCase("") || department_id.trim().equalsIgnoreCase("null")) {
                                                                department_id = "";
                                                            }


                                                            // Only validated contacts with a positive id are
                                                            // kept.
                                                            if (isValidated && userId > 0) {
                                                                // contactIdList is static and never cleared here, so
                                                                // a user returned on a later page, or on a later
                                                                // visit to the fragment, is not added twice.
                                                                if (!contactIdList.contains(userId)) {
                                                                    Contact contact = new Contact();
                                                                    contact.setDisplayName(first_name);
                                                                    contact.setRegisteredMobile(mobile_number);
                                                                    contact.setRegisteredEmailId(official_email_id);
                                                                    contact.setEnterpriseId(enterprise_id);
                                                                    contact.setDepartmentId(department_id);
                                                                    // Each accepted contact gets one inner child contact
                                                                    // per channel: one for the mobile number and one for
                                                                    // the email, when present.
                                                                    ArrayList<Contact> alist = new ArrayList<>();

                                                                    if (mobile_number != null && !mobile_number.trim().equalsIgnoreCase("")) {
                                                                        // The same PhoneNumber set is given to both the
                                                                        // parent and its mobile child, so changing the set
                                                                        // through either object changes it for both.
                                                                        Set<PhoneNumber> arrayList = new HashSet<PhoneNumber>();
                                                                        PhoneNumber p = new PhoneNumber(mobile_number, PhoneNumber.Type.WORK, "enterprise", mobile_number);
                                                                        arrayList.add(p);
                                                                        contact.setPhoneNumbers(arrayList);

                                                                        Contact contact1 = new Contact();
                                                                        contact1.setDisplayName(first_name);
                                                                        contact1.setRegisteredMobile(mobile_number);
                                                                        contact1.setEnterpriseId(enterprise_id);
                                                                        contact1.setDepartmentId(department_id);
                                                                        contact1.setPhoneNumbers(arrayList);
                                                                        // The children carry the parent's user id, so a
                                                                        // selected child can be traced back to its directory
                                                                        // entry.
                                                                        contact1.setId(userId);
                                                                        alist.add(contact1);
                                                                    }

                                                                    if (official_email_id != null && !official_email_id.trim().equalsIgnoreCase("")) {
                                                                        // The same Email set is shared by the parent and its
                                                                        // email child.
                                                                        Set<Email> arrayList = new HashSet<Email>();
                                                                        Email e = new Email(official_email_id, Email.Type.WORK, "enterprise");
                                                                        arrayList.add(e);
                                                                        contact.setEmails(arrayList);

                                                                        Contact contact1 = new Contact();
                                                                        contact1.setDisplayName(first_name);
                                                                        contact1.setRegisteredEmailId(official_email_id);
                                                                        contact1.setEnterpriseId(enterprise_id);
                                                                        contact1.setDepartmentId(department_id);
                                                                        contact1.setEmails(arrayList);
                                                                        contact1.setId(userId);
                                                                        alist.add(contact1);
                                                                    }

                                                                    contact.setId(userId);
                                                                    contact.setInnerContacts(alist);
                                                                    list.add(contact);
                                                                    listContactNames.add(contact.getDisplayName());
                                                                    // Recorded only after the contact is built and added
                                                                    // to the page list, so a contact that throws during
                                                                    // parsing is not marked as seen.
                                                                    contactIdList.add(userId);

                                                                }
                                                            }

                                                        }
                                                    }

                                                }

                                                // Parsed contacts are buffered in a page list first,
                                                // so a page with nothing accepted leaves the shared
                                                // lists and the view untouched.
                                                if (list.size() > 0) {
                                                    listContacts.addAll(list);
                                                    list_searchedContacts.addAll(list);
                                                    contactNames.addAll(listContactNames);

                                                    try {
                                                        // The adapter is created once on
                                                        // list_searchedContacts; later pages only add to
                                                        // that same list and call notifyDataSetChanged, so
                                                        // the list must never be replaced with a new
                                                        // instance.
                                                        if (adapterContacts == null) {
                                                            adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
                                                            indexableleListView.setAdapter(adapterContacts);
                                                        }

                                                        indexableleListView.setFastScrollEnabled(true);
                                                        adapterContacts.notifyDataSetChanged();
                                                        indexableleListView.setVisibility(View.VISIBLE);

                                                        // The footer is removed after each page that adds
                                                        // contacts.
                                                        indexableleListView.removeFooterView(footer);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on every response, including the rejected status codes and parse
                    // failures, so the progress view is always hidden once a reply arrives.
                    progressLayout.setVisibility(View.GONE);

                    isNetworkCallRunning = false;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like getContacts, but sends a search word and pages by the size of the searched list. This
     * path does not check the user id or contactIdList, so contacts with id 0 or repeated ids can
     * be added.
     */
    private void getContactsFilter(final String searchWord) {

        try {
            isNetworkCallRunning = true;
            int offset = 0;
            // With 50 searched contacts held, the request is
            // "?offset=50&limit=50&searchWord=<word>".
            if (list_searchedContacts != null) {
                offset = list_searchedContacts.size();
            }
            JSONObject jsonObject = new JSONObject();
            // The search word is appended to the query exactly as given.
            String url = "?offset=" + offset + "&limit=" + limit + "&searchWord=" + searchWord;
            new VolleyRequest().makeJsonObjectRequestOTPGetRevisitWithoutProgress(getActivity(), jsonObject, "getEnterpriseContacts", "enterprise/", TAG, url, new ApiResultCallback() {
                @Override
                public void getResult_Callback(String res, int responseCode) {
                    try {
                        if (responseCode != 410 && responseCode != 303 && responseCode != 400) {
                            try {
                                List<Contact> list = new ArrayList<Contact>();
                                List<String> listContactNames = new ArrayList<String>();
                                try {
                                    JSONObject responseJsonObject = new JSONObject(res);

                                    String status = "";

                                    if (responseJsonObject.has("status")) {
                                        status = responseJsonObject.getString("status");
                                    }
                                    if (status == null || status.trim().equalsIgnoreCase("") || !status.equalsIgnoreCase("success")) {
                                        try {
                                            String status_code_text = "";
                                            if (responseJsonObject.has("status_text")) {
                                                status_code_text = responseJsonObject.getString("status_text");
                                            }
                                            Config.showWarningText(getActivity(), "Error", status_code_text);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        JSONObject jobjData = null;
                                        if (responseJsonObject.has("data")) {
                                            jobjData = responseJsonObject.getJSONObject("data");
                                        }

                                        if (jobjData != null && jobjData.length() > 0) {
                                            try {
                                                JSONArray jarrayContacts = null;

                                                if (jobjData.has("contactsList")) {
                                                    jarrayContacts = jobjData.getJSONArray("contactsList");
                                                }
                                                if (jarrayContacts != null && jarrayContacts.length() > 0) {
                                                    for (int i = 0; i < jarrayContacts.length(); i++) {
                                                        JSONObject jobjContact = jarrayContacts.getJSONObject(i);

                                                        if (jobjContact != null && jobjContact.length() > 0) {
                                                            String first_name = "";
                                                            String mobile_number = "";
                                                            String official_email_id = "";
                                                            String enterprise_id = "";
                                                            String department_id = "";
                                                            String user_id = "";

                                                            if (jobjContact.has("first_name")) {
                                                                first_name = jobjContact.getString("first_name");
                                                            }

                                                            if (jobjContact.has("mobile_number")) {
                                                                mobile_number = jobjContact.getString("mobile_number");

                                                            }

                                                            if (jobjContact.has("official_email_id")) {
                                                                official_email_id = jobjContact.getString("official_email_id");
                                                            }

                                                            if (jobjContact.has("enterprise_id")) {
                                                                enterprise_id = jobjContact.getString("enterprise_id");
                                                            }

                                                            if (jobjContact.has("department_id")) {
                                                                department_id = jobjContact.getString("department_id");
                                                            }

                                                            if (jobjContact.has("user_id")) {
                                                                user_id = jobjContact.getString("user_id");
                                                            }

                                                            long userId = 0;
                                                            try {
                                                                userId = Long.parseLong(user_id);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                            if (first_name == null || first_name.trim().equalsIgnoreCase("") || first_name.trim().equalsIgnoreCase("null")) {
                                                                first_name = "ABC";
                                                            }
                                                            boolean hasMobile = true;
                                                            boolean isValidated = true;
                                                            // A contact without a mobile number is not accepted
                                                            if (mobile_number == null || mobile_number.trim().equalsIgnoreCase("") || mobile_number.trim().equalsIgnoreCase("null")) {
                                                                mobile_number = "";
                                                                hasMobile = false;
                                                                isValidated = false;
                                                            } else if (!mobile_number.startsWith("+")) {
                                                                mobile_number = "+" + mobile_number;
                                                            }


                                                            if (official_email_id == null || official_email_id.trim().equalsIgnoreCase("") || official_email_id.trim().equalsIgnoreCase("null")) {
                                                                official_email_id = "";

                                                                if (!hasMobile) {
                                                                    isValidated = false;
                                                                }
                                                            }


                                                            if (enterprise_id == null || enterprise_id.trim().equalsIgnoreCase("") || enterprise_id.trim().equalsIgnoreCase("null")) {
                                                                enterprise_id = "";
                                                                isValidated = false;
                                                            }


                                                            if (department_id == null || department_id.trim().equalsIgnoreCase("") || department_id.trim().equalsIgnoreCase("null")) {
                                                                department_id = "";
                                                            }


                                                            // Unlike getContacts, acceptance here depends only
                                                            // on validation, not on a positive user id.
                                                            if (isValidated) {


                                                                Contact contact = new Contact();
                                                                contact.setDisplayName(first_name);
                                                                contact.setRegisteredMobile(mobile_number);
                                                                contact.setRegisteredEmailId(official_email_id);
                                                                contact.setEnterpriseId(enterprise_id);
                                                                contact.setDepartmentId(department_id);
                                                                ArrayList<Contact> alist = new ArrayList<>();

                                                                if (mobile_number != null && !mobile_number.trim().equalsIgnoreCase("")) {
                                                                    Set<PhoneNumber> arrayList = new HashSet<PhoneNumber>();
                                                                    PhoneNumber p = new PhoneNumber(mobile_number, PhoneNumber.Type.WORK, "enterprise", mobile_number);
                                                                    arrayList.add(p);
                                                                    contact.setPhoneNumbers(arrayList);

                                                                    // Children built on this path are not given an id.
                                                                    Contact contact1 = new Contact();
                                                                    contact1.setDisplayName(first_name);
                                                                    contact1.setRegisteredMobile(mobile_number);
                                                                    contact1.setEnterpriseId(enterprise_id);
                                                                    contact1.setDepartmentId(department_id);
                                                                    contact1.setPhoneNumbers(arrayList);
                                                                    alist.add(contact1);
                                                                }

                                                                if (official_email_id != null && !official_email_id.trim().equalsIgnoreCase("")) {
                                                                    Set<Email> arrayList = new HashSet<Email>();
                                                                    Email e = new Email(official_email_id, Email.Type.WORK, "enterprise");
                                                                    arrayList.add(e);
                                                                    contact.setEmails(arrayList);

                                                                    Contact contact1 = new Contact();
                                                                    contact1.setDisplayName(first_name);
                                                                    contact1.setRegisteredEmailId(official_email_id);
                                                                    contact1.setEnterpriseId(enterprise_id);
                                                                    contact1.setDepartmentId(department_id);
                                                                    contact1.setEmails(arrayList);
                                                                    alist.add(contact1);
                                                                }

                                                                // Set to 0 when user_id was missing or not a number.
                                                                contact.setId(userId);
                                                                contact.setInnerContacts(alist);
                                                                list.add(contact);
                                                                listContactNames.add(contact.getDisplayName());

                                                            }

                                                        }
                                                    }

                                                }

                                                if (list.size() > 0) {
                                                    // Search results are also appended to listContacts,
                                                    // so the full list grows with whatever the searches
                                                    // return.
                                                    listContacts.addAll(list);
                                                    list_searchedContacts.addAll(list);
                                                    contactNames.addAll(listContactNames);

                                                    try {
                                                        if (adapterContacts == null) {
                                                            adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
                                                            indexableleListView.setAdapter(adapterContacts);
                                                        }

                                                        indexableleListView.setFastScrollEnabled(true);
                                                        adapterContacts.notifyDataSetChanged();
                                                        indexableleListView.setVisibility(View.VISIBLE);

                                                        indexableleListView.removeFooterView(footer);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressLayout.setVisibility(View.GONE);
                    isNetworkCallRunning = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the contact lists from the local phonebook and collects the email addresses, mobile
     * numbers and ids of previously selected participants.
     */
    private void refreshListContacts ()
    {
        listContacts.clear ();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        // The service's cached phonebook is tried first; if it has none, the phonebook is loaded
        // synchronously on the calling thread.
        if (phonebookHash == null)
        {
            phonebookHash = xmppConnectionService.getPhoneBook ();
        }

        if (phonebookHash == null)
        {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }

        for (Map.Entry<Long, Contact> entry: phonebookHash.entrySet())
        {

            Contact c = entry.getValue();


                // Only the "audio" conference type adds contacts; for any other type the list
                // stays empty.
                if (conf_type.equals("audio")) {
                    // With PSTN enabled every phonebook contact is listed; otherwise only contacts
                    // with at least one email or phone number are listed.
                    if (isPSTNEnabled || c.getEmails().size() > 0 || c.getPhoneNumbers().size() > 0) {
                        listContacts.add(c);
                        contactNames.add(c.getDisplayName());
                    }

                }


        }



        try {
            if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                for (ParticipantInfo pi : listPreviouslySelectedContacts) {
                    try {

                        if (pi != null)
                        {
                             // Blank values and the literal text "null" are skipped, so only real
                             // addresses and numbers reach selectedList.
                             if (pi.getEmailId() != null && !pi.getEmailId().trim ().equals ("") && !pi.getEmailId().trim().equalsIgnoreCase("null"))
                             {
                                 selectedList.add (pi.getEmailId());
                                 pi.getEmailId();
                             }
                        	
                        	if (pi.getMobileNumber() != null && !pi.getMobileNumber().trim ().equals ("") && !pi.getMobileNumber().trim().equalsIgnoreCase("null"))
                            {
                                String mobile_number = pi.getMobileNumber();
                                // Mobile numbers get a leading plus, the same as directory
                                // numbers, so they can be matched against them.
                                if (!mobile_number.startsWith("+"))
                                {
                                    mobile_number = "+" + mobile_number;
                                }
                                selectedList.add(mobile_number);

                            }
                        	
                        }
                        

                        // An id of 0 marks a participant with no phonebook entry, so it is not
                        // recorded.
                        if (pi.getId() != 0) {
                            Contact c = phonebookHash.get(pi.getId());

                            alreadyAddedContactIds.add("" + pi.getId());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied before the sort below, so the searched list keeps the phonebook map's iteration
        // order, not the sorted order.
        list_searchedContacts.addAll(listContacts);

        // Sorting listContacts requires Contact to implement Comparable.
        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        // contactNames and listContacts are sorted separately.
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }

    /**
     * Static and not cleared in refreshListContacts, so selected emails and numbers from earlier
     * calls remain in it.
     */
    static ArrayList<String>selectedList = new ArrayList<>();

    /**
     * Static switch read in refreshListContacts; when true, audio conferences list phonebook
     * contacts that have neither an email nor a phone number.
     */
    public static boolean isPSTNEnabled = false;

}
