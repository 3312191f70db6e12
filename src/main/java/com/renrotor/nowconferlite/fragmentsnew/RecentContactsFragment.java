/*
 * Lets the user pick conference participants from a list of recent contacts and hands the picks
 * back to the hosting activity. onCreateView resets the shared static selection state and starts a
 * background load that marks participants named in the launching intent, then posts refreshList
 * and updateView to the UI thread to fill the expandable list. Row taps run through
 * groupClickListener or the child and row listeners. These apply gate checks, record email and
 * number keys for duplicate detection, and validate through validateNumber_Contacts, possibly via
 * an international-format dialog. notifyChanges then brings the list, the strip of picked
 * participants and the add button in line with the picks.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.balysv.materialripple.MaterialRippleLayout;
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
import com.renrotor.nowconferlite.utils.ExpandableListView_Indexable;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utilsnew.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most selection state sits in public static fields, so it outlives a single fragment instance and
 * is visible to other classes; onCreateView therefore clears it before each use, and the tap
 * handlers, the strip adapter and the load thread all read and write the same lists.
 */
public class RecentContactsFragment extends Fragment {
    public String TAG = "AllContactFragment";
    private static final String LOGTAG = "AllContactFragment";
    ExpandableContactAdapter adapterContacts ;
    /**
     * Upper bound on listSelectedContacts, checked only when a tap would add a pick; at the bound
     * the tap is refused with a toast naming the limit and the call type.
     */
    public static int maxParticipant = Config.LARGE_NUMBER;
    /**
     * Current picks in the order they were made. The strip adapter reads this field on every bind
     * and count, so each add or remove must be followed by notifyChanges to keep the strip, count
     * label and add button in step.
     */
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<>();
    public static ArrayList<String> contactNames = new ArrayList<>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<>();
    /**
     * Phone book keyed by contact id, taken from the connection service. refreshList builds rows
     * from it, callOnBackendConnected resolves earlier participants through it, and the strip's
     * delete handler clears flags on it.
     */
    public static ConcurrentHashMap<Long, Contact> phonebookHash;
    /**
     * listContacts holds every row built by refreshList. list_searchedContacts is the subset
     * currently shown; the expandable adapter is bound to that list object, so filtering and
     * refreshing replace its contents rather than the reference.
     */
    public static ArrayList<Contact> listContacts = new ArrayList<>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    /**
     * Participants already in the conference, read from the launching intent's
     * alreadyAddedParticipants extra; null when the extra is absent, which callOnBackendConnected
     * allows for.
     */
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();
    /**
     * Contact ids of those participants stored as decimal strings, e.g. id 42 is kept as "42";
     * refreshList compares against temp.getId()+"" in the same form.
     */
    public static List<String> alreadyAddedContactIds = new ArrayList<>();
    /**
     * When true, adds run the duplicate checks against selectedListContacts, selectedList and
     * listAlreadyAddedInCall before validation.
     */
    public static boolean typeInCall =  true ;
    private ArrayList<ParticipantInfo> listSelectedPartcipants = new ArrayList<ParticipantInfo>();
    private ArrayList<ParticipantInfo> listSelectedPartcipantsRenew = new ArrayList<ParticipantInfo>();
    /**
     * Keys of picked people as strings: email addresses and phone numbers. selectedListContacts
     * maps the same keys to the Contact that claimed them, so an add can tell whether a key
     * already belongs to a contact with another id.
     */
    public static ArrayList<String> selectedList = new ArrayList<>();
    public static HashMap<String, Contact> selectedListContacts = new HashMap<>();
    private ArrayList<Contact> listRecentContacts = new ArrayList<>();
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<>();

    private Button add_participant_btn;
    public static TextView totalParticipants;
    /**
     * Read from secured preferences in onCreateView, defaulting to true; when false, audio picks
     * are limited to contacts that have an email.
     */
    public static boolean isPSTNEnabled;
    public static TextView createGroupTextView;

    ExpandableListView indexableleListView;
    ExpandableListView recentListView;
    List<Contact> syncContacts = new ArrayList<>();

    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver searchAllContactsBR;
    private BroadcastReceiver unselectAllContactsBR;
    /**
     * Call type that picks the gates in every tap handler: "audio" applies the verification and
     * PSTN checks, "video" admits only contacts flagged isNowConferContact.
     */
    String conf_type = "audio";

    /**
     * Connection service instance taken when the fragment is constructed; callOnBackendConnected
     * needs it non-null with at least one account to load anything.
     */
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    /**
     * Identifiers already in the call. Email addresses, numbers and employee ids are all looked up
     * in this one list during adds.
     */
    ArrayList<String> listAlreadyAddedInCall = new ArrayList<>();
    /**
     * Secured preferences that supply pstnEnabled and num_verified to the gates.
     */
    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

    TextView no_match = null ;
    TextView no_contacts = null;
    public static RecyclerView recyclerViewSelectedParticipants;
    private LinearLayoutManager mLayoutManager;
    RecyclerAdapterSelectedParticipants recyclerAdapter;
    /**
     * Set from the addParticipants intent extra; notifyChanges shows the add button only in this
     * mode and only when there are picks.
     */
    boolean addParticipants = false;
    ExpandableContactAdapter adapterRecent;
    /**
     * Adapter of the most recently opened inline number list; notifyChanges refreshes it so its
     * check marks follow changes made elsewhere.
     */
    AdapterParticipants innerAdapter;


