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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nearly all selection state is static, so any instance of this fragment and all three nested
 * adapters read and write the same collections and views. setAddParticipantButton must run before
 * initializeView, which calls setLayoutManager on the static recycler view it stores.
 */
@SuppressWarnings("unchecked")
public class MyContactsFragmentEnterprise extends Fragment {
    private static final String LOGTAG = "MyContactsFragmentEnterprise";
    private LinearLayoutManager mLayoutManager;
    /**
     * Root view inflated in onCreateView; initializeView does nothing while it is still null.
     */
    View view = null;
    /**
     * Progress overlay shown while the phone book loads and while the recent-contacts request is
     * in flight; refreshList shows it and its callback hides it again.
     */
    View progressLayout = null;
    /**
     * List header inflated by getGroupView the first time a recent contact is drawn at group 0;
     * the search receiver removes it again before filtering.
     */
    View recentLayout = null;
    /**
     * All three receivers are created and registered in onStart only while null, and are
     * unregistered and nulled in onDestroy, so a stop and restart does not register a second copy.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver unselectAllContactsBR;
    private BroadcastReceiver searchAllContactsBR;
    LinearLayout main_layout = null;
    /**
     * Passed to VolleyRequest as the request tag by refreshList.
     */
    public String TAG = LOGTAG;

    /**
     * Starts at 1000 and is overwritten in onCreateView with the configured limit minus one; every
     * add path refuses once the count is greater than or equal to it, so at most maxParticipant
     * entries can be picked. Being static, a value read by an earlier instance stays when the
     * preference is missing.
     */
    public static int maxParticipant = 1000;
    /**
     * Captured when the fragment is constructed; callOnBackendConnected fetches it again if it was
     * null at that point.
     */
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    /**
     * Count label from the host, stored by setAddParticipantButton and hidden by notifyChanges
     * whenever nothing is selected.
     */
    public static TextView totalParticipants;

    /**
     * Read from the "pstnEnabled" preference with a default of true; in audio mode, while it is
     * false, only contacts that have an email can be picked.
     */
    public static boolean isPSTNEnabled;

    /**
     * Adapter of the inner list that was opened most recently by showInnerListView; notifyChanges
     * refreshes it so its ticks follow the shared selection.
     */
    static AdapterParticipants innerAdapter;
    /**
     * Chip adapter; it reads the static listSelectedContacts on every call, so it follows any
     * replacement of that list.
     */
    static RecyclerAdapterSelectedParticipants recyclerAdapter;
    /**
     * Bare keys of the picks, such as email addresses, "+"-prefixed numbers and normalized
     * numbers. The same key can be added more than once, for example by refreshListPost on each
     * reload, which is why removals here call remove and then removeAll with a singleton.
     */
    static ArrayList<String> selectedList = new ArrayList<>();
    /**
     * Key-to-contact map of the picks. getGroupView and getChildView decide each tick by looking a
     * row's addresses up here and comparing contact ids, and setUserVisibleHint rebuilds the chip
     * list from its values in insertion order.
     */
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
    /**
     * Phone-book contacts keyed by contact id, taken from XmppConnectionService; selection flags
     * are set directly on these objects, so they carry over to every list that holds the same
     * objects.
     */
    public static ConcurrentHashMap<Long, Contact> phonebookHash;

    /**
     * Returns the live list, not a copy, so a caller's changes apply here at once.
     */
    public static ArrayList<String> getSelectedListRenew() {
        return selectedList;
    }

    /**
     * Replaces the reference; code that kept the old list keeps reading the old one.
     */
    public static void setSelectedListRenew(ArrayList<String> selectedList) {
        MyContactsFragmentEnterprise.selectedList = selectedList;
    }

    /**
     * Returns the live map that every row's tick is computed from.
     */
    public static LinkedHashMap<String, Contact> getSelectedListContactsRenew() {
        return selectedListContacts;
    }

    /**
     * Replaces the map reference; later lookups in getGroupView and getChildView use the new map.
     */
    public static void setSelectedListContactsRenew(LinkedHashMap<String, Contact> selectedListContacts) {
        MyContactsFragmentEnterprise.selectedListContacts = selectedListContacts;
    }

    /**
     * Returns the live chip list, the same object that recyclerAdapter reads.
     */
    public static ArrayList<Contact> getSelectedContactsRenew() {
        return listSelectedContacts;
    }

    /**
     * Ordered picks shown as chips. setAddParticipantButton installs the host's list here,
     * callOnBackendConnected swaps in a fresh one, and many paths clear and refill it in place.
     */
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
    /**
     * Names of the recent contacts, appended by refreshList in the same order as
     * listRecentContacts.
     */
    public static ArrayList<String> contactNamesRecent = new ArrayList<String>();
    /**
     * Display names of listContacts, refilled and sorted in refreshListPost.
     */
    public static ArrayList<String> contactNames = new ArrayList<String>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<String>();
    /**
     * Full phone-book list from which filterContacts draws its matches; refilled by
     * refreshListPost.
     */
    public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
    /**
     * Backing list of adapterContacts: a copy of listContacts, or the matches of the current
     * search.
     */
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();

    /**
     * adapterContacts keeps the list object it was built with, so replacing this field does not
     * change what an existing adapter shows.
     */
    public static void setlist_searchedContacts(ArrayList<Contact> list_searchedContacts) {
        MyContactsFragmentEnterprise.list_searchedContacts = list_searchedContacts;
    }

    /**
     * Replaces the chip list; recyclerAdapter and notifyChanges read the new list from then on.
     */
    public static void setSelectedContactsRenew(ArrayList<Contact> listSelectedContacts) {
        MyContactsFragmentEnterprise.listSelectedContacts = listSelectedContacts;
    }

    /**
     * Participants already in the call, read from the "alreadyAddedParticipants" intent extra in
     * initializeView; it is null when the extra is missing, which is why every use checks for
     * null.
     */
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();
    private ArrayList<ParticipantInfo> listSelectedPartcipants = new ArrayList<>();
    private ArrayList<ParticipantInfo> listSelectedPartcipantsRenew = new ArrayList<>();

    /**
     * Recent contacts drawn as the first groups of the main list; ExpandableContactAdapter and
     * groupClickListener read this field on every call instead of keeping a copy.
     */
    private ArrayList<Contact> listRecentContacts = new ArrayList<Contact>();
    /**
     * Holds the recent contacts while the header's up arrow has collapsed them, so the down arrow
     * can put them back.
     */
    private ArrayList<Contact> listRecentContactsRenew = new ArrayList<Contact>();

    // Group row views of the recent contacts, keyed by contact id
    private HashMap<Long, View> recentViews = new HashMap<>();
    
    /**
     * Backing list of adapterRecent, filled by fetchRecentContacts.
     */
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<Contact>();
    /**
     * Device contacts that initilizePhoneBookContactsNew found missing from the service's
     * phone-book hash.
     */
    List<Contact> syncContacts = new ArrayList<>();
    /**
     * Ids, as strings, of contacts that are already participants; filled during loading and
     * cleared in initializeView.
     */
    public static List<String> alreadyAddedContactIds = new ArrayList<String>();
    /**
     * indexableleListView is the list from the layout; recentListView is built in code by
     * initializeView and shares the group click listener.
     */
    static ExpandableListView indexableleListView, recentListView;
    private static LinearLayout buttons_ll;
    /**
     * Only assigned here, so the "audio" branches apply and the "video" checks are not reached
     * unless this value changes.
     */
    String conf_type = "audio";
    /**
     * When true, every add first checks that the contact's keys are not already picked and not
     * listed in listAlreadyAddedInCall.
     */
    public static boolean typeInCall = true;
    ArrayList<String> listAlreadyAddedInCall = new ArrayList<String>();
    /**
     * Source of the "num_verified", "pstnEnabled" and participant-limit values.
     */
    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
    TextView no_match=null;
    private static Button add_participant_btn;
    public static RecyclerView recyclerViewSelectedParticipants;

    static ExpandableContactAdapter adapterContacts;
    static ExpandableContactAdapter adapterRecent;
    /**
     * User ids already turned into recent contacts during the current refreshList, so a user
     * listed twice by the server appears once.
     */
    List<Long> recentcontactIdList = new ArrayList<Long>();
    /**
     * Intent flag read in initializeView; while it is true and something is selected,
     * notifyChanges shows the add button and its bar.
     */
    static boolean addParticipants = false;
    /**
     * Intent flag "disableRemoval". When true, participants already in the call cannot be
     * unticked, their contacts are marked isInCall so chip deletion ignores them, and they count
     * toward the participant limit.
     */
    static boolean disableRemoveParticipant = false;

    /**
     * Handles taps on group rows of both list views. Every path returns false, so
     * ExpandableListView still runs its own expand or collapse, which is how groups with more than
     * one inner contact open their children.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // -1 marks that there are no recent contacts, so the tapped position indexes
            // list_searchedContacts directly.
            int size = -1;
            // The row's checkbox holds the current tick, which decides below whether this tap
            // removes or adds.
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
                    // Example: with 3 recent contacts, group 5 becomes index 2 of
                    // list_searchedContacts.
                    groupPosition = groupPosition - size;
                }
                contact = list_searchedContacts.get(groupPosition);
            }
            // Groups with several entries only expand; each entry is picked in getChildView.
            if(contact.innerContacts.size()>1){
                return false;
            }
            // In audio mode, a user without a verified number, or with PSTN disabled, may only add
            // contacts that have an email address.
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
                // The limit applies only when adding. With maxParticipant 9, a tap when 9 are
                // already selected is refused with a toast.
                if (listSelectedContacts.size() >= maxParticipant) {
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // With removal disabled, participants already in the call count too: 4 of them
                // plus 5 picks reaches a limit of 9, so the tap is refused.
                if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                    if (listPreviouslySelectedContacts.size() + listSelectedContacts.size() >= maxParticipant) {
                        SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            // Participants already in the call cannot be unselected
            if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                // Unticking is refused when the contact matches a participant already in the call,
                // by email or by mobile; a participant number without "+" is compared again with
                // "+" put in front, so "12345" matches a registered "+12345".
                if (checkbox.isChecked()) {
                    for(ParticipantInfo participant: listPreviouslySelectedContacts){
                        if(participant!=null){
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
            // Only reached for adds: in video mode, contacts without the isNowConferContact flag
            // are refused.
            if (conf_type.equals("video") && !checkbox.isChecked() && contact.isNowConferContact == false) {
                SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                return false;
            }
            // Breaking straight after the remove keeps the for-each from reading the modified list
            // again, which would throw ConcurrentModificationException.
            if (checkbox.isChecked()) {
                for (Contact b : listSelectedContacts) {
                    if (b.getId() == contact.getId() && contact.isSelected == true) {
                        listSelectedContacts.remove(b);
                        contact.setSelected(false);
                        break;
                    }
                }
                // The email key is dropped from both structures; remove takes the first copy in
                // selectedList and removeAll any further copies.
                if (contact.getEmails().size() > 0) {
                    if (selectedListContacts.containsKey(contact.getEmails().get(0).getAddress())){
                        selectedListContacts.remove(contact.getEmails().get(0).getAddress());
                    }
                    if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
                        selectedList.remove(contact.getEmails().get(0).getAddress());
                        try {
                            selectedList.removeAll(Collections.singleton(contact.getEmails().get(0).getAddress()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The phone key is looked for in several forms, starting with the normalized
                // number and ending with the registered mobile; only the first form found in the
                // map is removed from both structures.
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

                // The count label keeps its old text when the list becomes empty; notifyChanges at
                // the end hides it in that case.
                checkbox.setChecked(false);
                updateTotalParticipants();
                updateSummaryText(summaryText, contact.innerContacts);
            } else {
                // A contact whose first number or first email belongs to the signed-in user, as
                // Config.checkSelfUser decides, cannot be added.
                if (contact.getPhoneNumbers().size() > 0) {
                    if (contact.getPhoneNumbers().get(0).getNumber() != null
                            && !contact.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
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
                // If the email key already maps to a contact with another id, the tap is refused
                // as a duplicate. If it maps to this same contact while removal is disabled, the
                // contact stays ticked and the tap is refused. A new email key is recorded here,
                // before validateNumber_Contacts runs.
                if (typeInCall) {
                    if (contact.getEmails().size() > 0) {
                        if (selectedListContacts.containsKey(contact.getEmails().get(0).getAddress())) {
                            Contact selectedContact = selectedListContacts.get(contact.getEmails().get(0).getAddress());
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
                            selectedList.add(contact.getEmails().get(0).getAddress());
                            selectedListContacts.put(contact.getEmails().get(0).getAddress(), contact);
                        }
                        if (listAlreadyAddedInCall.contains(contact.getEmails().get(0).getAddress())) {
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    // The same duplicate test, by the first phone number's map keys. Any exception
                    // from it is swallowed, so the add then goes on as if no duplicate was found.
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
                // The first number and the first email become the registered values that
                // validateNumber_Contacts reads; "" stands in when missing, since that method
                // calls length() on both.
                if (contact != null) {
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
                // Both branches make the same call; a contact with neither a phone nor an email is
                // not validated and stays unticked.
                if (contact.getPhoneNumbers().size() > 0) {
                    validateNumber_Contacts(getActivity(), listSelectedContacts, contact, checkbox);
                } else if (contact.getEmails().size() > 0) {
                    validateNumber_Contacts(getActivity(), listSelectedContacts, contact, checkbox);
                }
                updateTotalParticipants();
            }
            // Runs after both removal and add, so the adapters, chips and button bar always
            // reflect the result of this tap.
            notifyChanges();
            return false;
        }
    };

    /**
     * Hosts hand over their own widgets and chip list. Storing the list means host and fragment
     * share one object, until callOnBackendConnected replaces the static reference with a new
     * list.
     */
    public void setAddParticipantButton(Button add_participant_btn, LinearLayout buttons_ll, TextView totalParticipants, RecyclerView recyclerViewSelectedParticipants, ArrayList<Contact> listSelectedContacts) {
        MyContactsFragmentEnterprise.add_participant_btn = add_participant_btn;
        MyContactsFragmentEnterprise.buttons_ll = buttons_ll;
        MyContactsFragmentEnterprise.recyclerViewSelectedParticipants = recyclerViewSelectedParticipants;
        MyContactsFragmentEnterprise.totalParticipants = totalParticipants;
        MyContactsFragmentEnterprise.listSelectedContacts = listSelectedContacts;

    }


