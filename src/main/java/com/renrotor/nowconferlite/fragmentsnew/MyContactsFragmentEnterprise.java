package com.renrotor.nowconferlite.fragmentsnew;

import android.content.BroadcastReceiver;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MyContactsFragmentEnterprise extends Fragment {
    private static final String LOGTAG = "MyContactsFragmentEnterprise";
    private LinearLayoutManager mLayoutManager;
    View view = null;
    View progressLayout = null;
    View recentLayout = null;
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver unselectAllContactsBR;
    private BroadcastReceiver searchAllContactsBR;
    LinearLayout main_layout = null;
    public String TAG = LOGTAG;

    /**
     * This is the participant cap used by the add checks in the group click handler. It is static
     * and public, so a change applies to all instances.
     */
    public static int maxParticipant = 1000;
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    public static TextView totalParticipants;

    public static boolean isPSTNEnabled;

    static AdapterParticipants innerAdapter;
    static RecyclerAdapterSelectedParticipants recyclerAdapter;
    static ArrayList<String> selectedList = new ArrayList<>();
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
    public static ConcurrentHashMap<Long, Contact> phonebookHash;

    /**
     * This returns the shared static list itself. Changes by the caller are seen by every instance
     * of this fragment.
     */
    public static ArrayList<String> getSelectedListRenew() {
        return selectedList;
    }

    public static void setSelectedListRenew(ArrayList<String> selectedList) {
        MyContactsFragmentEnterprise.selectedList = selectedList;
    }

    public static LinkedHashMap<String, Contact> getSelectedListContactsRenew() {
        return selectedListContacts;
    }

    public static void setSelectedListContactsRenew(LinkedHashMap<String, Contact> selectedListContacts) {
        MyContactsFragmentEnterprise.selectedListContacts = selectedListContacts;
    }

    public static ArrayList<Contact> getSelectedContactsRenew() {
        return listSelectedContacts;
    }

    public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
    public static ArrayList<String> contactNamesRecent = new ArrayList<String>();
    public static ArrayList<String> contactNames = new ArrayList<String>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<String>();
    public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();

    public static void setlist_searchedContacts(ArrayList<Contact> list_searchedContacts) {
        MyContactsFragmentEnterprise.list_searchedContacts = list_searchedContacts;
    }

    public static void setSelectedContactsRenew(ArrayList<Contact> listSelectedContacts) {
        MyContactsFragmentEnterprise.listSelectedContacts = listSelectedContacts;
    }

    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();
    private ArrayList<ParticipantInfo> listSelectedPartcipants = new ArrayList<>();
    private ArrayList<ParticipantInfo> listSelectedPartcipantsRenew = new ArrayList<>();

    private ArrayList<Contact> listRecentContacts = new ArrayList<Contact>();
    private ArrayList<Contact> listRecentContactsRenew = new ArrayList<Contact>();

    private HashMap<Long, View> recentViews = new HashMap<>();
    
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<Contact>();
    List<Contact> syncContacts = new ArrayList<>();
    public static List<String> alreadyAddedContactIds = new ArrayList<String>();
    static ExpandableListView indexableleListView, recentListView;
    private static LinearLayout buttons_ll;
    String conf_type = "audio";
    public static boolean typeInCall = true;
    ArrayList<String> listAlreadyAddedInCall = new ArrayList<String>();
    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
    TextView no_match=null;
    private static Button add_participant_btn;
    public static RecyclerView recyclerViewSelectedParticipants;

    static ExpandableContactAdapter adapterContacts;
    static ExpandableContactAdapter adapterRecent;
    List<Long> recentcontactIdList = new ArrayList<Long>();
    static boolean addParticipants = false;
    static boolean disableRemoveParticipant = false;

    /**
     * This handles taps on a group row. The row is the recent contacts followed by the searched
     * contacts, and a tap toggles that contact's selection after the permission, cap, self and
     * duplicate checks.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // With no recent contacts the size stays -1, so every group position falls through to
            // the searched list. With 3 recent contacts, position 5 maps to searched index 2.
            int size = -1;
            CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            TextView summaryText = (TextView) v.findViewById(R.id.summary_text);
            if(listRecentContacts!=null && listRecentContacts.size()>0) {
                size = listRecentContacts.size();
            }
            Contact contact = null;
            // Group positions cover the recent contacts first, then the searched contacts
            if (groupPosition < size) {
                contact = listRecentContacts.get(groupPosition);
            } else {
                if(size > 0) {
                    groupPosition = groupPosition - size;
                }
                contact = list_searchedContacts.get(groupPosition);
            }
            // Contacts with several inner contacts are not toggled here. Returning false lets the
            // list expand or collapse the group instead.
            if(contact.innerContacts.size()>1){
                return false;
            }
            // An audio call needs either a verified own number or a contact with an email. Without
            // PSTN, contacts that have no email are refused.
            if (conf_type.equals("audio")) {
                if (!sp.getBoolean("num_verified", false) && contact.getEmails().size() <= 0) {
                    SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!isPSTNEnabled && contact.getEmails().size() <= 0) {
                    SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            if (checkbox.isChecked()) {
                //If its added than logic for removing the same below
            } else {
                // The cap is checked only when adding. Unchecking never hits this limit.
                if (listSelectedContacts.size() >= maxParticipant) {
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                    // Participants already in the call count toward the cap. With a cap of 1000
                    // and 400 already in the call, a 600th new selection is refused.
                    if (listPreviouslySelectedContacts.size() + listSelectedContacts.size() >= maxParticipant) {
                        SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            // Participants already in the call cannot be unselected
            if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                if (checkbox.isChecked()) {
                    for(ParticipantInfo participant: listPreviouslySelectedContacts){
                        if(participant!=null){
                            // A checked contact already in the call is matched first by registered
                            // email, then by registered mobile. Blank values and the literal text
                            // "null" on either side never count as a match.
                            if(contact.getRegisteredEmailId()!=null && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("")
                                    && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("null")) {
                                if (participant.getEmailId() != null && !participant.getEmailId().trim().equalsIgnoreCase("")
                                        && !participant.getEmailId().trim().equalsIgnoreCase("null")) {
                                    if (participant.getEmailId().equals(contact.getRegisteredEmailId())) {
                                        return false;
                                    }
                                }
                            }
                            if(contact.getRegisteredMobile()!=null && !contact.getRegisteredMobile().trim().equalsIgnoreCase("")
                                    && !contact.getRegisteredMobile().trim().equalsIgnoreCase("null")){
                                if (participant.getMobileNumber() != null && !participant.getMobileNumber().trim().equalsIgnoreCase("")
                                        && !participant.getMobileNumber().trim().equalsIgnoreCase("null")) {
                                    if (participant.getMobileNumber().equals(contact.getRegisteredMobile())) {
                                        return false;
                                    } else{
                                        // Numbers of participants already in the call may lack the
                                        // leading plus that the registered mobile carries, so
                                        // "15551234" is retried as "+15551234" before deciding the
                                        // contact is not the same person.
                                        String tempNumber = participant.getMobileNumber();
                                        if(!tempNumber.startsWith("+")){
                                            tempNumber = "+" + tempNumber;
                                        }
                                        if (tempNumber.equals(contact.getRegisteredMobile())) {
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Video calls accept only contacts marked as NowConfer contacts. This applies when
            // adding, not when removing.
            if (conf_type.equals("video") && !checkbox.isChecked() && contact.isNowConferContact == false) {
                SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                Toast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (checkbox.isChecked()) {
                for (Contact b : listSelectedContacts) {
                    // Only the first matching selected entry is removed. The break stops the loop
                    // right after the removal, so the list is not iterated after being changed.
                    if (b.getId() == contact.getId() && contact.isSelected == true) {
                        listSelectedContacts.remove(b);
                        contact.setSelected(false);
                        break;
                    }
                }
                // The removal tries the email key, then the normalized number, then the phone
                // number object, then the registered mobile. Each phone key form is tried only if
                // the earlier one was not found.
                if (contact.getEmails().size() > 0) {
                    if (selectedListContacts.containsKey(contact.getEmails().get(0).getAddress())){
                        selectedListContacts.remove(contact.getEmails().get(0).getAddress());
                    }
                    if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
                        // remove() drops only the first occurrence. The removeAll that follows
                        // clears any duplicates of the same address left in the list.
                        selectedList.remove(contact.getEmails().get(0).getAddress());
                        try {
                            selectedList.removeAll(Collections.singleton(contact.getEmails().get(0).getAddress()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (contact.getPhoneNumbers().size() > 0) {
                    if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                        selectedListContacts.remove(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                        if (selectedList.contains(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                            selectedList.remove(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                            try {
                                selectedList.removeAll(Collections.singleton(contact.getPhoneNumbers().get(0).getNormalizedNumber()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0))) {
                        selectedListContacts.remove(contact.getPhoneNumbers().get(0));
                        if (selectedList.contains(contact.getPhoneNumbers().get(0))) {
                            selectedList.remove(contact.getPhoneNumbers().get(0));
                            try {
                                selectedList.removeAll(Collections.singleton(contact.getPhoneNumbers().get(0)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if ((contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals(""))) {
                        if (selectedListContacts.containsKey(contact.getRegisteredMobile())) {
                            selectedListContacts.remove(contact.getRegisteredMobile());
                            if (selectedList.contains(contact.getRegisteredMobile())) {
                                selectedList.remove(contact.getRegisteredMobile());
                                try {
                                    selectedList.removeAll(Collections.singleton(contact.getRegisteredMobile()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // The checkbox is cleared only after both selection collections are updated, so
                // the count and summary read the reduced state.
                checkbox.setChecked(false);
                updateTotalParticipants();
                updateSummaryText(summaryText, contact.innerContacts);
            } else {
                if (contact.getPhoneNumbers().size() > 0) {
                    if (contact.getPhoneNumbers().get(0).getNumber() != null
                            && !contact.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
                        // The user cannot add themselves. This is checked against the first phone
                        // number, then against the first email.
                        if (Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {
                            SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                if (contact.getEmails().size() > 0) {
                    if (contact.getEmails().get(0).getAddress() != null) {
                        if (Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {
                            SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                // These duplicate checks run only in the in-call mode.
                if (typeInCall) {
                    if (contact.getEmails().size() > 0) {
                        if (selectedListContacts.containsKey(contact.getEmails().get(0).getAddress())) {
                            Contact selectedContact = selectedListContacts.get(contact.getEmails().get(0).getAddress());
                            // The same key held by a contact with another id means another entry
                            // already claims this address. The same id with removal disabled means
                            // this contact is already fixed in the call.
                            if (selectedContact != null && selectedContact.getId() != contact.getId()) {
                                contact.isSelected = false;
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return false;
                            } else if (disableRemoveParticipant && selectedContact != null && selectedContact.getId() == contact.getId()) {
                                contact.isSelected = true;
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else {
                            // A new email is recorded in both the ordered list and the keyed map,
                            // so later removal finds it under the same address.
                            selectedList.add(contact.getEmails().get(0).getAddress());
                            selectedListContacts.put(contact.getEmails().get(0).getAddress(), contact);
                        }
                        // Addresses already in the call are compared by email here and by employee
                        // id further down.
                        if (listAlreadyAddedInCall.contains(contact.getEmails().get(0).getAddress())) {
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    // Any exception from the phone number checks is ignored, and selection carries
                    // on to the employee id check.
                    try {
                        if (contact.getPhoneNumbers().size() > 0) {
                            if (contact.getPhoneNumbers().get(0).getNumber() != null
                                    && !contact.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
                                if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                    Contact selectedContact = selectedListContacts.get(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                                    if (selectedContact != null && selectedContact.getId() != contact.getId()) {
                                        contact.isSelected = false;
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        return false;
                                    } else if (disableRemoveParticipant && selectedContact != null && selectedContact.getId() == contact.getId()) {
                                        contact.isSelected = true;
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                } else if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0))) {
                                    Contact selectedContact = selectedListContacts.get(contact.getPhoneNumbers().get(0));
                                    if (selectedContact != null && selectedContact.getId() != contact.getId()) {
                                        contact.isSelected = false;
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        return false;
                                    } else if (disableRemoveParticipant && selectedContact != null && selectedContact.getId() == contact.getId()) {
                                        contact.isSelected = true;
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (listAlreadyAddedInCall.contains(contact.getEmpId())) {
                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                if (contact != null) {
                    // The registered mobile and email are reset from the first phone and first
                    // email, or set to "", on every add. The in-call matching above skips blank
                    // values.
                    if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0 && contact.getPhoneNumbers().get(0).getNumber() != null) {
                        contact.setRegisteredMobile(contact.getPhoneNumbers().get(0).getNumber());
                    } else {
                        contact.setRegisteredMobile("");
                    }
                    if (contact.getEmails() != null && contact.getEmails().size() > 0 && contact.getEmails().get(0).getAddress() != null) {
                        contact.setRegisteredEmailId(contact.getEmails().get(0).getAddress());
                    } else {
                        contact.setRegisteredEmailId("");
                    }
                }
                // Both branches make the same call. A contact with neither phone nor email is
                // never passed on, so nothing is added.
                if (contact.getPhoneNumbers().size() > 0) {
                    validateNumber_Contacts1(getActivity(), listSelectedContacts, contact, checkbox);
                } else if (contact.getEmails().size() > 0) {
                    validateNumber_Contacts1(getActivity(), listSelectedContacts, contact, checkbox);
                }
                updateTotalParticipants();
            }
            // This runs after both the add path and the remove path, but not after any early
            // return.
            notifyChanges();
            // Returning false after handling the click still leaves the default expand or collapse
            // behaviour to the list view.
            return false;
        }
    };

    /**
     * The given views are stored in static fields. The given list replaces the shared
     * selected-contacts list, so every later selection change in this class edits the caller's
     * list.
     */
    public void setAddParticipantButton(Button add_participant_btn, LinearLayout buttons_ll, TextView totalParticipants, RecyclerView recyclerViewSelectedParticipants, ArrayList<Contact> listSelectedContacts) {
        MyContactsFragmentEnterprise.add_participant_btn = add_participant_btn;
        MyContactsFragmentEnterprise.buttons_ll = buttons_ll;
        MyContactsFragmentEnterprise.recyclerViewSelectedParticipants = recyclerViewSelectedParticipants;
        MyContactsFragmentEnterprise.totalParticipants = totalParticipants;
        MyContactsFragmentEnterprise.listSelectedContacts = listSelectedContacts;

    }

}