    public RecentContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the screen and starts loading. The load thread starts before the views below are
     * looked up; this works because its UI work is posted with runOnUiThread, so it runs on the
     * main thread only after this method has returned and every field it touches is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_contact, container, false);
        // Intent extras set the mode: addParticipants shows the add button,
        // alreadyAddedParticipants seeds the picks, and disableRemoval keeps existing participants
        // out of both the strip and the list.
        addParticipants = getActivity().getIntent().getBooleanExtra("addParticipants",false);
        listPreviouslySelectedContacts  = getActivity().getIntent().getParcelableArrayListExtra("alreadyAddedParticipants");
        try{
            disableRemoveParticipant = getActivity().getIntent().getBooleanExtra("disableRemoval",false);
        }catch (Exception e) {
            disableRemoveParticipant = false;
        }
        // Contacts picked on an earlier visit keep isSelected set because the lists and phone-book
        // objects are shared; clearing the flag on each pick and its inner entries stops old check
        // marks from showing again.
        if(listSelectedContacts != null && listSelectedContacts.size() > 0) {
            for(Contact contactModel : listSelectedContacts) {
                if(contactModel.isSelected) {
                    contactModel.isSelected = false;
                    if(contactModel.innerContacts.size() > 0 ) {
                        for(Contact contactModel1 : contactModel.innerContacts) {
                            if (contactModel1.isSelected) {
                                contactModel1.isSelected = false;
                            }
                        }
                    }
                }
            }
        }
        // All four selection collections are emptied before the background load refills them from
        // the intent, so nothing from a previous screen leaks into this one.
        listSelectedContacts.clear();
        selectedList.clear();
        selectedListContacts.clear();
        alreadyAddedContactIds.clear();
        callOnBackendConnected();

        isPSTNEnabled = sp.getBoolean("pstnEnabled",true);

        no_match = (TextView) view.findViewById(R.id.no_match);
        no_contacts = (TextView) view.findViewById(R.id.no_contacts);
        // The adapter holds list_searchedContacts itself, so later clear and addAll on that list
        // followed by notifyDataSetChanged update the rows without rebinding.
        adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
        indexableleListView = (ExpandableListView) view.findViewById(R.id.expand_lv);;


        add_participant_btn = (Button) view.findViewById(R.id.add_conferenceBtn);
        totalParticipants = (TextView) view.findViewById(R.id.total_participants);

        createGroupTextView = (TextView) view.findViewById(R.id.createGroupTextView);;

        recyclerViewSelectedParticipants = (RecyclerView) view.findViewById(R.id.recycler_view);;


       // Horizontal strip of chips for listSelectedContacts; notifyChanges scrolls it to the
       // newest chip after each change.
       recyclerAdapter = new RecyclerAdapterSelectedParticipants();
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewSelectedParticipants.setLayoutManager(mLayoutManager);
        recyclerViewSelectedParticipants.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);

        recentListView = new ExpandableListView_Indexable(getActivity());
        indexableleListView.setGroupIndicator(null);
        indexableleListView.setFastScrollEnabled(true);

        recentListView.setGroupIndicator(null);
        recentListView.setFastScrollEnabled(true);

        // The shared group listener handles taps on contacts with at most one entry; contacts with
        // several entries fall through so the list expands them.
        indexableleListView.setOnGroupClickListener(groupClickListener);
        recentListView.setOnGroupClickListener(groupClickListener);

        indexableleListView.setVerticalScrollBarEnabled(false);
        indexableleListView.setHorizontalFadingEdgeEnabled(false);
        // Any touch on the list hides the soft keyboard; returning false lets the list still
        // handle the scroll or click.
        indexableleListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        indexableleListView.setAdapter(adapterContacts);
        indexableleListView.setFastScrollEnabled(true);

        // Turns each pick into a ParticipantInfo carrying email, mobile, name, employee id as
        // participant id and contact id, and returns the list with result code 1 on the launching
        // intent, so its original extras travel back too. unselectAll runs before finish so the
        // shared flags are clear for the next visit.
        add_participant_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listSelectedPartcipants = new ArrayList<>();
                for(Contact contact : listSelectedContacts) {
                    ParticipantInfo participantInfo;
                    if(contact != null) {
                        participantInfo = new ParticipantInfo();
                        participantInfo.setEmailId(contact.getRegisteredEmailId());
                        participantInfo.setMobileNumber(contact.getRegisteredMobile());
                        participantInfo.setName(contact.getDisplayName());
                        participantInfo.setParticipantId(contact.getEmpId());
                        participantInfo.setId(contact.getId());
                        listSelectedPartcipants.add(participantInfo);
                    }
                }
                Intent returnIntent = getActivity().getIntent();
                returnIntent.putExtra(Config.Participants, listSelectedPartcipants);
                getActivity().setResult(1, returnIntent);
                unselectAll();
                hideKeyboard();
                getActivity().finish();
            }
        });

        createGroupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group dialog with the current pick count, e.g. three picks show "3 "
                // plus the participants string, while none or a null list show "0 ". Done closes
                // the dialog, and the debounce drops repeated taps closer than 700 ms apart.
                final Dialog dialog = new Utility().showCreateGroupDialog(getActivity());
                if (dialog != null) {
                    TextView total_participants = (TextView) dialog.findViewById(R.id.participants_count);
                    final EditText group_name_et = (EditText) dialog.findViewById(R.id.group_name_et);

                    if (listSelectedContacts != null && listSelectedContacts.size() > 0) {
                        total_participants.setText(listSelectedContacts.size() + " " + getResources().getString(R.string.participants) );
                    } else {
                        total_participants.setText("0 " + getResources().getString(R.string.participants));
                    }
                    dialog.findViewById(R.id.done_btn).setOnClickListener(new DebouncedOnClickListener(700){
                        @Override
                        public void onDebouncedClick(View v) {
                            String group_name_str = group_name_et.getText().toString();
                            dialog.dismiss();
                        }
                    });

                }
            }
        });
        //RIPPLE EFFECTS ON BUTTON
        MaterialRippleLayout
                .on(add_participant_btn)
                .rippleColor(getResources().getColor(R.color.ripplecolor))
                .rippleAlpha((float) 0.2)
                .rippleOverlay(true)
                .rippleHover(false)
                .create();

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
     * Unregisters the three receivers set up in onStart, skipping any that were never created.
     * Nothing unregisters them in onStop, so they keep receiving while the fragment is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            if (mBroadcastReceiver != null)
                getActivity().unregisterReceiver(mBroadcastReceiver);

            if (searchAllContactsBR != null)
                getActivity().unregisterReceiver(searchAllContactsBR);

            if (unselectAllContactsBR != null)
                getActivity().unregisterReceiver(unselectAllContactsBR);

        }
    }

    /**
     * Used by onStart to drop receivers from an earlier start. unregisterReceiver throws for a
     * receiver that is not registered; that and any other exception is printed and ignored so the
     * new registrations still happen.
     */
    private void unregisterQuietly(BroadcastReceiver receiver) {
        if (receiver == null || getActivity() == null) return;
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers three receivers each time the fragment starts, after removing the previous set so
     * a restart does not leave two copies: a phone-book resync, a search filter and an
     * unselect-all. Each registration has its own try, so one failure does not stop the others,
     * and the action strings are what senders must use.
     */
    @Override
    public void onStart() {
        super.onStart();
        unregisterQuietly(mBroadcastReceiver);
        unregisterQuietly(searchAllContactsBR);
        unregisterQuietly(unselectAllContactsBR);
        try {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    initilizePhoneBookContactsNew();
                }
            };
            Config.registerReceiverNotExported(getActivity(), mBroadcastReceiver, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.AllContactFragment"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            searchAllContactsBR = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The sender must attach extras holding a search_data string; the text goes to
                    // filterContacts unchanged.
                    String searchText = intent.getExtras().getString("search_data");
                    filterContacts(searchText);
                }
            };
            Config.registerReceiverNotExported(getActivity(), searchAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.RecentContactsFragment.searchAllContacts"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unselectAllContactsBR = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    unselectAll();
                }
            };
            Config.registerReceiverNotExported(getActivity(), unselectAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.AllContactFragment.unselectAll"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on a contact row. A contact with more than one inner entry returns at once so
     * the list expands it and its child rows take the tap. Otherwise the tap toggles the contact:
     * a checked row is removed, and an unchecked row must pass the gates, the self check, the
     * duplicate checks and validation to be added. Every path returns false, leaving expand and
     * collapse to the list.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long l) {
            // The checkbox state on the tapped row decides whether this tap removes or adds.
            final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            final TextView txtSummary = (TextView) v.findViewById(R.id.summary_text);
            // groupPosition indexes list_searchedContacts because that is the list the adapter
            // shows, so positions stay correct while a search filter is applied.
            final Contact viewHolder = list_searchedContacts.get(groupPosition);

            if(viewHolder.innerContacts.size() > 1) {
                return false;
            } else {

                // Audio gates: without a verified number (num_verified false), or without PSTN
                // access, only contacts with at least one email may be picked, each case with its
                // own toast.
                if(conf_type.equals("audio")) {
                    if(!sp.getBoolean("num_verified",false)) {
                        // user not verified , only internal conference can be made
                        if (viewHolder.getEmails().size() <= 0) {
                            SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    if (!isPSTNEnabled) {
                        if (viewHolder.getEmails().size() <= 0) { // not an internal user
                            SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                // The cap applies only to adds, so removals pass even when the list is full; with
                // maxParticipant 5 and five picks, a sixth unchecked row is refused.
                if(!checkBox.isChecked() && listSelectedContacts.size() >= maxParticipant) {
                    SafeToast.makeText(getActivity(), "You cannot add more than "+ maxParticipant +" participants in a "+conf_type+" call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Video calls accept only contacts flagged isNowConferContact; this gate never
                // blocks the removal of a checked row.
                if(conf_type.equals("video")) {
                    if (!checkBox.isChecked() && !viewHolder.isNowConferContact) {
                        SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // Removal drops the first pick with the same id, and only when the row's contact
                // is flagged selected; the loop breaks right after remove, so iteration never
                // continues over the changed list.
                if (checkBox.isChecked()) {
                    for(Contact contactModel : listSelectedContacts) {
                        if(contactModel.getId() == viewHolder.getId()) {
                            if(viewHolder.isSelected) {
                                listSelectedContacts.remove(contactModel);
                                viewHolder.setSelected(false);
                                break;
                            }
                        }
                    }
                    // while removing , removing the contact to be removed from the already_selected_hash
                    if(viewHolder.getEmails().size() > 0) {
                        if(selectedListContacts.containsKey(viewHolder.getEmails().get(0).getAddress())){
                            selectedListContacts.remove(viewHolder.getEmails().get(0).getAddress());
                        }
                        if (selectedList.contains(viewHolder.getEmails().get(0).getAddress())) {
                            selectedList.remove(viewHolder.getEmails().get(0).getAddress());
                        }
                    }

                    // Number keys are tried in order: normalized number, then the PhoneNumber
                    // object, then the registered mobile. Only the first key found is removed,
                    // together with its selectedList entry.
                    if(viewHolder.getPhoneNumbers().size() > 0) {
                        // this is a phone number
                        if(selectedListContacts.containsKey(viewHolder.getPhoneNumbers().get(0).getNormalizedNumber())){
                            selectedListContacts.remove(viewHolder.getPhoneNumbers().get(0).getNormalizedNumber());
                            if (selectedList.contains(viewHolder.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                selectedList.remove(viewHolder.getPhoneNumbers().get(0).getNormalizedNumber());
                            }

                        } else if(selectedListContacts.containsKey(viewHolder.getPhoneNumbers().get(0))){
                            selectedListContacts.remove(viewHolder.getPhoneNumbers().get(0));
                            if (selectedList.contains(viewHolder.getPhoneNumbers().get(0))) {
                                selectedList.remove(viewHolder.getPhoneNumbers().get(0));
                            }
                        } else if(viewHolder.getRegisteredMobile() != null && !viewHolder.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(viewHolder.getRegisteredMobile())){
                            selectedListContacts.remove(viewHolder.getRegisteredMobile());
                            if (selectedList.contains(viewHolder.getRegisteredMobile())) {
                                selectedList.remove(viewHolder.getRegisteredMobile());
                            }
                        }
                    }
                    // The checkbox and summary line are updated on the tapped view directly;
                    // notifyChanges at the end redraws the other rows and the strip.
                    checkBox.setChecked(false);

                    updateTotalParticipants();

                    updateSummaryText(txtSummary, viewHolder.innerContacts);

                } else {
                    // self id check
                    if(viewHolder.getPhoneNumbers().size() > 0 && viewHolder.getPhoneNumbers().get(0).getNumber() != null && !viewHolder.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
                        // Blank numbers are skipped so Config.checkSelfUser only sees a real
                        // value; either a matching number or a matching email stops the add with
                        // the cannot-add-self toast.
                        if(Config.checkSelfUser(viewHolder.getPhoneNumbers().get(0).getNumber())) {
                            SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    if(viewHolder.getEmails().size() > 0 && viewHolder.getEmails().get(0).getAddress() != null) {
                        if(Config.checkSelfUser(viewHolder.getEmails().get(0).getAddress())) {
                            SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    // Email duplicates: a key already mapped to a contact with another id rejects
                    // the tap and clears the row's flag. A free key is claimed here, before
                    // validation, so it is recorded while the international dialog may still be
                    // open.
                    if(typeInCall) {
                        if (viewHolder.getEmails().size() > 0) {
                            // already selected white listed contacts
                            if (selectedListContacts.containsKey(viewHolder.getEmails().get(0).getAddress())) {
                                Contact temp = selectedListContacts.get(viewHolder.getEmails().get(0).getAddress());
                                if (temp != null && temp.getId() != viewHolder.getId()) {
                                    viewHolder.isSelected = false;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            } else {
                                selectedList.add(viewHolder.getEmails().get(0).getAddress());
                                selectedListContacts.put(viewHolder.getEmails().get(0).getAddress(), viewHolder);
                            }
                            if (listAlreadyAddedInCall.contains(viewHolder.getEmails().get(0).getAddress())) {
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        // Phone duplicates are looked up by normalized number, then by the
                        // PhoneNumber object, each rejecting only when the mapped contact has
                        // another id. Any exception in this block is swallowed and the add goes
                        // on.
                        try {
                            if(viewHolder.getPhoneNumbers().size() > 0  && viewHolder.getPhoneNumbers().get(0).getNumber() != null && !viewHolder.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
                                if (selectedListContacts.containsKey(viewHolder.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                    Contact temp = selectedListContacts.get(viewHolder.getPhoneNumbers().get(0).getNormalizedNumber());
                                    if (temp != null && temp.getId() != viewHolder.getId()) {
                                        viewHolder.isSelected = false;
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                } else if (selectedListContacts.containsKey(viewHolder.getPhoneNumbers().get(0))) {
                                    Contact temp = selectedListContacts.get(viewHolder.getPhoneNumbers().get(0));
                                    if (temp != null && temp.getId() != viewHolder.getId()) {
                                        viewHolder.isSelected = false;
                                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                }
                            }
                        }catch (Exception e) {

                        }

                        // The contact's employee id is also compared with the identifiers already
                        // in the call.
                        if(listAlreadyAddedInCall.contains(viewHolder.getEmpId())) {
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    Log.v("Internation","number Validated");

                    // Registered mobile and registered email are always set here: to the first
                    // number and first address, or to an empty string. validateNumber_Contacts
                    // calls length() on both without a null check.
                    if (viewHolder.getPhoneNumbers() != null && viewHolder.getPhoneNumbers().size() > 0  && viewHolder.getPhoneNumbers().get(0).getNumber() != null) {
                        viewHolder.setRegisteredMobile(viewHolder.getPhoneNumbers().get(0).getNumber());
                    } else {
                        viewHolder.setRegisteredMobile("");
                    }
                    if (viewHolder.getEmails() != null && viewHolder.getEmails().size() > 0  && viewHolder.getEmails().get(0).getAddress() != null) {
                        viewHolder.setRegisteredEmailId(viewHolder.getEmails().get(0).getAddress());
                    } else  {
                        viewHolder.setRegisteredEmailId("");
                    }
                    // A contact with neither a number nor an email skips validation and stays
                    // unselected; the other two cases call the same validator, which prefers the
                    // mobile over the email.
                    if (viewHolder.getPhoneNumbers().size() > 0) {
                        validateNumber_Contacts(getActivity(),listSelectedContacts, viewHolder, checkBox);
                    } else  if (viewHolder.getEmails().size() > 0) {
                        validateNumber_Contacts(getActivity(),listSelectedContacts, viewHolder, checkBox);
                    }

                    // The count label is rewritten here as well as inside the validator on
                    // success; both calls only set the label text.
                    updateTotalParticipants();
                }
                Log.v("Found","754");
                // notifyChanges runs after both adds and removals, so the list, strip and button
                // match the picks even when validation refused the add.
                notifyChanges();
            }
            return false;
        }
    };

    /**
     * Brings every view in line with listSelectedContacts: the list and strip adapters, the add
     * button, strip and count visibility, the strip's scroll position and the open inline list. An
     * exception is printed and the rest of this refresh is skipped.
     */
    private void notifyChanges() {
        try {
            if (adapterContacts != null) {
                adapterContacts.notifyDataSetChanged();
            }

            if(recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();}

            // With picks, the add button shows only in addParticipants mode and a hidden strip and
            // count are made visible. With none, the button is hidden; strip, count and the group
            // link are hidden only if the strip was showing.
            if(listSelectedContacts.size() > 0 ){
                if (addParticipants){
                    add_participant_btn.setVisibility(View.VISIBLE);
                }else add_participant_btn.setVisibility(View.GONE);
                Log.v("Found",""+listSelectedContacts.size());
                if(recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
                    recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                    Log.v(TAG, "inside visible ");
                    totalParticipants.setVisibility(View.VISIBLE);
                }
            } else {
                add_participant_btn.setVisibility(View.GONE);
                if(recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
                    recyclerViewSelectedParticipants.setVisibility(View.GONE);
                    Log.v(TAG,"inside gone ");
                    totalParticipants.setVisibility(View.GONE);
                    createGroupTextView.setVisibility(View.GONE);
                }
            }
            // Scrolls the strip to the newest chip, e.g. four picks scroll to position 3.
            mLayoutManager.scrollToPosition(listSelectedContacts.size()-1);
            recyclerViewSelectedParticipants.scrollToPosition(listSelectedContacts.size()-1);

            if (innerAdapter != null) {
                innerAdapter.notifyDataSetChanged();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the secondary line for a contact with several entries from each entry's first number,
     * or its first email when there is no usable number. The selected entry goes first and the
     * rest follow joined with ", ": entries x1 (selected), x2 and x3 give "x1, x2, x3". With none
     * selected all entries are joined in list order. Entries with neither are left out.
     */
    public void updateSummaryText(TextView summary_txt, ArrayList<Contact> listSelectedContatns) {
        String summary = "";
        StringBuilder stringBuilder = new StringBuilder();
        for(Contact contact : listSelectedContatns) {
            // Entry text is only compared with ""; getNumber() and getAddress() must be non-null
            // for entries that have a number or an email.
            if(contact.getPhoneNumbers().size() > 0  && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {
                if(contact.isSelected) {
                    summary = contact.getPhoneNumbers().get(0).getNumber() ;
                } else {
                    if(stringBuilder.length() > 0) {
                        stringBuilder.append(", "+contact.getPhoneNumbers().get(0).getNumber());
                    } else {
                        stringBuilder.append(contact.getPhoneNumbers().get(0).getNumber());
                    }
                }
            } else if(contact.getEmails().size() > 0  && !contact.getEmails().get(0).getAddress().equals("")){
                if(contact.isSelected) {
                    summary = contact.getEmails().get(0).getAddress() ;
                } else  {
                    if(stringBuilder.length() > 0) {
                        stringBuilder.append(", "+contact.getEmails().get(0).getAddress());
                    } else {
                        stringBuilder.append(contact.getEmails().get(0).getAddress());
                    }
                }
            }
        }

        if(summary.length() > 0){
            summary = summary + ", "+stringBuilder.toString();
            SpannableString ss1= new SpannableString(summary);
            int comaPosistio = summary.indexOf(",");
            summary_txt.setText(ss1);
        }  else {
            summary = stringBuilder.toString();
            SpannableString ss1= new SpannableString(summary);
            summary_txt.setText(ss1);
        }
    }

    /**
     * Sets the count label for one or more picks, e.g. 3 gives "3 Participants Selected" and 1 the
     * singular text. At zero the old text stays, and notifyChanges hides the label instead.
     */
    public void updateTotalParticipants() {
        if(listSelectedContacts.size() > 1) {
            totalParticipants.setText(listSelectedContacts.size() + " Participants Selected");
        } else if(listSelectedContacts.size() == 1) {
            totalParticipants.setText("1 Participant selected");
        }
    }

    /**
     * Sorts the backing lists by their natural order, binds the adapter on first use and redraws
     * the list. Called from the load thread's UI post, from unselectAll and after a resync.
     */
    private void updateView() {
        Log.v(TAG,"updateView");
        Collections.sort(listContacts);
        Collections.sort(list_searchedContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
        Log.v(" Update View Called"," -- ");
        if(adapterContacts == null) {
            adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
            indexableleListView.setAdapter(adapterContacts);
        }
        indexableleListView.setFastScrollEnabled(true);

        adapterContacts.notifyDataSetChanged();
        indexableleListView.setVisibility(View.VISIBLE);
    }
    /**
     * Loads the pick state on a new thread, then posts the list build to the UI thread. Without a
     * connection service that has at least one account, nothing is loaded or posted and the list
     * stays empty.
     */
    public void callOnBackendConnected() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fresh list object replaces the shared one; the strip adapter reads the
                    // field on every call, so it follows the new list.
                    listSelectedContacts = new ArrayList<>();
                    if(xmppConnectionService != null && xmppConnectionService.accounts != null && xmppConnectionService.accounts.size() > 0) {
                        // If the service has no phone book yet,
                        // initilizePhoneBookContactsWithoutThread builds one on this background
                        // thread.
                        phonebookHash = xmppConnectionService.getPhoneBook();
                        if(phonebookHash == null) {
                            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
                        }
                        // Each previously added participant is matched to the phone book. Its
                        // email, and its mobile with "+" prefixed when missing, go into
                        // selectedList; e.g. "44123" becomes "+44123". h_key ends as the mobile
                        // when both exist, otherwise the email.
                        if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                            for (ParticipantInfo model : listPreviouslySelectedContacts) {
                                // Each participant is handled in its own try, so one that throws
                                // is skipped and the rest still load.
                                try {
                                    Contact contact_temp = null;
                                    String h_key = "";
                                    if (model != null) {
                                        if(model.getEmailId() !=null && !model.getEmailId().trim().equals("")) {
                                            selectedList.add(model.getEmailId());
                                            h_key = model.getEmailId();
                                        }
                                        if(model.getMobileNumber() != null && !model.getMobileNumber().trim().equals("")) {
                                            h_key = model.getMobileNumber();
                                            if (!h_key.startsWith("+")) {
                                                h_key = "+" + h_key;
                                            }
                                            selectedList.add(h_key);
                                        }
                                    }  if (model.getId() != 0) {
                                        contact_temp = phonebookHash.get(model.getId());
                                        RecentContactsFragment.alreadyAddedContactIds.add("" + model.getId());
                                        if(contact_temp != null && h_key != null && !h_key.trim().equals("")) {
                                            selectedListContacts.put(h_key, contact_temp);
                                        }
                                    }
                                    // A found contact is flagged selected. If it has inner
                                    // entries, the matching one is selected and picked: first by
                                    // exact email, otherwise when the participant's normalized
                                    // mobile contains the entry's normalized number. Only the
                                    // first match is taken.
                                    if (contact_temp != null) {
                                        contact_temp.isSelected = true;
                                        if(contact_temp.innerContacts.size() > 0) {
                                            int innerfound = 0;
                                            for (Contact inner_model : contact_temp.innerContacts) {
                                                if (inner_model.getEmails().size() > 0 && model.getEmailId() != null && model.getEmailId().length() > 0 && model.getEmailId().equals(inner_model.getEmails().get(0).getAddress())) {
                                                    innerfound = 1;
                                                    inner_model.isSelected = true;
                                                    inner_model.setRegisteredEmailId(model.getEmailId());
                                                    listSelectedContacts.add(inner_model);
                                                    Log.v("Found"," Email");
                                                    break;
                                                } else if (inner_model.getPhoneNumbers().size() > 0  && model.getMobileNumber().length() > 0  && Config.getNormNumberRenew(model.getMobileNumber()).contains(Config.getNormNumberRenew(inner_model.getPhoneNumbers().get(0).getNumber()))) {
                                                    innerfound = 1;
                                                    inner_model.isSelected = true;
                                                    inner_model.setRegisteredMobile(model.getMobileNumber());
                                                    listSelectedContacts.add(inner_model);
                                                    Log.v("Found"," Phone");
                                                    break;
                                                }
                                            }
                                            // No inner entry matched. A stand-in with the parent's
                                            // name and id 0 is picked, which the strip shows struck
                                            // through; the shared phone-book object keeps its id.
                                            if(innerfound == 0) {
                                                if (contact_temp != null) {
                                                    contact_temp.isSelected = false;
                                                    Contact standIn = new Contact();
                                                    standIn.addDisplayName(contact_temp.getDisplayName());
                                                    standIn.setId(0);
                                                    standIn.setRegisteredEmailId(model.getEmailId());
                                                    standIn.setRegisteredMobile(model.getMobileNumber());
                                                    listSelectedContacts.add(standIn);
                                                    Log.v("Found"," Not");
                                                }
                                            }
                                        } else  {
                                            // A contact without inner entries is picked as a
                                            // whole, carrying the participant's email and mobile
                                            // as its registered values.
                                            contact_temp.setRegisteredEmailId(model.getEmailId());
                                            contact_temp.setRegisteredMobile(model.getMobileNumber());
                                            listSelectedContacts.add(contact_temp);
                                            Log.v("Found"," no inner contacts");
                                        }
                                    } else {
                                        // A participant with no phone-book match becomes a new
                                        // Contact with id 0 built from its name, email and mobile.
                                        // Id 0 makes the strip strike the name through and makes
                                        // the delete handler skip the phone-book lookup.
                                        Log.v(TAG,"contact id is not there so putting in list :" +model.getName());
                                        contact_temp = new Contact();
                                        contact_temp.addDisplayName(model.getName());
                                        contact_temp.setId(0);
                                        if (model.getEmailId() != null && model.getEmailId().length() > 0) {
                                            contact_temp.addEmailId(new Email(model.getEmailId(), Email.Type.HOME));
                                            contact_temp.setRegisteredEmailId(model.getEmailId());
                                            Log.v(TAG,"setting email as :"+ model.getEmailId());
                                        }
                                        if (model.getMobileNumber().length() > 0) {
                                            contact_temp.addPhoneNumber(new PhoneNumber(model.getMobileNumber(),PhoneNumber.Type.HOME,model.getMobileNumber()));
                                            contact_temp.setRegisteredMobile(model.getMobileNumber());
                                        }
                                        listSelectedContacts.add(contact_temp);
                                        Log.v(TAG," listSelectedContacts : "+listSelectedContacts.size());
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        // With removal disabled, existing participants are not offered as chips.
                        // They stay in selectedList and alreadyAddedContactIds, so refreshList
                        // still leaves them out of the rows.
                        if(disableRemoveParticipant) {
                            listSelectedContacts.clear();
                        }
                        // getActivity() is read once; if the fragment has been detached by then,
                        // the UI update is skipped.
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // refreshList fills listContacts before updateView sorts and draws
                                // it; strip and count visibility follow whether any earlier
                                // participants remain picked.
                                refreshList();

                                if(listSelectedContacts.size() > 0 ){
                                    Log.v("Found",""+listSelectedContacts.size());
                                    recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                    totalParticipants.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerViewSelectedParticipants.setVisibility(View.GONE);
                                    totalParticipants.setVisibility(View.GONE);
                                }
                                updateTotalParticipants();
                                updateView();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // unselet all the contacts
    private void unselectAll() {
        // Walks the phone book held in AllContactFragment's static map, clearing isSelected on
        // each selected contact and its inner entries, then empties listSelectedContacts and
        // redraws. selectedList and selectedListContacts are left as they are.
        for (Map.Entry<Long, Contact> entry : AllContactFragment.phonebookHash.entrySet()) {
            Contact modelContacts1 = entry.getValue();
            if (modelContacts1.isSelected) {
                modelContacts1.isSelected = false;
                if(modelContacts1.innerContacts.size() > 0 ) {
                    for(Contact contactModel1 : modelContacts1.innerContacts) {
                        if (contactModel1.isSelected) {
                            contactModel1.isSelected = false;
                        }
                    }
                }
            }
        }
        if(listSelectedContacts != null) {
            listSelectedContacts.clear();
            updateView();
            Log.v("Found",""+"540");
            notifyChanges();
            updateTotalParticipants();
        }
    }

    /**
     * Rebuilds listSelectedContacts from the selected flags in AllContactFragment's phone book,
     * only when the list is null or empty. For a selected contact, each selected inner entry is
     * added; a contact whose only inner entry is unselected is added itself; a contact without
     * inner entries is added directly. contains() keeps each object to one entry, and the result
     * is sorted before the views refresh.
     */
    private void processAll() {
        if(listSelectedContacts == null || (listSelectedContacts != null && listSelectedContacts.size() == 0)) {
            if(listSelectedContacts == null ) {
                listSelectedContacts = new ArrayList<>();
            }
            if (AllContactFragment.phonebookHash != null && AllContactFragment.phonebookHash.size() > 0) {
                for (Map.Entry<Long, Contact> entry : AllContactFragment.phonebookHash.entrySet()) {
                    Contact modelContacts1 = entry.getValue();
                    if (modelContacts1.isSelected) {
                        if(modelContacts1.innerContacts.size() > 0) {
                            for (Contact contactModel : modelContacts1.innerContacts) {
                                if (contactModel.isSelected) {
                                    try {
                                        if(!listSelectedContacts.contains(contactModel))
                                            listSelectedContacts.add(contactModel);
                                    } catch (Exception e) {

                                    }
                                } else if(modelContacts1.innerContacts.size() == 1) {
                                    try{
                                        if(!listSelectedContacts.contains(modelContacts1)) {
                                            listSelectedContacts.add(modelContacts1);
                                        }
                                    }catch (Exception e) {

                                    }
                                }
                            }
                        } else {
                            try {
                                if (!listSelectedContacts.contains(modelContacts1)) {
                                    listSelectedContacts.add(modelContacts1);
                                }
                            }catch (Exception e) {

                            }
                        }
                    }
                }
            }
            if(listSelectedContacts.size() > 0) {
                Collections.sort(listSelectedContacts);
                Log.v("Found",""+"592");
                notifyChanges();
                updateTotalParticipants();
                Log.v("Size :  ",listSelectedContacts.size() +"");
            }
        }
    }

    /**
     * Builds the rows from the whole phone book by call type: video keeps contacts flagged
     * isNowConferContact; audio keeps all contacts when PSTN is enabled and otherwise only those
     * with an email. Any other conf_type value leaves the rows empty.
     */
    private void refreshListOld() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        phonebookHash = xmppConnectionService.getPhoneBook();
        if(phonebookHash == null) {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact temp = entry.getValue();
            if (conf_type.equals("video")) {
                if (temp.isNowConferContact) {
                    listContacts.add(temp);
                    contactNames.add(temp.getDisplayName());
                }
            } else if (conf_type.equals("audio")) {
                if (isPSTNEnabled) {
                    listContacts.add(temp);
                    contactNames.add(temp.getDisplayName());
                } else {
                    if (temp.getEmails().size() > 0) {
                        listContacts.add(temp);
                        contactNames.add(temp.getDisplayName());
                    }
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
     * Builds the rows from the recent participants in the launching intent's recentContacts extra.
     * Each one with a positive id found in the phone book is reduced to phone-only data and added
     * once. An empty result shows the no-contacts message and leaves list_searchedContacts empty.
     * Runs on the UI thread, as it changes view visibility.
     */
    private void refreshList() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        phonebookHash = xmppConnectionService.getPhoneBook();
        if(phonebookHash == null) {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        // Ids already turned into rows, so a participant listed twice, e.g. ids 12, 12, 30, gives
        // rows for 12 and 30 only.
        List<Long>  createdid = new ArrayList<>();
        ArrayList<ParticipantInfo> latestUsers  = getActivity().getIntent().getParcelableArrayListExtra("recentContacts");
        if(latestUsers != null && latestUsers.size() > 0) {
            for(ParticipantInfo participantInfo : latestUsers) {
                    if(participantInfo != null && participantInfo.getId() > 0 ) {
                        // this is a valid participant info but do we have this contact??
                        if(phonebookHash != null && phonebookHash.containsKey(participantInfo.getId())) {
                            Contact temp = phonebookHash.get(participantInfo.getId());
                            if(temp != null) {
                                if(temp.getDisplayName().contains("1112")) {
                                    Log.v("","");
                                }
                                // These edits change the Contact objects held in phonebookHash:
                                // emails are removed, and a number is dropped when both its number
                                // and its normalized number are blank.
                                if(temp.getEmails() != null && temp.getEmails().size() > 0) {
                                    temp.removeEmails();
                                }
                                if(temp.getPhoneNumbers() != null && temp.getPhoneNumbers().size() > 0) {
                                    ArrayList<PhoneNumber> numbers = new ArrayList<>();
                                   numbers.addAll(temp.getPhoneNumbers());
                                    temp.removePhoneNumbers();
                                    for(PhoneNumber  number : numbers) {
                                        if(number != null ){
                                            // A number is kept when either form is non-blank, e.g.
                                            // a number " " with normalized form "+44123" stays.
                                            if((number.getNumber() != null && !number.getNumber().trim().equals("") )|| (number.getNormalizedNumber() != null && !number.getNormalizedNumber().trim().equals(""))) {
                                                temp.addPhoneNumber(number);
                                            }
                                        }
                                    }
                                }
                                 // Inner entries are rebuilt: an entry with any email is dropped;
                                 // an entry with numbers keeps only its non-blank ones and stays
                                 // if any remain; an entry with neither is dropped. An exception
                                 // here is printed and the contact is still considered below.
                                 try {
                                    if(temp.innerContacts != null && temp.innerContacts.size() > 0) {
                                        ArrayList<Contact> innerContacts = new ArrayList<>();
                                        innerContacts.addAll(temp.innerContacts);
                                        temp.innerContacts.clear();
                                        for (Contact contactModel : innerContacts) {
                                            if (contactModel != null) {
                                                if ( (contactModel.getEmails() != null && contactModel.getEmails().size() > 0)) {
                                                    // do nothing
                                                } else if(contactModel.getPhoneNumbers() != null && contactModel.getPhoneNumbers().size() > 0) {
                                                    ArrayList<PhoneNumber> numbers = new ArrayList<>();
                                                    numbers.addAll(contactModel.getPhoneNumbers());
                                                    contactModel.removePhoneNumbers();
                                                    for(PhoneNumber number : numbers) {
                                                        if(number != null ){
                                                            if((number.getNumber() != null && !number.getNumber().trim().equals("") )|| (number.getNormalizedNumber() != null && !number.getNormalizedNumber().trim().equals(""))) {
                                                                contactModel.addPhoneNumber(number);
                                                            }
                                                        }
                                                    }
                                                    if(contactModel.getPhoneNumbers() != null && contactModel.getPhoneNumbers().size() > 0)
                                                    temp.innerContacts.add(contactModel);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                     e.printStackTrace();
                                }
                                // A contact stays only if it still has a number of its own or an
                                // inner entry; with removal disabled, contacts already in the call
                                // are left out.
                                if ((temp.getPhoneNumbers().size() > 0 || (temp.innerContacts != null && temp.innerContacts.size() > 0))) {
                                    // only if there is phone or inner phone
                                    if(temp.getId() == 574) {
                                        Log.v("ddd","ff");
                                    }
                                    if (disableRemoveParticipant && alreadyAddedContactIds != null && alreadyAddedContactIds.contains(temp.getId()+"")) {
                                        // do nothing
                                    } else {
                                            if (!createdid.contains(temp.getId())) {
                                            listContacts.add(temp);
                                            contactNames.add(temp.getDisplayName());;
                                            createdid.add(temp.getId());
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }
        // Copying into list_searchedContacts and sorting happen only when there are rows;
        // updateView sorts again before drawing.
        if(listContacts.size() == 0) {
            // show no contact here
            no_contacts.setVisibility(View.VISIBLE);
        } else {
            list_searchedContacts.addAll(listContacts);
            Collections.sort(listSelectedContacts);
            Collections.sort(listContacts);
            Collections.sort(contactNames);
            Collections.sort(nowConferContactNames);
            no_contacts.setVisibility(View.GONE);
        }
    }
    /**
     * Does the same cleanup and filtering as refreshList, but over every contact in the phone book
     * and without the repeat-id list, since map entries are already unique by id.
     */
    private void refreshListPrevious() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        phonebookHash = xmppConnectionService.getPhoneBook();
        if(phonebookHash == null) {
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact temp = entry.getValue();
            if(temp.getDisplayName().contains("1112")) {
                Log.v("","");
            }
            if(temp.getEmails() != null && temp.getEmails().size() > 0) {
                temp.removeEmails();
            }
            if(temp.getPhoneNumbers() != null && temp.getPhoneNumbers().size() > 0) {
                ArrayList<PhoneNumber> numbers = new ArrayList<>();
                numbers.addAll(temp.getPhoneNumbers());
                temp.removePhoneNumbers();
                for(PhoneNumber  number : numbers) {
                    if(number != null ){
                        if((number.getNumber() != null && !number.getNumber().trim().equals("") )|| (number.getNormalizedNumber() != null && !number.getNormalizedNumber().trim().equals(""))) {
                            temp.addPhoneNumber(number);
                        }
                    }
                }
            }
            try {
                if(temp.innerContacts != null && temp.innerContacts.size() > 0) {
                    ArrayList<Contact> innerContacts = new ArrayList<>();
                    innerContacts.addAll(temp.innerContacts);
                    temp.innerContacts.clear();
                    for (Contact contactModel : innerContacts) {
                        if (contactModel != null) {
                            if ( (contactModel.getEmails() != null && contactModel.getEmails().size() > 0)) {
                                // do nothing
                            } else if(contactModel.getPhoneNumbers() != null && contactModel.getPhoneNumbers().size() > 0) {
                                ArrayList<PhoneNumber> numbers = new ArrayList<>();
                                numbers.addAll(contactModel.getPhoneNumbers());
                                contactModel.removePhoneNumbers();
                                for(PhoneNumber number : numbers) {
                                    if(number != null ){
                                        if((number.getNumber() != null && !number.getNumber().trim().equals("") )|| (number.getNormalizedNumber() != null && !number.getNormalizedNumber().trim().equals(""))) {
                                            contactModel.addPhoneNumber(number);
                                        }
                                    }
                                }
                                if(contactModel.getPhoneNumbers() != null && contactModel.getPhoneNumbers().size() > 0)
                                    temp.innerContacts.add(contactModel);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if((temp.getPhoneNumbers().size() > 0 || (temp.innerContacts != null && temp.innerContacts.size() > 0))) {
                // only if there is phone or inner phone
                if(temp.getId() == 574) {
                    Log.v("ddd","ff");
                }
                if(disableRemoveParticipant && alreadyAddedContactIds != null && alreadyAddedContactIds.contains(temp.getId()+""))  {
                    // do nothing
                } else {
                    listContacts.add(temp);
                    contactNames.add(temp.getDisplayName());;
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
     * Last step of an add. A non-empty registered mobile is checked against the number format
     * allowed by the user's calling rights; a failure either shows the international-permission
     * toast or opens the international-format dialog. Without a mobile, a valid registered email
     * is accepted. Acceptance checks the box, flags the contact, appends it and runs
     * notifyChanges. Both registered values must be non-null, as the callers set them first.
     */
    public void validateNumber_Contacts(Context context, ArrayList<Contact> listSelectedMobileContacts, Contact model, CheckBox checkBox) {
        if (model.getRegisteredMobile().length() > 0) {
            if (Config.hasInternationalPrivilege(context)) {
                // With international rights, an accepted number is also recorded under the
                // registered mobile in selectedList and selectedListContacts, after the views have
                // been refreshed.
                if (Config.checkNumberFormatWithExtension(model.getRegisteredMobile())) {
                    checkBox.setChecked(true);
                    model.setSelected(true);
                    listSelectedMobileContacts.add(model);
                    Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                    Log.v("Found","771");
                    notifyChanges();
                    updateTotalParticipants();
                    selectedList.add(model.getRegisteredMobile());
                    selectedListContacts.put(model.getRegisteredMobile(), model);
                } else {
                    validInputNumberDialog_Contact(context,listSelectedMobileContacts,model,checkBox);
                }
            } else {
                // Without international rights the accepted contact is appended and the views
                // refreshed; this branch writes no key to selectedList or selectedListContacts,
                // and the caller refreshes the count label afterwards.
                if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, model.getRegisteredMobile())) {
                    checkBox.setChecked(true);
                    model.setSelected(true);
                    listSelectedMobileContacts.add(model);
                    Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                    Log.v("Found","783");
                    notifyChanges();
                } else {
                    // A number that fails the domestic check but looks international gets the
                    // permission toast; any other failure opens the dialog for rewriting.
                    if (Config.checkInternationalNumberFormatForError(context, model.getRegisteredMobile())) {
                        SafeToast.makeText(context, context.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        validInputNumberDialog_Contact(context,listSelectedMobileContacts,model,checkBox);
                    }
                }
            }
        } else {
            // An email-only contact is accepted only when Config.isValidEmailAddress passes;
            // otherwise the invalid-email toast is shown and nothing changes.
            if (model.getRegisteredEmailId().length() > 0 && Config.isValidEmailAddress(model.getRegisteredEmailId())) {
                checkBox.setChecked(true);
                model.setSelected(true);
                listSelectedMobileContacts.add(model);
                Log.v("Found","798");
                notifyChanges();
                Log.v("Item Added", "Yeah email id successfully added" + listSelectedMobileContacts.size());
            } else {
                SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Full-screen dialog asking for the picked number again as country code plus local number. On
     * Done, a passing number becomes the contact's registered mobile and the contact is picked;
     * Cancel and back only close the dialog. Pick state changes only when Done succeeds.
     */
    public void validInputNumberDialog_Contact(final Context context, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkBox) {
        final Dialog d = new Dialog(context, R.style.DialogFullScreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = d.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog fills the screen, sits vertically centred and does not dim what is behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        params.gravity = Gravity.CENTER_VERTICAL;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(params);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_inputnumber_new, null);
        d.setContentView(view);
        view.findViewById(R.id.txtName).setVisibility(View.GONE);
        final EditText et_input_name = (EditText) view.findViewById(R.id.input_name);
        final EditText et_input_number = (EditText) view.findViewById(R.id.input_number);
        final TextView tv_short_text = (TextView) view.findViewById(R.id.short_text);
        final TextView tv_heading = (TextView) view.findViewById(R.id.txtHeader);
        tv_heading.setText("International Format");
        // Shows the stored number in the prompt so the user sees what to rewrite.
        tv_short_text.setText("Enter the selected number " + "\"" + "" + modelContacts.getRegisteredMobile() + "\"" + " in international format\n" + "[+][Country Code][Phone Number]");
        final EditText et_country_code = (EditText) view.findViewById(R.id.inputCountryCode);
        view.findViewById(R.id.input_email_id).setVisibility(View.GONE);
        view.findViewById(R.id.txtEmail).setVisibility(View.GONE);
        et_input_name.setVisibility(View.GONE);

        Button done_btn = (Button)view.findViewById(R.id.done);
        Button cancel_btn = (Button)view.findViewById(R.id.cancel);

        View imgBack = view.findViewById(R.id.imgBack);
        View btnDone =  view.findViewById(R.id.btnDone);

        String finalNumber = "";
        String number1 = modelContacts.getRegisteredMobile();

        if(number1.startsWith("+")) {
            finalNumber = number1.substring(1);
            finalNumber = finalNumber.replaceAll(" ","");
        } else if(number1.startsWith("0")) {
            if(number1.startsWith("00")) {
                finalNumber = number1.substring(2);
                finalNumber = finalNumber.replaceAll(" ","");
            } else {
                finalNumber = number1.substring(1);
                finalNumber = finalNumber.replaceAll(" ","");
            }
        }

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                d.dismiss();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_country_code.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_input_number.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                d.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks stop at the first failure, each with its own toast: empty country code,
                // empty number, invalid country code, invalid number.
                if (et_country_code.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_country_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_input_number.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_mobile_number), Toast.LENGTH_SHORT).show();
                    return;
                }

                String s_country_code  = et_country_code.getText().toString();
                String s_number = et_input_number.getText().toString();

                if(s_country_code != null && !s_country_code.trim().equals("") && !Config.isValidCountryCode(s_country_code)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_country_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(s_number != null && !s_number.trim().equals("") && !Config.isValidPhoneNo(s_number)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                String number = "";
                // The typed parts are joined after a "+", e.g. country code 44 and number 123456
                // give "+44123456"; the text is used untrimmed.
                number  = "+"+et_country_code.getText().toString() + et_input_number.getText().toString();
                boolean checkflag = false;
                boolean numberAlreadyPresent = false;
                // Only users with international rights can pass: the number must match the format
                // with extension, must not be the user's own and must not already be a key in
                // selectedListContacts. Without those rights checkflag stays false and Done shows
                // the invalid-information toast.
                if (Config.hasInternationalPrivilege(context)) {
                    if (Config.checkNumberFormatWithExtension(number)) {
                        if(Config.checkSelfUser(number)) {
                            SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            checkflag = true;
                            // phone number check against the contacts already selected
                            if (!selectedListContacts.containsKey(number)) {
                                numberAlreadyPresent = false;
                            } else {
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                numberAlreadyPresent = true;
                            }
                        }
                    } else {
                        checkflag = false;
                    }
                }
                // Acceptance stores the new number as the registered mobile, picks the contact,
                // records the number as a key, hides the keyboard and closes the dialog. A
                // duplicate ends with no second toast, since neither this branch nor the one below
                // applies to it.
                if (checkflag && !numberAlreadyPresent) {
                    modelContacts.setRegisteredMobile(number);
                    listSelectedMobileContacts.add(modelContacts);
                    modelContacts.setSelected(true);
                    checkBox.setChecked(true);

                    try {
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_country_code.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_input_number.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedList.add(number);
                    selectedListContacts.put(number, modelContacts);
                    d.dismiss();
                    Log.v("Found","921");
                    notifyChanges();
                    updateTotalParticipants();
                } else if (!checkflag) {
                    SafeToast.makeText(context, context.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                }
            }
        });
        d.show();
    }

    /**
     * Set from the disableRemoval intent extra; when true, participants already in the call are
     * neither offered as chips nor listed as rows.
     */
    boolean disableRemoveParticipant = false;
    /**
     * Expandable adapter over the list it is given, here list_searchedContacts. Each contact is a
     * group and its inner entries become child rows only when there are two or more. As a
     * SectionIndexer it lets the fast-scroll thumb jump to a letter.
     */
    public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {
        Context context ;
        ArrayList<Contact> listContacts;
        /**
         * Section labels: index 0 "#" stands for names starting with a digit, indexes 1 to 26 for
         * A to Z.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public ExpandableContactAdapter(Context _context, ArrayList<Contact> model) {
            listContacts = model;
            context = _context;
        }

        @Override
        public int getGroupCount() {
            return listContacts.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A single inner entry is shown on the group row itself, so only two or more make
            // children; e.g. three entries give 3 children and one gives 0.
            if (listContacts.get(groupPosition).innerContacts.size() > 1) {
                return  listContacts.get(groupPosition).innerContacts.size() ;
            } else {
                return  0 ;
            }
        }

        @Override
        public Contact getGroup(int groupPosition) {
            return listContacts.get(groupPosition);
        }

        @Override
        public Contact getChild(int groupPosition, int childPosition) {
            return listContacts.get(groupPosition).innerContacts.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, so they follow the filtered list rather than the contact.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable through the list; their taps reach the clickableLayout
            // listener set in getChildView.
            return false;
        }

        /**
         * Binds a contact row: check state, secondary line, highlight, bold first word and letter
         * header. Recycled rows have their views looked up again on every bind; any exception is
         * printed and the row is returned as far as it got.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;
            final Contact contact = listContacts.get(groupPosition);
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);
                rowView.setTag(holder);
            }else {
                holder = (ViewHolder) rowView.getTag();
            }

            try {

                holder.checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);

                holder.presenceLayout = rowView.findViewById(R.id.presenceLayout);

                holder.txtTitle = (TextView) rowView.findViewById(R.id.name);
                holder.txtHeader = (TextView) rowView.findViewById(R.id.header);
                holder.txtSummary = (TextView) rowView.findViewById(R.id.summary_text);

                holder.innerListView = (ListView) rowView.findViewById(R.id.innerListView);
                holder.layout_presence = (LinearLayout) rowView.findViewById(R.id.presenceLayout);
                holder.txtMobileResource = (TextView) rowView.findViewById(R.id.resource_text_mobile);
                holder.txtWebResource = (TextView) rowView.findViewById(R.id.resource_text_web);

                holder.imgMobileResource = (ImageView) rowView.findViewById(R.id.resourceMobile);
                holder.imgWebResource = (ImageView) rowView.findViewById(R.id.resourceWeb);
                holder.imgPlus = (ImageView) rowView.findViewById(R.id.imgPlus);
                holder.linear_layout = (LinearLayout) rowView.findViewById(R.id.linear_layout);
                holder.clickableLayout = (View) rowView.findViewById(R.id.clickableLayout);

                holder.checkbox.setVisibility(View.VISIBLE);
                holder.innerListView.setVisibility(View.GONE);

                boolean isChecked = false;
                // A contact with several entries counts as checked when any entry is selected, and
                // its own flag is rewritten to match so code reading the parent's flag, such as
                // processAll, sees the same state.
                if (contact.innerContacts.size() > 1) {
                    for (Contact modelPhoneNumbers_1 : contact.innerContacts) {
                        isChecked = modelPhoneNumbers_1.isSelected;
                        if(isChecked)
                            break;
                    }
                    contact.isSelected = isChecked;
                    holder.checkbox.setChecked(isChecked);
                } else {
                    holder.checkbox.setChecked(contact.isSelected);
                }

                if (contact.innerContacts.size() > 1) {
                    RecentContactsFragment.this.updateSummaryText(holder.txtSummary, contact.innerContacts);
                } else {
                    String summary = "";
                    if(contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")){
                        summary = contact.getPhoneNumbers().get(0).getNumber();
                    } else if(contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")){
                        summary = contact.getEmails().get(0).getAddress();
                    }

                    // A single contact still flagged selected while no picks exist is cleared,
                    // which resets rows left checked after the pick list was emptied elsewhere.
                    if(contact.isSelected) {
                        if(listSelectedContacts == null || listSelectedContacts.size() == 0 ) {
                            holder.checkbox.setChecked(false);
                            contact.isSelected =false;
                        }
                    }
                    if(contact.isSelected){
                        SpannableString ss1= new SpannableString(summary);
                        holder.txtSummary.setText(ss1);
                    }  else {
                        holder.txtSummary.setText(summary);
                    }
                }
                // The checkbox is for display only; taps go through the group listener. Checked
                // rows show the box on a highlighted background, unchecked rows hide it on white.
                holder.checkbox.setClickable(false);

                if (holder.checkbox.isChecked()) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

                String name = contact.getDisplayName();

                // The first word is bolded when the first space is past index 1, e.g. "Abc Def"
                // gives <b>Abc</b> Def; a name such as "A Bc", or one without a space, is bolded
                // whole.
                int location = name.indexOf(" ");
                Log.v("FirstSpace",""+location);
                if(location > 1){
                    Log.v("String=",""+Html.fromHtml("<b>"+name.substring(0,location)+"</b> "+name.substring(location,name.length())));

                    holder.txtTitle.setText(Html.fromHtml("<b>"+name.substring(0,location)+"</b> "+name.substring(location,name.length())));
                }else {
                    holder.txtTitle.setText(Html.fromHtml("<b>"+name+"</b>"));
                }

                holder.txtHeader.setVisibility(View.VISIBLE);
                // A letter header shows on the first row and wherever the first letter differs
                // from the row above, compared case-insensitively; this relies on the list being
                // sorted and on names being non-empty.
                if(groupPosition> 0) {
                    if (!(""+listContacts.get(groupPosition-1).getDisplayName().toUpperCase().charAt(0)).equalsIgnoreCase(""+contact.getDisplayName().toUpperCase().charAt(0))) {
                        holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase() + "");
                        holder.txtHeader.setVisibility(View.VISIBLE);
                    } else  {
                        holder.txtHeader.setVisibility(View.GONE);
                    }
                } else {
                    holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase() + "");
                    holder.txtHeader.setVisibility(View.VISIBLE);
                }

                // Both branches set the plus icon to GONE, so it is hidden for every contact.
                try{
                    if(contact != null && (contact.isNowConferContact || (contact.getEmpId() != null && !contact.getEmpId().trim().equals("")))) {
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
            return rowView;
        }



        /**
         * Binds one inner entry of a contact with several entries, titled by its first number or
         * else its first email, and sets its tap handler. The handler follows the group listener's
         * steps with one addition: picking an entry first drops any other picked entry of the same
         * contact, so through this handler a contact holds one entry at a time.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);
                convertView.setTag(holder);
            } else  {
                holder = (ViewHolder)convertView.getTag();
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
            holder.clickableLayout = (View) convertView.findViewById(R.id.clickableLayout);

            holder.checkbox.setVisibility(View.VISIBLE);
            holder.innerListView.setVisibility(View.GONE);

            final Contact contact = getChild(groupPosition, childPosition);
            holder.innerListView.setVisibility(View.GONE);
            holder.txtSummary.setVisibility(View.GONE);
            holder.checkbox.setChecked(contact.isSelected);
            holder.checkbox.setClickable(false);
            holder.txtHeader.setVisibility(View.GONE);


            if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {
                holder.txtTitle.setText(contact.getPhoneNumbers().get(0).getNumber());
            } else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {
                holder.txtTitle.setText(contact.getEmails().get(0).getAddress());
            }
            final ExpandableContactAdapter.ViewHolder finalHolder3 = holder;
            // Every bind replaces the listener, so it acts on the entry now shown in this recycled
            // row.
            holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Same gates as the group listener, in the same order: audio verification and
                    // PSTN checks, the cap on adds, then the video membership check.
                    if(conf_type.equals("audio")) {
                        if(!sp.getBoolean("num_verified",false)) {
                            // user not verified , only internal conference can be made
                            if (contact.getEmails().size() <= 0) {
                                SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (!isPSTNEnabled) {
                            if (contact.getEmails().size() <= 0) { // not an internal user
                                SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    if(!finalHolder3.checkbox.isChecked() && listSelectedContacts.size() >= maxParticipant) {
                        SafeToast.makeText(getActivity(), "You cannot add more than "+ maxParticipant +" participants in a audio call", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(conf_type.equals("video")) {
                        if (!finalHolder3.checkbox.isChecked() && !contact.isNowConferContact) {
                            SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Removal matches by id, clears the flags, then removes the email key and one
                    // number key: the normalized number if it is in selectedList, else the
                    // registered mobile when Config.checkIfAlreadyAdded finds the number, else the
                    // entry's registered mobile if it is a key. The loop breaks after the remove.
                    if(finalHolder3.checkbox.isChecked()) {
                        for(Contact contactModel : listSelectedContacts) {
                            if(contactModel.getId() == contact.getId()) {
                                if(contact.isSelected) {
                                    listSelectedContacts.remove(contactModel);
                                    contact.setSelected(false);
                                    contact.isSelected = false;

                                    if(contactModel.getEmails().size() > 0) {
                                        if (selectedList.contains(contactModel.getEmails().get(0).getAddress())) {
                                            selectedList.remove(contactModel.getEmails().get(0).getAddress());
                                        }
                                        if (selectedListContacts.containsKey(contactModel.getEmails().get(0).getAddress())) {
                                            selectedListContacts.remove(contactModel.getEmails().get(0).getAddress());
                                        }
                                    }
                                    if(contactModel.getPhoneNumbers().size() > 0) {
                                        if (selectedList.contains(contactModel.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                            selectedList.remove(contactModel.getPhoneNumbers().get(0).getNormalizedNumber());

                                            if (selectedListContacts.containsKey(contactModel.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                                selectedListContacts.remove(contactModel.getPhoneNumbers().get(0).getNormalizedNumber());
                                            }
                                        } else if (Config.checkIfAlreadyAdded(selectedList, contactModel.getPhoneNumbers().get(0))) {
                                            selectedList.remove(contactModel.getRegisteredMobile());

                                            if (selectedListContacts.containsKey(contactModel.getRegisteredMobile())) {
                                                selectedListContacts.remove(contactModel.getRegisteredMobile());
                                            }
                                        } else if(contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(contact.getRegisteredMobile())){
                                            selectedListContacts.remove(contact.getRegisteredMobile());
                                            if (selectedList.contains(contact.getRegisteredMobile())) {
                                                selectedList.remove(contact.getRegisteredMobile());
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        finalHolder3.checkbox.setChecked(false);
                        updateTotalParticipants();
                        updateSummaryText(finalHolder3.txtSummary, contact.innerContacts);
                    } else {

                        // self number check
                        if(contact.getPhoneNumbers().size() > 0 && contact.getPhoneNumbers().get(0).getNumber() != null) {
                            if(Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {
                                SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if(contact.getEmails().size() > 0 && contact.getEmails().get(0).getAddress() != null) {
                            if(Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {
                                SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Duplicates are checked against selectedList rather than the
                        // key-to-contact map, so any existing email or number key rejects the tap;
                        // free keys are claimed before validation runs.
                        if(typeInCall) {
                            if(contact.getEmails().size() > 0) {
                                if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                selectedList.add(contact.getEmails().get(0).getAddress());
                                selectedListContacts.put(contact.getEmails().get(0).getAddress(), contact);
                            }
                            if(contact.getPhoneNumbers().size() > 0) {
                                if (selectedList.contains(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (Config.checkIfAlreadyAdded(selectedList, contact.getPhoneNumbers().get(0))) {
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                selectedList.add(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                                selectedListContacts.put(contact.getPhoneNumbers().get(0).getNormalizedNumber(), contact);
                            }
                            if(listAlreadyAddedInCall.contains(contact.getEmpId())) {
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        Log.v("Internation", "number Validated");

                        // unselect the other numbers of the same contact
                        for(Contact contactModel_1 : listContacts.get(groupPosition).innerContacts) {
                            // An iterator is used because picks are removed during the walk; for
                            // each sibling entry, a selected pick with the same id is unflagged,
                            // removed and has its keys cleared in the same order as in the removal
                            // branch.
                            Iterator<Contact> iterator = listSelectedContacts.iterator();
                            while (iterator.hasNext()) {
                                Contact contactModel_t = iterator.next();
                                if(contactModel_t.getId() == contactModel_1.getId() && contactModel_t.isSelected) {
                                    contactModel_t.isSelected = false;
                                    iterator.remove();
                                    if(contactModel_t.getEmails().size() > 0) {
                                        if (selectedList.contains(contactModel_t.getEmails().get(0).getAddress())) {
                                            selectedList.remove(contactModel_t.getEmails().get(0).getAddress());
                                        }
                                        if (selectedListContacts.containsKey(contactModel_t.getEmails().get(0).getAddress())) {
                                            selectedListContacts.remove(contactModel_t.getEmails().get(0).getAddress());
                                        }
                                    }
                                    if(contactModel_t.getPhoneNumbers().size() > 0) {
                                        if (selectedList.contains(contactModel_t.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                            selectedList.remove(contactModel_t.getPhoneNumbers().get(0).getNormalizedNumber());
                                            if (selectedListContacts.containsKey(contactModel_t.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                                selectedListContacts.remove(contactModel_t.getPhoneNumbers().get(0).getNormalizedNumber());
                                            }
                                        } else if (Config.checkIfAlreadyAdded(selectedList, contactModel_t.getPhoneNumbers().get(0))) {
                                            selectedList.remove(contactModel_t.getRegisteredMobile());
                                            if (selectedListContacts.containsKey(contactModel_t.getRegisteredMobile())) {
                                                selectedListContacts.remove(contactModel_t.getRegisteredMobile());
                                            }
                                        } else if(contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(contact.getRegisteredMobile())){
                                            selectedListContacts.remove(contact.getRegisteredMobile());
                                            if (selectedList.contains(contact.getRegisteredMobile())) {
                                                selectedList.remove(contact.getRegisteredMobile());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        updateTotalParticipants();
                        updateSummaryText(finalHolder3.txtSummary, contact.innerContacts);

                        // Registered values are taken from the first number and first email, or
                        // set to "", because the validator calls length() on both.
                        if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0  && contact.getPhoneNumbers().get(0).getNumber() != null) {
                            contact.setRegisteredMobile(contact.getPhoneNumbers().get(0).getNumber());
                        } else {
                            contact.setRegisteredMobile("");
                        }
                        if (contact.getEmails() != null && contact.getEmails().size() > 0  && contact.getEmails().get(0).getAddress() != null) {
                            contact.setRegisteredEmailId(contact.getEmails().get(0).getAddress());
                        } else  {
                            contact.setRegisteredEmailId("");
                        }
                        if (contact.getPhoneNumbers().size() > 0) {
                            validateNumber_Contacts(getActivity(),listSelectedContacts, contact, finalHolder3.checkbox);
                        } else  if (contact.getEmails().size() > 0) {
                            validateNumber_Contacts(getActivity(),listSelectedContacts, contact, finalHolder3.checkbox);
                        }
                        updateTotalParticipants();

                    }
                    Log.v("Found","1582");

                    notifyChanges();

                }
            });
            try {
                if (contact != null && (contact.isNowConferContact || (contact.getEmpId() != null && !contact.getEmpId().trim().equals("")))) {
                    holder.imgPlus.setVisibility(View.GONE);
                } else {
                    holder.imgPlus.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Finds the first row of a section by scanning names in order. Section 0 matches a first
         * character 0 to 9; any other section matches that letter of mSections case-insensitively,
         * e.g. section 2 finds the first name starting with B. A null name, or no match, gives 0.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getGroupCount(); i++) {
                String s = null ;
                if (section == 0) {
                    // For section 0 every digit is tried against the same row before moving on, so
                    // the first row starting with any digit wins.
                    for (int j = 0; j <= 9; j++) {
                        try {
                            s = listContacts.get(i).getDisplayName();
                        } catch (Exception e) {

                        }

                        if (s == null) {
                            return 0;
                        }
                        if (String.valueOf(s.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase()))
                            return i;
                    }

                }else {
                    try {
                        s = listContacts.get(i).getDisplayName();
                    } catch (Exception e) {}
                    if (s == null) {
                        return 0;
                    }
                    if (String.valueOf(s.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase()))
                        return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0; only the jump from a section to a position is
            // worked out.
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
         * Row view cache stored in the row's tag; the bind methods refill every field on each
         * call.
         */
        class ViewHolder {
            public CheckBox checkbox;
            View presenceLayout;
            public TextView txtHeader;
            public TextView txtTitle;
            public ListView innerListView;
            public TextView txtSummary;
            public LinearLayout layout_presence;
            public TextView txtMobileResource;
            public TextView txtWebResource;
            public ImageView imgMobileResource;
            public ImageView imgWebResource;
            public LinearLayout linear_layout;
            public ImageView imgPlus;
            public View clickableLayout;

            public ViewHolder() {
            }
        }

    }
    /**
     * Flat list adapter for contacts. With isMultipleContacts false it shows contact rows that can
     * open an inline list of their entries; with true it shows those entries and serves as the
     * inline list's adapter. positionOpened holds the row whose inline list is open, -1 for none.
     */
    public class AdapterParticipants extends BaseAdapter implements SectionIndexer {

        Context context;
        ArrayList<Contact> listContacts;
        int positionOpened = -1;
        boolean isMultipleContacts = false;
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        public AdapterParticipants(Context _context, ArrayList<Contact> model, boolean _isMultipleContacts) {
            listContacts = model;
            context = _context;
            isMultipleContacts = _isMultipleContacts;
        }

        @Override
        public int getCount() {
            return listContacts.size();
        }

        @Override
        public Object getItem(int i) {
            return listContacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                if(isMultipleContacts) {
                    rowView = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);
                } else {
                    rowView = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);
                }
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            try {
                final Contact contact = listContacts.get(position);
                holder.checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);
                holder.presenceLayout = rowView.findViewById(R.id.presenceLayout);

                holder.txtTitle = (TextView) rowView.findViewById(R.id.name);
                holder.txtHeader = (TextView) rowView.findViewById(R.id.header);
                holder.txtSummary = (TextView) rowView.findViewById(R.id.summary_text);

                holder.innerListView = (ListView) rowView.findViewById(R.id.innerListView);
                holder.layout_presence = (LinearLayout) rowView.findViewById(R.id.presenceLayout);
                holder.txtMobileResource = (TextView) rowView.findViewById(R.id.resource_text_mobile);
                holder.txtWebResource = (TextView) rowView.findViewById(R.id.resource_text_web);

                holder.imgMobileResource = (ImageView) rowView.findViewById(R.id.resourceMobile);
                holder.imgWebResource = (ImageView) rowView.findViewById(R.id.resourceWeb);
                holder.imgPlus = (ImageView) rowView.findViewById(R.id.imgPlus);
                holder.linear_layout = (LinearLayout) rowView.findViewById(R.id.linear_layout);
                holder.clickableLayout = (View) rowView.findViewById(R.id.clickableLayout);

                holder.checkbox.setVisibility(View.VISIBLE);
                holder.innerListView.setVisibility(View.GONE);

                // Only the row at positionOpened shows its inline list, so recycled rows never
                // keep another row's open state.
                if( position == positionOpened) {
                    holder.innerListView.setVisibility(View.VISIBLE);
                } else {
                    holder.innerListView.setVisibility(View.GONE);
                }

                // As in the group view, a contact with several entries is checked when any entry
                // is selected, and its flag is rewritten to match.
                if (contact.innerContacts.size() > 1) {
                    boolean isChecked = false;

                    for (Contact modelPhoneNumbers_1 : contact.innerContacts) {
                        isChecked = modelPhoneNumbers_1.isSelected;
                        if(isChecked)
                            break;
                    }
                    contact.isSelected = isChecked;
                    holder.checkbox.setChecked(isChecked);
                } else {
                    holder.checkbox.setChecked(contact.isSelected);
                }
                if (contact.innerContacts.size() > 1) {
                    RecentContactsFragment.this.updateSummaryText(holder.txtSummary, contact.innerContacts);
                } else {
                    String summary = "";
                    if(contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")){
                        summary = contact.getPhoneNumbers().get(0).getNumber();
                    } else if(contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")){
                        summary = contact.getEmails().get(0).getAddress();
                    }

                    if(contact.isSelected){
                        SpannableString ss1= new SpannableString(summary);
                        holder.txtSummary.setText(ss1);
                    } else {
                        holder.txtSummary.setText(summary);
                    }
                }
                holder.checkbox.setClickable(false);

                // Highlighting applies to contact rows only; entry rows keep their layout
                // background and visible checkbox.
                if(!isMultipleContacts) {
                    if (holder.checkbox.isChecked()) {
                        holder.checkbox.setVisibility(View.VISIBLE);
                        holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                    } else {
                        holder.checkbox.setVisibility(View.GONE);
                        holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    }
                }
                final ViewHolder finalHolder = holder;
                final ViewHolder finalHolder3 = holder;
                holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if(conf_type.equals("audio")) {
                            if(!sp.getBoolean("num_verified",false)) {
                                // user not verified , only internal conference can be made
                                if (contact.getEmails().size() <= 0) {
                                    SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (!isPSTNEnabled) {
                                if (contact.getEmails().size() <= 0) { // not an internal user
                                    SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        if(!finalHolder.checkbox.isChecked() && listSelectedContacts.size() >= maxParticipant) {
                            SafeToast.makeText(context, "You cannot add more than "+ maxParticipant +" participants in a "+conf_type+" call", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(conf_type.equals("video")) {
                            if(!finalHolder.checkbox.isChecked() && !contact.isNowConferContact) {
                                SafeToast.makeText(context, getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // A checked contact with several entries toggles its inline list instead
                        // of being removed, so the specific entry is removed there.
                        if(finalHolder.checkbox.isChecked()) {
                            // this is a case to untrace a contact to be removed
                            if (contact.innerContacts.size() > 1) {
                                showInnerListView(contact, finalHolder.checkbox,finalHolder.innerListView, position);
                                return ;
                            }
                            else {
                                // Removal here drops the first pick with the same id and clears
                                // the flag; on contact rows it also forgets the open inline list.
                                for(Contact contactModel : listSelectedContacts) {
                                    if(contactModel.getId() == contact.getId()) {
                                        if(contact.isSelected) {
                                            listSelectedContacts.remove(contactModel);
                                            contact.setSelected(false);
                                            break;
                                        }
                                    }
                                }
                                if(!isMultipleContacts) {
                                    positionOpened = -1;
                                }
                                finalHolder.checkbox.setChecked(false);

                                updateTotalParticipants();
                                updateSummaryText(finalHolder.txtSummary, contact.innerContacts);

                            }
                        } else {
                            // An unchecked contact with several entries opens its inline list
                            // instead of being picked; an entry is picked from there.
                            if (contact.innerContacts.size() > 1) {
                                showInnerListView(contact, finalHolder.checkbox, finalHolder3.innerListView, position);
                                return ;
                            } else {

                                // self number check
                                if(contact.getPhoneNumbers().size() > 0 && contact.getPhoneNumbers().get(0).getNumber() != null) {
                                    if(Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {
                                        SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                if(contact.getEmails().size() > 0 && contact.getEmails().get(0).getAddress() != null) {
                                    if(Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {
                                        SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }


                                // Duplicates here are looked up only in listAlreadyAddedInCall:
                                // the email, then the number through Config.checkIfAlreadyAdded,
                                // then the employee id; the first hit rejects the tap.
                                if(typeInCall) {
                                    if(contact.getEmails().size() > 0 &&  listAlreadyAddedInCall.contains(contact.getEmails().get(0).getAddress())) {
                                        SafeToast.makeText(context, getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                                        return;
                                    } else if (contact.getPhoneNumbers().size() > 0 &&  Config.checkIfAlreadyAdded(listAlreadyAddedInCall, contact.getPhoneNumbers().get(0))) {
                                        SafeToast.makeText(context, getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                                        return;
                                    } else  if(listAlreadyAddedInCall.contains(contact.getEmpId())) {
                                        SafeToast.makeText(context, getString(R.string.user_already_added),Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                Log.v("Internation", "number Validated");

                                // In an entry list, picking one entry first unpicks any selected
                                // pick sharing an id with a row of this list, so one contact keeps
                                // a single entry.
                                if(isMultipleContacts) {
                                    for(Contact contactModel_1 : listContacts) {
                                        Iterator<Contact> iterator = listSelectedContacts.iterator();
                                        while (iterator.hasNext()) {
                                            Contact contactModel = iterator.next();
                                            if (contactModel.getId() == contactModel_1.getId() && contactModel.isSelected) {
                                                contactModel.isSelected = false;
                                                iterator.remove();
                                            }
                                        }
                                    }
                                    notifyDataSetChanged();
                                    updateTotalParticipants();
                                    updateSummaryText(finalHolder.txtSummary, contact.innerContacts);
                                }
                                if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0  && contact.getPhoneNumbers().get(0).getNumber() != null) {
                                    contact.setRegisteredMobile(contact.getPhoneNumbers().get(0).getNumber());
                                } else {
                                    contact.setRegisteredMobile("");
                                }
                                if (contact.getEmails() != null && contact.getEmails().size() > 0  && contact.getEmails().get(0).getAddress() != null) {
                                    contact.setRegisteredEmailId(contact.getEmails().get(0).getAddress());
                                } else  {
                                    contact.setRegisteredEmailId("");
                                }
                                if (contact.getPhoneNumbers().size() > 0) {
                                    validateNumber_Contacts(getActivity(),listSelectedContacts, contact, finalHolder.checkbox);
                                } else  if (contact.getEmails().size() > 0) {
                                    validateNumber_Contacts(getActivity(),listSelectedContacts, contact, finalHolder.checkbox);
                                }
                                updateTotalParticipants();
                            }
                        }
                        Log.v("Found","1908");
                        notifyChanges();
                    }
                });

                // Entry rows are titled by number or email; contact rows use the bold-first-word
                // name, as in the expandable adapter.
                if(isMultipleContacts) {
                    if(contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")){
                        holder.txtTitle.setText(contact.getPhoneNumbers().get(0).getNumber());
                    } else if(contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")){
                        holder.txtTitle.setText(contact.getEmails().get(0).getAddress());
                    }
                } else {
                    String name = contact.getDisplayName();

                    int location = name.indexOf(" ");
                    Log.v("FirstSpace",""+location);

                    if(location > 1){
                        Log.v("String=",""+Html.fromHtml("<b>"+name.substring(0,location)+"</b> "+name.substring(location,name.length())));

                        holder.txtTitle.setText(Html.fromHtml("<b>"+name.substring(0,location)+"</b> "+name.substring(location,name.length())));
                    }else {
                        holder.txtTitle.setText(Html.fromHtml("<b>"+name+"</b>"));
                    }
                }

                // Entry rows never show a letter header; contact rows show one at each change of
                // first letter and on the first row.
                if(isMultipleContacts) {
                    holder.txtHeader.setVisibility(View.GONE);
                } else {
                    holder.txtHeader.setVisibility(View.VISIBLE);
                    if(position> 0) {
                        if (!(""+listContacts.get(position-1).getDisplayName().toUpperCase().charAt(0)).equalsIgnoreCase(""+contact.getDisplayName().toUpperCase().charAt(0))) {
                            holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                            holder.txtHeader.setVisibility(View.VISIBLE);
                        } else  {
                            holder.txtHeader.setVisibility(View.GONE);
                        }
                    } else {
                        holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                        holder.txtHeader.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }


        /**
         * Same acceptance rules as the fragment's validator, but an accepted number is never
         * recorded in selectedList or selectedListContacts, and a failing number opens this
         * adapter's own dialog.
         */
        public void validateNumber_Contacts(Context context, ArrayList<Contact> listSelectedMobileContacts, Contact model, CheckBox checkBox) {
            if (model.getRegisteredMobile().length() > 0) {
                if (Config.hasInternationalPrivilege(context)) {
                    if (Config.checkNumberFormatWithExtension(model.getRegisteredMobile())) {
                        checkBox.setChecked(true);
                        model.setSelected(true);
                        listSelectedMobileContacts.add(model);
                        Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                        Log.v("Found","1967");
                        notifyChanges();
                        updateTotalParticipants();
                    } else {
                        validInputNumberDialog_Contact(context,listSelectedMobileContacts,model,checkBox);
                    }
                } else {
                    if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, model.getRegisteredMobile())) {
                        checkBox.setChecked(true);
                        model.setSelected(true);
                        listSelectedMobileContacts.add(model);
                        Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                        Log.v("Found","1979");
                        notifyChanges();
                    } else {
                        if (Config.checkInternationalNumberFormatForError(context, model.getRegisteredMobile())) {
                            SafeToast.makeText(context, context.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                        } else {
                            validInputNumberDialog_Contact(context,listSelectedMobileContacts,model,checkBox);
                        }
                    }
                }
            } else {
                if (model.getRegisteredEmailId().length() > 0 && Config.isValidEmailAddress(model.getRegisteredEmailId())) {
                    checkBox.setChecked(true);
                    model.setSelected(true);
                    listSelectedMobileContacts.add(model);
                    Log.v("Found","1994");
                    notifyChanges();
                    Log.v("Item Added", "Yeah email id successfully added" + listSelectedMobileContacts.size());
                } else {
                    SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Shorter form of the fragment's international-format dialog: empty fields get an inline
         * error instead of a toast, the country code and number are not validated on their own,
         * and no duplicate lookup is made. The joined number still needs international rights, a
         * valid format and must not be the user's own.
         */
        public void validInputNumberDialog_Contact(final Context context, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkBox) {
            final Dialog d = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = d.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_inputnumber_new, null);
            d.setContentView(view);
            view.findViewById(R.id.txtName).setVisibility(View.GONE);
            final EditText et_input_name = (EditText) view.findViewById(R.id.input_name);
            final EditText et_input_number = (EditText) view.findViewById(R.id.input_number);
            final TextView tv_short_text = (TextView) view.findViewById(R.id.short_text);
            final TextView tv_heading = (TextView) view.findViewById(R.id.txtHeader);
            tv_heading.setText("International Format");
            tv_short_text.setText("Enter the selected number " + "\"" + "" + modelContacts.getRegisteredMobile() + "\""  + " in international format\n" + "[+][Country Code][Phone Number]");
            final EditText et_country_code = (EditText) view.findViewById(R.id.inputCountryCode);
            view.findViewById(R.id.input_email_id).setVisibility(View.GONE);
            view.findViewById(R.id.txtEmail).setVisibility(View.GONE);
            et_input_name.setVisibility(View.GONE);

            Button done_btn = (Button)view.findViewById(R.id.done);
            Button cancel_btn = (Button)view.findViewById(R.id.cancel);

            View imgBack = view.findViewById(R.id.imgBack);
            View btnDone =  view.findViewById(R.id.btnDone);

            String finalNumber = "";
            String number1 = modelContacts.getRegisteredMobile();

            if(number1.startsWith("+")) {
                finalNumber = number1.substring(1);
                finalNumber = finalNumber.replaceAll(" ","");
            } else if(number1.startsWith("0")) {
                if(number1.startsWith("00")) {
                    finalNumber = number1.substring(2);
                    finalNumber = finalNumber.replaceAll(" ","");
                } else {
                    finalNumber = number1.substring(1);
                    finalNumber = finalNumber.replaceAll(" ","");
                }
            }

            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    d.dismiss();
                }
            });
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An empty country code is reported first; the number error shows only once a
                    // code is present.
                    if (et_country_code.getText().toString().trim().equals("")) {
                        et_country_code.setError("Enter country code");
                    }  else if (et_input_number.getText().toString().trim().equals("")) {
                        et_input_number.setError("Enter phone number");
                    }  else {
                        String number = "";
                        // Joined as "+", then code, then number, e.g. 44 and 123456 give
                        // "+44123456".
                        number  = "+"+et_country_code.getText().toString() + et_input_number.getText().toString();
                        boolean checkflag = false;

                        if (Config.hasInternationalPrivilege(context)) {
                            if (Config.checkNumberFormatWithExtension(number)) {
                                if(Config.checkSelfUser(number)) {
                                    SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    checkflag = true;
                                }
                            } else {
                                checkflag = false;
                            }
                        }
                        // Without international rights checkflag stays false, so Done shows the
                        // invalid-information toast.
                        if (checkflag) {
                            modelContacts.setRegisteredMobile(number);
                            listSelectedMobileContacts.add(modelContacts);
                            modelContacts.setSelected(true);
                            checkBox.setChecked(true);
                            hideKeyboard();
                            d.dismiss();
                            Log.v("Found","2110");
                            notifyChanges();
                            updateTotalParticipants();
                        } else {
                            SafeToast.makeText(context, context.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            d.show();
        }

        /**
         * Toggles the inline entry list of the tapped row. Closing resets positionOpened, redraws
         * the expandable list and runs notifyChanges; opening records the position and binds a new
         * entry adapter over the contact's inner entries, kept in innerAdapter so notifyChanges
         * can refresh it.
         */
        private void showInnerListView(Contact modelContacts, final CheckBox checkbox,final ListView innerListView, final int position) {
            if (innerListView.getVisibility() == View.VISIBLE) {
                positionOpened = -1;
                innerListView.setVisibility(View.GONE);
                indexableleListView.invalidateViews();
                indexableleListView.refreshDrawableState();
                notifyDataSetChanged();
                Log.v("Found","2130");
                notifyChanges();
            } else {
                positionOpened = position;
                innerListView.setVisibility(View.VISIBLE);
                innerAdapter = new AdapterParticipants(context, modelContacts.innerContacts,true);
                innerListView.setAdapter(innerAdapter);
                notifyDataSetChanged();
            }
        }

        /**
         * Same section lookup as the expandable adapter, over this adapter's rows.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String s = null ;
                if (section == 0) {
                    for (int j = 0; j <= 9; j++) {
                        try {
                            s = listContacts.get(i).getDisplayName();
                        } catch (Exception e) {

                        }

                        if (s == null) {
                            return 0;
                        }
                        if (String.valueOf(s.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase()))
                            return i;
                    }

                }else {
                    try {
                        s = listContacts.get(i).getDisplayName();
                    } catch (Exception e) {}
                    if (s == null) {
                        return 0;
                    }
                    if (String.valueOf(s.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase()))
                        return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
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
         * Row view cache stored in the row's tag and refilled on every getView.
         */
        class ViewHolder {
            public CheckBox checkbox;
            View presenceLayout;
            public TextView txtHeader;
            public TextView txtTitle;
            public ListView innerListView;
            public TextView txtSummary;
            public LinearLayout layout_presence;
            public TextView txtMobileResource;
            public TextView txtWebResource;
            public ImageView imgMobileResource;
            public ImageView imgWebResource;
            public LinearLayout linear_layout;
            public ImageView imgPlus;
            public View clickableLayout;

            public ViewHolder() {
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view holds focus and does nothing when none does.
     * Reads getActivity(), so the fragment must be attached.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called by the resync receiver. Pulls device contacts not yet in the service's phone book,
     * adds them with their inner entries, builds a JSON summary of them and rebuilds the rows. The
     * first query asks only for contacts changed after the stored lastsyncmarker when the first
     * account's roster is non-empty; if that finds nothing new, an unfiltered query is tried.
     */
    public void initilizePhoneBookContactsNew() {
        try {
                Log.v("initilizePhoneBookContactsNew", " called");
                syncContacts.clear();

                Query query = Contacts.getQuery();
                query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
                // This local sp hides the secured-preferences field and reads the plain
                // shared-preferences file named here, where lastsyncmarker is kept.
                SharedPreferences sp = getActivity().getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                if(xmppConnectionService.getAccounts().size() > 0 && xmppConnectionService.getAccounts().get(0).getRoster().getContacts().size() != 0) {
                    query.whereGreaterThan(Contact.Field.Timestamp, sp.getLong("lastsyncmarker", 0));
                }
                Log.v(LOGTAG, "last sync marker is : " + sp.getLong("lastsyncmarker", 0));
                List<Contact> list = query.find();
                // Contacts already keyed in phoneBookContactsHash are skipped, so only ids new to
                // the service are collected.
                for (Contact contact : list) {
                    if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                        syncContacts.add(contact);
                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                    }
                }

                if(syncContacts == null)
                    syncContacts = new ArrayList<>();

                if(syncContacts.size() == 0){
                    query = Contacts.getQuery();
                    query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
                    list =  query.find();
                    for (Contact contact : list) {
                        if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                            syncContacts.add(contact);
                            xmppConnectionService.createInnerContacts(contact);
                            xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                        }
                    }
                }

                Log.v(TAG,"sending " +syncContacts.size() + " contacts for sync ");
                Log.v(LOGTAG,"size of phonebook : "+xmppConnectionService.phoneBookContactsHash.size());

                // The payload carries the employee id and dialing country from secured
                // preferences, plus one object per new contact with name, id, numbers and emails
                // under "data".
                if (syncContacts.size() > 0) {
                    try {
                        final JSONObject contactListJSON = new JSONObject();
                        contactListJSON.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id",""));
                        contactListJSON.put("country_code", NowConferApplication.getSecuredSharedPreferences().getString("country_dialer",""));
                        JSONArray array = new JSONArray();
                        for (Contact con : syncContacts) {
                            xmppConnectionService.createInnerContacts(con);
                            xmppConnectionService.phoneBookContactsHash.put(con.getId(), con);

                            // An error while building one contact's object is printed and that
                            // contact is left out of the array while the loop goes on.
                            try{
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name",con.getDisplayName());
                                jsonObject.put("id",con.getId());
                                Log.v("ID",""+con.getId()+" "+con.getDisplayName());
                                JSONArray phoneNumberArray = new JSONArray();
                                JSONArray emailArray = new JSONArray();
                                for (PhoneNumber phoneNumber : con.getPhoneNumbers()) {
                                    String number = "";
                                    // A normalized number is used as it is. Otherwise spaces,
                                    // dashes and parentheses are stripped and the result kept only
                                    // when longer than 7 characters, e.g. "(020) 123-4567" becomes
                                    // "0201234567" (10 characters) and is kept, while "123-45"
                                    // becomes "12345" and is dropped.
                                    if(phoneNumber.getNormalizedNumber() != null && !phoneNumber.getNormalizedNumber().equals("")){
                                        number = phoneNumber.getNormalizedNumber();
                                        phoneNumberArray.put(number);
                                    } else if(phoneNumber.getNumber() != null) {
                                        number = phoneNumber.getNumber();
                                        number = number.replaceAll(" ","");
                                        number = number.replaceAll("-","");
                                        number = number.replaceAll("\\(","");
                                        number = number.replaceAll("\\)","");
                                        if(number.length() > 7 ) {
                                            phoneNumberArray.put(number);
                                        }
                                    }

                                    Log.v("Values","Phone : "+phoneNumber.getNumber() + "  Name : "+con.getDisplayName() + "   Normalised"+phoneNumber.getNormalizedNumber());

                                }
                                for (Email email : con.getEmails()) {
                                    emailArray.put(email.getAddress());
                                }
                                jsonObject.put("phone", phoneNumberArray);
                                jsonObject.put("email", emailArray);
                                array.put(jsonObject);
                            }
                            catch (JSONException e){
                                e.printStackTrace();

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            contactListJSON.put("data", array);
                        }
                        // The rows are rebuilt only when new contacts were found; with none, the
                        // screen is left as it was.
                        refreshList();
                        updateView();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Replaces the shown rows with Config.filterParticipantsNew applied to the full listContacts,
    * so each search starts from all rows instead of narrowing the last result. An empty result
    * hides the list and shows the no-match text only when the search text is non-empty.
    */
   private void filterContacts(String searchText) {
        // for filtering the list according to the search text

        try {
            list_searchedContacts.clear();
            list_searchedContacts.addAll(Config.filterParticipantsNew(searchText, listContacts));
            if(adapterContacts == null) {
                adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
                indexableleListView.setAdapter(adapterContacts);
            }
            adapterContacts.notifyDataSetChanged();
            if (list_searchedContacts.size() == 0) {
                if (searchText.length() > 0) {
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
     * Adapter for the strip of picked contacts. It reads listSelectedContacts on every call, so
     * changes appear once notifyChanges calls notifyDataSetChanged.
     */
    public class RecyclerAdapterSelectedParticipants extends RecyclerView.Adapter<RecyclerAdapterSelectedParticipants.MyViewHolder> {

        public RecyclerAdapterSelectedParticipants() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_selected_participants, parent, false);

            return new MyViewHolder(itemView);
        }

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
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final Contact c = listSelectedContacts.get(position);
            if(c != null) {
                holder.tv_name.setText(c.getDisplayName());
                // Contacts with id 0, built from participants not found in the phone book, are
                // struck through; other ids clear the flag, because holders are recycled between
                // chips.
                if(c.getId() == 0) {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // The listener captures this chip's contact rather than its position and matches
                // by identity, so it still finds the right pick after earlier chips are removed.
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the tapped chip's own entry through the iterator, then breaks,
                        // so only one entry goes.
                        Iterator iter = listSelectedContacts.iterator();
                        while (iter.hasNext()) {
                            Contact item = (Contact)iter.next();
                            if(item != null && item == c) {
                                c.setSelected(false);
                                Log.v(TAG,"removed from the list : "+c.getDisplayName() + " selected is : "+c.isSelected);
                                try {
                                    // The phone-book object with the same id is unflagged too, so
                                    // its list row unchecks even when the chip holds a different
                                    // object; id 0 picks have no phone-book object, and a failed
                                    // lookup is printed and ignored.
                                    if (c.getId() != 0) {
                                        Contact cc = RecentContactsFragment.phonebookHash.get(c.getId());
                                        cc.isSelected = false;
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                iter.remove();
                                // also remove this contact from the final selectedcontact hash and list so that it can be notified in next go
                                if(item.getEmails().size() > 0) {
                                    if(selectedListContacts.containsKey(item.getEmails().get(0).getAddress())){
                                        selectedListContacts.remove(item.getEmails().get(0).getAddress());
                                    }
                                    if (selectedList.contains(item.getEmails().get(0).getAddress())) {
                                        selectedList.remove(item.getEmails().get(0).getAddress());
                                    }
                                }

                                // Number keys are removed in the same order as in the group
                                // listener: normalized number, then the PhoneNumber object, then
                                // the registered mobile.
                                if(item.getPhoneNumbers().size() > 0) {
                                    // this is a phone number
                                    if(selectedListContacts.containsKey(item.getPhoneNumbers().get(0).getNormalizedNumber())){
                                        selectedListContacts.remove(item.getPhoneNumbers().get(0).getNormalizedNumber());
                                        if (selectedList.contains(item.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                            selectedList.remove(item.getPhoneNumbers().get(0).getNormalizedNumber());
                                        }

                                    } else if(selectedListContacts.containsKey(item.getPhoneNumbers().get(0))){
                                        selectedListContacts.remove(item.getPhoneNumbers().get(0));
                                        if (selectedList.contains(item.getPhoneNumbers().get(0))) {
                                            selectedList.remove(item.getPhoneNumbers().get(0));
                                        }
                                    } else if(item.getRegisteredMobile() != null && !item.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(item.getRegisteredMobile())){
                                        selectedListContacts.remove(item.getRegisteredMobile());
                                        if (selectedList.contains(item.getRegisteredMobile())) {
                                            selectedList.remove(item.getRegisteredMobile());
                                        }
                                    }
                                }

                                // The count label and all views are refreshed before break ends
                                // the walk, so the iterator is not used after the list changed.
                                updateTotalParticipants();
                                Log.v("Found","2227");
                                notifyChanges();
                                break;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return listSelectedContacts.size();
        }
    }
}
