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
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EnterpriseDirectoryFragment extends Fragment {
    final private static String LOGTAG = "EnterpriseDirectoryFragment";
    /**
     * Selection state is static, so it is shared by all instances of this fragment and outlives
     * any one view.
     */
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<>();
    public static ArrayList<String> contactNames = new ArrayList<>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<>();
    public static List<Long> contactIdList = new ArrayList<>();
    public static ArrayList<Contact> listContacts = new ArrayList<>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();

    private static Button add_participant_btn;
    private static LinearLayout buttons_ll;
    public static RecyclerView recyclerViewSelectedParticipants;
    /**
     * Holds the same keys as selectedListContacts but may contain duplicates, which is why removal
     * also calls removeAll.
     */
    static ArrayList<String> selectedList = new ArrayList<>();
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<>();
    static ExpandableListView recentListView, indexableleListView;
    static ExpandableContactAdapter adapterRecent, adapterContacts;
    public static List<String> alreadyAddedContactIds = new ArrayList<>();

    public static boolean typeInCall = true;
    static boolean addParticipants = false;

    public static TextView totalParticipants;

    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver searchAllContactsBR;
    private BroadcastReceiver unselectAllContactsBR;

    static AdapterParticipants innerAdapter;
    static RecyclerAdapterSelectedParticipants recyclerAdapter;
    private static LinearLayoutManager mLayoutManager;

    View view = null;
    View progressLayout = null;
    View footer = null;
    LinearLayout main_layout = null;
    public static ConcurrentHashMap< Long, Contact > phonebookHash;
    public static boolean isPSTNEnabled;
    int limit = 50;

    public String TAG = "EnterpriseDirectoryFragment";
    private ArrayList<ParticipantInfo> listSelectedPartcipants = new ArrayList<>();
    private ArrayList<ParticipantInfo> listSelectedPartcipantsRenew = new ArrayList<>();
    private ArrayList<Contact> listRecentContacts = new ArrayList<>();
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<>();
    List< Contact> syncContacts = new ArrayList<Contact>();
    String conf_type = "audio";
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    ArrayList<String> listAlreadyAddedInCall = new ArrayList<>();
    /**
     * Upper bound on selected contacts, counting previous participants too when removal is
     * disabled. It is public and static, so it may be changed from outside.
     */
    public static int maxParticipant = 1000;
    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

    TextView no_match = null;
    boolean disableRemoveParticipant = false;
    boolean isNetworkCallRunning = false;

    String searchedText = "";

    /**
     * Always returns false, so the list still runs its default group handling after this listener.
     * Selection state is changed here as a side effect, not by consuming the click.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int pos, long arg3) {
            TextView summaryText = (TextView) view.findViewById(R.id.summary_text);
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            Contact clickedContact2 = list_searchedContacts.get(pos);
            final Contact clickedContact = clickedContact2;
            // A contact with more than one inner contact is not selected directly. Returning early
            // leaves the click to the default handling, so the group expands or collapses instead.
            if(clickedContact2.innerContacts.size() > 1){
                return false;
            }
            // Both audio checks pass for any contact with at least one email. A contact reachable
            // only by phone also needs the "num_verified" preference and isPSTNEnabled.
            if(conf_type.equals("audio")){
                if(sp.getBoolean("num_verified", false) || clickedContact.getEmails().size() > 0){}
                else{
                    SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(isPSTNEnabled || clickedContact.getEmails().size() > 0){}
                else{
                    SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // limits on how many participants may be selected, and video calls only with NowConfer users
            if(!cb.isChecked()){
                if(listSelectedContacts.size() >= maxParticipant){
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // When previous participants cannot be removed, they count toward the limit. With
                // maxParticipant 1000, 400 previous and 600 selected, 1000 >= 1000 blocks the add.
                if(disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0 &&
                        listPreviouslySelectedContacts.size() + listSelectedContacts.size() >= maxParticipant){
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(conf_type.equals("video") && !clickedContact.isNowConferContact){
                    SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                    Toast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // if user is already selected and user click on it untick that user
            if(cb.isChecked()){
                // if disable remove participant is true and user from previously added contact
                if(disableRemoveParticipant && listPreviouslySelectedContacts != null &&
                        listPreviouslySelectedContacts.size() > 0){
                    // A previous participant matched by registered email or mobile stays ticked,
                    // because returning here skips the untick below. Empty strings and the literal
                    // "null" count as no value.
                    for(ParticipantInfo requiredObj : listPreviouslySelectedContacts){
                        if(requiredObj != null){
                            if(clickedContact.getRegisteredEmailId() != null && !clickedContact.getRegisteredEmailId().trim().equalsIgnoreCase("") && !clickedContact.getRegisteredEmailId().trim().equalsIgnoreCase("null") &&
                                    requiredObj.getEmailId() != null && !requiredObj.getEmailId().trim().equalsIgnoreCase("") &&
                                    !requiredObj.getEmailId().trim().equalsIgnoreCase("null") &&
                                    requiredObj.getEmailId().equals(clickedContact.getRegisteredEmailId())){
                                return false;
                            }
                            if(clickedContact.getRegisteredMobile() != null && !clickedContact.getRegisteredMobile().trim().equalsIgnoreCase("") && !clickedContact.getRegisteredMobile().trim().equalsIgnoreCase("null") &&
                                    requiredObj.getMobileNumber() != null && !requiredObj.getMobileNumber().trim().equalsIgnoreCase("") && !requiredObj.getMobileNumber().trim().equalsIgnoreCase("null")){
                                if(requiredObj.getMobileNumber().equals(clickedContact.getRegisteredMobile())){
                                    return false;
                                }else {
                                    // Only the stored number gets a "+" prefix. A stored
                                    // "15551234" then matches a registered "+15551234", but not
                                    // the reverse.
                                    String regMobile = requiredObj.getMobileNumber();
                                    if (!regMobile.startsWith("+")) {
                                        regMobile = "+" + regMobile;
                                    }
                                    if(regMobile.equals(clickedContact.getRegisteredMobile())){
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
                // First pass: drop the entry with the same id, only while the clicked contact is
                // flagged selected. Removing inside the for-each is tolerated only because the
                // loop breaks right after the removal.
                boolean break_flag = false;
                for (Contact c : listSelectedContacts){
                    if(clickedContact.isSelected && c.getId() == clickedContact.getId()){
                        listSelectedContacts.remove(c);
                        clickedContact.setSelected(false);
                        break_flag = true;
                        break;
                    }
                }
                // Fallback when no id matched. Remove at most one other selected entry whose first
                // email, first phone or registered mobile equals the clicked contact's. The match
                // counts only if that key is also recorded in selectedListContacts.
                if(!break_flag) {
                    for (Contact c : listSelectedContacts) {
                        if (c.isSelected) {
                            if (c.getEmails().size() > 0 && clickedContact.getEmails().size() > 0
                                    && selectedListContacts.containsKey(c.getEmails().get(0).getAddress())
                                    && c.getEmails().get(0).getAddress().trim().equals(clickedContact.getEmails().get(0).getAddress())) {
                                listSelectedContacts.remove(c);
                                break;
                            }
                            if (c.getPhoneNumbers().size() > 0 && clickedContact.getPhoneNumbers().size() > 0) {
                                if (selectedListContacts.containsKey(c.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                    if (c.getPhoneNumbers().get(0).getNormalizedNumber().trim().equals(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                        listSelectedContacts.remove(c);
                                        break;
                                    }
                                }else if(selectedListContacts.containsKey(c.getPhoneNumbers().get(0))){
                                    if (c.getPhoneNumbers().get(0).equals(clickedContact.getPhoneNumbers().get(0))) {
                                        listSelectedContacts.remove(c);
                                        break;
                                    }
                                } else if (c.getRegisteredMobile() != null && !c.getRegisteredMobile().trim().equals("")
                                        && clickedContact.getRegisteredMobile() != null && !clickedContact.getRegisteredMobile().trim().equals("")) {
                                    if (selectedListContacts.containsKey(c.getRegisteredMobile()) && c.getRegisteredMobile().equals(clickedContact.getRegisteredMobile())) {
                                        listSelectedContacts.remove(c);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Clear the clicked contact's keys from both structures so they stay in step.
                // remove(Object) drops only the first occurrence, so removeAll clears any
                // duplicates still in selectedList.
                if(clickedContact.getEmails().size() > 0){
                    if(selectedListContacts.containsKey(clickedContact.getEmails().get(0).getAddress())){
                        selectedListContacts.remove(clickedContact.getEmails().get(0).getAddress());
                    }
                    if(selectedList.contains(clickedContact.getEmails().get(0).getAddress())){
                        selectedList.remove(clickedContact.getEmails().get(0).getAddress());
                        try{
                            selectedList.removeAll(Collections.singleton(clickedContact.getEmails().get(0).getAddress()));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }if(clickedContact.getPhoneNumbers().size() > 0){
                    if(selectedListContacts.containsKey(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber())){
                        selectedListContacts.remove(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber());
                        if(selectedList.contains(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber())){
                            selectedList.remove(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber());
                            try{
                                selectedList.removeAll(Collections.singleton(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if(selectedListContacts.containsKey(clickedContact.getPhoneNumbers().get(0))){
                        selectedListContacts.remove(clickedContact.getPhoneNumbers().get(0));
                        if(selectedList.contains(clickedContact.getPhoneNumbers().get(0))){
                            selectedList.remove(clickedContact.getPhoneNumbers().get(0));
                            try{
                                selectedList.removeAll(Collections.singleton(clickedContact.getPhoneNumbers().get(0)));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if(clickedContact.getRegisteredMobile() != null && !clickedContact.getRegisteredMobile().trim().equals("")){
                        if(selectedListContacts.containsKey(clickedContact.getRegisteredMobile())){
                            selectedListContacts.remove(clickedContact.getRegisteredMobile());
                            if(selectedList.contains(clickedContact.getRegisteredMobile())){
                                selectedList.remove(clickedContact.getRegisteredMobile());
                                try{
                                    selectedList.removeAll(Collections.singleton(clickedContact.getRegisteredMobile()));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // The checkbox, total and summary are refreshed only after both structures have
                // been cleaned, so the count reflects the removal.
                cb.setChecked(false);
                updateTotalParticipants();
                updateSummaryText(summaryText, clickedContact.innerContacts);
            }else{
                // the current user cannot add themselves
                if (clickedContact.getPhoneNumbers().size() > 0 && clickedContact.getPhoneNumbers().get(0).getNumber() != null && !clickedContact.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")
                        && Config.checkSelfUser(clickedContact.getPhoneNumbers().get(0).getNumber())) {
                    SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (clickedContact.getEmails().size() > 0 && clickedContact.getEmails().get(0).getAddress() != null
                        && Config.checkSelfUser(clickedContact.getEmails().get(0).getAddress())) {
                    SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Duplicate checks run only while typeInCall is set. Otherwise any contact that
                // passed the earlier checks goes on to validation.
                if (typeInCall) {
                    // if we are going to upgrade the conf so we need to check user already present in conference or not
                    if (clickedContact.getEmails().size() > 0) {
                        // check user already in selectedListContacts or not (In list add user by user)
                        if (selectedListContacts.containsKey(clickedContact.getEmails().get(0).getAddress())) {
                            Contact contact = selectedListContacts.get(clickedContact.getEmails().get(0).getAddress());
                            // and check that these contacts are not same contacts
                            if (contact != null && contact.getId() != clickedContact.getId()) {
                                clickedContact.isSelected = false;
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return false;
                            } else if (disableRemoveParticipant && contact != null && contact.getId() == clickedContact.getId()) {
                                clickedContact.isSelected = true;
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else {
                            selectedList.add(clickedContact.getEmails().get(0).getAddress());
                            selectedListContacts.put(clickedContact.getEmails().get(0).getAddress(), clickedContact);
                        }
                        if (listAlreadyAddedInCall.contains(clickedContact.getEmails().get(0).getAddress())) {
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    // Any exception from the phone-based duplicate check is swallowed, and
                    // selection then continues as if no duplicate was found.
                    try {
                        if (clickedContact.getPhoneNumbers().size() > 0 && clickedContact.getPhoneNumbers().get(0).getNumber() != null
                                && !clickedContact.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
                            if (selectedListContacts.containsKey(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                Contact contact = selectedListContacts.get(clickedContact.getPhoneNumbers().get(0).getNormalizedNumber());
                                if (contact != null && contact.getId() != clickedContact.getId()) {
                                    clickedContact.isSelected = false;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                } else if (disableRemoveParticipant && contact != null && contact.getId() == clickedContact.getId()) {
                                    clickedContact.isSelected = true;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            } else if (selectedListContacts.containsKey(clickedContact.getPhoneNumbers().get(0))) {
                                Contact contact = selectedListContacts.get(clickedContact.getPhoneNumbers().get(0));
                                if (contact != null && contact.getId() != clickedContact.getId()) {
                                    clickedContact.isSelected = false;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                } else if (disableRemoveParticipant && contact != null && contact.getId() == clickedContact.getId()) {
                                    clickedContact.isSelected = true;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Participants already in the call are matched by employee id as well as by
                    // email above.
                    if (listAlreadyAddedInCall.contains(clickedContact.getEmpId())) {
                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                // The registered mobile and email are taken from the first phone and email, or set
                // to "" when absent. The untick path compares previous participants against these
                // values.
                if (clickedContact.getPhoneNumbers() != null && clickedContact.getPhoneNumbers().size() > 0 && clickedContact.getPhoneNumbers().get(0).getNumber() != null) {
                    clickedContact.setRegisteredMobile(clickedContact.getPhoneNumbers().get(0).getNumber());
                } else {
                    clickedContact.setRegisteredMobile("");
                }
                if (clickedContact.getEmails() != null && clickedContact.getEmails().size() > 0 && clickedContact.getEmails().get(0).getAddress() != null) {
                    clickedContact.setRegisteredEmailId(clickedContact.getEmails().get(0).getAddress());
                } else {
                    clickedContact.setRegisteredEmailId("");
                }
                // Both branches make the same call. A contact with neither phone nor email is
                // never validated, but the total is still refreshed.
                if(clickedContact.getPhoneNumbers().size() > 0){
                    validateNumber_Contacts1(getActivity(), listSelectedContacts, clickedContact, cb);
                }else if(clickedContact.getEmails().size() > 0){
                    validateNumber_Contacts1(getActivity(), listSelectedContacts, clickedContact, cb);
                }
                    updateTotalParticipants();
                }
                // Runs after every add or remove that did not return early.
                notifyChanges();

            return false;
        }
    };



    /**
     * Returns the live static list, not a copy. Changes by the caller affect this fragment's
     * selection directly.
     */
    public static ArrayList<String> getSelectedListRenew() {
        return selectedList;
    }

    /**
     * Replaces the shared static list for every instance. It should be kept in step with
     * setSelectedListContactsRenew.
     */
    public static void setSelectedListRenew(ArrayList<String> selectedList) {
        EnterpriseDirectoryFragment.selectedList = selectedList;
    }

    /**
     * Returns the live map. Keys are an email address, a normalized number or a registered mobile,
     * in insertion order.
     */
    public static LinkedHashMap<String, Contact> getSelectedListContactsRenew() {
        return selectedListContacts;
    }

    /**
     * Replaces the shared static map for every instance. It should be kept in step with
     * setSelectedListRenew.
     */
    public static void setSelectedListContactsRenew(LinkedHashMap<String, Contact> selectedListContacts) {
        EnterpriseDirectoryFragment.selectedListContacts = selectedListContacts;
    }

    /**
     * Returns the live static list of selected contacts; the limit checks read its size.
     */
    public static ArrayList<Contact> getSelectedContactsRenew() {
        return listSelectedContacts;
    }

}
