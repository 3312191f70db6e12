package com.renrotor.nowconferlite.services;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.contacts.Query;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Contacts;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.linphone.BluetoothManager;
import com.renrotor.nowconferlite.linphone.LinphoneManager;
import com.renrotor.nowconferlite.linphone.LinphonePreferences;
import com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask;
import com.renrotor.nowconferlite.linphone.LinphoneService;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.persistance.FileBackend;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.uinew.ProfileActivity;
import com.renrotor.nowconferlite.uinew.SendOTPActivity;
import com.renrotor.nowconferlite.uinew.SplashActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.PRNGFixes;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.xmpp.XmppConnection;
import com.google.gson.Gson;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Version;

/**
 * The static xmppConnectionService is set in onCreate, restored by onStartCommand if it was
 * cleared, and set to null by the logout callback. Most contact code reads accounts.get(0) as the
 * signed-in account, so the order of that list matters; createAccountPreLoginToXmpp inserts new
 * accounts at index 0 for that reason.
 */
public class XmppConnectionService extends IntentService {

    public static final String LOGTAG = "XmppConnectionService";
    public static final long CARBON_GRACE_PERIOD = 60000;

    public static final String GROUP_DELETED = "GROUP_DELETED";
    public static final String ACCOUNT_DELETED = "ACCOUNT_DELETED";

    public static final String REFRESH_GROUPS = "REFRESH_GROUPS";
    public static final String REFRESH_CONTACTS = "REFRESH_CONTACTS";
    public static final String ASSIST_MESSAGE = "SEND_ASSIST_MESSAGE";

    /**
     * Compared with the start intent's action in onStartCommand to run syncContactsFromServer; it
     * is static but not final, so its value can be reassigned at run time.
     */
    public static String ACTION_SYNC_CONTACTS_PERIODIC = "from_alarm_clock_sync";
    public static final String ACTION_REFRESH_ROSTER = "refresh_roster";

    /**
     * Socket event that carries the reply to the syncNewUsers emit; onEventSyncContacts is
     * attached just before each emit and detaches itself after it handles one reply.
     */
    private static final String EVENT_SYNC_CONTACTS = "NewUsersResp";

    /**
     * Seconds an account may stay at status 0, measured from its connection's lastConnect on the
     * elapsed-realtime clock, before onStartCommand forces a reconnect.
     */
    private static final int CONNECT_TIMEOUT = 90;
    /**
     * Seconds ahead at which onStartCommand asks scheduleWakeupCall for the ping alarm while the
     * network is up.
     */
    private static final int PING_MAX_INTERVAL = 300;
    private static final int PING_MIN_INTERVAL = 30;
    private static final int PING_TIMEOUT = 300;

    private static final String ACTION_MERGE_PHONE_CONTACTS = "merge_phone_contacts";
    /**
     * Partial wake lock created in onCreate and held only while onStartCommand walks the accounts;
     * Android runs onCreate before the first onStartCommand, so it is always set there.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Socket taken from NowConferService in syncContactsFromServer and kept so onEventSyncContacts
     * can detach itself from the same socket after a reply.
     */
    private Socket mSocket;
    public static final String ACTION_REMOVE_CONTACT = "remove_sync_contact";
    public static final String ACTION_REMAP_CONTACT = "remap_contact";
    private SecureRandom mRandom;
    private Intent pingIntent;
    /**
     * Singleton set in onCreate; every roster and contact read or write in this class goes through
     * it, so it must be assigned before refreshRoster runs.
     */
    public DatabaseBackend databaseBackend;
    /**
     * Reloaded from the database by refreshRoster and emptied by deleteAccount. Many methods check
     * its size before get(0), but the API callbacks and some socket paths call get(0) directly, so
     * they expect at least one account.
     */
    public List<Account> accounts;
    public long startDate;
    private Uri uriToResolve;
    private String addressToCall;
    /**
     * Live service instance shared with static helpers and other classes; it is null before
     * onCreate and after a completed logout.
     */
    public static XmppConnectionService xmppConnectionService;
    private FileBackend fileBackend;
    private static Handler mHandler;
    private static ServiceWaitThread mServiceThread;
    private PowerManager pm;
    /**
     * Guards mode 1 of performLogoutOperations so a second relogin request is not sent while one
     * is pending; it is set before the request and cleared as soon as its callback runs, whatever
     * the status.
     */
    static boolean isReloginInProcess;

    CountDownTimer fetchingTimer;
    boolean fetchingGroups = false;

    private final IBinder mBinder = new XmppConnectionBinder();

    public TreeSet<String> deletedGroups = new TreeSet<String>();
    public ArrayList<Contacts> listContacts = new ArrayList<Contacts>();

    /**
     * Linphone core held across calls: startLinphoneOld reuses it while it is reachable and
     * registered, and the logout callback sets it to null.
     */
    static LinphoneCore lc;

    private OnContactsUpdate mOnContactsUpdate = null;

