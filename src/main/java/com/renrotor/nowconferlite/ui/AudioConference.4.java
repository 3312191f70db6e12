package com.renrotor.nowconferlite.ui;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conference screen that keeps two participant lists, on call and off call, in step with socket
 * events for a single conference instance. Handlers work on copies of onCallMap and offCallMap and
 * then replace each field in one assignment, so neither map is edited in place. The copies are
 * shallow: Contact objects are shared, so a status or mute flag changed on an entry of a copy is
 * already visible through the current map before the swap.
 */
public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {
    private TextView txtTrying;
    RecyclerView recyclerViewOnCall;
    RecyclerView recyclerViewOffCall;
    TextView txtCallme;
    TextView txtStartConference;
    TextView txtSpeaker;
    TextView txtMuteUnmute;
    TextView txtHangup;
    private SecuredSharedPreferences sp;
    ArrayList<Contact> onCallParticipants;
    ArrayList<Contact> offCallParticipants;
    /**
     * Both maps are keyed by member id. A moderator's key is "m_" plus their user id; anyone
     * else's is their participant id. Each handler that puts a key in one map also removes it from
     * the other, so a participant appears in only one of the two lists.
     */
    HashMap<String, Contact> onCallMap;
    HashMap<String, Contact> offCallMap;
    private ModelConferenceParams.ModelParticipantInfo myinfo;
    private Contact modelOrganiser;
    private ModelConferenceParams modelConference;
    AdapterMembersOffCall OffCallAdapter;
    private AdapterMembersOnCall membersAdapter;
    String organizerUUID;
    Socket mSocket;
    String freeswitch_ip;
    private String employeeId;
    String instanceIdInit;
    boolean hasConferenceStarted;
    boolean allowFreeswitchIp;
    private HashMap<String, String> hashUinqueIdsWithInitialConnectedOn;
    public Contact modelLoginUser;
    public static boolean isTimerRunning = false;

    /**
     * Registers the five socket listeners that drive this screen. The emitter keeps every listener
     * registered for an event, so each call adds another full set, and calling this twice makes
     * every event run its handler twice. Handlers run on the socket client's thread, not the main
     * thread, which is why the list swaps are posted with runOnUiThread.
     */
    private void makeSocketConnectionsOn() {
        try {
            // Waits 200 ms on the calling thread first. An interrupt is ignored and registration
            // still goes ahead.
            Thread.sleep(200);
        } catch (Exception ex) {

        }


        // Without a socket, nothing is registered and no later event updates this screen.
        if (mSocket != null) {

            // The payload is the bare conference id as a string. Only a non-blank id that matches
            // instanceIdInit, with surrounding spaces ignored on both sides, triggers getConfInfo
            // for that id. Anything else is dropped, including a payload whose cast to String
            // fails.
            mSocket.on("confDisconnected", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    final String confId;
                    try {
                        if (args != null) {
                            if (args.length > 0) {
                                confId = (String) args[0];
                                if (confId != null) {
                                    if (!confId.trim().equals("")) {
                                        if (instanceIdInit != null) {
                                            if (!instanceIdInit.trim().equals("")) {
                                                if (confId.trim().equals(instanceIdInit.trim())) {
                                                    getConfInfo(confId.trim());
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });
            // A participant is being dialled. The entry is looked up in the off-call map under up
            // to three keys, and the one found is placed in the off-call list with status
            // "trying". The on-call map is not searched, so a participant only present there is
            // not affected.
            mSocket.on("dialParticipantDialling", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // A missing argument or a payload that is not a JSONObject throws here.
                        // The catch at the end prints it and the event is dropped.
                        JSONObject json = (JSONObject) args[0];
                        if (json != null) {
                            if (json.length() > 0) {

                                String instance_id;
                                if (json.has("instance_id")) {
                                    // Missing fields default to "". On Android, getString also
                                    // returns a JSON number as its text, so numeric ids compare as
                                    // strings below.
                                    instance_id = json.getString("instance_id");
                                } else {
                                    instance_id = "";
                                }
                                String participant_id;
                                if (json.has("participant_id")) {
                                    participant_id = json.getString("participant_id");
                                } else {
                                    participant_id = "";
                                }
                                if (json.has("call_status_id")) {
                                    json.getString("call_status_id");
                                }

                                if (json.has("moderator_flag")) {
                                    json.getString("moderator_flag");
                                }

                                final String user_id;
                                if (json.has("user_id")) {
                                    user_id = json.getString("user_id");
                                } else {
                                    user_id = "";
                                }

                                if (instance_id != null) {
                                    if (!instance_id.trim().equals("")) {
                                        // The literal text "null", in any case, counts as no
                                        // instance, the same as a blank one.
                                        if (!instance_id.trim().equalsIgnoreCase("null")) {


                                            if (instanceIdInit != null) {
                                                if (!instanceIdInit.trim().equals("")) {


                                                    // Matching here ignores case as well as surrounding
                                                    // spaces.
                                                    if (instance_id.trim().equalsIgnoreCase(instanceIdInit.trim())) {

                                                        Contact updateModel = null;
                                                        // The lookups and moves below run on these copies on
                                                        // the socket thread. The fields themselves are
                                                        // reassigned only inside the UI-thread runnable.
                                                        final HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                                                        final HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                                                        offCallMapTemp.putAll(offCallMap);
                                                        onCallMapTemp.putAll(onCallMap);
                                                        // Lookup order is the participant id as given, then
                                                        // "m_" plus it, then "m_" plus user_id. For a
                                                        // moderator with participant id 17 and user id 42,
                                                        // stored as "m_42", the first two miss and the third
                                                        // hits. When a later key hits, participant_id is
                                                        // rewritten to that key, so the put and remove below
                                                        // act on the entry that was found.
                                                        if (offCallMapTemp.size() > 0 && offCallMapTemp.containsKey(participant_id)) {
                                                            updateModel = offCallMapTemp.get(participant_id);
                                                        } else {
                                                            String key1 = "m_" + participant_id;
                                                            if (offCallMapTemp.size() > 0 && offCallMapTemp.containsKey(key1)) {
                                                                updateModel = offCallMapTemp.get(key1);
                                                                participant_id = key1;
                                                            } else {
                                                                String key2 = "m_" + user_id;
                                                                if (offCallMapTemp.size() > 0 && offCallMapTemp.containsKey(key2)) {
                                                                    updateModel = offCallMapTemp.get(key2);
                                                                    participant_id = key2;
                                                                } else {
                                                                    // No list entry matched. confInfo and callEvents
                                                                    // keep the login user out of both maps, so the login
                                                                    // user is recognised here only through the member id
                                                                    // confInfo stored in their added_by. For them the
                                                                    // screen switches to the "trying" view and hides the
                                                                    // call-me, start, speaker, hang-up and mute
                                                                    // controls.
                                                                    if (modelLoginUser != null) {
                                                                        if (modelLoginUser.getAdded_by() != null) {
                                                                            if (modelLoginUser.getAdded_by().trim().equalsIgnoreCase(participant_id.trim())) {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        txtTrying.setVisibility(View.VISIBLE);
                                                                                        txtCallme.setVisibility(View.GONE);
                                                                                        txtStartConference.setVisibility(View.GONE);

                                                                                        txtSpeaker.setVisibility(View.GONE);
                                                                                        txtHangup.setVisibility(View.GONE);
                                                                                        txtMuteUnmute.setVisibility(View.GONE);

                                                                                    }
                                                                                });

                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Without a matched entry nothing else changes: not
                                                        // hasConferenceStarted, not the maps, not the lists.
                                                        if (updateModel != null) {


                                                            // updateModel is the shared Contact, so this status
                                                            // is visible through the current off-call map even
                                                            // before the swap.
                                                            updateModel.status = "trying";
                                                            hasConferenceStarted = true;
                                                            // The put goes under the key that was found, so the
                                                            // entry stays under its existing key rather than
                                                            // being duplicated.
                                                            offCallMapTemp.put(participant_id, updateModel);


                                                            // Removing the same key from the on-call copy keeps
                                                            // the entry in one list only.
                                                            if (onCallMapTemp.size() > 0) {
                                                                if (onCallMapTemp.containsKey(participant_id)) {
                                                                    onCallMapTemp.remove(participant_id);
                                                                }
                                                            }
                                                            final ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                                                            final ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                                                            offCallParticipantsTemp.clear();
                                                            onCallParticipantsTemp.clear();
                                                            if (offCallMapTemp.size() > 0) {
                                                                for (Contact value : offCallMapTemp.values()) {
                                                                    offCallParticipantsTemp.add(value);
                                                                }
                                                            }
                                                            if (onCallMapTemp.size() > 0) {
                                                                for (Contact value : onCallMapTemp.values()) {
                                                                    onCallParticipantsTemp.add(value);
                                                                }
                                                            }
                                                            // Maps, sorted lists and fresh adapters are all set
                                                            // on the UI thread. The start option is passed
                                                            // false, as after every single-participant event.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    onCallMap = onCallMapTemp;
                                                                    offCallMap = offCallMapTemp;

                                                                    if (offCallParticipantsTemp != null) {
                                                                        sortArrayList(offCallParticipantsTemp);
                                                                        try {
                                                                            Thread.sleep(200);
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                        offCallParticipants = offCallParticipantsTemp;
                                                                        // A new adapter is built for each swap rather than
                                                                        // handing the new list to the old one.
                                                                        OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                        recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                        OffCallAdapter.notifyDataSetChanged();
                                                                    }
                                                                    if (onCallParticipantsTemp != null) {
                                                                        sortArrayList(onCallParticipantsTemp);
                                                                        try {
                                                                            Thread.sleep(200);
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                        onCallParticipants = onCallParticipantsTemp;
                                                                        membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                        recyclerViewOnCall.setAdapter(membersAdapter);
                                                                        membersAdapter.notifyDataSetChanged();
                                                                    }
                                                                    refreshOptions(false);
                                                                }
                                                            });

                                                        }


                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Full conference snapshot. It is applied on top of copies of the current maps. Every
            // entry in details is added or moved, but a participant already in a map and absent
            // from details stays where it was. A snapshot therefore never shrinks either list.
            mSocket.on("confInfo", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // This stays true when details is absent or empty, or when parsing throws.
                    // Only a non-empty participant list turns it off.
                    boolean enableStartButton = true;
                    final ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                    final ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                    final HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                    final HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                    offCallMapTemp.putAll(offCallMap);
                    onCallMapTemp.putAll(onCallMap);


                    try {


                        // Created on first use so that the conference id and organiser fields
                        // below have an object to go into.
                        if (modelConference == null) {
                            modelConference = new ModelConferenceParams();
                        }
                        JSONObject json = (JSONObject) args[0];

                        android.util.Log.v("ConfInfo Info Audio", json.toString());

                        if (json != null) {
                            if (json.length() > 0) {
                                String id;
                                if (json.has("instance_id")) {
                                    id = json.getString("instance_id");
                                } else {
                                    id = "";
                                }
                                String status;
                                if (json.has("status")) {
                                    status = json.getString("status");
                                } else {
                                    status = "";
                                }
                                String name;
                                if (json.has("name")) {
                                    name = json.getString("name");
                                } else {
                                    name = "";
                                }
                                JSONArray details = null;
                                if (json.has("details")) {
                                    json.getString("details");
                                    details = json.getJSONArray("details");

                                }


                                if (id != null) {

                                    if (instanceIdInit != null) {

                                        if (!id.trim().equalsIgnoreCase("")) {
                                            if (!instanceIdInit.trim().equalsIgnoreCase("")) {
                                                if (id.trim().equals(instanceIdInit)) {

                                                    boolean hasFinished = false;
                                                    if (status != null) {
                                                        try {
                                                            // Conference status "3" is the completed state, the
                                                            // same code mapped to "completed" further down. It
                                                            // counts as finished only when details lists no
                                                            // participants. With entries still listed, it is
                                                            // applied as an ordinary snapshot.
                                                            if (status.trim().equals("3")) {
                                                                if (details == null || details.length() == 0) {
                                                                    hasFinished = true;
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                SafeToast.makeText(AudioConference.this, AudioConference.this.getResources().getString(R.string.conference_ended), 0).show();
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                    // The timer stop and flag reset run on the socket
                                                                    // thread right after the toast is posted. They do
                                                                    // not wait for the toast, and they come before
                                                                    // onBackPressed.
                                                                    NowConferApplication.stopDataCallTimer();
                                                                    isTimerRunning = false;
                                                                    onBackPressed();
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }

                                                    }

                                                    // Once the conference is finished, participant
                                                    // parsing is skipped. Execution still reaches the
                                                    // list rebuild after the outer try, which reassigns
                                                    // the unchanged copies and calls refreshOptions with
                                                    // true.
                                                    if (!hasFinished) {
                                                        try {
                                                            // The server address is taken only when
                                                            // allowFreeswitchIp is set. A snapshot without the
                                                            // key then clears it to "".
                                                            if (allowFreeswitchIp) {
                                                                String fs;
                                                                if (json.has("freeswitch_ip")) {
                                                                    fs = json.getString("freeswitch_ip");
                                                                } else {
                                                                    fs = "";
                                                                }
                                                                freeswitch_ip = fs;
                                                            }

                                                            // The outer try wraps this whole loop, so an
                                                            // exception on one entry stops all later entries.
                                                            // Entries already applied to the copies are kept and
                                                            // are still swapped in below.
                                                            if (details != null) {
                                                                if (details.length() > 0) {

                                                                    // a participant list keeps the start option off
                                                                    enableStartButton = false;
                                                                    offCallParticipantsTemp.clear();
                                                                    onCallParticipantsTemp.clear();
                                                                    for (int i = 0; i < details.length(); i++) {
                                                                        JSONObject jsonB = details.getJSONObject(i);
                                                                        if (jsonB != null) {
                                                                            if (jsonB.length() > 0) {
                                                                                String participant_id;
                                                                                if (jsonB.has("participant_id")) {
                                                                                    participant_id = jsonB.getString("participant_id");
                                                                                } else {
                                                                                    participant_id = "";
                                                                                }
                                                                                String mobile_no;
                                                                                if (jsonB.has("mobile_no")) {
                                                                                    mobile_no = jsonB.getString("mobile_no");
                                                                                } else {
                                                                                    mobile_no = "";
                                                                                }
                                                                                String email_id;
                                                                                if (jsonB.has("email_id")) {
                                                                                    email_id = jsonB.getString("email_id");
                                                                                } else {
                                                                                    email_id = "";
                                                                                }
                                                                                String name1;
                                                                                if (jsonB.has("name")) {
                                                                                    name1 = jsonB.getString("name");
                                                                                } else {
                                                                                    name1 = "";
                                                                                }
                                                                                String call_status_id;
                                                                                if (jsonB.has("call_status_id")) {
                                                                                    call_status_id = jsonB.getString("call_status_id");
                                                                                } else {
                                                                                    call_status_id = "";
                                                                                }
                                                                                if (jsonB.has("member_id")) {
                                                                                    jsonB.getString("member_id");
                                                                                }
                                                                                String uuid;
                                                                                if (jsonB.has("uuid")) {
                                                                                    uuid = jsonB.getString("uuid");
                                                                                } else {
                                                                                    uuid = "";
                                                                                }
                                                                                String moderator_flag;
                                                                                if (jsonB.has("moderator_flag")) {
                                                                                    moderator_flag = jsonB.getString("moderator_flag");
                                                                                } else {
                                                                                    moderator_flag = "";
                                                                                }
                                                                                String user_id;
                                                                                if (jsonB.has("user_id")) {
                                                                                    user_id = jsonB.getString("user_id").trim();
                                                                                } else {
                                                                                    user_id = "";
                                                                                }
                                                                                String dataOrPstn;

                                                                                if (jsonB.has("data_pstn")) {
                                                                                    dataOrPstn = jsonB.getString("data_pstn").trim();
                                                                                } else {
                                                                                    // With no data_pstn field the participant counts as
                                                                                    // connected over data. Any value other than "1" is
                                                                                    // shown as PSTN.
                                                                                    dataOrPstn = "1";
                                                                                }
                                                                                modelConference._id = id;
                                                                                // moderators are keyed by "m_" + user id
                                                                                String member_id = (moderator_flag.equals("1") ? "m_" + user_id : participant_id);
                                                                                // Example: moderator_flag "1" with user_id "42"
                                                                                // gives "m_42", while any other flag with
                                                                                // participant_id "17" gives "17". The contact's
                                                                                // added_by holds this key, and the map updates below
                                                                                // use it.
                                                                                Contact contact = null;
                                                                                boolean loginUser = false;
                                                                                try {
                                                                                    contact = new Contact(mobile_no, name1, uuid, 1);
                                                                                    contact.setAvatar(uuid);
                                                                                    contact.setEmail_id(email_id);
                                                                                    contact.setMobile(mobile_no);
                                                                                    contact.isBeingTried = false;
                                                                                    contact.setAdded_by(member_id);
                                                                                    contact.setCompanyName(participant_id);
                                                                                    // Each snapshot or event overwrites the mobile
                                                                                    // number stored for this uuid.
                                                                                    hashUinqueIdsWithInitialConnectedOn.put(uuid, mobile_no);
                                                                                    contact.isSpeakerOn = false;
                                                                                    contact.setUser_id(user_id);
                                                                                    // Call status codes are "2" joined, "5" joined and
                                                                                    // muted, "1" trying, "3" no answer and "4"
                                                                                    // completed. Any other value leaves the status the
                                                                                    // constructor set. Only "2" and "5" put a
                                                                                    // participant in the on-call list. Every other code,
                                                                                    // including unknown ones, puts them in the off-call
                                                                                    // list.
                                                                                    if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        contact.status = "joined";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                                                        contact.status = "trying";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                                                        contact.status = "noanswer";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                                        contact.status = "completed";
                                                                                    }

                                                                                    if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        contact.isMuted = true;
                                                                                    } else {
                                                                                        contact.isMuted = false;
                                                                                    }
                                                                                    // The login user is the entry whose user_id matches
                                                                                    // the stored employee_id, ignoring case. That entry
                                                                                    // updates modelLoginUser and is removed from both
                                                                                    // lists rather than shown in them.
                                                                                    if (user_id.equalsIgnoreCase(sp.getString("employee_id", ""))) {

                                                                                        // emp_id and added_by both receive the member id,
                                                                                        // for example "m_42" for a moderator with user id
                                                                                        // 42. muteEvents and dialParticipantDialling use
                                                                                        // these to recognise the login user.
                                                                                        modelLoginUser.setEmp_id(member_id);
                                                                                        modelLoginUser.setAvatar(uuid);
                                                                                        modelLoginUser.setUser_id(user_id);
                                                                                        modelLoginUser.setMobile(mobile_no);
                                                                                        modelLoginUser.setAdded_by(member_id);
                                                                                        modelLoginUser.setCompanyName(participant_id);
                                                                                        employeeId = member_id;
                                                                                        // myinfo receives the conference status, not the
                                                                                        // participant's call status.
                                                                                        myinfo = new ModelConferenceParams.ModelParticipantInfo(mobile_no, uuid, name1, status, "");
                                                                                        loginUser = true;
                                                                                        SecuredSharedPreferences savedPrefs = NowConferApplication.getSecuredSharedPreferences();
                                                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            modelLoginUser.status = "joined";
                                                                                            hasConferenceStarted = true;
                                                                                            // ongoing_instance_id is set while the login user is
                                                                                            // joined. The "1", "3" and "4" branches clear it
                                                                                            // only while it still names this conference, so a
                                                                                            // record for another conference is kept.
                                                                                            savedPrefs.putString("ongoing_instance_id", id);
                                                                                            savedPrefs.commit();
                                                                                        } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                                                            modelLoginUser.status = "trying";
                                                                                            hasConferenceStarted = true;
                                                                                            if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(id)) {
                                                                                                savedPrefs.putString("ongoing_instance_id", "");
                                                                                                savedPrefs.commit();
                                                                                            }
                                                                                        } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                                                            if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(id)) {
                                                                                                savedPrefs.putString("ongoing_instance_id", "");
                                                                                                savedPrefs.commit();
                                                                                            }
                                                                                            modelLoginUser.status = "noanswer";
                                                                                            hasConferenceStarted = true;
                                                                                        } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                                            if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(id)) {
                                                                                                savedPrefs.putString("ongoing_instance_id", "");
                                                                                                savedPrefs.commit();
                                                                                            }
                                                                                            hasConferenceStarted = true;
                                                                                            modelLoginUser.status = "completed";
                                                                                            if (status.equalsIgnoreCase("4")) {
                                                                                            }
                                                                                        }
                                                                                        // hasConferenceStarted becomes true for any call
                                                                                        // status the login user has in the snapshot, known
                                                                                        // code or not.
                                                                                        if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            modelLoginUser.isMuted = true;
                                                                                            hasConferenceStarted = true;
                                                                                        } else {
                                                                                            modelLoginUser.isMuted = false;
                                                                                            hasConferenceStarted = true;
                                                                                        }
                                                                                        if (dataOrPstn.equalsIgnoreCase("1")) {
                                                                                            modelLoginUser.isConnectedOn = "Data";
                                                                                        } else {
                                                                                            modelLoginUser.isConnectedOn = "PSTN";
                                                                                        }
                                                                                    }
                                                                                } catch (Exception ex) {
                                                                                    ex.printStackTrace();
                                                                                }

                                                                                // A moderator entry also fills the conference's
                                                                                // organiser name, organiser id and title, and
                                                                                // updates modelOrganiser. With more than one
                                                                                // moderator in details, the last one wins.
                                                                                if (moderator_flag.trim().equalsIgnoreCase("1")) {

                                                                                    modelConference.organizer_name = name1;
                                                                                    modelConference.organizer_id = member_id;
                                                                                    modelConference.conference_name = name;

                                                                                    modelOrganiser.setDisplayName(modelConference.organizer_name);


                                                                                    modelOrganiser.setEmp_id(modelConference.organizer_id);
                                                                                    modelOrganiser.isConnectedOn = "Data";
                                                                                    modelOrganiser.setMobile(mobile_no);
                                                                                    modelOrganiser.setUser_id(user_id);
                                                                                    modelOrganiser.setCompanyName(participant_id);
                                                                                    // The organiser's status changes only for the joined
                                                                                    // codes and "4". Codes "1" and "3" keep the previous
                                                                                    // value.
                                                                                    if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        modelOrganiser.status = "joined";
                                                                                    } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                                        modelOrganiser.status = "completed";
                                                                                    }

                                                                                    if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                        modelOrganiser.isMuted = true;

                                                                                    } else {
                                                                                        modelOrganiser.isMuted = false;
                                                                                    }
                                                                                    organizerUUID = uuid;
                                                                                    modelConference.status = "";
                                                                                    // Conference status codes are "1" scheduled, "2"
                                                                                    // cancelled, "3" completed and "4" ongoing. Anything
                                                                                    // else leaves the empty string set just above.
                                                                                    if (status.trim().equalsIgnoreCase("1")) {
                                                                                        modelConference.status = "scheduled";
                                                                                    } else if (status.trim().equalsIgnoreCase("2")) {
                                                                                        modelConference.status = "cancelled";
                                                                                    } else if (status.trim().equalsIgnoreCase("3")) {
                                                                                        modelConference.status = "completed";
                                                                                    } else if (status.trim().equalsIgnoreCase("4")) {
                                                                                        modelConference.status = "ongoing";
                                                                                    }


                                                                                    if (dataOrPstn.equalsIgnoreCase("1")) {
                                                                                        modelOrganiser.isConnectedOn = "Data";
                                                                                    } else {
                                                                                        modelOrganiser.isConnectedOn = "PSTN";
                                                                                    }
                                                                                    // Map placement is the same for moderators and
                                                                                    // everyone else. Only the organiser bookkeeping
                                                                                    // above differs.
                                                                                    if (!loginUser) {
                                                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        } else {
                                                                                            offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        // The login user is removed from both copies under
                                                                                        // their member id and is not added to either.
                                                                                        if (loginUser) {
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    if (!loginUser) {
                                                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                                            onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        } else {
                                                                                            offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        if (loginUser) {
                                                                                            if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                offCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                            if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                                                onCallMapTemp.remove(contact.getAdded_by());

                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }


                                                                            }
                                                                        }

                                                                    }

                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }


                                                    }


                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        enableStartButton = true;
                    }

                    // The lists are rebuilt from the copies even when the snapshot named another
                    // conference or failed to parse. In that case the current entries are only
                    // re-sorted and reassigned.
                    offCallParticipantsTemp.clear();
                    onCallParticipantsTemp.clear();


                    if (offCallMapTemp.size() > 0) {
                        for (Contact model : offCallMapTemp.values()) {
                            offCallParticipantsTemp.add(model);
                        }
                    }
                    if (onCallMapTemp.size() > 0) {
                        for (Contact model : onCallMapTemp.values()) {
                            onCallParticipantsTemp.add(model);
                        }
                    }


                    sortArrayList(offCallParticipantsTemp);
                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    offCallMap = offCallMapTemp;
                    offCallParticipants = offCallParticipantsTemp;
                    OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                    OffCallAdapter.notifyDataSetChanged();


                    sortArrayList(onCallParticipantsTemp);

                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    onCallMap = onCallMapTemp;
                    onCallParticipants = onCallParticipantsTemp;
                    membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                    membersAdapter.notifyDataSetChanged();

                    // The start option is enabled unless a non-empty participant list was reached
                    // without an exception first.
                    refreshOptions(enableStartButton);

                }
            });
            // Status change for one participant. Unlike confInfo, it never closes the screen. A
            // completed status only moves the entry or, for the login user, clears stored state.
            mSocket.on("callEvents", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject json = (JSONObject) args[0];
                        if (json != null) {
                            if (json.length() > 0) {


                                {
                                    // This runs for every non-empty event, before the conference
                                    // check below.
                                    checkIfServiceIsRunningOrNot();

                                    android.util.Log.v("ConfInfo Events", json.toString());
                                    String participant_id;
                                    if (json.has("participant_id")) {
                                        participant_id = json.getString("participant_id");
                                    } else {
                                        participant_id = "";
                                    }
                                    String mobile_no;
                                    if (json.has("mobile_no")) {
                                        mobile_no = json.getString("mobile_no");
                                    } else {
                                        mobile_no = "";
                                    }
                                    String email_id;
                                    if (json.has("email_id")) {
                                        email_id = json.getString("email_id");
                                    } else {
                                        email_id = "";
                                    }
                                    String name;
                                    if (json.has("name")) {
                                        name = json.getString("name");
                                    } else {
                                        name = "";
                                    }
                                    String call_status_id;
                                    if (json.has("call_status_id")) {
                                        call_status_id = json.getString("call_status_id");
                                    } else {
                                        call_status_id = "";
                                    }
                                    if (json.has("member_id")) {
                                        json.getString("member_id");
                                    }
                                    String uuid;
                                    if (json.has("uuid")) {
                                        uuid = json.getString("uuid");
                                    } else {
                                        uuid = "";
                                    }
                                    String moderator_flag;
                                    if (json.has("moderator_flag")) {
                                        moderator_flag = json.getString("moderator_flag");
                                    } else {
                                        moderator_flag = "";
                                    }
                                    String user_id;
                                    if (json.has("user_id")) {
                                        user_id = json.getString("user_id").trim();
                                    } else {
                                        user_id = "";
                                    }
                                    String dataOrPstn;
                                    if (json.has("data_pstn")) {
                                        dataOrPstn = json.getString("data_pstn").trim();
                                    } else {
                                        dataOrPstn = "1";
                                    }
                                    String instance_id;
                                    if (json.has("instance_id")) {
                                        instance_id = json.getString("instance_id").trim();
                                    } else {
                                        instance_id = "";
                                    }

                                    // moderators are keyed by "m_" + user id
                                    String member_id;
                                    if (moderator_flag.equalsIgnoreCase("1")) {
                                        member_id = "m_" + user_id;
                                    } else {
                                        member_id = participant_id;
                                    }

                                    // The target conference is the "instanceId" intent extra,
                                    // replaced by modelConference._id once that is non-blank. With
                                    // neither available, the event is dropped.
                                    String confId_intent = getIntent().getStringExtra("instanceId");
                                    if (modelConference != null) {
                                        if (modelConference._id != null) {
                                            if (!modelConference._id.trim().equalsIgnoreCase("")) {
                                                confId_intent = modelConference._id;
                                            }
                                        }
                                    }
                                    if (confId_intent == null) {
                                        return;
                                    }


                                    if (!confId_intent.trim().equalsIgnoreCase("")) {
                                        if (instance_id != null) {
                                            if (!instance_id.trim().equalsIgnoreCase("")) {

                                                // Matching is exact after trimming, with case
                                                // significant.
                                                if (instance_id.trim().equals(confId_intent.trim())) {
                                                    HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                                                    onCallMapTemp.putAll(onCallMap);
                                                    HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                                                    offCallMapTemp.putAll(offCallMap);


                                                    // Keeps the stored conference id equal to the id of
                                                    // the event that matched.
                                                    modelConference._id = instance_id;
                                                    boolean loginUser = false;
                                                    Contact contact = null;
                                                    try {
                                                        contact = new Contact(mobile_no, name, uuid, 1);
                                                        contact.setMobile(mobile_no);
                                                        contact.setAvatar(uuid);
                                                        contact.setEmail_id(email_id);
                                                        contact.isBeingTried = false;
                                                        contact.setAdded_by(member_id);
                                                        contact.setUser_id(user_id);
                                                        contact.setCompanyName(participant_id);
                                                        // The latest mobile number for this uuid replaces
                                                        // the one confInfo stored.
                                                        hashUinqueIdsWithInitialConnectedOn.put(uuid, mobile_no);


                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                            contact.status = "joined";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                            contact.status = "trying";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                            contact.status = "noanswer";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                            contact.status = "completed";
                                                        }

                                                        if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                            contact.isMuted = true;
                                                        } else {
                                                            contact.isMuted = false;
                                                        }
                                                        // Unlike confInfo, this path does not touch the
                                                        // login user's emp_id or added_by, so their member
                                                        // id always comes from the last confInfo.
                                                        if (user_id.equalsIgnoreCase(sp.getString("employee_id", ""))) {
                                                            modelLoginUser.setAvatar(uuid);
                                                            modelLoginUser.setUser_id(user_id);

                                                            modelLoginUser.setMobile(mobile_no);
                                                            modelLoginUser.setCompanyName(participant_id);
                                                            loginUser = true;
                                                            SecuredSharedPreferences savedPrefs = NowConferApplication.getSecuredSharedPreferences();
                                                            // Read once before the status branches. Codes "3"
                                                            // and "4" clear accepted_conf_id when it names this
                                                            // conference.
                                                            String confId = savedPrefs.getString("accepted_conf_id", "");


                                                            if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                modelLoginUser.status = "joined";
                                                                hasConferenceStarted = true;
                                                                savedPrefs.putString("ongoing_instance_id", instance_id);
                                                                savedPrefs.commit();
                                                            } else if (call_status_id.trim().equalsIgnoreCase("1")) {
                                                                modelLoginUser.status = "trying";
                                                                hasConferenceStarted = true;
                                                                if (savedPrefs.getString("ongoing_instance_id", "").trim().equals(instance_id)) {
                                                                    savedPrefs.putString("ongoing_instance_id", "");
                                                                    savedPrefs.commit();
                                                                }
                                                            } else if (call_status_id.trim().equalsIgnoreCase("3")) {
                                                                modelLoginUser.status = "noanswer";
                                                                hasConferenceStarted = true;
                                                                String temp = savedPrefs.getString("ongoing_instance_id", "");
                                                                if (confId != null) {
                                                                    if (!confId.trim().equals("")) {
                                                                        if (instance_id != null) {
                                                                            if (instance_id.trim().equals(confId.trim())) {
                                                                                NowConferApplication.getSecuredSharedPreferences().putString("accepted_conf_id", "");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (temp.trim().equals(instance_id)) {
                                                                    savedPrefs.putString("ongoing_instance_id", "");
                                                                    savedPrefs.commit();
                                                                }

                                                            } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                                modelLoginUser.status = "completed";
                                                                hasConferenceStarted = true;
                                                                String temp = savedPrefs.getString("ongoing_instance_id", "");
                                                                if (confId != null) {
                                                                    if (!confId.trim().equals("")) {
                                                                        if (instance_id != null) {
                                                                            if (instance_id.trim().equals(confId.trim())) {
                                                                                NowConferApplication.getSecuredSharedPreferences().putString("accepted_conf_id", "");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (temp.trim().equals(instance_id)) {
                                                                    savedPrefs.putString("ongoing_instance_id", "");
                                                                    savedPrefs.commit();
                                                                }

                                                                // A completed status for the login user also removes
                                                                // the start time stored under this instance id in
                                                                // the "start_time" preferences.
                                                                try {
                                                                    final SharedPreferences sharedPreferences = getSharedPreferences("start_time", MODE_PRIVATE);
                                                                    if (sharedPreferences.contains(instance_id)) {
                                                                        sharedPreferences.edit().remove(instance_id).commit();
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }


                                                            if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                                modelLoginUser.isMuted = true;
                                                                hasConferenceStarted = true;
                                                            } else {
                                                                modelLoginUser.isMuted = false;
                                                                hasConferenceStarted = true;
                                                            }
                                                            if (dataOrPstn.equalsIgnoreCase("1")) {
                                                                modelLoginUser.isConnectedOn = "Data";
                                                            } else {
                                                                modelLoginUser.isConnectedOn = "PSTN";
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    // Organiser name, emp id and the conference fields
                                                    // are not touched here. Only confInfo sets them.
                                                    if (moderator_flag.trim().equalsIgnoreCase("1")) {

                                                        modelOrganiser.setUser_id(user_id);
                                                        modelOrganiser.setMobile(mobile_no);
                                                        modelOrganiser.setCompanyName(participant_id);

                                                        if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                            modelOrganiser.status = "joined";
                                                        } else if (call_status_id.trim().equalsIgnoreCase("4")) {
                                                            modelOrganiser.status = "completed";
                                                        }
                                                        if (call_status_id.trim().equalsIgnoreCase("5")) {
                                                            modelOrganiser.isMuted = true;

                                                        } else {
                                                            modelOrganiser.isMuted = false;
                                                        }

                                                        if (dataOrPstn.equalsIgnoreCase("1")) {
                                                            modelOrganiser.isConnectedOn = "Data";
                                                        } else {
                                                            modelOrganiser.isConnectedOn = "PSTN";
                                                        }
                                                        organizerUUID = uuid;

                                                        // The moderator and non-moderator branches place
                                                        // entries in the maps the same way. The only
                                                        // difference is the speaker_conference reset further
                                                        // down, which the moderator branch lacks.
                                                        if (!loginUser) {
                                                            if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            } else {
                                                                offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        } else {
                                                            if (loginUser) {
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (!loginUser) {
                                                            if (call_status_id.trim().equalsIgnoreCase("2") || call_status_id.trim().equalsIgnoreCase("5")) {
                                                                onCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            } else {
                                                                offCallMapTemp.put(contact.getAdded_by(), contact);
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        } else {
                                                            if (loginUser) {
                                                                // Only a non-moderator login user reaching status
                                                                // "4" resets speaker_conference. The moderator
                                                                // branch above removes the login user's entries
                                                                // without it.
                                                                if (call_status_id.trim().equals("4")) {
                                                                    try {
                                                                        SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
                                                                        preferences.putString("speaker_conference", "");
                                                                        preferences.commit();
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                                if (offCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    offCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                                if (onCallMapTemp.containsKey(contact.getAdded_by())) {
                                                                    onCallMapTemp.remove(contact.getAdded_by());

                                                                }
                                                            }
                                                        }
                                                    }
                                                    ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                                                    ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                                                    offCallParticipantsTemp.clear();
                                                    onCallParticipantsTemp.clear();
                                                    if (offCallMapTemp.size() > 0) {
                                                        for (Contact value : offCallMapTemp.values()) {
                                                            offCallParticipantsTemp.add(value);
                                                        }
                                                    }
                                                    if (onCallMapTemp.size() > 0) {
                                                        for (Contact value : onCallMapTemp.values()) {
                                                            onCallParticipantsTemp.add(value);
                                                        }
                                                    }

                                                    // Final aliases of the new collections, captured by
                                                    // the runnable below.
                                                    final ArrayList<Contact> offCallParticipantsTemp1 = offCallParticipantsTemp;
                                                    final ArrayList<Contact> onCallParticipantsTemp1 = onCallParticipantsTemp;
                                                    final HashMap<String, Contact> onCallMapTemp1 = onCallMapTemp;
                                                    final HashMap<String, Contact> offCallMapTemp1 = offCallMapTemp;
                                                    // Same UI-thread swap as for a dialled participant,
                                                    // with the start option off.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (offCallParticipantsTemp1 != null) {
                                                                sortArrayList(offCallParticipantsTemp1);
                                                                try {
                                                                    Thread.sleep(200);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                offCallMap = offCallMapTemp1;
                                                                offCallParticipants = offCallParticipantsTemp1;
                                                                OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                OffCallAdapter.notifyDataSetChanged();
                                                            }

                                                            if (onCallParticipantsTemp1 != null) {
                                                                sortArrayList(onCallParticipantsTemp1);
                                                                try {
                                                                    Thread.sleep(200);
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                onCallMap = onCallMapTemp1;
                                                                onCallParticipants = onCallParticipantsTemp1;
                                                                membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                recyclerViewOnCall.setAdapter(membersAdapter);
                                                                membersAdapter.notifyDataSetChanged();
                                                            }

                                                            refreshOptions(false);
                                                        }
                                                    });


                                                }


                                            }
                                        }
                                    }


                                }


                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Mute state change for one participant. type "1" mutes and any other value unmutes.
            // With no type field, the event is treated as a mute.
            mSocket.on("muteEvents", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject json = (JSONObject) args[0];
                        if (json != null) {
                            if (json.length() > 0) {


                                String type;
                                if (json.has("type")) {
                                    type = json.getString("type");
                                } else {
                                    type = "1";
                                }

                                String instance_id;
                                if (json.has("instance_id")) {
                                    instance_id = json.getString("instance_id");

                                } else {
                                    instance_id = "";
                                }

                                if (json.has("id")) {
                                    json.getString("id");
                                }
                                String conference_participant_id;
                                if (json.has("conference_participant_id")) {
                                    conference_participant_id = json.getString("conference_participant_id");
                                } else {
                                    conference_participant_id = "";
                                }
                                if (instance_id != null) {
                                    if (!instance_id.trim().equalsIgnoreCase("")) {
                                        if (instanceIdInit != null) {
                                            if (!instanceIdInit.trim().equalsIgnoreCase("")) {
                                                // Instance ids are compared exactly as sent, without
                                                // trimming.
                                                if (instance_id.equals(instanceIdInit)) {

                                                    final ArrayList<Contact> onCallParticipantsTemp = new ArrayList<>();
                                                    final ArrayList<Contact> offCallParticipantsTemp = new ArrayList<>();
                                                    final HashMap<String, Contact> onCallMapTemp = new HashMap<>();
                                                    final HashMap<String, Contact> offCallMapTemp = new HashMap<>();
                                                    onCallMapTemp.putAll(onCallMap);
                                                    offCallMapTemp.putAll(offCallMap);
                                                    // The first attempt treats the id as a plain on-call
                                                    // key, the form used for non-moderators. A found
                                                    // entry also updates modelLoginUser and
                                                    // modelOrganiser when their user id equals the
                                                    // entry's user id.
                                                    if (onCallMapTemp.size() > 0 && onCallMapTemp.containsKey(conference_participant_id)) {
                                                        Contact contact = onCallMapTemp.get(conference_participant_id);
                                                        // An entry with no user id is left unchanged and
                                                        // nothing is redrawn.
                                                        if (contact.getUser_id() != null) {
                                                            if (!contact.getUser_id().trim().equalsIgnoreCase("")) {
                                                                if (modelLoginUser.getUser_id() != null) {
                                                                    if (!modelLoginUser.getUser_id().trim().equalsIgnoreCase("")) {
                                                                        if (contact.getUser_id().equals(modelLoginUser.getUser_id())) {
                                                                            if (type.equals("1")) {
                                                                                modelLoginUser.isMuted = true;
                                                                            } else {
                                                                                modelLoginUser.isMuted = false;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (modelOrganiser.getUser_id() != null) {
                                                                    if (!modelOrganiser.getUser_id().trim().equals("")) {
                                                                        if (contact.getUser_id().equals(modelOrganiser.getUser_id())) {
                                                                            if (type.equals("1")) {
                                                                                modelOrganiser.isMuted = true;
                                                                            } else {
                                                                                modelOrganiser.isMuted = false;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // This flips the shared Contact, so the change is
                                                                // visible through the current on-call map before the
                                                                // swap.
                                                                if (type.equals("1")) {
                                                                    contact.isMuted = true;
                                                                } else {
                                                                    contact.isMuted = false;
                                                                }
                                                                onCallMapTemp.put(conference_participant_id, contact);
                                                                onCallParticipantsTemp.clear();
                                                                offCallParticipantsTemp.clear();
                                                                if (offCallMapTemp.size() > 0) {
                                                                    for (Contact value : offCallMapTemp.values()) {
                                                                        offCallParticipantsTemp.add(value);
                                                                    }
                                                                }
                                                                if (onCallMapTemp.size() > 0) {
                                                                    for (Contact value : onCallMapTemp.values()) {
                                                                        onCallParticipantsTemp.add(value);
                                                                    }
                                                                }
                                                                // The swap goes through the UI thread.
                                                                // refreshOptions runs here and again after the
                                                                // branch.
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        if (offCallParticipantsTemp != null) {
                                                                            sortArrayList(offCallParticipantsTemp);
                                                                            try {
                                                                                Thread.sleep(200);
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                            offCallMap = offCallMapTemp;
                                                                            offCallParticipants = offCallParticipantsTemp;
                                                                            OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                            recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                            OffCallAdapter.notifyDataSetChanged();
                                                                        }

                                                                        if (onCallParticipantsTemp != null) {
                                                                            sortArrayList(onCallParticipantsTemp);
                                                                            try {
                                                                                Thread.sleep(200);
                                                                            } catch (Exception ex) {
                                                                                ex.printStackTrace();
                                                                            }
                                                                            onCallMap = onCallMapTemp;
                                                                            onCallParticipants = onCallParticipantsTemp;
                                                                            membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                            recyclerViewOnCall.setAdapter(membersAdapter);
                                                                            membersAdapter.notifyDataSetChanged();
                                                                        }

                                                                        refreshOptions(false);

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    } else {
                                                        // The id is not a plain on-call key. The login user
                                                        // is matched by emp_id, and the organiser by the
                                                        // participant id kept in their companyName.
                                                        if (modelLoginUser.getEmp_id() != null) {
                                                            if (!modelLoginUser.getEmp_id().trim().equalsIgnoreCase("")) {
                                                                if (conference_participant_id.equals(modelLoginUser.getEmp_id())) {
                                                                    if (type.equals("1")) {
                                                                        modelLoginUser.isMuted = true;
                                                                    } else {
                                                                        modelLoginUser.isMuted = false;
                                                                    }

                                                                }
                                                            }
                                                        }
                                                        if (modelOrganiser.getCompanyName() != null) {
                                                            if (!modelOrganiser.getCompanyName().trim().equalsIgnoreCase("")) {
                                                                if (modelOrganiser.getCompanyName().equalsIgnoreCase(conference_participant_id)) {
                                                                    if (type.equalsIgnoreCase("1")) {
                                                                        modelOrganiser.isMuted = true;
                                                                    } else {
                                                                        modelOrganiser.isMuted = false;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Moderator key form: an id of "42" gives "m_42".
                                                        String key1 = "m_" + conference_participant_id;
                                                        if (onCallMapTemp.size() > 0) {
                                                            if (onCallMapTemp.containsKey(key1)) {


                                                                // The entry is mutated in place, as in the plain-key
                                                                // case. refreshOptions for this path runs only after
                                                                // the branch.
                                                                Contact contact = onCallMapTemp.get(key1);
                                                                if (contact.getUser_id() != null) {
                                                                    if (!contact.getUser_id().trim().equalsIgnoreCase("")) {
                                                                        if (type.equals("1")) {
                                                                            contact.isMuted = true;
                                                                        } else {
                                                                            contact.isMuted = false;
                                                                        }
                                                                        onCallMapTemp.put(key1, contact);
                                                                        onCallParticipantsTemp.clear();
                                                                        offCallParticipantsTemp.clear();
                                                                        if (offCallMapTemp.size() > 0) {
                                                                            for (Contact value : offCallMapTemp.values()) {
                                                                                offCallParticipantsTemp.add(value);
                                                                            }
                                                                        }
                                                                        if (onCallMapTemp.size() > 0) {
                                                                            for (Contact value : onCallMapTemp.values()) {
                                                                                onCallParticipantsTemp.add(value);
                                                                            }
                                                                        }
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                if (offCallParticipantsTemp != null) {
                                                                                    sortArrayList(offCallParticipantsTemp);
                                                                                    try {
                                                                                        Thread.sleep(200);
                                                                                    } catch (Exception ex) {
                                                                                        ex.printStackTrace();
                                                                                    }
                                                                                    offCallMap = offCallMapTemp;
                                                                                    offCallParticipants = offCallParticipantsTemp;
                                                                                    OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                                    recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                                    OffCallAdapter.notifyDataSetChanged();
                                                                                }

                                                                                if (onCallParticipantsTemp != null) {
                                                                                    sortArrayList(onCallParticipantsTemp);
                                                                                    try {
                                                                                        Thread.sleep(200);
                                                                                    } catch (Exception ex) {
                                                                                        ex.printStackTrace();
                                                                                    }
                                                                                    onCallMap = onCallMapTemp;
                                                                                    onCallParticipants = onCallParticipantsTemp;
                                                                                    membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                                    recyclerViewOnCall.setAdapter(membersAdapter);
                                                                                    membersAdapter.notifyDataSetChanged();
                                                                                }


                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            } else {
                                                                // Neither key is in the on-call map. When the id is
                                                                // the organiser's participant id, the entry is
                                                                // looked up under the organiser's emp id instead. A
                                                                // moderator with participant id 17 and user id 42 is
                                                                // stored as "m_42", so a mute event for "17" lands
                                                                // on "m_42".
                                                                try {
                                                                    String modEmpId = modelOrganiser.getEmp_id();
                                                                    if (modelOrganiser.getCompanyName() != null) {
                                                                        if (!modelOrganiser.getCompanyName().trim().equalsIgnoreCase("")) {
                                                                            if (conference_participant_id.equalsIgnoreCase(modelOrganiser.getCompanyName())) {
                                                                                if (onCallMapTemp.size() > 0) {
                                                                                    if (onCallMapTemp.containsKey(modEmpId)) {
                                                                                        Contact contact = onCallMapTemp.get(modEmpId);
                                                                                        if (contact.getUser_id() != null) {
                                                                                            if (!contact.getUser_id().trim().equalsIgnoreCase("")) {
                                                                                                if (type.equals("1")) {
                                                                                                    contact.isMuted = true;
                                                                                                } else {
                                                                                                    contact.isMuted = false;
                                                                                                }
                                                                                                onCallMapTemp.put(modEmpId, contact);
                                                                                                onCallParticipantsTemp.clear();
                                                                                                offCallParticipantsTemp.clear();
                                                                                                if (offCallMapTemp.size() > 0) {
                                                                                                    for (Contact value : offCallMapTemp.values()) {
                                                                                                        offCallParticipantsTemp.add(value);
                                                                                                    }
                                                                                                }
                                                                                                if (onCallMapTemp.size() > 0) {
                                                                                                    for (Contact value : onCallMapTemp.values()) {
                                                                                                        onCallParticipantsTemp.add(value);
                                                                                                    }
                                                                                                }
                                                                                                runOnUiThread(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {

                                                                                                        if (offCallParticipantsTemp != null) {
                                                                                                            sortArrayList(offCallParticipantsTemp);
                                                                                                            try {
                                                                                                                Thread.sleep(200);
                                                                                                            } catch (Exception ex) {
                                                                                                                ex.printStackTrace();
                                                                                                            }
                                                                                                            offCallMap = offCallMapTemp;
                                                                                                            offCallParticipants = offCallParticipantsTemp;
                                                                                                            OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
                                                                                                            recyclerViewOffCall.setAdapter(OffCallAdapter);
                                                                                                            OffCallAdapter.notifyDataSetChanged();
                                                                                                        }

                                                                                                        if (onCallParticipantsTemp != null) {
                                                                                                            sortArrayList(onCallParticipantsTemp);
                                                                                                            try {
                                                                                                                Thread.sleep(200);
                                                                                                            } catch (Exception ex) {
                                                                                                                ex.printStackTrace();
                                                                                                            }
                                                                                                            onCallMap = onCallMapTemp;
                                                                                                            onCallParticipants = onCallParticipantsTemp;
                                                                                                            membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
                                                                                                            recyclerViewOnCall.setAdapter(membersAdapter);
                                                                                                            membersAdapter.notifyDataSetChanged();
                                                                                                        }


                                                                                                    }
                                                                                                });
                                                                                            }
                                                                                        }

                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }


                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                        // This also matches the organiser when the event id
                                                        // is their user id and their emp id has the "m_"
                                                        // form, whether or not an entry was found above.
                                                        if (modelOrganiser.getEmp_id() != null) {
                                                            if (!modelOrganiser.getEmp_id().trim().equals("")) {
                                                                if (key1.equals(modelOrganiser.getEmp_id())) {
                                                                    if (type.equals("1")) {
                                                                        modelOrganiser.isMuted = true;
                                                                    } else {
                                                                        modelOrganiser.isMuted = false;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Same check for the login user, whose emp id
                                                        // confInfo set to their member id.
                                                        if (modelLoginUser.getEmp_id() != null) {
                                                            if (!modelLoginUser.getEmp_id().trim().equalsIgnoreCase("")) {
                                                                if (key1.equals(modelLoginUser.getEmp_id())) {
                                                                    if (type.equals("1")) {
                                                                        modelLoginUser.isMuted = true;
                                                                    } else {
                                                                        modelLoginUser.isMuted = false;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Runs for every mute event that matches this
                                                    // conference, even when no list entry changed.
                                                    refreshOptions(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }


    }


}
