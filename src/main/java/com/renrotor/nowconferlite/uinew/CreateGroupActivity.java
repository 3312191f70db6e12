/*
 * Lets the user pick conference participants from the device phonebook and keeps the choice as a
 * list of Contact objects shown in an indexed, expandable list and a horizontal strip of chips.
 * Once the backend connects (and READ_CONTACTS is granted on API 23+), a worker thread loads the
 * phonebook map from the XMPP service. The intent's earlier selection is then matched back onto
 * it, and refreshList filters the map by conference type into the shown lists. Group and child
 * click handlers run a chain of checks before validateNumber_Contacts appends a contact, sometimes
 * after a dialog that asks for the number in international format. Shared state is
 * listSelectedContacts plus the isSelected flags on the phonebook Contact objects, which every
 * adapter reads. Each change is followed by notifyChanges. A socket listener matches a JSON sync
 * response against the roster and stores the time marker used by the next incremental phonebook
 * query.
 */
package com.renrotor.nowconferlite.uinew;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.ModelSelectedContacts;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.ui.MainActivityPermissionDispatcher;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.ExpandableListView_Indexable;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns all selection state. Its three inner adapters are non-static inner classes, so
 * they read and change listSelectedContacts, phonebookHash, maxParticipant and conf_type directly
 * rather than through arguments.
 */
public class CreateGroupActivity extends XmppActivity {


    /**
     * Tag for the phonebook-size and sync-marker logs. Most other log lines use the instance field
     * TAG.
     */
    private static final String LOGTAG = "FragmentContact";
    /**
     * The main list. It shows list_searchedContacts through adapterContacts, and onCreate sets its
     * touch listener to hide the keyboard on any touch.
     */
    ExpandableListView_Indexable indexableleListView;
    Intent intent;
    /**
     * Secured preferences, read for pstnEnabled, num_verified and the audio and video participant
     * limits.
     */
    SecuredSharedPreferences sp;
    /**
     * The most recent AdapterParticipants created by showInnerListView. notifyChanges refreshes it
     * only when it is non-null, so it stays null until an inner list has been opened at least
     * once.
     */
    AdapterParticipants innerAdapter;
    /**
     * Read once in onCreate. In audio mode, contacts with no email address are listed and
     * selectable only when this is true.
     */
    public boolean isPSTNEnabled;
    public String TAG = "Fragment Contacts";
    /**
     * How many more participants the user may still pick. onCreate replaces the default with the
     * stored limit minus one, minus the people already in the call. Every add path refuses a new
     * pick once listSelectedContacts.size() reaches this value.
     */
    public int maxParticipant = Config.LARGE_NUMBER;
    View back;
    /**
     * Phonebook entries keyed by contact id, as returned by the service. The Contact objects are
     * shared with the service and the adapters, so an isSelected flag set on one of them shows in
     * every list and survives refreshList.
     */
    private ConcurrentHashMap<Long, Contact> phonebookHash;
    /**
     * Horizontal strip of chips for the current selection. notifyChanges shows it when the
     * selection is not empty and hides it when it is.
     */
    RecyclerView recyclerViewSelectedParticipants;
    /**
     * Binds straight to listSelectedContacts, so any add or remove on that list must be followed
     * by a notify, or the recycler reads stale positions.
     */
    RecyclerAdapterSelectedParticipants recyclerAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Main list adapter. It is built over list_searchedContacts, which is cleared and refilled in
     * place so the adapter keeps the same list object.
     */
    ExpandableContactAdapter adapterContacts;
    /**
     * The current selection in chip order. Entries are phonebook contacts, inner contacts of a
     * phonebook contact, or new id-0 contacts built from intent data that the chip strip draws
     * struck through.
     */
    ArrayList<Contact> listSelectedContacts = new ArrayList<>();
    /**
     * Sorted display names of listContacts. refreshList rebuilds it together with listContacts.
     */
    ArrayList<String> contactNames = new ArrayList<>();
    ArrayList<String> nowConferContactNames = new ArrayList<>();

    /**
     * True until the first onBackendConnected call. The loading path therefore runs once per
     * activity instance, even if the backend reconnects later.
     */
    boolean onBackEndConnected = true;

    /**
     * Contacts that the last initilizePhoneBookContactsNew run found missing from the service's
     * phonebook map. The sync listener matches them against the server response and then clears
     * the list.
     */
    List<Contact> syncContacts = new ArrayList<Contact>();
    /**
     * Written just before the phonebook query and read by the socket listener, which may run on
     * another thread. That cross-thread read is why the field is volatile.
     */
    private volatile long syncQueryTime;
    private Socket mSocket;

    /**
     * From the "incall" extra, default false. When true, every add path also rejects contacts
     * whose email, phone or emp id is already in listAlreadyAddedInCall.
     */
    private boolean typeInCall;
    /**
     * Selection handed in through the intent extra Config.Participants. callOnBackendConnected
     * turns each model back into a Contact in listSelectedContacts.
     */
    private ArrayList<ModelSelectedContacts> listPreviouslySelectedContacts = new ArrayList<>();
    /**
     * People already in the call, from the "participants_incall" extra. Entries are compared with
     * contacts' first email, first phone (through Config.checkIfAlreadyAdded) and emp id. The
     * list's size is also subtracted from maxParticipant.
     */
    private ArrayList<String> listAlreadyAddedInCall = new ArrayList<>();
    /**
     * Conference type that steers both refreshList's filter and the click checks. "audio" applies
     * the PSTN and verification rules, and "video" admits only contacts flagged
     * isNowConferContact. It is assigned only here.
     */
    private String conf_type = "audio";