	/**
	 * Each time this tab becomes visible, the selection is rebuilt from
	 * EnterpriseDirectoryFragment's map. An entry is kept if it is a directory pick (positive id
	 * and a real enterprise id) or if this fragment's map already holds its key; every other entry
	 * is dropped. The flow runs after a 150 ms pause on the calling thread.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Refresh your fragment here
			try {
				Thread.sleep(150);

				getSelectedContacts();
				LinkedHashMap<String,Contact> renewList=	EnterpriseDirectoryFragment.getSelectedListContactsRenew();
				EnterpriseDirectoryFragment.getSelectedContactsRenew();
				 
				
				LinkedHashMap<String, Contact> items=new LinkedHashMap<String, Contact>();
				List<Contact> listItems=new ArrayList<Contact>();
				// Example: the directory's map has "a@x" for contact 7 with an enterprise id and
				// "+123" for phone contact 3 without one. "a@x" is always kept; "+123" is kept
				// only if this fragment's map already has that key.
				if(renewList!=null&&renewList.size()>0){
					for(String key:renewList.keySet()){
						Contact contactInfo= renewList.get(key);
						
						if(contactInfo!=null&&contactInfo.getEnterpriseId()!=null&&!contactInfo.getEnterpriseId().trim().equalsIgnoreCase("")&&!contactInfo.getEnterpriseId().trim().equalsIgnoreCase("null")&&contactInfo.getId()>0)
						{
							listItems.add(contactInfo);
							items.put(key, contactInfo);
							continue;
						}
						else if(selectedListContacts != null && selectedListContacts.size() > 0&&selectedListContacts.containsKey(key)){
							listItems.add(contactInfo);
							items.put(key, contactInfo);
						}
					}
				}
				// Both structures are cleared and then refilled from the same items map, so the
				// chip order matches the map order.
				selectedListContacts.clear();
				listSelectedContacts.clear();
				if(items.size()>0){
					selectedListContacts.putAll(items);
					listSelectedContacts.addAll(items.values());
				}
				
				// The removal flag is read again on each visit; when there is no activity or
				// intent, the exception sets it to false.
				try {
					Intent intentActivity = getActivity().getIntent();

					disableRemoveParticipant = intentActivity
							.getBooleanExtra("disableRemoval", false);

				} catch (Exception ex) {
					disableRemoveParticipant = false;
				}

				try {
					// for disabling participant removing ...
					if (disableRemoveParticipant
							&& (listSelectedContacts == null || (listSelectedContacts != null && listSelectedContacts
									.size() == 0))) {
						// With removal disabled and nothing left after the rebuild, mapContacts
						// restores the participants already in the call, so they stay visible as
						// chips.
						mapContacts();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateTotalParticipants();
				notifyChanges();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void getSelectedContacts() {
		try {
			if(RecentContactsFragment.selectedListContacts!=null&&RecentContactsFragment.selectedListContacts.size()>0){
				for(String key:RecentContactsFragment.selectedListContacts.keySet()){
					if(key!=null&&!key.trim().equals("")){
						if(selectedListContacts!=null){
							if(selectedListContacts.containsKey(key)){
								
								
							}
						}
					}
				}
				
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Copies the directory fragment's selection into this fragment's list and map. The existing
	 * objects are cleared and refilled rather than replaced, so every reference to them sees the
	 * new contents.
	 */
	private static void updateList() {
		
		try {
		LinkedHashMap<String, Contact> updatesSelectedListContacts= EnterpriseDirectoryFragment.getSelectedListContactsRenew();
		ArrayList<Contact> updatesListSelectedContacts= EnterpriseDirectoryFragment.getSelectedContactsRenew();
		
		HashMap<Long, Contact> contactList=new HashMap<Long, Contact>();
		List<Long> listcontactIdList=new ArrayList<Long>();
				
		// remove existing items...
		
		selectedListContacts.clear();
		listSelectedContacts.clear();
		
		listSelectedContacts.addAll(updatesListSelectedContacts);
		selectedListContacts.putAll(updatesSelectedListContacts);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		
	}

	/**
	 * Sets up the screen once the activity exists. It reads the intent flags and the participants
	 * already in the call, clears stale ticks, builds the adapters and click listeners, then
	 * starts callOnBackendConnected to load the data.
	 */
	private void initializeView() {
		if (view != null) {
			addParticipants = getActivity().getIntent().getBooleanExtra(
					"addParticipants", false);

			listPreviouslySelectedContacts = getActivity().getIntent()
					.getParcelableArrayListExtra("alreadyAddedParticipants");
			try {
				disableRemoveParticipant = getActivity().getIntent()
						.getBooleanExtra("disableRemoval", false);

			} catch (Exception ex) {
				disableRemoveParticipant = false;
			}

			// Contacts picked in an earlier session can be the same objects that rows show again,
			// so their flags and their inner contacts' flags are reset before the list is emptied.
			if (listSelectedContacts != null && listSelectedContacts.size() > 0) {
				for (Contact contact : listSelectedContacts) {
					if (contact.isSelected) {
						contact.isSelected = false;
						if (contact.innerContacts.size() > 0) {
							for (Contact contactInner : contact.innerContacts) {
								if (contactInner.isSelected) {
									contactInner.isSelected = false;

								}

							}

						}

					}

				}
			}
			// Only the chip list and the already-added ids are cleared here; selectedList and
			// selectedListContacts keep their entries, and getGroupView still ticks rows from that
			// map.
			listSelectedContacts.clear();
			alreadyAddedContactIds.clear();

			isPSTNEnabled = sp.getBoolean("pstnEnabled", true);

			no_match = (TextView) view.findViewById(R.id.no_match);

			// Built over list_searchedContacts, which stays empty until refreshListPost fills it.
			adapterContacts = new ExpandableContactAdapter(getActivity(),
					list_searchedContacts);

			indexableleListView = (ExpandableListView) view.findViewById(R.id.expand_lv);
			
			recyclerAdapter = new RecyclerAdapterSelectedParticipants();
			// Horizontal and not reversed, so new chips appear at the end; notifyChanges scrolls
			// to the last one.
			mLayoutManager = new LinearLayoutManager(
            getActivity(), LinearLayoutManager.HORIZONTAL, false);
			recyclerViewSelectedParticipants.setLayoutManager(mLayoutManager);

			recyclerViewSelectedParticipants.setItemAnimator(new DefaultItemAnimator());
			recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);

			// Created in code and never added to a layout here; it still gets the same click
			// listener as the main list.
			recentListView = new ExpandableListView_Indexable(getActivity());

			indexableleListView.setGroupIndicator(null);
			indexableleListView.setFastScrollEnabled(true);

			recentListView.setGroupIndicator(null);
			recentListView.setFastScrollEnabled(true);
			indexableleListView.setOnGroupClickListener(groupClickListener);
			recentListView.setOnGroupClickListener(groupClickListener);

			indexableleListView.setVerticalScrollBarEnabled(false);
			indexableleListView.setHorizontalFadingEdgeEnabled(false);
			// Any touch on the list hides the soft keyboard; returning false lets scrolling and
			// taps go on as usual.
			indexableleListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					hideKeyboard();
					return false;
				}

			});

			indexableleListView.setAdapter(adapterContacts);

			indexableleListView
					.setFastScrollEnabled(true);

			// Loading runs on a worker thread and ends with refreshList and notifyChanges on the
			// UI thread.
			callOnBackendConnected();

		}
	}

	/**
	 * initializeView needs getActivity().getIntent(), which is available by this point.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initializeView();

	}

	/**
	 * Inflates the layout and reads the optional participant limit. Example: a stored "10" gives
	 * maxParticipant 9; a blank, non-numeric or zero value leaves the current value unchanged.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_all_contacts_enterprise, container,
				false);
		main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
		progressLayout = (View) view.findViewById(R.id.progressLayout);

		SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();

		if (securedSharedPreferences.containsKey("max_participants_per_conf")) {
			int maxPartic = 0;
			try {
				maxPartic = Integer.parseInt(securedSharedPreferences.getString(
						"max_participants_per_conf", "").trim());
			} catch (Exception ex) {
				maxPartic = 0;
			}

			if (maxPartic > 0) {
				maxParticipant = maxPartic - 1;
			}

		}

		return view;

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
	 * Unregisters every receiver still held and clears its field, so a later onStart registers
	 * fresh ones.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getActivity() != null) {
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			if (searchAllContactsBR != null) {
				getActivity().unregisterReceiver(searchAllContactsBR);
				searchAllContactsBR = null;
			}
			if (unselectAllContactsBR != null) {
				getActivity().unregisterReceiver(unselectAllContactsBR);
				unselectAllContactsBR = null;
			}
		}
	}

	/**
	 * Registers three receivers with Config.registerReceiverNotExported: one reloads the phone
	 * book, one filters by search text and one clears all ticks. Each is created only when its
	 * field is null.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (mBroadcastReceiver == null) {
			try {
				mBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// A broadcast on this action syncs new device contacts and reloads the
						// lists.
						initilizePhoneBookContactsNew();

					}
				};

				Config.registerReceiverNotExported(getActivity(), mBroadcastReceiver, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		if (searchAllContactsBR == null) {
			try {
				searchAllContactsBR = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						// A non-empty "search_data" filters the list locally; an empty or missing
						// one reloads everything through refreshList, which sends a new request.
						Bundle bndl = intent.getExtras();
						String data = bndl.getString("search_data");
						if (data != null && !data.trim().equalsIgnoreCase("")) {

							// While filtering, the recent header and recent contacts are removed,
							// so the groups consist only of matches and the adapter's recentCount
							// falls to 0.
							if (recentLayout != null
									&& indexableleListView.getHeaderViewsCount() > 0) {
								indexableleListView.removeHeaderView(recentLayout);
							}
							listRecentContacts.clear();
							contactNamesRecent.clear();
							recentcontactIdList.clear();

							filterContacts(data);
						} else {
							refreshList();

						}

					}
				};

				Config.registerReceiverNotExported(getActivity(), searchAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.searchAllContacts"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		if (unselectAllContactsBR == null) {
			try {
				unselectAllContactsBR = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						// Broadcast from outside to clear every pick in this list.
						unselectAll();

					}
				};

				Config.registerReceiverNotExported(getActivity(), unselectAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.unselectAll"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Static so that adapters, dialogs and other fragments can redraw after any change. It
	 * refreshes both adapters, shows the chip bar and count only when something is selected, and
	 * scrolls to the newest chip. The whole body sits in a try, since the static views stay null
	 * until setAddParticipantButton has run.
	 */
	public static void notifyChanges() {

		try {

			try {
			// With removal disabled and an empty chip list, the chips are rebuilt from the map's
			// values in insertion order, so the participants already in the call do not disappear.
			if(disableRemoveParticipant && listSelectedContacts.size()==0 ){
				if(selectedListContacts!=null &&selectedListContacts.size()>0 ){
				for(String key :selectedListContacts.keySet())
				{
					Contact contact =selectedListContacts.get(key);

				listSelectedContacts.add(contact);
				}
				
				}
			}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			if (adapterContacts != null) {
				adapterContacts.notifyDataSetChanged();

			}

			
			
			if (recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();

			}

			// With picks, the add button bar shows only in addParticipants mode, and the list's
			// bottom padding is set to 150 pixels while the bar shows and 2 otherwise.
			if (listSelectedContacts.size() > 0) {

				if (addParticipants) {
					add_participant_btn.setVisibility(View.VISIBLE);
					buttons_ll.setVisibility(View.VISIBLE);
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 150);

				} else {
					add_participant_btn.setVisibility(View.GONE);
					buttons_ll.setVisibility(View.GONE);
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 2);

				}
				

				// When the chip bar was hidden, it is shown together with the count and the
				// adapter is set again, which rebinds every chip.
				if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
					recyclerViewSelectedParticipants
							.setVisibility(View.VISIBLE);
					totalParticipants.setVisibility(View.VISIBLE);
					recyclerViewSelectedParticipants
							.setAdapter(recyclerAdapter);

				}
				else if(listSelectedContacts!=null &&listSelectedContacts.size()>0 ){
					
					
					
					
					recyclerViewSelectedParticipants
					.setVisibility(View.VISIBLE);
					recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);
					recyclerAdapter.notifyDataSetChanged();
				}
				

			} else {
				add_participant_btn.setVisibility(View.GONE);
				buttons_ll.setVisibility(View.GONE);
				indexableleListView
						.setPadding(
								indexableleListView.getPaddingLeft(),
								indexableleListView.getPaddingTop(),
								indexableleListView.getPaddingRight(), 2);

				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);

				}

			}

			// Scrolls to the newest chip so the last pick stays in view.
			if (listSelectedContacts.size() > 0) {
				recyclerViewSelectedParticipants
						.scrollToPosition(listSelectedContacts.size() - 1);
			}

			if (innerAdapter != null) {
				innerAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Same redraw as notifyChanges, but it first pulls the directory fragment's selection in
	 * through updateList, and it has no refill step for removal-disabled mode.
	 */
	public static void notifyChangesRenew() {

		try {

			updateList();
			
			if (adapterContacts != null) {
				adapterContacts.notifyDataSetChanged();

			}

			
			
			if (recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();

			}

			if (listSelectedContacts.size() > 0) {

				if (addParticipants) {
					add_participant_btn.setVisibility(View.VISIBLE);
					buttons_ll.setVisibility(View.VISIBLE);
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 150);

				} else {
					add_participant_btn.setVisibility(View.GONE);
					buttons_ll.setVisibility(View.GONE);
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 2);

				}
				

				if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
					recyclerViewSelectedParticipants
							.setVisibility(View.VISIBLE);
					totalParticipants.setVisibility(View.VISIBLE);
					recyclerViewSelectedParticipants
							.setAdapter(recyclerAdapter);

				}
			} else {
				add_participant_btn.setVisibility(View.GONE);
				buttons_ll.setVisibility(View.GONE);
				indexableleListView
						.setPadding(
								indexableleListView.getPaddingLeft(),
								indexableleListView.getPaddingTop(),
								indexableleListView.getPaddingRight(), 2);

				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);

				}

			}

			if (listSelectedContacts.size() > 0) {
				recyclerViewSelectedParticipants
						.scrollToPosition(listSelectedContacts.size() - 1);
			}

			if (innerAdapter != null) {
				innerAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes one pick identified by a positive contact id. The stored entry with that id is found
	 * and dropped, its selection flags are cleared, and the keys of the stored entry (not of the
	 * argument) are removed from the map and key list. It returns without changes for ids of zero
	 * or less, or when no entry has the id.
	 */
	public static void updateSelectedContacts(Contact contactItem) {
		try {
			if (contactItem.getId() > 0) {
				Contact selectedContact = null;

				for (Iterator<Contact> iterator = listSelectedContacts
						.iterator(); iterator.hasNext();) {
					Contact contact = iterator.next();
					if (contact != null
							&& ((contact.getId() > 0 && contactItem.getId() > 0 && contact
									.getId() == contactItem.getId()))) {
						selectedContact = contact;
						contactItem.setSelected(false);
						try {
							// Directory contacts carry their own flag. For other contacts the
							// phone-book copy is unticked; a missing copy makes get return null,
							// and the resulting exception is only printed.
							if (contactItem.getId() != 0
									&& contactItem.getEnterpriseId() != null
									&& !contactItem.getEnterpriseId().trim()
											.equalsIgnoreCase("")
									&& !contactItem.getEnterpriseId().trim()
											.equalsIgnoreCase("null")) {
								contactItem.isSelected = false;
							} else if (contactItem.getId() != 0) {
								phonebookHash.get(contactItem.getId()).isSelected = false;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// The iterator's own remove avoids ConcurrentModificationException, and
						// the break stops at the first match.
						iterator.remove();
						break;
					}

				}

				// nothing changes when the contact is not among the selected ones
				if (selectedContact == null) {
					return;
				}

				// The email key goes first, then the first phone number in its key forms:
				// normalized number, then the other forms, then the registered mobile.
				if (selectedContact.getEmails().size() > 0) {

					if (selectedListContacts
							.containsKey(((Email) selectedContact.getEmails().get(0))
									.getAddress())) {
						selectedListContacts.remove(((Email) selectedContact.getEmails()
								.get(0)).getAddress());
					}

					if (selectedList.contains(((Email) selectedContact.getEmails()
							.get(0)).getAddress())) {
						selectedList.remove(((Email) selectedContact.getEmails().get(0))
								.getAddress());
						try {
							selectedList.removeAll(Collections
									.singleton(((Email) selectedContact.getEmails()
											.get(0)).getAddress()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				if (selectedContact.getPhoneNumbers().size() > 0) {

					if (selectedListContacts.containsKey(((PhoneNumber) selectedContact
							.getPhoneNumbers().get(0)).getNormalizedNumber())) {
						selectedListContacts.remove(((PhoneNumber) selectedContact
								.getPhoneNumbers().get(0))
								.getNormalizedNumber());

						if (selectedList
								.contains(((PhoneNumber) selectedContact.getPhoneNumbers()
										.get(0)).getNormalizedNumber())) {
							selectedList
									.remove(((PhoneNumber) selectedContact.getPhoneNumbers()
											.get(0)).getNormalizedNumber());
							try {
								selectedList
										.removeAll(Collections
												.singleton(((PhoneNumber) selectedContact
														.getPhoneNumbers()
														.get(0)).getNormalizedNumber()));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					} else if (selectedListContacts.containsKey(selectedContact
							.getPhoneNumbers().get(0))) {
						selectedListContacts.remove(selectedContact
								.getPhoneNumbers().get(0));

						if (selectedList.contains(selectedContact
								.getPhoneNumbers().get(0))) {
							selectedList.remove(selectedContact
									.getPhoneNumbers().get(0));
							try {
								selectedList.removeAll(Collections
										.singleton(selectedContact
												.getPhoneNumbers().get(0)));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (selectedContact.getRegisteredMobile() != null
							&& !selectedContact.getRegisteredMobile().trim()
									.equals("")
							&& selectedListContacts
									.containsKey(selectedContact
											.getRegisteredMobile())) {

						selectedListContacts.remove(selectedContact
								.getRegisteredMobile());

						if (selectedList.contains(selectedContact
								.getRegisteredMobile())) {
							selectedList.remove(selectedContact
									.getRegisteredMobile());
							try {
								selectedList.removeAll(Collections
										.singleton(selectedContact
												.getRegisteredMobile()));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					}
				}

				// The count and the lists are redrawn only when a pick was actually removed.
				updateTotalParticipants();
				notifyChanges();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Instance variant of the redraw with no refill step. It scrolls the chips through the layout
	 * manager at once, and again through the recycler view 200 ms later on this thread's Handler.
	 */
	private void notifyChangesss() {
		try
		{
			if(adapterContacts!=null)
				adapterContacts.notifyDataSetChanged();
			if(recyclerAdapter!=null)
				recyclerAdapter.notifyDataSetChanged();
			if (listSelectedContacts.size() > 0) {
				if (addParticipants) {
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
				indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 2);
				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);
				}
			}
			mLayoutManager.scrollToPosition(listSelectedContacts.size() - 1);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					recyclerViewSelectedParticipants.scrollToPosition(listSelectedContacts.size()-1);
				}
			}, 200);

            if (innerAdapter != null)
            	innerAdapter.notifyDataSetChanged();
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Joins each inner contact's first number, or its first email when it has no number, with ",
	 * ". Example: entries with "111" and "a@b" give "111, a@b". selectedNumber ends up as the last
	 * ticked entry's value, and in both branches the view gets the joined text without any
	 * styling.
	 */
	public void updateSummaryText(TextView textView, ArrayList<Contact> entries) {
		StringBuilder summary = new StringBuilder();

		String selectedNumber = "";
		for (Contact contact : entries) {
				if(contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals(""))
				{
					if(contact.isSelected)
						selectedNumber = contact.getPhoneNumbers().get(0).getNumber();
					if(summary.length()>0) {
						summary.append(", "+contact.getPhoneNumbers().get(0).getNumber());
					} else
						summary.append(contact.getPhoneNumbers().get(0).getNumber());
				} else if(contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals(""))
				{
					if(contact.isSelected)
						selectedNumber = contact.getEmails().get(0).getAddress();
					if(summary.length()>0) {
						summary.append(", "+contact.getEmails().get(0).getAddress());
					} else
						summary.append(contact.getEmails().get(0).getAddress());
				}
		}

		if (selectedNumber.length() > 0) {
			String list = summary.toString();
			SpannableString spannableString = new SpannableString(list);
			int endIndex = list.indexOf(",");
			textView.setText(spannableString);
		}else {
			textView.setText(new SpannableString(summary.toString()));
		}
	}

	/**
	 * Example: 3 picks show "3 Participants Selected" and 1 shows "1 Participant selected"; at 0
	 * the text is left as it was, and notifyChanges hides the label.
	 */
	public static void updateTotalParticipants() {
		if(listSelectedContacts.size()> 1) {
			totalParticipants.setText(listSelectedContacts.size()+ " Participants Selected");
		} else if(listSelectedContacts.size() == 1)
			totalParticipants.setText("1 Participant selected");
	}

	/**
	 * Sorting list_searchedContacts in place reorders what adapterContacts shows, since the
	 * adapter holds that same list. The adapter is created only if it does not exist yet.
	 */
	private void updateView()
	{
		Collections.sort(listContacts);
		Collections.sort(list_searchedContacts);
		Collections.sort(contactNames);
		Collections.sort(nowConferContactNames);
		
		if (adapterContacts == null)
		{
			adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
			indexableleListView.setAdapter(adapterContacts);
		}
		
		indexableleListView.setFastScrollEnabled(true);
		adapterContacts.notifyDataSetChanged();
        indexableleListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the phone book on the calling thread, then loads on a worker thread: the progress
	 * overlay is shown on the UI thread, the chip list is replaced with a new one, and each
	 * participant already in the call is mapped to a contact and a key. Then the UI thread runs
	 * refreshList, and finally notifyChanges, which hides the overlay.
	 */
	public void callOnBackendConnected() {
		try {
			phonebookHash = xmppConnectionService.getPhoneBook();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								main_layout.setVisibility(View.GONE);
								progressLayout.setVisibility(View.VISIBLE);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Assigning a new list here means the list passed to setAddParticipantButton
					// is no longer the one that fills up.
					listSelectedContacts = new ArrayList<>();
					if(xmppConnectionService == null)
						xmppConnectionService = XmppConnectionService.getInstance();

					boolean isAccountSet = false;
					if (xmppConnectionService != null && xmppConnectionService.accounts != null && xmppConnectionService.accounts.size() > 0) {
						isAccountSet = true;
					}

					// Without an XMPP account, mapping and refreshList are skipped; only the final
					// UI step runs.
					if (isAccountSet) {
						if (phonebookHash == null) {
							phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
						}

						if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
							for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
								try {
									Contact contact = null;
									// When a participant has both, the mobile wins as the map key,
									// but both keys go into selectedList. Example: email "a@x" and
									// mobile "123" give selectedList entries "a@x" and "+123", and
									// the key "+123".
									String selectedCont = "";
									boolean found = false;
									if (participantInfo != null) {
										if (participantInfo.getEmailId() != null && !participantInfo.getEmailId().trim().equals("") && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
											selectedList.add(participantInfo.getEmailId());
											selectedCont = participantInfo.getEmailId();
										}
										if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equals("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
											selectedCont = participantInfo.getMobileNumber();
											if (!selectedCont.startsWith("+")) {
												selectedCont = "+" + selectedCont;
											}
											selectedList.add(selectedCont);
										}
									}
									// Id 0 means the participant has no phone-book contact, so the
									// lookup is skipped and the else branch below builds a new
									// contact for it.
									if (participantInfo.getId() != 0) {
										contact = phonebookHash.get(participantInfo.getId());
										alreadyAddedContactIds.add(participantInfo.getId()+"");
										if (contact != null) {
											if (selectedCont != null && !selectedCont.trim().equals("")) {
												selectedListContacts.put(selectedCont, contact);
											}
										}
									}
									if (contact != null) {
										contact.isEdit = true;
										contact.isSelected = true;
										// isInCall mirrors the removal flag; the chip delete
										// button ignores contacts that carry it.
										if(disableRemoveParticipant)
											contact.isInCall=true;
										else
											contact.isInCall=false;
										// For a contact with several entries, the first entry
										// matching the participant's email, or whose number is
										// contained in the participant's number, gets the tick and
										// the chip; the parent stays ticked through its entry.
										if (contact.innerContacts.size() > 0) {
											for (Contact innerContact : contact.innerContacts) {
												if (innerContact.getEmails().size() > 0 && participantInfo.getEmailId() != null && participantInfo.getEmailId().length() > 0 && participantInfo.getEmailId().equals(innerContact.getEmails().get(0).getAddress())) {
													innerContact.isSelected = true;
													if(disableRemoveParticipant)
														innerContact.isInCall=true;
													else
														innerContact.isInCall=false;
													innerContact.setRegisteredEmailId(participantInfo.getEmailId());
													listSelectedContacts.add(innerContact);
													found=true;
													break;
												} else if (innerContact.getPhoneNumbers().size() > 0 && participantInfo.getMobileNumber().length() > 0 && Config.getNormNumberRenew(participantInfo.getMobileNumber()).contains(Config.getNormNumberRenew(innerContact.getPhoneNumbers().get(0).getNumber()))) {
													innerContact.isSelected = true;
													if(disableRemoveParticipant)
														innerContact.isInCall=true;
													else
														innerContact.isInCall=false;
													innerContact.setRegisteredMobile(participantInfo.getMobileNumber());
													listSelectedContacts.add(innerContact);
													found=true;
													break;
												}
											}
											// If no inner contact matches, a stand-in with the
											// parent's name and id 0 is added.
											if (!found) {
												contact.isSelected = false;
												Contact standIn = new Contact();
												standIn.addDisplayName(contact.getDisplayName());
												standIn.setId(0);
												standIn.isEdit = true;
												standIn.isInCall = contact.isInCall;
												standIn.setRegisteredEmailId(participantInfo.getEmailId());
												standIn.setRegisteredMobile(participantInfo.getMobileNumber());
												listSelectedContacts.add(standIn);
											}
										} else {
											// A contact without inner entries becomes the chip
											// itself, with the participant's email and mobile as
											// its registered values.
											contact.setRegisteredEmailId(participantInfo.getEmailId());
											contact.setRegisteredMobile(participantInfo.getMobileNumber());
											listSelectedContacts.add(contact);
										}
									} else {
										// Participant not found in the phone book: build an external contact for it
										String numToCheck = "";
										contact = new Contact();
										contact.addDisplayName(participantInfo.getName());
										contact.setId(participantInfo.getId());
										contact.setEnterpriseId(participantInfo.getEnterpriseId());
										if (participantInfo.getEmailId() != null && participantInfo.getEmailId().length() > 0) {
											contact.addEmailId(new Email(participantInfo.getEmailId(), Email.Type.HOME));
											contact.setRegisteredEmailId(participantInfo.getEmailId());
											numToCheck = participantInfo.getEmailId();
										}
										if (participantInfo.getMobileNumber().length() > 0) {
											String validNumber = participantInfo.getMobileNumber();
											if (!validNumber.startsWith("+")) {
												validNumber = "+" + validNumber;
											}
											numToCheck = validNumber;
											// A number without "+" is stored with "+" put in
											// front, and the raw number is passed as the third
											// argument.
											contact.addPhoneNumber(new PhoneNumber(validNumber, PhoneNumber.Type.HOME, participantInfo.getMobileNumber()));
											contact.setRegisteredMobile(validNumber);
										}
										contact.isEdit = true;
										contact.isSelected = true;
										if(disableRemoveParticipant)
											contact.isInCall=true;
										else
											contact.isInCall=false;
										selectedList.add(numToCheck);
										selectedListContacts.put(numToCheck, contact);
										listSelectedContacts.add(contact);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Posted to the UI thread because refreshList touches views and sends the
						// recent-contacts request.
						try{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshList();
									if (listSelectedContacts.size() > 0) {
										recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                        totalParticipants.setVisibility(View.VISIBLE);
									} else {
										recyclerViewSelectedParticipants.setVisibility(View.GONE);
                                        totalParticipants.setVisibility(View.GONE);
									}
                                    updateTotalParticipants();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Posted after the block above, so on the UI thread it runs second and shows
					// the list even while the recent request is still pending; the request's
					// callback hides the overlay again.
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									notifyChanges();
									main_layout.setVisibility(View.VISIBLE);
									progressLayout.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Synchronous form of the mapping in callOnBackendConnected, used when removal-disabled mode
	 * finds no chips. It clears the chip list and selectedList first, keeps the map's existing
	 * entries, and sets no isInCall flags.
	 */
	private static void mapContacts() {
		try {
			listSelectedContacts.clear();
			selectedList.clear();
			if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
				for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
					try {
						Contact contact = null;
						String selectedCont = "";
						if (participantInfo != null) {
							if (participantInfo.getEmailId() != null && !participantInfo.getEmailId().trim().equals("") && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
								selectedList.add(participantInfo.getEmailId());
								selectedCont = participantInfo.getEmailId();
							}
							if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equals("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
								selectedCont = participantInfo.getMobileNumber();
								if (!selectedCont.startsWith("+")) {
									selectedCont = "+" + selectedCont;
								}
								selectedList.add(selectedCont);
							}
						}
						if (participantInfo.getId() != 0) {
							contact = phonebookHash.get(participantInfo.getId());
							alreadyAddedContactIds.add(participantInfo.getId()+"");
							if (contact != null) {
								if (selectedCont != null && !selectedCont.trim().equals("")) {
									selectedListContacts.put(selectedCont, contact);
								}
							}
						}
						if (contact != null) {
							contact.isEdit = true;
							contact.isSelected = true;
                            boolean found = false;
							if (contact.innerContacts.size() > 0) {

								for (Contact innerContact : contact.innerContacts) {
									if (innerContact.getEmails().size() > 0 && participantInfo.getEmailId() != null && participantInfo.getEmailId().length() > 0 && participantInfo.getEmailId().equals(innerContact.getEmails().get(0).getAddress())) {
										innerContact.isSelected = true;
										innerContact.setRegisteredEmailId(participantInfo.getEmailId());
										listSelectedContacts.add(innerContact);
                                        found = true;
                                        break;
									} else if (innerContact.getPhoneNumbers().size() > 0 && participantInfo.getMobileNumber().length() > 0 && Config.getNormNumberRenew(participantInfo.getMobileNumber()).contains(Config.getNormNumberRenew(innerContact.getPhoneNumbers().get(0).getNumber()))) {
										innerContact.isSelected = true;
										innerContact.setRegisteredMobile(participantInfo.getMobileNumber());
										listSelectedContacts.add(innerContact);
                                        found = true;
                                        break;
									}
								}
                                // When no entry matched, the parent is unticked and a new contact
                                // with id 0 becomes the chip.
                                if(!found) {
                                    contact.isSelected = false;
                                    Contact standIn = new Contact();
                                    standIn.addDisplayName(contact.getDisplayName());
                                    standIn.setId(0);
                                    standIn.isEdit = true;
                                    standIn.setRegisteredEmailId(participantInfo.getEmailId());
                                    standIn.setRegisteredMobile(participantInfo.getMobileNumber());
                                    listSelectedContacts.add(standIn);
                                }
							} else {
								contact.setRegisteredEmailId(participantInfo.getEmailId());
								contact.setRegisteredMobile(participantInfo.getMobileNumber());
								listSelectedContacts.add(contact);
							}
						} else {
							// Participant not found in the phone book: build an external contact for it
							String numToCheck = "";
							contact = new Contact();
							contact.addDisplayName(participantInfo.getName());
							contact.setId(participantInfo.getId());
							contact.setEnterpriseId(participantInfo.getEnterpriseId());
							if (participantInfo.getEmailId() != null && participantInfo.getEmailId().length() > 0) {
								contact.addEmailId(new Email(participantInfo.getEmailId(), Email.Type.HOME));
								contact.setRegisteredEmailId(participantInfo.getEmailId());
								numToCheck = participantInfo.getEmailId();
							}
							if (participantInfo.getMobileNumber().length() > 0) {
								String validNumber = participantInfo.getMobileNumber();
								if (!validNumber.startsWith("+")) {
									validNumber = "+" + validNumber;
								}
								numToCheck = validNumber;
								contact.addPhoneNumber(new PhoneNumber(validNumber, PhoneNumber.Type.HOME, participantInfo.getMobileNumber()));
								contact.setRegisteredMobile(validNumber);
							}
							contact.isEdit = true;
							contact.isSelected = true;
							selectedList.add(numToCheck);
							selectedListContacts.put(numToCheck, contact);
							listSelectedContacts.add(contact);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears every tick in the phone book, including the inner entries, empties the chip list and
	 * redraws. selectedList and selectedListContacts are left as they are.
	 */
	private void unselectAll() {
		for (Map.Entry<Long, Contact> mapEntry : phonebookHash.entrySet())
		{
			Contact con = mapEntry.getValue();
			if (con.isSelected)
			{
				con.isSelected = false;
				if (con.innerContacts.size() > 0)
				{
					for (Contact innerContact : con.innerContacts)
					{
						if (innerContact.isSelected)
						{
							innerContact.isSelected = false;
						}
					}
				}
			}
		}

		if (listSelectedContacts != null)
		{
			listSelectedContacts.clear();
			updateView();
			notifyChanges();
            updateTotalParticipants();
        }
	}
    /**
     * Rebuilds an empty chip list from the phone-book flags. Ticked inner entries are added, and
     * the parent itself is added when its only entry is unticked; contains() keeps an object from
     * being added twice. The result is sorted before the redraw.
     */
    private void processAll() {
        if (listSelectedContacts == null || (listSelectedContacts != null && listSelectedContacts.size() == 0))
        {
            if (listSelectedContacts == null)
                listSelectedContacts = new ArrayList<>();
            if(phonebookHash!=null&&phonebookHash.size()>0) {
                for (Map.Entry<Long, Contact> mapEntry : phonebookHash.entrySet()) {
                    Contact con = mapEntry.getValue();
                    if (con.isSelected) {
                        if (con.innerContacts.size() > 0) {
                            for (Contact innerContact : con.innerContacts) {
                                if (innerContact.isSelected) {
                                    try {
                                        if (!listSelectedContacts.contains(innerContact))
                                            listSelectedContacts.add(innerContact);
                                    } catch (Exception e) {
                                    }
                                } else if (con.innerContacts.size() == 1) {
                                    try {
                                        if (!listSelectedContacts.contains(con))
                                            listSelectedContacts.add(con);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            try {
                                if (!listSelectedContacts.contains(con))
                                    listSelectedContacts.add(con);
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
     * Empties the recent lists, then asks the "getRecentContacts" service for ten entries. The
     * callback turns each usable user into a recent group, then always runs refreshListPost and
     * updateView, even when the response code was rejected or parsing failed.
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
                            List<Contact> nowConferContactsTmpList = new ArrayList<>();
                            List<String> nowInvitedContactNamesTmpList = new ArrayList<>();

                            JSONObject resultObj = new JSONObject(resultStr);

                            String status_ = "";
                            String status_txt = "";

                            if (resultObj.has("status"))
                            {
                                status_ = resultObj.getString("status");
                            }

                            // Only a "success" status is parsed; anything else shows the server's
                            // status_text in a warning dialog.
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

                                                    // An unparsable or missing user_id leaves 0, and the
                                                    // entry is skipped below.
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

                                                    // Fallback name used when first_name is missing,
                                                    // blank or "null".
                                                    String contactNameStr = "ABC";

                                                    if (nameStr != null && !nameStr.trim().equalsIgnoreCase("") && !nameStr.trim().equalsIgnoreCase("null"))
                                                    {
                                                        contactNameStr = nameStr;
                                                    }

                                                    boolean isMobile = false;
                                                    boolean isDataAvailable = false;

                                                    String mobileNumberStrTmp = "";

                                                    // Example: mobile "9876" becomes "+9876"; an email
                                                    // of "null" becomes "", and an entry with neither a
                                                    // mobile nor an email is skipped.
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
                                                        // An entry needs a positive id not seen yet in this
                                                        // refresh; the id is boxed, so contains compares
                                                        // Long values by equality.
                                                        if(user_id > 0 && !recentcontactIdList.contains(user_id))
                                                        {
                                                            Contact contactInnerModel = new Contact();
                                                            contactInnerModel.setDisplayName(contactNameStr);
                                                            contactInnerModel.setRegisteredMobile(mobileNumberStrTmp);
                                                            contactInnerModel.setRegisteredEmailId(emailIdStr);
                                                            contactInnerModel.setEnterpriseId(enterpriseIdStr);
                                                            contactInnerModel.setDepartmentId(departIdStr);
                                                            contactInnerModel.isRecent = true;

                                                            ArrayList<Contact> nfContactList = new ArrayList<>();


                                                            if (mobileNumberStrTmp != null && !mobileNumberStrTmp.trim().equalsIgnoreCase(""))
                                                            {
                                                                // The parent and its phone entry share this one
                                                                // number set.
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
                                                            // The parent gets one or two entries (number first,
                                                            // then email), all with the user's id. With two, the
                                                            // adapter reports children and a tap only expands
                                                            // the group; with one, tapping selects the parent
                                                            // itself.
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
                                                // Appended in the server's order, ahead of the
                                                // phone-book groups, by ExpandableContactAdapter.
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

                    // Runs for every response code, so the phone-book list is rebuilt even when
                    // the recent request failed.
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
     * Rebuilds the phone-book list. In audio mode a contact is included when PSTN is enabled or it
     * has an email or a phone; in any other mode nothing is added. It also adds the keys and ids
     * of the participants already in the call again, then copies the list into
     * list_searchedContacts, which updateView sorts afterwards.
     */
    private void refreshListPost() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        // The service's cached phone book is used first, and a synchronous build only when none is
        // cached.
        if (phonebookHash == null) {
            phonebookHash = xmppConnectionService.getPhoneBook();
        }
        if (phonebookHash == null) {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact modelContacts = entry.getValue();
            if (conf_type.equals("audio")) {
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
                            // A mobile without "+" is stored with it put in front, the same form
                            // used as the key in callOnBackendConnected.
                            if (mobileInfoModel.getMobileNumber() != null && !mobileInfoModel.getMobileNumber().trim().equals("") && !mobileInfoModel.getMobileNumber().trim().equalsIgnoreCase("null") ){
                                String tmpMobile = mobileInfoModel.getMobileNumber();
                                if(!tmpMobile.startsWith("+"))
                                {
                                    tmpMobile = "+"+tmpMobile;
                                }

                                selectedList.add(tmpMobile);

                            }
                        }
                        if (mobileInfoModel.getId() != 0)
                        {
                            Contact contact = phonebookHash.get(mobileInfoModel.getId());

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
        // list_searchedContacts is filled before listContacts is sorted, so it keeps the hash
        // order until updateView sorts it.
        list_searchedContacts.addAll(listContacts);
        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }

    /**
     * Alternate rebuild that rewrites the shared phone-book objects. Emails are stripped, numbers
     * with neither a number nor a normalized number are dropped, entries that have emails or no
     * numbers left are removed, and contacts with nothing reachable are skipped, as are
     * already-added contacts when removal is disabled.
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
                // The numbers are copied out, cleared and added back one by one, so the collection
                // is never changed while it is being iterated.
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
                    // The inner list is copied and cleared first, so the kept entries can be added
                    // back without changing the list being iterated.
                    ArrayList<Contact> contactListTmp = new ArrayList<>();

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


            // A contact is listed only if it kept a number of its own or at least one entry.
            if (modelContacts.getPhoneNumbers().size() <= 0 && (modelContacts.innerContacts == null || modelContacts.innerContacts.size() <= 0))
            {
                // nothing reachable for this contact
            }
            else
            {
                if (modelContacts.getId() == 574) {
                    Log.v("ddd", "ff");
                }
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

        list_searchedContacts.addAll(listContacts);

        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }


    /**
     * Parses the number with no default region, so only numbers in international "+" form parse; a
     * parse failure rejects the number. The national part is then parsed again under the region
     * that Config derives from the country code and checked with isValidNumber, and a toast names
     * the country when it fails. When no region is found, or the second parse throws, the number
     * is accepted.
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


            // Example: a parsed "+44..." yields the country code "44" and the national digits,
            // which are looked up and parsed again on their own.
            String countryCode = "" + number.getCountryCode();
            String contactNumberStr = "" + number.getNationalNumber();
            String countryName = Config.getCountryLocaleFromCode(countryCode);

            if (countryName != null && !countryName.trim().equals("")) {
                Phonenumber.PhoneNumber phn1 = phoneUtil.parse(contactNumberStr, countryName.toUpperCase());
                isValidNumber = phoneUtil.isValidNumber(phn1);
                if (isValidNumber) {

                } else {
                    // A Locale with an empty language and this region gives the country's display
                    // name in the default locale, which is used for the toast.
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
            System.err.println("NumberParseException was thrown: " + e.toString());
            isValidNumber = true;
        } catch (Exception e) {
            e.printStackTrace();
        } return isValidNumber;
    }

    /**
     * A non-empty registered mobile takes precedence, and the e-mail is then never looked at. Both
     * getters must return non-null, since length() is called on them. Both number paths record the
     * number in selectedList and selectedListContacts, where the rows look their ticks up; only the
     * privileged, fully validated path calls updateTotalParticipants. On any failure the checkbox is
     * left unchanged.
     */
    public void validateNumber_Contacts(final Context context, final ArrayList<Contact> listNowConferSelectedUsersRef, final Contact mobileInfoModel, final CheckBox checkBox) {
        if (mobileInfoModel.getRegisteredMobile().length() > 0) {
            // Privileged users need Config's format check and then the library check; a failure at
            // either step opens the dialog instead of adding.
            if (Config.hasInternationalPrivilege(context)) {
                if (Config.checkNumberFormatWithExtension(mobileInfoModel.getRegisteredMobile())) {
                    if (validateContactNumber(mobileInfoModel.getRegisteredMobile())) {
                        checkBox.setChecked(true);
                        mobileInfoModel.setSelected(true);
                        listNowConferSelectedUsersRef.add(mobileInfoModel);
                        notifyChanges();
                        updateTotalParticipants();
                        // The registered mobile also becomes a key in both structures, so the
                        // rows' map lookup ticks this contact.
                        selectedList.add(mobileInfoModel.getRegisteredMobile());
                        selectedListContacts.put(mobileInfoModel.getRegisteredMobile(), mobileInfoModel);

                    } else {
                        validInputNumberDialog_Contact(context, listNowConferSelectedUsersRef, mobileInfoModel, checkBox);
                    }
                } else {
                    validInputNumberDialog_Contact(context, listNowConferSelectedUsersRef, mobileInfoModel, checkBox);
                }

            } else {
                // Without the privilege, only Config's local-format check applies; a number that
                // looks international gets a permission toast, and anything else opens the dialog.
                if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, mobileInfoModel.getRegisteredMobile())) {
                    checkBox.setChecked(true);
                    mobileInfoModel.setSelected(true);

                    listNowConferSelectedUsersRef.add(mobileInfoModel);
                    selectedList.add(mobileInfoModel.getRegisteredMobile());
                    selectedListContacts.put(mobileInfoModel.getRegisteredMobile(), mobileInfoModel);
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


    /**
     * Full-screen dialog in which the user enters a country code and a number, for a contact whose
     * stored number failed validation. On success, the typed "+" form replaces the registered
     * mobile, the contact is added to the given list and to both key structures, and the tick is
     * set.
     */
    public void validInputNumberDialog_Contact(final Context ctx, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkBox) {

        final Dialog d = new Dialog(ctx, R.style.DialogFullScreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background with the dim flag cleared, so the screen behind is not
        // darkened.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wlp.gravity = Gravity.CENTER_VERTICAL;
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

        String tmpNumber = modelContacts.getRegisteredMobile();
        if (tmpNumber.startsWith("+")) {
            tmpNumber = tmpNumber.substring(1, tmpNumber.length()).replaceAll(" ", "");
        } else if (tmpNumber.startsWith("0")) {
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

        // Fields are checked in order: both must be non-blank, then Config.isValidCountryCode and
        // Config.isValidPhoneNo. Example: "91" and "12345" give "+9112345".
        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        String normlizeCountryCode = "+" + input_CountryCode_numbers.getText().toString() + input_number.getText().toString();

                        if (Config.isMobileValid(input_CountryCode_numbers.getText().toString(), input_number.getText().toString())) {
                            Log.v("", "");
                        } else {
                            Log.v("", "");
                        }

                        // Only privileged users can pass; without the privilege forwardEligible
                        // stays false and the tap ends with the valid-information toast.
                        if (Config.hasInternationalPrivilege(ctx)) {

                            if (Config.checkNumberFormatWithExtension(normlizeCountryCode)) {
                                boolean checkSelf = false;

                                checkSelf = Config.checkSelfUser(normlizeCountryCode);
                                if (checkSelf) {
                                    SafeToast.makeText(ctx, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {

                                    // The typed number is a duplicate when it is already a map
                                    // key, or when it equals a participant's number in the call
                                    // after "+" is put in front of that number.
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
                                                        forwardEligible = true;
                                                        alreadyInList = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Set after the loop whatever it found; alreadyInList
                                        // alone then decides whether the number is added.
                                        forwardEligible = true;
                                    } else {
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        forwardEligible = true;
                                        alreadyInList = true;
                                    }
                                }
                            } else {
                                // A number that failed the format check is not added, whatever its
                                // length.
                                if (normlizeCountryCode.length() < 4) {
                                    forwardEligible = false;
                                }
                            }
                        }

                        if (forwardEligible && !alreadyInList) {
                            // The library check can still reject the number for the region derived
                            // from the typed code; a parse error leaves the earlier result in
                            // place.
                            try {
                                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                String simCountry = Config.getCountryLocaleFromCode(country_code);
                                if (simCountry != null && !simCountry.trim().equals("")) {
                                    // an invalid number for the country keeps the contact from being added
                                    forwardEligible = phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(normlizeNumber, simCountry.toUpperCase()));
                                    if (!forwardEligible) {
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

                        if (forwardEligible && !alreadyInList) {

                            // The typed international form replaces the stored number and becomes
                            // the key in both structures.
                            modelContacts.setRegisteredMobile(normlizeCountryCode);
                            listSelectedMobileContacts.add(modelContacts);

                            modelContacts.setSelected(true);
                            checkBox.setChecked(true);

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
     * Posts the session and employee ids to "dialledContacts". On status 200 with success, each
     * recently dialled key is matched to the first contact in list_searchedContacts, and the
     * match, or its single matching entry, joins the recent list. Frequently dialled keys only
     * update the matched contacts' registered values. On any other status the recent list is
     * cleared and the field set to null.
     */
    public void fetchRecentContacts() {

        // Replacing the field is enough for ExpandableContactAdapter, which reads the outer field
        // on every call.
        listRecentContacts = new ArrayList<>();

        JSONObject obj = new JSONObject();
        try {
            SecuredSharedPreferences prefs= NowConferApplication.getSecuredSharedPreferences();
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
                                if (resultJson.opt("recently_dialled_list") != null && resultJson.getJSONObject("recently_dialled_list") != null) {
                                    JSONObject recently_dialled_list = resultJson.getJSONObject("recently_dialled_list");
                                    Iterator<?> keys = recently_dialled_list.keys();
                                    while (keys.hasNext()) {

                                        String number = (String) keys.next();
                                        JSONObject tmpObj = recently_dialled_list.getJSONObject(number);
                                        boolean alreadyFound = false;
                                        for (Contact tmpContact : list_searchedContacts) {
                                            if (tmpContact.innerContacts.size() >= 1) {
                                                Iterator<Contact> itr = tmpContact.innerContacts.iterator();
                                                while (itr.hasNext()) {

                                                    Contact inner_tmpContact = itr.next();
                                                    String tmpRegNumber = number;
                                                    // Keys containing "@" are compared with the entry's
                                                    // first email exactly; other keys are compared as
                                                    // numbers after Config.getNormNumber.
                                                    if (tmpRegNumber.contains("@")) {
                                                        if(inner_tmpContact.getEmails().size()>0){
                                                            String regMobile = inner_tmpContact.getEmails().get(0).getAddress();
                                                            if (number.equals(regMobile)) {
                                                                alreadyFound = true;
                                                                // A group with one entry joins the recent list as a
                                                                // whole; otherwise only the matching entry joins,
                                                                // with the dialled value stored as its registered
                                                                // value.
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
                                                            // A containment test, not equality: the dialled
                                                            // number's normalized form only has to include the
                                                            // contact's. Example: if the forms were "44123" and
                                                            // "123", they would match.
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

                                                // Stops at the first contact that matched, so each
                                                // dialled key adds at most one recent entry.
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

                                // The frequently dialled keys only update the matched contact's
                                // registered email or mobile; nothing is added to the recent list.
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

                                // The matches are appended to whatever adapterRecent's list
                                // already held, and a new adapter is built for recentListView.
                                listRecentSearchedContacts.addAll(listRecentContacts);

                                adapterRecent = new ExpandableContactAdapter(getActivity(), listRecentSearchedContacts);

                                recentListView.setAdapter(adapterRecent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    listRecentContacts.clear();
                    listRecentContacts = null;
                }
            }
        });
    }


    /**
     * Hides the soft keyboard through the focused view's window token; when nothing has focus,
     * nothing happens.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    /**
     * Syncs device contacts into the service's phone-book hash, then reloads the lists. The first
     * query takes only contacts changed since the "lastsyncmarker" preference when the first
     * account's roster already has contacts; if it finds nothing new, a full query follows.
     * Contacts whose ids are already in the hash are left alone, so existing objects keep their
     * flags.
     */
    public void initilizePhoneBookContactsNew() {
        try {
            main_layout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            syncContacts.clear();
            Query query = Contacts.getQuery();
            query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
            if ((xmppConnectionService.getAccounts().size() > 0) && (xmppConnectionService.getAccounts().get(0).getRoster().getContacts().size() != 0)) {
                query.whereGreaterThan(Contact.Field.Timestamp, sharedPrefs.getLong("lastsyncmarker", 0));
            }

            // Collect the contacts that are not yet in the phone book hash.
            List<Contact> result = query.find();
            for (Contact contact : result) {
                // Entries get their inner contacts built before they are stored, because groups,
                // summaries and selection all read innerContacts.
                if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                    syncContacts.add(contact);
                    xmppConnectionService.createInnerContacts(contact);
                    xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                }
            }

            if (syncContacts == null) {
                syncContacts = new ArrayList<Contact>();

            }
            // Nothing new since the last sync marker: fall back to a query over all contacts.
            if (syncContacts.size() == 0) {
                query = Contacts.getQuery();
                query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);

                result = query.find();
                for (Contact contact : result) {
                    if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                        syncContacts.add(contact);
                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                    }
                }
            }

            if (syncContacts.size() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
                    jsonObject.put("country_code", NowConferApplication.getSecuredSharedPreferences().getString("country_dialer", ""));
                    JSONArray array = new JSONArray();

                    for (Contact contact : syncContacts) {
                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);

                        try {
                            JSONObject object = new JSONObject();
                            object.put("name", contact.getDisplayName());
                            object.put("id", contact.getId());

                            JSONArray array_phone = new JSONArray();
                            JSONArray array_email = new JSONArray();
                            for (PhoneNumber p : contact.getPhoneNumbers()) {
                                if ((p.getNormalizedNumber() != null) && !(p.getNormalizedNumber().equals(""))) {
                                    array_phone.put(p.getNormalizedNumber());
                                } else if ((p.getNumber() != null)) {
                                    String temp = p.getNumber();
                                    temp = temp.replaceAll(" ", "");
                                    temp = temp.replaceAll("-", "");
                                    temp = temp.replaceAll("\\(", "");
                                    temp = temp.replaceAll("\\)", "");
                                    if (temp.length() > 7)
                                        array_phone.put(temp);
                                }

                            }
                            for (Email e : contact.getEmails()) {
                                array_email.put(e.getAddress());
                            }

                            object.put("phone", array_phone);
                            object.put("email", array_email);

                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        jsonObject.put("data", array);
                    }

                    // Runs only when something new was found, and sends the recent-contacts
                    // request again.
                    refreshList();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Shows the list again here; refreshList, when called above, shows the progress
            // overlay until its callback hides it.
            main_layout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Replaces the shown list with Config.filterParticipantsEnterprise's matches from the full
     * list. "No match" shows only for a non-empty query with no results; the list is hidden
     * whenever it is empty.
     */
    private void filterContacts(String query) {
        try {
            list_searchedContacts.clear();
            list_searchedContacts.addAll(Config.filterParticipantsEnterprise(query, listContacts));
            if (adapterContacts == null) {
                adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
                indexableleListView.setAdapter(adapterContacts);
            }
            adapterContacts.notifyDataSetChanged();
            if (list_searchedContacts.size() == 0) {
                if (query.length() > 0) {
                    no_match.setVisibility(View.VISIBLE);
                    indexableleListView.setVisibility(View.GONE);
                } else {
                    no_match.setVisibility(View.GONE);
                    indexableleListView.setVisibility(View.GONE);
                }
            } else {
                no_match.setVisibility(View.GONE);
                indexableleListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flat list adapter with alphabetic fast-scroll sections. With isMultipleContacts set, it
     * lists the entries of one contact inside an inner list. positionOpened marks the one row
     * whose inner list is open; getView hides the others.
     */
    public class AdapterParticipants extends BaseAdapter implements SectionIndexer {
        ArrayList<Contact> listContacts;
        Context context;
        boolean isMultipleContacts;
        int positionOpened = -1;

        public AdapterParticipants(Context context, ArrayList<Contact> listContacts, boolean isMultipleParticipants) {
            this.listContacts = listContacts;
            this.context = context;
            this.isMultipleContacts = isMultipleParticipants;
        }

        @Override
        public int getCount() {
            return listContacts.size();
        }

        @Override
        public Object getItem(int i) {
            return listContacts.get(i);
        }

        class ViewHolder {
            public TextView txtHeader, txtTitle, txtSummary, txtWebResource;
            public TextView txtMobileResource;
            public CheckBox checkbox;
            public ImageView imgPlus, imgMobileResource, imgWebResource;
            public android.widget.ListView innerListView;
            public LinearLayout layout_presence, linear_layout;
            View presenceLayout;
            public View clickableLayout;
        }

		/**
		 * Rebinds every view through findViewById on each call, because the holder starts empty
		 * and is only filled here.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			View view = null;

			if (convertView == null) {

				holder = new ViewHolder();

				if (isMultipleContacts) {

					view = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);

				} else {

					view = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);

				}

				view.setTag(holder);

			} else {

				view = convertView;

				holder = (ViewHolder) view.getTag();

			}
			try {

				final Contact contact = listContacts.get(position);

				holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);

				holder.presenceLayout = view.findViewById(R.id.presenceLayout);

				holder.txtTitle = (TextView) view.findViewById(R.id.name);

				holder.txtHeader = (TextView) view.findViewById(R.id.header);

				holder.txtSummary = (TextView) view.findViewById(R.id.summary_text);

				holder.innerListView = (ListView) view.findViewById(R.id.innerListView);

				holder.layout_presence = (LinearLayout) view.findViewById(R.id.presenceLayout);

				holder.txtMobileResource = (TextView) view.findViewById(R.id.resource_text_mobile);

				holder.txtWebResource = (TextView) view.findViewById(R.id.resource_text_web);

				holder.imgMobileResource = (ImageView) view.findViewById(R.id.resourceMobile);

				holder.imgWebResource = (ImageView) view.findViewById(R.id.resourceWeb);

				holder.imgPlus = (ImageView) view.findViewById(R.id.imgPlus);

				holder.linear_layout = (LinearLayout) view.findViewById(R.id.linear_layout);

				holder.clickableLayout = view.findViewById(R.id.clickableLayout);

				holder.checkbox.setVisibility(View.VISIBLE);

				holder.innerListView.setVisibility(View.GONE);

				if (position == positionOpened)
					holder.innerListView.setVisibility(View.VISIBLE);
				else
					holder.innerListView.setVisibility(View.GONE);

				// For a contact with several entries, the tick and the parent's flag are derived
				// from whether any entry is ticked.
				if (contact.innerContacts.size() > 1) {

					// A grouped contact counts as selected when any of its entries is selected
					boolean isExpand = false;
					for (Contact contact1 : contact.innerContacts) {

						isExpand = contact1.isSelected;
						if (isExpand)

							break;

					}
					contact.isSelected = isExpand;

					holder.checkbox.setChecked(isExpand);

				} else

					holder.checkbox.setChecked(contact.isSelected);

				if (contact.innerContacts.size() > 1) {

					updateSummaryText(holder.txtSummary, contact.innerContacts);

				} else {

					String number = "";

					if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {

						number = contact.getPhoneNumbers().get(0).getNumber();

					} else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {

						number = contact.getEmails().get(0).getAddress();

					}

					if (contact.isSelected) {

						SpannableString spanString = new SpannableString(number);

						holder.txtSummary.setText(spanString);

					} else

						holder.txtSummary.setText(number);

				}

				// The checkbox only shows state; taps go to clickableLayout's listener below.
				holder.checkbox.setClickable(false);

				// In the single-contact layout, ticked rows get the highlight color and show the
				// checkbox, and unticked rows hide it.
				if(!isMultipleContacts){
					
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
				
				final ViewHolder finalViewHolder = holder;

				// Runs the same checks as groupClickListener (audio permissions, limits, video
				// membership), then unticks or adds the contact. A contact with several entries
				// only toggles its inner list in either case.
				holder.clickableLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (conf_type.equals("audio")) {

							if (!sp.getBoolean("num_verified", false) && !(contact.getEmails().size() > 0)) {

								SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT)
										.show();

								return;

							} else {

								if (!isPSTNEnabled && !(contact.getEmails().size() > 0)) {

									SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();

									return;

								}

							}

						}

						if (!finalViewHolder.checkbox.isChecked()) {

							if (listSelectedContacts.size() >= maxParticipant) {

								SafeToast.makeText(context, "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call",
										Toast.LENGTH_SHORT).show();

								return;

							}
							
							if(disableRemoveParticipant){
								
								if(listPreviouslySelectedContacts!=null && listPreviouslySelectedContacts.size() >0 && ( listPreviouslySelectedContacts.size() + listSelectedContacts.size()) >=maxParticipant){
									
									SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call",
											Toast.LENGTH_SHORT).show();

									return;
								}
							}

						}

						if (conf_type.equals("video") && !finalViewHolder.checkbox.isChecked()) {

							if (!contact.isNowConferContact) {

								SafeToast.makeText(context, getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();

								return;

							}

						}

						if (finalViewHolder.checkbox.isChecked()) {

							if (contact.innerContacts.size() > 1) {

								showInnerListView(contact, finalViewHolder.checkbox, finalViewHolder.innerListView, position);

								return;

							} else {

								// Breaking right after the remove keeps the for-each from reading
								// the modified list again.
								for (Contact contact1 : listSelectedContacts) {

									if (contact1.getId() == contact.getId() && contact.isSelected) {

										listSelectedContacts.remove(contact1);

										contact.setSelected(false);

										break;

									}

								}

								// In the single-contact layout, unticking also forgets which row
								// was open.
								if (!isMultipleContacts)

									positionOpened = -1;

								finalViewHolder.checkbox.setChecked(false);

								updateTotalParticipants();

								updateSummaryText(finalViewHolder.txtSummary, contact.innerContacts);

							}

						} else {

							if (contact.innerContacts.size() > 1) {

								showInnerListView(contact, finalViewHolder.checkbox, finalViewHolder.innerListView, position);

								return;

							}

							if (contact.getPhoneNumbers().size() > 0 && contact.getPhoneNumbers().get(0).getNumber() != null) {

								if (Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {

									SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();

									return;

								}

							}

							if (contact.getEmails().size() > 0) {

								if (contact.getEmails().get(0).getAddress() != null) {

									if (Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {

										SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();

										return;

									}
								}

							}
							
							if(typeInCall){
								
								// Duplicate checks against listAlreadyAddedInCall by first email,
								// first phone number (through Config.checkIfAlreadyAdded) and
								// employee id.
								if(contact.getEmails().size() >0 && listAlreadyAddedInCall.contains(contact.getEmails().get(0).getAddress())){
									
									SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								
								
								if(contact.getPhoneNumbers().size() >0 && Config.checkIfAlreadyAdded(listAlreadyAddedInCall,contact.getPhoneNumbers().get(0))){
									
									SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								
								
								if(listAlreadyAddedInCall.contains(contact.getEmpId())){
									
									SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									
									return;
								}
							}
							

							// Example: entries A and B of one person, A ticked; tapping B first
							// removes A from the chips, so only B stays. The iterator's own remove
							// keeps the nested loop from throwing.
							if (isMultipleContacts) {

								// Only one entry of a multiple-contacts list may be selected at a time
								for (Contact contact1 : listContacts) {

									for (Iterator<Contact> iterator = (listSelectedContacts.iterator()); iterator.hasNext();) {

										Contact i = iterator.next();
										if (i.getId() == contact1.getId() && i.isSelected) {

											i.isSelected = false;

											iterator.remove();

										}
									}

								}

								notifyDataSetChanged();

								updateTotalParticipants();

								updateSummaryText(finalViewHolder.txtSummary, contact.innerContacts);

							}


							// The registered fields come from the first phone and first email,
							// falling back to "" so the length checks in validateNumber_Contacts
							// always get a string.
							if(contact.getPhoneNumbers()!=null && contact.getPhoneNumbers().size()>0 && contact.getPhoneNumbers().get(0).getNumber()!=null){

								String getMobileNum = contact.getPhoneNumbers().get(0).getNumber();

								contact.setRegisteredMobile(getMobileNum);
							}
							else{
								contact.setRegisteredMobile("");
							}

							if(contact.getEmails()!=null && contact.getEmails().size()>0 && contact.getEmails().get(0).getAddress()!=null){

								String getEmail = contact.getEmails().get(0).getAddress();

								contact.setRegisteredEmailId(getEmail);
							}
							else{
								contact.setRegisteredEmailId("");
							}



							// These calls go to this adapter's own validateNumber_Contacts, which
							// does not record keys in selectedList or selectedListContacts.
							if(contact.getPhoneNumbers().size() > 0){

								validateNumber_Contacts(getActivity(), listSelectedContacts, contact, finalViewHolder.checkbox);

							}else if(contact.getEmails().size() >0){

								validateNumber_Contacts(getActivity(), listSelectedContacts, contact, finalViewHolder.checkbox);

							}



							updateTotalParticipants();

						}

						notifyChanges();

					}

				});

				if (isMultipleContacts) {

					if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {

						holder.txtTitle.setText(contact.getPhoneNumbers().get(0).getNumber());

					} else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {

						holder.txtTitle.setText(contact.getEmails().get(0).getAddress());

					}

				} else {

					// The name is split at its first space and the first word is bolded. Example:
					// "Ann Lee" gives a bold "Ann"; "A B" has its space at index 1 and is bolded
					// as a whole.
					String displayName = contact.getDisplayName();

					int index = displayName.indexOf(" ");

					if (index > 1) {

						String firstName = displayName.substring(0, index);

						String secondName = displayName.substring(index, displayName.length());

						holder.txtTitle.setText(Html.fromHtml("<b>" + firstName + "</b>" + " " + secondName));

					} else {

						holder.txtTitle.setText(Html.fromHtml("<b>" + displayName + "</b>"));

					}

				}

				if (isMultipleContacts) {

					holder.txtHeader.setVisibility(View.GONE);

				} else {

					holder.txtHeader.setVisibility(View.VISIBLE);

					// Show the initial letter only on the first contact of each letter group
					if (position > 0) {

						// Shows the upper-cased first letter only when it differs from the
						// previous row's; other rows get an empty header that still takes up
						// space.
						if (!("" + listContacts.get(position - 1).getDisplayName().toUpperCase().charAt(0)).equalsIgnoreCase("" + contact.getDisplayName().toUpperCase().charAt(0))) {

							holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());

							holder.txtHeader.setVisibility(View.VISIBLE);

						} else {

							holder.txtHeader.setText("");

							holder.txtHeader.setVisibility(View.VISIBLE);
						}

					} else {

						holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());

						holder.txtHeader.setVisibility(View.VISIBLE);

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

			return view;

		}

		/**
		 * Adapter-local version of the outer validation. It has no library check on the number and
		 * records no keys, so the picked contact enters only the given list; anything that fails
		 * the checks goes to this adapter's own dialog.
		 */
		public void validateNumber_Contacts(Context context, ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, CheckBox checkbox) {

			if (modelContacts.getRegisteredMobile().length() > 0) {

				if (Config.hasInternationalPrivilege(context)) {

					if (Config.checkNumberFormatWithExtension(modelContacts.getRegisteredMobile())) {
						
						checkbox.setChecked(true);


						modelContacts.setSelected(true);

						listSelectedMobileContacts.add(modelContacts);

						notifyChanges();
						
						updateTotalParticipants();
					} else {

						validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);

					}
				} else {

					if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, modelContacts.getRegisteredMobile())) {

						checkbox.setChecked(true);

						modelContacts.setSelected(true);

						listSelectedMobileContacts.add(modelContacts);
						notifyChanges();

					} else if (Config.checkInternationalNumberFormatForError(context, modelContacts.getRegisteredMobile())) {
						SafeToast.makeText(context, context.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();

					} else {

						validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);

					}

				}

			} else if (modelContacts.getRegisteredEmailId().length() > 0 && Config.isValidEmailAddress(modelContacts.getRegisteredEmailId())) {

				checkbox.setChecked(true);

				modelContacts.setSelected(true);

				listSelectedMobileContacts.add(modelContacts);

				notifyChanges();

			} else {

				SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();

			}

		}

		/**
		 * Adapter-local international-format dialog that uses the system full-screen theme. Blank
		 * fields get inline errors. Only users with the international privilege and a number that
		 * passes Config's format check get through, after the self check; there is no duplicate
		 * check here.
		 */
		public void validInputNumberDialog_Contact(final Context context, final ArrayList<Contact> listSelectedMobileContacts,
				final Contact modelContacts, final CheckBox checkbox) {

			final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			Window window = dialog.getWindow();

			WindowManager.LayoutParams wlp = window.getAttributes();

			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			wlp.gravity = Gravity.CENTER_VERTICAL;

			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

			window.setAttributes(wlp);

			View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_inputnumber_new, null);

			dialog.setContentView(view);

			view.findViewById(R.id.txtName).setVisibility(View.GONE);

			final EditText nameInput = (EditText) view.findViewById(R.id.input_name);
			final EditText numberInput = (EditText) view.findViewById(R.id.input_number);
			TextView textView = (TextView) view.findViewById(R.id.short_text);

			TextView textView2 = (TextView) view.findViewById(R.id.txtHeader);

			textView2.setText("International Format");

			textView.setText("Enter the selected number " + "\"" + modelContacts.getRegisteredMobile() + "\"" + " in international format\n[+][Country Code][Phone Number]");

			final EditText countryCode = (EditText) view.findViewById(R.id.inputCountryCode);

			view.findViewById(R.id.input_email_id).setVisibility(View.GONE);

			view.findViewById(R.id.txtEmail).setVisibility(View.GONE);

			nameInput.setVisibility(View.GONE);

			Button buttonDone = (Button) view.findViewById(R.id.done);

			Button buttonCancel = (Button) view.findViewById(R.id.cancel);

			String num = modelContacts.getRegisteredMobile();

			if (num.startsWith("+")) {

				num = num.substring(1);

				num = num.replaceAll(" ", "");

			} else if (num.startsWith("0")) {

				if (num.startsWith("00")) {
					num = num.substring(2);
					num = num.replaceAll(" ", "");
				} else {
					num = num.substring(1);
					num = num.replaceAll(" ", "");
				}

			}

			buttonCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					hideKeyboard();

					dialog.dismiss();

				}
			});

			view.findViewById(R.id.imgBack).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();
				}
			});

			view.findViewById(R.id.btnDone).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String numberWithCountryCode = "";

					if (countryCode.getText().toString().trim().equals("")) {

						countryCode.setError("Enter country code");

						return;

					} else if (numberInput.getText().toString().trim().equals("")) {

						numberInput.setError("Enter phone number");

						return;

					} else {

						numberWithCountryCode = "+" + countryCode.getText().toString() + numberInput.getText().toString();

						boolean isValid = false;

						// Without the privilege isValid stays false, so the tap always ends with
						// the valid-information toast.
						if (Config.hasInternationalPrivilege(context)) {

							if (Config.checkNumberFormatWithExtension(numberWithCountryCode)) {

								isValid = true;

							} else {

								if (numberWithCountryCode.length() > 0)
									isValid = false;
							}

						} else {
							isValid = false;
						}

						if (isValid) {

							if (Config.checkSelfUser(numberWithCountryCode)) {

								SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();

								return;
							}

							// The typed "+" form replaces the stored number; nothing is written to
							// the key structures.
							modelContacts.setRegisteredMobile(numberWithCountryCode);

							listSelectedMobileContacts.add(modelContacts);

							modelContacts.setSelected(true);

							checkbox.setChecked(true);

							hideKeyboard();

							dialog.dismiss();

							notifyChanges();

							updateTotalParticipants();

						} else {

							SafeToast.makeText(context, context.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();

						}

					}

				}
			});

			dialog.show();

		}

    /**
     * Item ids are plain positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Toggles the inner list of a contact group, attaching a fresh inner adapter when it opens
    private void showInnerListView(final Contact contact, final CheckBox checkbox, android.widget.ListView innerListView, int position) {
        // Rebinding the rows then applies positionOpened, so only one inner list stays open at a
        // time.
        if (innerListView.getVisibility() == View.VISIBLE) {
            positionOpened = -1;
            innerListView.setVisibility(View.GONE);
            indexableleListView.invalidateViews();
            indexableleListView.refreshDrawableState();
            notifyDataSetChanged();
            notifyChanges();
        } else {
            positionOpened = position;
            innerListView.setVisibility(View.VISIBLE);
            innerAdapter = new AdapterParticipants(context, contact.innerContacts, true);
            innerListView.setAdapter(innerAdapter);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan for the first row whose name begins with the section's character. Section 0
     * ("#") matches names beginning with a digit 0 to 9, and section 3 matches "C" or "c". A
     * missing name returns 0, as does a section with no match.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String item = null;
                if(sectionIndex == 0){
                    // "#" section: first contact whose name starts with a digit
                    for (int j=0; j<=9; j++){
                        try {
                            item = listContacts.get(i).getDisplayName();
                        }catch (Exception e) {
                            item = null;
                        }
                        if (item == null) {
                            return 0;
                        }
                        if (("" + item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf("" + j).toString().toLowerCase())) {
                            return i;
                        }
                    }
                }else {
                    try {
                        item = listContacts.get(i).getDisplayName();
                    }catch (Exception e){
                        item = null;
                    }
                    if(item == null){
                        return 0;
                    }
                    if (("" + item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(sectionIndex)).toString().toLowerCase())) {
                        return i;
                    }
                }
            }
            return 0;
    }

    /**
     * 27 sections: "#" followed by A to Z.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    /**
     * One string per character of mSections, in the same order.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
    }

    /**
     * Two-part expandable adapter: the outer listRecentContacts first, read live, then the list
     * given at construction. recentCount is refreshed only in getGroupCount, and the other methods
     * subtract it to reach the second list. Groups report children only when a contact has more
     * than one entry.
     */
    public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {

        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Context context;
        ArrayList<Contact> listContacts;
        int recentCount = -1;


        public ExpandableContactAdapter(Context context, ArrayList<Contact> listContacts) {
            this.context = context;
            this.listContacts = listContacts;

        }

        // Recent contacts come first, followed by all contacts
        @Override
        public int getGroupCount() {
            recentCount = listRecentContacts.size();
            int groupCount = 0;
            groupCount += (listRecentContacts.size());
            groupCount += listContacts.size();
            return groupCount;
        }

        @Override
        public int getChildrenCount(int i) {
            // Example: with 2 recent contacts, group 4 maps to index 2 of listContacts. A single
            // entry reports 0 children, so its group cannot expand.
            int childrenCount;
            if (recentCount > 0 && listRecentContacts.size() - 1 >= i) {
                childrenCount = (listRecentContacts.get(i).innerContacts.size() > 1) ? listRecentContacts.get(i).innerContacts.size() : 0;
            } else {
                if (recentCount > 0) {
                    i = i - recentCount;
                }
                childrenCount = (listContacts.get(i).innerContacts.size() > 1) ? listContacts.get(i).innerContacts.size() : 0;
            }
            return childrenCount;
        }

        @Override
        public Contact getGroup(int i) {
            if (recentCount > 0 && listRecentContacts.size() - 1 >= i) {
                return listRecentContacts.get(i);
            } else {
                if (recentCount > 0) {
                    i = i - recentCount;
                }
                return listContacts.get(i);
            }
        }

        @Override
        public Contact getChild(int i, int j) {
            // The same split as getGroup, written as i < recentCount.
            if (recentCount > 0 && i < recentCount) {
                return listRecentContacts.get(i).innerContacts.get(j);
            } else {
                if (recentCount > 0) {
                    i = i - recentCount;
                }
                return listContacts.get(i).innerContacts.get(j);
            }
        }

        /**
         * Turns a group index into the flat list position and subtracts the first visible
         * position; for a group off screen, getChildAt returns null.
         */
        public View getGroupView(ExpandableListView expandableListView, int i) {
            long packedPos = ExpandableListView.getPackedPositionForGroup(i);
            int flatPos = expandableListView.getFlatListPosition(packedPos);
            int first = expandableListView.getFirstVisiblePosition();
            return expandableListView.getChildAt(flatPos - first);
        }

        /**
         * Binds a group row. The first recent row adds the collapsible header once, the first
         * phone-book row shows the "all" label, and names are bolded at their first space with
         * letter headers. The block after the binding decides the tick from selectedListContacts,
         * which overrides any tick set earlier in this method.
         */
        @Override
        public View getGroupView(int position, boolean b, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflate = LayoutInflater.from(context);
                convertView = inflate.inflate(R.layout.layout_directory_revisited, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Contact contact;

            if (position < recentCount) {
                contact = listRecentContacts.get(position);
                // Each recent contact's row view is recorded by its id for later use.
                recentViews.put(contact.getId(),convertView);
            } else {
                int newPos = position;
                if (recentCount > 0) {
                    newPos = newPos - recentCount;
                }
                contact = listContacts.get(newPos);
            }

            if(contact != null){
            try {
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
                holder.down_arrow = (ImageView)convertView.findViewById(R.id.down_arrow);
                holder.up_arrow = (ImageView)convertView.findViewById(R.id.up_arrow);
                holder.all_layout =  (LinearLayout)convertView.findViewById(R.id.all_layout);


                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.innerListView.setVisibility(View.GONE);

                // The header is added only while the list has none; the search receiver removes
                // it, so it comes back on the next unfiltered draw. The up arrow moves the recent
                // contacts aside and the down arrow puts them back.
                if (recentCount > 0 && position == 0) {
                    holder.recent_layout.setVisibility(View.GONE);
                    holder.all_layout.setVisibility(View.GONE);
                    holder.up_arrow.setVisibility(View.GONE);
                    holder.down_arrow.setVisibility(View.GONE);
                    if(indexableleListView.getHeaderViewsCount()== 0) {
                         recentLayout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_layout, null, false);
                        if(recentLayout != null){
                            indexableleListView.addHeaderView(recentLayout);
                            final ImageView up_arrow = (ImageView)recentLayout.findViewById(R.id.up_arrow);
                            final ImageView down_arrow = (ImageView)recentLayout.findViewById(R.id.down_arrow);
                            up_arrow.setVisibility(View.VISIBLE);
                            up_arrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    down_arrow.setVisibility(View.VISIBLE);
                                    up_arrow.setVisibility(View.GONE);
                                    //after clicking up arrow remove list from list view
                                    listRecentContactsRenew.clear();
                                    listRecentContactsRenew.addAll(listRecentContacts);
                                    listRecentContacts.clear();
                                    adapterContacts.notifyDataSetChanged();
                                }
                            });
                            down_arrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    up_arrow.setVisibility(View.VISIBLE);
                                    down_arrow.setVisibility(View.GONE);
                                    //after clicking down arrow put the hidden recent contacts back into the list
                                    listRecentContacts.addAll(listRecentContactsRenew);
                                    adapterContacts.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else if (position < recentCount) {
                    holder.recent_layout.setVisibility(View.GONE);
                    holder.all_layout.setVisibility(View.GONE);
                } else {
                    // The "all" label goes on the first phone-book row, which is group 0 without
                    // recent contacts and group recentCount otherwise.
                    if (recentCount == 0 && position == 0){
                        holder.recent_layout.setVisibility(View.GONE);
                        holder.all_layout.setVisibility(View.VISIBLE);
                    }else if(recentCount == position){
                        holder.recent_layout.setVisibility(View.GONE);
                        holder.all_layout.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.recent_layout.setVisibility(View.GONE);
                        holder.all_layout.setVisibility(View.GONE);
                    }
                }



                if (contact.innerContacts.size() > 1) {
                    boolean isSelected = false;
                    for (Contact contactInner : contact.innerContacts) {
                        isSelected = contactInner.isSelected;
                        if (isSelected) {
                            break;
                        }
                    }
                    contact.isSelected = isSelected;
                    holder.checkbox.setChecked(isSelected);
                } else {
                    holder.checkbox.setChecked(contact.isSelected);
                }

                if (contact.innerContacts.size() > 1) {
                    updateSummaryText(holder.txtSummary, contact.innerContacts);
                } else {
                    String summary = "";
                    if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {
                        summary = contact.getPhoneNumbers().get(0).getNumber();
                    } else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {
                        summary = contact.getEmails().get(0).getAddress();
                    }

                    // With no chips at all, a leftover flag on a single contact is cleared, so it
                    // is not shown as ticked.
                    if (contact.isSelected && (listSelectedContacts == null || listSelectedContacts.size() == 0)) {
                        (holder.checkbox).setChecked(false);
                        contact.isSelected = false;
                    }
                    if (contact.isSelected) {
                        SpannableString str = new SpannableString(summary);
                        holder.txtSummary.setText(str);
                    } else {
                        holder.txtSummary.setText(summary);
                    }
                }

                holder.checkbox.setClickable(false);

                if (!holder.checkbox.isChecked() && !contact.isSelected) {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
                } else {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.checkbox.setChecked(true);
                    contact.isSelected = true;
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                    holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
                }

                String title = contact.getDisplayName();
                int indexOf = title.indexOf(" ");

                if (indexOf > 1) {
                    String substring1 = title.substring(0, indexOf);
                    String substring2 = title.substring(indexOf, title.length());

                    holder.txtTitle.setText(Html.fromHtml("<b>" + substring1 + "</b> " + substring2));
                } else {
                    holder.txtTitle.setText(Html.fromHtml("<b>" + title + "</b>"));
                }

                holder.txtHeader.setVisibility(View.VISIBLE);
                // Recent rows get an empty letter header. Example: with 2 recent contacts, group 2
                // is phone-book index 0 and shows its letter, and group 3 compares its first
                // letter with index 0's.
                if (recentCount > 0 && position < recentCount) {
                    holder.txtHeader.setVisibility(View.VISIBLE);
                    holder.txtHeader.setText("");
                } else if (position > 0) {
                    if (recentCount > 0) {
                        position = position - recentCount;
                    }
                    if (position > 0) {
                        String pre = "" + (listContacts.get(position - 1).getDisplayName().toUpperCase()).charAt(0);
                        String next = "" + (contact.getDisplayName().toUpperCase()).charAt(0);
                        if (!pre.equalsIgnoreCase(next)) {
                            holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                            holder.txtHeader.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtHeader.setText("");
                            holder.txtHeader.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                        holder.txtHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                    holder.txtHeader.setVisibility(View.VISIBLE);
                }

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
        }
            // A contact counts as selected when one of its addresses or numbers maps to the same contact id
            try {
                boolean isMatch = false;
                if(contact != null && (selectedListContacts != null && selectedListContacts.size() > 0)){

                    if(contact.getEmails() != null && contact.getEmails().size() > 0){
                        for(Email email : contact.getEmails()){
                            if(email != null && email.getAddress() != null && !email.getAddress().trim().equalsIgnoreCase("") && selectedListContacts.containsKey(email.getAddress())){
                                Contact contactSelected = selectedListContacts.get(email.getAddress());
                                if(contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()){
                                    isMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                    if(!isMatch) {
                        if (contact.getRegisteredEmailId() != null && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("") && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredEmailId())) {
                            Contact contactSelected = selectedListContacts.get(contact.getRegisteredEmailId());
                            if (contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()) {
                                isMatch = true;
                            }
                        }
                    }

                    if(!isMatch){
                        if(contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0){
                            for(PhoneNumber phone : contact.getPhoneNumbers()){
                                if(phone != null && phone.getNormalizedNumber() != null && !phone.getNormalizedNumber().trim().equalsIgnoreCase("") && !phone.getNormalizedNumber().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(phone.getNormalizedNumber())){
                                    Contact contactSelected = selectedListContacts.get(phone.getNormalizedNumber());
                                    if(contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()){
                                        isMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if(!isMatch) {
                        if (contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equalsIgnoreCase("") && !contact.getRegisteredMobile().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredMobile())) {
                            Contact contactSelected = selectedListContacts.get(contact.getRegisteredMobile());
                            if (contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()) {
                                isMatch = true;
                            }
                        }
                    }
                }

                if(isMatch){
                    (holder.checkbox).setChecked(true);
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                    holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
                    contact.isSelected = true;
                }else {
                    (holder.checkbox).setChecked(false);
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

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Binds one entry of an expanded group and handles taps on it. Adding checks the same
		 * limits as the groups, looks for duplicates by key in selectedList, unticks any other
		 * picked entry of the same group, and calls the outer validateNumber_Contacts. Unticking
		 * is refused for participants already in the call while removal is disabled.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			ViewHolder holder;
			String contactName;
			String email;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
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
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.innerListView.setVisibility(View.GONE);
			Contact contactObj = getChild(groupPosition, childPosition);
			if (contactObj != null) {
				// Recent entries take their selection state from the shared selection map
				if (recentCount > 0 && groupPosition < recentCount) {
					contactObj.isSelected = false;
					try {
						if (contactObj.getRegisteredMobile() != null && !contactObj.getRegisteredMobile().trim().equalsIgnoreCase("") && selectedListContacts != null && selectedListContacts.size() > 0) {
							if (selectedListContacts.containsKey(contactObj.getRegisteredMobile())) {
								Contact contactTemp = selectedListContacts.get(contactObj.getRegisteredMobile());
								if (contactTemp != null && contactObj.getId() == contactTemp.getId()) {
									contactObj.isSelected = true;
								}
							}
						}
						if (contactObj.getRegisteredEmailId() != null && !contactObj.getRegisteredEmailId().trim().equalsIgnoreCase("") && selectedListContacts != null && selectedListContacts.size() > 0) {
							if (selectedListContacts.containsKey(contactObj.getRegisteredEmailId())) {
								Contact contactTemp = selectedListContacts.get(contactObj.getRegisteredEmailId());
								if (contactTemp != null && contactObj.getId() == contactTemp.getId()) {
									contactObj.isSelected = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			holder.innerListView.setVisibility(View.GONE);
			holder.txtSummary.setVisibility(View.GONE);

			holder.checkbox.setChecked(contactObj.isSelected);
			holder.checkbox.setClickable(false);
			holder.txtHeader.setVisibility(View.GONE);
			// The title is the entry's first number, or its first email when it has no number.
			if (contactObj != null) {
				if (contactObj.getPhoneNumbers().size() > 0 && !contactObj.getPhoneNumbers().get(0).getNumber().equals("")) {
					contactName = contactObj.getPhoneNumbers().get(0).getNumber();
					holder.txtTitle.setText(contactName);

				} else if (contactObj.getEmails().size() > 0 && !contactObj.getEmails().get(0).getAddress().equals("")) {
					email = contactObj.getEmails().get(0).getAddress();
					holder.txtTitle.setText(email);

				}
			}
			final ViewHolder holder2 = holder;
			final Contact contact = contactObj;
			holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (conf_type.equals("audio")) {
						if (!sp.getBoolean("num_verified", false) && contact.getEmails().size() <= 0) {
							SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
							return;
						} else if (!isPSTNEnabled && contact.getEmails().size() <= 0) {
							SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if (!holder2.checkbox.isChecked()) {
						if (listSelectedContacts.size() >= maxParticipant) {
							SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a audio call", Toast.LENGTH_SHORT).show();
							return;
						} else if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
							if ((listPreviouslySelectedContacts.size() + listSelectedContacts.size()) >= maxParticipant) {
								SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					if (conf_type.equals("video") && !holder2.checkbox.isChecked() && !contact.isNowConferContact) {
						SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
						return;
					}
					if (!holder2.checkbox.isChecked()) {
						if (contact.getPhoneNumbers().size() > 0) {
							if (contact.getPhoneNumbers().get(0).getNumber() != null) {
								if (Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {
									SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						if (contact.getEmails().size() > 0) {
							if (contact.getEmails().get(0).getAddress() != null) {
								if (Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {
									SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						// Duplicates are found by key in selectedList; a new email key is recorded
						// in both structures before validation runs.
						if (typeInCall) {
							if (contact.getEmails().size() > 0) {
								if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
									SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								selectedList.add(contact.getEmails().get(0).getAddress());
								selectedListContacts.put(contact.getEmails().get(0).getAddress(), contact);
							}
							if (contact.getPhoneNumbers().size() > 0) {
								if (selectedList.contains(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
									SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								if (Config.checkIfAlreadyAdded(selectedList, contact.getPhoneNumbers().get(0))) {
									SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}

							}
							if (listAlreadyAddedInCall.contains(contact.getEmpId())) {
								SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Recent groups' entries share the user's id, so removing picks with a
						// matching id unticks any other entry of that user, and the keys of each
						// removed pick are dropped too.
						if (recentCount > 0 && groupPosition < recentCount) {
							for (Contact contact123 : listRecentContacts.get(groupPosition).innerContacts) {
								for (Iterator<Contact> it = listSelectedContacts.iterator(); it.hasNext(); ) {
									Contact listContact = it.next();
									if (listContact.getId() == contact123.getId()) {
										if (listContact.isSelected) {
											listContact.isSelected = false;
											it.remove();
											if (listContact.getEmails().size() > 0) {
												if (selectedList.contains(listContact.getEmails().get(0).getAddress())) {
													selectedList.remove(listContact.getEmails().get(0).getAddress());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getEmails().get(0).getAddress()));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (selectedListContacts.containsKey(listContact.getEmails().get(0).getAddress()))
													selectedListContacts.remove(listContact.getEmails().get(0).getAddress());


											}
											if (listContact.getPhoneNumbers().size() > 0 ) {
												if(selectedList.contains(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
												{
													selectedList.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0).getNormalizedNumber()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
														selectedListContacts.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
												}
												else if (Config.checkIfAlreadyAdded(selectedList, listContact.getPhoneNumbers().get(0))) {
													selectedList.remove(listContact.getRegisteredMobile());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getRegisteredMobile()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getRegisteredMobile()))
														selectedListContacts.remove(listContact.getRegisteredMobile());
												} else if ((listContact.getRegisteredMobile() != null && !listContact.getRegisteredMobile().trim().equals(""))) {
													if (selectedListContacts.containsKey(listContact.getRegisteredMobile())) {
														selectedListContacts.remove(listContact.getRegisteredMobile());
														if (selectedList.contains(listContact.getRegisteredMobile())) {
															selectedList.remove(listContact.getRegisteredMobile());
															try {
																selectedList.removeAll(Collections.singleton(listContact.getRegisteredMobile()));
															} catch (Exception e) {
																e.printStackTrace();
															}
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
										}
									}
								}
							}
						} else {
							// Converts the group position to a phone-book index, the same offset
							// used by getGroup.
							int recentCount_temp = groupPosition;
							if (recentCount > 0) {
								recentCount_temp = groupPosition - recentCount;
							}
							for (Contact contact123 : listContacts.get(recentCount_temp).innerContacts) {
								for (Iterator<Contact> it = listSelectedContacts.iterator(); it.hasNext(); ) {
									Contact listContact = it.next();
									if (listContact.getId() == contact123.getId()) {
										if (listContact.isSelected) {
											listContact.isSelected = false;
											it.remove();
											if (listContact.getEmails().size() > 0) {
												if (selectedList.contains(listContact.getEmails().get(0).getAddress())) {
													selectedList.remove(listContact.getEmails().get(0).getAddress());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getEmails().get(0).getAddress()));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (selectedListContacts.containsKey(listContact.getEmails().get(0).getAddress()))
													selectedListContacts.remove(listContact.getEmails().get(0).getAddress());

											}
											if (listContact.getPhoneNumbers().size() > 0) {
												if(selectedList.contains(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
												{
													selectedList.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0).getNormalizedNumber()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
														selectedListContacts.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
												}
												else if (Config.checkIfAlreadyAdded(selectedList, listContact.getPhoneNumbers().get(0))) {
													selectedList.remove(listContact.getRegisteredMobile());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getRegisteredMobile()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getRegisteredMobile()))
														selectedListContacts.remove(listContact.getRegisteredMobile());
												} else if ((listContact.getRegisteredMobile() != null && !listContact.getRegisteredMobile().trim().equals(""))) {
													if (selectedListContacts.containsKey(listContact.getRegisteredMobile())) {
														selectedListContacts.remove(listContact.getRegisteredMobile());
														if (selectedList.contains(listContact.getRegisteredMobile())) {
															selectedList.remove(listContact.getRegisteredMobile());
															try {
																selectedList.removeAll(Collections.singleton(listContact.getRegisteredMobile()));
															} catch (Exception e) {
																e.printStackTrace();
															}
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
										}
									}
								}
							}
						}
						// ExpandableContactAdapter has no validateNumber_Contacts of its own, so
						// the calls below go to the outer method.
						updateTotalParticipants();
						updateSummaryText(holder2.txtSummary, contact.innerContacts);

						// The entry's first number and email become its registered values, with ""
						// when missing, before validation.
						if (contact != null) {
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

						if (contact.getPhoneNumbers().size() > 0) {
							validateNumber_Contacts(getActivity(), listSelectedContacts, contact,holder2.checkbox);
						} else if (contact.getEmails().size() > 0) {
							validateNumber_Contacts(getActivity(), listSelectedContacts, contact,holder2.checkbox);
						}
						updateTotalParticipants();
					} else {
						// Participants already in the call cannot be removed when removal is disabled
						boolean isAvailable = false;
						if (contact != null) {
							if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
								for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
									if (contact.getRegisteredEmailId() != null && !contact.getRegisteredEmailId().trim().equals("") && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("null")) {
										if (participantInfo.getEmailId() != null && !participantInfo.getEmailId().trim().equalsIgnoreCase("") && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
											if (contact.getRegisteredEmailId().equals(participantInfo.getEmailId())) {
												isAvailable = true;
												break;
											}
										}
									}
									// A participant's number matches as is, or with "+" put in
									// front when it lacks one.
									if (contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals("") && !contact.getRegisteredMobile().trim().equalsIgnoreCase("null")) {
										if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
											String mobileNumber = participantInfo.getMobileNumber();

											if (contact.getRegisteredMobile().equals(participantInfo.getMobileNumber())) {
												isAvailable = true;
												break;
											} else if (!mobileNumber.startsWith("+")) {
												mobileNumber = "+" + mobileNumber;
											}

											if (mobileNumber.equals(contact.getRegisteredMobile())) {
												isAvailable = true;
												break;
											}
										}
									}
								}
							}
						}


						if (isAvailable) {
							return;
						}
						if (!isAvailable) {
							// Breaking right after the list's own remove keeps the iterator from
							// reading the modified list again.
							for (Iterator<Contact> it = listSelectedContacts.iterator(); it.hasNext(); ) {

								Contact listContact = it.next();
								if (listContact.getId() == contact.getId() &&
										contact.isSelected) {
									listSelectedContacts.remove(listContact);
									contact.setSelected(false);
									contact.isSelected = false;
									if (listContact.getEmails().size() > 0) {
										if (selectedList.contains(listContact.getEmails().get(0).getAddress())) {
											selectedList.remove(listContact.getEmails().get(0).getAddress());
											try {
												selectedList.removeAll(Collections.singleton(listContact.getEmails().get(0).getAddress()));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if (selectedListContacts.containsKey(listContact.getEmails().get(0).getAddress()))
											selectedListContacts.remove(listContact.getEmails().get(0).getAddress());

									}
									if (listContact.getPhoneNumbers().size() > 0) {
										if (selectedList.contains(listContact.getPhoneNumbers().get(0).getNormalizedNumber())) {
											selectedList.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
											try {
												selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0).getNormalizedNumber()));
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
												selectedListContacts.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());

										} else if (Config.checkIfAlreadyAdded(selectedList, listContact.getPhoneNumbers().get(0))) {
											selectedList.remove(listContact.getRegisteredMobile());
											try {
												selectedList.removeAll(Collections.singleton(listContact.getRegisteredMobile()));
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (selectedListContacts.containsKey(listContact.getRegisteredMobile()))
												selectedListContacts.remove(listContact.getRegisteredMobile());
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
									break;
								}
							}
							holder2.checkbox.setChecked(false);
							updateTotalParticipants();
							updateSummaryText(holder2.txtSummary, contact.innerContacts);
						}
					}
					notifyChanges();
				}

			});
			try {
				if (contactObj != null && (contactObj.isNowConferContact || (contactObj.getEmpId() != null && !contactObj.getEmpId().trim().equals("")))) {
					holder.imgPlus.setVisibility(View.GONE);
				} else {
					holder.imgPlus.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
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
		 * Children cannot be selected by the list itself; their clickableLayout listener does the
		 * work.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * i runs over all group positions, recent ones included, but indexes listContacts
		 * directly; an index past its end leaves the name null and returns 0. Section 0 matches
		 * names beginning with a digit, and every other section its letter.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getGroupCount(); i++) {
				String item;
				if (section == 0) {
					for (int k = 0; k <= 9; k++) {
						String item12 = null;
						try {
							item12 = listContacts.get(i).getDisplayName();
						} catch (Exception e) {
						}
						if (item12 == null) {
							return 0;
						}
						if (String.valueOf(item12.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(k).toString().toLowerCase())) {
							return i;

						}
					}
				} else {
					item = null;
					try {
						item = listContacts.get(i).getDisplayName();
					} catch (Exception e) {
					}
					if (item == null) {
						return 0;
					}
					if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase())) {
						return i;
					}
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		/**
		 * Every position reports section 0.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Shared by group and child rows; getGroupView also fills the header and arrow fields.
		 */
		class ViewHolder {
			public CheckBox checkbox;
			public TextView txtTitle, txtHeader, txtSummary;
			public ImageView down_arrow, up_arrow;
			public ListView innerListView;
			public LinearLayout all_layout, recent_layout;
			View presenceLayout;
			public LinearLayout layout_presence, linear_layout;
			public TextView txtMobileResource;
			public TextView txtWebResource;
			public ImageView imgWebResource;
			public ImageView imgMobileResource;
			public ImageView imgPlus;
			public View clickableLayout;
		}
	}

    /**
     * Gives EnterpriseDirectoryFragment this fragment's current selection before a chip is removed
     * through it or after one is removed here. Its own copy is renewed only on a change of tab, and
     * after each change it hands its selection back to this fragment (updateList), so an older copy
     * would drop the picks made here since, or bring back the one removed.
     */
    private static void shareSelection() {
        // New collections are handed over, so later changes in either fragment do not reach the
        // other's copy.
        EnterpriseDirectoryFragment.setSelectedContactsRenew(new ArrayList<Contact>(listSelectedContacts));
        EnterpriseDirectoryFragment.setSelectedListContactsRenew(new LinkedHashMap<String, Contact>(selectedListContacts));
    }

    /**
     * Chip strip for listSelectedContacts, read from the static field on every call; each chip's
     * delete button removes that pick.
     */
    public class RecyclerAdapterSelectedParticipants extends RecyclerView.Adapter<RecyclerAdapterSelectedParticipants.MyViewHolder> {


        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_delete;
            ImageView iv_image;
            LinearLayout layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.name);
                iv_delete = (ImageView) itemView.findViewById(R.id.delete_selected);
                iv_image = (ImageView) itemView.findViewById(R.id.image);
                layout = (LinearLayout) itemView.findViewById(R.id.linearlayout);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_selected_participants, parent, false);
            MyViewHolder holder = new MyViewHolder(itemview);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Contacts with id 0 get a strike-through name; other chips clear that flag, since
            // recycled views keep their paint flags.
            final Contact c = listSelectedContacts.get(position);
            if (c != null) {
                holder.tv_name.setText(c.getDisplayName());
                if (c.getId() == 0) {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chips marked isInCall ignore the tap. Directory picks (not recent,
                        // positive id, real enterprise id) are handed to
                        // EnterpriseDirectoryFragment after shareSelection; other positive ids are
                        // removed here with their keys; id-0 chips are removed by position.
                        if (!c.isInCall) {
                            if (!c.isRecent && c.getId() > 0 && c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) {
                                shareSelection();
                                EnterpriseDirectoryFragment.updateSelectedContacts(c);
                            } else {
                                if (c.getId() > 0) {
                                    Iterator<Contact> iterator = listSelectedContacts.iterator();
                                    while (iterator.hasNext()) {
                                        Contact contact = iterator.next();
                                        // The first chip with the same positive id is removed; its
                                        // phone-book copy is unticked unless it is a directory
                                        // contact, and a missing copy only prints the exception.
                                        if ((contact != null) && (contact.getId() > 0) && (c.getId() > 0) && (contact.getId() == (c.getId()))) {
                                            c.setSelected(false);
                                            try {
                                                if ((c.getId() != 0) && (c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
                                                    c.isSelected = false;
                                                } else if (c.getId() != 0) {
                                                    phonebookHash.get(c.getId()).isSelected = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            iterator.remove();
                                            if (contact.getEmails().size() > 0) {
                                                if (selectedListContacts.containsKey(contact.getEmails().get(0).getAddress())) {
                                                    selectedListContacts.remove(contact.getEmails().get(0).getAddress());
                                                }
                                                if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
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
                                                } else if (contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(contact.getRegisteredMobile())) {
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
                                            // The new selection is handed to the directory
                                            // fragment before the redraw, so its copy does not
                                            // bring back the chip just removed.
                                            shareSelection();
                                            updateTotalParticipants();
                                            notifyChanges();
                                            break;
                                        }
                                    }
                                } else {
                                    try {
                                        ArrayList<Contact> temp = new ArrayList<>();
                                        temp.addAll(listSelectedContacts);
                                        // position is the one captured when this chip was bound.
                                        // Example: 3 chips and position 2 remove the third; a
                                        // position past the end removes nothing.
                                        if (temp.size() >= (position + 1)) {
                                            temp.remove(position);
                                        }

                                        listSelectedContacts.clear();
                                        listSelectedContacts.addAll(temp);
                                        updateTotalParticipants();
                                        notifyChanges();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                });
            }

        }

        /**
         * Always the live size of the static chip list.
         */
        @Override
        public int getItemCount() {
            return listSelectedContacts.size();
        }
    }

}
