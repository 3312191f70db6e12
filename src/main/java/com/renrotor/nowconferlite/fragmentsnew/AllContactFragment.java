/*
 * Lets the user pick call participants from the phone book held by XmppConnectionService. The
 * picks show as a horizontal strip of removable chips and go back to the host activity as
 * ParticipantInfo objects in the result intent. onActivityCreated runs initializeView, which
 * clears any earlier selection and starts callOnBackendConnected. That method's worker thread
 * turns the intent's already-added participants into selected contacts, then rebuilds the lists on
 * the main thread. Taps on group rows, child rows and chips all edit the static
 * listSelectedContacts together with the selectedList and selectedListContacts key records, and
 * most paths end in notifyChanges to redraw. Three receivers registered in onStart reload the
 * phone book, filter by search text and clear the selection; onDestroy unregisters them.
 */
package com.renrotor.nowconferlite.fragmentsnew;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.ExpandableListView_Indexable;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllContactFragment extends Fragment {

    private static final String LOGTAG = "AllContactFragment";

    /**
     * Root view inflated in onCreateView. initializeView does nothing while it is null, and
     * onDestroy uses it to tell whether the static view fields still point into this fragment's
     * layout.
     */
    View view = null;
    /**
     * Swapped with main_layout: the progress layout is shown while a worker thread loads or
     * matches contacts, and main_layout is shown again when the thread ends.
     */
    View progressLayout = null;
    LinearLayout main_layout = null;
    /**
     * The expandable list of every phone book contact that refreshList keeps. It is bound to
     * adapterContacts, which reads list_searchedContacts, so a search changes what it shows
     * without a new adapter.
     */
    ExpandableListView indexableleListView;
    /**
     * Built in code in initializeView rather than found in the layout. fetchRecentContacts gives
     * it adapterRecent over the recently dialled matches.
     */
    ExpandableListView recentListView;

    /**
     * Each receiver is registered in onStart only while its field is null, and unregistered and
     * nulled in onDestroy, so it is registered at most once per fragment life.
     */
    private BroadcastReceiver searchAllContactsBR;
    private BroadcastReceiver unselectAllContactsBR;


    ExpandableContactAdapter adapterRecent = null;
    ExpandableContactAdapter adapterContacts = null;
    RecyclerAdapterSelectedParticipants recyclerAdapter;

    private LinearLayoutManager mLayoutManager;
    /**
     * Static so other code can reach it. onDestroy nulls it only while it still points into this
     * fragment's view, so a newer instance that has already set it keeps its own view.
     */
    public static TextView createGroupTextView;
    private Button add_participant_btn;
    /**
     * Read from the 'pstnEnabled' preference in initializeView, default true. When false, audio
     * taps refuse entries that have no email, and refreshList lists only contacts with an email or
     * a number.
     */
    public static boolean isPSTNEnabled;

    /**
     * When true, the click handlers check a new pick against listAlreadyAddedInCall, selectedList
     * and selectedListContacts before selecting it.
     */
    public static boolean typeInCall = true;


    /**
     * Cap on the selection size, checked before each add. onCreateView replaces it with the stored
     * 'max_participants_per_conf' minus one. Being static, the last value read stays for later
     * instances.
     */
    public static int maxParticipant = 1000;
    /**
     * The current selection in chip order. This static list is shared by both adapters, the chip
     * strip, the counter and the add button. It is turned into ParticipantInfo objects when the
     * add button is pressed, and it is cleared in initializeView before the intent's participants
     * are restored.
     */
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
    /**
     * Display names kept sorted beside listContacts by refreshList; nowConferContactNames is only
     * cleared and sorted in the shown code.
     */
    public static ArrayList<String> contactNames = new ArrayList<String>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<String>();
    /**
     * Every phone book contact that passes refreshList's filter. filterContacts searches this list
     * and never changes it, so clearing a search can restore the full list from it.
     */
    public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
    /**
     * What adapterContacts shows: a copy of listContacts or the result of the last search.
     * groupClickListener uses group positions as indexes into this list.
     */
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();
    public String TAG = "AllContactFragment";
    /**
     * Rebuilt from listSelectedContacts each time the add button is pressed and put in the result
     * intent under Config.Participants.
     */
    private ArrayList<ParticipantInfo> listSelectedPartcipants = new ArrayList<ParticipantInfo>();
    private ArrayList<ParticipantInfo> listSelectedPartcipantsRenew = new ArrayList<ParticipantInfo>();
    private ArrayList<Contact> listRecentContacts = new ArrayList<Contact>();
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<Contact>();
    /**
     * Phone book keyed by contact id, from XmppConnectionService. It is used to restore earlier
     * picks by id, to clear flags in unselectAll and on chip removal, and as the source of
     * refreshList.
     */
    public static ConcurrentHashMap<Long, Contact> phonebookHash=null;
    /**
     * Participants passed in the 'alreadyAddedParticipants' extra. It is null when the extra is
     * missing, which is why every use checks for null first.
     */
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
    /**
     * Ids, as strings, of already-added participants that have a phone book id. refreshListOld
     * leaves these contacts out of the list when removal is disabled.
     */
    public static List<String> alreadyAddedContactIds = new ArrayList<String>();
    /**
     * Device contacts that initilizePhoneBookContactsNew found missing from the service's phone
     * book in its last run.
     */
    List<Contact> syncContacts = new ArrayList<Contact>();
    /**
     * Emails and '+'-prefixed numbers of selected and already-added participants. The child row
     * handler checks new picks against it; the other handlers use it beside selectedListContacts.
     */
    ArrayList<String> selectedList = new ArrayList<String>();
    /**
     * Maps each recorded email or number to the contact that holds it. The group handler uses the
     * stored contact to tell a different contact with the same key, which is refused, from the
     * same contact picked again.
     */
    HashMap<String, Contact> selectedListContacts=new HashMap<String, Contact>();
    /**
     * Selects the per-call rules. 'audio' applies the number-verified and PSTN checks and is the
     * only type refreshList lists contacts for; 'video' requires a NowConfer contact for a new
     * pick.
     */
    String conf_type = "audio";
    public static RecyclerView recyclerViewSelectedParticipants;
    /**
     * Taken when the fragment is constructed. The worker thread in callOnBackendConnected fetches
     * the instance again if this is null.
     */
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    public static TextView totalParticipants;
    /**
     * Emails, numbers and employee ids of people already in the call. When typeInCall is set, a
     * new pick that matches one of them is refused with a message.
     */
    ArrayList<String> listAlreadyAddedInCall = new ArrayList<String>();
    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
    TextView no_match = null;
    /**
     * From the 'addParticipants' extra. notifyChanges shows the add button only when this is true
     * and at least one contact is selected.
     */
    boolean addParticipants = false;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Only the page becoming visible calls getSelectedContacts; becoming hidden does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        if (isVisibleToUser)
        {
            getSelectedContacts();
        }
    }

    /**
     * From the 'disableRemoval' extra, false if reading it throws. When true, restored
     * participants are kept out of the selection, refreshListOld leaves their ids out, the cap
     * counts the already-added participants too, and a repeat pick of the same contact is refused.
     */
    boolean disableRemoveParticipant=false;
    /**
     * Walks the keys of RecentContactsFragment's selected map, skipping null and blank keys. Any
     * exception is printed and swallowed, so a problem here never stops the page from showing.
     */
    private void getSelectedContacts(){
        try {
            if(RecentContactsFragment.selectedListContacts!=null && RecentContactsFragment.selectedListContacts.size()>0){
                for(String key:RecentContactsFragment.selectedListContacts.keySet()){
                    if(key!=null && !key.trim().equals("")){
                        if(selectedListContacts!=null){
                            selectedListContacts.containsKey(key);
                        }
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Wires the views and listeners once the activity exists. It reads the intent extras, clears
     * flags left on contacts by an earlier selection, and starts callOnBackendConnected before the
     * adapters are made. This runs on the main thread, and the worker's later view changes are
     * posted to it, so they run only after this method returns and the views and adapters exist.
     */
    private void initializeView() {
        if (view != null) {
            addParticipants=getActivity().getIntent().getBooleanExtra("addParticipants",false);
            // Replaces the static list with the extra's list, or null when the activity was
            // started without it.
            listPreviouslySelectedContacts = getActivity().getIntent().getParcelableArrayListExtra("alreadyAddedParticipants");
            try {
                disableRemoveParticipant = getActivity().getIntent().getBooleanExtra("disableRemoval", false);
            }catch (Exception e){
              disableRemoveParticipant=false;
            }
            // Contacts keep isSelected across instances because the phone book objects are shared,
            // so the old selection is unflagged, inner entries included, before the list is
            // emptied. Without this, rows would show ticked for contacts that are no longer in the
            // selection.
            if(listSelectedContacts!=null && listSelectedContacts.size()>0){
                for(Contact contact:listSelectedContacts){
                    if(contact.isSelected){
                        contact.isSelected=false;
                        if(contact.innerContacts.size()>0){
                            for (Contact subContact : contact.innerContacts) {
                                if (subContact.isSelected) {
                                    subContact.isSelected = false;
                                }
                            }
                        }
                    }
                }
            }
            // Emptied before callOnBackendConnected refills them from the intent, so ids and picks
            // from an earlier opening do not carry over.
            listSelectedContacts.clear();
            alreadyAddedContactIds.clear();
            callOnBackendConnected();
            isPSTNEnabled = sp.getBoolean("pstnEnabled", true);
            no_match = (TextView) view.findViewById(R.id.no_match);
            // The adapter keeps a reference to list_searchedContacts, so refreshList and
            // filterContacts change its rows in place and only need notifyDataSetChanged
            // afterwards.
            adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
            indexableleListView = (ExpandableListView) view.findViewById(R.id.expand_lv);
            add_participant_btn = (Button) view.findViewById(R.id.add_conferenceBtn);
            totalParticipants = (TextView) view.findViewById(R.id.total_participants);
            createGroupTextView = (TextView) view.findViewById(R.id.createGroupTextView);
            // The chip strip lays out horizontally through mLayoutManager, which notifyChanges
            // also uses to scroll to the last chip.
            recyclerViewSelectedParticipants = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerAdapter = new RecyclerAdapterSelectedParticipants();
            mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewSelectedParticipants.setLayoutManager(mLayoutManager);
            recyclerViewSelectedParticipants.setItemAnimator(new DefaultItemAnimator());
            recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);
            // recentListView gets the same group listener and settings as the main list but is not
            // taken from the layout.
            recentListView = new ExpandableListView_Indexable(getActivity());

            indexableleListView.setGroupIndicator(null);
            indexableleListView.setFastScrollEnabled(true);


            recentListView.setGroupIndicator(null);
            recentListView.setFastScrollEnabled(true);


            // Both lists share one group listener, which looks up its contact by position in
            // list_searchedContacts.
            indexableleListView.setOnGroupClickListener(groupClickListener);
            recentListView.setOnGroupClickListener(groupClickListener);


            indexableleListView.setVerticalScrollBarEnabled(false);
            indexableleListView.setHorizontalFadingEdgeEnabled(false);
            // Any touch on the main list hides the keyboard. Returning false leaves the touch
            // unconsumed, so the list still scrolls and takes clicks.
            indexableleListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
            indexableleListView.setAdapter(adapterContacts);
            indexableleListView.setFastScrollEnabled(true);

            // Turns each selected contact into a ParticipantInfo and returns them to the calling
            // activity with result code 1, then clears the selection and closes the activity.
            add_participant_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listSelectedPartcipants = new ArrayList<ParticipantInfo>();

                    // Null entries in the selection are skipped; each other contact gives one
                    // ParticipantInfo with its registered email and mobile, name, employee id and
                    // phone book id.
                    for (Contact contacts : listSelectedContacts) {
                        if (contacts != null) {
                            ParticipantInfo pInfo = new ParticipantInfo();
                            pInfo.setEmailId(contacts.getRegisteredEmailId());
                            pInfo.setMobileNumber(contacts.getRegisteredMobile());
                            pInfo.setName(contacts.getDisplayName());
                            pInfo.setParticipantId(contacts.getEmpId());
                            pInfo.setId(contacts.getId());

                            // isSet ends true when the contact already has a registered mobile or
                            // email, as set by validation, the input dialog or the restore in
                            // callOnBackendConnected.
                            boolean isSet=false;
                            if(contacts.getRegisteredMobile()!=null && !contacts.getRegisteredMobile().trim().equalsIgnoreCase("")){
                                isSet=true;
                            }
                            if(contacts.getRegisteredEmailId()!=null && !contacts.getRegisteredEmailId().trim().equalsIgnoreCase("")){
                               isSet=true;
                            }

                            // fall back to the inner contacts when the contact itself has no registered number or email
                            if(!isSet){
                                    // Later inner entries overwrite earlier ones, so for a contact
                                    // with two numbered entries the second entry's number is the
                                    // one returned.
                                    if(contacts.innerContacts!=null && contacts.innerContacts.size()>0){
                                        for(Contact contact:contacts.innerContacts){
                                            if(contact.getRegisteredMobile()!=null && !contact.getRegisteredMobile().trim().equalsIgnoreCase("")){
                                                pInfo.setMobileNumber(contact.getRegisteredMobile());
                                            }
                                            if(contact.getRegisteredEmailId()!=null && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("")){
                                                pInfo.setEmailId(contact.getRegisteredEmailId());

                                            }
                                        }

                                    }
                            }
                            listSelectedPartcipants.add(pInfo);
                        }
                    }
                    // The activity's own launch intent is reused as the result intent, so the
                    // extras it was started with go back along with the participant list.
                    Intent returnIntent = getActivity().getIntent();
                    returnIntent.putExtra(Config.Participants, listSelectedPartcipants);
                    getActivity().setResult(1, returnIntent);


                    // Done after the result is set, since unselectAll empties
                    // listSelectedContacts; it also clears the shared isSelected flags so the next
                    // opening starts empty.
                    unselectAll();
                    hideKeyboard();
                    getActivity().finish();
                }
            });
            // Opens the create-group dialog from Utility and fills its count line from the
            // selection size, e.g. three picks show '3' before the participants string; with no
            // selection it shows '0'.
            createGroupTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility utility = new Utility();
                    final Dialog dialog = utility.showCreateGroupDialog(getActivity());
                    if(dialog!=null){
                        TextView tv_participants_count = (TextView) dialog.findViewById(R.id.participants_count);
                        final EditText group_name_et = (EditText) dialog.findViewById(R.id.group_name_et);
                        if(listSelectedContacts!=null && listSelectedContacts.size()>0){
                            tv_participants_count.setText(listSelectedContacts.size()+" "+getResources().getString(R.string.participants));
                        }else{
                            tv_participants_count.setText("0"+" "+getResources().getString(R.string.participants));
                        }
                        // Done only reads the typed group name and closes the dialog.
                        dialog.findViewById(R.id.done_btn).setOnClickListener(new DebouncedOnClickListener(700) {
                            @Override
                            public void onDebouncedClick(View v) {
                                group_name_et.getText().toString();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });


            // Adds a ripple to the add button using the ripplecolor resource at 20% alpha, drawn
            // over the button.
            MaterialRippleLayout.on(add_participant_btn)
                    .rippleColor(getResources().getColor(R.color.ripplecolor))
                    .rippleAlpha(0.2f)
                    .rippleOverlay(true)
                    .rippleHover(false)
                    .create();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // initializeView needs getActivity() for the intent extras, which is why it runs here
        // rather than in onCreateView.
        super.onActivityCreated(savedInstanceState);
        initializeView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and finds main_layout and progressLayout, which
        // callOnBackendConnected toggles before initializeView has finished.
        view = inflater.inflate(R.layout.fragment_all_contact, container, false);
        main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
        progressLayout = (View) view.findViewById(R.id.progressLayout);
        SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
        // A blank or non-numeric value leaves max_participant at 0 and maxParticipant unchanged. A
        // positive value is lowered by one; e.g. a stored 5 gives 4, and since taps refuse a pick
        // once the selection size reaches the cap, at most 4 contacts can then be selected.
        if (sp.containsKey("max_participants_per_conf")) {
            int max_participant = 0;
            try {
                max_participant = Integer.parseInt(sp.getString("max_participants_per_conf", "").trim());
            } catch (Exception e) {
            }
            if (max_participant > 0) {
                max_participant = max_participant - 1;
                 maxParticipant = max_participant;
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears this fragment's hold on shared state: static view fields pointing into its view, and
     * its three broadcast receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (view != null) {
            // Each static view is compared by reference with the one in this view, so a field
            // already set by a newer instance of the fragment is left in place.
            if (recyclerViewSelectedParticipants == view.findViewById(R.id.recycler_view))
                recyclerViewSelectedParticipants = null;
            if (totalParticipants == view.findViewById(R.id.total_participants))
                totalParticipants = null;
            if (createGroupTextView == view.findViewById(R.id.createGroupTextView))
                createGroupTextView = null;
        }
        // Unregistering needs the activity; each receiver field is then nulled so the null checks
        // in onStart stay correct.
        if (getActivity() != null) {
            if (mBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
            if (searchAllContactsBR != null) {
                getActivity().unregisterReceiver(searchAllContactsBR);
                searchAllContactsBR = null;
            }
            if(unselectAllContactsBR!=null){
                getActivity().unregisterReceiver(unselectAllContactsBR);
                unselectAllContactsBR=null;
            }


        }

    }

    /**
     * Registers three receivers, each only when its field is null, so repeated onStart calls do
     * not register twice. One reloads the phone book, one filters by search text and one clears
     * the selection. Each registration goes through Config.registerReceiverNotExported, and
     * failures are printed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(mBroadcastReceiver==null){
            try{
                mBroadcastReceiver=new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A broadcast with this fragment's action reloads device contacts into the
                        // phone book and rebuilds the lists.
                        initilizePhoneBookContactsNew();
                    }
                };
                Config.registerReceiverNotExported(getActivity(), mBroadcastReceiver, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.AllContactFragment"));
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        if(searchAllContactsBR==null){
            try{
                searchAllContactsBR=new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The search text arrives in the 'search_data' extra and goes to
                        // filterContacts, which replaces the visible list with the matches.
                        String tag = intent.getExtras().getString("search_data");
                        filterContacts(tag);
                    }
                };
                Config.registerReceiverNotExported(getActivity(), searchAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.AllContactFragment.searchAllContacts"));
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        if(unselectAllContactsBR==null){
            try{
                unselectAllContactsBR=new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Lets other screens clear the whole selection, flags included, by sending
                        // the unselectAll action.
                        unselectAll();
                    }
                };
                Config.registerReceiverNotExported(getActivity(), unselectAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.AllContactFragment.unselectAll"));
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

    }

    /**
     * Redraws every adapter and sets the add button, chip strip, counter and create-group text by
     * whether anything is selected. Exceptions are printed, so a missing view, e.g. when called
     * before initializeView, only stops the update.
     */
    private void notifyChanges() {
        try {
            if (adapterContacts != null) {
                adapterContacts.notifyDataSetChanged();
            }
            if (recyclerAdapter != null)
                recyclerAdapter.notifyDataSetChanged();
            // With a selection, the add button shows only in add-participants mode; the strip and
            // counter are made visible if they were hidden.
            if (listSelectedContacts.size() > 0) {
                if(addParticipants==true){
                    add_participant_btn.setVisibility(View.VISIBLE);
                }
                else{
                    add_participant_btn.setVisibility(View.GONE);
                }
                if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
                    recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                    totalParticipants.setVisibility(View.VISIBLE);
                }
            } else {
                add_participant_btn.setVisibility(View.GONE);
                if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
                    recyclerViewSelectedParticipants.setVisibility(View.GONE);
                    totalParticipants.setVisibility(View.GONE);
                    createGroupTextView.setVisibility(View.GONE);
                }
            }



            // Scrolls the chip strip to the last chip, the one most recently appended to
            // listSelectedContacts.
            mLayoutManager.scrollToPosition(listSelectedContacts.size() - 1);
            recyclerViewSelectedParticipants.scrollToPosition(listSelectedContacts.size() - 1);

            // innerAdapter is the entry list last opened by showInnerListView, if any, and is
            // redrawn with the rest.
            if (innerAdapter != null) {
                innerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a comma-separated line from each inner entry's first number or, without one, its
     * first email. E.g. two entries holding '5550100' and '5550199' give '5550100, 5550199'.
     * Entries with neither add nothing. selectedNumberOrEmail ends as the value of the last
     * selected entry, and only decides which branch sets the text.
     */
    public void updateSummaryText(TextView tvsummary, ArrayList<Contact> listcontacts) {

        StringBuilder sb = new StringBuilder();
        String selectedNumberOrEmail="";
        for (Contact contacts : listcontacts) {
            if (contacts.getPhoneNumbers().size() > 0 && !contacts.getPhoneNumbers().get(0).getNumber().equals("")) {
                if(contacts.isSelected){
                    selectedNumberOrEmail=contacts.getPhoneNumbers().get(0).getNumber();
                }
                if (sb.length() > 0) {
                    sb.append(", "+contacts.getPhoneNumbers().get(0).getNumber());
                } else {
                    sb.append(contacts.getPhoneNumbers().get(0).getNumber());
                }
            } else if (contacts.getEmails().size() > 0 && !contacts.getEmails().get(0).getAddress().equals("")) {
                if(contacts.isSelected){
                    selectedNumberOrEmail=contacts.getEmails().get(0).getAddress();
                }
                if (sb.length() > 0) {
                    sb.append(", "+contacts.getEmails().get(0).getAddress());
                } else {
                    sb.append(contacts.getEmails().get(0).getAddress());
                }
            }
        }
        if(selectedNumberOrEmail.length()>0){
            String text=sb.toString();
            SpannableString summarySpannable= new SpannableString(text);
            text.indexOf(",");
            tvsummary.setText(summarySpannable);
        }else{
            SpannableString summarySpannable= new SpannableString(sb.toString());
            tvsummary.setText(summarySpannable);
        }

    }
    /**
     * Sets the counter from the selection size: 3 gives '3 Participants Selected' and 1 gives '1
     * Participant selected'. With 0 the text keeps its last value; notifyChanges hides the counter
     * instead.
     */
    public void updateTotalParticipants() {

        if (listSelectedContacts.size() > 1) {
            totalParticipants.setText(listSelectedContacts.size() + " Participants Selected");

        } else if (listSelectedContacts.size() == 1) {
            totalParticipants.setText("1 Participant selected");
        }
    }

    /**
     * Sorts the shared lists by Contact's natural order and makes the main list visible. The
     * adapter is made and attached here only if initializeView has not done so.
     */
    private void updateView() {

        // list_searchedContacts is sorted here because refreshList fills it before its own sorting
        // and leaves it unsorted.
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
     * Restores the participants passed in the intent as selected contacts. A worker thread matches
     * each ParticipantInfo to the phone book by id and collects the matches in restored. The main
     * thread then replaces listSelectedContacts with them and rebuilds the lists. The progress
     * layout covers the screen meanwhile and is removed at the end, even when the service has no
     * account yet.
     */
    public void callOnBackendConnected() {

            try {
                // Read on the calling thread; the worker builds the phone book itself only if this
                // is still null.
                phonebookHash = xmppConnectionService.getPhoneBook();
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // View changes are posted to the main thread; the worker must not
                            // touch the views directly.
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

                        boolean isReady=false;
                        // restored is filled only by this thread and read only by the main-thread
                        // runnable posted after the loop, so the two never use it at once.
                        final ArrayList<Contact> restored = new ArrayList<Contact>();
                        if(xmppConnectionService == null)
                            xmppConnectionService = XmppConnectionService.getInstance();
                        // The phone book is used only once the service has at least one account.
                        // Without one the selection and lists are left as they are, and only the
                        // progress layout is removed.
                        if(xmppConnectionService != null && xmppConnectionService.accounts != null && xmppConnectionService.accounts.size()>0){
                            isReady=true;
                        }
                        if (isReady) {
                            if (phonebookHash == null) {
                                phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
                            }
                            // Each participant is handled in its own try, so one that throws, e.g.
                            // with a null mobile number, is skipped and the rest are still
                            // restored.
                            if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {

                                for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
                                    try {
                                        String matchNumber = "";
                                        if (participantInfo != null) {

                                            // Blank values and the literal string 'null' count as
                                            // missing. matchNumber ends as the mobile number when
                                            // there is one, else the email.
                                            if (participantInfo.getEmailId() != null &&
                                                    !participantInfo.getEmailId().trim().equals("")
                                                    && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
                                                selectedList.add(participantInfo.getEmailId());
                                                matchNumber = participantInfo.getEmailId();
                                            }
                                            if (participantInfo.getMobileNumber() != null &&
                                                    !participantInfo.getMobileNumber().trim().equals("")
                                                    && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
                                                matchNumber = participantInfo.getMobileNumber();
                                                // A '+' is added when missing, e.g. '15550100'
                                                // becomes '+15550100', matching the form the input
                                                // dialog records.
                                                if (!matchNumber.startsWith("+"))
                                                    matchNumber = "+" + matchNumber;
                                                selectedList.add(matchNumber);
                                            }

                                        }
                                        Contact contact = null;
                                        // An id of 0 means the participant has no phone book
                                        // contact, so the lookup is skipped and a new contact is
                                        // built from the participant below.
                                        if (participantInfo.getId() != 0) {
                                            contact = phonebookHash.get(participantInfo.getId());
                                            // The id is recorded even when the phone book has no
                                            // contact for it, so refreshListOld still leaves it
                                            // out.
                                            alreadyAddedContactIds.add("" + participantInfo.getId());
                                            if (contact != null) {
                                                if (matchNumber != null && !matchNumber.trim().equals("")) {
                                                    // Recording the key lets groupClickListener spot
                                                    // this contact when it is tapped again.
                                                    selectedListContacts.put(matchNumber, contact);
                                                }
                                            }
                                        }
                                        Contact modelContacts = contact;

                                        if (modelContacts != null) {
                                            modelContacts.isSelected = true;
                                            // For a contact with inner entries, the first entry
                                            // whose first email equals the participant's email is
                                            // picked. Failing that, the first entry whose first
                                            // number, after Config.getNormNumberRenew, is
                                            // contained in the participant's number after the same
                                            // call. The match is flagged, given that registered
                                            // value and restored.
                                            if (modelContacts.innerContacts.size() > 0) {
                                                boolean foundSubContact = false;
                                                for (Contact subModelContact : modelContacts.innerContacts) {
                                                    if (subModelContact.getEmails().size() > 0 && participantInfo.getEmailId() != null && participantInfo.getEmailId().length() > 0
                                                            && participantInfo.getEmailId().equals(subModelContact.getEmails().get(0).getAddress())) {
                                                        subModelContact.isSelected = true;
                                                        subModelContact.setRegisteredEmailId(participantInfo.getEmailId());
                                                        restored.add(subModelContact);
                                                        foundSubContact = true;
                                                        break;

                                                    } else if (subModelContact.getPhoneNumbers().size() > 0 && participantInfo.getMobileNumber().length() > 0 &&
                                                            Config.getNormNumberRenew(participantInfo.getMobileNumber()).contains(Config.getNormNumberRenew(subModelContact.getPhoneNumbers().get(0).getNumber()))) {
                                                        subModelContact.isSelected = true;
                                                        subModelContact.setRegisteredMobile(participantInfo.getMobileNumber());
                                                        restored.add(subModelContact);
                                                        foundSubContact = true;
                                                        break;
                                                    }
                                                }
                                                if (!foundSubContact) {
                                                    // No entry matched, so a stand-in with the contact's
                                                    // name and id 0 is selected. An id of 0 makes its
                                                    // chip struck through, and the chip can then only be
                                                    // removed by position.
                                                    modelContacts.isSelected = false;
                                                    Contact standIn = new Contact();
                                                    standIn.addDisplayName(modelContacts.getDisplayName());
                                                    standIn.setId(0);
                                                    standIn.setRegisteredEmailId(participantInfo.getEmailId());
                                                    standIn.setRegisteredMobile(participantInfo.getMobileNumber());
                                                    restored.add(standIn);
                                                }
                                            } else {
                                                // Without inner entries the contact itself is
                                                // selected and given both of the participant's
                                                // registered values.
                                                modelContacts.setRegisteredEmailId(participantInfo.getEmailId());
                                                modelContacts.setRegisteredMobile(participantInfo.getMobileNumber());

                                                restored.add(modelContacts);
                                            }

                                        } else {
                                            // A participant not found in the phone book becomes a
                                            // new contact with id 0, holding its name and
                                            // whichever of email and number it has, as both the
                                            // contact's entry and its registered value.
                                            Contact contact1 = new Contact();
                                            contact1.addDisplayName(participantInfo.getName());
                                            contact1.setId(0);
                                            if (participantInfo.getEmailId() != null && participantInfo.getEmailId().length() > 0) {
                                                Email email = new Email(participantInfo.getEmailId(), Email.Type.HOME);
                                                contact1.addEmailId(email);
                                                contact1.setRegisteredEmailId(participantInfo.getEmailId());
                                            }
                                            if (participantInfo.getMobileNumber().length() > 0) {
                                                PhoneNumber number = new PhoneNumber(participantInfo.getMobileNumber(), PhoneNumber.Type.HOME, participantInfo.getMobileNumber());
                                                contact1.addPhoneNumber(number);
                                                contact1.setRegisteredMobile(participantInfo.getMobileNumber());
                                            }
                                            restored.add(contact1);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {

                                // The selection is swapped on the main thread because the adapters
                                // read it there. If the fragment was detached meanwhile, the
                                // update is dropped.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        listSelectedContacts.clear();
                                        // With removal disabled, the restored participants stay
                                        // out of the selection, so the add button returns only the
                                        // new picks.
                                        if (!disableRemoveParticipant) {
                                            listSelectedContacts.addAll(restored);
                                        }
                                        recyclerAdapter.notifyDataSetChanged();
                                        // refreshList rebuilds listContacts from the phone book;
                                        // updateView then sorts the lists and shows the main list.
                                        refreshList();
                                        if (listSelectedContacts.size() > 0) {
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
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs whether or not the service was ready, so the progress layout never
                        // stays up after the thread ends without an exception.
                        try {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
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

                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Clears isSelected on every phone book contact and its inner entries, then empties the
     * selection and redraws. Contacts outside the phone book, such as ones with id 0, are dropped
     * from the list without a flag change. phonebookHash must already be set, as
     * callOnBackendConnected does.
     */
    private void unselectAll() {
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact val = entry.getValue();
            if (val.isSelected) {
                val.isSelected = false;
                if (val.innerContacts.size() > 0) {
                    for (Contact subContact : val.innerContacts) {
                        if (subContact.isSelected) {
                            subContact.isSelected = false;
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
     * Rebuilds the selection from the isSelected flags in the phone book, but only when the
     * selection is null or empty. For a flagged contact, each flagged inner entry is added. A
     * contact with exactly one unflagged inner entry adds itself, and a contact with no inner
     * entries adds itself. contains keeps duplicates out, and a non-empty result is sorted and
     * redrawn.
     */
    private void processAll() {
        if (listSelectedContacts == null || listSelectedContacts != null && listSelectedContacts.size() == 0) {
            if (listSelectedContacts == null) {
                listSelectedContacts = new ArrayList<Contact>();
            }
            if (phonebookHash != null && phonebookHash.size() > 0) {
                for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
                    Contact val = entry.getValue();
                    if (val.isSelected) {
                        if (val.innerContacts.size() > 0) {
                            for (Contact subContact : val.innerContacts) {
                                if (subContact.isSelected) {
                                    try {
                                        if (!listSelectedContacts.contains(subContact))
                                            listSelectedContacts.add(subContact);

                                    } catch (Exception e) {

                                    }

                                } else if (val.innerContacts.size() == 1) {
                                    try {
                                        if (!listSelectedContacts.contains(val))
                                            listSelectedContacts.add(val);

                                    } catch (Exception e) {

                                    }
                                }

                            }

                        } else {
                            try {
                                if (!listSelectedContacts.contains(val))
                                    listSelectedContacts.add(val);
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
     * The entry adapter of the row opened last by showInnerListView, kept so notifyChanges can
     * redraw it.
     */
    AdapterParticipants innerAdapter;

    /**
     * A plain list adapter over contacts with an index of '#' and A to Z. With isMultipleContacts
     * false, rows are contacts with letter headers, and a contact with several entries opens them
     * in an inner ListView. With it true, rows are single entries shown by number or email, and
     * picking one drops its siblings from the selection.
     */
    public class AdapterParticipants extends BaseAdapter implements SectionIndexer {

        /**
         * Position of the row whose inner list is open, or -1. getView shows the inner list only
         * on that row, so the open row survives view recycling.
         */
        int positionOpened = -1;
        /**
         * Section 0 is '#' for names that start with a digit; sections 1 to 26 are the letters A
         * to Z.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        ArrayList<Contact> listContacts;
        Context context;
        boolean isMultipleContacts;

        public AdapterParticipants(Context context, ArrayList<Contact> listContacts, boolean isMultipleContacts) {
            this.listContacts = listContacts;
            this.context = context;
            this.isMultipleContacts = isMultipleContacts;
        }

        @Override
        public int getCount() {
            return listContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return listContacts.get(position);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Inflates a row only when none is recycled, but looks up its views afresh on each call
         * and binds checkbox, summary, title and header. The click listener is set again on every
         * bind, so it always refers to the contact now at this position.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder = null;

            if (v == null) {
                holder = new ViewHolder();
                if (isMultipleContacts)
                    v = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);
                else
                    v = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);

                v.setTag(holder);


            } else {
                holder = (ViewHolder) v.getTag();
            }
            try {


                final Contact modelContacts = listContacts.get(position);
                holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
                holder.presenceLayout = (View) v.findViewById(R.id.presenceLayout);
                holder.txtTitle = (TextView) v.findViewById(R.id.name);
                holder.txtHeader = (TextView) v.findViewById(R.id.header);
                holder.txtSummary = (TextView) v.findViewById(R.id.summary_text);
                holder.innerListView = (ListView) v.findViewById(R.id.innerListView);
                holder.layout_presence = (LinearLayout) v.findViewById(R.id.presenceLayout);
                holder.txtMobileResource = (TextView) v.findViewById(R.id.resource_text_mobile);
                holder.txtWebResource = (TextView) v.findViewById(R.id.resource_text_web);
                holder.imgMobileResource = (ImageView) v.findViewById(R.id.resourceMobile);
                holder.imgWebResource = (ImageView) v.findViewById(R.id.resourceWeb);
                holder.imgPlus = (ImageView) v.findViewById(R.id.imgPlus);
                holder.linear_layout = (LinearLayout) v.findViewById(R.id.linear_layout);
                holder.clickableLayout = (View) v.findViewById(R.id.clickableLayout);
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.innerListView.setVisibility(View.GONE);
                // Visibility is reset on every bind because a recycled row may come from the open
                // position.
                if (position == positionOpened) {
                    holder.innerListView.setVisibility(View.VISIBLE);
                } else {
                    holder.innerListView.setVisibility(View.GONE);
                }
                // a contact with several entries counts as selected when any of them is selected
                if(modelContacts.innerContacts.size()>1){
                    boolean isSelected = false;

                    for (Contact subContact : modelContacts.innerContacts) {
                        isSelected = subContact.isSelected;
                        if (isSelected) {
                            break;
                        }
                    }
                    // The parent's flag is rewritten from its entries here, so isSelected on a
                    // multi-entry contact follows its entries rather than its own taps.
                    modelContacts.isSelected = isSelected;
                    holder.checkbox.setChecked(isSelected);
                }
                else {
                    holder.checkbox.setChecked(modelContacts.isSelected);
                }

                String summary = "";
                // A multi-entry contact lists all its entries in the summary; a single contact
                // shows its first number or, without one, its first email.
                if (modelContacts.innerContacts.size() > 1)
                    updateSummaryText(holder.txtSummary, modelContacts.innerContacts);
                else {
                    if (modelContacts.getPhoneNumbers().size() > 0 && !modelContacts.getPhoneNumbers().get(0).getNumber().equals("")) {
                        summary = modelContacts.getPhoneNumbers().get(0).getNumber();
                    } else if (modelContacts.getEmails().size() > 0 && !modelContacts.getEmails().get(0).getAddress().equals("")) {
                        summary = modelContacts.getEmails().get(0).getAddress();
                    }
                    if (modelContacts.isSelected) {
                        String text = summary;
                        SpannableString summarySpannable = new SpannableString(text);
                        holder.txtSummary.setText(summarySpannable);
                    } else {
                        holder.txtSummary.setText(summary);
                    }
                }


                // The checkbox only shows state; taps go to clickableLayout's listener.
                holder.checkbox.setClickable(false);

                // In contact mode an unselected row hides its checkbox, and a selected one shows
                // it on the color8 background.
                if (!isMultipleContacts) {
                    if (holder.checkbox.isChecked() == true) {
                        holder.checkbox.setVisibility(View.VISIBLE);
                        holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                    } else {
                        holder.checkbox.setVisibility(View.GONE);
                        holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    }
                }

                final ViewHolder finalHolder = holder;

                final Contact contacts = modelContacts;
                finalHolder.clickableLayout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // For audio calls, an entry with no email is refused with a message when
                        // the user's number is not verified ('num_verified' false) or PSTN is off.
                        if (conf_type.equals("audio")) {
                            if (sp.getBoolean("num_verified", false) == false) {
                                if (contacts.getEmails().size() <= 0) {
                                    SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            }
                            if (isPSTNEnabled == false) {
                                if (contacts.getEmails().size() <= 0) {
                                    SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // The caps apply only to adding. With removal disabled the already-added
                        // participants count too; e.g. with a cap of 9, 4 already added and 5
                        // picked, 4 + 5 = 9 reaches the cap and the next pick is refused.
                        if (finalHolder.checkbox.isChecked() == false) {
                            if (listSelectedContacts.size() >= maxParticipant) {
                                SafeToast.makeText(context, "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(disableRemoveParticipant==true && listPreviouslySelectedContacts!=null && listPreviouslySelectedContacts.size()>0
                                    && (listPreviouslySelectedContacts.size()+listSelectedContacts.size())>=maxParticipant){
                                SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // A video call accepts a new pick only for a NowConfer contact.
                        if (conf_type.equals("video") && !finalHolder.checkbox.isChecked()) {
                            if (contacts.isNowConferContact != true) {
                                SafeToast.makeText(context, context.getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }

                        // A checked row means deselect. A contact with several entries opens or
                        // closes its entry list instead, whichever way its box shows.
                        if (finalHolder.checkbox.isChecked() == true) {

                            if (contacts.innerContacts.size() > 1) {
                                showInnerListView(contacts, finalHolder.checkbox, finalHolder.innerListView, position);
                                return;
                            } else {

                                // Removes the first selected contact with the same id and stops.
                                // The break ends the loop right after the list changes, so the
                                // iterator is not advanced again.
                                Iterator<Contact> it11 = listSelectedContacts.iterator();
                                while (it11.hasNext()) {
                                    Contact c = it11.next();
                                    if (c.getId() == contacts.getId() && contacts.isSelected) {
                                        listSelectedContacts.remove(c);
                                        contacts.setSelected(false);
                                        break;
                                    }
                                }
                                // In contact mode, deselecting also forgets the open row.
                                if (isMultipleContacts == false) {
                                    positionOpened = -1;
                                }
                                finalHolder.checkbox.setChecked(false);
                                updateTotalParticipants();
                                updateSummaryText(finalHolder.txtSummary, contacts.innerContacts);
                            }
                        } else {


                            if (contacts.innerContacts.size() > 1) {
                                showInnerListView(contacts, finalHolder.checkbox, finalHolder.innerListView, position);
                                return;
                            } else {
                                // A pick whose first number or first email is the user's own, per
                                // Config.checkSelfUser, is refused.
                                if (contacts.getPhoneNumbers().size() > 0) {
                                    if (contacts.getPhoneNumbers().get(0).getNumber() != null) {
                                        if (Config.checkSelfUser(contacts.getPhoneNumbers().get(0).getNumber())) {
                                            SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }

                                }
                                if (contacts.getEmails().size() > 0) {
                                    if (contacts.getEmails().get(0).getAddress() != null) {
                                        if (Config.checkSelfUser(contacts.getEmails().get(0).getAddress())) {
                                            SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }

                                }

                                // With typeInCall set, a pick whose first email, first number (via
                                // Config.checkIfAlreadyAdded) or employee id is already in the
                                // call is refused.
                                if (typeInCall == true) {
                                    if (contacts.getEmails().size() > 0) {
                                        if (listAlreadyAddedInCall.contains(contacts.getEmails().get(0).getAddress())) {
                                            SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if (contacts.getPhoneNumbers().size() > 0) {
                                        if (Config.checkIfAlreadyAdded(listAlreadyAddedInCall, contacts.getPhoneNumbers().get(0))) {
                                            SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if (listAlreadyAddedInCall.contains(contacts.getEmpId())) {
                                        SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                        return;

                                    }
                                }

                                // only one entry of a multi-entry contact may be selected at a time
                                if (isMultipleContacts) {
                                    Iterator<Contact> it11;
                                    // Walks every entry shown in this list and removes from the
                                    // selection any selected contact with the same id, clearing
                                    // its flag through the iterator. The list is redrawn before
                                    // the new entry is validated.
                                    for (Contact moveTo : listContacts) {
                                        it11 = listSelectedContacts.iterator();
                                        while (it11.hasNext()) {
                                            Contact c = it11.next();
                                            if (c.getId() == moveTo.getId() && c.isSelected) {
                                                c.isSelected = false;
                                                it11.remove();

                                            }
                                        }
                                    }
                                    notifyDataSetChanged();

                                    updateTotalParticipants();
                                    updateSummaryText(finalHolder.txtSummary, contacts.innerContacts);
                                }
                                // Registered values come from the first number and the first
                                // email. Empty strings are used instead of null because
                                // validateNumber_Contacts calls length() on both.
                                if (contacts.getPhoneNumbers() != null &&
                                        contacts.getPhoneNumbers().size() > 0 &&
                                        contacts.getPhoneNumbers().get(0).getNumber() != null) {
                                    contacts.setRegisteredMobile(contacts.getPhoneNumbers().get(0).getNumber());

                                } else {
                                    contacts.setRegisteredMobile("");
                                }
                                if (contacts.getEmails() != null &&
                                        contacts.getEmails().size() > 0 &&
                                        contacts.getEmails().get(0).getAddress() != null) {
                                    contacts.setRegisteredEmailId(contacts.getEmails().get(0).getAddress());

                                } else {
                                    contacts.setRegisteredEmailId("");
                                }
                                // Only contacts with a number or an email go to validation; one
                                // with neither stays unselected without a message.
                                if (contacts.getPhoneNumbers().size() > 0) {
                                    validateNumber_Contacts(getActivity(), listSelectedContacts, contacts, finalHolder.checkbox);
                                } else if (contacts.getEmails().size() > 0) {
                                    validateNumber_Contacts(getActivity(), listSelectedContacts, contacts, finalHolder.checkbox);
                                }

                                updateTotalParticipants();
                            }
                        }
                        notifyChanges();

                    }

                });


                // Entry rows are titled by their first number or, without one, their first email;
                // an entry with neither keeps the recycled row's title.
                if (isMultipleContacts) {
                    if (modelContacts.getPhoneNumbers().size() > 0 && !modelContacts.getPhoneNumbers().get(0).getNumber().equals("")) {
                        holder.txtTitle.setText(modelContacts.getPhoneNumbers().get(0).getNumber());
                    } else if (modelContacts.getEmails().size() > 0 && !modelContacts.getEmails().get(0).getAddress().equals("")) {
                        holder.txtTitle.setText(modelContacts.getEmails().get(0).getAddress());
                    }
                } else {
                    // first word of the name in bold
                    String displayName = modelContacts.getDisplayName();
                    int indexOf = displayName.indexOf(" ");
                    // indexOf > 1 also needs a first word of at least two characters. E.g. 'Ab Cd'
                    // gives 'Ab' in bold followed by ' Cd', while 'A Cd' is bolded whole.
                    if (indexOf > 1) {
                        holder.txtTitle.setText(Html.fromHtml("<b>" + displayName.substring(0, indexOf) + "</b> " + displayName.substring(indexOf, displayName.length())));
                    } else {
                        holder.txtTitle.setText(Html.fromHtml("<b>" + displayName + "</b>"));
                    }
                }
                if (isMultipleContacts) {
                    holder.txtHeader.setVisibility(View.GONE);

                } else {

                    // A letter header shows above the first row and above each row whose first
                    // letter differs from the previous row's. E.g. names 'Ab', 'Ac', 'Bd' get
                    // headers on rows 0 and 2. This relies on the list being sorted by name.
                    holder.txtHeader.setVisibility(View.VISIBLE);
                    if (position > 0) {
                        if (!("" + listContacts.get(position - 1).getDisplayName().toUpperCase().charAt(0)).equalsIgnoreCase("" + modelContacts.getDisplayName().toUpperCase().charAt(0))) {
                            holder.txtHeader.setText(("" + modelContacts.getDisplayName().charAt(0)).toUpperCase());
                            holder.txtHeader.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtHeader.setVisibility(View.GONE);
                        }
                    } else {
                        holder.txtHeader.setText(("" + modelContacts.getDisplayName().charAt(0)).toUpperCase());
                        holder.txtHeader.setVisibility(View.VISIBLE);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }


        /**
         * Selects modelContacts when its registered number or email passes Config's checks;
         * otherwise it opens this adapter's international-format dialog or shows a message. The
         * number is tried first whenever it is non-empty, and the email only when there is no
         * number. Unlike the fragment's version, nothing is recorded in selectedList here.
         */
        public void validateNumber_Contacts(Context mContext, ArrayList<Contact> listSelectedMobileContacts, Contact modelContacts, CheckBox ckhSelected) {
            if (modelContacts.getRegisteredMobile().length() > 0) {

                // With the international privilege, a number in the accepted format is selected at
                // once. Any other number goes to the dialog to be retyped.
                if (Config.hasInternationalPrivilege(mContext) == true) {
                    if (Config.checkNumberFormatWithExtension(modelContacts.getRegisteredMobile())) {
                        ckhSelected.setChecked(true);
                        modelContacts.setSelected(true);
                        listSelectedMobileContacts.add(modelContacts);
                        notifyChanges();
                        updateTotalParticipants();
                    } else {
                        validInputNumberDialog_Contact(mContext, listSelectedMobileContacts, modelContacts, ckhSelected);
                    }
                } else {

                    if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(mContext, modelContacts.getRegisteredMobile())) {
                        ckhSelected.setChecked(true);
                        modelContacts.setSelected(true);
                        listSelectedMobileContacts.add(modelContacts);
                        notifyChanges();
                    } else {
                        // Without the privilege, a number that Config reads as international gets
                        // a permission message and stays unselected; anything else opens the
                        // dialog.
                        if (Config.checkInternationalNumberFormatForError(mContext, modelContacts.getRegisteredMobile())) {
                            SafeToast.makeText(mContext, mContext.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                        } else {
                            validInputNumberDialog_Contact(mContext, listSelectedMobileContacts, modelContacts, ckhSelected);
                        }

                    }

                }
            } else if (modelContacts.getRegisteredEmailId().length() > 0) {


                // An email-only contact is selected only when Config.isValidEmailAddress accepts
                // the address.
                if (Config.isValidEmailAddress(modelContacts.getRegisteredEmailId())) {
                    ckhSelected.setChecked(true);
                    modelContacts.setSelected(true);
                    listSelectedMobileContacts.add(modelContacts);
                    notifyChanges();
                } else {
                    SafeToast.makeText(mContext, mContext.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
                }
            } else {

                SafeToast.makeText(mContext, mContext.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        /**
         * Asks for the number as a country code plus a national number and selects the contact
         * with '+', code and number joined, e.g. '1' and '5550100' give '+15550100'. It only does
         * so when the user has the international privilege, Config accepts the format and the
         * number is not the user's own. Without the privilege every entry is refused with the
         * invalid-details message.
         */
        public void validInputNumberDialog_Contact(final Context mContext, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox ckhSelected) {

            final Dialog d = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent background and no dim behind leave only the inflated layout visible
            // over the screen.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            Window window = d.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            windowParams.gravity = Gravity.CENTER_VERTICAL;
            windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
            final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_inputnumber_new, null);
            d.setContentView(view);

            view.findViewById(R.id.txtName).setVisibility(View.GONE);

            final EditText input_name = (EditText) view.findViewById(R.id.input_name);

            final EditText input_number = (EditText) view.findViewById(R.id.input_number);

            TextView txt = (TextView) view.findViewById(R.id.short_text);
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText("International Format");
            // The prompt quotes the registered number the user picked, so they can see which
            // number to retype.
            txt.setText("Enter the selected number \"" + modelContacts.getRegisteredMobile() + "\" in international format\n[+][Country Code][Phone Number]");
            final EditText inputCountryCode = (EditText) view.findViewById(R.id.inputCountryCode);

            view.findViewById(R.id.input_email_id).setVisibility(View.GONE);
            view.findViewById(R.id.txtEmail).setVisibility(View.GONE);
            input_name.setVisibility(View.GONE);
            Button bt_done = (Button) view.findViewById(R.id.done);
            Button bt_cancel = (Button) view.findViewById(R.id.cancel);
            final String text = modelContacts.getRegisteredMobile();
            String countryCodeResolved = "";
            if (text.startsWith("+")) {
                countryCodeResolved = text.substring(1).replaceAll(" ", "");
            } else if (text.startsWith("0")) {
                if (text.startsWith("00")) {
                    countryCodeResolved = text.substring(2).replaceAll(" ", "");
                } else {
                    countryCodeResolved = text.substring(1).replaceAll(" ", "");
                }
            }
            bt_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel hides the keyboard before closing; the back arrow only closes.
                    hideKeyboard();
                    d.dismiss();
                }
            });
            view.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must be non-blank. The typed text is then joined untrimmed, so
                    // stray spaces end up in the number and fail the format check.
                    if (inputCountryCode.getText().toString().trim().equals("")) {
                        inputCountryCode.setError("Enter country code");
                        return;
                    }
                    if (input_number.getText().toString().trim().equals("")) {
                        input_number.setError("Enter phone number");
                        return;
                    }

                    String number = "+" + inputCountryCode.getText().toString() + input_number.getText().toString();
                    boolean isValid = false;
                    if (Config.hasInternationalPrivilege(mContext) == true) {
                        if (Config.checkNumberFormatWithExtension(number)) {
                            if (Config.checkSelfUser(number)) {
                                SafeToast.makeText(mContext, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            isValid = true;
                        }
                    }

                    // On success the number replaces the registered mobile before the contact is
                    // added, so the returned participant carries the retyped number.
                    if (isValid) {
                        modelContacts.setRegisteredMobile(number);
                        listSelectedMobileContacts.add(modelContacts);
                        modelContacts.setSelected(true);
                        ckhSelected.setChecked(true);
                        hideKeyboard();
                        d.dismiss();
                        notifyChanges();
                        updateTotalParticipants();
                    } else {
                        SafeToast.makeText(mContext, mContext.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            d.show();

        }

        /**
         * Toggles a contact's entry list. Closing forgets the open row and redraws both lists.
         * Opening records the row and makes a new entry adapter over the contact's inner entries.
         */
        private void showInnerListView(Contact modelContact, CheckBox ckbSelected, ListView inner_list, int position) {
            if (inner_list.getVisibility() == View.VISIBLE) {
                positionOpened = -1;
                inner_list.setVisibility(View.GONE);
                indexableleListView.invalidateViews();
                indexableleListView.refreshDrawableState();
                notifyDataSetChanged();
                notifyChanges();
            } else {
                positionOpened = position;
                inner_list.setVisibility(View.VISIBLE);
                // A new adapter in entry mode is made on each opening and kept in innerAdapter, so
                // notifyChanges can redraw it.
                innerAdapter = new AdapterParticipants(context, modelContact.innerContacts, true);
                inner_list.setAdapter(innerAdapter);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the first row whose name starts with the section's character, ignoring case, or
         * 0 when none does. For '#', each row is tried against the digits 0 to 9; e.g. rows 'Ab'
         * and '3d' give 1. A null name on a row reached before any match returns 0 at once.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                if (section == 0) {
                    // "#" matches names starting with a digit
                    for (int digit = 0; digit <= 9; digit++) {
                        String name = null;
                        try {
                            name = listContacts.get(i).getDisplayName();
                        } catch (Exception e) {
                        }
                        if (name == null) {
                            return 0;
                        }
                        if (String.valueOf(name.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(digit).toLowerCase())) {
                            return i;
                        }
                    }
                } else {
                    String name = null;
                    try {
                        name = listContacts.get(i).getDisplayName();
                    } catch (Exception e) {
                    }
                    if (name == null) {
                        return 0;
                    }
                    if (String.valueOf(name.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toLowerCase())) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * Builds the 27 one-character section labels from mSections, '#' first.
         */
        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        /**
         * Every position maps to section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * Holds a row's views for the tag. getView looks them up again on every bind, so the
         * holder does not save lookups.
         */
        class ViewHolder {

            public CheckBox checkbox;
            public TextView txtTitle;
            public TextView txtSummary;
            public TextView txtHeader;
            public ListView innerListView;
            public LinearLayout layout_presence;
            public TextView txtMobileResource;
            public TextView txtWebResource;
            public ImageView imgMobileResource;
            public ImageView imgWebResource;
            public ImageView imgPlus;
            public LinearLayout linear_layout;
            public View clickableLayout;
            View presenceLayout;

        }


    }


    /**
     * Handles taps on top-level rows of the main list. Multi-entry contacts return at once,
     * leaving expansion to the list. For a single-entry contact, a checked row is deselected and
     * its keys dropped. An unchecked row goes through the audio, cap, video, self and duplicate
     * checks, then validateNumber_Contacts decides. Every path returns false, so the list still
     * does its default group handling.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(final ExpandableListView parent, final View v,
                                    int groupPosition, final long id) {

            // The row's checkbox mirrors isSelected and decides whether this tap removes or adds.
            CheckBox ckhSelected = (CheckBox) v.findViewById(R.id.checkbox);
            TextView txtSummary = (TextView) v.findViewById(R.id.summary_text);
            // The position indexes list_searchedContacts, so it must come from a list that shows
            // that list in the same order.
            Contact modelContacts = list_searchedContacts.get(groupPosition);

            // contacts with several entries are handled by their child rows
            if (modelContacts.innerContacts.size() > 1) {
                return false;
            }

            if (conf_type.equals("audio")) {
                if (sp.getBoolean("num_verified", false) == false) {
                    if (modelContacts.getEmails().size() <= 0) {
                        SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();

                        return false;
                    }

                }

                if (isPSTNEnabled == false) {
                    if (modelContacts.getEmails().size() <= 0) {
                        SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            // Both caps apply only when adding, as in the row adapters; the second counts
            // already-added participants when removal is disabled.
            if (ckhSelected.isChecked() == false) {
                if (listSelectedContacts.size() >= maxParticipant) {
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if(disableRemoveParticipant==true && listPreviouslySelectedContacts!=null && listPreviouslySelectedContacts.size()>0
                        && (listPreviouslySelectedContacts.size()+listSelectedContacts.size())>=maxParticipant){
                    SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // A video call accepts a new pick only for a NowConfer contact.
            if (conf_type.equals("video") && !ckhSelected.isChecked()) {
                if (modelContacts.isNowConferContact != true) {
                    SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

            if (ckhSelected.isChecked() == true) {
                Iterator<Contact> it11 = listSelectedContacts.iterator();
                while (it11.hasNext()) {
                    Contact c = it11.next();
                    // Only a contact still flagged as selected is removed; the break ends the loop
                    // right after the list changes.
                    if (c.getId() == modelContacts.getId() && modelContacts.isSelected) {
                        listSelectedContacts.remove(c);
                        modelContacts.setSelected(false);
                        break;
                    }
                }

                // The first email key is dropped. Then, for the first number, the first of these
                // found as a key is dropped: the normalized number, the PhoneNumber itself, or the
                // registered mobile.
                if (modelContacts.getEmails().size() > 0) {
                    if (selectedListContacts.containsKey(modelContacts.getEmails().get(0).getAddress())) {
                        selectedListContacts.remove(modelContacts.getEmails().get(0).getAddress());
                    }
                    if (selectedList.contains(modelContacts.getEmails().get(0).getAddress())) {
                        selectedList.remove(modelContacts.getEmails().get(0).getAddress());
                    }
                }
                if (modelContacts.getPhoneNumbers().size() > 0) {
                    if (selectedListContacts.containsKey(modelContacts.getPhoneNumbers().get(0).getNormalizedNumber())) {
                        selectedListContacts.remove(modelContacts.getPhoneNumbers().get(0).getNormalizedNumber());
                        if (selectedList.contains(modelContacts.getPhoneNumbers().get(0).getNormalizedNumber())) {
                            selectedList.remove(modelContacts.getPhoneNumbers().get(0).getNormalizedNumber());
                        }
                    } else if (selectedListContacts.containsKey(modelContacts.getPhoneNumbers().get(0))) {
                        selectedListContacts.remove(modelContacts.getPhoneNumbers().get(0));
                        if (selectedList.contains(modelContacts.getPhoneNumbers().get(0))) {
                            selectedList.remove(modelContacts.getPhoneNumbers().get(0));
                        }
                    } else if (modelContacts.getRegisteredMobile() != null && !modelContacts.getRegisteredMobile().trim().equals("")) {
                        if (selectedListContacts.containsKey(modelContacts.getRegisteredMobile())) {
                            selectedListContacts.remove(modelContacts.getRegisteredMobile());
                            if (selectedList.contains(modelContacts.getRegisteredMobile())) {
                                selectedList.remove(modelContacts.getRegisteredMobile());
                            }
                        }
                    }

                }


                // The box is unticked directly, since notifyChanges redraws the row from the flag
                // only afterwards.
                ckhSelected.setChecked(false);
                updateTotalParticipants();
                updateSummaryText(txtSummary, modelContacts.innerContacts);
            } else {


                // The user's own first number or first email, per Config.checkSelfUser, cannot be
                // picked.
                if (modelContacts.getPhoneNumbers().size() > 0 && modelContacts.getPhoneNumbers().get(0).getNumber() != null
                        && !modelContacts.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
                    if (Config.checkSelfUser(modelContacts.getPhoneNumbers().get(0).getNumber())) {
                        SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                if (modelContacts.getEmails().size() > 0 && modelContacts.getEmails().get(0).getAddress() != null) {
                    if (Config.checkSelfUser(modelContacts.getEmails().get(0).getAddress())) {
                        SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                if (typeInCall == true) {
                    if (modelContacts.getEmails().size() > 0) {
                        // Email duplicate rules: a key held by a different contact id refuses the
                        // tap. The same id refuses it only when removal is disabled, and then the
                        // contact stays flagged as selected. A new email is recorded as a key once
                        // the contact is selected.
                        if (selectedListContacts.containsKey(modelContacts.getEmails().get(0).getAddress())) {
                            Contact existing = selectedListContacts.get(modelContacts.getEmails().get(0).getAddress());
                            if (existing != null && existing.getId() != modelContacts.getId()) {
                                modelContacts.isSelected = false;
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            if (disableRemoveParticipant && existing != null && existing.getId() == modelContacts.getId()) {
                                modelContacts.isSelected = true;
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        if (listAlreadyAddedInCall.contains(modelContacts.getEmails().get(0).getAddress())) {
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                            return false;
                        }

                    }
                    // The same rules are applied to the first number, looked up by its normalized
                    // form and then by the PhoneNumber itself. Errors in this block are ignored
                    // and the tap goes on.
                    try {
                        if (modelContacts.getPhoneNumbers().size() > 0 && modelContacts.getPhoneNumbers().get(0).getNumber() != null
                                && !modelContacts.getPhoneNumbers().get(0).getNumber().trim().equalsIgnoreCase("")) {
                            if (selectedListContacts.containsKey(modelContacts.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                Contact existing = selectedListContacts.get(modelContacts.getPhoneNumbers().get(0).getNormalizedNumber());
                                if (existing != null && existing.getId() != modelContacts.getId()) {
                                    modelContacts.isSelected = false;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                if (disableRemoveParticipant && existing != null && existing.getId() == modelContacts.getId()) {
                                    modelContacts.isSelected = true;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            } else if (selectedListContacts.containsKey(modelContacts.getPhoneNumbers().get(0))) {
                                Contact existing = selectedListContacts.get(modelContacts.getPhoneNumbers().get(0));
                                if (existing != null && existing.getId() != modelContacts.getId()) {
                                    modelContacts.isSelected = false;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                if (disableRemoveParticipant && existing != null && existing.getId() == modelContacts.getId()) {
                                    modelContacts.isSelected = true;
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // An employee id already in the call is refused too.
                    if (listAlreadyAddedInCall.contains(modelContacts.getEmpId())) {
                        SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                        return false;

                    }
                }
                // Overwrites registered values left by an earlier pick or restore with the
                // contact's current first number and first email.
                if (modelContacts.getPhoneNumbers() != null &&
                        modelContacts.getPhoneNumbers().size() > 0 &&
                        modelContacts.getPhoneNumbers().get(0).getNumber() != null) {
                    modelContacts.setRegisteredMobile(modelContacts.getPhoneNumbers().get(0).getNumber());

                } else {
                    modelContacts.setRegisteredMobile("");
                }
                if (modelContacts.getEmails() != null &&
                        modelContacts.getEmails().size() > 0 &&
                        modelContacts.getEmails().get(0).getAddress() != null) {
                    modelContacts.setRegisteredEmailId(modelContacts.getEmails().get(0).getAddress());

                } else {
                    modelContacts.setRegisteredEmailId("");
                }
                if (modelContacts.getPhoneNumbers().size() > 0) {
                    validateNumber_Contacts(getActivity(), listSelectedContacts, modelContacts, ckhSelected);
                } else if (modelContacts.getEmails().size() > 0) {
                    validateNumber_Contacts(getActivity(), listSelectedContacts, modelContacts, ckhSelected);
                }
                // The email key is recorded only when validation ticked the box. While the
                // international-format dialog is open the box stays unticked, and a pick finished
                // in the dialog records its keys there instead.
                if (typeInCall == true && ckhSelected.isChecked() && modelContacts.getEmails().size() > 0
                        && !selectedListContacts.containsKey(modelContacts.getEmails().get(0).getAddress())) {
                    selectedList.add(modelContacts.getEmails().get(0).getAddress());
                    selectedListContacts.put(modelContacts.getEmails().get(0).getAddress(), modelContacts);
                }

                updateTotalParticipants();


            }
            notifyChanges();
            return false;
        }
    };

    /**
     * Fragment-level validation used by the main list's handlers. On the privileged path a number
     * must pass both Config's format check and validateContactNumber; it is then selected and
     * recorded as a key, and failing either opens the dialog. The unprivileged path selects
     * without recording a key. With no number the email is checked instead, and with neither a
     * message is shown.
     */
    public void validateNumber_Contacts(Context mContext, ArrayList<Contact> listSelectedMobileContacts, Contact modelContacts, CheckBox ckhSelected) {
        if (modelContacts.getRegisteredMobile().length() > 0) {

            if (Config.hasInternationalPrivilege(mContext) == true) {
                if (Config.checkNumberFormatWithExtension(modelContacts.getRegisteredMobile())) {
                    if (validateContactNumber(modelContacts.getRegisteredMobile())) {
                        ckhSelected.setChecked(true);
                        modelContacts.setSelected(true);
                        listSelectedMobileContacts.add(modelContacts);
                        notifyChanges();
                        updateTotalParticipants();
                        // The registered mobile becomes a key, so a later tap on another contact
                        // with the same number is refused by groupClickListener.
                        selectedList.add(modelContacts.getRegisteredMobile());
                        selectedListContacts.put(modelContacts.getRegisteredMobile(), modelContacts);
                    } else {
                        validInputNumberDialog_Contact(mContext, listSelectedMobileContacts, modelContacts, ckhSelected);
                    }
                } else {
                    validInputNumberDialog_Contact(mContext, listSelectedMobileContacts, modelContacts, ckhSelected);
                }
            } else {
                if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(mContext, modelContacts.getRegisteredMobile())) {
                    ckhSelected.setChecked(true);
                    modelContacts.setSelected(true);
                    listSelectedMobileContacts.add(modelContacts);
                    notifyChanges();
                } else {
                    // Without the privilege, a number Config reads as international is refused
                    // with a permission message instead of opening the dialog.
                    if (Config.checkInternationalNumberFormatForError(mContext, modelContacts.getRegisteredMobile())) {
                        SafeToast.makeText(mContext, mContext.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        validInputNumberDialog_Contact(mContext, listSelectedMobileContacts, modelContacts, ckhSelected);
                    }

                }

            }
        } else if (modelContacts.getRegisteredEmailId().length() > 0) {
            // A valid email is added here without being recorded as a key. When typeInCall is set,
            // the click handlers record it.
            if (Config.isValidEmailAddress(modelContacts.getRegisteredEmailId())) {
                ckhSelected.setChecked(true);
                modelContacts.setSelected(true);
                listSelectedMobileContacts.add(modelContacts);
                notifyChanges();
            } else {
                SafeToast.makeText(mContext, mContext.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
            }

        } else {
            SafeToast.makeText(mContext, mContext.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Input dialog used by the main list. The typed code and number must be non-blank, pass
     * Config's country-code and phone checks, form a number Config accepts, and not be the user's
     * own. They also must not already be a key or an already-added participant's number.
     * libphonenumber then parses the national number for the code's region, and the pick is
     * accepted only if reformatting gives back the same digits and isValidNumber agrees.
     */
    public void validInputNumberDialog_Contact(final Context mContext, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox ckhSelected) {

        // Uses the app's DialogFullScreen style, with the same window setup as the adapter's
        // dialog.
        final Dialog d = new Dialog(mContext, R.style.DialogFullScreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = d.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowParams.gravity = Gravity.CENTER_VERTICAL;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_inputnumber_new, null);
        d.setContentView(view);

        view.findViewById(R.id.txtName).setVisibility(View.GONE);

        final EditText input_name = (EditText) view.findViewById(R.id.input_name);

        final EditText input_number = (EditText) view.findViewById(R.id.input_number);

        TextView txt = (TextView) view.findViewById(R.id.short_text);
        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText("International Format");
        txt.setText("Enter the selected number \"" + modelContacts.getRegisteredMobile() + "\" in international format\n[+][Country Code][Phone Number]");
        final EditText inputCountryCode = (EditText) view.findViewById(R.id.inputCountryCode);

        view.findViewById(R.id.input_email_id).setVisibility(View.GONE);
        view.findViewById(R.id.txtEmail).setVisibility(View.GONE);
        input_name.setVisibility(View.GONE);
        Button bt_done = (Button) view.findViewById(R.id.done);
        Button bt_cancel = (Button) view.findViewById(R.id.cancel);
        final String text = modelContacts.getRegisteredMobile();
        String countryCodeResolved = "";
        if (text.startsWith("+")) {
            countryCodeResolved = text.substring(1).replaceAll(" ", "");
        } else if (text.startsWith("0")) {
            if (text.startsWith("00")) {
                countryCodeResolved = text.substring(2).replaceAll(" ", "");
            } else {
                countryCodeResolved = text.substring(1).replaceAll(" ", "");
            }
        }
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                d.dismiss();
            }
        });
        // The keyboard is hidden for each field separately, since focus may be in either, and each
        // hide has its own try so one failing does not skip the other.
        view.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm =
                            (InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    InputMethodManager imm =
                            (InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                d.dismiss();
            }
        });

        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputCountryCode.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_country_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (input_number.getText().toString().trim().equals("")) {
                    SafeToast.makeText(getActivity(), getString(R.string.enter_mobile_number), Toast.LENGTH_SHORT).show();
                    return;
                }
                String countryCode = inputCountryCode.getText().toString();
                String mobileNumber = input_number.getText().toString();
                // The format checks give specific messages before the joined number is built, so
                // the generic invalid-details message is left for the later checks.
                if (countryCode != null && !countryCode.trim().equals("") && !Config.isValidCountryCode(countryCode)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_country_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobileNumber != null && !mobileNumber.trim().equals("") && !Config.isValidPhoneNo(mobileNumber)) {
                    SafeToast.makeText(getActivity(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                    return;
                }

                // E.g. code '44' and number '2071234567' give '+442071234567'.
                String number = "+" + inputCountryCode.getText().toString() + input_number.getText().toString();
                if (Config.isMobileValid(inputCountryCode.getText().toString(), input_number.getText().toString())) {
                    Log.v("", "");
                } else {
                    Log.v("", "");
                }
                boolean isValid = false;
                boolean alreadyExist = false;
                // Without the international privilege isValid stays false, so the generic
                // invalid-details message is shown.
                if (Config.hasInternationalPrivilege(mContext) == true) {
                    if (Config.checkNumberFormatWithExtension(number)) {
                        if (Config.checkSelfUser(number)) {
                            SafeToast.makeText(mContext, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A number already held as a key, or equal to an already-added
                        // participant's number once '+' is added, is refused with a message.
                        // isValid still becomes true, but alreadyExist blocks the pick and keeps
                        // the generic message from showing as well.
                        if (!selectedListContacts.containsKey(number)) {
                            if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                                for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
                                    if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equals("")) {
                                        String matchNumber = participantInfo.getMobileNumber();
                                        if (!matchNumber.startsWith("+"))
                                            matchNumber = "+" + matchNumber;
                                        if (matchNumber.equals(number)) {
                                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                            alreadyExist = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                            alreadyExist = true;
                        }
                        isValid = true;
                    }
                }

                if (isValid == true && alreadyExist == false) {
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                        // When Config has no region for the code, this check is skipped and
                        // isValid stays true.
                        String countryLocale = Config.getCountryLocaleFromCode(countryCode);

                        if (countryLocale != null && !countryLocale.trim().equals("")) {
                            try {
                                // getNationalNumber is a long, so a leading zero in the typed
                                // number is lost. E.g. '44' with '07700900123' parses to
                                // 7700900123, giving '+447700900123'. That differs from the typed
                                // '+4407700900123', and the number is refused for that country.
                                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobileNumber, countryLocale.toUpperCase());
                                String numberResolved = "" + phoneNumber.getNationalNumber();
                                String matchNumber = "+" + countryCode + mobileNumber;
                                if (!("+" + countryCode + numberResolved).trim().equals(matchNumber)) {
                                    isValid = false;
                                    String country = new Locale("", countryLocale.toUpperCase()).getDisplayCountry();
                                    if (country != null && !country.trim().equalsIgnoreCase("")) {
                                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid_for) + " " + country, Toast.LENGTH_LONG).show();
                                    } else {
                                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Only a number that survives reformatting unchanged is
                                    // checked with isValidNumber; a failure names the country in
                                    // the message when Locale knows it.
                                    isValid = phoneUtil.isValidNumber(phoneNumber);
                                    if (!isValid) {
                                        String country = new Locale("", countryLocale.toUpperCase()).getDisplayCountry();
                                        if (country != null && !country.trim().equalsIgnoreCase("")) {
                                            SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid_for) + " " + country, Toast.LENGTH_LONG).show();
                                        } else {
                                            SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } catch (NumberParseException e) {
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // On success the joined number becomes the registered mobile, and the contact is
                // added, flagged and ticked before the keyboard is hidden.
                if (isValid && alreadyExist == false) {
                    modelContacts.setRegisteredMobile(number);
                    listSelectedMobileContacts.add(modelContacts);
                    modelContacts.setSelected(true);
                    ckhSelected.setChecked(true);
                    try {
                        InputMethodManager imm =
                                (InputMethodManager) getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputCountryCode.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        InputMethodManager imm =
                                (InputMethodManager) getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input_number.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both the number and, with typeInCall set, the first email are recorded as
                    // keys, so later taps on the same values are refused.
                    selectedList.add(number);
                    selectedListContacts.put(number, modelContacts);
                    if (typeInCall == true && modelContacts.getEmails().size() > 0
                            && !selectedListContacts.containsKey(modelContacts.getEmails().get(0).getAddress())) {
                        selectedList.add(modelContacts.getEmails().get(0).getAddress());
                        selectedListContacts.put(modelContacts.getEmails().get(0).getAddress(), modelContacts);
                    }
                    d.dismiss();
                    notifyChanges();
                    updateTotalParticipants();
                } else if (isValid == false) {
                    SafeToast.makeText(mContext, mContext.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                }
            }
        });
        d.show();

    }


    /**
     * Checks a stored '+'-form number with libphonenumber. It parses with no region to get country
     * code and national number, maps the code to a region through Config, and re-parses the
     * national number there. '+', code and national number joined must equal the input exactly,
     * then isValidNumber decides. The first parse failing returns false; an unknown region or any
     * other error returns true. A failed check also shows a toast naming the country.
     */
    public boolean validateContactNumber(String mobile_number) {

        boolean isValide = true;
        PhoneNumberUtil phoneUtil;
        String countryCodeResolved;
        String numberResolved;
        String countryCode;
        try {
            phoneUtil = PhoneNumberUtil.getInstance();
            // With an empty region only numbers written with a leading '+' parse; others throw
            // NumberParseException and the method returns false.
            Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(mobile_number, "");
            countryCodeResolved = "" + swissNumberProto.getCountryCode();
            numberResolved = "" + swissNumberProto.getNationalNumber();
            countryCode = Config.getCountryLocaleFromCode(countryCodeResolved);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return isValide;
        }
        try {
            if (countryCode != null && !countryCode.trim().equals("")) {
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(numberResolved, countryCode.toUpperCase());
                String numberResolved1 = "" + phoneNumber.getNationalNumber();

                // The comparison is on trimmed text, so a number stored with inner spaces, e.g.
                // '+1 5550100', fails here even when its digits are valid.
                if (("+" + countryCodeResolved + numberResolved1).trim().equals(mobile_number.trim())) {
                    isValide = phoneUtil.isValidNumber(phoneNumber);
                    if (!isValide) {
                        String country = new Locale("", countryCode.toUpperCase()).getDisplayCountry();
                        if (country != null && !country.trim().equalsIgnoreCase("")) {
                            SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid_for) + " " + country, Toast.LENGTH_LONG).show();
                        } else {
                            SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
                        }
                    }
                    return isValide;
                } else {
                    isValide = false;
                    String country = new Locale("", countryCode.toUpperCase()).getDisplayCountry();
                    if (country != null && !country.trim().equalsIgnoreCase("")) {
                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid_for) + " " + country, Toast.LENGTH_LONG).show();
                    } else {
                        SafeToast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }


            } else {
                // No region for the code means the number is accepted without further checks.
                return true;
            }
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValide;
    }

    /**
     * Asks the 'dialledContacts' API for recently and frequently dialled keys and matches each key
     * to a contact in list_searchedContacts. Keys containing '@' are matched to a first email
     * exactly; others match when Config.getNormNumber of the key contains that of a first number.
     * Recent matches fill recentListView, while frequent matches only set registered values. Any
     * response code other than 200 clears the recent list and sets it to null.
     */
    public void fetchRecentContacts() {

        listRecentContacts = new ArrayList<Contact>();
        JSONObject obj1 = new JSONObject();
        try {
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            String session_id = prefs.getString("session_id", "");
            String empId = prefs.getString("employee_id", "");

            // The request carries the stored session id and employee id; blank strings are sent
            // when they are missing.
            obj1.put("session_id", session_id);
            obj1.put("login_employee_id", empId);
        } catch (Exception e) {
        }

        new VolleyRequest().makeJsonObjectRequestMandatoryCallback(getActivity(), obj1,
                "dialledContacts", "ActivityContacts", new ApiResultCallback() {

                    @Override
                    public void getResult_Callback(String response, int code) {
                        if (code == 200) {
                            try {

                                JSONObject jresponse = null;
                                try {
                                    jresponse = new JSONObject(response);
                                    String status = jresponse.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        try {
                                            // opt returning null guards a missing list.
                                            // getJSONObject throws when the value is not an
                                            // object, which ends parsing in the catch below.
                                            if (jresponse.opt("recently_dialled_list") != null) {
                                                if (jresponse.getJSONObject("recently_dialled_list") != null) {
                                                    JSONObject obj = jresponse.getJSONObject("recently_dialled_list");
                                                    Iterator<String> resIterator = obj.keys();
                                                    while (resIterator.hasNext()) {
                                                        String user_key = resIterator.next();
                                                        obj.getJSONObject(user_key);
                                                        boolean isFound = false;
                                                        // keys are either email addresses or phone numbers
                                                        for (Contact modelContacts : list_searchedContacts) {
                                                            // A contact with inner entries is matched through
                                                            // them. A match adds the whole contact when it is
                                                            // the only entry and the entry itself otherwise,
                                                            // recording the key on the entry.
                                                            if (modelContacts.innerContacts.size() >= 1) {
                                                                for (Contact subModelContact : modelContacts.innerContacts) {


                                                                    if (user_key.contains("@")) {
                                                                        if (subModelContact.getEmails().size() > 0 && user_key.equals(subModelContact.getEmails().get(0).getAddress())) {
                                                                            if (modelContacts.innerContacts.size() == 1) {
                                                                                listRecentContacts.add(modelContacts);

                                                                            } else {
                                                                                listRecentContacts.add(subModelContact);
                                                                                subModelContact.setRegisteredEmailId(user_key);

                                                                            }
                                                                            isFound = true;

                                                                            break;
                                                                        }


                                                                    } else {
                                                                        if (subModelContact.getPhoneNumbers().size() > 0 && Config.getNormNumber(user_key).contains(Config.getNormNumber(subModelContact.getPhoneNumbers().get(0).getNumber()))) {
                                                                            subModelContact.setRegisteredMobile(user_key);
                                                                            if (modelContacts.innerContacts.size() == 1) {
                                                                                listRecentContacts.add(modelContacts);
                                                                            } else {
                                                                                listRecentContacts.add(subModelContact);
                                                                            }
                                                                            isFound = true;
                                                                            break;
                                                                        }
                                                                    }

                                                                }
                                                            } else {
                                                                if (modelContacts.getEmails().size() > 0 && user_key.equals(modelContacts.getEmails().get(0).getAddress())) {
                                                                    listRecentContacts.add(modelContacts);
                                                                    modelContacts.setRegisteredEmailId(user_key);
                                                                    isFound = true;

                                                                } else if (modelContacts.getPhoneNumbers().size() > 0 && Config.getNormNumber(user_key).contains(Config.getNormNumber(modelContacts.getPhoneNumbers().get(0).getNumber()))) {
                                                                    listRecentContacts.add(modelContacts);
                                                                    modelContacts.setRegisteredMobile(user_key);
                                                                    isFound = true;

                                                                }
                                                            }
                                                            // Each key is given to the first contact that
                                                            // matches it, and the search moves to the next key.
                                                            if (isFound == true) {
                                                                break;
                                                            }

                                                        }

                                                    }

                                                }
                                            }
                                            if (jresponse.opt("frequently_dialled_list") != null) {
                                                if (jresponse.getJSONObject("frequently_dialled_list") != null) {
                                                    JSONObject obj = jresponse.getJSONObject("frequently_dialled_list");
                                                    Iterator<String> resIterator = obj.keys();

                                                    while (resIterator.hasNext()) {
                                                        String user_key = resIterator.next();
                                                        obj.getJSONObject(user_key);
                                                        boolean isFound = false;
                                                        for (Contact modelContacts : list_searchedContacts) {
                                                            if (modelContacts.innerContacts.size() >= 1) {
                                                                for (Contact subModelContact : modelContacts.innerContacts) {


                                                                    if (user_key.contains("@")) {
                                                                        if (subModelContact.getEmails().size() > 0 && user_key.equals(subModelContact.getEmails().get(0).getAddress())) {
                                                                            // Frequent keys set the registered email only on
                                                                            // entries of multi-entry contacts, while numbers are
                                                                            // set on any matching entry.
                                                                            if (modelContacts.innerContacts.size() != 1) {
                                                                                subModelContact.setRegisteredEmailId(user_key);
                                                                            }
                                                                            isFound = true;
                                                                            break;
                                                                        }


                                                                    } else {
                                                                        if (subModelContact.getPhoneNumbers().size() > 0 && Config.getNormNumber(user_key).contains(Config.getNormNumber(subModelContact.getPhoneNumbers().get(0).getNumber()))) {
                                                                            subModelContact.setRegisteredMobile(user_key);
                                                                            isFound = true;
                                                                            break;
                                                                        }
                                                                    }

                                                                }
                                                            } else {
                                                                if (modelContacts.getEmails().size() > 0 && user_key.equals(modelContacts.getEmails().get(0).getAddress())) {
                                                                    modelContacts.setRegisteredEmailId(user_key);
                                                                    isFound = true;

                                                                } else if (modelContacts.getPhoneNumbers().size() > 0 && Config.getNormNumber(user_key).contains(Config.getNormNumber(modelContacts.getPhoneNumbers().get(0).getNumber()))) {
                                                                    modelContacts.setRegisteredMobile(user_key);
                                                                    isFound = true;

                                                                }
                                                            }
                                                            if (isFound == true) {
                                                                break;
                                                            }

                                                        }

                                                    }

                                                }
                                            }
                                            // The recent matches are appended to
                                            // listRecentSearchedContacts and shown through a new
                                            // adapter.
                                            listRecentSearchedContacts.addAll(listRecentContacts);
                                            adapterRecent = new ExpandableContactAdapter(getActivity(), listRecentSearchedContacts);
                                            recentListView.setAdapter(adapterRecent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure listRecentContacts becomes null until the next call
                            // replaces it.
                            listRecentContacts.clear();
                            listRecentContacts = null;
                        }

                    }
                });

    }

    /**
     * Hides the soft keyboard from the focused view; with no focused view nothing happens. It
     * needs an attached activity.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Pulls device contacts that are not yet in the service's phone book into it and refreshes the
     * lists. Shows the progress layout on the calling thread, which for the broadcast receiver is
     * the main thread, and reads the device contacts on a worker thread meanwhile.
     */
    public void initilizePhoneBookContactsNew() {
        try {
            main_layout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
        try {
            // syncContacts is a field reused between runs, so it is cleared before this run fills
            // it.
            syncContacts.clear();
            Query q = Contacts.getQuery();
            q.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
            SharedPreferences sp = getActivity().getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
            // only contacts changed since the last sync, unless the roster is still empty
            if (xmppConnectionService.getAccounts().size() > 0 && xmppConnectionService.getAccounts().get(0).getRoster().getContacts().size() != 0) {
                q.whereGreaterThan(Contact.Field.Timestamp, sp.getLong("lastsyncmarker", 0));
            }
            // Contacts already in the service's phone book are skipped, so only new ids are added,
            // each given its inner entries first.
            for (Contact c : q.find()) {
                if (xmppConnectionService.phoneBookContactsHash.containsKey(c.getId()) == false) {
                    syncContacts.add(c);
                    xmppConnectionService.createInnerContacts(c);
                    xmppConnectionService.phoneBookContactsHash.put(c.getId(), c);
                }

            }
            if (syncContacts == null) {
                syncContacts = new ArrayList<Contact>();

            }

            // If the time-limited query found nothing new, every device contact is checked again,
            // so contacts the marker missed are still picked up.
            if (syncContacts.size() == 0) {
                Query q2 = Contacts.getQuery();
                q2.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
                for (Contact c : q2.find()) {
                    if (xmppConnectionService.phoneBookContactsHash.containsKey(c.getId()) == false) {
                        syncContacts.add(c);
                        xmppConnectionService.createInnerContacts(c);
                        xmppConnectionService.phoneBookContactsHash.put(c.getId(), c);
                    }

                }
            }


            // For the new contacts a JSON body is built, each contact holding its name, id, phones
            // and emails. A phone without a normalized number has spaces, dashes and brackets
            // removed and is kept only if over seven characters. E.g. '(555) 123-4567' becomes
            // '5551234567', ten characters, and is kept.
            if (syncContacts.size() > 0) {
                try {
                    SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
                    JSONObject obj = new JSONObject();
                    obj.put("emp_id", prefs.getString("employee_id", ""));
                    obj.put("country_code", prefs.getString("country_dialer", ""));
                    JSONArray ctJson = new JSONArray();
                    for (Contact c : syncContacts) {
                        xmppConnectionService.createInnerContacts(c);
                        xmppConnectionService.phoneBookContactsHash.put(c.getId(), c);
                        JSONObject tJson = new JSONObject();

                        try {
                            tJson.put("name", c.getDisplayName());
                            tJson.put("id", c.getId());
                            JSONArray telephones = new JSONArray();
                            JSONArray emailIds = new JSONArray();
                            for (PhoneNumber phone : c.getPhoneNumbers()) {
                                if (phone.getNormalizedNumber() != null && !phone.getNormalizedNumber().equals("")) {
                                    telephones.put(phone.getNormalizedNumber());
                                } else {
                                    if (phone.getNumber() != null) {
                                        String number = phone.getNumber();
                                        number = number.replaceAll(" ", "");
                                        number = number.replaceAll("-", "");
                                        number = number.replaceAll("\\(", "");
                                        number = number.replaceAll("\\)", "");
                                        if (number.length() > 7)
                                            telephones.put(number);
                                    }

                                }
                            }
                            for (Email email : c.getEmails()) {
                                emailIds.put(email.getAddress());
                            }
                            tJson.put("phone", telephones);
                            tJson.put("email", emailIds);
                            ctJson.put(tJson);
                        } catch (JSONException jsonx) {
                            jsonx.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        obj.put("data", ctJson);
                    }
                    // The lists are rebuilt on the main thread, and only when something new was
                    // found.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                            updateView();
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress layout is removed in every case that reaches here, on the main thread.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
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
    }
    /**
     * Rebuilds listContacts, list_searchedContacts and contactNames from phonebookHash, taking it
     * from the service or building it when none is cached. Then it adds the already-added
     * participants' emails, '+' numbers and ids to selectedList and alreadyAddedContactIds, and
     * sorts. list_searchedContacts is filled but left unsorted; updateView sorts it.
     */
    private  void refreshList (){
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        if(phonebookHash==null)
            phonebookHash = xmppConnectionService.getPhoneBook();

        if(phonebookHash==null)
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact val = entry.getValue();
                // Only audio calls list contacts; a contact is listed when PSTN is on or it has at
                // least one email or number.
                if (conf_type.equals("audio")) {

                    if (isPSTNEnabled == true || val.getEmails().size() > 0 || val.getPhoneNumbers().size() > 0) {

                        listContacts.add(val);
                        contactNames.add(val.getDisplayName());
                    }
                }
        }
        try {
            if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {

                    for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
                        try{
                            String matchNumber="";
                            if (participantInfo != null) {

                                if (participantInfo.getEmailId() != null &&
                                        !participantInfo.getEmailId().trim().equals("")
                                        && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
                                    selectedList.add(participantInfo.getEmailId());
                                    matchNumber=participantInfo.getEmailId();
                                }
                                if (participantInfo.getMobileNumber() != null &&
                                        !participantInfo.getMobileNumber().trim().equals("")
                                        && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
                                    matchNumber=participantInfo.getMobileNumber();
                                    if(!matchNumber.startsWith("+"))
                                        matchNumber="+"+matchNumber;
                                    selectedList.add(matchNumber);
                                }

                            }
                            // Participants with a phone book id add that id so refreshListOld can
                            // leave them out.
                            if(participantInfo.getId()!=0){
                                Contact contact=phonebookHash.get(participantInfo.getId());
                                alreadyAddedContactIds.add(""+participantInfo.getId());
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e){
            e.printStackTrace();
        }
        list_searchedContacts.addAll(listContacts);
        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
    }
    /**
     * Rebuild that edits the phone book contacts in place. It removes every email and keeps only
     * phone numbers with a non-blank number or normalized number. It keeps only inner entries that
     * have numbers and no emails, then lists contacts left with a number or an entry. With removal
     * disabled, already-added ids are left out.
     */
    private  void refreshListOld (){
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        // Unlike refreshList, the phone book is always fetched from the service first.
        phonebookHash = xmppConnectionService.getPhoneBook();

        if(phonebookHash==null)
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact val = entry.getValue();
            if(val.getDisplayName().contains("1112")){
                Log.v("","");
            }
            // The emails are removed from the shared contact objects themselves, so every later
            // reader of the phone book sees them gone too.
            if(val.getEmails()!=null && val.getEmails().size()>0){
                val.removeEmails();
            }
            // keep only phone numbers that have a number or a normalized number
            if(val.getPhoneNumbers()!=null && val.getPhoneNumbers().size()>0) {
                ArrayList<PhoneNumber> list = new ArrayList<>();
                list.addAll(val.getPhoneNumbers());
                val.removePhoneNumbers();
                for (PhoneNumber pn:list){
                    if(pn!=null && (pn.getNumber()!=null && !pn.getNumber().trim().equals("") || pn.getNormalizedNumber()!=null && !pn.getNormalizedNumber().trim().equals(""))){
                        val.addPhoneNumber(pn);
                    }
                }
            }
            try {
                if (val.innerContacts != null && val.innerContacts.size() > 0) {
                    ArrayList<Contact> listContact = new ArrayList<>();
                    listContact.addAll(val.innerContacts);
                    val.innerContacts.clear();
                    for (Contact c : listContact) {
                        // An entry is dropped when it has any email or has no phone numbers; the
                        // rest keep only non-blank numbers and stay only if one is left.
                        if (c != null && c.getEmails() != null && c.getEmails().size() > 0
                                || c.getPhoneNumbers() == null || c.getPhoneNumbers().size() <= 0) {
                            continue;
                        }
                        ArrayList<PhoneNumber> list = new ArrayList<>();
                        list.addAll(c.getPhoneNumbers());
                        c.removePhoneNumbers();
                        for (PhoneNumber pn : list) {
                            if(pn!=null && (pn.getNumber()!=null && !pn.getNumber().trim().equals("") || pn.getNormalizedNumber()!=null && !pn.getNormalizedNumber().trim().equals(""))){
                                c.addPhoneNumber(pn);
                            }
                        }
                        if (c.getPhoneNumbers() != null && c.getPhoneNumbers().size() > 0) {
                            val.innerContacts.add(c);
                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if((val.getPhoneNumbers().size() > 0 || (val.innerContacts!=null && val.innerContacts.size()>0))){
                if(val.getId()==574){
                    Log.v("ddd","ff");
                }
                if(disableRemoveParticipant && alreadyAddedContactIds!=null && alreadyAddedContactIds.contains(""+val.getId())){
                    continue;
                }else {

                listContacts.add(val);
                contactNames.add(val.getDisplayName());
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
     * Shows listSelectedContacts as chips, in list order, each with a delete icon that removes
     * that pick.
     */
    public class RecyclerAdapterSelectedParticipants extends RecyclerView.Adapter<RecyclerAdapterSelectedParticipants.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_delete, iv_image;

            LinearLayout layout;
            public MyViewHolder(View view) {
                super(view);

                tv_name = (TextView) view.findViewById(R.id.name);

                iv_delete = (ImageView) view.findViewById(R.id.delete_selected);
                iv_image = (ImageView) view.findViewById(R.id.image);
                layout = (LinearLayout) view.findViewById(R.id.linearlayout);
            }
        }


        @Override
        public RecyclerAdapterSelectedParticipants.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_selected_participants, parent, false);

            return new RecyclerAdapterSelectedParticipants.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerAdapterSelectedParticipants.MyViewHolder holder, final int position) {
            // The chip reads the selection by position, so the adapter must be redrawn whenever
            // the list changes, as notifyChanges does.
            final Contact c = listSelectedContacts.get(position);
            if (c != null) {
                holder.tv_name.setText(c.getDisplayName());
                // contacts not in the phone book are struck through
                if (c.getId() == 0) {
                    // Both branches are needed because chip views are recycled and may still carry
                    // the flag from another chip.
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A chip with a phone book id removes the first selected contact with that
                        // id. It clears the flag on it and on the phone book copy, and drops its
                        // keys the way groupClickListener does.
                        if (c.getId() > 0) {
                            Iterator<Contact> iterator = listSelectedContacts.iterator();

                            while (iterator.hasNext()) {
                                Contact contact = iterator.next();
                                if (contact != null && contact.getId() > 0 && c.getId() > 0) {
                                    if (contact.getId() == c.getId()) {
                                        c.setSelected(false);
                                        try{

                                            if(c.getId()!=0){
                                                Contact contact1=phonebookHash.get(c.getId());
                                                contact1.isSelected=false;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }


                                        // Removal goes through the iterator, and the loop breaks
                                        // right after, so the selection is not changed under an
                                        // active iteration.
                                        iterator.remove();
                                        if (contact.getEmails().size() > 0) {
                                            if (selectedListContacts.containsKey(contact.getEmails().get(0).getAddress())) {
                                                selectedListContacts.remove(contact.getEmails().get(0).getAddress());
                                            }
                                            if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
                                                selectedList.remove(contact.getEmails().get(0).getAddress());
                                            }
                                        }
                                        if (contact.getPhoneNumbers().size() > 0) {
                                            if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                                selectedListContacts.remove(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                                                if (selectedList.contains(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                                    selectedList.remove(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                                                }
                                            } else if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0))) {
                                                selectedListContacts.remove(contact.getPhoneNumbers().get(0));
                                                if (selectedList.contains(contact.getPhoneNumbers().get(0))) {
                                                    selectedList.remove(contact.getPhoneNumbers().get(0));
                                                }
                                            } else if (contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals("")) {
                                                if (selectedListContacts.containsKey(contact.getRegisteredMobile())) {
                                                    selectedListContacts.remove(contact.getRegisteredMobile());
                                                    if (selectedList.contains(contact.getRegisteredMobile())) {
                                                        selectedList.remove(contact.getRegisteredMobile());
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
                        } else {
                            // Contacts with id 0 cannot be told apart by id, so the chip is
                            // removed by the position it was bound at; a position past the end
                            // leaves the list as it was.
                            try{
                                ArrayList<Contact> arrayList = new ArrayList<>();
                                arrayList.addAll(listSelectedContacts);
                                if(arrayList.size()>=position+1){
                                    arrayList.remove(position);
                                }
                                listSelectedContacts.clear();
                                listSelectedContacts.addAll(arrayList);
                                updateTotalParticipants();
                                notifyChanges();

                            }catch (Exception ee){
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


    /**
     * Replaces list_searchedContacts with Config.filterParticipantsNew's result for value over
     * listContacts and redraws. An empty result hides the list, and shows the no-match text only
     * when some text was typed; an empty search with no contacts shows neither.
     */
    private void filterContacts(String value) {

        try {
            list_searchedContacts.clear();
            list_searchedContacts.addAll(Config.filterParticipantsNew(value, listContacts));
            if (adapterContacts == null) {
                adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
                indexableleListView.setAdapter(adapterContacts);

            }
            adapterContacts.notifyDataSetChanged();

            if (list_searchedContacts.size() == 0) {
                if (value.length() > 0) {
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
     * Adapter for the main list: one group per contact, with children only for contacts that have
     * two or more entries. Group rows show selection, a summary and letter headers, and their taps
     * go to groupClickListener. Child rows show one entry each and handle their own taps.
     */
    public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {

        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        ArrayList<Contact> listContacts;
        Context context;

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
            // single-entry contacts are shown without children
            return listContacts.get(groupPosition).innerContacts.size() > 1 ? listContacts.get(groupPosition).innerContacts.size() : 0;
        }

        @Override
        public Contact getGroup(int groupPosition) {
            return listContacts.get(groupPosition);
        }

        @Override
        public Contact getChild(int groupPosition, int childPosition) {
            // Children come straight from the contact's inner entries, so child positions match
            // innerContacts order.
            return listContacts.get(groupPosition).innerContacts.get(childPosition);
        }

        /**
         * Binds a contact row. The checkbox follows the contact's own flag, or for multi-entry
         * contacts whether any entry is selected. The summary lists entries or the first value,
         * the first word of the name is bold, and letter headers are placed as in
         * AdapterParticipants.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Contact modelContacts = listContacts.get(groupPosition);
            ViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }
            try {
                holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
                holder.presenceLayout = (View) v.findViewById(R.id.presenceLayout);
                holder.txtTitle = (TextView) v.findViewById(R.id.name);
                holder.txtHeader = (TextView) v.findViewById(R.id.header);
                holder.txtSummary = (TextView) v.findViewById(R.id.summary_text);
                holder.innerListView = (ListView) v.findViewById(R.id.innerListView);
                holder.layout_presence = (LinearLayout) v.findViewById(R.id.presenceLayout);
                holder.txtMobileResource = (TextView) v.findViewById(R.id.resource_text_mobile);
                holder.txtWebResource = (TextView) v.findViewById(R.id.resource_text_web);
                holder.imgMobileResource = (ImageView) v.findViewById(R.id.resourceMobile);
                holder.imgWebResource = (ImageView) v.findViewById(R.id.resourceWeb);
                holder.imgPlus = (ImageView) v.findViewById(R.id.imgPlus);
                holder.linear_layout = (LinearLayout) v.findViewById(R.id.linear_layout);
                holder.clickableLayout = (View) v.findViewById(R.id.clickableLayout);
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.innerListView.setVisibility(View.GONE);
                // The parent's flag is rewritten from its entries on each bind, so it follows
                // child taps without those handlers touching the parent.
                if (modelContacts.innerContacts.size() > 1) {
                    boolean isSelected = false;
                    for (Contact subContact : modelContacts.innerContacts) {
                        isSelected = subContact.isSelected;
                        if (isSelected) {
                            break;
                        }
                    }
                    modelContacts.isSelected = isSelected;
                    holder.checkbox.setChecked(isSelected);
                } else {
                    holder.checkbox.setChecked(modelContacts.isSelected);
                }
                if (modelContacts.innerContacts.size() > 1) {
                    updateSummaryText(holder.txtSummary, modelContacts.innerContacts);
                } else {
                    String summary = "";
                    if (modelContacts.getPhoneNumbers().size() > 0 && !modelContacts.getPhoneNumbers().get(0).getNumber().equals("")) {
                        summary = modelContacts.getPhoneNumbers().get(0).getNumber();
                    } else if (modelContacts.getEmails().size() > 0 && !modelContacts.getEmails().get(0).getAddress().equals("")) {
                        summary = modelContacts.getEmails().get(0).getAddress();
                    }
                    // a stale selection is cleared when nothing is selected any more
                    if (modelContacts.isSelected && (listSelectedContacts == null || listSelectedContacts.size() == 0)) {
                        holder.checkbox.setChecked(false);
                        modelContacts.isSelected = false;
                    }
                    if (modelContacts.isSelected) {
                        SpannableString summarySpannable = new SpannableString(summary);
                        holder.txtSummary.setText(summarySpannable);
                    } else {
                        holder.txtSummary.setText(summary);
                    }
                }
                holder.checkbox.setClickable(false);
                // A selected row shows its checkbox on the color8 background; an unselected one
                // hides the checkbox.
                if (holder.checkbox.isChecked()) {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                } else {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
                String displayName = modelContacts.getDisplayName();
                int indexOf = displayName.indexOf(" ");
                if (indexOf > 1) {
                    holder.txtTitle.setText(Html.fromHtml("<b>" + displayName.substring(0, indexOf) + "</b> " + displayName.substring(indexOf, displayName.length())));
                } else {
                    holder.txtTitle.setText(Html.fromHtml("<b>" + displayName + "</b>"));
                }
                holder.txtHeader.setVisibility(View.VISIBLE);
                // Headers depend on the previous row's first letter, so the list must be sorted by
                // name, as updateView does.
                if (groupPosition > 0) {
                    if (!("" + listContacts.get(groupPosition - 1).getDisplayName().toUpperCase().charAt(0)).equalsIgnoreCase("" + modelContacts.getDisplayName().toUpperCase().charAt(0))) {
                        holder.txtHeader.setText(("" + modelContacts.getDisplayName().charAt(0)).toUpperCase());
                        holder.txtHeader.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtHeader.setVisibility(View.GONE);
                    }
                } else {
                    holder.txtHeader.setText(("" + modelContacts.getDisplayName().charAt(0)).toUpperCase());
                    holder.txtHeader.setVisibility(View.VISIBLE);
                }
                try {
                    if (modelContacts != null && (modelContacts.isNowConferContact
                            || modelContacts.getEmpId() != null && !modelContacts.getEmpId().trim().equals(""))) {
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
            return v;
        }

        /**
         * Binds an entry row: its number or, without one, its email as title, with no header or
         * summary. Its click handler follows groupClickListener's checks, but tests duplicates
         * against selectedList. On add it first removes the contact's other selected entries, so
         * one entry per contact is picked.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.presenceLayout = (View) convertView.findViewById(R.id.presenceLayout);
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
            final Contact contacts = getChild(groupPosition, childPosition);
            holder.innerListView.setVisibility(View.GONE);
            holder.txtSummary.setVisibility(View.GONE);
            // The checkbox follows the entry's own flag; the parent row's box is derived from
            // these.
            holder.checkbox.setChecked(contacts.isSelected);
            holder.checkbox.setClickable(false);
            holder.txtHeader.setVisibility(View.GONE);
            if (contacts.getPhoneNumbers().size() > 0 && !contacts.getPhoneNumbers().get(0).getNumber().equals("")) {
                holder.txtTitle.setText(contacts.getPhoneNumbers().get(0).getNumber());
            } else if (contacts.getEmails().size() > 0 && !contacts.getEmails().get(0).getAddress().equals("")) {
                holder.txtTitle.setText(contacts.getEmails().get(0).getAddress());
            }
            final ViewHolder finalHolder = holder;
            finalHolder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same audio rule as for group rows: an entry without an email needs a
                    // verified number and PSTN on.
                    if (conf_type.equals("audio")) {
                        if (sp.getBoolean("num_verified", false) == false) {
                            if (contacts.getEmails().size() <= 0) {
                                SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (isPSTNEnabled == false) {
                            if (contacts.getEmails().size() <= 0) {
                                SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // Both caps apply only when adding.
                    if (finalHolder.checkbox.isChecked() == false) {
                        if (listSelectedContacts.size() >= maxParticipant) {
                            SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a audio call", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (disableRemoveParticipant == true && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0
                                && (listPreviouslySelectedContacts.size() + listSelectedContacts.size()) >= maxParticipant) {
                            SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (conf_type.equals("video") && !finalHolder.checkbox.isChecked()) {
                        if (contacts.isNowConferContact != true) {
                            SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (finalHolder.checkbox.isChecked() == true) {
                        // The loop removes from the list it walks and then breaks at once, so
                        // iteration never resumes after the change.
                        for (Contact c : listSelectedContacts) {
                            if (c.getId() == contacts.getId() && contacts.isSelected) {
                                listSelectedContacts.remove(c);
                                contacts.setSelected(false);
                                contacts.isSelected = false;
                                if (c.getEmails().size() > 0) {
                                    if (selectedList.contains(c.getEmails().get(0).getAddress())) {
                                        selectedList.remove(c.getEmails().get(0).getAddress());
                                    }
                                    if (selectedListContacts.containsKey(c.getEmails().get(0).getAddress())) {
                                        selectedListContacts.remove(c.getEmails().get(0).getAddress());
                                    }
                                }
                                if (c.getPhoneNumbers().size() > 0) {
                                    // For the first number, the normalized form is dropped if
                                    // listed. Otherwise, if Config.checkIfAlreadyAdded finds it,
                                    // the registered mobile is dropped; otherwise the registered
                                    // mobile is dropped if it is a key.
                                    if (selectedList.contains(c.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                        selectedList.remove(c.getPhoneNumbers().get(0).getNormalizedNumber());
                                        if (selectedListContacts.containsKey(c.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                            selectedListContacts.remove(c.getPhoneNumbers().get(0).getNormalizedNumber());
                                        }
                                    } else if (Config.checkIfAlreadyAdded(selectedList, c.getPhoneNumbers().get(0))) {
                                        selectedList.remove(c.getRegisteredMobile());
                                        if (selectedListContacts.containsKey(c.getRegisteredMobile())) {
                                            selectedListContacts.remove(c.getRegisteredMobile());
                                        }
                                    } else if (contacts.getRegisteredMobile() != null && !contacts.getRegisteredMobile().trim().equals("")
                                            && selectedListContacts.containsKey(contacts.getRegisteredMobile())) {
                                        selectedListContacts.remove(contacts.getRegisteredMobile());
                                        if (selectedList.contains(contacts.getRegisteredMobile())) {
                                            selectedList.remove(contacts.getRegisteredMobile());
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        finalHolder.checkbox.setChecked(false);
                        updateTotalParticipants();
                        updateSummaryText(finalHolder.txtSummary, contacts.innerContacts);
                    } else {
                        if (contacts.getPhoneNumbers().size() > 0 && contacts.getPhoneNumbers().get(0).getNumber() != null) {
                            if (Config.checkSelfUser(contacts.getPhoneNumbers().get(0).getNumber())) {
                                SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (contacts.getEmails().size() > 0 && contacts.getEmails().get(0).getAddress() != null) {
                            if (Config.checkSelfUser(contacts.getEmails().get(0).getAddress())) {
                                SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (typeInCall == true) {
                            if (contacts.getEmails().size() > 0) {
                                // Duplicates are tested against selectedList: the first email, the
                                // normalized first number, then Config.checkIfAlreadyAdded and the
                                // employee id against the call list.
                                if (selectedList.contains(contacts.getEmails().get(0).getAddress())) {
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (contacts.getPhoneNumbers().size() > 0) {
                                if (selectedList.contains(contacts.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (Config.checkIfAlreadyAdded(selectedList, contacts.getPhoneNumbers().get(0))) {
                                    SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (listAlreadyAddedInCall.contains(contacts.getEmpId())) {
                                SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // deselect the other entries of the same contact
                        Iterator<Contact> it11;
                        // Each sibling entry's id is matched against the selection. A match is
                        // unflagged, removed through the iterator and its keys dropped, all before
                        // this entry is validated.
                        for (Contact modelContact : listContacts.get(groupPosition).innerContacts) {
                            it11 = listSelectedContacts.iterator();
                            while (it11.hasNext()) {
                                Contact c = it11.next();
                                if (c.getId() == modelContact.getId() && c.isSelected) {
                                    c.isSelected = false;
                                    it11.remove();
                                    if (c.getEmails().size() > 0) {
                                        if (selectedList.contains(c.getEmails().get(0).getAddress())) {
                                            selectedList.remove(c.getEmails().get(0).getAddress());
                                        }
                                        if (selectedListContacts.containsKey(c.getEmails().get(0).getAddress())) {
                                            selectedListContacts.remove(c.getEmails().get(0).getAddress());
                                        }
                                    }
                                    if (c.getPhoneNumbers().size() > 0) {
                                        if (selectedList.contains(c.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                            selectedList.remove(c.getPhoneNumbers().get(0).getNormalizedNumber());

                                            if (selectedListContacts.containsKey(c.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                                selectedListContacts.remove(c.getPhoneNumbers().get(0).getNormalizedNumber());
                                            }
                                        } else if (Config.checkIfAlreadyAdded(selectedList, c.getPhoneNumbers().get(0))) {
                                            selectedList.remove(c.getRegisteredMobile());
                                            if (selectedListContacts.containsKey(c.getRegisteredMobile())) {
                                                selectedListContacts.remove(c.getRegisteredMobile());
                                            }
                                        } else if (c.getRegisteredMobile() != null && !c.getRegisteredMobile().trim().equals("")) {
                                            if (selectedListContacts.containsKey(c.getRegisteredMobile())) {
                                                selectedListContacts.remove(c.getRegisteredMobile());
                                                if (selectedList.contains(c.getRegisteredMobile())) {
                                                    selectedList.remove(c.getRegisteredMobile());
                                                }
                                            }
                                        } else if (contacts.getRegisteredMobile() != null && !contacts.getRegisteredMobile().trim().equals("")
                                                && selectedListContacts.containsKey(contacts.getRegisteredMobile())) {
                                            selectedListContacts.remove(contacts.getRegisteredMobile());
                                            if (selectedList.contains(contacts.getRegisteredMobile())) {
                                                selectedList.remove(contacts.getRegisteredMobile());
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        updateTotalParticipants();
                        updateSummaryText(finalHolder.txtSummary, contacts.innerContacts);
                        // Registered values are refreshed from the entry's first number and first
                        // email before validation reads them.
                        if (contacts.getPhoneNumbers() != null &&
                                contacts.getPhoneNumbers().size() > 0 &&
                                contacts.getPhoneNumbers().get(0).getNumber() != null) {
                            contacts.setRegisteredMobile(contacts.getPhoneNumbers().get(0).getNumber());

                        } else {
                            contacts.setRegisteredMobile("");
                        }
                        if (contacts.getEmails() != null &&
                                contacts.getEmails().size() > 0 &&
                                contacts.getEmails().get(0).getAddress() != null) {
                            contacts.setRegisteredEmailId(contacts.getEmails().get(0).getAddress());

                        } else {
                            contacts.setRegisteredEmailId("");
                        }
                        if (contacts.getPhoneNumbers().size() > 0) {
                            validateNumber_Contacts(getActivity(), listSelectedContacts, contacts, finalHolder.checkbox);
                        } else if (contacts.getEmails().size() > 0) {
                            validateNumber_Contacts(getActivity(), listSelectedContacts, contacts, finalHolder.checkbox);
                        }
                        // The email key is recorded once the entry is selected.
                        if (typeInCall == true && finalHolder.checkbox.isChecked() && contacts.getEmails().size() > 0
                                && !selectedListContacts.containsKey(contacts.getEmails().get(0).getAddress())) {
                            selectedList.add(contacts.getEmails().get(0).getAddress());
                            selectedListContacts.put(contacts.getEmails().get(0).getAddress(), contacts);
                        }
                        updateTotalParticipants();
                    }
                    // Redraws after every tap that gets past the checks, so the parent row's
                    // derived flag and the chip strip follow the change.
                    notifyChanges();
                }
            });
            try {
                if (contacts != null && (contacts.isNowConferContact
                        || contacts.getEmpId() != null && !contacts.getEmpId().trim().equals(""))) {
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
         * The same first-match scan as AdapterParticipants.getPositionForSection, over group rows.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getGroupCount(); i++) {
                if (section == 0) {
                    // "#" matches names starting with a digit
                    for (int digit = 0; digit <= 9; digit++) {
                        String name = null;
                        try {
                            name = listContacts.get(i).getDisplayName();
                        } catch (Exception e) {
                        }
                        if (name == null) {
                            return 0;
                        }
                        if (String.valueOf(name.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(digit).toLowerCase())) {
                            return i;
                        }
                    }
                } else {
                    String name = null;
                    try {
                        name = listContacts.get(i).getDisplayName();
                    } catch (Exception e) {
                    }
                    if (name == null) {
                        return 0;
                    }
                    if (String.valueOf(name.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toLowerCase())) {
                        return i;
                    }
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        /**
         * Ids are the positions themselves.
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
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Child taps are handled by clickableLayout's listener, not by the list's child-click
         * callback.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Holds a row's views for the tag; both bind methods look them up again each time.
         */
        class ViewHolder {

            public CheckBox checkbox;
            public TextView txtTitle;
            public TextView txtSummary;
            public TextView txtHeader;
            public ListView innerListView;
            public LinearLayout layout_presence;
            public TextView txtMobileResource;
            public TextView txtWebResource;
            public ImageView imgMobileResource;
            public ImageView imgWebResource;
            public ImageView imgPlus;
            public LinearLayout linear_layout;
            public View clickableLayout;
            View presenceLayout;

        }
    }
}