    /**
     * Handles a sync reply whose first argument is a JSONArray of objects carrying id, emp_id,
     * mobile_number and email_id. Each contact in syncContacts is searched for in the reply by id.
     * A match becomes or updates a roster contact keyed by emp_id. A contact with no match that
     * was flagged earlier is unlinked from its roster contacts, which are deleted once they keep
     * no phonebook row.
     */
    private Emitter.Listener onEventSyncContacts = new Emitter.Listener() {

        @Override

        public void call(Object... args) {
            Log.v(TAG, "onEventSyncContacts : " + args[0]);
            // The cast needs args[0] to be a JSONArray. Any other type throws ClassCastException
            // before any state is touched.
            JSONArray response = (JSONArray) args[0];
            if (xmppConnectionService != null) {

                // The same private "NOWCONFER" preferences file that initilizePhoneBookContactsNew
                // reads lastsyncmarker from. Both sides must use this name, or the incremental
                // query starts from 0 again.
                SharedPreferences prefs = getSharedPreferences(
                        "NOWCONFER", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The marker is the time the phonebook was last queried, written before any entry
                // is processed. Phonebook rows edited after that query get a later timestamp, so the
                // incremental query in initilizePhoneBookContactsNew picks them up on the next
                // run.
                long time = syncQueryTime != 0 ? syncQueryTime : System.currentTimeMillis();
                editor.putLong("lastsyncmarker", time);
                Log.v(TAG, "last sync marker is : " + time);
                // apply() writes to disk in the background, but the in-memory value is visible to
                // getLong at once, so a query started right after sees the new marker.
                editor.apply();

                // Roster work is done on the account at index 0 of the service's account list.
                Account acc = (Account) xmppConnectionService.getAccounts()
                        .get(0);
                // The service's phonebook map. Entries named by ids in the reply are expected to
                // be in it, because initilizePhoneBookContactsNew put every syncContacts entry
                // there before sending.
                ConcurrentHashMap<Long, Contact> contactsList = xmppConnectionService.getPhoneBookContactsHash();
                if (contactsList != null) {
                    // Each sync contact scans the whole reply. For example, 200 contacts against
                    // 200 reply entries costs 40,000 id comparisons, so the cost grows with the
                    // product of the two sizes.
                    for (Contact c : syncContacts) {
                        boolean isContactPresent = false;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = (JSONObject) response.get(i);
                                // Ids are compared as strings. The long id 42 becomes "42", which
                                // matches a reply id of "42" but not "042" or "42.0".
                                if (obj.getString("id").equals(c.getId() + "")) {
                                    isContactPresent = true;
                                    // The synced contact is a actual
                                    // nowconfer contact if it has an
                                    // emp_id.
                                    try {
                                        // Roster contacts are keyed by emp_id + "@" + the chat
                                        // server. An emp_id of "1001" is therefore looked up as
                                        // "1001@" followed by the server name from Config.
                                        if (acc.getRoster().hasContactInRoster(
                                                obj.getString("emp_id") + "@"
                                                        + Config.getChatServer())) {
                                            // The phonebook contact is
                                            // added to the nowconfer roster
                                            // already.
                                            com.renrotor.nowconferlite.entities.Contact my_contact = acc.getRoster().getContact(obj.getString("emp_id") + "@" + Config.getChatServer());
                                            // One roster contact can stand for several phonebook
                                            // rows. A row id is added only when it is missing, so
                                            // repeated syncs of the same row leave the list
                                            // unchanged.
                                            if (!my_contact.containsRowId(obj.getString("id")))
                                                my_contact.setMultiRowId(obj.getString("id"));
                                            // The reply id is parsed back to a long to index the
                                            // phonebook map. A missing entry throws here, and the
                                            // catch below ends the work for this reply entry only.
                                            Contact cx = contactsList.get(Long.parseLong(obj.getString("id")));
                                            // The flag and emp id on the phonebook contact decide
                                            // whether video mode lists it and whether the in-call
                                            // emp id check can match it.
                                            cx.isNowConferContact = true;
                                            cx.setEmpId(obj.getString("emp_id"));
                                            cx.addEmpIds(obj.getString("emp_id"));
                                            xmppConnectionService.mapInnerContact(cx, obj);
                                            // Saves the roster contact with its possibly longer
                                            // row-id list.
                                            xmppConnectionService.databaseBackend.updateContact(my_contact);
                                        } else {
                                            // Turn the phonebook contact into a
                                            // nowconfer contact by adding it to the roster.
                                            com.renrotor.nowconferlite.entities.Contact my_contact = new com.renrotor.nowconferlite.entities.Contact(obj.getString("emp_id") + "@" + Config.getChatServer());
                                            my_contact.setRawId(Integer.parseInt(obj.getString("id")));
                                            my_contact.setMultiRowId(obj.getString("id"));
                                            my_contact.setMobile(obj.getString("mobile_number"));
                                            my_contact.setEmail_id(obj.getString("email_id").toLowerCase());
                                            my_contact.setEmp_id(obj.getString("emp_id"));
                                            my_contact.setEmp_type("P");

                                            my_contact.setOption(4);
                                            my_contact.setOption(0);
                                            my_contact.setOption(1);
                                            my_contact.resetOption(3);
                                            //add systemName
                                            Contact cx = contactsList.get(my_contact.getRawId());
                                            cx.isNowConferContact = true;
                                            xmppConnectionService.mapInnerContact(cx, obj);
                                            cx.setEmpId(obj.getString("emp_id"));
                                            cx.addEmpIds(obj.getString("emp_id"));
                                            // The roster entry takes the phonebook display name,
                                            // so it shows the same name the user sees in the
                                            // device contacts.
                                            my_contact.setSystemName(cx.getDisplayName());

                                            // Adds the contact to the in-memory roster first and
                                            // then persists it. The later saveRosterToBackend call
                                            // works from the in-memory roster.
                                            acc.getRoster().initContact(my_contact);
                                            xmppConnectionService.databaseBackend.createContact(my_contact);
                                        }
                                    } catch (Exception e) {
                                        // A failure on one reply entry, such as a missing field,
                                        // is logged and the scan goes on with the next entry.
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The phonebook row is absent from the reply. If it was flagged earlier,
                        // each roster contact linked through its emp ids loses this row id. A
                        // roster contact with no row ids left is deleted from both the roster and
                        // the database.
                        if (!isContactPresent) {
                            try {
                                Contact cx = contactsList.get(c.getId());
                                if (cx.isNowConferContact) {
                                    Log.v(TAG, "c is nowconfer so getting details " +
                                            "and removing id :" + c.getId());
                                    // A phonebook contact can carry several emp ids, and every
                                    // linked roster contact is visited.
                                    for (String emp_id : cx.getEmpIds()) {
                                        com.renrotor.nowconferlite.entities.Contact my_contact = acc.getRoster().getContact(emp_id + "@" + Config.getChatServer());
                                        // When the row id is removed and others remain, the
                                        // contact is only updated. When the row-id list is empty
                                        // afterwards, whether or not this removal succeeded, the
                                        // contact is deleted.
                                        if (my_contact.removeRowId(c.getId() + "")) {
                                            if (my_contact.getMultiRowId().equals(""))
                                            {
                                                acc.getRoster().deleteContactFromRoster(my_contact);
                                                xmppConnectionService.databaseBackend.deleteContact(my_contact);
                                            }
                                            else
                                                xmppConnectionService.databaseBackend.updateContact(my_contact);
                                        } else {
                                            if (my_contact.getMultiRowId().equals(""))
                                            {
                                                acc.getRoster().deleteContactFromRoster(my_contact);
                                                xmppConnectionService.databaseBackend.deleteContact(my_contact);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Cleared so the next run holds only contacts new to that run.
                    syncContacts.clear();
                    // The roster is saved once after the whole reply is handled, not once per
                    // entry.
                    xmppConnectionService.saveRosterToBackend(acc);
                    // The listener is called by the socket library, possibly off the main thread,
                    // so the contacts UI refresh is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            xmppConnectionService.updateContactsUi();
                        }
                    });
                }
            } else {
                // Without the service nothing is written, the marker included, so the next query
                // repeats the same time window.
                Log.e(TAG, " onEventSyncContacts error occoured while fetching the account");
            }
        }
    };

    /**
     * Queries the device phonebook for display name, numbers, normalized numbers and emails. Once
     * the roster has contacts, only rows changed since the stored marker are asked for. Rows whose
     * id the service's map does not yet hold go into syncContacts and the map. When nothing new
     * turns up, the whole phonebook is checked again. A JSON payload of the new contacts is then
     * built and the lists are rebuilt. onActivityResult calls it on the main thread.
     */
    public  void initilizePhoneBookContactsNew()
    {
        try
        {
            // Starts empty so syncContacts holds only what this run finds.
            syncContacts.clear();
            Query query = Contacts.getQuery();
            query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
            SharedPreferences prefs = getSharedPreferences(
                    "NOWCONFER", Context.MODE_PRIVATE);
            // With an empty roster no timestamp filter is added, so the whole phonebook comes
            // back, as on a first run.
            if (xmppConnectionService.getAccounts().size() > 0) {
                Account account = (Account) xmppConnectionService.getAccounts().get(0);
                if (account.getRoster().getContacts().size() != 0)
                    query.whereGreaterThan(Contact.Field.Timestamp, prefs.getLong("lastsyncmarker", 0));
            }
            Log.v(LOGTAG, "last sync marker is : " + prefs.getLong("lastsyncmarker", 0));
            // The time is taken just before find(), so the marker the listener later stores is not
            // later than the query. A row edited during the query gets a later timestamp and is
            // caught next time.
            syncQueryTime = System.currentTimeMillis();
            List<Contact> my_contacts = query.find();


            for (Contact c : my_contacts) {
                // Only ids missing from the map are added. Objects already there are kept, so
                // their isSelected flags and inner contacts survive.
                if (!xmppConnectionService.phoneBookContactsHash.containsKey(c.getId())) {
                    syncContacts.add(c);
                    xmppConnectionService.createInnerContacts(c);
                    xmppConnectionService.phoneBookContactsHash.put(c.getId(), c);
                }
            }

            if (syncContacts == null) {
                syncContacts = new ArrayList<>();
            }
            //contact's step two, fetch all for the first time
            if (syncContacts.size() == 0) {
                query = Contacts.getQuery();
                query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
                my_contacts = query.find();
                //now add only the new contacts in the local hash
                for (Contact c : my_contacts) {
                    if (!xmppConnectionService.phoneBookContactsHash.containsKey(c.getId())) {
                        syncContacts.add(c);
                        xmppConnectionService.createInnerContacts(c);
                        xmppConnectionService.phoneBookContactsHash.put(c.getId(), c);
                    }
                }
            }
            Log.v(TAG, "sending " + syncContacts.size() + " contacts for sync ");
            Log.v(LOGTAG, "size of phonebook : " + xmppConnectionService.phoneBookContactsHash.size());

            if (syncContacts.size() > 0) {
                try {
                    // Payload shape: emp_id and country_code from the secured preferences, and
                    // "data" holding one object per new contact.
                    JSONObject obj = new JSONObject();
                    obj.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
                    obj.put("country_code", NowConferApplication.getSecuredSharedPreferences().getString("country_dialer", ""));
                    JSONArray jsonArr = new JSONArray();
                    for (Contact c : syncContacts) {
                        xmppConnectionService.createInnerContacts(c);
                        xmppConnectionService.phoneBookContactsHash.put(c.getId(), c);
                        //add new contacts to phone book
                        try {
                            JSONObject jsonobj = new JSONObject();
                            // Each contact object carries name, id, a phone array and an email
                            // array.
                            jsonobj.put("name", c.getDisplayName());
                            jsonobj.put("id", c.getId());
                            Log.v("ID", c.getId() + " " + c.getDisplayName());
                            JSONArray phones = new JSONArray();
                            JSONArray emails = new JSONArray();
                            for (PhoneNumber phoneNumber : c.getPhoneNumbers()) {
                                // The normalized number is preferred. Otherwise the raw number has
                                // spaces, dashes and parentheses removed and is kept only when
                                // longer than 7 characters. "(555) 123-4567" becomes "5551234567"
                                // (10 characters, kept), while "12-34" becomes "1234" (dropped).
                                if (phoneNumber.getNormalizedNumber() != null && !phoneNumber.getNormalizedNumber().equals(""))
                                    phones.put(phoneNumber.getNormalizedNumber());
                                else {
                                    if (phoneNumber.getNumber() != null) {
                                        String a = phoneNumber.getNumber();
                                        a = a.replaceAll(" ", "");
                                        a = a.replaceAll("-", "");
                                        // replaceAll takes a regular expression, so the
                                        // parentheses are escaped. The space and the dash are
                                        // literal characters in a regex outside a character class.
                                        a = a.replaceAll("\\(", "");
                                        a = a.replaceAll("\\)", "");
                                        if (a.length() > 7) {
                                            phones.put(a);
                                        }

                                    }
                                }
                                Log.v("Values", "Phone : " + phoneNumber.getNumber() + "  Name : " + c.getDisplayName() + "   Normalised" + phoneNumber.getNormalizedNumber());
                            }
                            for (Email email : c.getEmails()) {
                                // Every email of the contact is sent, not only the first.
                                emails.put(email.getAddress());
                            }
                            jsonobj.put("phone", phones);
                            jsonobj.put("email", emails);
                            jsonArr.put(jsonobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each pass puts the same array under "data", so after the loop the key
                        // points to the array holding every contact.
                        obj.put("data", jsonArr);
                    }
                    // Rebuilds the shown lists from the service's map so new contacts appear.
                    // updateView then sorts them and notifies the adapter. Both touch views, so
                    // the caller must be on the main thread.
                    refreshList();
                    updateView();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception  e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Colors the status bar with colorPrimary and the navigation bar black on API 21 and up, and
     * does nothing on older devices. TargetApi only silences lint, so the runtime version check is
     * still needed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            // setStatusBarColor takes effect only when the window draws the system bar
            // backgrounds, so this flag is added before the colors are set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * Phonebook contacts allowed for the current conf_type, rebuilt by refreshList. The list
     * adapter does not read it; it is the source for list_searchedContacts and for filterContacts.
     */
    private ArrayList<Contact> listContacts = new ArrayList<Contact>();
    /**
     * The list actually shown. adapterContacts holds this exact object, so the code clears and
     * refills it instead of assigning a new list.
     */
    private ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();

    /**
     * Replaces the contents of list_searchedContacts with the result of
     * Config.filterParticipantsNew over listContacts. It refills in place so the adapter's
     * reference stays valid, and creates the adapter lazily if it is still null.
     */
    private void filterContacts(String string) {
        try {

            list_searchedContacts.clear();
            list_searchedContacts.addAll(Config.filterParticipantsNew(string,listContacts));

            if (adapterContacts == null) {
                adapterContacts = new ExpandableContactAdapter(this, list_searchedContacts);
                indexableleListView.setAdapter(adapterContacts);

            }
            adapterContacts.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_create_group);
        setStatusBarGradiant(CreateGroupActivity.this);
        sp = NowConferApplication.getSecuredSharedPreferences();
        // Read once. A change to pstnEnabled while the screen is open is not seen until it is
        // recreated.
        isPSTNEnabled = sp.getBoolean("pstnEnabled", false);
        recyclerViewSelectedParticipants = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerAdapter = new RecyclerAdapterSelectedParticipants();
        // Horizontal, not reversed, so the newest chip is at the right end, which notifyChanges
        // scrolls to.
        mLayoutManager = new LinearLayoutManager(CreateGroupActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewSelectedParticipants.setLayoutManager(mLayoutManager);
        recyclerViewSelectedParticipants.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);

        back = findViewById(R.id.backArrowImageView);

        indexableleListView = (ExpandableListView_Indexable) findViewById(R.id.expand_listview);
        // Removes the default expand arrow, because each row draws its own checkbox and summary.
        indexableleListView.setGroupIndicator(null);
        indexableleListView.setFastScrollEnabled(true);
        // Taps on group rows go to groupClickListener. Child rows handle taps through their own
        // clickableLayout listener in getChildView.
        indexableleListView.setOnGroupClickListener(groupClickListener);
        indexableleListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after hiding the keyboard leaves the touch to the list, so
                // scrolling and clicks still work.
                hideKeyboard();
                return false;
            }
        });


        intent = getIntent();
        // Defaults to false when the extra is absent, which turns off the already-in-call checks.
        typeInCall = intent.getBooleanExtra("incall", false);


        // Worked value: a stored audio limit of "10" gives 9, the one taken off presumably leaving
        // a seat for the caller. With 2 people already in the call, the later subtraction leaves 7
        // more picks. A blank preference leaves Config.LARGE_NUMBER.
        if (conf_type.equals("audio")) {
            if (!sp.getString("audiocall_max_participants", "").equals("")) {
                // The stored limit must be an integer string. Integer.parseInt throws
                // NumberFormatException otherwise, and nothing here catches it.
                maxParticipant = Integer.parseInt(sp.getString("audiocall_max_participants", "")) - 1;
            }
        } else {
            if (!sp.getString("videocall_max_participants", "").equals("")) {
                maxParticipant = Integer.parseInt(sp.getString("videocall_max_participants", "")) - 1;
            }
        }
        // Unchecked cast of the serialized extra. It is null when the extra is absent, which the
        // next check handles.
        listAlreadyAddedInCall = (ArrayList<String>) intent.getSerializableExtra("participants_incall");
        if (listAlreadyAddedInCall == null) {
            listAlreadyAddedInCall = new ArrayList<String>();
        }
        // This can reach zero or go below it. For example, a limit of 3 gives 2, and with 2
        // already in the call the result is 0, so the first add is refused because 0 >= 0.
        maxParticipant = maxParticipant - listAlreadyAddedInCall.size();
        // The adapter is bound to the still-empty shown list. refreshList fills that same list
        // later.
        adapterContacts = new ExpandableContactAdapter(this, list_searchedContacts);
        indexableleListView.setAdapter(adapterContacts);
        indexableleListView.setFastScrollEnabled(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Earlier selection passed in by the caller. When it is absent it becomes an empty list,
        // so the rebuild loop runs zero times.
        listPreviouslySelectedContacts = (ArrayList<ModelSelectedContacts>) intent.getSerializableExtra(Config.Participants);

        if (listPreviouslySelectedContacts == null) {
            listPreviouslySelectedContacts = new ArrayList<>();
        } else {
            if (listPreviouslySelectedContacts != null) {
                listPreviouslySelectedContacts.size();
            }
        }

        Button btnDone = (Button) findViewById(R.id.add_conferenceBtn);
        // Only a ripple effect is set on the add button here, with its color from resources and
        // alpha 0.2.
        MaterialRippleLayout.on(btnDone).rippleColor(getResources().getColor(R.color.ripplecolor)).rippleAlpha(0.2f).rippleOverlay(true).rippleHover(false).create();

    }


    /**
     * Runs at the end of updateView. When the selection is empty, it rebuilds the selection from
     * the isSelected flags in phonebookHash. A selected parent adds its selected inner contacts.
     * An unselected sole inner contact adds the parent itself, and a parent with no inner contacts
     * is added as-is. For example, a selected parent with three inner contacts where only the
     * second is selected adds just that second one.
     */
    private void processAll() {
        // Does nothing when the selection already holds entries, so flags are read back only after
        // the selection has been emptied.
        if (listSelectedContacts == null || (listSelectedContacts != null && listSelectedContacts.size() == 0)) {
            if (listSelectedContacts == null)
                listSelectedContacts = new ArrayList<>();
            if (phonebookHash != null && phonebookHash.size() > 0) {

                for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
                    Contact contact = entry.getValue();
                    if (contact.isSelected) {
                        if (contact.innerContacts.size() > 0) {
                            for (Contact c : contact.innerContacts) {
                                if (c.isSelected) {
                                    try {
                                        // The contains check keeps an entry from being added twice
                                        // when several flags lead to the same object.
                                        if (!listSelectedContacts.contains(c))
                                            listSelectedContacts.add(c);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    if (contact.innerContacts.size() == 1) {
                                        try {
                                            if (!listSelectedContacts.contains(contact)) {
                                                listSelectedContacts.add(contact);
                                            }
                                        } catch (Exception e) {

                                        }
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
                // Sorted by Contact's natural order, so a selection rebuilt from flags shows chips
                // in that order rather than in click order.
                Collections.sort(listSelectedContacts);
                notifyChanges();
                updateView();
                Log.v("Size :  ", listSelectedContacts.size() + "");
            }
        }

    }

    /**
     * Every activity result rescans the phonebook, whatever the request or result code, so
     * contacts added elsewhere show up when the user comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG," on activity result");
        initilizePhoneBookContactsNew();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears isSelected on phonebook contacts and on the inner contacts of those that were
     * selected. listSelectedContacts is not changed, so the caller must clear or rebuild it.
     */
    private void unselectAll() {
        if (phonebookHash != null && phonebookHash.size() > 0) {
            for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
                Contact contact = entry.getValue();
                if (contact.isSelected) {
                    contact.isSelected = false;
                    if (contact.innerContacts.size() > 0) {
                        for (Contact c : contact.innerContacts) {
                            if (c.isSelected) {
                                c.isSelected = false;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Loads the phonebook on a worker thread (initilizePhoneBookContactsWithoutThread may read the
     * whole phonebook, which is too slow for the main thread); the selection handed in through the
     * intent is then rebuilt, and the views refreshed, inside the runOnUiThread block.
     */
    public void callOnBackendConnected() {
        try {
            // Shown before the thread starts. It is hidden at the end of the main-thread block,
            // after the selection and views are rebuilt.
            showProgressDialog();
            // Loading the phonebook map can mean reading the whole device phonebook, so it runs on
            // a plain thread and only the list and view work is posted back.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (xmppConnectionService != null && xmppConnectionService.accounts != null && xmppConnectionService.accounts.size() > 0) {
                        // The service may not have loaded its phonebook yet. In that case it is
                        // loaded synchronously here, on the worker thread.
                        phonebookHash = xmppConnectionService.getPhoneBook();

                        if (phonebookHash != null) {
                        } else {
                            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
                        }
                        // The selection list and flags are rebuilt on the main thread, where the
                        // adapters read them; the list, the chip strip visibility and the progress
                        // dialog are then updated there too.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        // A fresh list, so the selection is rebuilt only from the intent models
                        // and nothing from an earlier run stays.
                        listSelectedContacts = new ArrayList<>();
                        for (ModelSelectedContacts contactsModel : listPreviouslySelectedContacts) {
                            try {
                                Contact contact = null;
                                // Id 0 means the model has no phonebook link, so it skips the map
                                // lookup and falls through to building a new id-0 contact.
                                if (contactsModel.id != 0) {
                                    contact = phonebookHash.get(contactsModel.id);
                                }
                                if (contact != null) {

                                    // Marks the parent as selected first. The inner-contact search
                                    // below may clear that again.
                                    contact.isSelected = true;
                                    boolean isInnerContactSelected = false;
                                    if (contact.innerContacts.size() > 0) {
                                        for (Contact cx : contact.innerContacts) {
                                            // An inner contact matches by its first email equal to
                                            // the model's email, or else by phone. The normalized
                                            // model phone must contain the normalized first number
                                            // of the inner contact. Containment rather than
                                            // equality lets a longer stored model value match a
                                            // shorter phonebook number inside it.
                                            if (cx.getEmails().size() > 0 && contactsModel.emailId.length() > 0 && contactsModel.emailId.equals(cx.getEmails().get(0).getAddress())) {
                                                isInnerContactSelected = true;
                                                cx.isSelected = true;
                                                cx.setRegisteredEmailId(contactsModel.emailId);
                                                listSelectedContacts.add(cx);
                                                // The first matching inner contact wins, so at most
                                                // one number per model is selected.
                                                break;
                                            } else {
                                                if (cx.getPhoneNumbers().size() > 0 && contactsModel.phone.length() > 0 && Config.getNormNumber(contactsModel.phone).contains(Config.getNormNumber(cx.getPhoneNumbers().get(0).getNumber()))) {
                                                    isInnerContactSelected = true;
                                                    cx.isSelected = true;
                                                    cx.setRegisteredMobile(contactsModel.phone);
                                                    listSelectedContacts.add(cx);
                                                    break;
                                                }
                                            }
                                        }
                                        // When no inner contact matches, a stand-in with the
                                        // parent's name and id 0 is selected. The chip list draws
                                        // id-0 entries with a strikethrough.
                                        if (!isInnerContactSelected) {
                                            // The parent's flag set above is cleared again, so its
                                            // row shows unchecked while the new id-0 entry still
                                            // appears as a struck-through chip.
                                            contact.isSelected = false;
                                            Contact standIn = new Contact();
                                            standIn.addDisplayName(contact.getDisplayName());
                                            standIn.setId(0);
                                            standIn.setRegisteredEmailId(contactsModel.emailId);
                                            standIn.setRegisteredMobile(contactsModel.phone);
                                            listSelectedContacts.add(standIn);

                                        }
                                    } else {
                                        // A contact without inner contacts is added itself and
                                        // keeps the model's email and phone as its registered
                                        // values, which later checks and callers read.
                                        contact.setRegisteredEmailId(contactsModel.emailId);
                                        contact.setRegisteredMobile(contactsModel.phone);
                                        listSelectedContacts.add(contact);
                                    }
                                } else {
                                    // The model id is 0 or missing from the map. A new contact
                                    // with id 0 is built from the model's name and any non-empty
                                    // email or phone, so the chip strip draws it struck through.
                                    Log.v(TAG, "contact id is not there so putting in list :" + contactsModel.name);
                                    Contact c = new Contact();
                                    c.addDisplayName(contactsModel.name);
                                    c.setId(0);
                                    if (contactsModel.emailId.length() > 0) {
                                        c.addEmailId(new Email(contactsModel.emailId, Email.Type.HOME));
                                        c.setRegisteredEmailId(contactsModel.emailId);
                                        Log.v(TAG, "setting email as :" + contactsModel.emailId);
                                    }
                                    if (contactsModel.phone.length() > 0) {
                                        // The model phone is passed as both the number and the
                                        // normalized number.
                                        c.addPhoneNumber(new PhoneNumber(contactsModel.phone, PhoneNumber.Type.HOME, contactsModel.phone));
                                        c.setRegisteredMobile(contactsModel.phone);
                                    }

                                    listSelectedContacts.add(c);
                                    Log.v(TAG, " listSelectedContacts : " + listSelectedContacts.size());


                                }
                            } catch (Exception e) {
                                // A failing model is logged and skipped, and the rest are still
                                // matched.
                                e.printStackTrace();
                            }
                        }

                                // Rebuilds the shown lists from the service on the main thread. If
                                // the map is still missing there, refreshList loads it
                                // synchronously.
                                refreshList();

                                // The strip is visible only when at least one chip exists.
                                if (listSelectedContacts.size() > 0) {
                                    recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerViewSelectedParticipants.setVisibility(View.GONE);
                                }
                                int count = listSelectedContacts.size();

                                // Sorts the lists and refreshes the adapter. processAll then finds
                                // a non-empty selection and leaves it as rebuilt here.
                                updateView();
                                hideProgressDialog();
                            }
                        });

                    }
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs its body only on the first backend connection. On API 23 and up, if READ_CONTACTS is
     * not granted, control passes to MainActivityPermissionDispatcher.showContactsWithCheck
     * instead of loading. The guard is cleared on both paths, so a later reconnect does not start
     * loading again through here.
     */
    @Override
    public void onBackendConnected() {
        if (onBackEndConnected) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(CreateGroupActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    callOnBackendConnected();
                } else {
                    MainActivityPermissionDispatcher.showContactsWithCheck(CreateGroupActivity.this);
                }
            } else {
                callOnBackendConnected();
            }
            onBackEndConnected = false;
        }
    }

    /**
     * Posts session_id and login_employee_id to "dialledContacts" through VolleyRequest. On HTTP
     * 200 with status "success", each key of recently_dialled_list and frequently_dialled_list is
     * matched to a contact in list_searchedContacts. Keys containing "@" are matched by email, and
     * other keys by phone. Matches fill listRecentContacts and listFrequentContacts and are then
     * appended to listRecentSearchedContacts and listFrequentSearchContacts.
     */
    public void fetchRecentContacts() {
        // New lists are made before the request, so the callback fills lists that start empty.
        listRecentContacts = new ArrayList<>();
        listFrequentContacts = new ArrayList<>();
        JSONObject objData = new JSONObject();
        try {
            SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
            objData.put("session_id", sp.getString("session_id", ""));
            objData.put("login_employee_id", sp.getString("employee_id", ""));
        } catch (Exception e) {

        }

        VolleyRequest request = new VolleyRequest();
        request.makeJsonObjectRequestMandatoryCallback(CreateGroupActivity.this, objData, "dialledContacts", "ActivityContacts",
                new ApiResultCallback() {

                    @Override
                    public void getResult_Callback(String data, int statuscode) {
                        // Any status other than 200 clears both lists and sets them to null, so
                        // code reading them later must check for null.
                        if (statuscode == 200) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                // A missing "status" key throws JSONException, which the outer
                                // catch logs, and then neither list is filled.
                                String status = obj.getString("status");
                                ArrayList<String> listParticipantInfo = new ArrayList<>();
                                ArrayList<ModelSelectedContacts> listSelectedParticipants = new ArrayList<>();
                                if (status.equalsIgnoreCase("success")) {

                                    try {

                                        // opt() returns null for a missing key, so that check
                                        // avoids an exception. getJSONObject still throws if the
                                        // value is not an object, and that abandons both lists
                                        // through the catch below.
                                        if (obj.opt("recently_dialled_list") != null && obj.getJSONObject("recently_dialled_list") != null) {
                                            JSONObject ParticipantInfo = obj.getJSONObject("recently_dialled_list");

                                            // Each key is a dialled address, either an email or a
                                            // phone number. Its value object is only logged.
                                            Iterator<String> recentKeys = ParticipantInfo.keys();
                                            Log.v("ParticipantInfo Inner=", ParticipantInfo.toString());
                                            while (recentKeys.hasNext()) {
                                                String key = recentKeys.next();
                                                Log.v("JSONObject=", ParticipantInfo.getJSONObject(key).toString());
                                                // match the dialled key against the searched contacts
                                                boolean isContactFound = false;
                                                for (Contact contact : list_searchedContacts) {
                                                    // Contacts with inner contacts are matched per inner
                                                    // contact. If the parent has exactly one inner
                                                    // contact, the parent is added. Otherwise the
                                                    // matching inner contact is added, so the entry
                                                    // names the specific number or address.
                                                    if (contact.innerContacts.size() >= 1) {
                                                        for (Contact contact1 : contact.innerContacts) {
                                                            // A key with "@" is compared exactly to the inner
                                                            // contact's first email. Any other key is compared
                                                            // by containment of normalized numbers against its
                                                            // first phone number.
                                                            if (key.contains("@")) {
                                                                Log.v("Checking InnerContacts", contact1.getRegisteredEmailId());
                                                                if (contact1.getEmails().size() > 0 && key.equals(contact1.getEmails().get(0).getAddress())) {
                                                                    isContactFound = true;
                                                                    if (contact.innerContacts.size() == 1) {
                                                                        listRecentContacts.add(contact);
                                                                    } else {
                                                                        listRecentContacts.add(contact1);
                                                                        // On an email match, only an inner contact of a
                                                                        // multi-number parent gets the key as its registered
                                                                        // email.
                                                                        contact1.setRegisteredEmailId(key);
                                                                    }
                                                                    break;
                                                                }
                                                            } else {
                                                                if (contact1.getPhoneNumbers().size() > 0 && Config.getNormNumber(key).contains(Config.getNormNumber(contact1.getPhoneNumbers().get(0).getNumber()))) {
                                                                    isContactFound = true;
                                                                    // On a phone match, the inner contact always gets
                                                                    // the key as its registered mobile, even when the
                                                                    // parent itself is what gets added.
                                                                    contact1.setRegisteredMobile(key);

                                                                    if (contact.innerContacts.size() == 1) {
                                                                        listRecentContacts.add(contact);
                                                                    } else {
                                                                        listRecentContacts.add(contact1);
                                                                    }
                                                                    // This break only leaves the inner loop. The
                                                                    // isContactFound check then leaves the contact loop,
                                                                    // so each key maps to at most one contact.
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else {

                                                        // A contact without inner contacts is tried by first
                                                        // email and then by phone, whether or not the key
                                                        // contains "@".
                                                        if (contact.getEmails().size() > 0 && key.equals(contact.getEmails().get(0).getAddress())) {

                                                            isContactFound = true;
                                                            // The contact is added and then given the key as its
                                                            // registered email, so the added object carries the
                                                            // dialled address.
                                                            listRecentContacts.add(contact);
                                                            contact.setRegisteredEmailId(key);


                                                        } else {
                                                            if (contact.getPhoneNumbers().size() > 0 && Config.getNormNumber(key).contains(Config.getNormNumber(contact.getPhoneNumbers().get(0).getNumber()))) {
                                                                isContactFound = true;
                                                                listRecentContacts.add(contact);
                                                                contact.setRegisteredMobile(key);
                                                            }
                                                        }
                                                    }

                                                    if (isContactFound) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The frequent list goes through the same matching rules
                                        // as the recent list, writing to listFrequentContacts.
                                        if (obj.opt("frequently_dialled_list") != null && obj.getJSONObject("frequently_dialled_list") != null) {
                                            JSONObject ParticipantInfo = obj.getJSONObject("frequently_dialled_list");


                                            Iterator<String> recentKeys = ParticipantInfo.keys();
                                            Log.v("ParticipantInfo Inner=", ParticipantInfo.toString());
                                            while (recentKeys.hasNext()) {
                                                String key = recentKeys.next();


                                                Log.v("JSONObject=", ParticipantInfo.getJSONObject(key).toString());
                                                // match the dialled key against the searched contacts
                                                boolean isContactFound = false;
                                                for (Contact contact : list_searchedContacts) {
                                                    if (contact.innerContacts.size() >= 1) {
                                                        for (Contact contact1 : contact.innerContacts) {
                                                            if (key.contains("@")) {
                                                                Log.v("Checking InnerContacts", contact1.getRegisteredEmailId());
                                                                if (contact1.getEmails().size() > 0 && key.equals(contact1.getEmails().get(0).getAddress())) {
                                                                    isContactFound = true;
                                                                    if (contact.innerContacts.size() == 1) {
                                                                        listFrequentContacts.add(contact);
                                                                    } else {
                                                                        listFrequentContacts.add(contact1);
                                                                        contact1.setRegisteredEmailId(key);
                                                                    }
                                                                    break;
                                                                }
                                                            } else {
                                                                if (contact1.getPhoneNumbers().size() > 0 && Config.getNormNumber(key).contains(Config.getNormNumber(contact1.getPhoneNumbers().get(0).getNumber()))) {
                                                                    isContactFound = true;
                                                                    contact1.setRegisteredMobile(key);
                                                                    if (contact.innerContacts.size() == 1) {
                                                                        listFrequentContacts.add(contact);
                                                                    } else {
                                                                        listFrequentContacts.add(contact1);
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Same fallback as in the recent list: first email
                                                        // equality first, then phone containment.
                                                        if (contact.getEmails().size() > 0 && key.equals(contact.getEmails().get(0).getAddress())) {
                                                            isContactFound = true;
                                                            listFrequentContacts.add(contact);
                                                            contact.setRegisteredEmailId(key);
                                                        } else {
                                                            if (contact.getPhoneNumbers().size() > 0 && Config.getNormNumber(key).contains(Config.getNormNumber(contact.getPhoneNumbers().get(0).getNumber()))) {
                                                                isContactFound = true;
                                                                listFrequentContacts.add(contact);
                                                                contact.setRegisteredMobile(key);
                                                            }
                                                        }

                                                    }
                                                    if (isContactFound) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // Appended to whatever these lists already hold, so they
                                        // are not replaced on each call.
                                        listRecentSearchedContacts.addAll(listRecentContacts);

                                        listFrequentSearchContacts.addAll(listFrequentContacts);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        } else {

                            listRecentContacts.clear();
                            listRecentContacts = null;

                            listFrequentContacts.clear();
                            listFrequentContacts = null;
                        }
                    }
                });
    }

    private ArrayList<Contact> listRecentContacts = new ArrayList<Contact>();
    private ArrayList<Contact> listRecentSearchedContacts = new ArrayList<Contact>();
    private ArrayList<Contact> listFrequentSearchContacts = new ArrayList<Contact>();
    private ArrayList<Contact> listFrequentContacts = new ArrayList<Contact>();
    /**
     * Handles a tap on a group row. A group with more than one inner contact is left to the list's
     * default expand or collapse. For other contacts the order of checks is: audio-mode rules for
     * email-less contacts, then the participant limit, then the video-mode roster flag, then
     * remove-or-add. An add must also pass the self and already-in-call checks before
     * validateNumber_Contacts.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int clickedGroupPosition, long l) {
            // The row's checkbox holds the current selection state as getGroupView bound it from
            // isSelected.
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            TextView txtSummary = (TextView) view.findViewById(R.id.summary_text);

            // The clicked position indexes list_searchedContacts, the same list the adapter draws,
            // so the two must not change between binding and click.
            Contact contact = (Contact) list_searchedContacts.get(clickedGroupPosition);
            // Multi-number groups do nothing here. Their children are picked one by one through
            // getChildView's listener.
            if (contact.innerContacts.size() > 1) {


            } else {

                if (conf_type.equals("audio")) {
                    // In audio mode a contact without email needs a verified own number first and
                    // PSTN access second. A contact with at least one email passes both checks.
                    if (!sp.getBoolean("num_verified", false) && contact.getEmails().size() <= 0) {
                        SafeToast.makeText(CreateGroupActivity.this, getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        if (!isPSTNEnabled && contact.getEmails().size() <= 0) {
                            SafeToast.makeText(CreateGroupActivity.this, getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                // The limit applies only to adds, that is, to unchecked rows. With maxParticipant
                // 7 and 7 chips, tapping an unchecked row shows the toast, while tapping a checked
                // row still removes it.
                if (!checkbox.isChecked() && listSelectedContacts.size() >= maxParticipant) {
                    SafeToast.makeText(CreateGroupActivity.this, "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                } else {
                    // In video mode only roster-flagged contacts can be added, and removing is
                    // still allowed.
                    if (conf_type.equals("video") && !checkbox.isChecked() && !contact.isNowConferContact) {
                        SafeToast.makeText(CreateGroupActivity.this, getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                    } else {
                        if (checkbox.isChecked()) {

                            for (Contact c : listSelectedContacts) {
                                // Removal matches by id and needs the contact to be selected. The
                                // loop breaks right after remove, so the for-each never advances
                                // over the changed list.
                                if (c.getId() == contact.getId() && contact.isSelected) {
                                    listSelectedContacts.remove(c);
                                    contact.setSelected(false);
                                    break;
                                }
                            }


                            checkbox.setChecked(false);
                            updateSummaryText(txtSummary, contact.innerContacts);
                        } else {

                            boolean isAccepted = false;

                            // A contact is refused when its first phone number or first email is
                            // the user's own, as Config.checkSelfUser decides.
                            if (contact.getPhoneNumbers().size() > 0 && contact.getPhoneNumbers().get(0).getNumber() != null && Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {
                                SafeToast.makeText(CreateGroupActivity.this, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                if (contact.getEmails().size() > 0 && contact.getEmails().get(0).getAddress() != null && Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {
                                    SafeToast.makeText(CreateGroupActivity.this, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                    return false;
                                } else {
                                    // In-call adds are refused if the first email, the first phone
                                    // number or the emp id is already in the call.
                                    if (typeInCall) {
                                        if (contact.getEmails().size() > 0 && listAlreadyAddedInCall.contains(contact.getEmails().get(0).getAddress())) {
                                            SafeToast.makeText(CreateGroupActivity.this, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                            return false;
                                        } else {
                                            if (contact.getPhoneNumbers().size() > 0 && Config.checkIfAlreadyAdded(listAlreadyAddedInCall, contact.getPhoneNumbers().get(0))) {
                                                SafeToast.makeText(CreateGroupActivity.this, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                return false;
                                            } else {
                                                if (listAlreadyAddedInCall.contains(contact.getEmpId())) {
                                                    SafeToast.makeText(CreateGroupActivity.this, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                    return false;
                                                } else {
                                                    isAccepted = true;
                                                }
                                            }
                                        }
                                    } else {
                                        isAccepted = true;
                                    }
                                }
                            }
                            if (isAccepted) {
                                Log.v("Internation", "number Validated");


                                // The registered mobile and email are copied from the first number
                                // and first email, or set to "" when missing.
                                // validateNumber_Contacts tries the mobile first and reads both,
                                // so neither may be null.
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

                                // Validation runs only when the contact has a phone or an email. A
                                // contact with neither is not added and shows no message.
                                if (contact.getPhoneNumbers().size() > 0) {
                                    validateNumber_Contacts(CreateGroupActivity.this, listSelectedContacts, contact, checkbox);
                                } else {
                                    if (contact.getEmails().size() > 0) {
                                        validateNumber_Contacts(CreateGroupActivity.this, listSelectedContacts, contact, checkbox);
                                    }
                                }
                            }
                        }
                        // Refreshes every adapter and the chip strip after the toggle, including
                        // when an add was refused without an early return.
                        notifyChanges();
                    }
                }

            }
            // Returning false lets ExpandableListView do its default handling, which expands or
            // collapses groups that have children.
            return false;
        }
    };

    /**
     * Rebuilds listContacts, list_searchedContacts and contactNames from the service's phonebook
     * map. In video mode only roster-flagged contacts are kept. In audio mode every contact is
     * kept when PSTN is enabled, otherwise only those with an email. The lists are cleared and
     * refilled in place so the adapter keeps its reference.
     */
    private void refreshList() {
        listContacts.clear();
        list_searchedContacts.clear();
        contactNames.clear();
        nowConferContactNames.clear();
        phonebookHash = xmppConnectionService.getPhoneBook();
        if (phonebookHash == null) {
            // When the service has no map yet, it is loaded synchronously on the caller's thread,
            // with a background progress dialog shown meanwhile.
            showProgressDialog_background();
            phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
        }
        for (Map.Entry<Long, Contact> entry : phonebookHash.entrySet()) {
            Contact contact = entry.getValue();
            if (conf_type.equals("video")) {
                if (contact.isNowConferContact) {
                    listContacts.add(contact);
                    contactNames.add(contact.getDisplayName());
                }
            } else if (conf_type.equals("audio")) {
                if (isPSTNEnabled || contact.getEmails().size() > 0) {
                    listContacts.add(contact);
                    contactNames.add(contact.getDisplayName());
                }
            }
        }
        // The shown list starts as a full copy of the type-filtered list. Only filterContacts
        // narrows it further.
        list_searchedContacts.addAll(listContacts);
        // Sorting the selection here reorders the chips into Contact's natural order too.
        Collections.sort(listSelectedContacts);
        Collections.sort(listContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
        hideProgressDialog_background();
    }

    /**
     * Sorts all lists, makes sure the adapter exists, and redraws the main list, then lets
     * processAll rebuild an empty selection from flags. The sort must come before the redraw
     * because section headers compare each row's first letter with the row above it.
     */
    public void updateView() {
        Log.v(TAG, "updateView");
        Collections.sort(listContacts);
        Collections.sort(list_searchedContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
        if (adapterContacts == null) {
            adapterContacts = new ExpandableContactAdapter(CreateGroupActivity.this, list_searchedContacts);
            indexableleListView.setAdapter(adapterContacts);

        }
        indexableleListView.setFastScrollEnabled(true);
        // A single notify redraws the whole list, since the shown list may have been refilled and
        // re-sorted.
        adapterContacts.notifyDataSetChanged();

        processAll();
    }

    @Override
    public void showContacts() {

    }

    @Override
    public void onMULTIDenied() {

    }

    @Override
    public void showMULTI() {

    }

    /**
     * Shows the contacts-permission dialog. Choosing No closes the activity, and the done button
     * asks for the permission again through MainActivityPermissionDispatcher.
     */
    void onContactsDenied() {
        showPermissionDialog();
    }

    private void showPermissionDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable and, further below, not closed by outside touches, so the user must
        // choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(
                R.layout.layout_permission, null);

        ((TextView) view.findViewById(R.id.txtHeader))
                .setText("Permissions Required");


        // The shared permission layout shows only the contacts section for this screen.
        view.findViewById(R.id.permission_contacts).setVisibility(View.VISIBLE);

        Button btnNo = (Button) view.findViewById(R.id.btnNo);
        btnNo.setVisibility(View.VISIBLE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the permission request starts, so it does not
                // stay on screen under the system prompt.
                dialog.dismiss();
                MainActivityPermissionDispatcher.showContactsWithCheck(CreateGroupActivity.this);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Central refresh after any selection change. It notifies the main, chip and inner adapters,
     * shows or hides the chip strip according to whether the selection is empty, and scrolls to
     * the last chip. The try block keeps a failure here from breaking the click handler that
     * called it.
     */
    private void notifyChanges() {
        try {
            if (adapterContacts != null) {
                adapterContacts.notifyDataSetChanged();
            }
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
            if (listSelectedContacts.size() > 0) {
                // Visibility is changed only when it differs, which avoids a layout pass on every
                // toggle.
                if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
                    recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                    Log.v(TAG, "inside visible ");
                }
            } else {
                if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
                    recyclerViewSelectedParticipants.setVisibility(View.GONE);
                    Log.v(TAG, "inside gone ");
                }
            }
            // Scrolls both through the layout manager and the RecyclerView, so the newest chip at
            // the end of the list comes into view.
            mLayoutManager.scrollToPosition(listSelectedContacts.size() - 1);
            recyclerViewSelectedParticipants.scrollToPosition(listSelectedContacts.size() - 1);

            if (innerAdapter != null) {
                innerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSummaryText(TextView txtSummary, ArrayList<Contact> innerArrays) {
        StringBuilder stb = new StringBuilder();
        String selectedNumber = "";
        for (Contact contact : innerArrays) {
            // Inner contacts with neither a non-empty number nor a non-empty email add nothing to
            // the text.
            if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {
                if (contact.isSelected) {
                    // Only one selected value is kept. If several inner contacts are selected, the
                    // last one in list order wins.
                    selectedNumber = contact.getPhoneNumbers().get(0).getNumber();
                } else {
                    if (stb.length() > 0) {
                        stb.append(", " + contact.getPhoneNumbers().get(0).getNumber());
                    } else {
                        stb.append(contact.getPhoneNumbers().get(0).getNumber());
                    }
                }
            } else {
                if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {
                    if (contact.isSelected) {
                        selectedNumber = contact.getEmails().get(0).getAddress();
                    } else {
                        if (stb.length() > 0) {
                            stb.append(", " + contact.getEmails().get(0).getAddress());
                        } else {
                            stb.append(contact.getEmails().get(0).getAddress());
                        }
                    }
                }
            }
        }
        if (selectedNumber.length() > 0) {
            String finalNumber = selectedNumber + ", " + stb.toString();

            Spannable spanText = new SpannableString(finalNumber);
            // Coloring runs up to the first comma in the final text. A selected value that itself
            // contains a comma is colored only up to that comma.
            int index = finalNumber.indexOf(",");
            if (index != -1) {
                spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.color2, null)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtSummary.setText(spanText);
        } else {
            txtSummary.setText(new SpannableString(stb.toString()));
        }
    }

    /**
     * Final gate before a contact joins the selection. A non-empty registered mobile is checked
     * with or without the international privilege. An acceptable number is added at once, while
     * others open the re-entry dialog or, without the privilege, get the international-permission
     * toast. With no mobile, a valid registered email is accepted, and anything else gets the
     * invalid-email toast. An accepted contact has its box checked, its flag set, is appended, and
     * triggers notifyChanges.
     */
    public void validateNumber_Contacts(Context context, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkbox) {
        // The registered mobile and email must both be non-null. Each caller sets them to "" when
        // missing before calling.
        if (modelContacts.getRegisteredMobile().length() > 0) {
            if (Config.hasInternationalPrivilege(context)) {
                if (Config.checkNumberFormatWithExtension(modelContacts.getRegisteredMobile())) {
                    checkbox.setChecked(true);
                    modelContacts.setSelected(true);
                    // Appended without a duplicate check. Callers reach this only from rows that
                    // are unchecked.
                    listSelectedMobileContacts.add(modelContacts);
                    Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                    notifyChanges();
                } else {
                    validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);
                }
            } else {
                if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, modelContacts.getRegisteredMobile())) {
                    checkbox.setChecked(true);
                    modelContacts.setSelected(true);
                    listSelectedMobileContacts.add(modelContacts);
                    Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                    notifyChanges();
                } else {
                    // Without the privilege, a number that Config flags as international gets a
                    // permission toast instead of the re-entry dialog.
                    if (Config.checkInternationalNumberFormatForError(context, modelContacts.getRegisteredMobile())) {
                        SafeToast.makeText(context, context.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                    } else {
                        validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);
                    }
                }
            }
        } else if (modelContacts.getRegisteredEmailId().length() > 0 && Config.isValidEmailAddress(modelContacts.getRegisteredEmailId())) {
            checkbox.setChecked(true);
            modelContacts.setSelected(true);
            listSelectedMobileContacts.add(modelContacts);
            notifyChanges();
            Log.v("Item Added", "Yeah email id successfully added" + listSelectedMobileContacts.size());
        } else {
            SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the user to re-enter the number as "+" + country code + number. It is accepted only
     * with the international privilege, when Config.checkNumberFormatWithExtension passes and the
     * number is not the user's own. For example, country code "91" and number "9876543210" give
     * "+919876543210". Without the privilege, valid stays false and the valid-contact-information
     * toast is shown.
     */
    public void validInputNumberDialog_Contact(final Context context, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkbox) {
        final Dialog dialog = new Dialog(context, R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Full screen, centered vertically, with no dimming behind, so the dialog covers the list
        // without darkening it.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_dialog_inputnumber_new, null);
        dialog.setContentView(v);

        v.findViewById(R.id.txtName).setVisibility(View.GONE);
        final EditText input_name = (EditText) v.findViewById(R.id.input_name);
        final EditText input_number = (EditText) v.findViewById(R.id.input_number);
        TextView tv_short_name = (TextView) v.findViewById(R.id.short_text);
        ((TextView) v.findViewById(R.id.txtHeader)).setText("International Format");
        // The prompt quotes the registered mobile that failed validation, so the user can see
        // which number to rewrite.
        tv_short_name.setText("Enter the selected number \"" + modelContacts.getRegisteredMobile() + "\" in international format\n[+][Country Code][Phone Number]");
        final EditText inputCountryCode = (EditText) v.findViewById(R.id.inputCountryCode);
        v.findViewById(R.id.input_email_id).setVisibility(View.GONE);
        v.findViewById(R.id.txtEmail).setVisibility(View.GONE);
        input_name.setVisibility(View.GONE);
        Button button_done = (Button) v.findViewById(R.id.done);
        Button button_cancel = (Button) v.findViewById(R.id.cancel);

        final String normalised_num = modelContacts.getRegisteredMobile();
        if (normalised_num.startsWith("+")) {
            String x = normalised_num.substring(1).replaceAll(" ", "");

        } else {
            if (normalised_num.startsWith("0")) {
                if (normalised_num.startsWith("00")) {
                    String x = normalised_num.substring(2).replaceAll(" ", "");
                } else {
                    String x = normalised_num.substring(1).replaceAll(" ", "");
                }
            }
        }


        // Cancel hides the keyboard and closes the dialog, and the back image only closes it.
        // Either way the contact stays unselected.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty checks trim the input, but the number is built from the untrimmed
                // text, so spaces typed around the digits stay in mobile_number.
                if (inputCountryCode.getText().toString().trim().equals("")) {
                    inputCountryCode.setError("Enter country code");
                } else {
                    if (input_number.getText().toString().trim().equals("")) {
                        input_number.setError("Enter phone number");
                    } else {
                        boolean valid = false;
                        String mobile_number = "+" + inputCountryCode.getText().toString() + input_number.getText().toString();

                        if (Config.hasInternationalPrivilege(context)) {
                            if (Config.checkNumberFormatWithExtension(mobile_number)) {
                                // The re-entered number goes through the same own-number refusal
                                // as a phonebook number, and the dialog stays open.
                                if (Config.checkSelfUser(mobile_number)) {
                                    SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    valid = true;
                                }
                            } else {
                                if (mobile_number.length() != 0)
                                    valid = false;
                            }
                        }
                        // On success, the typed number replaces the registered mobile, so later
                        // steps use the international form. The contact is appended, flagged and
                        // checked, then the dialog closes.
                        if (valid) {
                            modelContacts.setRegisteredMobile(mobile_number);
                            listSelectedMobileContacts.add(modelContacts);
                            modelContacts.setSelected(true);
                            checkbox.setChecked(true);
                            hideKeyboard();
                            dialog.dismiss();
                            notifyChanges();
                        } else {
                            SafeToast.makeText(context, context.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });


        dialog.show();
    }


    /**
     * ListView adapter for a contact list; showInnerListView builds it over a contact's inner
     * contacts with isMultipleContacts true. Each row binds its own click handler with the same
     * checks as groupClickListener. In a top-level list, a multi-number row opens or closes its
     * inline inner list instead of toggling itself.
     */
    public class AdapterParticipants extends BaseAdapter implements SectionIndexer {
        ArrayList<Contact> listContacts;
        /**
         * Position whose inline inner list is open, or -1 for none, so at most one row is expanded
         * at a time.
         */
        int positionOpened = -1;
        Context context;
        boolean isMultipleContacts;
        /**
         * Section letters for fast scroll. Index 0, "#", collects names that start with a digit.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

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
        public Object getItem(int i) {
            return listContacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id, so ids change when the list is re-sorted or
            // refilled.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final ViewHolder holder;
            View view = convertView;
            // The holder is created once per recycled view. Its fields are still looked up again
            // on every bind, so it only carries references and saves no lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                if (isMultipleContacts) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts, null);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);
                }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                final Contact item = (Contact) listContacts.get(position);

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
                holder.clickableLayout = (View) view.findViewById(R.id.clickableLayout);

                holder.checkbox.setVisibility(View.VISIBLE);
                holder.innerListView.setVisibility(View.GONE);


                // Recycled rows reset the inline list, so only the opened position shows it.
                if (position == positionOpened) {
                    holder.innerListView.setVisibility(View.VISIBLE);
                } else {
                    holder.innerListView.setVisibility(View.GONE);
                }
                // A multi-number row counts as checked when any inner contact is selected. The
                // result is written back to item.isSelected, so other code sees the parent as
                // selected.
                if (item.innerContacts.size() > 1) {
                    boolean isCheck = false;
                    for (Contact contact : item.innerContacts) {
                        isCheck = contact.isSelected;
                        if (isCheck) {
                            break;
                        }
                    }
                    item.isSelected = isCheck;
                    holder.checkbox.setChecked(isCheck);
                } else {
                    holder.checkbox.setChecked(item.isSelected);
                }
                if (item.innerContacts.size() > 1) {
                    updateSummaryText(holder.txtSummary, item.innerContacts);
                } else {
                    String summaryText = "";
                    // A single-number row's summary is its first non-empty number, or else its
                    // first non-empty email. It is fully colored color2 when the contact is
                    // selected.
                    if (item.getPhoneNumbers().size() > 0 && !item.getPhoneNumbers().get(0).getNumber().equals("")) {
                        summaryText = item.getPhoneNumbers().get(0).getNumber();
                    } else {
                        if (item.getEmails().size() > 0 && !item.getEmails().get(0).getAddress().equals("")) {
                            summaryText = item.getEmails().get(0).getAddress();
                        }
                    }
                    if (item.isSelected) {
                        Spannable spanText = new SpannableString(summaryText);
                        spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.color2, null)), 0, summaryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.txtSummary.setText(spanText);
                    } else {
                        holder.txtSummary.setText(summaryText);
                    }
                }
                // The checkbox ignores taps, so its state changes only through code and every tap
                // lands on clickableLayout.
                holder.checkbox.setClickable(false);
                // Top-level rows hide the box and use a white background when unchecked, and show
                // it on color8 when checked. Inner rows always show the box.
                if (!isMultipleContacts) {
                    if (holder.checkbox.isChecked()) {
                        holder.checkbox.setVisibility(View.VISIBLE);
                        holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                    } else {
                        holder.checkbox.setVisibility(View.GONE);
                        holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    }
                }


                holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same audio-mode rules as the group click: a verified own number first,
                        // then PSTN, for contacts without email.
                        if (conf_type.equals("audio")) {
                            if (!sp.getBoolean("num_verified", false) && item.getEmails().size() <= 0) {
                                SafeToast.makeText(CreateGroupActivity.this, getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (!isPSTNEnabled && item.getEmails().size() <= 0) {
                                    SafeToast.makeText(CreateGroupActivity.this, getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        if (!holder.checkbox.isChecked() && listSelectedContacts.size() >= maxParticipant) {
                            SafeToast.makeText(context, "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                        } else {
                            if (conf_type.equals("video") && !holder.checkbox.isChecked() && !item.isNowConferContact) {
                                SafeToast.makeText(context, getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                            } else {
                                if (holder.checkbox.isChecked()) {
                                    // A checked multi-number row is not unselected by a tap. The
                                    // tap toggles its inline list so the user picks or unpicks a
                                    // specific number.
                                    if (item.innerContacts.size() > 1) {
                                        showInnerListView(item, holder.checkbox, holder.innerListView, position);
                                        return;
                                    } else {

                                        // Removes the first selected entry with the same id, then
                                        // breaks before the for-each advances over the changed
                                        // list.
                                        for (Contact c : listSelectedContacts) {
                                            if (c.getId() == item.getId() && item.isSelected) {
                                                listSelectedContacts.remove(c);
                                                item.setSelected(false);
                                                break;
                                            }
                                        }


                                        // Closing the opened position only applies to top-level
                                        // rows, because inner lists never open rows of their own.
                                        if (!isMultipleContacts) {
                                            positionOpened = -1;

                                        }


                                        holder.checkbox.setChecked(false);
                                        updateSummaryText(holder.txtSummary, item.innerContacts);
                                    }
                                } else {
                                    boolean isAccepted = false;
                                    if (item.innerContacts.size() > 1) {
                                        showInnerListView(item, holder.checkbox, holder.innerListView, position);
                                        return;
                                    } else {

                                        if (item.getPhoneNumbers().size() > 0 && item.getPhoneNumbers().get(0).getNumber() != null && Config.checkSelfUser(item.getPhoneNumbers().get(0).getNumber())) {
                                            SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {

                                            if (item.getEmails().size() > 0 && item.getEmails().get(0).getAddress() != null && Config.checkSelfUser(item.getEmails().get(0).getAddress())) {
                                                SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                if (typeInCall) {
                                                    if (item.getEmails().size() > 0 && listAlreadyAddedInCall.contains(item.getEmails().get(0).getAddress())) {
                                                        SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    } else {
                                                        if (item.getPhoneNumbers().size() > 0 && Config.checkIfAlreadyAdded(listAlreadyAddedInCall, item.getPhoneNumbers().get(0))) {
                                                            SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                            return;
                                                        } else {
                                                            if (listAlreadyAddedInCall.contains(item.getEmpId())) {
                                                                SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                                return;
                                                            } else {
                                                                isAccepted = true;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    isAccepted = true;
                                                }
                                            }
                                        }
                                        if (isAccepted) {
                                            Log.v("Internation", "number Validated");
                                            // For inner rows, every contact of this adapter is
                                            // removed from the selection before the new one is
                                            // validated, so one number per phonebook contact stays
                                            // picked. For example, with three numbers and the
                                            // second one picked, tapping the third drops the
                                            // second and validates the third.
                                            if (isMultipleContacts) {
                                                for (Contact contact : listContacts) {
                                                    Iterator<Contact> iterator = listSelectedContacts.iterator();
                                                    while (iterator.hasNext()) {
                                                        Contact c = iterator.next();
                                                        if (c.getId() == contact.getId() && c.isSelected) {
                                                            c.isSelected = false;
                                                            // Removal goes through the iterator, the safe way to
                                                            // remove while iterating an ArrayList.
                                                            iterator.remove();
                                                        }
                                                    }
                                                }
                                                // Redraws this inner list so the number just dropped
                                                // shows unchecked.
                                                notifyDataSetChanged();
                                                updateSummaryText(holder.txtSummary, item.innerContacts);
                                            }

                                            // The first number and first email become the
                                            // registered values, or "" when missing, as
                                            // validateNumber_Contacts requires.
                                            if (item.getPhoneNumbers() != null && item.getPhoneNumbers().size() > 0 && item.getPhoneNumbers().get(0).getNumber() != null) {
                                                item.setRegisteredMobile(item.getPhoneNumbers().get(0).getNumber());
                                            } else {
                                                item.setRegisteredMobile("");
                                            }
                                            if (item.getEmails() != null && item.getEmails().size() > 0 && item.getEmails().get(0).getAddress() != null) {
                                                item.setRegisteredEmailId(item.getEmails().get(0).getAddress());
                                            } else {
                                                item.setRegisteredEmailId("");
                                            }

                                            if (item.getPhoneNumbers().size() > 0) {
                                                validateNumber_Contacts(CreateGroupActivity.this, listSelectedContacts, item, holder.checkbox);
                                            } else {
                                                if (item.getEmails().size() > 0) {
                                                    validateNumber_Contacts(CreateGroupActivity.this, listSelectedContacts, item, holder.checkbox);
                                                }
                                            }
                                        }
                                    }
                                }
                                notifyChanges();
                            }
                        }
                    }
                });
                // Inner rows are titled with their number, or their email if there is no number.
                // Top-level rows show the display name.
                if (isMultipleContacts) {
                    if (item.getPhoneNumbers().size() > 0 && !item.getPhoneNumbers().get(0).getNumber().equals("")) {
                        holder.txtTitle.setText(item.getPhoneNumbers().get(0).getNumber());
                    } else {
                        if (item.getEmails().size() > 0 && !item.getEmails().get(0).getAddress().equals("")) {
                            holder.txtTitle.setText(item.getEmails().get(0).getAddress());
                        }
                    }
                } else {
                    String string = item.getDisplayName();
                    int index = string.indexOf(" ");
                    Log.v("FirstSpace", "" + index);
                    // The first word is bolded when the first space comes after index 1. "John
                    // Smith" becomes "<b>John</b> Smith", while "J Smith" (space at index 1) is
                    // bolded whole. Html.fromHtml also interprets any markup characters in the
                    // name.
                    if (index > 1) {

                        Log.v("String=", "" + Html.fromHtml("<b>" + string.substring(0, index) + "</b> " + string.substring(index, string.length())));
                        holder.txtTitle.setText(Html.fromHtml("<b>" + string.substring(0, index) + "</b> " + string.substring(index, string.length())));
                    } else {
                        holder.txtTitle.setText(Html.fromHtml("<b>" + string + "</b>"));
                    }
                }


                // Letter headers show only in top-level rows. A header appears when a name's first
                // letter differs from the row above, case-insensitively: after "alice", "Bob"
                // shows "B", while "bella" shows none. This relies on the list being sorted.
                if (isMultipleContacts) {
                    holder.txtHeader.setVisibility(View.GONE);
                } else {
                    holder.txtHeader.setVisibility(View.VISIBLE);
                    if (position > 0) {
                        String previousString = "" + listContacts.get(position - 1).getDisplayName().toUpperCase().charAt(0);
                        String currentString = "" + item.getDisplayName().toUpperCase().charAt(0);
                        if (!previousString.equalsIgnoreCase(currentString)) {

                            holder.txtHeader.setText(("" + item.getDisplayName().charAt(0)).toUpperCase());
                            holder.txtHeader.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtHeader.setVisibility(View.GONE);

                        }
                    } else {

                        holder.txtHeader.setText(("" + item.getDisplayName().charAt(0)).toUpperCase());
                        holder.txtHeader.setVisibility(View.VISIBLE);
                    }
                }


            } catch (Exception e) {
                // A failure while binding, such as an empty display name in charAt(0), is logged
                // and the view is returned as far as it got bound.
                e.printStackTrace();
            }


            return view;
        }

        /**
         * Same rules as the activity's validateNumber_Contacts, but it opens this adapter's own
         * re-entry dialog.
         */
        public void validateNumber_Contacts(Context context, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkbox) {
            if (modelContacts.getRegisteredMobile().length() > 0) {
                if (Config.hasInternationalPrivilege(context)) {
                    if (Config.checkNumberFormatWithExtension(modelContacts.getRegisteredMobile())) {
                        checkbox.setChecked(true);
                        modelContacts.setSelected(true);
                        listSelectedMobileContacts.add(modelContacts);
                        Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                        notifyChanges();
                    } else {
                        validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);
                    }
                } else {
                    if (Config.checkNumberFormatWithExtensionWithoutInternationalPrivilege(context, modelContacts.getRegisteredMobile())) {
                        checkbox.setChecked(true);
                        modelContacts.setSelected(true);
                        listSelectedMobileContacts.add(modelContacts);
                        Log.v("Item Added", "Yeah" + listSelectedMobileContacts.size());
                        notifyChanges();
                    } else {
                        if (Config.checkInternationalNumberFormatForError(context, modelContacts.getRegisteredMobile())) {
                            SafeToast.makeText(context, context.getResources().getString(R.string.internationa_call_permission), Toast.LENGTH_SHORT).show();
                        } else {
                            validInputNumberDialog_Contact(context, listSelectedMobileContacts, modelContacts, checkbox);
                        }
                    }
                }
            } else if (modelContacts.getRegisteredEmailId().length() > 0 && Config.isValidEmailAddress(modelContacts.getRegisteredEmailId())) {
                checkbox.setChecked(true);
                modelContacts.setSelected(true);
                listSelectedMobileContacts.add(modelContacts);
                notifyChanges();
                Log.v("Item Added", "Yeah email id successfully added" + listSelectedMobileContacts.size());
            } else {
                SafeToast.makeText(context, context.getResources().getString(R.string.email_id_is_invalid), Toast.LENGTH_SHORT).show();
            }
        }

        public void validInputNumberDialog_Contact(final Context context, final ArrayList<Contact> listSelectedMobileContacts, final Contact modelContacts, final CheckBox checkbox) {
            // This dialog uses the framework's full-screen no-title theme, while the activity
            // version uses the app's DialogFullScreen style.
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            wlp.gravity = Gravity.CENTER_VERTICAL;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);

            LayoutInflater inflater = LayoutInflater.from(context);
            final View v = inflater.inflate(R.layout.layout_dialog_inputnumber_new, null);
            dialog.setContentView(v);

            v.findViewById(R.id.txtName).setVisibility(View.GONE);
            final EditText input_name = (EditText) v.findViewById(R.id.input_name);
            final EditText input_number = (EditText) v.findViewById(R.id.input_number);
            TextView tv_short_name = (TextView) v.findViewById(R.id.short_text);
            ((TextView) v.findViewById(R.id.txtHeader)).setText("International Format");
            tv_short_name.setText("Enter the selected number \"" + modelContacts.getRegisteredMobile() + "\" in international format\n[+][Country Code][Phone Number]");
            final EditText inputCountryCode = (EditText) v.findViewById(R.id.inputCountryCode);
            v.findViewById(R.id.input_email_id).setVisibility(View.GONE);
            v.findViewById(R.id.txtEmail).setVisibility(View.GONE);
            input_name.setVisibility(View.GONE);
            Button button_done = (Button) v.findViewById(R.id.done);
            Button button_cancel = (Button) v.findViewById(R.id.cancel);

            final String normalised_num = modelContacts.getRegisteredMobile();
            if (normalised_num.startsWith("+")) {
                String x = normalised_num.substring(1).replaceAll(" ", "");
            } else {
                if (normalised_num.startsWith("0")) {
                    if (normalised_num.startsWith("00")) {
                        String x = normalised_num.substring(2).replaceAll(" ", "");
                    } else {
                        String x = normalised_num.substring(1).replaceAll(" ", "");
                    }
                }
            }


            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    dialog.dismiss();
                }
            });

            v.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            v.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputCountryCode.getText().toString().trim().equals("")) {
                        inputCountryCode.setError("Enter country code");
                    } else {
                        if (input_number.getText().toString().trim().equals("")) {
                            input_number.setError("Enter phone number");
                        } else {
                            boolean valid = false;
                            String mobile_number = "+" + inputCountryCode.getText().toString() + input_number.getText().toString();

                            if (Config.hasInternationalPrivilege(context)) {
                                if (Config.checkNumberFormatWithExtension(mobile_number)) {
                                    if (Config.checkSelfUser(mobile_number)) {
                                        SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        valid = true;
                                    }
                                } else {
                                    if (mobile_number.length() != 0)
                                        valid = false;
                                }
                            }
                            if (valid) {
                                modelContacts.setRegisteredMobile(mobile_number);
                                listSelectedMobileContacts.add(modelContacts);
                                modelContacts.setSelected(true);
                                checkbox.setChecked(true);
                                hideKeyboard();
                                dialog.dismiss();
                                notifyChanges();
                            } else {
                                SafeToast.makeText(context, context.getResources().getString(R.string.valid_contact_information), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });


            dialog.show();
        }

        /**
         * Toggles a row's inline inner list. Closing sets positionOpened to -1, hides the list,
         * redraws the outer expandable list and notifies everything. Opening records the position,
         * shows the list and binds a new AdapterParticipants over c.innerContacts. That adapter is
         * kept in innerAdapter so notifyChanges can refresh it.
         */
        private void showInnerListView(Contact c, CheckBox checkbox, ListView listView, int position) {
            if (listView.getVisibility() == View.VISIBLE) {
                positionOpened = -1;
                listView.setVisibility(View.GONE);
                indexableleListView.invalidateViews();
                indexableleListView.refreshDrawableState();
                notifyDataSetChanged();
                notifyChanges();
            } else {
                positionOpened = position;
                listView.setVisibility(View.VISIBLE);
                innerAdapter = new AdapterParticipants(context, c.innerContacts, true);
                listView.setAdapter(innerAdapter);
                notifyDataSetChanged();
            }
        }

        /**
         * Linear scan for fast scroll. Section 0 returns the first row whose name starts with a
         * digit 0 to 9, and any other section returns the first row starting with that letter in
         * either case. For example, section 3 ("C") finds the first "c…" or "C…" name. It returns
         * 0 when nothing matches or when a null name is met.
         */
        @Override
        public int getPositionForSection(int section) {

            for (int i = 0; i < getCount(); i++) {
                String item = null;
                if (section == 0) {
                    for (int j = 0; j <= 9; j++) {

                        try {
                            // The row's name is read again for each digit, so the "#" section
                            // costs up to ten comparisons per row.
                            item = listContacts.get(i).getDisplayName();
                        } catch (Exception e) {

                        }
                        if (item == null) {
                            return 0;
                        }
                        if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase())) {
                            return i;
                        }
                    }
                } else {
                    try {
                        item = listContacts.get(i).getDisplayName();
                    } catch (Exception e) {

                    }
                    if (item == null) {
                        return 0;
                    }
                    // mSections.charAt(section) throws for section 27 or more, because the string
                    // holds 27 characters indexed 0 to 26.
                    if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase()))
                        return i;
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {

            // Returns one single-character string per section, "#" then A to Z, in the order
            // getPositionForSection indexes them.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;

        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        class ViewHolder {
            public CheckBox checkbox;
            public TextView txtTitle;
            public TextView txtHeader;

            public TextView txtSummary;
            public ListView innerListView;
            public LinearLayout linear_layout;
            public LinearLayout layout_presence;

            public TextView txtMobileResource;
            public TextView txtWebResource;
            public ImageView imgMobileResource;
            public ImageView imgWebResource;
            public ImageView imgPlus;
            public View clickableLayout;

            View presenceLayout;
        }
    }
    /**
     * Chip strip adapter bound directly to listSelectedContacts. Each chip shows the contact's
     * display name, struck through when the id is 0 because no phonebook entry backs it. The
     * delete icon removes exactly that chip's object from the selection.
     */
    public class RecyclerAdapterSelectedParticipants extends RecyclerView.Adapter<RecyclerAdapterSelectedParticipants.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_selected_participants_renew, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The position indexes listSelectedContacts at bind time, so the list must be changed
            // only on the main thread and followed by a notify.
            final Contact c = listSelectedContacts.get(position);
            if (c != null) {

                holder.tv_name.setText(c.getDisplayName());
                // The strike flag is both set and cleared explicitly, because recycled chip views
                // keep paint flags from their previous contact.
                if (c.getId() == 0) {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes this chip's own entry and clears its
                        // isSelected flag. For phonebook-backed entries it also clears the flag on
                        // the hash entry, so the list's checkboxes update.
                        Iterator<Contact> iterator = listSelectedContacts.iterator();
                        while (iterator.hasNext()) {
                            Contact c1 = iterator.next();
                            // Identity comparison, so only this exact object is removed, even when
                            // another entry shares its id.
                            if (c1 != null && c1 == c) {
                                c.setSelected(false);
                                Log.v(TAG, "removed from the list : " + c.getDisplayName() + " selected is : " + c.isSelected);

                                try {
                                    if (c.getId() != 0) {
                                        // The hash is looked up by id. If the id is not in
                                        // phonebookHash, the null access is caught and logged, and
                                        // the chip is still removed.
                                        Contact cx = phonebookHash.get(c.getId());
                                        cx.isSelected = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Removed through the iterator, then the loop stops, so no other
                                // entry is visited after the change.
                                iterator.remove();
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
            // The chip count is read live from the selection list, so it matches what
            // onBindViewHolder can index.
            return listSelectedContacts.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_image, iv_delete;
            LinearLayout layout;

            public MyViewHolder(View view) {
                super(view);
                tv_name = (TextView) view.findViewById(R.id.name);
                iv_delete = (ImageView) view.findViewById(R.id.delete_selected);
                iv_image = (ImageView) view.findViewById(R.id.image);
                layout = (LinearLayout) view.findViewById(R.id.linearlayout);
            }
        }
    }
    /**
     * Main list adapter over list_searchedContacts. Each group is a phonebook contact. A group has
     * children only when it holds more than one inner contact, one child per number or address.
     * Single-number groups have no children, and groupClickListener toggles them. Children carry
     * their own click handlers, because isChildSelectable is false.
     */
    public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {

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
            // Three inner contacts give three children. A contact with one inner contact, or none,
            // gives zero and cannot expand.
            if (listContacts.get(groupPosition).innerContacts.size() > 1) {
                return listContacts.get(groupPosition).innerContacts.size();
            }
            return 0;
        }

        @Override
        public Contact getGroup(int groupPosition) {
            return listContacts.get(groupPosition);
        }

        @Override
        public Contact getChild(int groupPosition, int childPosition) {
            return (listContacts.get(groupPosition).innerContacts.get(childPosition));
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is the contact id. hasStableIds reports true, which holds as long as
            // each contact id appears once, as the phonebook map's keys ensure.
            return listContacts.get(groupPosition).getId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within the group, unique only inside that group.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            View view = convertView;
            if (convertView == null) {
                // The holder is made once per recycled view, but every field is looked up again on
                // each bind below.
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.layout_directory_latest, null);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                Contact item = listContacts.get(groupPosition);

                viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                viewHolder.presenceLayout = view.findViewById(R.id.presenceLayout);
                viewHolder.txtTitle = (TextView) view.findViewById(R.id.name);
                viewHolder.txtHeader = (TextView) view.findViewById(R.id.header);
                viewHolder.txtSummary = (TextView) view.findViewById(R.id.summary_text);
                viewHolder.innerListView = (ListView) view.findViewById(R.id.innerListView);
                viewHolder.layout_presence = (LinearLayout) view.findViewById(R.id.presenceLayout);
                viewHolder.txtMobileResource = (TextView) view.findViewById(R.id.resource_text_mobile);
                viewHolder.txtWebResource = (TextView) view.findViewById(R.id.resource_text_web);
                viewHolder.imgMobileResource = (ImageView) view.findViewById(R.id.resourceMobile);
                viewHolder.imgWebResource = (ImageView) view.findViewById(R.id.resourceWeb);
                viewHolder.imgPlus = (ImageView) view.findViewById(R.id.imgPlus);
                viewHolder.linear_layout = (LinearLayout) view.findViewById(R.id.linear_layout);
                viewHolder.clickableLayout = (View) view.findViewById(R.id.clickableLayout);

                viewHolder.checkbox.setVisibility(View.VISIBLE);
                viewHolder.innerListView.setVisibility(View.GONE);

                // Same rule as the list adapter: a multi-number group counts as checked when any
                // inner contact is selected, and the parent's flag is set to match.
                if (item.innerContacts.size() > 1) {
                    boolean isCheck = false;
                    for (Contact contact : item.innerContacts) {
                        isCheck = contact.isSelected;
                        if (isCheck) {
                            break;
                        }
                    }
                    item.isSelected = isCheck;
                    viewHolder.checkbox.setChecked(isCheck);
                } else {
                    viewHolder.checkbox.setChecked(item.isSelected);
                }
                if (item.innerContacts.size() > 1) {
                    updateSummaryText(viewHolder.txtSummary, item.innerContacts);
                } else {
                    String summaryText = "";
                    // Single-number groups show their first non-empty number, or first email,
                    // fully colored when selected.
                    if (item.getPhoneNumbers().size() > 0 && !item.getPhoneNumbers().get(0).getNumber().equals("")) {
                        summaryText = item.getPhoneNumbers().get(0).getNumber();
                    } else {
                        if (item.getEmails().size() > 0 && !item.getEmails().get(0).getAddress().equals("")) {
                            summaryText = item.getEmails().get(0).getAddress();
                        }
                    }
                    if (item.isSelected) {
                        Spannable spanText = new SpannableString(summaryText);
                        spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.color2, null)), 0, summaryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.txtSummary.setText(spanText);
                    } else {
                        viewHolder.txtSummary.setText(summaryText);
                    }
                }
                // The checkbox is display-only, and its state changes only through the click
                // handlers.
                viewHolder.checkbox.setClickable(false);
                // Checked groups show the box on a color8 background, and unchecked ones hide it
                // on white.
                if (viewHolder.checkbox.isChecked()) {
                    viewHolder.checkbox.setVisibility(View.VISIBLE);
                    viewHolder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                } else {
                    viewHolder.checkbox.setVisibility(View.GONE);
                    viewHolder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

                String string = item.getDisplayName();
                int index = string.indexOf(" ");
                Log.v("FirstSpace", "" + index);
                // The first word is bolded only when the first space comes after index 1. "Ann
                // Lee" becomes "<b>Ann</b> Lee", and "A Lee" is bolded whole.
                if (index > 1) {

                    Log.v("String=", "" + Html.fromHtml("<b>" + string.substring(0, index) + "</b> " + string.substring(index, string.length())));
                    viewHolder.txtTitle.setText(Html.fromHtml("<b>" + string.substring(0, index) + "</b> " + string.substring(index, string.length())));
                } else {
                    viewHolder.txtTitle.setText(Html.fromHtml("<b>" + string + "</b>"));
                }

                viewHolder.txtHeader.setVisibility(View.VISIBLE);
                // The letter header shows only when the first letter changes from the group above.
                // After "Carl", "carol" shows no header, while "Dan" shows "D".
                if (groupPosition > 0) {
                    String previousString = "" + listContacts.get(groupPosition - 1).getDisplayName().toUpperCase().charAt(0);
                    String currentString = "" + item.getDisplayName().toUpperCase().charAt(0);
                    if (!previousString.equalsIgnoreCase(currentString)) {

                        viewHolder.txtHeader.setText(("" + item.getDisplayName().charAt(0)).toUpperCase());
                        viewHolder.txtHeader.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.txtHeader.setVisibility(View.GONE);

                    }
                } else {

                    viewHolder.txtHeader.setText(("" + item.getDisplayName().charAt(0)).toUpperCase());
                    viewHolder.txtHeader.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // A failure while binding, such as an empty display name, is logged, and the
                // partly bound view is still returned.
                e.printStackTrace();
            }


            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            View view = convertView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts, null);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            viewHolder.presenceLayout = view.findViewById(R.id.presenceLayout);
            viewHolder.txtTitle = (TextView) view.findViewById(R.id.name);
            viewHolder.txtHeader = (TextView) view.findViewById(R.id.header);
            viewHolder.txtSummary = (TextView) view.findViewById(R.id.summary_text);
            viewHolder.innerListView = (ListView) view.findViewById(R.id.innerListView);
            viewHolder.layout_presence = (LinearLayout) view.findViewById(R.id.presenceLayout);
            viewHolder.txtMobileResource = (TextView) view.findViewById(R.id.resource_text_mobile);
            viewHolder.txtWebResource = (TextView) view.findViewById(R.id.resource_text_web);
            viewHolder.imgMobileResource = (ImageView) view.findViewById(R.id.resourceMobile);
            viewHolder.imgWebResource = (ImageView) view.findViewById(R.id.resourceWeb);
            viewHolder.imgPlus = (ImageView) view.findViewById(R.id.imgPlus);
            viewHolder.linear_layout = (LinearLayout) view.findViewById(R.id.linear_layout);
            viewHolder.clickableLayout = (View) view.findViewById(R.id.clickableLayout);

            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.innerListView.setVisibility(View.GONE);

            // The child is the inner contact at this position. Its own isSelected flag, not the
            // parent's, drives the checkbox.
            final Contact c = getChild(groupPosition, childPosition);

            viewHolder.innerListView.setVisibility(View.GONE);
            // Child rows hide the summary and header, so each child shows only its number or
            // address as the title.
            viewHolder.txtSummary.setVisibility(View.GONE);
            viewHolder.checkbox.setChecked(c.isSelected);
            viewHolder.checkbox.setClickable(false);
            viewHolder.txtHeader.setVisibility(View.GONE);
            if (c.getPhoneNumbers().size() > 0 && !c.getPhoneNumbers().get(0).getNumber().equals("")) {
                viewHolder.txtTitle.setText(c.getPhoneNumbers().get(0).getNumber());
            } else {
                if (c.getEmails().size() > 0 && !c.getEmails().get(0).getAddress().equals("")) {
                    viewHolder.txtTitle.setText(c.getEmails().get(0).getAddress());
                }
            }


            viewHolder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same audio-mode rules for children: a verified own number, then PSTN, when
                    // the child has no email.
                    if (conf_type.equals("audio")) {
                        if (!sp.getBoolean("num_verified", false) && c.getEmails().size() <= 0) {
                            SafeToast.makeText(CreateGroupActivity.this, getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (!isPSTNEnabled && c.getEmails().size() <= 0) {
                                SafeToast.makeText(CreateGroupActivity.this, getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    // The limit check counts every chip, including numbers picked in other groups.
                    if (!viewHolder.checkbox.isChecked() && listSelectedContacts.size() >= maxParticipant) {
                        SafeToast.makeText(context, "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
                    } else {
                        if (conf_type.equals("video") && !viewHolder.checkbox.isChecked() && !c.isNowConferContact) {
                            SafeToast.makeText(context, getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
                        } else {
                            if (viewHolder.checkbox.isChecked()) {
                                for (Contact c1 : listSelectedContacts) {
                                    // Removes the first selected entry with the child's id and
                                    // breaks before the for-each goes on.
                                    if (c1.getId() == c.getId() && c.isSelected) {
                                        listSelectedContacts.remove(c1);
                                        c.setSelected(false);
                                        break;
                                    }
                                }


                                viewHolder.checkbox.setChecked(false);
                                updateSummaryText(viewHolder.txtSummary, c.innerContacts);
                            } else {
                                boolean isAccepted = false;


                                // The child's own first number and email are checked against the
                                // user, separately from its parent's.
                                if (c.getPhoneNumbers().size() > 0 && c.getPhoneNumbers().get(0).getNumber() != null && Config.checkSelfUser(c.getPhoneNumbers().get(0).getNumber())) {
                                    SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {

                                    if (c.getEmails().size() > 0 && c.getEmails().get(0).getAddress() != null && Config.checkSelfUser(c.getEmails().get(0).getAddress())) {
                                        SafeToast.makeText(context, getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        // Same in-call checks as for groups, applied to this
                                        // child's email, phone and emp id.
                                        if (typeInCall) {
                                            if (c.getEmails().size() > 0 && listAlreadyAddedInCall.contains(c.getEmails().get(0).getAddress())) {
                                                SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                if (c.getPhoneNumbers().size() > 0 && Config.checkIfAlreadyAdded(listAlreadyAddedInCall, c.getPhoneNumbers().get(0))) {
                                                    SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                    return;
                                                } else {
                                                    if (listAlreadyAddedInCall.contains(c.getEmpId())) {
                                                        SafeToast.makeText(context, getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
                                                        return;
                                                    } else {
                                                        isAccepted = true;
                                                    }
                                                }
                                            }
                                        } else {
                                            isAccepted = true;
                                        }
                                    }
                                }
                                if (isAccepted) {
                                    Log.v("Internation", "number Validated");

                                    // only one number of the group may stay selected
                                    Contact item = listContacts.get(groupPosition);
                                    for (Contact contact : item.innerContacts) {
                                        for (Iterator<Contact> iterator = listSelectedContacts.iterator(); iterator.hasNext(); ) {
                                            Contact selected = iterator.next();
                                            // Inner contacts of one phonebook contact are matched
                                            // by id here. Every selected entry sharing an id with
                                            // any sibling is dropped, then the tapped child is
                                            // validated.
                                            if (selected.getId() == contact.getId() && selected.isSelected) {
                                                selected.isSelected = false;
                                                iterator.remove();
                                            }
                                        }
                                    }
                                    updateSummaryText(viewHolder.txtSummary, c.innerContacts);

                                    // The child's first number and email become its registered
                                    // values, or "" when missing, as validateNumber_Contacts
                                    // requires.
                                    if (c.getPhoneNumbers() != null && c.getPhoneNumbers().size() > 0 && c.getPhoneNumbers().get(0).getNumber() != null) {
                                        c.setRegisteredMobile(c.getPhoneNumbers().get(0).getNumber());
                                    } else {
                                        c.setRegisteredMobile("");
                                    }
                                    if (c.getEmails() != null && c.getEmails().size() > 0 && c.getEmails().get(0).getAddress() != null) {
                                        c.setRegisteredEmailId(c.getEmails().get(0).getAddress());
                                    } else {
                                        c.setRegisteredEmailId("");
                                    }

                                    // A child with neither a phone nor an email is not validated,
                                    // and its box stays unchecked.
                                    if (c.getPhoneNumbers().size() > 0) {
                                        validateNumber_Contacts(CreateGroupActivity.this, listSelectedContacts, c, viewHolder.checkbox);
                                    } else {
                                        if (c.getEmails().size() > 0) {
                                            validateNumber_Contacts(CreateGroupActivity.this, listSelectedContacts, c, viewHolder.checkbox);
                                        }
                                    }
                                }
                            }
                            // notifyChanges redraws the groups too, so the parent's checkbox
                            // follows the any-child-selected rule in getGroupView.
                            notifyChanges();
                        }
                    }
                }
            });


            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable, so child taps come only through clickableLayout's
            // listener.
            return false;
        }

        /**
         * Same digit-or-letter scan as AdapterParticipants, walking the groups. It returns 0 when
         * nothing matches or a group has a null name.
         */
        @Override
        public int getPositionForSection(int section) {

            for (int i = 0; i < getGroupCount(); i++) {
                String item = null;

                if (section == 0) {
                    for (int j = 0; j <= 9; j++) {

                        try {
                            item = listContacts.get(i).getDisplayName();
                        } catch (Exception e) {

                        }
                        if (item == null) {
                            return 0;
                        }
                        if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase())) {
                            return i;
                        }
                    }
                } else {
                    try {
                        item = listContacts.get(i).getDisplayName();
                    } catch (Exception e) {

                    }
                    if (item == null) {
                        return 0;
                    }
                    // The section index must stay below 27, the length of the letter string, or
                    // charAt throws.
                    if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase()))
                        return i;
                }

            }
            return 0;
        }

        @Override
        public Object[] getSections() {

            // One single-character string per section, "#" then A to Z, matching the indexes
            // getPositionForSection takes.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;

        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }


        class ViewHolder {
            public CheckBox checkbox;
            public TextView txtTitle;
            public TextView txtHeader;
            public TextView txtSummary;
            public ListView innerListView;
            public LinearLayout linear_layout;
            public LinearLayout layout_presence;


            public TextView txtMobileResource;
            public TextView txtWebResource;
            public ImageView imgMobileResource;
            public ImageView imgWebResource;
            public ImageView imgPlus;
            public View clickableLayout;

            View presenceLayout;
        }
    }
}
