/*
 * Lets the user pick conference participants from an enterprise directory that a server returns
 * page by page, and keeps the picks in static collections shared with other screens.
 * setAddParticipantButton must run before onActivityCreated, whose initializeView wires the lists
 * and calls callOnBackendConnected to turn current participants into picks and start the first
 * load. getContacts and getContactsFilter append parsed pages to listContacts and
 * list_searchedContacts, guarded by isNetworkCallRunning. Row taps run permission, cap, self and
 * duplicate checks and then validateNumber_Contacts; a pick lives in listSelectedContacts,
 * selectedList and selectedListContacts, and a removal must clear all three. notifyChanges redraws
 * adapters, the strip and the buttons, and receivers registered in onStart trigger a resync, a
 * search or clearing every pick.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Contacts;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.contacts.Query;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.ExpandableListView_Indexable;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EnterpriseDirectoryFragment extends Fragment {
    final private static String LOGTAG = "EnterpriseDirectoryFragment";
	/**
	 * Contacts currently picked in this screen. Its size is what the participant cap is checked
	 * against.
	 */
	// this is list of contacts currently added to list
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<>();
    /**
     * Display names of the directory contacts taken in. getContacts and getContactsFilter append
     * to it page by page, updateView sorts it, and refreshList clears it before a fresh load
     * starts at offset 0.
     */
    public static ArrayList<String> contactNames = new ArrayList<>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<>();
    /**
     * User ids that getContacts has already accepted across all pages of the current load. An
     * entry whose id is already listed is skipped, so a contact the server repeats on a later page
     * appears once. It is cleared together with the lists whenever paging restarts at offset 0.
     */
    public static List<Long> contactIdList = new ArrayList<>();
	// this is list of contacts available to select.
    public static ArrayList<Contact> listContacts = new ArrayList<>();
    /**
     * The list adapterContacts was built on, and the list groupClickListener indexes by row
     * position. The loaders append to it next to listContacts, and filterContacts refills it from
     * listContacts. If setlist_searchedContacts replaces the field, an existing adapter still
     * draws the list it was given.
     */
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
	// participants that were already added to the conference group
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();

    /**
     * Set through setAddParticipantButton. notifyChanges shows this button and buttons_ll only
     * while something is picked and addParticipants is true; in every other case it hides both.
     */
    private static Button add_participant_btn;
    private static LinearLayout buttons_ll;
    /**
     * Horizontal strip that recyclerAdapter draws from listSelectedContacts. The host hands it in
     * through setAddParticipantButton, and initializeView gives it a layout manager and adapter,
     * so it must be set before initializeView runs.
     */
    public static RecyclerView recyclerViewSelectedParticipants;
    /**
     * Keys of the picks: email addresses and numbers. Because this is a list, the same key can
     * appear more than once (callOnBackendConnected and validateNumber_Contacts may both add it),
     * so removals call remove and then removeAll with a singleton of the key.
     */
    static ArrayList<String> selectedList = new ArrayList<>();
    /**
     * Maps each pick's key to its contact, in insertion order. getGroupView and getChildView set a
     * row's tick from this map, and the duplicate checks on add read it, so a key left behind
     * keeps a row drawn as picked and blocks adding that key again.
     */
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<>();
    /**
     * indexableleListView comes from the layout and shows adapterContacts. recentListView is built
     * in code and receives the recent contacts adapter in fetchRecentContacts. Both send group
     * taps to groupClickListener.
     */
    static ExpandableListView recentListView, indexableleListView;
    static ExpandableContactAdapter adapterRecent, adapterContacts;
    /**
     * Ids, as strings, of participants already in the call. callOnBackendConnected and
     * refreshListContacts fill it, initializeView clears it, and refreshListOld skips these
     * contacts when removal is disabled.
     */
    public static List<String> alreadyAddedContactIds = new ArrayList<>();

    /**
     * While true, adding a contact also checks that its email, number or employee id is not
     * already picked or listed in listAlreadyAddedInCall. Both adapters read it through the
     * fragment.
     */
    public static boolean typeInCall = true;
    /**
     * Read from the intent extra of the same name in initializeView. notifyChanges shows the add
     * button and gives the list 150 of bottom padding only when this is true and something is
     * picked.
     */
    static boolean addParticipants = false;

    /**
     * Counter text written by updateTotalParticipants. notifyChanges and callOnBackendConnected
     * show and hide it together with the strip.
     */
    public static TextView totalParticipants;

    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver searchAllContactsBR;
    private BroadcastReceiver unselectAllContactsBR;

    /**
     * Inner list adapter most recently created by showInnerListView. notifyChanges refreshes it,
     * so an open inner list follows selection changes made anywhere in the fragment.
     */
    static AdapterParticipants innerAdapter;
    static RecyclerAdapterSelectedParticipants recyclerAdapter;
    private static LinearLayoutManager mLayoutManager;

    View view = null;
    View progressLayout = null;
    View footer = null;
    LinearLayout main_layout = null;
    /**
     * Device phone book keyed by contact id, taken from the XMPP service. callOnBackendConnected
     * looks current participants up in it, and unselectAll and processAll walk all its entries.
     */
    public static ConcurrentHashMap< Long, Contact > phonebookHash;
    /**
     * Read from the pstnEnabled preference in initializeView, defaulting to true. For audio calls,
     * when it is false a contact is accepted only if it has an email address; a phone-only contact
     * gets the low-balance message.
     */
    public static boolean isPSTNEnabled;
    /**
     * Page size for each directory request; the offset sent with the next request is the number of
     * directory entries already received from the server.
     */
    int limit = 50;
    int serverOffset = 0;

    public String TAG = "EnterpriseDirectoryFragment";
    private ArrayList<ParticipantInfo> listSelectedPartcipants = new ArrayList<>();
    private ArrayList<ParticipantInfo> listSelectedPartcipantsRenew = new ArrayList<>();
    /**
     * Contacts from list_searchedContacts matched against the server's recently dialled entries.
     * fetchRecentContacts starts it as a new list and sets it to null when the request does not
     * return 200.
     */
    private ArrayList<Contact> listRecentContacts = new ArrayList<>();
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<>();
    /**
     * Device contacts found by the last initilizePhoneBookContactsNew run whose ids were new to
     * the service's phone book hash. Its size decides whether the directory is reloaded.
     */
    List< Contact> syncContacts = new ArrayList<Contact>();
    /**
     * Call type every add check branches on. For audio, a contact without an email needs a
     * verified number and PSTN enabled; for video, the contact's registered-user flag must be set.
     * It starts as audio.
     */
    String conf_type = "audio";
    /**
     * Service singleton captured when the fragment object is built. callOnBackendConnected asks
     * for the instance again when this was null at that time.
     */
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    /**
     * Keys and employee ids already in the ongoing call. While typeInCall is true, an add is
     * refused when the contact's first email, first number or employee id is found here.
     */
    ArrayList<String> listAlreadyAddedInCall = new ArrayList<>();
	// declaring variables
	// this is maximum participant count.
    public static int maxParticipant = 1000;
    /**
     * Secured preferences read for num_verified and pstnEnabled. When num_verified is false, audio
     * picks must carry an email address.
     */
    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

    /**
     * Shown by filterContacts only when a non-empty filter key matches nothing; an empty key with
     * no results hides both it and the list.
     */
    TextView no_match = null;
    /**
     * Read from the disableRemoval intent extra, false when absent or unreadable. When true,
     * participants already in the call cannot be unticked, count toward maxParticipant, are marked
     * isInCall, and are cleared from the strip once loading finishes.
     */
    boolean disableRemoveParticipant = false;
    /**
     * Set when a page load is scheduled or starts and cleared in the response callback, so it
     * stays true while a page is on its way.
     */
    boolean isNetworkCallRunning = false;

    /**
     * Last search word received by the search receiver, empty for the full directory. The scroll
     * listener uses it to choose getContactsFilter or getContacts for the next page, so paging
     * continues the same result set.
     */
    String searchedText = "";

    /**
     * Handles a tap on a group row in either expandable list. Every path returns false, so the
     * list still does its own group handling, which for a group with children means expanding or
     * collapsing it.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int pos, long arg3) {
            TextView summaryText = (TextView) view.findViewById(R.id.summary_text);
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            // The row position indexes list_searchedContacts, the list that adapterContacts draws.
            Contact clickedContact2 = list_searchedContacts.get(pos);
            final Contact clickedContact = clickedContact2;
            // Directory entries with both a number and an email have two inner contacts. Such rows
            // are only expanded here; their picks are made on the child rows in getChildView.
            if(clickedContact2.innerContacts.size() > 1){
                return false;
            }
            // For audio, a contact without an email address needs a verified own number
            // (num_verified) and PSTN enabled; either one missing shows a toast and stops.
            // Example: num_verified false and a phone-only contact gives the permissions message,
            // and nothing changes.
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
                // The checkbox shows what getGroupView drew, so an unchecked box means this tap is
                // an add. With maxParticipant 9 and 9 picks the add is refused; with removal
                // disabled, 3 current participants and 6 picks (3 + 6 = 9) it is refused too.
                if(listSelectedContacts.size() >= maxParticipant){
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0 &&
                        listPreviouslySelectedContacts.size() + listSelectedContacts.size() >= maxParticipant){
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(conf_type.equals("video") && !clickedContact.isNowConferContact){
                    SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // if user is already selected and user click on it untick that user
            if(cb.isChecked()){
                // if disable remove participant is true and user from previously added contact
                if(disableRemoveParticipant && listPreviouslySelectedContacts != null &&
                        listPreviouslySelectedContacts.size() > 0){
                    // With removal disabled, a contact matching a current participant by
                    // registered email, or by mobile with a + put in front of the stored number
                    // (stored 15550100 matches +15550100), keeps its tick and the tap ends here.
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
                // First removes the pick with the same id, but only while the contact is marked
                // selected. Breaking straight after list.remove keeps the for-each from calling
                // next on a list it has changed, which would throw
                // ConcurrentModificationException.
                boolean break_flag = false;
                for (Contact c : listSelectedContacts){
                    if(clickedContact.isSelected && c.getId() == clickedContact.getId()){
                        listSelectedContacts.remove(c);
                        clickedContact.setSelected(false);
                        break_flag = true;
                        break;
                    }
                }
                // Without an id match, falls back to the first selected pick whose first email or
                // first normalized number equals the clicked contact's and whose key is still in
                // selectedListContacts, and removes it.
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
                // Drops the contact's keys from both collections: its first email, then the
                // normalized first number, or else the registered mobile. removeAll clears any
                // further copies of the same key left in selectedList.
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
                // The box is unticked here because it is not clickable itself; then the counter is
                // updated and the summary line rebuilt from the inner contacts.
                cb.setChecked(false);
                updateTotalParticipants();
                updateSummaryText(summaryText, clickedContact.innerContacts);
            }else{
                // the current user cannot add themselves
                if (clickedContact.getPhoneNumbers().size() > 0 && clickedContact.getPhoneNumbers().get(0).getNumber() != null && !clickedContact.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")
                        && Config.checkSelfUser(clickedContact.getPhoneNumbers().get(0).getNumber())) {
                    // The first number is checked against the signed-in user through
                    // Config.checkSelfUser, then the first email; either match refuses the add
                    // with the cannot-add-self message.
                    SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (clickedContact.getEmails().size() > 0 && clickedContact.getEmails().get(0).getAddress() != null
                        && Config.checkSelfUser(clickedContact.getEmails().get(0).getAddress())) {
                    SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Set when the email key is not yet in selectedListContacts. The key is stored
                // only after validation has marked the contact selected, so a refused or pending
                // pick leaves no key behind.
                boolean addEmailKey = false;
                if (typeInCall) {
                    // if we are going to upgrade the conf so we need to check user already present in conference or not
                    if (clickedContact.getEmails().size() > 0) {
                        // check user already in selectedListContacts or not (In list add user by user)
                        if (selectedListContacts.containsKey(clickedContact.getEmails().get(0).getAddress())) {
                            // The email already mapped to a different contact id is refused and
                            // the contact marked unselected. Mapped to this same contact while
                            // removal is disabled, it belongs to a current participant, so the
                            // contact stays selected and the tap is refused.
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
                            addEmailKey = true;
                        }
                        if (listAlreadyAddedInCall.contains(clickedContact.getEmails().get(0).getAddress())) {
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    // The same duplicate test on the normalized first number, first as that key
                    // and then under the PhoneNumber object. Exceptions here are swallowed, so a
                    // failure in these lookups lets the add go on.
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

                    // Refused when the contact's employee id is among those already in the call.
                    if (listAlreadyAddedInCall.contains(clickedContact.getEmpId())) {
                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                // Copies the first number and the first email into the registered fields, with ""
                // when absent, because validateNumber_Contacts reads their lengths and must not
                // meet null.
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
                // Both branches make the same call. A contact with neither a number nor an email
                // is never validated, stays unticked, and only the redraw below runs.
                if(clickedContact.getPhoneNumbers().size() > 0){
                    validateNumber_Contacts(getActivity(), listSelectedContacts, clickedContact, cb);
                }else if(clickedContact.getEmails().size() > 0){
                    validateNumber_Contacts(getActivity(), listSelectedContacts, clickedContact, cb);
                }
                // validateNumber_Contacts records a number key itself but not an email key, so the
                // email key is stored here once the contact ended up selected. When validation
                // opened the number dialog and left the contact unselected, nothing is stored; the
                // dialog records its own key.
                if (addEmailKey && clickedContact.isSelected) {
                    selectedList.add(clickedContact.getEmails().get(0).getAddress());
                    selectedListContacts.put(clickedContact.getEmails().get(0).getAddress(), clickedContact);
                }
                    updateTotalParticipants();
                }
                // Runs on every path that reaches it, refused adds included, so rows are redrawn
                // from the shared collections after each tap.
                notifyChanges();

            return false;
        }
    };



    /**
     * These static accessors hand out and replace the shared collections themselves, so callers
     * read and change the very objects this fragment and its adapters use.
     */
    public static ArrayList<String> getSelectedListRenew() {
        return selectedList;
    }

    public static void setSelectedListRenew(ArrayList<String> selectedList) {
        EnterpriseDirectoryFragment.selectedList = selectedList;
    }

    public static LinkedHashMap<String, Contact> getSelectedListContactsRenew() {
        return selectedListContacts;
    }

    public static void setSelectedListContactsRenew(LinkedHashMap<String, Contact> selectedListContacts) {
        EnterpriseDirectoryFragment.selectedListContacts = selectedListContacts;
    }

    public static ArrayList<Contact> getSelectedContactsRenew() {
        return listSelectedContacts;
    }


	/**
	 * Replaces the list that the strip, the counter and the cap checks read. recyclerAdapter reads
	 * the field at every bind, so it follows the new list after the next notifyChanges.
	 */
	public static void setSelectedContactsRenew(ArrayList<Contact> contacts) {
		listSelectedContacts = contacts;
	}

	/**
	 * Replaces the list groupClickListener indexes; adapterContacts keeps drawing the list passed
	 * to its constructor.
	 */
	public static void setlist_searchedContacts(ArrayList<Contact> contacts) {
		list_searchedContacts = contacts;
	}

	
	/**
	 * Must be called before onActivityCreated: initializeView configures
	 * recyclerViewSelectedParticipants, and notifyChanges uses the button, the layout and the
	 * counter. Every target is static, so the last fragment to call this wins; the list passed in
	 * becomes the shared pick list until callOnBackendConnected assigns a new one.
	 */
	public void setAddParticipantButton(Button btn, LinearLayout buttons_ll,  TextView totalParticipants, RecyclerView recyclerViewSelectedParticipants, ArrayList<Contact> listSelectedContacts){
		EnterpriseDirectoryFragment.add_participant_btn = btn;
		EnterpriseDirectoryFragment.buttons_ll = buttons_ll;
		this.recyclerViewSelectedParticipants = recyclerViewSelectedParticipants;
		this.totalParticipants = totalParticipants;
		this.listSelectedContacts = listSelectedContacts;
	}
	/**
	 * Removes an enterprise contact (id above 0 and a non-empty enterprise id) from the picks by
	 * id, clears its email and number keys the way the tap handlers do, and redraws. Other
	 * contacts and null are ignored. Only the first matching id is removed, and iterator.remove
	 * keeps the loop valid while it removes.
	 */
	public static void updateSelectedContacts(Contact contact){
		try
		{
			if(contact!=null){

				if(contact.getId()>0 && contact.getEnterpriseId()!=null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")){
					for(Iterator<Contact> iterator = listSelectedContacts.iterator(); iterator.hasNext(); ) {
						Contact value = iterator.next();
						if(value!=null && value.getId()>0 && contact.getId()>0)
						{
							if(value.getId()==contact.getId()){
								contact.setSelected(false);
								try
								{
									if(contact.getId()!=0 && contact.getEnterpriseId()!=null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")){
										contact.isSelected = false;
									}
									else{
										if(contact.getId()!=0)
										{
											Contact _c = phonebookHash.get(contact.getId());
											_c.isSelected = false;
										}
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								iterator.remove();
								if(value.getEmails().size() > 0)
								{
									if(selectedListContacts.containsKey(value.getEmails().get(0).getAddress()))
									{
										selectedListContacts.remove(value.getEmails().get(0).getAddress());
									}
									if(selectedList.contains(value.getEmails().get(0).getAddress()))
									{
										selectedList.remove(value.getEmails().get(0).getAddress());
										try
										{
											selectedList.removeAll(Collections.singleton(value.getEmails().get(0).getAddress()));
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}

								if(value.getPhoneNumbers().size() > 0)
								{
									if(selectedListContacts.containsKey(value.getPhoneNumbers().get(0).getNormalizedNumber()))
									{
										selectedListContacts.remove(value.getPhoneNumbers().get(0).getNormalizedNumber());
										if(selectedList.contains(value.getPhoneNumbers().get(0).getNormalizedNumber()))
										{
											selectedList.remove(value.getPhoneNumbers().get(0).getNormalizedNumber());
											try
											{
												selectedList.removeAll(Collections.singleton(value.getPhoneNumbers().get(0).getNormalizedNumber()));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else if(selectedListContacts.containsKey(value.getPhoneNumbers().get(0))) {
										selectedListContacts.remove(value.getPhoneNumbers().get(0));
										if(selectedList.contains(value.getPhoneNumbers().get(0))) {
											selectedList.remove(value.getPhoneNumbers().get(0));
											try {
												selectedList.removeAll(Collections.singleton(value.getPhoneNumbers().get(0)));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									else if(value.getRegisteredMobile() != null && !value.getRegisteredMobile().trim().equals(""))
									{
										if(selectedListContacts.containsKey(value.getRegisteredMobile()))
										{
											selectedListContacts.remove(value.getRegisteredMobile());
											if(selectedList.contains(value.getRegisteredMobile()))
											{
												selectedList.remove(value.getRegisteredMobile());
												try
												{
													selectedList.removeAll(Collections.singleton(value.getRegisteredMobile()));
												}
												catch (Exception e)
												{
													e.printStackTrace();
												}
											}
										}
									}
								}

								updateTotalParticipants();
								notifyChanges();
								break;
							}
						}

					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * When the tab becomes visible, waits 150 ms on the calling thread and then rebuilds this
	 * fragment's picks from MyContactsFragmentEnterprise's key map.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {			
			try
			{
				Thread.sleep(150);
				LinkedHashMap<String, Contact> _selectedListContacts = MyContactsFragmentEnterprise.getSelectedListContactsRenew();
				MyContactsFragmentEnterprise.getSelectedContactsRenew();
				LinkedHashMap<String, Contact> _selectedListContactsResult = new LinkedHashMap<String, Contact>();
				List<Contact> _listSelectedContactsResult = new ArrayList<Contact>();
				
				if(_selectedListContacts!=null && _selectedListContacts.size()>0)
				{
					// Enterprise contacts (enterprise id set and id above 0) are kept only if this
					// fragment already held the key or the contact is recent; every other contact
					// is kept. Example: an enterprise contact under a key absent here and not
					// recent is dropped.
					for(String key: _selectedListContacts.keySet())
					{
						Contact _contact = _selectedListContacts.get(key);
						if(_contact!=null && _contact.getEnterpriseId()!=null && !_contact.getEnterpriseId().trim().equalsIgnoreCase("") && !_contact.getEnterpriseId().trim().equalsIgnoreCase("null") && _contact.getId()>0){
							if(selectedListContacts!=null && selectedListContacts.size()>0)
							{
								if(selectedListContacts.containsKey(key))
								{
									_listSelectedContactsResult.add(_contact);
									_selectedListContactsResult.put(key, _contact);
								}
								else
								{
									if(_contact.isRecent)
									{
										_listSelectedContactsResult.add(_contact);
										_selectedListContactsResult.put(key, _contact);
									}
								}
							}
							else
							{
								if(_contact.isRecent)
								{
									_listSelectedContactsResult.add(_contact);
									_selectedListContactsResult.put(key, _contact);
								}
							}
						}
						else
						{
							_listSelectedContactsResult.add(_contact);
							_selectedListContactsResult.put(key, _contact);
						}
					}
				}
				// The kept entries were gathered into new collections first, so both shared
				// collections can be cleared and refilled in the source map's order. selectedList
				// is not touched here.
				selectedListContacts.clear();
				listSelectedContacts.clear();
				if(_selectedListContactsResult.size()>0)
				{
					selectedListContacts.putAll(_selectedListContactsResult);
					listSelectedContacts.addAll(_selectedListContactsResult.values());
				}
				
				updateTotalParticipants();

				notifyChanges();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
	}
	private void getSelectedContacts()
	{
		try {
			if (RecentContactsFragment.selectedListContacts != null
					&& RecentContactsFragment.selectedListContacts.size() > 0) {
				for (String key : RecentContactsFragment.selectedListContacts
						.keySet()) {
					if (key != null && !key.trim().equals("")) {

						if (selectedListContacts != null) {
							selectedListContacts.containsKey(key);
						}
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Does its work only once onCreateView has set the view. Reads the intent extras, resets old
	 * picks, builds the adapters and list views, and ends by loading current participants and the
	 * directory through callOnBackendConnected.
	 */
	private void initializeView(){
		if(this.view != null){
			footer = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_progress_list, null, false);
			addParticipants = getActivity().getIntent().getBooleanExtra("addParticipants", false);
			// Participants already in the call; null when the extra is missing, and each later use
			// checks for that.
			listPreviouslySelectedContacts = getActivity().getIntent().getParcelableArrayListExtra("alreadyAddedParticipants");
			try
			{
				disableRemoveParticipant = getActivity().getIntent().getBooleanExtra("disableRemoval",false);
			}
			catch(Exception e)
			{
				disableRemoveParticipant = false;
			}
			
			// Clears the selected flags on the old picks and their inner contacts before emptying
			// the list, so those shared contact objects do not come back ticked when rows are
			// drawn again.
			if(listSelectedContacts!=null && listSelectedContacts.size()>0){
				for(Contact c: listSelectedContacts){
					if(c.isSelected){
						c.isSelected=false;
						if(c.innerContacts.size()>0){
							for(Contact s:c.innerContacts){
								if(s.isSelected){
									s.isSelected=false;
								}
							}
						}
					}
				}
			}
			listSelectedContacts.clear();
			alreadyAddedContactIds.clear();
			// PSTN counts as enabled when the preference was never written.
			isPSTNEnabled = sp.getBoolean("pstnEnabled", true);
			no_match =  (TextView)this.view.findViewById(R.id.no_match);
			adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
			indexableleListView = (ExpandableListView) view.findViewById(R.id.expand_lv); 
			recyclerAdapter = new RecyclerAdapterSelectedParticipants();
			mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
			recyclerViewSelectedParticipants.setLayoutManager(mLayoutManager);
			recyclerViewSelectedParticipants.setItemAnimator(new DefaultItemAnimator());
			recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);
			// Built in code rather than found in the layout; it shares groupClickListener and
			// receives the recent contacts adapter in fetchRecentContacts.
			recentListView = new ExpandableListView_Indexable(getActivity());
			indexableleListView.setGroupIndicator(null);
			indexableleListView.setFastScrollEnabled(true);
			recentListView.setGroupIndicator(null);
			recentListView.setFastScrollEnabled(true);
			indexableleListView.setOnGroupClickListener(groupClickListener);
			recentListView.setOnGroupClickListener(groupClickListener);
			indexableleListView.setVerticalScrollBarEnabled(false);
			indexableleListView.setHorizontalFadingEdgeEnabled(false);
			// Hides the soft keyboard on any touch of the list and returns false, so scrolling and
			// clicks still go through to the list.
			indexableleListView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {

					hideKeyboard();

					return false;

				}
			});

			indexableleListView.setAdapter(adapterContacts);
			indexableleListView.setFastScrollEnabled(true);
			indexableleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(final AbsListView view,
						final int firstVisibleItem, final int visibleItemCount,
						final int totalItemCount) {

					// Example: first visible row 30 with 20 rows visible gives 50; with 50
					// contacts loaded and serverOffset 50 (50 % 50 = 0) the next page is
					// requested. A short last page, say serverOffset 73, leaves a remainder and
					// stops further requests.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					try{

						// Load the next page once the last row of a full page becomes visible
						if ((lastInScreen == listContacts.size())
								&& (lastInScreen > 0)
								&& serverOffset % limit == 0) {

							// The flag is set before the 500 ms delay, so further scroll events in
							// that window do not schedule a second load. The footer row shows
							// loading progress until a page with contacts removes it.
							if(isNetworkCallRunning == false){
								isNetworkCallRunning = true;
								if(indexableleListView.getFooterViewsCount() == 0)
									indexableleListView.addFooterView(footer);

								// The delayed run sends the search request when a search word is
								// active, so the next page continues the same result set rather
								// than the full directory.
								Handler handler = new Handler();

								handler.postDelayed(new Runnable() {

									@Override
									public void run() {


										if(searchedText != null && !searchedText.trim().equalsIgnoreCase(""))
											getContactsFilter(searchedText);
										else
											getContacts();

									}
								}, 500);
							} else {
								// While a page is already on its way, the footer is taken off
								// instead of being added.
								indexableleListView.removeFooterView(footer);
							}

						}

					}
					catch(Exception e){
						e.printStackTrace();
					}

				}  

			});
			callOnBackendConnected();
		}
	}
	/**
	 * onCreateView has already set the view by now, so initializeView passes its null check.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initializeView();
	}
	/**
	 * Inflates the layout and reads the participant cap. When max_participants_per_conf holds a
	 * positive number, maxParticipant becomes that number minus one: "10" gives 9. An unparsable
	 * value leaves temp at 0 and the cap unchanged.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view  = inflater.inflate(R.layout.fragment_all_contacts_enterprise, container, false);
		main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
		progressLayout = view.findViewById(R.id.progressLayout);
		// This local shadows the field of the same name; both come from
		// getSecuredSharedPreferences.
		SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();


		if(sp.containsKey("max_participants_per_conf")){
			int temp=0;
			String maxparticipants = "";
			try{
				maxparticipants = sp.getString("max_participants_per_conf","");
				temp = Integer.parseInt(maxparticipants.trim());
			}
			catch(Exception e){
			}

			if(temp > 0)
				EnterpriseDirectoryFragment.maxParticipant = temp-1;

		}
		return this.view;	
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();		
	}

	/**
	 * Unregisters the three receivers registered in onStart and nulls them, so a later onStart
	 * registers them again. When the fragment has no activity any more, nothing is unregistered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getActivity() != null)
		{
			if(mBroadcastReceiver != null){
				getActivity().unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			if(searchAllContactsBR != null){
				getActivity().unregisterReceiver(searchAllContactsBR);
				searchAllContactsBR = null;
			}
			if(unselectAllContactsBR !=null)
			{
				getActivity().unregisterReceiver(unselectAllContactsBR);
				unselectAllContactsBR = null;
			}
		}
	}

	/**
	 * Registers three non-exported receivers, each only when not already held: one resyncs the
	 * phone book, one starts a new directory search, and one clears every pick. onDestroy removes
	 * them.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(mBroadcastReceiver == null){
			try {
				mBroadcastReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						initilizePhoneBookContactsNew();
					}
				};
				Config.registerReceiverNotExported(getActivity(), mBroadcastReceiver, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(searchAllContactsBR == null){
			try {
				searchAllContactsBR = new BroadcastReceiver() {

					public void onReceive(final Context context, final Intent intent) {
						// While a network call is running the search is handed back to the main
						// looper (which must stay free to deliver that call's reply) and tried again
						// 100 ms later; only then are the lists cleared and a new load started.
						if(isNetworkCallRunning){
							final BroadcastReceiver receiver = this;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									receiver.onReceive(context, intent);
								}
							}, 100);
							return;
						}
						// A new search discards all loaded pages and ids and restarts at offset 0,
						// so the request that follows fetches the first page of the new result
						// set.
						contactIdList.clear();
						list_searchedContacts.clear();
						listContacts.clear();
						serverOffset = 0;
						// The text comes from the search_data extra. Blank text goes back to the
						// full directory; otherwise it is kept in searchedText for paging.
						// Example: "ra" sends getContactsFilter("ra").
						String searchdText = intent.getExtras().getString("search_data");

						if(!searchdText.trim().equalsIgnoreCase("")){
							searchedText = searchdText;
							getContactsFilter(searchdText); 
						} else {
							searchedText = "";
							contactIdList.clear();
							list_searchedContacts.clear();
							listContacts.clear();

							getContacts();
						}

					}
				};
				Config.registerReceiverNotExported(getActivity(), searchAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment.searchAllContacts"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(unselectAllContactsBR==null)
		{
			try
			{
				unselectAllContactsBR = new BroadcastReceiver() 
				{
					public void onReceive(Context context, Intent intent) 
					{
						unselectAll();
					}
				};
				Config.registerReceiverNotExported(getActivity(), unselectAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment.unselectAll"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Static so other screens and the dialogs can call it. Redraws the directory and strip
	 * adapters, shows or hides the strip, counter and buttons by whether anything is picked,
	 * scrolls the strip to the last pick, refreshes an open inner list, and then asks
	 * MyContactsFragmentEnterprise to redraw. The first block's catch keeps a failure there, such
	 * as views not yet set, from skipping that last call.
	 */
	public static void notifyChanges()
	{
		try{
			if (adapterContacts != null){
				adapterContacts.notifyDataSetChanged();
			}
			if(recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();
			}
			// With picks, a bottom padding of 150 keeps the last rows clear of the shown buttons;
			// without the buttons it is 2. The strip's adapter is set again when the strip was
			// hidden before.
			if (listSelectedContacts.size() > 0) {
				if(addParticipants){
					add_participant_btn.setVisibility(View.VISIBLE);
					buttons_ll.setVisibility(View.VISIBLE);
					indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 150);
				} else {
					add_participant_btn.setVisibility(View.GONE);
					buttons_ll.setVisibility(View.GONE);
					indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 2);
				}
				if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
					totalParticipants.setVisibility(View.VISIBLE);
					recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);
				}
			} else {
				add_participant_btn.setVisibility(View.GONE);
				buttons_ll.setVisibility(View.GONE);
				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);
				}
			}
			// Scrolls the strip to the newest pick, at index size minus one: with 4 picks,
			// position 3.
			mLayoutManager.scrollToPosition(listSelectedContacts.size() - 1);
			recyclerViewSelectedParticipants.scrollToPosition(listSelectedContacts.size() - 1);

			if(innerAdapter != null){
				innerAdapter.notifyDataSetChanged();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try
		{
			MyContactsFragmentEnterprise.notifyChangesRenew();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Joins, for each inner contact, its first number, or its first email when the number is empty
	 * or missing, separated by ", ". Example: one inner contact with +15550100 and another with
	 * only an email give "+15550100, <that email>". Both branches set an unstyled SpannableString,
	 * so the text looks the same whether an entry is selected or not.
	 */
	public void updateSummaryText(TextView summary, ArrayList<Contact> contactList) {
		StringBuilder summaryBuilder = new StringBuilder();
		String append_text = "";


		for (Contact entry : contactList) {	
			if (entry.getPhoneNumbers().size() > 0 && !entry
					.getPhoneNumbers()
					.get(0)
					.getNumber()
					.equals("")) {
				if(entry.isSelected){
					append_text = entry.getPhoneNumbers().get(0).getNumber();
				}

				if (summaryBuilder.length() > 0) {
					summaryBuilder
					.append(", "
							+ entry
							.getPhoneNumbers()
							.get(0).getNumber());
				} else {
					summaryBuilder.append(entry
							.getPhoneNumbers().get(0)
							.getNumber());
				}
			} else if (entry.getEmails().size() > 0 && !entry
					.getEmails().get(0).getAddress()
					.equals("")) {
				if(entry.isSelected){
					append_text = entry.getEmails().get(0).getAddress();
				}

				if (summaryBuilder.length() > 0) {
					summaryBuilder.append(", "
							+ entry.getEmails()
							.get(0).getAddress());
				} else {
					summaryBuilder.append(entry
							.getEmails().get(0)
							.getAddress());
				}

			}

		}
		if(append_text.length() > 0){
			String t = summaryBuilder.toString();
			SpannableString ss1=  new SpannableString(t);
			t.indexOf(",");

			summary.setText(ss1);
		}
		else 
			summary.setText(new SpannableString(summaryBuilder.toString()));
	}
	/**
	 * Writes "3 Participants Selected" for 3 picks and "1 Participant selected" for one. With no
	 * picks the old text stays; notifyChanges hides the view in that case.
	 */
	public static void updateTotalParticipants()
	{
		if(listSelectedContacts.size()>1)
		{
			totalParticipants.setText(""+listSelectedContacts.size()+" Participants Selected");
		}
		else if(listSelectedContacts.size()==1)
		{
			totalParticipants.setText("1 Participant selected");
		}
	}


    /**
     * Sorts the directory lists by Contact's natural order and redraws, creating adapterContacts
     * if it does not exist yet. It sorts the lists in place, so the adapter shows the new order
     * without being rebuilt.
     */
    private void updateView() {
        Collections.sort(listContacts);
        Collections.sort(list_searchedContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
        if (adapterContacts == null) {
            adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
            indexableleListView.setAdapter(adapterContacts);
        }
        indexableleListView.setFastScrollEnabled(true);
        adapterContacts.notifyDataSetChanged();
        indexableleListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress view, then on a worker thread builds picks from the participants already
     * in the call and, back on the UI thread, starts the directory load and updates the strip.
     * Without an XMPP account none of that happens; only the progress view is hidden again.
     */
    public void callOnBackendConnected() {
        try {
            phonebookHash = xmppConnectionService
                    .getPhoneBook();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                main_layout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // A new list replaces the shared one here, on the worker thread, so a list
                    // handed in through setAddParticipantButton or setSelectedContactsRenew is no
                    // longer the one this fragment uses.
                    listSelectedContacts = new ArrayList<Contact>();
                    if (xmppConnectionService == null) {
                        xmppConnectionService = XmppConnectionService.getInstance();
                    }
                    boolean isAccountExist = xmppConnectionService != null
                            && xmppConnectionService.accounts != null
                            && xmppConnectionService.accounts.size() > 0;
                    if (isAccountExist) {
                        if (phonebookHash == null) {
                            phonebookHash = xmppConnectionService
                                    .initilizePhoneBookContactsWithoutThread();
                        }
                        if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                            Contact contact;
                            for (ParticipantInfo participantObj : listPreviouslySelectedContacts) {
                                // The key is the email address, replaced by the mobile number with
                                // a + in front when both exist; both values go into selectedList.
                                // Example: an email and mobile 15550100 give key +15550100 and two
                                // entries in selectedList.
                                String key = "";
                                try {
                                    if (participantObj != null) {
                                        if (participantObj.getEmailId() != null && !participantObj.getEmailId().trim().equals("") &&
                                                !participantObj.getEmailId().trim().equalsIgnoreCase("null")) {
                                            selectedList.add(participantObj.getEmailId());
                                            key = participantObj.getEmailId();
                                        }

                                        if (participantObj.getMobileNumber() != null && !participantObj.getMobileNumber().trim().equals("") &&
                                                !participantObj.getMobileNumber().trim().equalsIgnoreCase("null")) {
                                            String mobileNumber = participantObj.getMobileNumber();
                                            if (!mobileNumber.startsWith("+")) {
                                                mobileNumber = "+" + mobileNumber;
                                            }
                                            key = mobileNumber;
                                            selectedList.add(key);
                                        }
                                    }
                                    // Participants with a phone book id are looked up in
                                    // phonebookHash. The id is recorded in alreadyAddedContactIds
                                    // either way, and the key maps to the phone book contact only
                                    // when it is found.
                                    contact = null;
                                    if (participantObj.getId() != 0) {
                                        contact = phonebookHash
                                                .get(participantObj.getId());
                                        alreadyAddedContactIds.add("" + participantObj.getId());
                                        if (contact != null) {
                                            if (key != null && !key.trim().equals("") && key.length() > 0) {
                                                selectedListContacts.put(key, contact);
                                            }
                                        }

                                    }// if (participantObj.getId() != 0)
                                    // A found contact is marked selected and editable, and
                                    // isInCall follows disableRemoveParticipant; the strip's
                                    // delete control does nothing for an isInCall entry.
                                    if (contact != null) {
                                        contact.isSelected = true;
                                        contact.isEdit = true;
                                        if (disableRemoveParticipant) {
                                            contact.isInCall = true;
                                        } else {
                                            contact.isInCall = false;
                                        }
                                        // For a contact with inner contacts, the first inner
                                        // contact whose first email equals the participant's
                                        // email, or whose normalized first number is contained in
                                        // the participant's normalized number, is the one added as
                                        // a pick and marked like its parent.
                                        boolean isOriginalContactInListFound = false;
                                        if (contact.innerContacts.size() > 0) {
                                            for (Contact item : contact.innerContacts) {

                                                if (item.getEmails().size() > 0 && participantObj.getEmailId() != null && participantObj.getEmailId().length() > 0
                                                        && participantObj.getEmailId().equals(item.getEmails().get(0).getAddress())) {
                                                    item.isSelected = true;
                                                    item.isEdit = true;
                                                    if (disableRemoveParticipant) {
                                                        item.isInCall = true;
                                                    } else {
                                                        item.isInCall = false;
                                                    }
                                                    item.setRegisteredEmailId(participantObj.getEmailId());
                                                    isOriginalContactInListFound = true;
                                                    listSelectedContacts.add(item);
                                                    break;
                                                } else if (item.getPhoneNumbers().size() > 0 && participantObj.getMobileNumber().length() > 0
                                                        && (Config.getNormNumberRenew(participantObj.getMobileNumber()).contains(Config
                                                        .getNormNumberRenew(item.getPhoneNumbers().get(0).getNumber())))) {
                                                    item.isSelected = true;
                                                    item.isEdit = true;
                                                    if (disableRemoveParticipant) {
                                                        item.isInCall = true;
                                                    } else {
                                                        item.isInCall = false;
                                                    }
                                                    item.setRegisteredMobile(participantObj.getMobileNumber());
                                                    isOriginalContactInListFound = true;
                                                    listSelectedContacts.add(item);
                                                    break;
                                                }
                                            }

                                            if (!isOriginalContactInListFound) {
                                                // No inner contact matched, so a stand-in with the
                                                // parent's name and id 0 is added instead; the
                                                // object held in phonebookHash keeps its id.
                                                contact.isSelected = false;
                                                Contact standIn = new Contact();
                                                standIn.addDisplayName(contact.getDisplayName());
                                                standIn.setId(0);
                                                standIn.isEdit = true;
                                                standIn.isInCall = contact.isInCall;
                                                standIn.setRegisteredEmailId(participantObj.getEmailId());
                                                standIn.setRegisteredMobile(participantObj.getMobileNumber());
                                                listSelectedContacts.add(standIn);
                                            }// if(!isOriginalContactInListFound)
                                        }// if(contact.innerContacts.size() > 0)
                                        else {
                                            // A contact without inner contacts is added itself,
                                            // carrying the participant's email and mobile as its
                                            // registered values.
                                            contact.setRegisteredEmailId(participantObj.getEmailId());
                                            contact.setRegisteredMobile(participantObj.getMobileNumber());
                                            contact.isEdit = true;
                                            listSelectedContacts.add(contact);
                                        }
                                    }// if (contact != null)
                                    else {
                                        // A participant not found in the phone book becomes a new
                                        // contact built from its name, id, enterprise id and
                                        // email, plus its mobile with a + in front (15550100
                                        // becomes +15550100). It is mapped under the last key set,
                                        // which is the mobile when one is present.
                                        String mobileNumber = "";
                                        contact = new Contact();
                                        contact.addDisplayName(participantObj.getName());
                                        contact.setId(participantObj.getId());
                                        contact.setEnterpriseId(participantObj.getEnterpriseId());
                                        if (participantObj.getEmailId() != null && participantObj.getEmailId().length() > 0) {
                                            contact.addEmailId(new Email(participantObj.getEmailId(), Email.Type.HOME));
                                            contact.setRegisteredEmailId(participantObj.getEmailId());
                                            key = participantObj.getEmailId();
                                        }
                                        if (participantObj.getMobileNumber().length() > 0) {
                                            mobileNumber = participantObj.getMobileNumber();
                                            if (!mobileNumber.startsWith("+")) {
                                                mobileNumber = "+" + mobileNumber;
                                            }
                                            key = mobileNumber;
                                            contact.addPhoneNumber(new PhoneNumber(mobileNumber, PhoneNumber.Type.HOME
                                                    , participantObj.getMobileNumber()));
                                            contact.setRegisteredMobile(mobileNumber);
                                        }
                                        contact.isEdit = true;
                                        contact.isSelected = true;
                                        if (disableRemoveParticipant) {
                                            contact.isInCall = true;
                                        } else {
                                            contact.isInCall = false;
                                        }
                                        selectedListContacts.put(key, contact);
                                        listSelectedContacts.add(contact);
                                    }// else
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }// for
                        }// if (listPreviouslySelectedContacts != null

                        try {
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // When removal is disabled, participants already in
                                            // the call are not kept as picks.
                                            if (disableRemoveParticipant) {
                                                listSelectedContacts.clear();
                                                recyclerAdapter.notifyDataSetChanged();
                                            }
                                            // refreshList clears the directory lists and requests
                                            // the first page. The visibility below follows the
                                            // picks, except that with removal disabled the strip
                                            // and counter are shown even when empty.
                                            refreshList();
                                            if (listSelectedContacts.size() > 0) {
                                                recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                                totalParticipants.setVisibility(View.VISIBLE);
                                            } else {
                                                recyclerViewSelectedParticipants.setVisibility(View.GONE);
                                                totalParticipants.setVisibility(View
                                                        .GONE);
                                            }
                                            // With removal disabled the list was emptied above,
                                            // yet the strip and counter are still made visible
                                            // here.
                                            if (disableRemoveParticipant) {
                                                recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                                totalParticipants.setVisibility(View.VISIBLE);
                                            }
                                            updateTotalParticipants();
                                            updateView();
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }// if (isAccountExist)
                    // Posted after the runnable above from the same thread, so it runs after it:
                    // the main layout is shown and the progress view hidden even while the first
                    // page is still loading, and getContacts hides the progress view again on its
                    // reply.
                    try {
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            main_layout.setVisibility(View.VISIBLE);
                                            progressLayout.setVisibility(View.GONE);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }//run
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selected flag on every phone book contact and its inner contacts, then empties
     * the pick list and redraws the lists, the strip and the counter. It walks phonebookHash, so
     * it needs the phone book loaded first.
     */
    private void unselectAll() {
        Contact contact;
        Iterator<Map.Entry<Long, Contact>> iterator = EnterpriseDirectoryFragment.phonebookHash
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Contact> pair = iterator.next();
            contact = pair.getValue();
            if (contact.isSelected) {
                contact.isSelected = false;
                if (contact.innerContacts.size() > 0) {
                    for (Contact item : contact.innerContacts) {
                        if (item.isSelected) {
                            item.isSelected = false;
                        }
                    }
                }
            }
        }
        if (listSelectedContacts != null) {
            listSelectedContacts.clear();
            updateView();
            notifyChanges();
            updateTotalParticipants();
        }
    }

    /**
     * Rebuilds the pick list from the phone book's selected flags, and only when the list is null
     * or empty. A selected inner contact is added; for a contact with exactly one inner contact
     * that is not itself flagged, the parent is added; a contact without inner contacts is added
     * directly. contains, through Contact.equals, skips entries already present. The result is
     * sorted and redrawn.
     */
    private void processAll() {
        if ((listSelectedContacts == null)
                || (listSelectedContacts != null
                && listSelectedContacts.size() == 0)) {
            if (listSelectedContacts == null) {
                listSelectedContacts = new ArrayList<Contact>();
            }
            if (phonebookHash != null && phonebookHash.size() > 0) {
                Contact contact;
                Iterator<Map.Entry<Long, Contact>> iterator = phonebookHash
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Contact> pair = iterator.next();
                    contact = pair.getValue();
                    if (contact.isSelected) {
                        if (contact.innerContacts.size() > 0) {
                            for (Contact item : contact.innerContacts) {
                                if (item.isSelected) {
                                    try {
                                        if (!listSelectedContacts
                                                .contains(item)) {
                                            listSelectedContacts.add(item);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else if (contact.innerContacts.size() == 1) {
                                    try {
                                        if (!listSelectedContacts
                                                .contains(contact)) {
                                            listSelectedContacts.add(contact);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            try {
                                if (!listSelectedContacts.contains(contact)) {
                                    listSelectedContacts.add(contact);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            if (listSelectedContacts.size() > 0) {
                Collections.sort(listSelectedContacts);
                notifyChanges();
                updateTotalParticipants();
            }
        }
    }

    /**
     * Restarts directory paging: clears the loaded lists, names and ids, sets serverOffset to 0
     * and requests the first page. searchedText keeps its value, and the scroll listener still
     * reads it when choosing the request for later pages.
     */
    private void refreshList() {
        try {
            contactIdList.clear();
            listContacts.clear();
            list_searchedContacts.clear();
            contactNames.clear();
            nowConferContactNames.clear();
            serverOffset = 0;
            progressLayout.setVisibility(View.VISIBLE);
            getContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Requests one page of the whole directory and, in the callback, turns each accepted entry
     * into a grouped Contact appended to listContacts and list_searchedContacts.
     * isNetworkCallRunning is set here and cleared at the end of the callback, after all its catch
     * blocks.
     */
    private void getContacts() {

        try {
            isNetworkCallRunning = true;
            // The offset counts directory entries already received, including those dropped by
            // validation or de-duplication.
            int offset = 0;
            if (listContacts != null) {
                offset = serverOffset;
            }
            // The body is an empty JSON object; the page parameters travel in the url suffix built
            // below.
            JSONObject jsonObject = new JSONObject();
            // With 100 entries received this builds "?offset=100&limit=50".
            String url = "?offset=" + offset + "&limit=" + limit;
            new VolleyRequest().makeJsonObjectRequestOTPGetRevisitWithoutProgress(getActivity(), jsonObject, "getEnterpriseContacts", "enterprise/", TAG, url,  new ApiResultCallback() {
                @Override
                public void getResult_Callback(String res, int responseCode) {
                    try {
                        // Responses with codes 410, 303 or 400 are not parsed; the progress view
                        // is still hidden and the flag cleared at the end.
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
                                    // Any status other than success shows the server's status_text
                                    // in a warning, and nothing is added to the lists.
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
                                                            // 0, and the acceptance test below drops such
                                                            // entries.
                                                            long userId = 0;
                                                            try {
                                                                userId = Long.parseLong(user_id);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                            // A blank or "null" first name falls back to the
                                                            // fixed name "ABC", so every accepted contact has a
                                                            // display name for sorting and the letter headers.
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
                                                               
                                                                mobile_number = "+" + mobile_number;
                                                            }


                                                            if (official_email_id == null || official_email_id.trim().equalsIgnoreCase("") || official_email_id.trim().equalsIgnoreCase("null")) {
                                                                official_email_id = "";

                                                                if (!hasMobile) {
                                                                    isValidated = false;
                                                                }
                                                            }


                                                            // An entry is accepted only with a mobile number and
                                                            // an enterprise id; the email is optional and the
                                                            // department id just defaults to "". Example: mobile
                                                            // 15550100, enterprise id 7 and user id 42 are taken
                                                            // in with mobile +15550100.
                                                            if (enterprise_id == null || enterprise_id.trim().equalsIgnoreCase("") || enterprise_id.trim().equalsIgnoreCase("null")) {
                                                                enterprise_id = "";
                                                                isValidated = false;
                                                            }


                                                            if (department_id == null || department_id.trim().equalsIgnoreCase("") || department_id.trim().equalsIgnoreCase("null")) {
                                                                department_id = "";
                                                            }


                                                            // Accepted entries whose id was already seen earlier
                                                            // in this load are skipped through contactIdList.
                                                            if (isValidated && userId > 0) {
                                                                if (!contactIdList.contains(userId)) {
                                                                    // The parent carries the phone and email sets, and
                                                                    // one inner contact is made per channel, each with
                                                                    // the parent's user id. An entry with both channels
                                                                    // therefore has two inner contacts and shows as an
                                                                    // expandable group, while a single channel gives one
                                                                    // inner contact and the group row picks it directly.
                                                                    Contact contact = new Contact();
                                                                    contact.setDisplayName(first_name);
                                                                    contact.setRegisteredMobile(mobile_number);
                                                                    contact.setRegisteredEmailId(official_email_id);
                                                                    contact.setEnterpriseId(enterprise_id);
                                                                    contact.setDepartmentId(department_id);
                                                                    ArrayList<Contact> alist = new ArrayList<>();

                                                                    if (mobile_number != null && !mobile_number.trim().equalsIgnoreCase("")) {
                                                                        // The same PhoneNumber set object is given to the
                                                                        // parent and to its phone inner contact, so both
                                                                        // share it.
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
                                                                        contact1.setId(userId);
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
                                                                        contact1.setId(userId);
                                                                        alist.add(contact1);
                                                                    }

                                                                    contact.setId(userId);
                                                                    contact.setInnerContacts(alist);
                                                                    list.add(contact);
                                                                    listContactNames.add(contact.getDisplayName());
                                                                    contactIdList.add(userId);

                                                                }
                                                            }

                                                        }
                                                    }

                                                }

                                                // Example: a page of 50 with 3 entries rejected adds
                                                // 47 contacts but 50 to serverOffset, so the scroll
                                                // test 50 % 50 = 0 still allows the next page.
                                                if (jarrayContacts != null) {
                                                    serverOffset += jarrayContacts.length();
                                                }
                                                // Only a page that added contacts redraws the list
                                                // and takes off the paging footer.
                                                if (list.size() > 0) {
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
                    // Runs after every caught failure in the callback, so the progress view hides
                    // and the scroll listener and search receiver can start the next request.
                    progressLayout.setVisibility(View.GONE);

                    isNetworkCallRunning = false;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like getContacts, but sends a search word; it pages by the count of received entries. This
     * path does not check the user id or contactIdList, so contacts with id 0 or repeated ids can
     * be added.
     */
    private void getContactsFilter(final String searchWord) {

        try {
            // A new search word starts at offset 0 because the search receiver resets serverOffset
            // before calling; scroll paging then continues from the received count.
            isNetworkCallRunning = true;
            int offset = 0;
            // With 50 entries received, the request is
            // "?offset=50&limit=50&searchWord=<word>".
            if (list_searchedContacts != null) {
                offset = serverOffset;
            }
            JSONObject jsonObject = new JSONObject();
            // The search word is URL-encoded, so "kate p" is sent as "kate+p".
            String url = "?offset=" + offset + "&limit=" + limit + "&searchWord=" + URLEncoder.encode(searchWord, "UTF-8");
            new VolleyRequest().makeJsonObjectRequestOTPGetRevisitWithoutProgress(getActivity(), jsonObject, "getEnterpriseContacts", "enterprise/", TAG, url, new ApiResultCallback() {
                @Override
                public void getResult_Callback(String res, int responseCode) {
                    try {
                        // Response handling and field rules match getContacts: the same codes are
                        // skipped, a non-success status shows status_text, names fall back to
                        // "ABC", and an entry needs a mobile number and an enterprise id.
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


                                                            if (isValidated) {


                                                                // Built as in getContacts: a parent holding the
                                                                // phone and email sets, and one inner contact per
                                                                // channel with the parent's id.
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

                                                                    Contact contact1 = new Contact();
                                                                    contact1.setDisplayName(first_name);
                                                                    contact1.setRegisteredMobile(mobile_number);
                                                                    contact1.setEnterpriseId(enterprise_id);
                                                                    contact1.setDepartmentId(department_id);
                                                                    contact1.setPhoneNumbers(arrayList);
                                                                    contact1.setId(userId);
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
                                                                    contact1.setId(userId);
                                                                    alist.add(contact1);
                                                                }

                                                                contact.setId(userId);
                                                                contact.setInnerContacts(alist);
                                                                list.add(contact);
                                                                listContactNames.add(contact.getDisplayName());

                                                            }

                                                        }
                                                    }

                                                }

                                                // serverOffset grows by every received entry, so the
                                                // next search page starts after them.
                                                if (jarrayContacts != null) {
                                                    serverOffset += jarrayContacts.length();
                                                }
                                                if (list.size() > 0) {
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
                    // Hides the progress view and clears the flag so the next page or search can
                    // be requested.
                    progressLayout.setVisibility(View.GONE);
                    isNetworkCallRunning = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the directory lists from the device phone book rather than the server. For audio,
     * every contact is taken when PSTN is enabled, otherwise only those with an email or a number;
     * for other call types nothing is taken. Then records the keys of current participants in
     * selectedList and their ids in alreadyAddedContactIds, and sorts.
     */
    private void refreshListContacts ()
    {
        listContacts.clear ();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        // The phone book is taken from the service, or built on this thread when the service has
        // none yet.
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


                if (conf_type.equals("audio")) {
                    if (isPSTNEnabled || c.getEmails().size() > 0 || c.getPhoneNumbers().size() > 0) {
                        listContacts.add(c);
                        contactNames.add(c.getDisplayName());
                    }

                }


        }



        try {
            // Current participants contribute their email key and their mobile key to
            // selectedList, and their phone book id to alreadyAddedContactIds.
            if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                for (ParticipantInfo pi : listPreviouslySelectedContacts) {
                    try {

                        if (pi != null)
                        {
                             if (pi.getEmailId() != null && !pi.getEmailId().trim ().equals ("") && !pi.getEmailId().trim().equalsIgnoreCase("null"))
                             {
                                 selectedList.add (pi.getEmailId());
                                 pi.getEmailId();
                             }
                        	
                        	// Mobile keys get a leading + so they match the form the other paths
                        	// store: 15550100 is recorded as +15550100.
                        	if (pi.getMobileNumber() != null && !pi.getMobileNumber().trim ().equals ("") && !pi.getMobileNumber().trim().equalsIgnoreCase("null"))
                            {
                                String mobile_number = pi.getMobileNumber();
                                if (!mobile_number.startsWith("+"))
                                {
                                    mobile_number = "+" + mobile_number;
                                }
                                selectedList.add(mobile_number);

                            }
                        	
                        }
                        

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

        list_searchedContacts.addAll(listContacts);

        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }


    /**
     * Another phone book loader, which edits the shared phone book contacts in place: it removes
     * their email addresses, drops blank numbers, keeps only inner contacts without email that
     * still hold a non-blank number, and skips contacts left with neither numbers nor inner
     * contacts, plus current participants when removal is disabled.
     */
    private void refreshListOld() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        phonebookHash = xmppConnectionService.getPhoneBook();

        if (phonebookHash == null) {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact model = entry.getValue();

            if (model.getDisplayName().contains("1112")) {
                Log.v("","");
            }

            if (model.getEmails() != null && model.getEmails().size() > 0)
                model.removeEmails();

            if (model.getPhoneNumbers() != null && model.getPhoneNumbers().size() > 0) {
                // The numbers are copied out, cleared and re-added one by one, keeping those with
                // a non-blank number or a non-blank normalized number.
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
                // Inner contacts are rebuilt the same way: each is dropped when it has an email,
                // and kept only if a non-blank number survives.
                if (model.innerContacts != null && model.innerContacts.size() > 0) {
                    ArrayList<Contact> tempList = new ArrayList<>();
                    tempList.addAll(model.innerContacts);
                    model.innerContacts.clear();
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
            // A contact left with no numbers and no inner contacts cannot be called and is not
            // listed.
            if (model.getPhoneNumbers().size() <= 0 && (model.innerContacts == null || model.innerContacts.size() <= 0))
                continue;
            if (model.getId() == 574) {
                Log.v("ddd", "ff");
            }
            // With removal disabled, contacts already in the call are left out of the directory.
            if (disableRemoveParticipant && alreadyAddedContactIds != null && alreadyAddedContactIds.contains(model.getId() + ""))
                continue;

            listContacts.add(model);
            contactNames.add(model.getDisplayName());
        }
        list_searchedContacts.addAll(listContacts);

        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }


    /**
     * Validates an international number with libphonenumber. Parsing with an empty region needs a
     * leading +, so a number without one throws here and the method returns false. The national
     * number is parsed again against the region for the country code, and isValidNumber decides.
     * Example: +15550100 gives country code 1 and national number 5550100.
     */
    public boolean validateContactNumber(String contactNumber) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            Phonenumber.PhoneNumber pn = phoneUtil.parse(contactNumber, "");

            String code = pn.getCountryCode() + "";
            String number = pn.getNationalNumber() + "";
            // Config.getCountryLocaleFromCode maps the country code to a region code; an empty
            // result skips the regional check and the number counts as valid.
            String defaultCountry = Config.getCountryLocaleFromCode(code);
            if (defaultCountry != null && !defaultCountry.trim().equals("")) {
                // Re-parse the national number against the country's region to validate it
                PhoneNumberUtil phoneUtil1 = PhoneNumberUtil.getInstance();
                boolean isValid;
                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil1.parse(number, defaultCountry.toUpperCase());
                    isValid = phoneUtil1.isValidNumber(phoneNumber);
                } catch (NumberParseException x) {
                    System.err.println("NumberParseException was thrown: " + x.toString());
                    return true;
                }
                // An invalid number shows a toast naming the country when the locale knows it
                // (region GB shows the name of that country), or a general message, and returns
                // false.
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
     * Decides how a tapped contact becomes a pick; both registered fields must be non-null. A
     * non-empty registered mobile takes the phone path even when an email exists: with
     * international privilege it needs Config's format check and validateContactNumber, without it
     * the no-privilege format check. Failing those opens the number dialog, except that a number
     * flagged by checkInternationalNumberFormatForError only gets the permission toast. An
     * email-only contact is picked when Config.isValidEmailAddress accepts it.
     */
    public void validateNumber_Contacts(Context activity, ArrayList<Contact> listSelectedMobileContacts,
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
                        // This path, the path without the privilege and the dialog record the
                        // number in selectedList and selectedListContacts, which the dialog reads
                        // for its duplicate check. The email path only updates the checkbox and
                        // the list.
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
                    selectedList.add(modelContacts.getRegisteredMobile());
                    selectedListContacts.put(modelContacts.getRegisteredMobile(), modelContacts);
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
     * Full-screen dialog asking the user to type the selected number in international form, as a
     * country code and a number. Cancelling or going back closes it without picking anything.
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
        // Cancel hides the keyboard of whatever view has focus and closes the dialog; the back
        // control hides it for both input fields instead.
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

        // Done requires both fields, checks them with Config.isValidCountryCode and
        // Config.isValidPhoneNo, and joins them behind a +: country code 44 and number 1234567890
        // give +441234567890.
        frameView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // A format error shows its own toast and keeps the dialog open so the user can
                // correct the field.
                if (code != null && !code.trim().equals("") && !Config.isValidCountryCode(code)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_country_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (number_ != null && !number_.trim().equals("") && !Config.isValidPhoneNo(number_)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                    return;
                }

                String fullNumber = "+" + inputCountryCode.getText().toString() + inputNumber.getText().toString();

                boolean isValid = false;
                boolean isAlreadyAdded = false;

                if (Config.isMobileValid(inputCountryCode.getText().toString(), inputNumber.getText().toString())) {
                    Log.v("", "");
                } else
                    Log.v("", "");

                // Only a user with international privilege can reach a valid result; otherwise the
                // invalid-information toast follows. The user's own number stops here, and a
                // number already in selectedListContacts or among current participants (compared
                // with a + added) shows the already-added toast and leaves the dialog open.
                if (Config.hasInternationalPrivilege(activity)) {
                    if (Config.checkNumberFormatWithExtension(fullNumber)) {
                        if (Config.checkSelfUser(fullNumber)) {
                            SafeToast.makeText(activity, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        isValid = true;
                        if (selectedListContacts.containsKey(fullNumber)) {
                            isAlreadyAdded = true;
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                        } else if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                            for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
                                if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equals("")) {
                                    String mobileTem = participantInfo.getMobileNumber();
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
                // libphonenumber then checks the typed number against the region for the country
                // code. When no region is found, or parsing throws, the earlier result stands.
                if (isValid && !isAlreadyAdded) {
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        String lcountryCode = Config.getCountryLocaleFromCode(code);

                        if (lcountryCode != null && !lcountryCode.trim().equals("")) {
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
                // A valid new number replaces the contact's registered mobile and is recorded in
                // the pick list, selectedList and selectedListContacts; then the keyboard is
                // hidden, the dialog closes and everything redraws.
                if (isValid && !isAlreadyAdded) {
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



    /**
     * Asks the server for recently and frequently dialled entries, sending the session and
     * employee id from preferences, and matches their keys against list_searchedContacts. A key
     * containing @ matches a first email exactly; any other key matches when the normalized first
     * number is contained in the normalized key. Only the first match per key is used.
     */
    public void fetchRecentContacts(  ) {

        listRecentContacts=new ArrayList<>();

        JSONObject obj = new JSONObject();
        try {
            SecuredSharedPreferences settings = NowConferApplication.getSecuredSharedPreferences();
            obj.put("session_id", settings.getString("session_id", ""));
            obj.put("login_employee_id", settings.getString("employee_id", ""));
        } catch (Exception e) {
        }

        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.makeJsonObjectRequestMandatoryCallback(getActivity(), obj, "dialledContacts", "ActivityContacts", new ApiResultCallback() {
            @Override
            public void getResult_Callback(String result, int status) {

                // Any status but 200 empties the recent list and sets it to null; the next call
                // starts with a new list.
                if(status==200) {


                    try
                    {
                        JSONObject json_msg=new JSONObject(result);
                        String responseStatus=json_msg.getString("status");
                        if(responseStatus.equalsIgnoreCase("success")) {

                            try
                            {
                                // Each key of recently_dialled_list is looked up across the loaded
                                // directory contacts; the inner loop and the outer loop both stop
                                // at the first match.
                                if(json_msg.opt("recently_dialled_list")!=null && json_msg.getJSONObject("recently_dialled_list")!=null) {
                                    JSONObject recently_dialled = json_msg.getJSONObject("recently_dialled_list");
                                    Iterator iterator  = recently_dialled.keys();
                                    while(iterator.hasNext()) {
                                        String emailId  = (String)iterator.next();
                                        recently_dialled.getJSONObject(emailId);
                                        boolean isBreak = false;
                                        for (Contact contact2: list_searchedContacts ) {

                                            // When the matched group has exactly one inner
                                            // contact, the group itself goes into the recent list;
                                            // otherwise the matched inner contact does, with the
                                            // key written into its registered email or mobile.
                                            if (contact2.innerContacts.size() >=1) {
                                                for (Contact contact_inner: contact2.innerContacts ) {
                                                    if (emailId.contains("@")) {
                                                        if (contact_inner.getEmails().size() > 0 && emailId.equals(contact_inner.getEmails().get(0).getAddress())) {

                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                listRecentContacts.add(contact_inner);
                                                                isBreak=true;
                                                                break;
                                                            }

                                                            listRecentContacts.add(contact_inner);
                                                            contact_inner.setRegisteredEmailId(emailId);
                                                            isBreak=true;
                                                            break;
                                                        }
                                                    } else {

                                                        if (contact_inner.getPhoneNumbers().size() > 0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact_inner.getPhoneNumbers().get(0).getNumber()))) {
                                                            contact_inner.setRegisteredMobile(emailId);

                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                listRecentContacts.add(contact_inner);
                                                                isBreak=true;
                                                                break;

                                                            }
                                                            listRecentContacts.add(contact_inner);

                                                            isBreak=true;
                                                            break;

                                                        }
                                                    }

                                                }
                                            }

                                            else {
                                                // Contacts without inner contacts are matched on
                                                // their own first email or first number, and the key
                                                // is stored in their registered email or mobile.
                                                if (contact2.getEmails().size() > 0 && emailId.equals(contact2.getEmails().get(0).getAddress())) {
                                                    listRecentContacts.add(contact2);
                                                    contact2.setRegisteredEmailId(emailId);
                                                    isBreak=true;
                                                    break;
                                                }
                                                else if (contact2.getPhoneNumbers().size()>0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact2.getPhoneNumbers().get(0).getNumber()))) {

                                                    listRecentContacts.add(contact2);
                                                    contact2.setRegisteredMobile(emailId);

                                                    isBreak=true;
                                                    break;
                                                }
                                            }

                                            if (isBreak)
                                                break;

                                        }
                                    }
                                }
                                // The frequently dialled pass matches the same way but at most
                                // writes the key into the matched contact's registered email or
                                // mobile; it adds nothing to the recent list.
                                if(json_msg.opt("frequently_dialled_list")!=null && json_msg.getJSONObject("frequently_dialled_list")!=null) {
                                    JSONObject recently_dialled = json_msg.getJSONObject("frequently_dialled_list");
                                    Iterator iterator  = recently_dialled.keys();
                                    while(iterator.hasNext()) {
                                        String emailId  = (String)iterator.next();
                                        recently_dialled.getJSONObject(emailId);
                                        boolean isBreak = false;
                                        for (Contact contact2: list_searchedContacts ) {

                                            if (contact2.innerContacts.size() >= 1) {
                                                for (Contact contact_inner : contact2.innerContacts) {
                                                    if (emailId.contains("@")) {


                                                        if (contact_inner.getEmails().size() > 0 && emailId.equals(contact_inner.getEmails().get(0).getAddress())) {

                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                isBreak = true;
                                                                break;
                                                            }

                                                            contact_inner.setRegisteredEmailId(emailId);
                                                            isBreak = true;
                                                            break;
                                                        }
                                                    }
                                                    else {

                                                        if (contact_inner.getPhoneNumbers().size() > 0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact_inner.getPhoneNumbers().get(0).getNumber()))) {
                                                            contact_inner.setRegisteredMobile(emailId);

                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                isBreak = true;

                                                                break;

                                                            }

                                                            isBreak = true;
                                                            break;

                                                        }


                                                    }

                                                }
                                            }
                                            else {

                                                if (contact2.getEmails().size() > 0 && emailId.equals(contact2.getEmails().get(0).getAddress())) {

                                                    contact2.setRegisteredEmailId(emailId);
                                                    isBreak=true;
                                                    break;
                                                }
                                                else if (contact2.getPhoneNumbers().size()>0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact2.getPhoneNumbers().get(0).getNumber()))) {

                                                    contact2.setRegisteredMobile(emailId);
                                                    isBreak=true;
                                                    break;
                                                }

                                            }

                                            if (isBreak)
                                                break;

                                        }

                                    }
                                }


                                // The matched contacts are appended to listRecentSearchedContacts,
                                // and recentListView gets a new adapter over that list.
                                listRecentSearchedContacts.addAll(listRecentContacts);
                                adapterRecent = new ExpandableContactAdapter(getActivity(),listRecentSearchedContacts);
                                recentListView.setAdapter(adapterRecent);

                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception ex2)
                    {
                        ex2.printStackTrace();
                    }


                }
                else {
                    // The list is emptied before the field is set to null.
                    listRecentContacts.clear();
                    listRecentContacts=null;
                }
            }
        });
    }


    /**
     * Hides the soft keyboard for whichever view has focus; when no view has focus nothing
     * happens.
     */
    public void hideKeyboard() {
        //Hide device keyboard
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();

        if (currentFocusedView != null)
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Called from the resync receiver, on the thread that delivers the broadcast. Reads device
     * contacts, adds those whose ids are new to the service's phone book hash after building their
     * inner contacts, and when any were new reloads the directory through refreshList and redraws.
     * The main layout is hidden while this runs and shown again at the end.
     */
    public void initilizePhoneBookContactsNew()
    {
        try {
            main_layout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try {

            // Contacts from an earlier run are dropped, so the size check below counts only
            // contacts new in this run.
            syncContacts.clear();

            Query contactsQuery;
            contactsQuery = Contacts.getQuery();
            contactsQuery.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);

            // Only contacts changed since the last sync marker, once the roster holds contacts
            SharedPreferences settings = getActivity().getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);

            // Once the first account's roster holds contacts, only device contacts with a
            // timestamp after the stored lastsyncmarker are read; before that, every contact is
            // read.
            if ((xmppConnectionService.getAccounts().size() > 0) && (((Account) xmppConnectionService.getAccounts().get(0)).getRoster().getContacts().size() != 0)) {
                contactsQuery.whereGreaterThan(Contact.Field.Timestamp, settings.getLong("lastsyncmarker", 0));
            }
            List<Contact> result = contactsQuery.find();
            for (Contact contact : result) {
                if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                    syncContacts.add(contact);

                    xmppConnectionService.createInnerContacts(contact);
                    xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);


                }
            }

            if (syncContacts == null)
                syncContacts = new ArrayList<>();

            // Fallback to all contacts if necessary
            if (syncContacts.size() == 0)
            {
                Query contactsQuery2 = Contacts.getQuery();
                contactsQuery2.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
                List<Contact> result2 = contactsQuery2.find();
                for (Contact contact : result2) {
                    // Only ids not yet in the hash are taken here as well, so contacts the service
                    // already holds are not added twice.
                    if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                        syncContacts.add(contact);
                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                    }
                }
            }

            // For each new contact a JSON record with name, id, numbers and email addresses goes
            // into an array placed under data in blank_json_object, next to emp_id and
            // country_code.
            if (syncContacts.size() > 0) {
                try {
                    JSONObject blank_json_object = new JSONObject();
                    blank_json_object.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
                    blank_json_object.put("country_code", NowConferApplication.getSecuredSharedPreferences().getString("country_dialer", ""));
                    JSONArray array = new JSONArray();
                    JSONObject json_object = null;

                    for (Contact contact : syncContacts) {

                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);

                        try {


                            json_object = new JSONObject();

                            json_object.put("name", contact.getDisplayName());
                            json_object.put("id", contact.getId());


                            JSONArray arraySub = new JSONArray();
                            JSONArray arraySubEmails = new JSONArray();


                            for (PhoneNumber num : contact.getPhoneNumbers()) {

                                // A number without a normalized form is stripped of spaces, dashes
                                // and parentheses and kept only when longer than 7 characters:
                                // (555) 010-0199 becomes 5550100199, 10 characters, and is kept.
                                if ((num.getNormalizedNumber() == null || num.getNormalizedNumber().equals(""))) {
                                    if (num.getNumber() != null) {
                                        String eachNumber = num.getNumber();

                                        eachNumber = eachNumber.replaceAll(" ", "");
                                        eachNumber = eachNumber.replaceAll("-", "");
                                        eachNumber = eachNumber.replaceAll("\\(", "");
                                        eachNumber = eachNumber.replaceAll("\\)", "");
                                        if (eachNumber.length() > 7) {//valid number
                                            arraySub.put(eachNumber);

                                        }

                                    }
                                } else {
                                    arraySub.put(num.getNormalizedNumber());
                                }

                            }

                            // Every email address of the contact is listed, not just the first.
                            for (Email eachEmail : contact.getEmails()) {
                                arraySubEmails.put(eachEmail.getAddress());
                            }


                            json_object.put("phone", arraySub);
                            json_object.put("email", arraySubEmails);
                            array.put(json_object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        blank_json_object.put("data", array);

                    }
                    // The directory itself is reloaded from the server through refreshList, and
                    // updateView redraws the current lists in the meantime.
                    refreshList();
                    updateView();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        try {
            main_layout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }




    /**
     * Filters the loaded directory locally: list_searchedContacts is refilled with what
     * Config.filterParticipantsEnterprise returns for the key over listContacts, and the adapter
     * is created if missing and redrawn.
     */
    private void filterContacts(String filterKey)
    {
        try
        {
            list_searchedContacts.clear();

            list_searchedContacts.addAll(Config.filterParticipantsEnterprise(filterKey, listContacts));

            if(adapterContacts==null){
                adapterContacts = new ExpandableContactAdapter(getActivity(),list_searchedContacts);
                indexableleListView.setAdapter(adapterContacts);
            }


            adapterContacts.notifyDataSetChanged();


            // An empty result hides the list; no_match appears only when the key is non-empty.
            if(list_searchedContacts.size()==0)
            {
                if(filterKey.length()>0) {
                    no_match.setVisibility(View.VISIBLE);
                    indexableleListView.setVisibility(View.GONE);
                }
                else {
                    no_match.setVisibility(View.GONE);
                    indexableleListView.setVisibility(View.GONE);
                }
            }
            else {
                no_match.setVisibility(View.GONE);
                indexableleListView.setVisibility(View.VISIBLE);
            }


        }catch(Exception ex){ex.printStackTrace();}

    }




    /**
     * Draws listSelectedContacts as the horizontal strip of picks, each with a delete control. It
     * reads the static list at every call, so notifyChanges has to follow any change to that list.
     */
    public class RecyclerAdapterSelectedParticipants extends RecyclerView.Adapter<RecyclerAdapterSelectedParticipants.MyViewHolder> {



        @Override
        public RecyclerAdapterSelectedParticipants.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_selected_participants,parent,false);


            RecyclerAdapterSelectedParticipants.MyViewHolder vh = new RecyclerAdapterSelectedParticipants.MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerAdapterSelectedParticipants.MyViewHolder holder, final int position) {
            // Only enterprise contacts and edited contacts (isEdit, set for current participants)
            // get a name and a delete action; every other entry shows an empty name and no click
            // handler.
            final Contact c = listSelectedContacts.get(position);

            if ((c!=null && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) || (c!=null && c.isEdit)) {

                // Both paint flag branches are needed because holders are reused: a holder that
                // struck one name through must clear the flag for the next entry.
                holder.tv_name.setText(c.getDisplayName());


                if(c.getId()==0)//Strike through contacts without an id
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
                else
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens for an entry marked isInCall. An enterprise contact with
                        // an id is found in the list by id, unselected, removed through the
                        // iterator and has its email and number keys cleared from both
                        // collections; the handler then redraws and returns.
                        if (!c.isInCall) {
                            if (c.getId()>0 && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) {

                                Iterator<Contact> iterator=listSelectedContacts.iterator();
                                Contact selectedcontact = null;
                                while(iterator.hasNext()) {
                                    Contact next = iterator.next();
                                    if (next!=null && next.getId()>0 && ( c.getId()>0 && next.getId() == c.getId())) {
                                        selectedcontact = next;
                                        break;
                                    }
                                }
                                // An entry no longer in the list, for example removed elsewhere
                                // since binding, leaves the strip untouched.
                                if (selectedcontact == null)
                                    return;

                                c.setSelected(false);
                                try {
                                    if (c.getId()!=0 && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null"))
                                        c.isSelected = false;
                                    else
                                        phonebookHash.get(c.getId()).isSelected = false;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                iterator.remove();

                                if (selectedcontact.getEmails().size() > 0) {
                                    if (selectedListContacts.containsKey((selectedcontact.getEmails().get(0)).getAddress())) {
                                        selectedListContacts.remove((selectedcontact.getEmails().get(0)).getAddress());
                                    }
                                    if (selectedList.contains((selectedcontact.getEmails().get(0)).getAddress())) {
                                        selectedList.remove((selectedcontact.getEmails().get(0)).getAddress());
                                        try {
                                            selectedList.removeAll(Collections.singleton((selectedcontact.getEmails().get(0)).getAddress()));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                if (selectedcontact.getPhoneNumbers().size() > 0) {
                                    if (selectedListContacts.containsKey((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber())) {
                                        selectedListContacts.remove((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber());
                                        if (selectedList.contains((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber())) {
                                            selectedList.remove((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber());
                                            try {
                                                selectedList.removeAll(Collections.singleton((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber()));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }


                                    } else if (selectedListContacts.containsKey(selectedcontact.getPhoneNumbers().get(0))) {
                                        selectedListContacts.remove(selectedcontact.getPhoneNumbers().get(0));
                                        if (selectedList.contains(selectedcontact.getPhoneNumbers().get(0))) {
                                            selectedList.remove(selectedcontact.getPhoneNumbers().get(0));
                                            try {
                                                selectedList.removeAll(Collections.singleton(selectedcontact.getPhoneNumbers().get(0)));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } else if (selectedcontact.getRegisteredMobile() != null && !selectedcontact.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(selectedcontact.getRegisteredMobile())) {
                                        selectedListContacts.remove(selectedcontact.getRegisteredMobile());
                                        if (selectedList.contains(selectedcontact.getRegisteredMobile())) {
                                            selectedList.remove(selectedcontact.getRegisteredMobile());
                                            try {
                                                selectedList.removeAll(Collections.singleton(selectedcontact.getRegisteredMobile()));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                updateTotalParticipants();

                                notifyChanges();
                                try {
                                    if (c.getId()!=0 && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) {
                                        return;
                                    }
                                    Intent intent = new Intent("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.notifyChangesMy");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    return;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                            }
                            // Other contacts with an id are handed to
                            // MyContactsFragmentEnterprise.updateSelectedContacts. Entries without
                            // one are removed by the position captured when the row was bound, and
                            // the size check skips removal when the list has since become shorter
                            // than that.
                            if (c.getId() > 0) {
                                MyContactsFragmentEnterprise.updateSelectedContacts(c);
                            } else {
                                try {
                                    ArrayList<Contact> tempArr = new ArrayList<>();
                                    tempArr.addAll(listSelectedContacts);
                                    if (tempArr.size() >= position + 1)
                                        tempArr.remove(position);
                                    listSelectedContacts.clear();
                                    listSelectedContacts.addAll(tempArr);
                                    updateTotalParticipants();
                                    notifyChanges();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                });
            } else {
                holder.tv_name.setText("");
                holder.iv_delete.setOnClickListener(null);
            }
        }
        /**
         * The count follows the static pick list, so the strip shows exactly as many rows as there
         * are picks.
         */
        @Override
        public int getItemCount() {
            return listSelectedContacts.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_delete,iv_image;
            LinearLayout layout;

            public MyViewHolder(View v) {
                super(v);
                tv_name = (TextView)v.findViewById(R.id.name);
                iv_delete=(ImageView)v.findViewById(R.id.delete_selected);
                iv_image=(ImageView)v.findViewById(R.id.image);
                layout = (LinearLayout)v.findViewById(R.id.linearlayout);


            }
        }
    }


	/**
	 * Adapter class for all listing which creates rows for listview
	 */
	public class AdapterParticipants extends BaseAdapter implements
			SectionIndexer {
		/**
		 * MEMBER VARIABLES
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Context context;
		/**
		 * This field shadows the fragment's static listContacts inside the adapter; every use of
		 * the name here means the list given to the constructor.
		 */
		ArrayList<Contact> listContacts;
		/**
		 * True for an inner list of one contact's channels: rows use the multiple-contacts layout,
		 * show the number or email as the title and have no letter header.
		 */
		boolean isMultipleContacts;
		/**
		 * Row whose inner list is open, or -1 for none; getView shows the inner list only for this
		 * row.
		 */
		int positionOpened = -1;

		/**
		 * CONSTRUCTOR
		 * 
		 * @param context
		 *            : activity context.
		 * @param listContactModel
		 *            : list of contact to display
		 * @param isMultipleContacts2
		 *            : to handle multiple contacts in a single row or one
		 *            contact per row
		 */
		public AdapterParticipants(Context context,
				ArrayList<Contact> listContactModel,
				boolean isMultipleContacts2) {
			this.listContacts = listContactModel;
			this.context = context;
			this.isMultipleContacts = isMultipleContacts2;
		}

		@Override
		public int getCount() {
			return listContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return listContacts.get(position);
		}

		class ViewHolder {
			public TextView txtHeader;
			public TextView txtTitle;
			public TextView txtSummary;
			public TextView  txtMobileResource;
			public TextView  txtWebResource;
			
			public CheckBox checkbox;
			public ListView innerListView;
			public ImageView imgMobileResource;
			public ImageView imgWebResource;
			public LinearLayout layout_presence;
			public ImageView imgPlus;
			public LinearLayout linear_layout;
			public View clickableLayout;
			View presenceLayout;
		}

		/**
		 * Builds a row. The holder's views are looked up again on every call, so a reused row is
		 * always rebound. The tick comes from the contact's own flag, or for a contact with
		 * several inner contacts from whether any of them is selected, and that result is written
		 * back to the contact.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				
				  if(isMultipleContacts) { convertView =
				  (LayoutInflater.from(context)).inflate(
				  R.layout.layout_multiple_contacts_new, null); } else {
				  convertView =(LayoutInflater.from(context)).inflate(
				  R.layout.layout_directory_latest, null); }
				 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final Contact contact = listContacts.get(position);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.presenceLayout=(View) convertView.findViewById(R.id.presenceLayout);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.name);
				holder.txtHeader = (TextView) convertView.findViewById(R.id.header);
				holder.txtSummary = (TextView) convertView.findViewById(R.id.summary_text);
				
				holder.innerListView = (ListView) convertView.findViewById(R.id.innerListView);
				holder.layout_presence = (LinearLayout) convertView.findViewById(R.id.presenceLayout);
				holder.txtMobileResource = (TextView) convertView.findViewById(R.id.resource_text_mobile);
				
				holder.txtWebResource = (TextView) convertView.findViewById(R.id.resource_text_web);
				holder.imgMobileResource=(ImageView)convertView.findViewById(R.id.resourceMobile);
				holder.imgWebResource = (ImageView) convertView.findViewById(R.id.resourceWeb);
				
				
				holder.imgPlus= (ImageView) convertView.findViewById(R.id.imgPlus);
				holder.linear_layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
				holder.clickableLayout=(View) convertView.findViewById(R.id.clickableLayout);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.innerListView.setVisibility(View.GONE);

				if(position == positionOpened) {
					holder.innerListView.setVisibility(View.VISIBLE);
				} else {
					holder.innerListView.setVisibility(View.GONE);
				}
				boolean anyInnerSelected = false;
				// a grouped contact counts as selected when any of its inner contacts is
				if(contact.innerContacts.size() > 1) {
					for(Contact con : contact.innerContacts) {
						if(con.isSelected) {
							anyInnerSelected = true;
							break;
						}
					}
					contact.isSelected = anyInnerSelected;
					holder.checkbox.setChecked(anyInnerSelected);

				} else {
					holder.checkbox.setChecked(contact.isSelected);
				}
				
				 // A group row's summary lists its inner contacts; a single contact shows its
				 // first number, or else its first email.
				 if (contact.innerContacts.size() > 1) {
					 updateSummaryText(holder.txtSummary, contact.innerContacts);
					
				} else {
					String number = "";
				if (contact.getPhoneNumbers().size() > 0
						&& !((PhoneNumber) contact.getPhoneNumbers().get(0))
						.getNumber().equals("")) {
					number = ((PhoneNumber) contact.getPhoneNumbers().get(0))
							.getNumber();
					
				} else if (contact.getEmails().size() > 0
						&& !((Email) contact.getEmails().get(0))
						.getAddress().equals("")) {
					number = ((Email) contact.getEmails().get(0))
							.getAddress();
					
				}
				
				if(contact.isSelected){
					 SpannableString spannableString = new SpannableString(number);
					 holder.txtSummary.setText(spannableString);
				}else{
					holder.txtSummary.setText(number);
				}
				 
					}

				// The checkbox is for display only; taps go to clickableLayout. In the top-level
				// list an unticked row hides its box and gets a white background, a ticked one the
				// highlight colour.
				holder.checkbox.setClickable(false);
				
				if (!isMultipleContacts) {
				if (holder.checkbox.isChecked()) {
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
				} else {
					holder.checkbox.setVisibility(View.GONE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
				}
			}


				final ViewHolder finalholder = holder;
				  holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
					  
					  // Runs the same audio permission checks as groupClickListener, then the cap
					  // and the video check.
					  @Override public void onClick(View v) {
					  if (conf_type.equals("audio")) {

						  if (!sp.getBoolean("num_verified", false)) {

							  if (contact.getEmails().size() > 0) {

							  } else {
								  SafeToast
								  .makeText(
										  getActivity(),
										  getString(R.string.error_premissions_add_number_to_conference),
										  Toast.LENGTH_SHORT).show();
								  return;
							  }
						  }

						  if (!isPSTNEnabled) {
							  if (contact.getEmails().size() > 0) {

							  } else {
								  SafeToast
								  .makeText(
										  getActivity(),
										  getString(R.string.error_low_balance_credits),
										  Toast.LENGTH_SHORT).show();
								  return;
							  }
						  }
					  }

					  // Cap example: with maxParticipant 9 and 9 picks the add is refused; with
					  // removal disabled and 4 current participants, 5 picks already reach 9 and
					  // the add is refused.
					  if (!finalholder.checkbox.isChecked()) {
						  if (listSelectedContacts.size() >= maxParticipant) {
							  SafeToast.makeText(
									  context,
									  "You cannot add more than "
											  + maxParticipant
											  + " participants in a "
											  + conf_type + " call",
											  Toast.LENGTH_SHORT).show();
							  return;
						  } else if (disableRemoveParticipant
								  && listPreviouslySelectedContacts != null
								  && listPreviouslySelectedContacts.size() > 0) {
							  if (listPreviouslySelectedContacts
									  .size()+ listSelectedContacts
									  .size() >= maxParticipant) {
								  SafeToast.makeText(
										  getActivity(),
										  "You cannot add more than "
												  + maxParticipant
												  + " participants in a "
												  + conf_type
												  + " call",
												  Toast.LENGTH_SHORT).show();
								  
								  return;
							  }
						  }
					  }

					  if (conf_type.equals("video")
							  && !finalholder.checkbox.isChecked()) {
						  if (contact.isNowConferContact) {

						  } else {

							  SafeToast
							  .makeText(
									  context,
									  getString(R.string.error_user_not_in_nowconfer),
									  Toast.LENGTH_SHORT)
									  .show();
							  return;
						  }
					  }

					  // On a ticked row, a group with several inner contacts only toggles its
					  // inner list. Otherwise the pick with the same id is removed, the row is
					  // unticked and the counter updated; no keys are removed from selectedList or
					  // selectedListContacts on this path.
					  if (finalholder.checkbox.isChecked()) {
						  if(contact.innerContacts.size()>1){
							  showInnerListView(contact,finalholder.checkbox,finalholder.innerListView,position);
							  return;
						  }
						  // break straight after list.remove keeps the for-each from continuing
						  // over a list it changed.
						  for (Contact model : listSelectedContacts) {
							  if (model.getId() == contact.getId() && contact.isSelected) {
								  listSelectedContacts.remove(model);
								  contact.setSelected(false);
								  break;
							  }
						  }
				          
				          if(!isMultipleContacts){
				          positionOpened = -1;
				          }
				          finalholder.checkbox.setChecked(false);
				          updateTotalParticipants();
				          updateSummaryText(finalholder.txtSummary, contact.innerContacts);
				          
				         } else {

				      	   // On an unticked row, a group again only toggles its inner list; single
				      	   // contacts go on to the self and in-call checks.
				      	   if(contact.innerContacts.size()>1){
							   showInnerListView(contact,finalholder.checkbox,finalholder.innerListView,position);
							   return;
				      	   }

				        if (contact.getPhoneNumbers().size() > 0
				         && ((PhoneNumber) contact.getPhoneNumbers().get(0))
				          .getNumber() != null
				         && Config.checkSelfUser(((PhoneNumber) contact
				          .getPhoneNumbers().get(0))
				          .getNumber())) {
				         SafeToast.makeText(context, getString(R.string.cannot_add_self),
				           Toast.LENGTH_SHORT).show();
				         return;
				        }

				        if (contact.getEmails().size() > 0
				         && ((Email) contact.getEmails().get(0))
				          .getAddress() != null
				         && Config
				          .checkSelfUser(((Email) contact
				           .getEmails().get(0))
				           .getAddress())) {
				         SafeToast.makeText(context, getString(R.string.cannot_add_self),
				           Toast.LENGTH_SHORT).show();
				         return;
				        }
				        // skip participants that are already in the ongoing call
				         if (typeInCall) {
				          // The first email is compared with listAlreadyAddedInCall directly, the
				          // first number through Config.checkIfAlreadyAdded, and then the employee
				          // id.
				          if (contact.getEmails().size() > 0
				            && listAlreadyAddedInCall.contains(((Email) contact
				              .getEmails().get(0)).getAddress())) {
				           SafeToast.makeText(
				             context,
				             getString(R.string.user_already_added),
				             Toast.LENGTH_SHORT)
				             .show();
				           return;
				          }
				          if (contact.getPhoneNumbers().size() > 0
				            && Config.checkIfAlreadyAdded(
				              listAlreadyAddedInCall,
				              (PhoneNumber) contact.getPhoneNumbers()
				                .get(0))) {
				           SafeToast.makeText(
				             context,
				             getString(R.string.user_already_added),
				             Toast.LENGTH_SHORT)
				             .show();
				           return;
				          }
				          
				          if(listAlreadyAddedInCall.contains(contact.getEmpId())){
				        	  
						   SafeToast.makeText(context,
					                getString(R.string.user_already_added),
					                Toast.LENGTH_SHORT).show();
						   return;
					   }
				          }
				         
				         // only one number of a multiple-contacts row may stay selected
				         if(isMultipleContacts){
							   
							   // Every pick sharing an id with any row of this list is unselected
							   // and removed. Inner contacts built by getContacts share their
							   // parent's id, so an earlier pick of the same person's other
							   // channel is replaced.
							   for (Contact modelContactFilter1 : listContacts) {
								   Iterator<Contact> iterartor = listSelectedContacts.iterator();
								   while (iterartor.hasNext()) {
									   Contact modelContactFilter2 = iterartor.next();
									   if(modelContactFilter2.getId() == modelContactFilter1.getId() && modelContactFilter2.isSelected){
										   modelContactFilter2.isSelected = false;
										   iterartor.remove();
									   }
								   }
							   }
						   
							   notifyDataSetChanged();
								updateTotalParticipants();
								updateSummaryText(finalholder.txtSummary,
										contact.innerContacts);
							   
						   }
				         
				         // Both registered fields fall back to "" so validateNumber_Contacts
				         // never sees null.
				         if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0
				        		 && ((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber() != null) {
				        	 contact.setRegisteredMobile(((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber());
				          }else{
				        	  contact.setRegisteredMobile("");
				          }
				         
				         if (contact.getEmails() != null && contact.getEmails().size() > 0
				        		 && ((Email) contact.getEmails().get(0)).getAddress() != null) {
				        	 contact.setRegisteredEmailId (((Email) contact.getEmails().get(0)).getAddress());
				          }else{
				        	  contact.setRegisteredEmailId ("");
				          }
				         
				         // These calls resolve to this adapter's own validateNumber_Contacts,
				         // which does not run validateContactNumber and writes no key to
				         // selectedList or selectedListContacts.
				         if (contact.getPhoneNumbers().size() > 0) {
				        	 
				        	 validateNumber_Contacts(getActivity(),listSelectedContacts,contact ,finalholder.checkbox);
							
				         }else  if (contact.getEmails().size() > 0) {
				        	 
				        	 validateNumber_Contacts(getActivity(),listSelectedContacts,contact ,finalholder.checkbox);
				         }
				
				         updateTotalParticipants();
				        }
				        notifyChanges();
				        }
				        });
				        
				
				// In an inner list the title is the channel itself: the first number, or else the
				// first email.
				if (isMultipleContacts) {
					if (contact.getPhoneNumbers().size() > 0
							&& !((PhoneNumber) contact.getPhoneNumbers().get(0))
							.getNumber().equals("")) {
						holder.txtTitle.setText(((PhoneNumber) contact.getPhoneNumbers()
								.get(0)).getNumber());
					} else if (contact.getEmails().size() > 0
							&& !((Email) contact.getEmails().get(0))
							.getAddress().equals("")) {
						holder.txtTitle.setText(((Email) contact.getEmails()
								.get(0)).getAddress());
					}
				} else {
					// The first word is shown in bold when the first space comes after at least
					// two characters: "Jo Lee" shows Jo in bold, while "A Lee", with its space at
					// index 1, is bold as a whole.
					String userName=contact.getDisplayName();
					
					// first word of the name is shown in bold
					int index=userName.indexOf(" ");
					if(index > 1){
						
						String firstName =userName.substring(0, index);
						String lastName =userName.substring(index, userName.length());
						holder.txtTitle.setText(Html.fromHtml("<b>"+firstName+"</b>"+" "+lastName));
					} else {
						holder.txtTitle.setText(Html.fromHtml("<b>"+userName+"</b>"));
					}
					
				}
				// A letter header shows only where the first letter changes from the row above:
				// "Ben" after "Ann" gets B, while "Amy" after "Ann" gets no header.
				if (isMultipleContacts) {
					holder.txtHeader.setVisibility(View.GONE);
				} else {
					holder.txtHeader.setVisibility(View.VISIBLE);
					if (position > 0) {
						String str_1 = "" + listContacts.get(position - 1)
								.getDisplayName().toUpperCase().charAt(0);
						String str_2 = "" + contact.getDisplayName().toUpperCase().charAt(0);
						if (str_1.equalsIgnoreCase(str_2)) {
							holder.txtHeader.setVisibility(View.GONE);
						} else {
							String header = ("" + contact.getDisplayName()
									.charAt(0)).toUpperCase();
							holder.txtHeader.setText(header);
							holder.txtHeader.setVisibility(View.VISIBLE);
						}
					} else {
						String header = ("" + contact.getDisplayName()
								.charAt(0)).toUpperCase();
						holder.txtHeader.setText(header);
						holder.txtHeader.setVisibility(View.VISIBLE);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			return convertView;
		}

		/**
		 * A lighter form of the fragment's method: a number is accepted on Config's format checks
		 * alone, without libphonenumber, and nothing is written to selectedList or
		 * selectedListContacts. Rejected numbers open this adapter's dialog, and a number failing
		 * the no-privilege check while flagged as international only shows the permission toast.
		 */
		public void validateNumber_Contacts(Context contex,
				ArrayList<Contact> listSelectedMobileContacts,
				Contact modelContacts, CheckBox box) {
			if (modelContacts.getRegisteredMobile().length() > 0) {
				if (Config.hasInternationalPrivilege(contex)) {
					if (Config.checkNumberFormatWithExtension(modelContacts
							.getRegisteredMobile())) {
						box.setChecked(true);
						modelContacts.setSelected(true);
						listSelectedMobileContacts.add(modelContacts);
						notifyChanges();
						updateTotalParticipants();
					} else {

						validInputNumberDialog_Contact(contex,
								listSelectedMobileContacts, modelContacts, box);
					}
				} else {
					if (Config
							.checkNumberFormatWithExtensionWithoutInternationalPrivilege(
									contex,
									modelContacts.getRegisteredMobile())) {
						box.setChecked(true);
						modelContacts.setSelected(true);
						listSelectedMobileContacts.add(modelContacts);
						notifyChanges();
					} else {
						if (Config
								.checkInternationalNumberFormatForError(
										contex,
										modelContacts.getRegisteredMobile())) {
							SafeToast
							.makeText(
									contex,
									contex.getResources()
									.getString(
											R.string.internationa_call_permission),
											Toast.LENGTH_SHORT).show();
						} else {
							validInputNumberDialog_Contact(contex,
									listSelectedMobileContacts, modelContacts,
									box);
						}
					}
				}
			} else if (modelContacts.getRegisteredEmailId().length() > 0
					&& Config.isValidEmailAddress(modelContacts
							.getRegisteredEmailId())) {
				box.setChecked(true);
				modelContacts.setSelected(true);
				listSelectedMobileContacts.add(modelContacts);
				notifyChanges();

			} else {
				SafeToast
				.makeText(
						contex,
						contex.getResources().getString(
								R.string.email_id_is_invalid),
								Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * INPUT PHONE COUNTRY CODE, PHONE NUMBER DIALOG.
		 * 
		 * @param context
		 *            : activity context.
		 * @param listSelectedMobileContacts
		 *            : list to add the contact if valid phone number is input.
		 * @param modelContacts
		 *            : current contact to work on
		 * @param checkbox
		 *            : the checkbox of current contact
		 */
		public void validInputNumberDialog_Contact(final Context context,
				final ArrayList<Contact> listSelectedMobileContacts,
				final Contact modelContacts, final CheckBox checkbox) {
			// custom dialog
			final Dialog dialog = new Dialog(context,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			wlp.gravity = Gravity.CENTER_VERTICAL;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);
			View layout = (LayoutInflater.from(context)).inflate(
					R.layout.layout_dialog_inputnumber_new, null);
			dialog.setContentView(layout);
			layout.findViewById(R.id.txtName).setVisibility(View.GONE);
			final EditText inputName = (EditText) layout
					.findViewById(R.id.input_name);
			final EditText inputNumber = (EditText) layout
					.findViewById(R.id.input_number);
			final TextView short_text = (TextView) layout
					.findViewById(R.id.short_text);
			TextView txtHeader = (TextView) layout.findViewById(R.id.txtHeader);
			txtHeader.setText("International Format");
			short_text.setText("Enter the selected number " + "\""
					+ modelContacts.getRegisteredMobile() + "\""
					+ " in international format" + "\n"
					+ "[+]" + "[Country Code]" + "[Phone Number]");
			final EditText countryCode = (EditText) layout
					.findViewById(R.id.inputCountryCode);
			layout.findViewById(R.id.input_email_id)
			.setVisibility(View.GONE);
			layout.findViewById(R.id.txtEmail).setVisibility(View.GONE);
			inputName.setVisibility(View.GONE);
			
			String temp = modelContacts.getRegisteredMobile();
			if (temp.startsWith("+")) {
				temp = temp.substring(1).replaceAll(" ", "");
			} else if (temp.startsWith("0")) {
				if (temp.startsWith("00")) {
					temp = temp.substring(2).replaceAll(" ", "");

				} else {
					temp = temp.substring(1).replaceAll(" ", "");
				}
			}
			
			// dialog cancel button
			Button done = (Button) layout.findViewById(R.id.done);
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard();
					dialog.dismiss();
				}
			});
			
			layout.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// Done marks an empty field with an error. Otherwise the joined +code+number is
			// accepted only for a user with international privilege, when
			// Config.checkNumberFormatWithExtension passes and it is not the user's own number; it
			// then replaces the registered mobile and the contact is picked. This dialog makes no
			// duplicate check and writes no keys.
			layout.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
		     	   if (countryCode.getText().toString().trim().equals(""))	{
						countryCode.setError("Enter country code");
					} else if (inputNumber.getText().toString().trim().equals("")) {

						inputNumber.setError("Enter phone number");
					} else {
						String rresult_number = "+"+countryCode.getText().toString() + inputNumber.getText().toString();
						boolean isValidNumber = false;
						
						if (Config.hasInternationalPrivilege(context)) {
							if (Config
									.checkNumberFormatWithExtension(rresult_number)) {

								String phoneNumber = rresult_number;
								if (Config.checkSelfUser(phoneNumber)) {
									SafeToast
									.makeText(
											context,
											getString(R.string.cannot_add_self),
											Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									isValidNumber = true;
								}
							} else {
								isValidNumber = false;
							}

						} else {
							isValidNumber = false;
						}
						if (isValidNumber) {
							modelContacts.setRegisteredMobile(rresult_number);
							listSelectedMobileContacts.add(modelContacts);
							modelContacts.setSelected(true);
							checkbox.setChecked(true);
							hideKeyboard();
							dialog.dismiss();
							notifyChanges();
							updateTotalParticipants();
						} else {
							SafeToast
							.makeText(
									context,
									context.getResources()
									.getString(
											R.string.valid_contact_information),
											Toast.LENGTH_SHORT)
											.show();
						}
					}
				}
			});
			
			// show dialog
			dialog.show();
		}

		/**
		 * Item ids are simply row positions.
		 */
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

        /**
         * Toggles a group's inner list. Closing clears positionOpened and redraws both lists;
         * opening records the row, puts a new AdapterParticipants over the contact's inner
         * contacts into the row's ListView, and stores it in innerAdapter so notifyChanges can
         * refresh it.
         */
        private void showInnerListView(final Contact contact,final CheckBox checkbox,final ListView innerListView,int position){
            if (innerListView.getVisibility()==View.VISIBLE) {
                // item is already opened, close it
				positionOpened=-1;
                innerListView.setVisibility(View.GONE);
                indexableleListView.invalidateViews();
                indexableleListView.refreshDrawableState();
                notifyDataSetChanged();
                notifyChanges();
            }
            else {
				positionOpened=position;
				innerListView.setVisibility(View.VISIBLE);
                innerAdapter = new EnterpriseDirectoryFragment.AdapterParticipants(context, contact.innerContacts, true);
                innerListView.setAdapter(innerAdapter);
                notifyDataSetChanged();
            }
        }

		/**
		 * Returns 27 sections, # followed by the letters A to Z, one per character of mSections.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		/**
		 * Returns the first row whose name starts with the section's letter, compared
		 * case-insensitively, or for section 0 (#) with a digit 0 to 9. It returns 0 when nothing
		 * matches or a name is null. Example: section 2 (B) gives the row of the first name
		 * starting with B.
		 */
		@Override
		public int getPositionForSection(int sectionIndex) {

			for (int i = 0; i < getCount(); i++) {

				String item;
				if (sectionIndex == 0) {
					for (int j = 0; j <= 9; j++) {
						try{
							item = listContacts.get(i).getDisplayName();
						}catch(Exception e){
							item = null;
						}

						if(item == null) return 0;
						if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase())) {
							return i;
						}
					}
				} else {
					try{
						item = listContacts.get(i).getDisplayName();
					}catch (Exception e){
						item = null;
					}
					if(item == null){
						return 0;
					}
					if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(sectionIndex)).toString().toLowerCase())) {
						return i;
					}
				}
			}
			return 0;
		}

		/**
		 * Every position maps to section 0.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	/**
	 * Main directory adapter, normally over list_searchedContacts and for the recent list over
	 * listRecentSearchedContacts. Each directory contact is a group, with children only when it
	 * has more than one inner contact. A group row's final tick is taken from
	 * selectedListContacts, so the key map, not the stored flag, decides what shows as picked.
	 */
	@SuppressWarnings("deprecation")
	public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {

		/**
		 * Shadows the fragment's static listContacts; inside this adapter the name means the list
		 * given to the constructor.
		 */
		ArrayList<Contact> listContacts;
		Context context;
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ExpandableContactAdapter(Context context, ArrayList<Contact> listContacts) {
			this.listContacts = listContacts;
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return listContacts.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A contact with a single channel has one inner contact and reports no children, so
			// its group row is picked directly.
			return listContacts.get(groupPosition).innerContacts.size()>1?listContacts.get(groupPosition).innerContacts.size():0;
		}

		@Override
		public Contact getGroup(int groupPosition) {
			return listContacts.get(groupPosition);
		}

		@Override
		public Contact getChild(int groupPosition, int childPosition) {
			return listContacts.get(groupPosition).innerContacts.get(childPosition);
		}

		/**
		 * Builds a group row: checkbox, summary, bold title and letter header first, then the
		 * final tick from the key map, which also writes isSelected back to the contact.
		 */
		@Override
		public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
			final Contact contact = listContacts.get(position);
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_directory_revisited, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// assign views
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.presenceLayout = convertView.findViewById(R.id.presenceLayout);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.name);
				holder.txtHeader = (TextView) convertView.findViewById(R.id.header);
				holder.txtSummary = (TextView) convertView.findViewById(R.id.summary_text);
				holder.innerListView = (ListView) convertView.findViewById(R.id.innerListView);
				holder.layout_presence = (LinearLayout) convertView.findViewById(R.id.presenceLayout);
				holder.txtMobileResource = (TextView) convertView.findViewById(R.id.resource_text_mobile);
				holder.txtWebResource = (TextView) convertView.findViewById(R.id.resource_text_web);
				holder.imgMobileResource = (ImageView) convertView.findViewById(R.id.resourceMobile);
				holder.imgWebResource = (ImageView) convertView.findViewById(R.id.resourceWeb);
				holder.imgPlus = (ImageView) convertView.findViewById(R.id.imgPlus);
				holder.linear_layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
				holder.clickableLayout = convertView.findViewById(R.id.clickableLayout);
				holder.recent_layout = (LinearLayout) convertView.findViewById(R.id.recent_layout);
				holder.all_layout = (LinearLayout) convertView.findViewById(R.id.all_layout);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.innerListView.setVisibility(View.GONE);
				// First pass: a group counts as ticked when any inner contact is selected, and the
				// result is written back to the contact.
				if(contact.innerContacts.size()>1){
					boolean isChecked=false;
					for(Contact innerContact:contact.innerContacts) {
						isChecked=innerContact.isSelected;
						if(isChecked){
							break;
						}
					}
					contact.isSelected=isChecked;
					holder.checkbox.setChecked(isChecked);
				}
				else{
					holder.checkbox.setChecked(contact.isSelected);
				}
				if(contact.innerContacts.size()>1){
					updateSummaryText(holder.txtSummary, contact.innerContacts);
				}
				else{
					String text_phone = "";
					if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {
						text_phone = contact.getPhoneNumbers().get(0).getNumber();
					} else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {
						text_phone = contact.getEmails().get(0).getAddress();
					}

					// A single contact still flagged while nothing at all is picked is reset,
					// clearing a flag left over from an earlier selection.
					if (contact.isSelected && (listSelectedContacts == null || listSelectedContacts.size() == 0)) {
						holder.checkbox.setChecked(false);
						contact.isSelected = false;
					}
					if (contact.isSelected) {
						SpannableString content = new SpannableString(text_phone);
						holder.txtSummary.setText(content);
					}else{
						holder.txtSummary.setText(text_phone);
					}
				}

				// The checkbox is display only; taps are handled by groupClickListener through the
				// list.
				holder.checkbox.setClickable(false);
				if(holder.checkbox.isChecked()) {
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
				}
				else{
					holder.checkbox.setVisibility(View.GONE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
				}

				String tempTitle = contact.getDisplayName();
				int index = tempTitle.indexOf(" ");
				if (index > 1) {
					holder.txtTitle.setText(Html.fromHtml("<b>" + tempTitle.substring(0, index) + "</b> " + tempTitle.substring(index, tempTitle.length())));
				} else {
					holder.txtTitle.setText(Html.fromHtml("<b>" + tempTitle + "</b>"));
				}
				holder.txtHeader.setVisibility(View.VISIBLE);
				// Unlike AdapterParticipants, a row sharing the first letter of the row above
				// keeps its header view visible, with empty text.
				if(position > 0) {
					if (("" + listContacts.get(position - 1).getDisplayName().toUpperCase().charAt(0))
							.equalsIgnoreCase("" + contact.getDisplayName().toUpperCase().charAt(0))) {
						holder.txtHeader.setText("");
						holder.txtHeader.setVisibility(View.VISIBLE);
					} else {
						holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
						holder.txtHeader.setVisibility(View.VISIBLE);
					}
				}else{
					holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
					holder.txtHeader.setVisibility(View.VISIBLE);
				}
				// plus button is hidden in either case
				try {
					if (contact != null && (contact.isNowConferContact || (contact.getEmpId() != null && !contact.getEmpId().trim().equals("")))) {
						holder.imgPlus.setVisibility(View.GONE);
					} else {
						holder.imgPlus.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Check if selected already
				boolean bFlagCheck = false;
				// Final tick: any of the contact's email addresses, its registered email, any
				// normalized number or its registered mobile is looked up in selectedListContacts.
				// A hit counts when the mapped contact has the same positive id, or is an edited
				// contact with an enterprise id. Example: key +15550100 mapped to id 42 ticks the
				// row of contact 42 holding that normalized number.
				if (contact != null && selectedListContacts != null && selectedListContacts.size() > 0) {
					if(contact.getEmails()!=null && contact.getEmails().size() > 0){
						for(Email email : contact.getEmails()){
							if(email != null && email.getAddress() != null && !email.getAddress().trim().equalsIgnoreCase("") && selectedListContacts.containsKey(email.getAddress())){
								Contact contact1 = selectedListContacts.get(email.getAddress());
								if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
									bFlagCheck = true;
									break;
								}
							}
						}
					}
					if (!bFlagCheck && contact.getRegisteredEmailId() != null && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("") && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredEmailId())) {
						Contact contact1 = selectedListContacts.get(contact.getRegisteredEmailId());
						if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
							bFlagCheck = true;
						}
					}
					if(!bFlagCheck && contact.getPhoneNumbers()!=null && contact.getPhoneNumbers().size() > 0){
						for(PhoneNumber phoneNumber : contact.getPhoneNumbers()){
							if(phoneNumber != null && phoneNumber.getNormalizedNumber() != null && !phoneNumber.getNormalizedNumber().trim().equalsIgnoreCase("") && !phoneNumber.getNormalizedNumber().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(phoneNumber.getNormalizedNumber())){
								Contact contact1 = selectedListContacts.get(phoneNumber.getNormalizedNumber());
								if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
									bFlagCheck = true;
									break;
								}
							}
						}
					}

					if (!bFlagCheck && contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equalsIgnoreCase("") && !contact.getRegisteredMobile().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredMobile())) {
						Contact contact1 = selectedListContacts.get(contact.getRegisteredMobile());
						if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
							bFlagCheck = true;
						}
					}
				}
				// This overrides the first pass and writes isSelected back, so drawing a row also
				// updates the shared contact object.
				if (bFlagCheck) {
					holder.checkbox.setChecked(true);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
					contact.isSelected = true;
				} else {
					holder.checkbox.setChecked(false);
					holder.checkbox.setVisibility(View.GONE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
					contact.isSelected = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder{
			View presenceLayout;
			public CheckBox checkbox;
			public TextView txtHeader;
			public  TextView txtTitle;
			public  TextView txtSummary;
			public ListView innerListView;
			public LinearLayout linear_layout;
			public LinearLayout layout_presence;
			public View clickableLayout;
			public ImageView imgMobileResource;
			public ImageView imgWebResource;
			public ImageView imgPlus;
			public TextView txtMobileResource;
			public TextView txtWebResource;
			public LinearLayout recent_layout;
			public LinearLayout all_layout;
		}

		/**
		 * Draws one channel of a group. Its tick comes from selectedListContacts, looked up by
		 * registered email and then by registered mobile, the later lookup deciding when both are
		 * set; the title shows the number, or else the email.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(
						R.layout.layout_multiple_contacts_new, null);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			viewHolder.presenceLayout = (View) v
					.findViewById(R.id.presenceLayout);
			viewHolder.txtTitle = (TextView) v.findViewById(R.id.name);
			viewHolder.txtHeader = (TextView) v.findViewById(R.id.header);
			viewHolder.txtSummary = (TextView) v
					.findViewById(R.id.summary_text);
			viewHolder.innerListView = (ListView) v
					.findViewById(R.id.innerListView);
			viewHolder.layout_presence = (LinearLayout) v
					.findViewById(R.id.presenceLayout);
			viewHolder.txtMobileResource = (TextView) v
					.findViewById(R.id.resource_text_mobile);
			viewHolder.txtWebResource = (TextView) v
					.findViewById(R.id.resource_text_web);
			viewHolder.imgMobileResource = (ImageView) v
					.findViewById(R.id.resourceMobile);
			viewHolder.imgWebResource = (ImageView) v
					.findViewById(R.id.resourceWeb);
			viewHolder.imgPlus = (ImageView) v.findViewById(R.id.imgPlus);
			viewHolder.linear_layout = (LinearLayout) v
					.findViewById(R.id.linear_layout);
			viewHolder.clickableLayout = v
					.findViewById(R.id.clickableLayout);

			viewHolder.checkbox.setVisibility(View.VISIBLE);
			viewHolder.innerListView.setVisibility(View.GONE);
			final Contact contact = getChild(groupPosition, childPosition);
			// A child with neither a registered email nor a registered mobile keeps its current
			// flag.
			if (contact != null) {

				if (contact.getRegisteredEmailId() != null
						&& !contact.getRegisteredEmailId().trim()
								.equalsIgnoreCase("")) {
					if (selectedListContacts != null
							&& selectedListContacts.containsKey(contact
									.getRegisteredEmailId())) {
						contact.isSelected = true;
					} else {
						contact.isSelected = false;
					}
				}
				if (contact.getRegisteredMobile() != null
						&& !contact.getRegisteredMobile().trim()
								.equalsIgnoreCase("")) {
					if (selectedListContacts != null
							&& selectedListContacts.containsKey(contact
									.getRegisteredMobile())) {
						contact.isSelected = true;
					} else {
						contact.isSelected = false;
					}
				}
			}

			viewHolder.innerListView.setVisibility(View.GONE);
			viewHolder.txtSummary.setVisibility(View.GONE);
			viewHolder.checkbox.setChecked(contact.isSelected);
			viewHolder.checkbox.setClickable(false);

			viewHolder.txtHeader.setVisibility(View.GONE);

			if (contact.getPhoneNumbers().size() > 0
					&& !contact.getPhoneNumbers().get(0).getNumber()
							.equals("")) {

				viewHolder.txtTitle.setText(contact.getPhoneNumbers().get(0)
						.getNumber());
			} else if (contact.getEmails().size() > 0
					&& !contact.getEmails().get(0).getAddress().equals("")) {

				viewHolder.txtTitle.setText(contact.getEmails().get(0)
						.getAddress());
			}

			final ViewHolder holder = viewHolder;

			viewHolder.clickableLayout
					.setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							// Runs the same audio, cap and video checks as the group handler; the
							// first cap message always speaks of an audio call.
							if (conf_type.equals("audio")) {
								if (!sp.getBoolean("num_verified", false)
										&& contact.getEmails().size() <= 0) {
									SafeToast
											.makeText(
													getActivity(),
													getString(R.string.error_premissions_add_number_to_conference),
													Toast.LENGTH_SHORT).show();
									return;
								}

								if (!isPSTNEnabled
										&& contact.getEmails().size() <= 0) {
									SafeToast
											.makeText(
													getActivity(),
													getString(R.string.error_low_balance_credits),
													Toast.LENGTH_SHORT).show();
									return;
								}
							}
							
							// Cap example: maxParticipant 9 with 9 picks refuses the add; with
							// removal disabled, 2 current participants and 7 picks reach 9 as
							// well.
							if (!holder.checkbox.isChecked()) {
								if (listSelectedContacts.size() >= maxParticipant) {
									SafeToast.makeText(
											getActivity(),
											"You cannot add more than "
													+ maxParticipant
													+ " participants in a audio call",
											Toast.LENGTH_SHORT).show();
									return;
								}
								if (disableRemoveParticipant
										&& listPreviouslySelectedContacts != null
										&& listPreviouslySelectedContacts.size() > 0) {
									if ((listPreviouslySelectedContacts.size() + listSelectedContacts
											.size()) >= maxParticipant) {
										SafeToast.makeText(
												getActivity(),
												"You cannot add more than "
														+ maxParticipant
														+ " participants in a "
														+ conf_type + " call",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}
							if (conf_type.equals("video")
									&& !holder.checkbox.isChecked() && !contact.isNowConferContact) {
								SafeToast
										.makeText(
												getActivity(),
												getString(R.string.error_user_not_in_nowconfer),
												Toast.LENGTH_SHORT).show();
								return;
							}

							if (holder.checkbox.isChecked()) {
								// Participants already in the call cannot be deselected when removal is disabled
								boolean flag_break = true;
								// A child matching a current participant by registered email, or
								// by mobile with a + added to the stored number, keeps its tick.
								if (contact != null && disableRemoveParticipant
										&& listPreviouslySelectedContacts != null
										&& listPreviouslySelectedContacts
												.size() > 0) {
									for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
										if (contact.getRegisteredEmailId() != null
												&& !contact
														.getRegisteredEmailId()
														.trim().equals("")
												&& !contact
														.getRegisteredEmailId()
														.trim()
														.equalsIgnoreCase("null")
												&& (participantInfo
														.getEmailId() != null && !participantInfo
														.getEmailId()
														.trim()
														.equalsIgnoreCase(""))
												&& (!participantInfo
														.getEmailId().trim()
														.equalsIgnoreCase("null"))
												&& contact
														.getRegisteredEmailId().equals(
														participantInfo
																.getEmailId())) {
											flag_break = false;
											break;
										} else if (contact
												.getRegisteredMobile() != null
												&& !contact
														.getRegisteredMobile()
														.trim().equals("")
												&& !contact
														.getRegisteredMobile()
														.trim()
														.equalsIgnoreCase("null")
												&& (participantInfo
														.getMobileNumber() != null && !participantInfo
														.getMobileNumber()
														.trim()
														.equalsIgnoreCase(""))
												&& (!participantInfo
														.getMobileNumber()
														.trim()
														.equalsIgnoreCase("null"))
												&& ((contact
														.getRegisteredMobile()
														.equals(participantInfo
																.getMobileNumber()) || (participantInfo
														.getMobileNumber()
														.startsWith("+") ? participantInfo
														.getMobileNumber() : "+"
														+ participantInfo
																.getMobileNumber())
														.equals(contact
																.getRegisteredMobile())))) {
											flag_break = false;
											break;
										}
									}
								}
								if (!flag_break) {

									return;
								}
								// Removes the first pick matching by id (while the contact is
								// selected), by registered mobile or by registered email, then
								// clears its email key and its number key (normalized number, a
								// Config.checkIfAlreadyAdded match, or the registered mobile).
								// break right after list.remove keeps the for-each from continuing
								// over the changed list.
								for (Contact selectedContact : listSelectedContacts) {
									boolean removeMe = false;
									if (selectedContact.getId() == contact
											.getId() && contact.isSelected) {
										removeMe = true;
									} else if ((selectedContact
											.getRegisteredMobile() != null && !selectedContact
											.getRegisteredMobile().trim()
											.equalsIgnoreCase(""))
											&& (contact.getRegisteredMobile() != null && !contact
													.getRegisteredMobile()
													.trim().equalsIgnoreCase(
															""))
											&& selectedContact
													.getRegisteredMobile()
													.equals(contact
															.getRegisteredMobile())) {
										removeMe = true;
									} else if (selectedContact
											.getRegisteredEmailId() != null
											&& !selectedContact
													.getRegisteredEmailId()
													.trim()
													.equalsIgnoreCase("")
											&& contact.getRegisteredEmailId() != null
											&& !contact.getRegisteredEmailId()
													.trim()
													.equalsIgnoreCase("")
											&& selectedContact
													.getRegisteredEmailId()
													.equals(contact
															.getRegisteredEmailId())
									) {
										removeMe = true;
									}

									if (removeMe) {
										listSelectedContacts
												.remove(selectedContact);
										contact.setSelected(false);
										contact.isSelected = false;

										if (selectedContact.getEmails().size() > 0) {
											if (selectedList
													.contains(selectedContact
															.getEmails().get(0)
															.getAddress())) {
												selectedList
														.remove(selectedContact
																.getEmails()
																.get(0)
																.getAddress());

												try {
													selectedList
															.removeAll(Collections
																	.singleton(selectedContact
																			.getEmails()
																			.get(0)
																			.getAddress()));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											if (selectedListContacts
													.containsKey(selectedContact
															.getEmails().get(0)
															.getAddress())) {
												selectedListContacts
														.remove(selectedContact
																.getEmails()
																.get(0)
																.getAddress());
											}

										}
										if (selectedContact.getPhoneNumbers()
												.size() > 0) {

											if (selectedList
													.contains(selectedContact
															.getPhoneNumbers()
															.get(0)
															.getNormalizedNumber())) {

												selectedList
														.remove(selectedContact
																.getPhoneNumbers()
																.get(0)
																.getNormalizedNumber());

												try {
													selectedList
															.removeAll(Collections
																	.singleton(selectedContact
																			.getPhoneNumbers()
																			.get(0)
																			.getNormalizedNumber()));
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (selectedListContacts
														.containsKey(selectedContact
																.getPhoneNumbers()
																.get(0)
																.getNormalizedNumber())) {
													selectedListContacts
															.remove(selectedContact
																	.getPhoneNumbers()
																	.get(0)
																	.getNormalizedNumber());
												}

											} else if (Config
													.checkIfAlreadyAdded(
															selectedList,
															selectedContact
																	.getPhoneNumbers()
																	.get(0))) {
												selectedList
														.remove(selectedContact
																.getRegisteredMobile());

												try {
													selectedList
															.removeAll(Collections
																	.singleton(selectedContact
																			.getRegisteredMobile()));
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (selectedListContacts
														.containsKey(selectedContact
																.getRegisteredMobile())) {
													selectedListContacts
															.remove(selectedContact
																	.getRegisteredMobile());
												}
											} else if (contact
													.getRegisteredMobile() != null
													&& !contact
															.getRegisteredMobile()
															.trim().equals("")) {
												if (selectedListContacts
														.containsKey(contact
																.getRegisteredMobile())) {
													selectedListContacts
															.remove(contact
																	.getRegisteredMobile());
													if (selectedList
															.contains(contact
																	.getRegisteredMobile())) {
														selectedList
																.remove(contact
																		.getRegisteredMobile());

														try {
															selectedList
																	.removeAll(Collections
																			.singleton(contact
																					.getRegisteredMobile()));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											}

										}

										break;
									}
								}

								// The box is unticked even when no pick matched.
								holder.checkbox.setChecked(false);

								updateTotalParticipants();
								updateSummaryText(holder.txtSummary,
										contact.innerContacts);

							} else {
								// The first number, then the first email, is compared with the
								// signed-in user; a match refuses the add.
								if (contact.getPhoneNumbers().size() > 0
										&& contact.getPhoneNumbers().get(0)
												.getNumber() != null
										&& Config.checkSelfUser(contact
												.getPhoneNumbers().get(0)
												.getNumber())) {
									SafeToast.makeText(getActivity(),
											getString(R.string.cannot_add_self),
											Toast.LENGTH_SHORT).show();
									return;
								} else if (contact.getEmails().size() > 0
										&& contact.getEmails().get(0)
												.getAddress() != null
										&& Config.checkSelfUser(contact
												.getEmails().get(0)
												.getAddress())) {
									SafeToast.makeText(getActivity(),
											getString(R.string.cannot_add_self),
											Toast.LENGTH_SHORT).show();
									return;
								}

								// Duplicate checks run only when typeInCall is set. The email key
								// is stored in both collections once the entry is selected.
								boolean addEmailKey = false;
								if (typeInCall) {

									if (contact.getEmails().size() > 0) {
										if (selectedList.contains(contact
												.getEmails().get(0)
												.getAddress())) {
											SafeToast
													.makeText(
															getActivity(),
															getString(R.string.user_already_added),
															Toast.LENGTH_SHORT)
													.show();
											return;
										} else {
											addEmailKey = true;
										}
									}

									// A number counts as taken when its normalized form is in
									// selectedList, or when Config.checkIfAlreadyAdded finds it
									// there in another form.
									if (contact.getPhoneNumbers().size() > 0) {

										if (selectedList
												.contains(contact
														.getPhoneNumbers()
														.get(0)
														.getNormalizedNumber())) {
											SafeToast
													.makeText(
															getActivity(),
															getString(R.string.user_already_added),
															Toast.LENGTH_SHORT)
													.show();
											return;
										} else if (Config.checkIfAlreadyAdded(
												selectedList,
												contact.getPhoneNumbers()
														.get(0))) {
											SafeToast
													.makeText(
															getActivity(),
															getString(R.string.user_already_added),
															Toast.LENGTH_SHORT)
													.show();
											return;
										}
									}
									// Refused when the employee id is among those already in the
									// call.
									if (listAlreadyAddedInCall.contains(contact
											.getEmpId())) {
										SafeToast.makeText(getActivity(),
												getString(R.string.user_already_added),
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

								// Before the add, every selected pick with the id of any inner
								// contact of this group is removed together with its keys. Inner
								// contacts built by getContacts share their parent's id, so
								// picking a person's email replaces an earlier pick of that
								// person's number.
								for (Contact contactInner : listContacts.get(
										groupPosition).innerContacts) {
									Iterator<Contact> iterator = listSelectedContacts
											.iterator();
									while (iterator.hasNext()) {
										Contact selectedContact = iterator
												.next();
										boolean removeMe = false;
										if (selectedContact.getId() == contactInner
												.getId()
												&& selectedContact.isSelected) {
											removeMe = true;
										}

										if (removeMe) {

											selectedContact.isSelected = false;

											iterator.remove();
											if (selectedContact.getEmails()
													.size() > 0) {
												if (selectedList
														.contains(selectedContact
																.getEmails()
																.get(0)
																.getAddress())) {
													selectedList
															.remove(selectedContact
																	.getEmails()
																	.get(0)
																	.getAddress());

													try {
														selectedList
																.removeAll(Collections
																		.singleton(selectedContact
																				.getEmails()
																				.get(0)
																				.getAddress()));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (selectedListContacts
														.containsKey(selectedContact
																.getEmails()
																.get(0)
																.getAddress())) {
													selectedListContacts
															.remove(selectedContact
																	.getEmails()
																	.get(0)
																	.getAddress());
												}

											}
											if (selectedContact
													.getPhoneNumbers().size() > 0) {

												if (selectedList
														.contains(selectedContact
																.getPhoneNumbers()
																.get(0)
																.getNormalizedNumber())) {
													selectedList
															.remove(selectedContact
																	.getPhoneNumbers()
																	.get(0)
																	.getNormalizedNumber());

													try {
														selectedList
																.removeAll(Collections
																		.singleton(selectedContact
																				.getPhoneNumbers()
																				.get(0)
																				.getNormalizedNumber()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts
															.containsKey(selectedContact
																	.getPhoneNumbers()
																	.get(0)
																	.getNormalizedNumber())) {
														selectedListContacts
																.remove(selectedContact
																		.getPhoneNumbers()
																		.get(0)
																		.getNormalizedNumber());
													}

												} else if (Config
														.checkIfAlreadyAdded(
																selectedList,
																selectedContact
																		.getPhoneNumbers()
																		.get(0))) {
													selectedList
															.remove(selectedContact
																	.getRegisteredMobile());

													try {
														selectedList
																.removeAll(Collections
																		.singleton(selectedContact
																				.getRegisteredMobile()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts
															.containsKey(selectedContact
																	.getRegisteredMobile())) {
														selectedListContacts
																.remove(selectedContact
																		.getRegisteredMobile());
													}
												} else if (selectedContact
														.getRegisteredMobile() != null
														&& !selectedContact
																.getRegisteredMobile()
																.trim()
																.equals("")) {
													if (selectedListContacts
															.containsKey(selectedContact
																	.getRegisteredMobile())) {
														selectedListContacts
																.remove(selectedContact
																		.getRegisteredMobile());
														if (selectedList
																.contains(selectedContact
																		.getRegisteredMobile())) {
															selectedList
																	.remove(selectedContact
																			.getRegisteredMobile());

															try {
																selectedList
																		.removeAll(Collections
																				.singleton(selectedContact
																						.getRegisteredMobile()));
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												} else if (contact
														.getRegisteredMobile() != null
														&& !contact
																.getRegisteredMobile()
																.trim()
																.equals("")
														&& selectedListContacts
																.containsKey(contact
																		.getRegisteredMobile())) {
													selectedListContacts
															.remove(contact
																	.getRegisteredMobile());
													if (selectedList
															.contains(contact
																	.getRegisteredMobile())) {
														selectedList
																.remove(contact
																		.getRegisteredMobile());

														try {
															selectedList
																	.removeAll(Collections
																			.singleton(contact
																					.getRegisteredMobile()));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}

											}

										}
									}
								}
								// The counter and summary are refreshed after that removal and
								// before validation adds the new pick.
								updateTotalParticipants();
								updateSummaryText(holder.txtSummary,
										contact.innerContacts);
								// The registered fields are set from the first number and first
								// email, "" when absent. This adapter has no
								// validateNumber_Contacts of its own, so the calls below go to the
								// fragment's method, which records number keys.
								if (contact.getPhoneNumbers() != null
										&& contact.getPhoneNumbers().size() > 0
										&& contact.getPhoneNumbers().get(0)
												.getNumber() != null) {
									contact.setRegisteredMobile(contact
											.getPhoneNumbers().get(0)
											.getNumber());
								} else {
									contact.setRegisteredMobile("");
								}
								if (contact.getEmails() != null
										&& contact.getEmails().size() > 0
										&& contact.getEmails().get(0)
												.getAddress() != null) {
									contact.setRegisteredEmailId(contact
											.getEmails().get(0).getAddress());
								} else {
									contact.setRegisteredEmailId("");
								}

								if (contact.getPhoneNumbers().size() > 0) {
									validateNumber_Contacts(getActivity(),
											listSelectedContacts, contact,
											holder.checkbox);
								} else if (contact.getEmails().size() > 0) {
									validateNumber_Contacts(getActivity(),
											listSelectedContacts, contact,
											holder.checkbox);
								}
								if (addEmailKey && contact.isSelected) {
									selectedList.add(contact.getEmails().get(0).getAddress());
									selectedListContacts.put(contact.getEmails().get(0).getAddress(), contact);
								}

								updateTotalParticipants();

							}
							notifyChanges();

						}

					});

			try {
				if (contact != null
						&& (contact.isNowConferContact || (contact.getEmpId() != null && !contact
								.getEmpId().trim().equals("")))) {
					viewHolder.imgPlus.setVisibility(View.GONE);
				} else {
					viewHolder.imgPlus.setVisibility(View.GONE);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return v;
		}

		/**
		 * Child and group ids are their positions, so they change whenever the lists are sorted or
		 * refilled.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Children report themselves as not selectable, so taps are handled by each row's
		 * clickableLayout listener rather than by child click callbacks.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Same rule as AdapterParticipants: the first group whose name starts with the section's
		 * letter, or with a digit for section 0, and 0 when nothing matches or a name is null.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getGroupCount(); i++) {
				if (section == 0) {
					// # sign: names starting with a digit
					for (int j = 0; j <= 9; j++) {
						String displayName = null;
						try {
							displayName = listContacts.get(i).getDisplayName();
						}
						catch (Exception e) {
						}
						if (displayName == null) {
							return 0;
						}
						if (String.valueOf(displayName.charAt(0)).toLowerCase()
								.equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase()))
							return i;
					}
				}
				else {

					String displayName = null;
					try {
						displayName = listContacts.get(i).getDisplayName();
					}
					catch (Exception e) {

					}

					if (displayName == null) {
						return 0;
					}

					if (String.valueOf(displayName.charAt(0)).toLowerCase()
							.equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase()))
						return i;
				}
			}
			return 0;
		}

		/**
		 * Every position maps to section 0.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Builds the 27 section labels from mSections: # and the letters A to Z.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

	}
}// class