    /**
     * Registered elsewhere for contact refresh broadcasts; it forwards to refreshContacts on the
     * thread that delivers the broadcast.
     */
    public BroadcastReceiver refreshContactsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(LOGTAG, "<-------------refreshing contacts receiver--------------->");
            XmppConnectionService.this.refreshContacts();
        }
    };
    /**
     * Device phone book keyed by the phone-book contact id. The same ids are stored, comma-joined,
     * in a roster contact's multi row id, which is how a roster entry finds its phone entries and
     * the other way round.
     */
    public ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> phoneBookContactsHash = new ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact>();

    /**
     * Filled together with countryCodesMap on a background thread started by refreshRoster, so
     * both may still be empty shortly after the service starts.
     */
    public List<String> countryCodesList = new ArrayList<>();
    public HashMap<String, String> countryCodesMap = new HashMap<>();
    public boolean fetchingNewMessages = false;

    Handler handler;
    /**
     * Handles one employee lookup reply: only an HTTP 200 with status "success" is used, and only
     * the first element of list. The roster entry is found by _id or created with jid _id@chat
     * server, refreshed with the server fields, and then the whole roster is written to the
     * database. An empty list makes list.get(0) throw JSONException, which is caught and logged
     * like any other parse error.
     */
    ApiResultCallback callbackContactWithID = new ApiResultCallback() {

        @Override
        public void getResult_Callback(String response, int status_code) {
            if (status_code == 200) {
                try {
                    JSONObject responce = new JSONObject(response);
                    if (responce.has("status")) {
                        if (responce.getString("status").equals("success")) {
                            JSONArray list = responce.getJSONArray("list");
                            JSONObject data = (JSONObject) list.get(0);

                            Contact groupMember = accounts.get(0).getRoster().getContact(data.getString("_id"));

                            if (groupMember == null) {
                                groupMember = new Contact(data.getString("_id") + "@" + Config.getChatServer());
                                groupMember.setAccount(accounts.get(0));
                            }

                            groupMember.setEmail_id(data.getString("email_id"));
                            groupMember.setAdded_by(data.getString("added_by"));
                            groupMember.setEmp_type(data.getString("employee_type"));
                            groupMember.setMobile(data.getString("mobile_number"));
                            groupMember.setSystemName(data.getString("employee_name"));
                            JSONArray alt_mobiles = data.getJSONArray("alternate_mobile_number");
                            StringBuffer mb = new StringBuffer(30);
                            if (alt_mobiles.length() > 0) {

                                for (int i = 0; i < alt_mobiles.length(); i++) {
                                    mb.append(alt_mobiles.get(i) + ",");
                                }
                            }
                            groupMember.setEmp_id(data.getString("_id"));
                            // Same flag pattern as remapContacForChanges and
                            // populateContactsToDatabase: options 4, 0 and 1 are set and option 3
                            // is cleared before the contact goes into the roster.
                            groupMember.setOption(4);
                            groupMember.setOption(0);
                            groupMember.setOption(1);
                            groupMember.resetOption(3);
                            accounts.get(0).getRoster().initContact(groupMember);
                            saveRosterToBackend(accounts.get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    ArrayList<com.renrotor.nowconferlite.contacts.Contact> syncContacts = new ArrayList<>();

    public XmppConnectionService() {
        super("XmppConnectionService");
    }

    /**
     * Only one listener is held at a time; a second call replaces the first, and
     * removeOnContactsChangedListener drops it.
     */
    public void setOnContactsChangedListener(OnContactsUpdate listener) {
        Log.v(LOGTAG, "setOnConferenceConversationListChangedListener");
        this.mOnContactsUpdate = listener;
    }

    public void removeOnContactsChangedListener() {
        Log.v(LOGTAG, "removeOnContactsListener");
        if (this.mOnContactsUpdate != null) {
            this.mOnContactsUpdate = null;
        }
    }


    /**
     * Called from remapPhoneBookContacts, onEventSyncContacts and populateContactsToDatabase, some
     * of which run on background threads, so the listener is invoked on whatever thread calls
     * this.
     */
    public void updateContactsUi() {
        if (this.mOnContactsUpdate != null) {
            this.mOnContactsUpdate.onContactsUpdate();
        }
    }

    /**
     * Posts the employee ids to add and to delete through VolleyRequest along with the stored
     * session and employee id. If building the body throws, the request is still sent with
     * whatever fields were already put. On a success status the current time is stored as
     * lastsyncmarker_1, the marker syncContactsFromServer later sends as sync_time.
     */
    public void saveSuggestedContacts(JSONArray contactIDsToAdd, JSONArray contactIDsToRemove) {
        VolleyRequest vr = new VolleyRequest();
        JSONObject jsonObject = new JSONObject();

        try {
            SecuredSharedPreferences mSharedPrefs = NowConferApplication.getSecuredSharedPreferences();
            jsonObject.put("session_id", mSharedPrefs.getString("session_id", ""));
            jsonObject.put("login_employee_id", mSharedPrefs.getString("employee_id", ""));

            jsonObject.put("add_emp_ids", contactIDsToAdd);
            jsonObject.put("del_emp_ids", contactIDsToRemove);
            jsonObject.put("getPresence", "1");
        } catch (Exception e) {

        }
        vr.makeRequestSaveContacts(XmppConnectionService.this, jsonObject, "saveContact", "BaseActivityContacts", new ApiResultCallback() {

            @Override
            public void getResult_Callback(String response, int status_code) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("success")) {
                        // Uses the private NOWCONFER preferences file, the same one
                        // syncContactsFromServer and onEventSyncContacts read and write the sync
                        // marker in.
                        SharedPreferences mSharedPrefs = XmppConnectionService.this.getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed;
                        ed = mSharedPrefs.edit();
                        ed.putLong("lastsyncmarker_1", System.currentTimeMillis());
                        ed.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, false);
    }

    /**
     * Builds a fresh phone book map on the caller's thread. The capacity keeps the entries under
     * the usual 0.75 load factor: 300 contacts give 300 / 0.75 + 1 = 401. The new map replaces
     * phoneBookContactsHash before it is filled, so readers on other threads may see it half
     * built; any exception leaves whatever was put so far.
     */
    public void initilizePhoneBookContactsNew() {

        try {
            List<com.renrotor.nowconferlite.contacts.Contact> hasNumbers = null;
            List<com.renrotor.nowconferlite.contacts.Contact> toUpdate = new ArrayList<com.renrotor.nowconferlite.contacts.Contact>();

            final Query query = com.renrotor.nowconferlite.contacts.Contacts.getQuery();

            query.include(com.renrotor.nowconferlite.contacts.Contact.Field.DisplayName, com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNumber,
                    com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNormalizedNumber, com.renrotor.nowconferlite.contacts.Contact.Field.Email);
            // The query runs once here for the count and again below for the list itself.
            int size = query.find().size();
            double phoneBookSize = size;
            size = (int) (phoneBookSize / .75 + 1);
            hasNumbers = query.find();
            phoneBookContactsHash = new ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact>(size);
            for (com.renrotor.nowconferlite.contacts.Contact c : hasNumbers) {

                // The map is new, so this only finds something when the query returns the same id
                // twice; the later entry then replaces the earlier one only if the two differ by
                // equals.
                com.renrotor.nowconferlite.contacts.Contact existing = phoneBookContactsHash.get(c.getId());
                if (existing != null) {
                    if (!existing.equals(c)) {
                        toUpdate.add(c);
                        phoneBookContactsHash.put(c.getId(), c);
                    }

                } else {
                    phoneBookContactsHash.put(c.getId(), c);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reloads the phone book on a new thread. Without READ_CONTACTS nothing is cleared or
     * remapped, so the previous map stays in place; with it, the live map is cleared, refilled and
     * remapped, which also notifies the contacts listener.
     */
    public void initilizePhoneBookContacts() {
        try {
            Thread phoneThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int hasReadContactPermission = getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getPackageName());

                    // Check for permissions
                    if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED) {
                        List<com.renrotor.nowconferlite.contacts.Contact> hasNumbers = null;
                        final Query query = com.renrotor.nowconferlite.contacts.Contacts.getQuery();
                        query.include(com.renrotor.nowconferlite.contacts.Contact.Field.DisplayName, com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNumber,
                                com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNormalizedNumber, com.renrotor.nowconferlite.contacts.Contact.Field.Email);
                        hasNumbers = query.find();
                        // Clearing and refilling the live map in place means getPhoneBook can
                        // return null during the refill, because it reports an empty map as null.
                        phoneBookContactsHash.clear();
                        for (com.renrotor.nowconferlite.contacts.Contact c : hasNumbers) {

                            phoneBookContactsHash.put(c.getId(), c);

                        }

                        // Runs createInnerContacts for every entry and then notifies the contacts
                        // listener once.
                        remapPhoneBookContacts();

                    }
                }
            });

            phoneThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses R.array.CountryCodes on a background thread. Each item is split on commas, and items
     * with fewer than two fields or a blank first field are skipped. For "A, B" the list gets "A"
     * and the map maps "A" to "B": the value is trimmed, the key is not. A code already in the
     * list is not added again, and the map keeps one value per key.
     */
    public void initializeCountryCodeList() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String[] countryCodeArray = getResources().getStringArray(R.array.CountryCodes);
                    if (countryCodeArray != null && countryCodeArray.length > 0) {
                        for (String s : countryCodeArray) {
                            String[] temp = s.split(",");
                            if (temp != null && temp.length >= 2) {
                                if (temp[0] != null && !temp[0].trim().equals("")) {
                                    if (!countryCodesList.contains(temp[0])) {
                                        countryCodesList.add(temp[0]);
                                    }
                                    countryCodesMap.put(temp[0], temp[1].trim());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Same reload as initilizePhoneBookContacts but on the caller's thread, skipping null entries,
     * and finished with remapPhoneBookContacts1, which does not notify the listener. Returns the
     * live map, or null if the query or remap throws.
     */
    public ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> initilizePhoneBookContactsWithoutThread() {

        try {

            List<com.renrotor.nowconferlite.contacts.Contact> hasNumbers = null;
            final Query query = com.renrotor.nowconferlite.contacts.Contacts.getQuery();
            query.include(com.renrotor.nowconferlite.contacts.Contact.Field.DisplayName, com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNumber,
                    com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNormalizedNumber, com.renrotor.nowconferlite.contacts.Contact.Field.Email);
            phoneBookContactsHash.clear();
            hasNumbers = query.find();

            for (com.renrotor.nowconferlite.contacts.Contact c : hasNumbers) {
                if (c != null) {
                    phoneBookContactsHash.put(c.getId(), c);
                }
            }

            return remapPhoneBookContacts1();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns null when the id is not in the current phone book.
     */
    public com.renrotor.nowconferlite.contacts.Contact getContact(long id) {
        return phoneBookContactsHash.get(id);

    }

    /**
     * Returns null instead of an empty map, so callers must check for null;
     * getPhoneBookContactsWithoutReinitilize returns the map even when it is empty.
     */
    public synchronized ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> getPhoneBook() {

        if (phoneBookContactsHash.size() > 0) {
            return phoneBookContactsHash;
        } else
            return null;
    }

    /**
     * Same result as getPhoneBook: the live map, or null when it is empty.
     */
    public synchronized ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> getPhoneBookContactsHash() {

        if (phoneBookContactsHash.size() > 0) {
            return phoneBookContactsHash;
        } else
            return null;
    }

    /**
     * Synchronized on the service, so it does not run at the same time as the other synchronized
     * phone book methods; the lock is reentrant, which lets getPhoneBookContacts call it while
     * holding it. Each entry's inner contacts and database links are rebuilt before the single
     * listener call.
     */
    public synchronized ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> remapPhoneBookContacts() {

        for (Map.Entry<Long, com.renrotor.nowconferlite.contacts.Contact> entry : phoneBookContactsHash.entrySet()) {

            com.renrotor.nowconferlite.contacts.Contact contact = entry.getValue();
            createInnerContacts(contact);

        }

        updateContactsUi();
        return phoneBookContactsHash;
    }

    /**
     * Same pass as remapPhoneBookContacts without the listener call, for callers on their own
     * thread that refresh the screen themselves.
     */
    public synchronized ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> remapPhoneBookContacts1() {


        for (Map.Entry<Long, com.renrotor.nowconferlite.contacts.Contact> entry : phoneBookContactsHash.entrySet()) {

            com.renrotor.nowconferlite.contacts.Contact contact = entry.getValue();
            createInnerContacts(contact);

        }

        return phoneBookContactsHash;
    }

    /**
     * Checks every roster contact of the first account against the phone book and then rebuilds
     * inner contacts. For each row id in a contact's multi row id the phone entry must exist and
     * match the contact's email or mobile; a failed check removes that id, and a contact whose ids
     * run out is listed for deletion. Returns the live map, even when empty; with no account it
     * returns without checking.
     */
    public synchronized ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> getPhoneBookContacts() {

        if (accounts.size() > 0) {
            Account account = accounts.get(0);
            List<Contact> rosterContacts = account.getRoster().getContacts();
            List<Contact> toBeDeletedRoster = new ArrayList<Contact>();
            for (Contact c : rosterContacts) {
                boolean nameFound = false;
                String SystemNameNotFound = "";
                try {
                    // An empty multi row id splits into one empty string, which sends the contact
                    // straight to the deletion list below.
                    String multiIds[] = c.getMultiRowId().split(",");
                    String systemName = c.getDisplayName();
                    if (multiIds.length > 0) {
                        for (String s : multiIds) {
                            if (s.length() > 0) {
                                // Row ids -1 and -2 are passed over without a lookup; -2 is the
                                // value removeContactFromNowconfer and onEventSyncContacts store
                                // after unlinking a contact.
                                if (!s.equals("-1") && !s.equals("-2")) {
                                    com.renrotor.nowconferlite.contacts.Contact systemContact = phoneBookContactsHash.get(Long.parseLong(s));
                                    if (systemContact != null) {
                                        // nameFound records whether any linked phone entry still
                                        // shows the roster display name; if none does, the first
                                        // differing phone name is kept to become the contact's
                                        // systemName.
                                        if (systemName.equals(systemContact.getDisplayName())) {
                                            nameFound = true;
                                        } else {
                                            if (SystemNameNotFound.equals("")) {
                                                SystemNameNotFound = systemContact.getDisplayName();
                                            }
                                        }

                                        // A linked phone entry that matches by email or number is
                                        // marked with this contact's employee id and account, so
                                        // the phone book and roster agree on the link.
                                        if (Config.matchEmailsAndEmailId(c.getEmail_id(), systemContact.getEmails())
                                                || Config.matchServerAndContactPhoneNumbers(c.getMobile(), systemContact.getPhoneNumbers())) {

                                            systemContact.isNowConferContact = true;
                                            systemContact.setAccount(account);
                                            systemContact.setEmpId(c.getEmp_id());
                                            systemContact.addEmpIds(c.getEmp_id());
                                        } else {
                                            // Removing the id is done on the roster contact in
                                            // memory; if it was the last one, the contact is
                                            // listed for deletion.
                                            c.removeRowId(s);
                                            if (c.getMultiRowId().equals("")) {
                                                toBeDeletedRoster.add(c);
                                            }
                                        }
                                    } else {
                                        c.removeRowId(s);
                                        if (c.getMultiRowId().equals("")) {
                                            toBeDeletedRoster.add(c);
                                        }
                                    }
                                }

                            } else {
                                toBeDeletedRoster.add(c);
                            }
                        }

                    }
                    // The database row is rewritten whenever no linked phone entry carried the
                    // display name, with the first differing phone name if there was one, so
                    // removed row ids are saved too.
                    if (!nameFound) {
                        if (!SystemNameNotFound.equals("")) {
                            c.setSystemName(SystemNameNotFound);
                        }

                        databaseBackend.updateContact(c);
                    }


                } catch (NumberFormatException e) {
                    // A row id that is not a number ends the checks for this contact only; the
                    // remaining roster contacts are still checked.
                    e.printStackTrace();
                }
            }


            // Inner contacts are rebuilt for the whole phone book after the roster pass, so links
            // fixed above are reflected on the phone entries.
            for (Map.Entry<Long, com.renrotor.nowconferlite.contacts.Contact> entry : phoneBookContactsHash.entrySet()) {

                com.renrotor.nowconferlite.contacts.Contact contact = entry.getValue();
                createInnerContacts(contact);

            }

            // The full remap, which also notifies the listener, runs only when the deletion list
            // is at least as long as the roster. A contact can be listed more than once, for
            // example with two empty entries in its row ids, so the count can reach the roster
            // size before every contact is listed.
            if (toBeDeletedRoster.size() > 0) {
                if (rosterContacts.size() <= toBeDeletedRoster.size()) {
                    remapPhoneBookContacts();

                }
            }

            toBeDeletedRoster.clear();
        }
        return phoneBookContactsHash;
    }


    /**
     * Rebuilds contact.innerContacts and links the phone entry to database contacts. With two or
     * more values in total, one inner contact is built per email and per phone number, each looked
     * up by email or by normalized number; with one value or none, no inner contacts are made and
     * the single value, or failing that the phone-book id, is looked up directly. A database hit
     * gives the entry that employee id, adds the phone-book id to the contact's multi row id and
     * saves it.
     */
    public void createInnerContacts(com.renrotor.nowconferlite.contacts.Contact contact) {
        try {

            if (accounts.size() == 0) {
                return;
            }
            List<String> added_email_ids = new ArrayList<>();
            List<String> added_moblie_numbers = new ArrayList<>();

            Account account = accounts.get(0);

            // Clearing first keeps repeated remaps from stacking inner contacts on top of the ones
            // built last time.
            contact.innerContacts.clear();
            // Example: one email and two numbers total 3 and take the per-value path; a single
            // number totals 1 and takes the direct lookup further down.
            if ((contact.getEmails().size() + contact.getPhoneNumbers().size()) > 1) {
                for (Email emailId : contact.getEmails()) {

                    // Each email is looked up on its own, so one phone entry can link to several
                    // employees, all collected through addEmpIds while setEmpId keeps the last one
                    // found.
                    Contact contactfromDB = databaseBackend.getContactFromEmailId(emailId.getAddress());

                    com.renrotor.nowconferlite.contacts.Contact inContact = new com.renrotor.nowconferlite.contacts.Contact();
                    inContact.addDisplayName(contact.getDisplayName());
                    // Email inner contacts start with no employee id and get one only from a
                    // database hit.
                    inContact.setEmpId("");

                    inContact.setId(contact.getId());

                    Email em = new Email(emailId.getAddress(), Email.Type.HOME);

                    inContact.addEmailId(em);

                    if (contactfromDB != null) {
                        inContact.isNowConferContact = true;
                        inContact.setEmpId(contactfromDB.getEmp_id());
                        contact.addEmpIds(contactfromDB.getEmp_id());

                        contact.setEmpId(contactfromDB.getEmp_id());
                        contact.isNowConferContact = true;

                        // The phone-book id is added to the database contact's multi row id only
                        // once, then saved; this is the reverse link that getPhoneBookContacts and
                        // the removal paths read back.
                        if (!contactfromDB.containsRowId("" + contact.getId())) {
                            contactfromDB.setMultiRowId("" + contact.getId());
                        }
                        contactfromDB.setAccount(account);
                        databaseBackend.updateContact(contactfromDB);
                    }
                    // Duplicates are detected by the trimmed address, so the same email listed
                    // twice yields one inner contact; a blank address yields none.
                    String mobileFromContact = emailId.getAddress().trim();
                    if (mobileFromContact != null && !mobileFromContact.trim().equalsIgnoreCase("")) {
                        if (!added_email_ids.contains(mobileFromContact)) {
                            contact.innerContacts.add(inContact);
                            added_email_ids.add(mobileFromContact);
                        }
                    }

                }

                for (PhoneNumber number : contact.getPhoneNumbers()) {

                    if (number.getNumber() != null && !number.getNumber().equals("")) {
                        try {
                            // When the normalized number starts with +, the + is dropped before
                            // the lookup: a normalized "+911234" is looked up as "911234".
                            String mobileFromContact = Config.getNormNumber(number.getNumber());
                            if (mobileFromContact.startsWith("+")) {
                                mobileFromContact = mobileFromContact.substring(1);
                            }
                            Contact contactfromDB = databaseBackend.getContactFromMobileNumber(mobileFromContact);
                            com.renrotor.nowconferlite.contacts.Contact inContact = new com.renrotor.nowconferlite.contacts.Contact();
                            inContact.addDisplayName(contact.getDisplayName());
                            // Phone inner contacts start with the parent's current employee id,
                            // which the email loop above may already have set.
                            inContact.setEmpId(contact.getEmpId());

                            inContact.setId(contact.getId());


                            if (contactfromDB != null) {
                                inContact.isNowConferContact = true;
                                inContact.setEmpId(contactfromDB.getEmp_id());
                                contact.addEmpIds(contactfromDB.getEmp_id());


                                contact.setEmpId(contactfromDB.getEmp_id());
                                contact.isNowConferContact = true;


                                if (!contactfromDB.containsRowId("" + contact.getId())) {
                                    contactfromDB.setMultiRowId("" + contact.getId());
                                }
                                contactfromDB.setAccount(account);
                                databaseBackend.updateContact(contactfromDB);
                            }

                            // Removes the bidirectional formatting characters U+202A to U+202C
                            // that phone books can put around numbers; the cleaned raw number, not
                            // the normalized one, is what is stored on the inner contact and used
                            // for de-duplication.
                            String mobileFromContactWithoutLRO = number.getNumber().replaceAll("[\u202A|\u202B|\u202C]", "");

                            PhoneNumber ph = new PhoneNumber(mobileFromContactWithoutLRO, PhoneNumber.Type.HOME, mobileFromContactWithoutLRO);

                            inContact.addPhoneNumber(ph);

                            if (mobileFromContactWithoutLRO != null && !mobileFromContactWithoutLRO.trim().equalsIgnoreCase("")) {
                                if (!added_moblie_numbers.contains(mobileFromContactWithoutLRO)) {
                                    contact.innerContacts.add(inContact);
                                    added_moblie_numbers.add(mobileFromContactWithoutLRO);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Single-value path: an email takes precedence over a number, and the number is
                // normalized here without removing a leading +.
                Contact contactfromDB = null;

                if (contact.getEmails().size() > 0) {
                    contactfromDB = databaseBackend.getContactFromEmailId(contact.getEmails().get(0).getAddress());
                } else if (contact.getPhoneNumbers().size() > 0) {
                    contactfromDB = databaseBackend.getContactFromMobileNumber(Config.getNormNumber(contact.getPhoneNumbers().get(0).getNumber()));
                }
                // With no match by value and a positive phone-book id, the database is searched by
                // that id followed by "@", so a phone entry with no email or number can still be
                // linked.
                if (contactfromDB == null && contact.getId() > 0) {

                    try {
                        contactfromDB = databaseBackend.getContactFromUserId(contact.getId() + "@");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (contactfromDB != null) {
                    contact.addEmpIds(contactfromDB.getEmp_id());

                    contact.setEmpId(contactfromDB.getEmp_id());
                    contact.isNowConferContact = true;

                    if (!contactfromDB.containsRowId("" + contact.getId())) {
                        contactfromDB.setMultiRowId("" + contact.getId());
                    }
                    contactfromDB.setAccount(account);
                    databaseBackend.updateContact(contactfromDB);
                } else {
                    // No database match clears the phone entry's employee id and link flag,
                    // undoing any link from an earlier remap.
                    contact.setEmpId("");
                    contact.isNowConferContact = false;
                }

            }

        } catch (Exception e) {
            // Any other exception stops work on this entry only; inner contacts added before it
            // stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * Phone-number-only version of createInnerContacts: one number is enough to take the
     * per-number path, and email addresses are never looked up.
     */
    public void createInnerContactsTemp(com.renrotor.nowconferlite.contacts.Contact contact) {
        try {

            if (accounts.size() == 0) {
                return;
            }
            List<String> added_email_ids = new ArrayList<>();
            List<String> added_moblie_numbers = new ArrayList<>();

            Account account = accounts.get(0);

            contact.innerContacts.clear();
            if (contact.getPhoneNumbers().size() > 0) {

                for (PhoneNumber number : contact.getPhoneNumbers()) {

                    if (number.getNumber() != null && !number.getNumber().equals("")) {
                        try {
                            String mobileFromContact = Config.getNormNumber(number.getNumber());
                            if (mobileFromContact.startsWith("+")) {
                                mobileFromContact = mobileFromContact.substring(1);
                            }
                            Contact contactfromDB = null;
                            contactfromDB = databaseBackend.getContactFromMobileNumber(mobileFromContact);
                            com.renrotor.nowconferlite.contacts.Contact inContact = new com.renrotor.nowconferlite.contacts.Contact();
                            inContact.addDisplayName(contact.getDisplayName());
                            inContact.setEmpId(contact.getEmpId());

                            inContact.setId(contact.getId());


                            if (contactfromDB != null) {
                                inContact.isNowConferContact = true;
                                inContact.setEmpId(contactfromDB.getEmp_id());
                                contact.addEmpIds(contactfromDB.getEmp_id());


                                contact.setEmpId(contactfromDB.getEmp_id());
                                contact.isNowConferContact = true;


                                if (!contactfromDB.containsRowId("" + contact.getId())) {
                                    contactfromDB.setMultiRowId("" + contact.getId());
                                }
                                contactfromDB.setAccount(account);
                                databaseBackend.updateContact(contactfromDB);
                            }


                            String mobileFromContactWithoutLRO = number.getNumber().replaceAll("[\u202A|\u202B|\u202C]", "");

                            PhoneNumber ph = new PhoneNumber(mobileFromContactWithoutLRO, PhoneNumber.Type.HOME, mobileFromContactWithoutLRO);

                            inContact.addPhoneNumber(ph);

                            if (mobileFromContactWithoutLRO != null && !mobileFromContactWithoutLRO.trim().equalsIgnoreCase("")) {
                                if (!added_moblie_numbers.contains(mobileFromContactWithoutLRO)) {
                                    contact.innerContacts.add(inContact);
                                    added_moblie_numbers.add(mobileFromContactWithoutLRO);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Reached only when the entry has no phone numbers, so any link comes from the
                // phone-book id lookup below.
                Contact contactfromDB = null;

                if (contact.getPhoneNumbers().size() > 0) {
                    contactfromDB = databaseBackend.getContactFromMobileNumber(Config.getNormNumber(contact.getPhoneNumbers().get(0).getNumber()));
                }
                if (contactfromDB == null && contact.getId() > 0) {

                    try {
                        contactfromDB = databaseBackend.getContactFromUserId(contact.getId() + "@");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (contactfromDB != null) {
                    contact.addEmpIds(contactfromDB.getEmp_id());

                    contact.setEmpId(contactfromDB.getEmp_id());
                    contact.isNowConferContact = true;

                    if (!contactfromDB.containsRowId("" + contact.getId())) {
                        contactfromDB.setMultiRowId("" + contact.getId());
                    }
                    contactfromDB.setAccount(account);
                    databaseBackend.updateContact(contactfromDB);
                } else {
                    contact.setEmpId("");
                    contact.isNowConferContact = false;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map as it is, even when empty, without reloading or remapping.
     */
    public ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> getPhoneBookContactsWithoutReinitilize() {

        return phoneBookContactsHash;
    }

    /**
     * Writes the whole roster of the given account, not just changed contacts.
     */
    public void saveRosterToBackend(Account account) {
        databaseBackend.writeRoster(account.getRoster());
    }

    /**
     * Posts jbody to the API path joined with urlhit through the application's Volley queue. A
     * success passes the response JSON text with code 200; any Volley error passes the error's
     * text with code 400, dismisses the progress dialog if one is showing, and shows a server
     * error toast on the given context.
     */
    public void makeJsonObjectRequest(final Context context, JSONObject jbody, String urlhit, String tag, final ApiResultCallback callback) {
        String url = "https://api.backend.example:5000/api/" + urlhit;
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jbody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        callback.getResult_Callback(response.toString(), 200);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is the one opened by showProgressDialog, so an error closes it even
                // when the request was not started alongside it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                callback.getResult_Callback(error.toString(), 400);
                SafeToast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

            }
        }

        );
        NowConferApplication.getInstance().addToRequestQueue(postRequest);
    }


    public FileBackend getFileBackend() {
        return this.fileBackend;
    }

    /**
     * Android calls onStartCommand on the main thread, and this override does not call super, so
     * IntentService never queues these intents to onHandleIntent. Actions are matched in order and
     * the first match returns: shutdown returns START_NOT_STICKY after logoutAndSave, the others
     * START_STICKY. A null intent, as delivered when Android restarts a sticky service, falls
     * through to the connection pass.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Removal uses only the _id extra and needs at least one account; the intent is consumed
        // either way.
        if (intent != null && ACTION_REMOVE_CONTACT.equals(intent.getAction())) {
            String employeeId = intent.getStringExtra("_id");

            String mobileNumber = intent.getStringExtra("mobile_number");
            String emailId = intent.getStringExtra("email_id");
            if (getAccounts().size() > 0) {
                removeContactFromNowconfer(employeeId, getAccounts().get(0));
            }
            return START_STICKY;
        }
        if (intent != null && ACTION_REMAP_CONTACT.equals(intent.getAction())) {
            String employeeId = intent.getStringExtra("_id");

            String mobileNumber = intent.getStringExtra("mobile_number");
            String emailId = intent.getStringExtra("email_id");
            if (getAccounts().size() > 0) {
                // remapContacForChanges calls equals on both strings, so the mobile_number and
                // email_id extras must be present as well as _id.
                remapContacForChanges(employeeId, mobileNumber, emailId, getAccounts().get(0));
            }
            return START_STICKY;
        }
        if (intent != null && ACTION_SYNC_CONTACTS_PERIODIC.equals(intent.getAction())) {
            syncContactsFromServer();
            return START_STICKY;
        }
        if (intent != null && ACTION_MERGE_PHONE_CONTACTS.equals(intent.getAction())) {
            mergePhoneContactsWithRoster();
            return START_STICKY;
        }
        if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {

            logoutAndSave();
            return START_NOT_STICKY;
        }
        if (intent != null && ACTION_REFRESH_ROSTER.equals(intent.getAction())) {
            refreshRoster();
            return START_STICKY;
        }

        // Held across the account loop so the device does not sleep halfway through connecting; it
        // is released at the end of this method.
        this.wakeLock.acquire();

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // Called on every connection pass; setRepeating with the same PendingIntent replaces the
        // earlier alarm, so this restarts the heartbeat period rather than adding alarms.
        startHeartBeatReceiver();

        // Accounts with option 1 set are skipped entirely, including the account listener call.
        for (Account account : this.accounts) {
            if (account.isOptionSet(1)) {
                continue;
            }

            // With no active network every remaining account is set to status 2 and no connection
            // or ping is started.
            if (!isConnected) {
                account.setStatus(2);
            } else {
                // An account left at status 2 from an offline pass is moved to -1 so that the
                // branch below starts a connection for it in this same pass.
                if (account.getStatus() == 2) {
                    account.setStatus(-1);
                }
                if (account.getStatus() != 1) {
                    if (account.getStatus() == -1) {

                        // The connection is created on first use and reused afterwards;
                        // lastPingSent is stamped before its thread starts so ping timing counts
                        // from this start.
                        if (account.getXmppConnection() == null) {
                            account.setXmppConnection(createConnection(account));
                        }
                        account.getXmppConnection().lastPingSent = android.os.SystemClock.elapsedRealtime();
                        Thread thread = new Thread(account.getXmppConnection());
                        thread.start();
                    } else if (account.getStatus() == 0 && (android.os.SystemClock.elapsedRealtime()
                            - account.getXmppConnection().lastConnect) / 1000 >= CONNECT_TIMEOUT) {
                        // Example: lastConnect at 100000 ms and now at 195000 ms gives (195000 -
                        // 100000) / 1000 = 95 s, which is at least the 90 s limit, so the account
                        // is forced to reconnect.
                        Log.d(XmppConnectionService.LOGTAG, account.getJid()
                                + ": time out during connect reconnecting");
                        reconnectAccount(account, true);
                    } else if (account.getXmppConnection().getTimeToNextAttempt() <= 0) {
                        // Otherwise a connection whose next retry time has come is reconnected
                        // with force as well.
                        reconnectAccount(account, true);
                    }
                }
                // Requested for each online account, but scheduleWakeupCall keeps one ping alarm
                // and only moves it when the stored time has passed or is later.
                scheduleWakeupCall(PING_MAX_INTERVAL, true);
            }
            // Notified once for each account not skipped, online or not.
            if (mOnAccountUpdate != null) {
                mOnAccountUpdate.onAccountUpdate();
            }

        }

        // WakeLock.release throws a RuntimeException when the lock is not held as expected, so the
        // check and the catch keep this method from failing at the end.
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (RuntimeException re) {
            }
        }
        // Restores the static instance if a logout cleared it while the service kept running.
        if (xmppConnectionService == null) {
            xmppConnectionService = this;
        }
        return START_STICKY;
    }

    /**
     * Marks each inner contact whose email or number matches jo with jo's emp_id. A blank or
     * absent email or mobile in jo skips that check; jo must carry emp_id when a match occurs, or
     * the JSONException ends the loop.
     */
    public void mapInnerContact(com.renrotor.nowconferlite.contacts.Contact contact, JSONObject jo) {
        try {
            if (contact.innerContacts.size() > 0) {
                for (com.renrotor.nowconferlite.contacts.Contact entry : contact.innerContacts) {

                    if (jo.has("email_id") && !jo.getString("email_id").equals("") && Config.matchEmailsAndEmailId(jo.getString("email_id"), entry.getEmails())) {
                        entry.isNowConferContact = true;
                        entry.setEmpId(jo.getString("emp_id"));
                    }
                    if (jo.has("mobile_number") && !jo.getString("mobile_number").equals("") && Config.matchServerAndContactPhoneNumbers(jo.getString("mobile_number"), entry.getPhoneNumbers())) {
                        entry.isNowConferContact = true;
                        entry.setEmpId(jo.getString("emp_id"));
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like callbackContactWithID but keyed by mobile number: the jid is mobile_number@chat server,
     * the contact is inserted into the database directly and added to the roster, and no option
     * flags are set. Only the first list element is read, and only when the list is non-empty.
     */
    ApiResultCallback callback = new ApiResultCallback() {

        @Override
        public void getResult_Callback(String response, int status_code) {
            if (status_code == 200) {
                try {
                    JSONObject responce = new JSONObject(response);
                    if (responce.has("status")) {
                        if (responce.getString("status").equals("success")) {
                            JSONArray list = responce.getJSONArray("list");
                            if (list.length() > 0) {


                                try {
                                    JSONObject data = (JSONObject) list.get(0);

                                    Contact groupMember = new Contact(data.getString("mobile_number") + "@" + Config.getChatServer());
                                    groupMember.setAccount(getAccounts().get(0));
                                    groupMember.setMobile(data.getString("mobile_number"));
                                    groupMember.setSystemName(data.getString("employee_name"));
                                    JSONArray alt_mobiles = data.getJSONArray("alternate_mobile_number");
                                    StringBuffer mb = new StringBuffer(30);
                                    if (alt_mobiles.length() > 0) {

                                        for (int i = 0; i < alt_mobiles.length(); i++) {
                                            mb.append(alt_mobiles.get(i) + ",");
                                        }
                                    }
                                    groupMember.setEmail_id(data.getString("email_id"));
                                    groupMember.setAdded_by(data.getString("added_by"));
                                    groupMember.setEmp_type(data.getString("employee_type"));
                                    groupMember.setEmp_id(data.getString("_id"));
                                    databaseBackend.insertContact(groupMember);
                                    getAccounts().get(0).getRoster().initContact(groupMember);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Handles the socket reply to syncNewUsers. Deleted users are unlinked from their phone
     * entries and stored with row id -2; new users are relinked by remapContacForChanges, and
     * those that matched a phone entry are posted to the server with saveSuggestedContacts. The
     * listener then detaches itself and the contacts listener is notified.
     */
    private Emitter.Listener onEventSyncContacts = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                // The payload is read from the first event argument by its string form, so both a
                // JSON object and its text parse the same way.
                JSONObject data = new JSONObject(String.valueOf(args[0]));
                if (getAccounts().size() > 0) {
                    // The marker is stored before the lists are read, so a reply that fails to
                    // parse later still moves the next sync_time forward.
                    SharedPreferences.Editor ed = getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE).edit();
                    ed.putLong("lastsyncmarker_1", System.currentTimeMillis());
                    ed.apply();
                    // Both arrays are required; a missing one throws JSONException, which is
                    // caught below before off is called, so the listener stays attached.
                    JSONArray newUsers = data.getJSONArray("NewUsers");
                    JSONArray deletedUsers = data.getJSONArray("DelUsers");
                    Account account = getAccounts().get(0);
                    JSONArray contactIDsToAdd = new JSONArray();
                    JSONArray contactIDsToRemove = new JSONArray();

                    for (int i = 0; i < deletedUsers.length(); i++) {
                        JSONObject user = (JSONObject) deletedUsers.get(i);
                        String emp_id = user.getString("_id");
                        // These reads throw JSONException when a field is absent, which ends
                        // handling of the whole event.
                        user.getString("mobile_number");
                        user.getString("email_id");
                        Contact masterContact = databaseBackend.getContactFromEmployeeId(emp_id);
                        if (masterContact != null) {
                            // Each non-blank id in the deleted employee's multi row id points at a
                            // phone entry to unlink; ids not in the current phone book are passed
                            // over.
                            for (String s : masterContact.getMultiRowId().split(",")) {
                                if (s.trim().length() != 0) {
                                    com.renrotor.nowconferlite.contacts.Contact systemContact = phoneBookContactsHash.get(Long.parseLong(s.trim()));
                                    if (systemContact != null) {
                                        if (systemContact.innerContacts.size() > 0) {
                                            for (com.renrotor.nowconferlite.contacts.Contact cInner : systemContact.innerContacts) {
                                                if (cInner.getEmpId().equals(masterContact.getEmp_id())) {
                                                    cInner.setEmpId("");
                                                    cInner.isNowConferContact = false;
                                                }
                                            }

                                            // After clearing, the first inner entry still marked
                                            // supplies the phone entry's employee id: with inners
                                            // A (this employee, now cleared) and B (employee 9)
                                            // the entry keeps 9; with none marked it is unlinked.
                                            boolean isNowConferId = false;
                                            String nowConferContactId = "";

                                            for (com.renrotor.nowconferlite.contacts.Contact cInner : systemContact.innerContacts) {
                                                if (cInner.isNowConferContact) {
                                                    nowConferContactId = cInner.getEmpId();
                                                    isNowConferId = true;
                                                    break;
                                                }
                                            }
                                            if (isNowConferId) {
                                                systemContact.setEmpId(nowConferContactId);
                                            } else {
                                                systemContact.setEmpId("");
                                                systemContact.isNowConferContact = false;
                                            }
                                        } else if (systemContact.getEmpId().equals(masterContact.getEmp_id())) {
                                            systemContact.setEmpId("");
                                            systemContact.isNowConferContact = false;
                                        }
                                    }
                                }
                            }
                            // The multi row id ends as -2, the value getPhoneBookContacts passes
                            // over, before the contact is re-added to the roster and saved.
                            masterContact.setMultiRowId("empty");
                            masterContact.setMultiRowId("-2");
                            account.getRoster().initContact(masterContact);
                            databaseBackend.updateContact(masterContact);
                        }
                    }

                    for (int i = 0; i < newUsers.length(); i++) {
                        JSONObject user = (JSONObject) newUsers.get(i);
                        // Only users that matched a phone entry are sent back as additions.
                        if (remapContacForChanges(user.getString("_id"), user.getString("mobile_number"), user.getString("email_id"), account)) {
                            contactIDsToAdd.put(user.getString("_id"));
                        }
                    }

                    // The server post and the roster write happen only when at least one id was
                    // collected.
                    if (contactIDsToAdd.length() > 0 || contactIDsToRemove.length() > 0) {
                        saveSuggestedContacts(contactIDsToAdd, contactIDsToRemove);
                        saveRosterToBackend(account);
                    }
                    // Detaching after one handled reply keeps a later emit from running this
                    // handler twice; syncContactsFromServer attaches it again before the next
                    // emit.
                    if (mSocket != null) {
                        mSocket.off(EVENT_SYNC_CONTACTS, XmppConnectionService.this.onEventSyncContacts);
                    }
                    updateContactsUi();
                } else {
                    Log.e(LOGTAG, " onEventSyncContacts error occoured while fetching the account");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Relinks employee emp_id to the phone book in two passes and returns whether any phone entry
     * matched. First, if the database has the contact, every phone entry in its multi row id drops
     * its link to this employee. Then the whole phone book is searched for the given email or
     * mobile; each match gets the employee id and its id appended to a comma list. On a match a
     * contact with jid emp_id@chat server, that list and the first matched name is put in the
     * roster and saved.
     */
    private boolean remapContacForChanges(String emp_id, String mobileNumber, String emailId, Account account) {
        boolean matchFound = false;
        Contact masterContact = databaseBackend.getContactFromEmployeeId(emp_id);


        if (masterContact != null) {
            if (masterContact.getEmail_id().equals(emailId)) {
                masterContact.getMobile().equals(mobileNumber);
            }
            // The new email and mobile are set on the loaded object in memory; that object itself
            // is not saved in this method.
            masterContact.setEmail_id(emailId);
            masterContact.setMobile(mobileNumber);
            String phoneBookIds[] = masterContact.getMultiRowId().split(",");

            for (String s : phoneBookIds) {
                if (s.trim().length() != 0) {
                    // A row id that is not a number throws NumberFormatException, which this
                    // method does not catch.
                    com.renrotor.nowconferlite.contacts.Contact systemContact = phoneBookContactsHash.get(Long.parseLong(s.trim()));
                    if (systemContact != null) {
                        if (systemContact.innerContacts.size() > 0) {
                            for (com.renrotor.nowconferlite.contacts.Contact cInner : systemContact.innerContacts) {
                                if (cInner.getEmpId().equals(masterContact.getEmp_id())) {
                                    cInner.setEmpId("");
                                    cInner.isNowConferContact = false;

                                }
                            }

                            // Same promotion rule as in onEventSyncContacts: the first inner entry
                            // still marked gives the phone entry its employee id, otherwise the
                            // entry is unlinked.
                            boolean isNowConferId = false;
                            String nowConferContactId = "";

                            for (com.renrotor.nowconferlite.contacts.Contact cInner : systemContact.innerContacts) {
                                if (cInner.isNowConferContact) {
                                    nowConferContactId = cInner.getEmpId();
                                    isNowConferId = true;
                                    break;
                                }
                            }
                            if (isNowConferId) {
                                systemContact.setEmpId(nowConferContactId);
                            } else {
                                systemContact.setEmpId("");
                                systemContact.isNowConferContact = false;
                            }
                        } else {
                            // Entries without inner contacts are unlinked only when they point at
                            // this very employee.
                            if (systemContact.getEmpId().equals(masterContact.getEmp_id())) {
                                systemContact.setEmpId("");
                                systemContact.isNowConferContact = false;

                            }
                        }
                    }
                }
            }
        }
        // phoneBookIds collects matched phone-book ids, contactName keeps the first matched
        // display name and matchId keeps the id of the last match.
        String phoneBookIds = "";
        String contactName = "";
        long matchId = 0;

        for (Map.Entry<Long, com.renrotor.nowconferlite.contacts.Contact> entry : phoneBookContactsHash.entrySet()) {
            com.renrotor.nowconferlite.contacts.Contact contact = entry.getValue();


            // Entries with inner contacts are matched per inner contact, through the Config
            // matchers, on both email and number.
            if (contact.innerContacts.size() > 0) {
                for (com.renrotor.nowconferlite.contacts.Contact cInner : contact.innerContacts) {
                    boolean idAdded = false;
                    // An empty email skips email matching; a null one would throw here, so callers
                    // must pass non-null strings.
                    if (!emailId.equals("") && Config.matchEmailsAndEmailId(emailId, cInner.getEmails())) {
                        cInner.isNowConferContact = true;
                        cInner.setEmpId(emp_id);
                        contact.isNowConferContact = true;
                        if (contactName.equals(""))
                            contactName = contact.getDisplayName();
                        contact.setEmpId(emp_id);
                        contact.addEmpIds(emp_id);
                        matchId = contact.getId();
                        idAdded = true;
                        matchFound = true;
                    }

                    if (!mobileNumber.equals("") && Config.matchServerAndContactPhoneNumbers(mobileNumber, cInner.getPhoneNumbers())) {
                        cInner.isNowConferContact = true;
                        cInner.setEmpId(emp_id);
                        contact.isNowConferContact = true;
                        if (contactName.equals(""))
                            contactName = contact.getDisplayName();
                        contact.setEmpId(emp_id);
                        contact.addEmpIds(emp_id);
                        matchId = contact.getId();
                        idAdded = true;
                        matchFound = true;
                    }
                    // Ids are joined with commas, one per matching inner contact: matches in
                    // entries 12 and 40 give "12,40", and two matching inners of entry 12 give
                    // "12,12".
                    if (idAdded) {
                        if (phoneBookIds.equals("")) {
                            phoneBookIds += "";
                        } else {
                            phoneBookIds += ",";
                        }
                        phoneBookIds += contact.getId();
                    }

                }
            } else {

                // Entries without inner contacts compare emails by exact string equality and stop
                // at the first equal address.
                if (!emailId.equals("")) {
                    for (Email email : contact.getEmails()) {
                        if (email.getAddress().equals(emailId)) {
                            contact.isNowConferContact = true;
                            if (contactName.equals(""))
                                contactName = contact.getDisplayName();
                            contact.setEmpId(emp_id);
                            contact.addEmpIds(emp_id);
                            matchId = contact.getId();
                            if (phoneBookIds.equals("")) {
                                phoneBookIds += "";
                            } else {
                                phoneBookIds += ",";
                            }
                            phoneBookIds += contact.getId();
                            Log.v(LOGTAG, "remapContacForChanges email_id Match found so breaking should not add to phone contacts now : " + contact.getDisplayName() + " email : " + email.getAddress());
                            matchFound = true;
                            break;
                        }
                    }
                }

                // The number is checked even after an email match, so an entry matching on both
                // adds its id to the list twice.
                if (!mobileNumber.equals("")) {

                    if (Config.matchServerAndContactPhoneNumbers(mobileNumber, contact.getPhoneNumbers())) {
                        contact.isNowConferContact = true;
                        matchId = contact.getId();
                        if (phoneBookIds.equals("")) {
                            phoneBookIds += "";
                        } else {
                            phoneBookIds += ",";
                        }
                        phoneBookIds += contact.getId();
                        contact.setEmpId(emp_id);
                        contact.addEmpIds(emp_id);
                        if (contactName.equals(""))
                            contactName = contact.getDisplayName();
                        Log.v(LOGTAG, "remapContacForChanges email_id Match found so breaking should not add to phone contacts now : " + contact.getDisplayName() + " number : " + mobileNumber);
                        matchFound = true;
                        continue;
                    }


                }
            }

        }


        // The saved contact takes the incoming email and mobile and the id list built above;
        // matchId, the last match's id, becomes its raw id.
        if (matchFound) {
            String jid = emp_id + "@" + Config.getChatServer();
            Contact groupMember = new Contact(jid);
            Log.v(LOGTAG, " saving contact to database contact multi row id is : " + phoneBookIds);
            groupMember.setRawId(matchId);
            groupMember.setMultiRowId("empty");
            groupMember.setMultiRowId(phoneBookIds);
            groupMember.setMobile(mobileNumber);
            groupMember.setEmail_id(emailId);
            groupMember.setEmp_id(emp_id);
            groupMember.setEmp_type("P");
            groupMember.setSystemName(contactName);
            groupMember.setOption(4);
            groupMember.setOption(0);
            groupMember.setOption(1);
            groupMember.resetOption(3);
            groupMember.setAccount(account);
            account.getRoster().initContact(groupMember);
            // updateContact is used rather than an insert, so an existing row for this employee is
            // overwritten.
            databaseBackend.updateContact(groupMember);
        } else {
            Log.v(LOGTAG, "contact not found in phonebook");
        }
        return matchFound;

    }


    /**
     * Unlinks employee emp_id from every phone entry listed in its database contact's multi row
     * id, using the same promotion rule as onEventSyncContacts, then stores row id -2 and saves.
     * Nothing happens when the database has no contact for that id.
     */
    private void removeContactFromNowconfer(String emp_id, Account account) {
        JSONArray contactIDsToRemove = new JSONArray();
        Contact masterContact = databaseBackend.getContactFromEmployeeId(emp_id);

        if (masterContact != null) {
            // A row id that is not a number throws NumberFormatException, which propagates to
            // onStartCommand.
            String phoneBookIds[] = masterContact.getMultiRowId().split(",");
            for (String s : phoneBookIds) {
                Log.v(LOGTAG, " checking id " + s);
                if (s.trim().length() != 0) {
                    com.renrotor.nowconferlite.contacts.Contact systemContact = phoneBookContactsHash.get(Long.parseLong(s.trim()));


                    if (systemContact != null) {
                        if (systemContact.innerContacts.size() > 0) {
                            for (com.renrotor.nowconferlite.contacts.Contact cInner : systemContact.innerContacts) {
                                Log.v(LOGTAG, " checking fo inner con>0r : " + cInner.getDisplayName() + cInner.getEmpId());
                                if (cInner.getEmpId().equals(masterContact.getEmp_id())) {
                                    Log.v(LOGTAG, " removing nowconfer for : " + cInner.getDisplayName() + " : " + cInner.getEmpId());
                                    cInner.setEmpId("");

                                    cInner.isNowConferContact = false;

                                }
                            }

                            boolean isNowConferId = false;
                            String nowConferContactId = "";

                            for (com.renrotor.nowconferlite.contacts.Contact cInner : systemContact.innerContacts) {
                                if (cInner.isNowConferContact) {
                                    nowConferContactId = cInner.getEmpId();
                                    isNowConferId = true;
                                    break;
                                }
                            }
                            if (isNowConferId) {
                                systemContact.setEmpId(nowConferContactId);
                            } else {
                                systemContact.setEmpId("");
                                systemContact.isNowConferContact = false;
                            }
                        } else {
                            Log.v(LOGTAG, " else removing nowconfer for : " + systemContact.getDisplayName() + " : " + systemContact.getEmpId());
                            if (systemContact.getEmpId().equals(masterContact.getEmp_id())) {
                                Log.v(LOGTAG, " else removing nowconfer for : " + systemContact.getDisplayName() + " : " + systemContact.getEmpId());
                                systemContact.setEmpId("");
                                systemContact.isNowConferContact = false;
                            }
                        }
                    } else {
                        Log.v(LOGTAG, " checking phcon is null");
                    }
                }

            }

            // Stored as -2, which getPhoneBookContacts passes over and the link loops here treat
            // as an id not present in the phone book.
            masterContact.setMultiRowId("empty");
            masterContact.setMultiRowId("-2");
            account.getRoster().initContact(masterContact);
            databaseBackend.updateContact(masterContact);

            if (contactIDsToRemove.length() > 0) {
                saveSuggestedContacts(new JSONArray(), contactIDsToRemove);
            }
        }


    }

    /**
     * Asks the socket server for users changed since the last marker. Calling off before on keeps
     * a single listener registered however often this runs. Nothing is sent when no socket
     * instance is available.
     */
    private void syncContactsFromServer() {
        try {
            mSocket = NowConferService.getSocketInstance();
            if (mSocket == null) {
                return;
            }
            mSocket.off(EVENT_SYNC_CONTACTS, onEventSyncContacts);
            mSocket.on(EVENT_SYNC_CONTACTS, onEventSyncContacts);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
            Calendar calendar = Calendar.getInstance();
            // With no stored marker the current time is sent, so a first sync asks only for users
            // changed from now on.
            calendar.setTimeInMillis(getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE)
                    .getLong("lastsyncmarker_1", System.currentTimeMillis()));
            // The marker is sent as text in Config.dateTimeFormat, read in the device's default
            // time zone.
            jsonObject.put("sync_time", Config.getDateString(Config.dateTimeFormat, calendar.getTime()));
            mSocket.emit("syncNewUsers", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a wake-up alarm to HeartBeatReceiver at once and then every 300000 ms, which is 5
     * minutes. Request code 1 keeps it apart from the EventReceiver alarms, which use 0, so
     * logoutAndSave does not cancel it.
     */
    private void startHeartBeatReceiver() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), HeartBeatReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, 0);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, pendingIntent);
    }

    /**
     * Reads the chunk sync markers from the secured preferences and queries the full phone book on
     * a new thread.
     */
    private void syncContactsInChunks() {

        Thread chunkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SecuredSharedPreferences mSharedPrefs = NowConferApplication.getSecuredSharedPreferences();

                long indexCount = mSharedPrefs.getLong("last_synced_id", 0);

                boolean synced = mSharedPrefs.getBoolean("is_sync_complete", true);

                final long last_synced_prefs = mSharedPrefs.getLong("lastsyncmarker", 0);

                final Query query = com.renrotor.nowconferlite.contacts.Contacts.getQuery();
                query.include(com.renrotor.nowconferlite.contacts.Contact.Field.DisplayName, com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNumber,
                        com.renrotor.nowconferlite.contacts.Contact.Field.PhoneNormalizedNumber, com.renrotor.nowconferlite.contacts.Contact.Field.Email);
                List<com.renrotor.nowconferlite.contacts.Contact> allContacts = query.find();
                if (allContacts != null) {
                    int contactCount = allContacts.size();
                }
            }
        });
        chunkThread.start();
    }

    /**
     * True only when there is an active network and Android reports it as connected.
     */
    public boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            return true;
        }
        return false;
    }

    public void refreshContacts() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("session_id", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
            jsonObject.put("enterprise_id", NowConferApplication.getSecuredSharedPreferences().getString("enterprise_id", ""));
            jsonObject.put("login_employee_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
        } catch (Exception e) {

        }

    }


    /**
     * Clears the secured preferences and both private preference files, then writes FirstLogin
     * true and logged_in false. Those two writes come after the clears so they are not wiped by
     * them.
     */
    private void clearPreferences() {
        SharedPreferences.Editor ed;
        NowConferApplication.getSecuredSharedPreferences().clear();
        SharedPreferences mSharedPrefs = getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
        ed = mSharedPrefs.edit();
        ed.clear();
        ed.apply();

        SharedPreferences mSharedPrefs1 = getSharedPreferences("NOWCONFER_EXTRA", Context.MODE_PRIVATE);
        ed = mSharedPrefs1.edit();
        ed.clear();
        ed.apply();

        // A new edit applied after the clear, so the flag is written on top of the cleared file.
        mSharedPrefs1.edit().putBoolean("FirstLogin", true).apply();
        NowConferApplication.getSecuredSharedPreferences().putBoolean("logged_in", false);
    }


    /**
     * Replaces the first account's roster with the given list on a new thread. Every current
     * roster contact is removed from the roster and its database row deleted, then one contact per
     * list item is built, the roster is written and the listener notified. Nothing happens with no
     * account.
     */
    public synchronized void populateContactsToDatabase(final ArrayList<Contacts> listContacts) {
        if (getAccounts().size() > 0) {

            final DatabaseBackend db = DatabaseBackend.getInstance(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Account account = getAccounts().get(0);

                        for (Contact c : account.getRoster().getContacts()) {
                            account.getRoster().deleteContactFromRoster(c);
                            db.deleteContacts(account.getUuid(), c.getJid());
                        }
                        account.getRoster().getContacts().clear();
                        for (Contacts c : listContacts) {


                            // The jid is built from the mobile number, unlike
                            // callbackContactWithID, which uses the employee id.
                            String key = c.mobile_number + "@" + Config.getChatServer();

                            Contact groupMember = new Contact(key);


                            groupMember.setMobile(c.mobile_number);
                            groupMember.setEmp_type(c.employee_type);
                            groupMember.setCompanyName(c.company_name);
                            groupMember.setEmail_id(c.email_id);
                            groupMember.setEmp_id(c._id);
                            groupMember.setEmp_type(c.employee_type);
                            groupMember.setAdded_by(c.added_by);
                            groupMember.setAccount(account);
                            groupMember.setSystemName(c.employee_name);
                            groupMember.setOption(4);
                            groupMember.setOption(0);
                            groupMember.setOption(1);
                            groupMember.resetOption(3);
                            account.getRoster().initContact(groupMember);

                        }
                        // The roster is written in one pass after all contacts are added, so the
                        // database sees the new list together.
                        saveRosterToBackend(account);
                        updateContactsUi();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Order matters here: databaseBackend must exist before refreshRoster reads accounts, and the
     * static instance is set before Linphone setup, which other code reaches through getInstance.
     */
    @Override
    public void onCreate() {


        // PRNGFixes runs before this method creates its SecureRandom.
        PRNGFixes.apply();
        context = getApplicationContext();

        com.renrotor.nowconferlite.contacts.Contacts.initialize(context);

        this.mRandom = new SecureRandom();

        // Set before refreshRoster below, which reads accounts and rosters through it.
        this.databaseBackend = DatabaseBackend.getInstance(getApplicationContext());
        this.fileBackend = new FileBackend(getApplicationContext());
        // Loads accounts and rosters now and starts the phone book and country code loads on
        // background threads.
        refreshRoster();
        this.pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "XmppConnectionService");
        xmppConnectionService = this;
        String freeSwitch_username = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_username", "");
        String freeSwitch_password = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_password", "");

        // Linphone is started only when both stored SIP credentials are non-empty;
        // processLoginResponse starts it later otherwise.
        if (freeSwitch_username != null && freeSwitch_username.length() > 0 && freeSwitch_password != null && freeSwitch_password.length() > 0) {
            setupLinphone();
        }

    }


    /**
     * Disconnects the account, clears all stored preferences as clearPreferences does, empties the
     * phone book, deletes the account from the database and empties the account list. The whole
     * list is cleared, not only this account.
     */
    public void deleteAccount(final Account account) {

        if (account.getXmppConnection() != null) {
            disconnect(account, true);
        }

        SharedPreferences.Editor ed;
        NowConferApplication.getSecuredSharedPreferences().clear();
        SharedPreferences mSharedPrefs = getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
        ed = mSharedPrefs.edit();
        ed.clear();
        ed.apply();

        SharedPreferences mSharedPrefs1 = getSharedPreferences("NOWCONFER_EXTRA", Context.MODE_PRIVATE);
        ed = mSharedPrefs1.edit();
        ed.clear();
        ed.apply();

        mSharedPrefs1.edit().putBoolean("FirstLogin", true).apply();
        NowConferApplication.getSecuredSharedPreferences().putBoolean("logged_in", false);
        phoneBookContactsHash.clear();

        databaseBackend.deleteAccount(account);
        accounts.remove(account);
        accounts.clear();
    }


    /**
     * Null before onCreate and after a completed logout, so callers must check.
     */
    public static XmppConnectionService getInstance() {
        return xmppConnectionService;
    }

    /**
     * Returned by onBind, so bound clients call the running service directly in the same process.
     */
    public class XmppConnectionBinder extends Binder {
        public XmppConnectionService getService() {
            return XmppConnectionService.this;
        }
    }

    /**
     * Starts registration at once through startLinphone.
     */
    public void setupLinphoneNotify() {

        startLinphone();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    XmppConnectionService.this.startLinphone();

                } catch (Exception e) {
                    android.util.Log.e("", "", e);
                }
            }

        });
    }

    /**
     * Registration runs in LinphoneRegistrationAsyncTask with an empty JSON argument. AsyncTask
     * instances are meant to be created and executed on the main thread, so callers of this method
     * should be there.
     */
    public void startLinphone() {

        try {

            LinphoneRegistrationAsyncTask linphoneRegistrationAsyncTask = new LinphoneRegistrationAsyncTask();
            linphoneRegistrationAsyncTask.execute(new JSONObject());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLinphoneNew() {

        try {
            String freeSwitch_username = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_username", "");
            String freeSwitch_password = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_password", "");
            if (freeSwitch_username != null && freeSwitch_username.length() > 0 && freeSwitch_password != null && freeSwitch_password.length() > 0) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings up SIP calling with Linphone when it is not already working. If the stored core is
     * reachable and its default proxy is registered, registrations are refreshed and nothing else
     * happens. Otherwise it starts LinphoneService and the manager, applies fixed preferences,
     * gets or creates the core, turns off every existing proxy registration and auth, and, when no
     * default proxy is registered, adds a TCP proxy built from the stored freeswitch credentials.
     */
    public void startLinphoneOld() {

        boolean needsSetup = true;
        try {
            // Setup is needed when there is no core, the network is unreachable, or the check
            // itself throws.
            needsSetup = lc == null || !lc.isNetworkReachable();
            if (!needsSetup) {
                LinphoneProxyConfig linphoneProxyConfig = null;
                linphoneProxyConfig = lc.getDefaultProxyConfig();
                // A registered default proxy only needs its registration refreshed; an
                // unregistered or missing one means full setup.
                if (linphoneProxyConfig != null && linphoneProxyConfig.isRegistered()) {
                    lc.refreshRegisters();
                } else {
                    needsSetup = true;
                }
            }
        } catch (Exception e) {
            needsSetup = true;
        }

        if (needsSetup) {
            // LinphoneService is started once, and ServiceWaitThread waits for it to become ready
            // before posting Bluetooth setup.
            if (!LinphoneService.isReady()) {
                try {
                    startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
                    mServiceThread = new ServiceWaitThread();
                    mServiceThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // createAndStart is tried when getInstance returns non-null; on a RuntimeException
                // it is tried once more and a second failure is ignored.
                if (LinphoneManager.getInstance() != null) {
                    LinphoneManager.createAndStart(XmppConnectionService.this);
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
                try {
                    LinphoneManager.createAndStart(XmppConnectionService.this);
                } catch (Exception ee) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LinphoneManager linphoneManager = LinphoneManager.getInstance();
            // Fixed calling preferences: video, ICE, friend storage and friend list subscription
            // off, debug on and an incoming call timeout of 300.
            final LinphonePreferences pre = LinphonePreferences.instance();
            pre.enableVideo(false);
            pre.setContext(this);
            pre.setDebugEnabled(true);
            pre.setIncTimeout(300);
            pre.setIceEnabled(false);
            pre.disableFriendsStorage();
            pre.enabledFriendlistSubscription(false);
            LinphoneManager.getInstance().enableJustOneAudioCodec();
            LinphoneCoreFactory.instance().setDebugMode(true, "LinPhoneSample");

            try {
                // The manager's live core is reused when it exists; a new one is created only when
                // it returns null.
                lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                if (lc == null) {
                    lc = LinphoneCoreFactory.instance().createLinphoneCore(
                            linphoneManager,
                            this);
                }
                if (lc != null) {
                    lc.enableKeepAlive(true);
                    lc.enableVideo(false, false);
                    lc.enableVideoMulticast(false);

                }

                try {

                    if (lc != null) {
                        // An expiry of 0 asks the SIP registrar to drop the binding; every
                        // existing proxy is unregistered this way and its auth cleared so stale
                        // credentials are not reused.
                        LinphoneProxyConfig[] proxys = lc.getProxyConfigList();
                        if (proxys != null && proxys.length > 0) {
                            for (LinphoneProxyConfig proxy : proxys) {
                                if (proxy != null) {
                                    proxy.edit();
                                    proxy.setExpires(0);
                                    proxy.enableRegister(false);
                                    proxy.done();
                                }
                            }
                        }

                        lc.clearAuthInfos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LinphoneProxyConfig proxyCfg = null;
                // needsSetup is reused from here on: true now means a new proxy has to be
                // created.
                needsSetup = false;
                // The default proxy is checked again after the proxies above were turned off; if
                // it still reports registered it is handed to the manager and no new proxy is
                // made.
                proxyCfg = lc.getDefaultProxyConfig();
                if (proxyCfg != null && proxyCfg.isRegistered()) {
                    linphoneManager.setProxyConfig(proxyCfg);
                } else {
                    needsSetup = true;
                }

                if (needsSetup) {
                    // A new proxy is created only when the stored username is non-empty; the
                    // password is passed as stored, even empty.
                    String freeSwitch_username = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_username", "");
                    String freeSwitch_password = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_password", "");
                    if (freeSwitch_username != null && freeSwitch_username.length() > 0) {
                        String username = freeSwitch_username;
                        String domain = "sip.backend.example";
                        String password = freeSwitch_password;
                        LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(username, password, null, domain);
                        lc.clearAuthInfos();
                        lc.addAuthInfo(authInfo);

                        // Both ports are set to -1 before the transports are written back to the
                        // core.
                        LinphoneCore.Transports transports = lc.getSignalingTransportPorts();
                        transports.udp = -1;
                        transports.tcp = -1;
                        lc.setSignalingTransportPorts(transports);
                        // The identity joins the stored username and the fixed SIP domain, as in
                        // sip:1001@ followed by that domain; the registrar address is the domain
                        // alone.
                        String identity = "sip:" + username + "@" + domain;
                        domain = "sip:" + "sip.backend.example";
                        LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(domain);
                        // The registrar address uses TCP, so registration and signaling go over
                        // TCP.
                        address.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);
                        LinphoneProxyConfig prxyCfg = lc.createProxyConfig(identity, address.asStringUriOnly(), address.asStringUriOnly(), true);
                        if (prxyCfg != null) {
                            linphoneManager.setProxyConfig(prxyCfg);
                        }
                        // The new proxy is added to the core and made its default, which
                        // getDefaultProxyConfig returns on the next call.
                        lc.addProxyConfig(prxyCfg);

                        lc.setDefaultProxyConfig(prxyCfg);
                        String regId = pre.getPushNotificationRegistrationID();
                    }
                }

            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            } catch (Exception e) {


                e.printStackTrace();
            }
        }
    }


    /**
     * Reloads accounts and their rosters from the database, then starts the phone book and country
     * code loads on background threads.
     */
    public void refreshRoster() {
        // The old list object is emptied before being replaced, so anything still holding the
        // previous reference sees an empty list.
        if (accounts != null)
            accounts.clear();
        accounts = databaseBackend.getAccounts();
        for (Account account : accounts) {
            databaseBackend.readRoster(account.getRoster());
        }

        initilizePhoneBookContacts();
        initializeCountryCodeList();
    }

    /**
     * logoutAndSave sets selfStop before calling stopSelf, so a destroy that it caused skips the
     * second save; any other destroy saves and stops here, and the flag is reset afterwards.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (!selfStop) {
                logoutAndSave();
            }
            selfStop = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only between logoutAndSave calling stopSelf and the onDestroy that follows.
     */
    boolean selfStop = false;

    /**
     * When the user removes the app's task: stops the data call timer, disconnects the socket,
     * unregisters SIP with expiry 0, drops the registration task's proxies and auth, then saves
     * and stops through logoutAndSave. Each step has its own catch, so a failure does not skip the
     * later ones.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        android.util.Log.v("ConfInfo", "Stop - onTaskRemoved");
        super.onTaskRemoved(rootIntent);

        try {
            NowConferApplication.stopDataCallTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Socket socketInstance = NowConferService.getSocketInstance();


            if (socketInstance != null) {
                if (socketInstance.connected()) {
                    socketInstance.disconnect();
                    Log.v("ConfInfo Socket :", "Socket disconnected");
                }
            }
        } catch (Exception e) {

        }

        try {
            // The manager's proxy gets an expiry of 0 so the registrar drops this device's binding
            // before the app goes away.
            LinphoneProxyConfig preProxy = null;
            LinphoneManager linphoneManager = LinphoneManager.getInstance();
            if (linphoneManager != null) {
                preProxy = linphoneManager.getLinphoneProxyConfig();
            }
            if (preProxy != null) {
                preProxy.edit();
                preProxy.setExpires(0);
                preProxy.done();

            }

            // The registration task's own core has its proxies and auth cleared and registers
            // refreshed, which sends the removal to the server.
            if (LinphoneRegistrationAsyncTask.lc != null) {
                LinphoneRegistrationAsyncTask.lc.clearProxyConfigs();
                LinphoneRegistrationAsyncTask.lc.clearAuthInfos();
                LinphoneRegistrationAsyncTask.lc.refreshRegisters();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }


        logoutAndSave();
    }

    /**
     * Saves every roster, disconnects connected accounts, cancels the EventReceiver alarms and
     * stops the service. selfStop is set before stopSelf, so the onDestroy that follows does not
     * run this a second time.
     */
    public void logoutAndSave() {
        for (Account account : this.accounts) {
            databaseBackend.writeRoster(account.getRoster());
            if (account.getXmppConnection() != null) {
                disconnect(account, false);
            }
        }
        Context context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // PendingIntents match on action and component but not on extras, so these three cancels
        // hit the plain, ping and ping_check alarms from scheduleWakeupCall whatever time extra
        // they carry; request code 0 must match the one used there.
        Intent intent = new Intent(context, EventReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        alarmManager.cancel(pendingIntent);
        intent.setAction("ping");
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
        intent.setAction("ping_check");
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
        // Clearing pingIntent makes the next scheduleWakeupCall create a fresh ping alarm instead
        // of comparing against a cancelled one.
        this.pingIntent = null;
        Log.d(LOGTAG, "good bye");
        selfStop = true;
        stopSelf();
    }


    public List<Account> getAccounts() {
        return this.accounts;
    }

    /**
     * Saves the account and starts its connection without force.
     */
    public void createAccount(Account account) {
        databaseBackend.updateAccount(account);
        reconnectAccount(account, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Changes the contact's option flags only: 3 and 6 are cleared and 7 set; no request is made
     * here.
     */
    public void deleteContactOnServer(Contact contact) {
        contact.resetOption(3);
        contact.resetOption(6);
        contact.setOption(7);
        contact.getAccount();
    }

    /**
     * Runs on a new thread: disconnects any current connection, then, unless option 1 is set,
     * starts a connection thread, creating the connection if the account has none, and schedules a
     * ping_check 108 seconds later.
     */
    public void reconnectAccount(final Account account, final boolean force) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (account.getXmppConnection() != null) {
                    disconnect(account, force);
                }
                // Accounts with option 1 set are only disconnected, not restarted, matching the
                // skip in onStartCommand.
                if (!account.isOptionSet(1)) {
                    if (account.getXmppConnection() == null) {
                        account.setXmppConnection(createConnection(account));
                    }
                    Thread thread = new Thread(account.getXmppConnection());
                    thread.start();
                    scheduleWakeupCall(108, false);
                }
            }
        }).start();
    }


    /**
     * Schedules an EventReceiver alarm the given seconds ahead on the elapsed-realtime clock,
     * which keeps counting during sleep and wakes the device. ping true keeps a single ping alarm
     * in pingIntent and pendingPingIntent; ping false sets a ping_check alarm.
     */
    protected void scheduleWakeupCall(int seconds, boolean ping) {

        final long timeToWake = android.os.SystemClock.elapsedRealtime() + (seconds * 1000);
        Context context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (ping) {
            // First ping since start or since logoutAndSave: the alarm is created and its due time
            // stored in the intent's time extra.
            if (this.pingIntent == null) {
                this.pingIntent = new Intent(context, EventReceiver.class);
                this.pingIntent.setAction("ping");
                this.pingIntent.putExtra("time", timeToWake);
                this.pendingPingIntent = PendingIntent.getBroadcast(context, 0, this.pingIntent, 0);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToWake, this.pendingPingIntent);
            } else {
                // The stored alarm moves only if it has already passed or lies later than the new
                // time. With seconds 300 and a ping due in 200 s nothing changes; with one due in
                // 400 s, or one already past, it is cancelled and set for 300 s.
                final long scheduledTime = this.pingIntent.getLongExtra("time", 0);
                if (scheduledTime < SystemClock.elapsedRealtime()
                        || scheduledTime > timeToWake) {
                    this.pingIntent.putExtra("time", timeToWake);
                    alarmManager.cancel(this.pendingPingIntent);
                    this.pendingPingIntent = PendingIntent.getBroadcast(context, 0, this.pingIntent, 0);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToWake, this.pendingPingIntent);
                }
            }
        } else {
            // A PendingIntent that matches an earlier one is reused, and setting an alarm on it
            // replaces the earlier alarm, so at most one ping_check is pending.
            Intent intent = new Intent(context, EventReceiver.class);
            intent.setAction("ping_check");
            PendingIntent pendingPingCheckIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timeToWake, pendingPingCheckIntent);
        }
    }

    /**
     * Lowercases the account's resource with the default locale, stores it back and builds the
     * connection; a null account gives null.
     */
    public XmppConnection createConnection(Account account) {
        XmppConnection connection = null;
        if (account != null) {
            String domain = account.getResource().toLowerCase(Locale.getDefault());
            account.setResource(domain);
            connection = new XmppConnection(account, XmppConnectionService.this);
        }

        return connection;
    }

    /**
     * Only accounts at status 1 or -2 are disconnected; any other status does nothing, and for
     * those two the connection must already exist.
     */
    public void disconnect(Account account, boolean force) {

        if ((account.getStatus() == 1)
                || (account.getStatus() == -2)) {
            account.getXmppConnection().disconnect(force);
        }
    }

    /**
     * The app's default preferences, separate from the NOWCONFER files and the secured preferences
     * used elsewhere here.
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public SecureRandom getRNG() {
        return this.mRandom;
    }


    public PowerManager getPowerManager() {
        return this.pm;
    }


    public static interface OnActionUpdate {
        public void onActionUpdate(String phoneId, boolean newStatus);
    }

    public static interface OnConferenceConversationUpdate {
        void onConferenceConversationUpdate();
    }

    public static interface OnGroupsUpdate {
        void onGroupsUpdate();
    }

    /**
     * Implemented by the screen set through setOnContactsChangedListener and called from
     * updateContactsUi.
     */
    public static interface OnContactsUpdate {
        void onContactsUpdate();
    }

    public static interface OnConversationUpdate {
        public void onConversationUpdate();
    }

    public static interface OnRosterUpdate {
        public void onRosterUpdate();
    }

    public static interface OnAccountUpdate {
        public void onAccountUpdate();
    }

    private OnConversationUpdate mOnConversationUpdate = null;

    /**
     * Handles contact, group and account broadcasts by action. The action must be non-null,
     * because a switch on a null String throws NullPointerException; only REFRESH_CONTACTS does
     * work, through refreshContacts.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {

                case XmppConnectionService.REFRESH_CONTACTS:
                    Log.v(LOGTAG, "<-------------refreshing contacts receiver--------------->");
                    try {
                        XmppConnectionService.this.refreshContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case XmppConnectionService.REFRESH_GROUPS:
                    Log.v(LOGTAG, "<-------------refreshing groups receiver--------------->");

                    break;

                case XmppConnectionService.ACCOUNT_DELETED:
                    Log.v(LOGTAG, "<-------------deleting account receiver--------------->");

                    break;
            }
            NowConferApplication.getSecuredSharedPreferences();
        }
    };

    private OnActionUpdate mOnActionUpdate = null;
    private int convChangedListenerCount = 0;
    private int actionBarChangedListenerCount = 0;
    private OnAccountUpdate mOnAccountUpdate = null;
    private int accountChangedListenerCount = 0;
    private OnRosterUpdate mOnRosterUpdate = null;

    private boolean fetchedAllContactsDetails = false;

    /**
     * Kept with pingIntent so a later reschedule can cancel exactly the alarm set before.
     */
    private PendingIntent pendingPingIntent = null;


    /**
     * The context must be an Activity, since a dialog cannot be shown from the service's own
     * context. Only one dialog is tracked; a second call replaces the reference without closing
     * the first.
     */
    public void showProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Publishing Avatar..please wait !!");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Shared by the show, update and cancel methods and by the error path of
     * makeJsonObjectRequest.
     */
    private ProgressDialog progressDialog;

    public void updateProgressMessage(String text) {
        if (progressDialog != null) {
            progressDialog.setMessage(text);
        }

    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Application context stored in onCreate and passed to the phone book library there.
     */
    Context context;

    /**
     * Builds an account from the stored employee id, chat server and SCU value, sets options 0 and
     * 3 and the session and user id keys, inserts it at the front of the list and into the
     * database, then saves it again and connects it.
     */
    public void recreateAccount() {
        Account account = new Account(NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""), Config.getChatServer(),
                NowConferApplication.getSecuredSharedPreferences().getString("SCU", ""), "", "", "", "");


        account.setOption(0, true);
        account.setOption(3, true);
        account.setKey("session_id", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
        account.setKey("user_id", NowConferApplication.getSecuredSharedPreferences().getString("user_id", ""));
        createAccountPreLoginToXmpp(account);
        createAccount(account);
    }

    /**
     * The account goes to index 0, where the rest of this class looks for the signed-in account,
     * and is created in the database before createAccount updates it.
     */
    public void createAccountPreLoginToXmpp(Account account) {
        account.initOtrEngine(this);
        accounts.add(0, account);
        databaseBackend.createAccount(account);
    }


    /**
     * testFrom picks the mode: 1 asks for a fresh session through refreshToken and passes a good
     * reply to processLoginResponse; any other value logs out, with -1 adding logout_all and 2
     * also showing the saved push title and text, or a session-expired toast. The logout callback
     * tears down local state only after a non-empty JSON reply. Every path catches its exceptions,
     * so this never throws to the caller.
     */
    public static void performLogoutOperations(final Context mContext, final int testFrom) {
        try {

            JSONObject jsonObject = new JSONObject();
            if (testFrom == 1) {
                // A relogin already pending makes this call return without sending anything.
                if (!isReloginInProcess) {
                    isReloginInProcess = true;
                    SecuredSharedPreferences mPref = NowConferApplication.getSecuredSharedPreferences();
                    String employeeId = mPref.getString("employee_id", "");
                    String deviceToken = mPref.getString("device_token", "");
                    String mobile = mPref.getString("country_code", "") + mPref.getString("mobile_number", "");

                    try {
                        // When the current push token differs from the stored one it is saved
                        // first, so the relogin sends the latest token.
                        String instanceIdToken = MyFirebaseInstanceIDService.getDeviceToken();
                        if (instanceIdToken != null && !instanceIdToken.trim().equals("")) {
                            if (!instanceIdToken.trim().equalsIgnoreCase(deviceToken.trim())) {
                                deviceToken = instanceIdToken;
                                try {
                                    mPref.putString("device_token", deviceToken);
                                    mPref.commit();
                                } catch (Exception e) {

                                }

                            }

                        }
                    } catch (Exception e) {

                    }
                    jsonObject.put("user_agent_os", "android");
                    jsonObject.put("device_token", deviceToken);
                    VolleyRequest vr = new VolleyRequest();
                    vr.makeJsonObjectRequestRelogin(mContext, jsonObject, "refreshToken", "user/", "XmppConnectionService", new ApiResultCallback() {
                        @Override
                        public void getResult_Callback(String response, int status_code) {
                            isReloginInProcess = false;
                            // These codes end the relogin without changes; the flag above is
                            // already cleared so a later call can try again.
                            if (status_code == 410 || status_code == 303 || status_code == 400) {
                                return;
                            }
                            try {
                                JSONObject res = new JSONObject(response);
                                if (res.length() > 0) {
                                    XmppConnectionService.processLoginResponse(res, mContext);
                                }

                            } catch (Exception e) {
                                android.util.Log.e("ConfInfi", "Error", e);
                                e.printStackTrace();
                            }

                        }


                    });
                }

            } else {
                // Mode -1 asks the server to end every session of the user, not only this
                // device's.
                if (testFrom == -1) {
                    jsonObject.put("logout_all", "1");
                }

                VolleyRequest vr = new VolleyRequest();
                vr.makeJsonObjectRequestLogout(mContext, jsonObject, "logout", "user/", "XmppConnectionService", new ApiResultCallback() {
                    @Override
                    public void getResult_Callback(String response, int status_code) {
                        // The web notification about the logout is sent first, whatever the server
                        // replied.
                        boolean isSuccess = false;

                        try {
                            SecuredSharedPreferences mPref = NowConferApplication.getSecuredSharedPreferences();
                            JSONObject data = new JSONObject();
                            data.put("title", "Log out");
                            data.put("body", "You have logged out from mobile app");
                            data.put("instance_id", "");
                            data.put("user_id", mPref.getString("user_id", ""));
                            data.put("type", "5");
                            sendDataToWeb(data, mPref);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.v("ConfInfo", response);
                        // A blank response skips teardown and ends in the error toast; an empty
                        // JSON object or unparsable text returns with no toast.
                        if (response != null && !response.trim().equalsIgnoreCase("")) {

                            try {
                                JSONObject res = new JSONObject(response);
                                if (res.length() <= 0) {
                                    return;
                                }
                                String status = "";
                                if (res.has("status")) {
                                    status = res.getString("status");
                                }

                                isSuccess = true;
                                try {
                                    // The OTP screen is opened as a new task that clears the back
                                    // stack; the cast to Activity fails for a non-Activity
                                    // context, which is caught so teardown continues.
                                    Intent in = new Intent(mContext, SendOTPActivity.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    in.putExtra("splash", true);
                                    mContext.startActivity(in);
                                    try {
                                        ((Activity) mContext).finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (LinphoneRegistrationAsyncTask.lc != null) {
                                            LinphoneRegistrationAsyncTask.lc.terminateAllCalls();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isSuccess = false;
                                }

                                // Teardown runs only when the OTP screen was opened: timers,
                                // notifications, the account, preferences, socket, SIP and the
                                // static instance, each guarded so a failure does not stop the
                                // rest.
                                if (isSuccess) {
                                    try {
                                        if (NowConferApplication.timer != null) {
                                            NowConferApplication.timer.cancel();
                                        }
                                        NowConferApplication.millisecondsPending = 0;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();

                                    try {
                                        // Mode 2 shows the title and text saved from the last push
                                        // as a notification that opens the splash screen, or a
                                        // toast when either is blank.
                                        if (testFrom == 2) {
                                            String notificationTitle = MyFirebaseMessagingService.my_title;
                                            String notificationText = MyFirebaseMessagingService.my_msg;
                                            if (notificationTitle == null || notificationTitle.trim().equals("")
                                                    || notificationText == null || notificationText.trim().equals("")) {
                                                try {
                                                    SafeToast.makeText(NowConferApplication.getContext(), "Your session has expired. Please login again.", Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {

                                                Intent intent = new Intent(NowConferApplication.getContext(), SplashActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                showNotification(NowConferApplication.getContext(), notificationTitle, notificationText, intent, true, 10000, 0);
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Both branches delete the first database account; going
                                    // through the live service also disconnects it and clears its
                                    // in-memory state, while the database-only path is used when
                                    // there is no instance.
                                    if (XmppConnectionService.getInstance() != null && XmppConnectionService.getInstance().getAccounts().size() > 0) {
                                        try {
                                            DatabaseBackend db = DatabaseBackend.getInstance(mContext);
                                            Account mAcc = db.getAccounts().get(0);
                                            if (XmppConnectionService.getInstance() != null) {
                                                XmppConnectionService.getInstance().deleteAccount(mAcc);
                                            } else {
                                                db.deleteAccount(mAcc);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            DatabaseBackend db = DatabaseBackend.getInstance(mContext);

                                            if (db.getAccounts().size() > 0) {
                                                Account mAcc = db.getAccounts().get(0);
                                                if (XmppConnectionService.getInstance() != null) {
                                                    XmppConnectionService.getInstance().deleteAccount(mAcc);
                                                } else {
                                                    db.deleteAccount(mAcc);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // The preference clearing matches clearPreferences so the next
                                    // start looks like a first login.
                                    try {
                                        lc = null;
                                        try {
                                            LinphoneRegistrationAsyncTask.lc = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        NowConferApplication.getSecuredSharedPreferences().clear();
                                        SharedPreferences mSharedPrefs = mContext.getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor ed;
                                        ed = mSharedPrefs.edit();
                                        ed.clear();
                                        ed.apply();
                                        SharedPreferences mSharedPrefs1 = mContext.getSharedPreferences("NOWCONFER_EXTRA", Context.MODE_PRIVATE);
                                        ed = mSharedPrefs1.edit();
                                        ed.clear();
                                        ed.apply();
                                        mSharedPrefs1.edit().putBoolean("FirstLogin", true).apply();
                                        NowConferApplication.getSecuredSharedPreferences().putBoolean("logged_in", false);
                                    } catch (Exception e) {
                                    }

                                    Socket socketInstance = NowConferService.getSocketInstance();
                                    if (socketInstance != null) {
                                        if (socketInstance.connected()) {
                                            socketInstance.disconnect();
                                        }
                                    }

                                    NowConferService instance = NowConferService.getInstance();
                                    if (instance != null) {
                                        instance.logoutPlivo();
                                    }

                                    // Cleared so getInstance returns null until the service is
                                    // created or started again.
                                    XmppConnectionService.xmppConnectionService = null;

                                    try {

                                        LinphoneProxyConfig preProxy = null;
                                        preProxy = LinphoneManager.getInstance().getLinphoneProxyConfig();
                                        if (preProxy != null) {
                                            preProxy.edit();
                                            preProxy.setExpires(0);
                                            preProxy.done();
                                        }


                                        lc.refreshRegisters();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The Linphone service and manager are shut down after the SIP
                                    // registration was dropped above.
                                    try {
                                        LinphoneService instanceService = LinphoneService.instance();
                                        if (instanceService != null) {
                                            instanceService.onDestroyRenew();
                                        }
                                        LinphoneManager.destroy();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Resets the session id kept by VolleyRequest so later
                                        // requests do not carry the old session.
                                        VolleyRequest.SESSION_ID_INIT = "";
                                        LinphoneService.instance().stopSelf();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // Reached when the reply was blank or opening the OTP screen failed.
                            if (!isSuccess) {
                                try {
                                    SafeToast.makeText(mContext, "Error in logout!", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {

                                }

                            }

                        }
                    }


                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a refreshToken reply. Only status success with a non-blank data.session_id is used:
     * session, language and SIP fields are stored; user fields are stored and committed only with
     * a non-blank user_id, after which SIP is set up if username, password and domain are all
     * present and the user is sent to the profile or home screen. Any other status starts a mode 2
     * logout.
     */
    private static void processLoginResponse(JSONObject res, Context mContext) {
        try {

            if (res.getString("status").equalsIgnoreCase("success")) {
                JSONObject result = null;
                JSONObject userInfo = null;
                JSONObject languageSettings = null;
                JSONObject mSipDetails = null;
                boolean isFreeSwitchEnabled = false;
                if (res.has("data")) {
                    result = res.getJSONObject("data");
                }

                if (result != null && result.length() > 0) {

                    String authToken = "";
                    boolean webappId = false;
                    if (result.has("session_id")) {
                        authToken = result.getString("session_id");
                    }
                    if (result.has("webapp_enabled")) {
                        webappId = result.getBoolean("webapp_enabled");
                    }
                    // A blank session id stores nothing and navigates nowhere.
                    if (authToken != null && !authToken.trim().equalsIgnoreCase("")) {

                        SecuredSharedPreferences securePrefs = NowConferApplication.getSecuredSharedPreferences();
                        securePrefs.putString("session_id", authToken);
                        securePrefs.putBoolean("webapp_enabled", webappId);
                        if (result.has("user_data")) {
                            userInfo = result.getJSONObject("user_data");
                        }

                        if (result.has("language")) {
                            languageSettings = result.getJSONObject("language");
                        }

                        if (result.has("sip_details")) {
                            mSipDetails = result.getJSONObject("sip_details");
                        }

                        if (languageSettings != null && languageSettings.length() > 0) {
                            String language_id = "";
                            String language_name = "";

                            if (languageSettings.has("language_id")) {
                                language_id = languageSettings.getString("language_id");
                            }
                            if (languageSettings.has("language_name")) {
                                language_name = languageSettings.getString("language_name");
                            }
                            securePrefs.putString("language_id", language_id);
                            securePrefs.putString("language_name", language_name);

                        }
                        if (mSipDetails != null && mSipDetails.length() > 0) {
                            String mUsername = "";
                            String mPassword = "";
                            String mDomain = "";
                            String mUserAgent = "";

                            if (mSipDetails.has("username")) {
                                mUsername = mSipDetails.getString("username");
                            }
                            if (mSipDetails.has("password")) {
                                mPassword = mSipDetails.getString("password");
                            }
                            if (mSipDetails.has("domain")) {
                                mDomain = mSipDetails.getString("domain");
                            }
                            if (mSipDetails.has("user_agent")) {
                                mUserAgent = mSipDetails.getString("user_agent");
                            }
                            securePrefs.putString("domain", mDomain);
                            securePrefs.putString("user_agent", mUserAgent);
                            securePrefs.putString("freeswitch_username", mUsername);
                            securePrefs.putString("freeswitch_password", mPassword);
                            securePrefs.putBoolean("inFreeSwitchCall", false);
                            // SIP is enabled only when username, password and domain are all
                            // non-blank; empty values are still stored.
                            if (mUsername != null && !mUsername.trim().equalsIgnoreCase("") && mPassword != null && !mPassword.trim().equalsIgnoreCase("") && mDomain != null && !mDomain.trim().equalsIgnoreCase("")) {
                                isFreeSwitchEnabled = true;
                            }

                        }

                        if (userInfo != null && userInfo.length() > 0) {
                            String user_id = "";
                            String first_name = "";
                            String last_name = "";
                            String address_1 = "";
                            String address_2 = "";
                            String city = "";
                            String state = "";
                            String zip = "";
                            String email_id = "";
                            boolean email_verified = false;
                            String official_email_id = "";
                            boolean official_email_verified = false;
                            String profile_image = "";
                            String member_since = "";
                            String currency = "USD";
                            String enterprise_id = "";

                            if (userInfo.has("user_id")) {
                                user_id = userInfo.getString("user_id");
                            }
                            if (userInfo.has("first_name")) {
                                first_name = userInfo.getString("first_name");
                            }
                            if (userInfo.has("last_name")) {
                                last_name = userInfo.getString("last_name");
                            }
                            if (userInfo.has("address_1")) {
                                address_1 = userInfo.getString("address_1");
                            }
                            if (userInfo.has("address_2")) {
                                address_2 = userInfo.getString("address_2");
                            }
                            if (userInfo.has("city")) {
                                city = userInfo.getString("city");
                            }
                            if (userInfo.has("state")) {
                                state = userInfo.getString("state");
                            }
                            if (userInfo.has("zip")) {
                                zip = userInfo.getString("zip");
                            }
                            if (userInfo.has("email_id")) {
                                email_id = userInfo.getString("email_id");
                            }
                            if (userInfo.has("email_verified")) {
                                email_verified = userInfo.getBoolean("email_verified");
                            }
                            if (userInfo.has("official_email_id")) {
                                official_email_id = userInfo.getString("official_email_id");
                            }
                            if (userInfo.has("official_email_verified")) {
                                official_email_verified = userInfo.getBoolean("official_email_verified");
                            }
                            if (userInfo.has("profile_image")) {
                                profile_image = userInfo.getString("profile_image");
                            }
                            if (userInfo.has("member_since")) {
                                member_since = userInfo.getString("member_since");
                            }
                            if (userInfo.has("currency")) {
                                currency = userInfo.getString("currency");
                            }
                            if (userInfo.has("enterprise_id")) {
                                enterprise_id = userInfo.getString("enterprise_id");
                            }
                            // A missing or blank currency becomes USD: "" and "  " both give
                            // "USD".
                            if (currency == null || currency.trim().equals("")) {
                                currency = "USD";
                            }
                            // Without a user id none of the user fields are stored and no screen
                            // is opened.
                            if (user_id != null && !user_id.trim().equalsIgnoreCase("")) {

                                securePrefs.putString("user_id", user_id);
                                securePrefs.putString("first_name", first_name);
                                securePrefs.putString("last_name", last_name);
                                securePrefs.putString("address_1", address_1);
                                securePrefs.putString("address_2", address_2);
                                securePrefs.putString("city", city);
                                securePrefs.putString("state", state);
                                securePrefs.putString("zip", zip);

                                // The server may send the text "null" for an email; it is stored
                                // as an empty string instead.
                                if (!email_id.equalsIgnoreCase("null")) {
                                    securePrefs.putString("email_id", email_id);
                                } else {
                                    securePrefs.putString("email_id", "");
                                }
                                if (!official_email_id.equalsIgnoreCase("null")) {
                                    securePrefs.putString("official_email_id", official_email_id);
                                } else {
                                    securePrefs.putString("official_email_id", "");
                                }
                                securePrefs.putBoolean("email_verified", email_verified);
                                securePrefs.putBoolean("official_email_verified", official_email_verified);
                                securePrefs.putString("profile_image", profile_image);

                                // The mobile number comes from the stored preferences, not from
                                // this reply, and is copied to emp_mobile.
                                String phone = securePrefs.getString("mobile_number", "");

                                securePrefs.putString("employee_name", first_name);
                                securePrefs.putString("session_id", authToken);
                                securePrefs.putString("employee_id", user_id);
                                securePrefs.putBoolean("num_verified", true);

                                securePrefs.putString("EMAIL_ID", email_id);
                                securePrefs.putString("BUSINESS_EMAIL_ID", official_email_id);
                                securePrefs.putString("emp_mobile", phone);

                                securePrefs.putBoolean("pstnEnabled", true);
                                securePrefs.putString("member_since", member_since);

                                securePrefs.putString("idp_privilege", "y");
                                securePrefs.putString("currency", currency);
                                // A blank enterprise id or the text "null" is stored as empty.
                                if (enterprise_id != null && !enterprise_id.trim().equalsIgnoreCase("") && !enterprise_id.trim().equalsIgnoreCase("null")) {
                                    securePrefs.putString("enterprise_id", enterprise_id);
                                } else {
                                    securePrefs.putString("enterprise_id", "");
                                }
                                // Commits all values put above in one write before SIP setup and
                                // navigation read them.
                                securePrefs.commit();

                                // SIP setup needs a live service instance; without one it is left
                                // to onCreate, which starts it when credentials are stored.
                                if (isFreeSwitchEnabled) {

                                    try {

                                        XmppConnectionService instance = XmppConnectionService.getInstance();
                                        if (instance != null) {
                                            Socket socketInstance = NowConferService.getSocketInstance();
                                            instance.setupLinphone();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                try {
                                    // A blank first name, or the text "null", sends the user to
                                    // the profile screen to fill it in; otherwise the home screen
                                    // opens, both as a new task that clears the back stack.
                                    if (first_name == null || first_name.trim().equalsIgnoreCase("") || first_name.trim().equalsIgnoreCase("null")) {
                                        Intent i = new Intent();
                                        i.setClass(mContext, ProfileActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mContext.startActivity(i);
                                    } else {

                                        Intent mintent = new Intent(mContext, NowConferHome.class);
                                        mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mContext.startActivity(mintent);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }

            } else {
                performLogoutOperations(NowConferApplication.getContext(), 2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts a notification on channel-01 that opens intent when tapped, and wakes the screen for
     * up to 10 seconds if it is off. It is shown only when isLocal is true; requestCode is its
     * notification id.
     */
    private static void showNotification(Context context, String title, String text, Intent intent, boolean isLocal, int requestCode, long hideTime) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification needs a channel; creating one that already exists does
        // not add another.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(NowConferApplication.getContext(), 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | Intent.FILL_IN_DATA);
        String channelId = "channel-01";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(Config.getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(false)
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentIntent(resultPendingIntent)
                        .setTicker(title + " " + text);
        if (isLocal) {
            // The notification id is requestCode, so a later call with the same code, such as the
            // 10000 used by logout, replaces the earlier one.
            notificationManager.notify(requestCode /* ID of notification */, notificationBuilder.build());
            try {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = pm.isScreenOn();

                // Both wake locks are acquired with a 10000 ms timeout, so they release themselves
                // after 10 seconds.
                if (!isScreenOn) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                    wl.acquire(10000);
                    PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                    wl_cpu.acquire(10000);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Emits data on webNotifications only when a server socket id is stored and the socket exists
     * and is connected; otherwise nothing is sent and no error is reported.
     */
    public static void sendDataToWeb(JSONObject data, SecuredSharedPreferences mPref) {
        try {
            if (data != null && data.length() > 0) {
                String socketId = mPref.getString("server_socket_id", "");
                String session_id = Config.getSessionId();
                String user_id = mPref.getString("user_id", "");
                String mobile = mPref.getString("country_code", "") + mPref.getString("mobile_number", "");

                if (socketId != null && !socketId.trim().equals("")) {
                    Socket mSocket = NowConferService.getSocketInstance();
                    if (mSocket != null) {
                        if (mSocket.connected()) {
                            JSONObject sendData = new JSONObject();
                            sendData.put("data", data);
                            sendData.put("socketId", socketId);
                            sendData.put("user_id", user_id);
                            sendData.put("session_id", session_id);
                            sendData.put("user_agent", "0");
                            sendData.put("user_agent_os", "android");
                            sendData.put("mobile_number", mobile);
                            mSocket.emit("webNotifications", sendData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    /**
     * Used by onCreate and processLoginResponse; it only starts registration through
     * startLinphone.
     */
    public void setupLinphone() {
        startLinphone();
    }

    /**
     * Waits on its own thread until LinphoneService reports ready, then posts Bluetooth setup to
     * mHandler.
     */
    private class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            // Polls every 30 ms; an interrupt ends the thread with a RuntimeException.
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // Nothing is posted when mHandler is null, and mServiceThread is then left set.
            if (null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // initialize BluetoothManager
                        if (Version.sdkAboveOrEqual(11)) {

                            // Bluetooth setup runs only on SDK level 11 or later.
                            BluetoothManager.getInstance().initBluetooth();
                        }
                    }
                });
                mServiceThread = null;
            }
        }
    }

    private void mergePhoneContactsWithRoster() {
    }

}
