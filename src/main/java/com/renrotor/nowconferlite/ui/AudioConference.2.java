package com.renrotor.nowconferlite.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.ModelSelectedContacts;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.uinew.ContactsActivity;
import com.renrotor.nowconferlite.uinew.ContactsActivityEnterprise;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.DividerItemDecoration;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VerticalSpaceItemDecoration;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import io.socket.client.Socket;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Screen for a running audio conference. Participants are split into on-call and off-call lists
 * with matching maps, and a radio group switches which list is shown.
 */
public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {
    public static boolean isRunning;
    private AdapterMembersOnCall membersAdapter;
    AdapterMembersOffCall OffCallAdapter;
    public Contact modelLoginUser;
    ArrayList<Contact> onCallParticipants;
    ArrayList<Contact> offCallParticipants;
    Socket mSocket;
    ImageView imgAddContact, imgNoParticipants;
    TextView txtConnectedOn, txtUserName, txtHangup, txtHeader, txtMuteUnmute;
    TextView txtSpeaker, txtCallDuration, txtStartConference, txtCallme;
    RecyclerView recyclerViewOnCall, recyclerViewOffCall;
    private SecuredSharedPreferences sp;
    private String employeeId;
    private Contact modelOrganiser;
    private ModelConferenceParams modelConference;
    private RadioButton radioOnCall;
    private RadioButton radioOffCall;
    Button btnMuteAll, btnEndConference;
    RadioGroup radioGroup;
    View layoutMuteHangupConference;
    private TextView txtTrying, txtStatus;
    HashMap<String, Contact> onCallMap;
    HashMap<String, Contact> offCallMap;
    String instanceIdInit;

    ApiResultCallback callbackAddParticipant;
    String organizer_id_detected;
    ArrayList<ModelSelectedContacts> conferenceParticipants;
    BroadcastReceiver socketDisconnected;
    String conferenceNameDetected;
    boolean isNewIntentCalled;
    boolean callConfInfo;
    BroadcastReceiver socketConnected;
    BroadcastReceiver updateTimerReceiver, exitOnCallPage;
    BroadcastReceiver audioEmitReceiver;

    /**
     * Puts the audio manager into in-call mode, then mirrors the current speakerphone state into
     * modelLoginUser and the speaker label and icon. Any failure is only logged and leaves the
     * label unchanged.
     */
    private void checkSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            modelLoginUser.isSpeakerOn = audioManager.isSpeakerphoneOn();
            if (modelLoginUser.isSpeakerOn) {
                txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_withsolidbg), null, null);
                txtSpeaker.setText("Speaker On");
            } else {
                txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                txtSpeaker.setText("Speaker");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        isNewIntentCalled = true;

        try {
            // Lists are reset and reloaded only when nothing is loaded yet or the incoming
            // instance id differs, ignoring case. A repeat intent for the same conference keeps
            // the current lists. A missing extra also counts as different, because
            // equalsIgnoreCase(null) is false.
            if (modelConference == null || !modelConference._id.equalsIgnoreCase(intent.getStringExtra("instanceId"))) {
                callConfInfo = true;
                onCallParticipants = new ArrayList<>();
                offCallParticipants = new ArrayList<>();
                onCallMap = new HashMap<>();
                offCallMap = new HashMap<>();
                // The adapters still point at the old lists until showOnCallParticipants or
                // showOffCallParticipants builds new ones, so the stale rows are cleared here.
                recyclerViewOnCall.removeAllViewsInLayout();
                recyclerViewOffCall.removeAllViewsInLayout();
                makeConferencesRequestById(intent.getStringExtra("instanceId"), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_conference);

        // Keeps the display awake for as long as the call screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSocket = NowConferService.getSocketInstance();
        isRunning = true;
        setStatusBarGradiant(this);
        sp = NowConferApplication.getSecuredSharedPreferences();
        employeeId = sp.getString("employee_id", "");
        modelOrganiser = new Contact("", "");
        // The logged-in user is built from stored name and id, and both fall back to empty strings
        // when absent.
        modelLoginUser = new Contact(sp.getString("employee_name", ""), sp.getString("employee_id", ""));
        recyclerViewOnCall = (RecyclerView) findViewById(R.id.recyclerViewOnCall);
        recyclerViewOffCall = (RecyclerView) findViewById(R.id.recyclerViewOffCall);
        txtConnectedOn = (TextView) findViewById(R.id.txtConnectedOn);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtHangup = (TextView) findViewById(R.id.txtHangup);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtSpeaker = (TextView) findViewById(R.id.txtSpeaker);
        txtMuteUnmute = (TextView) findViewById(R.id.txtMuteUnmute);
        txtCallme = (TextView) findViewById(R.id.txtCallme);
        txtCallDuration = (TextView) findViewById(R.id.txtCallDuration);
        txtStartConference = (TextView) findViewById(R.id.txtStartConference);
        layoutMuteHangupConference = findViewById(R.id.layoutMuteHangupConference);
        txtTrying = (TextView) findViewById(R.id.txtTrying);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        btnMuteAll = (Button) findViewById(R.id.btnMuteAll);
        imgNoParticipants = (ImageView) findViewById(R.id.imgNoParticipants);
        btnEndConference = (Button) findViewById(R.id.btnEndConference);
        txtHangup.setOnClickListener(this);
        btnMuteAll.setOnClickListener(this);
        txtSpeaker.setOnClickListener(this);
        btnEndConference.setOnClickListener(this);

        txtMuteUnmute.setOnClickListener(this);
        imgAddContact = (ImageView) findViewById(R.id.imgAddContact);
        imgAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivityPermissionDispatcher.showContactsWithCheck(AudioConference.this);
            }
        });

        txtCallme.setOnClickListener(this);
        txtStartConference.setOnClickListener(this);
        txtUserName.setText(sp.getString("employee_name", ""));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AudioConference.this.onBackPressed();
            }
        });

        // Both lists use a one-column grid, so rows stack vertically like a linear list.
        NpaGridLayoutManager manager = new NpaGridLayoutManager(this, 1);
        NpaGridLayoutManager managerOffCall = new NpaGridLayoutManager(this, 1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AudioConference.this);

        recyclerViewOnCall.setLayoutManager(manager);
        linearLayoutManager = new LinearLayoutManager(AudioConference.this);
        DividerItemDecoration dividerItemDecoration = null;
        dividerItemDecoration = new DividerItemDecoration(
                recyclerViewOnCall.getContext());
        // Each list gets its own spacing and divider decoration. Adding them again would stack
        // extra spacing.
        recyclerViewOnCall.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerViewOnCall.addItemDecoration(dividerItemDecoration);

        recyclerViewOffCall.setLayoutManager(managerOffCall);
        dividerItemDecoration = null;
        dividerItemDecoration = new DividerItemDecoration(
                recyclerViewOffCall.getContext());
        recyclerViewOffCall.addItemDecoration(new VerticalSpaceItemDecoration(4));
        recyclerViewOffCall.addItemDecoration(dividerItemDecoration);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
        recyclerViewOnCall.setAdapter(membersAdapter);

        OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
        recyclerViewOffCall.setAdapter(OffCallAdapter);

        String instanceID = getIntent().getStringExtra("instanceId");
        organizer_id_detected = getIntent().getStringExtra("organizer_id_detected");
        conferenceNameDetected = getIntent().getStringExtra("conferenceNameDetected");

        if (conferenceNameDetected != null && !conferenceNameDetected.trim().equals("")) {
            txtHeader.setText(conferenceNameDetected);
        }

        // Kept so the conference can be reloaded and participants added to it after returning from
        // the contacts screen.
        instanceIdInit = instanceID;
        makeConferencesRequestById(instanceID, false);

        radioOnCall = (RadioButton) findViewById(R.id.radioOnCall);
        radioOffCall = (RadioButton) findViewById(R.id.radioOffCall);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both branches refresh the radio labels before swapping the visible list. A label
                // failure is logged and does not stop the swap.
                if (checkedId == R.id.radioOnCall) {

                    try {
                        updateRadioButtonText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showOnCallParticipants();

                } else {
                    try {
                        updateRadioButtonText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showOffCallParticipants();
                }
            }
        });

        updateRadioButtonText();

        registerReceiver(updateTimerReceiver, new IntentFilter("confTimeUpdate"));
        registerReceiver(audioEmitReceiver, new IntentFilter("audio_call_emit"));
        registerReceiver(exitOnCallPage, new IntentFilter("exit_instance_on_call"));
        registerReceiver(socketConnected, new IntentFilter("socket_connected"));
        registerReceiver(socketDisconnected, new IntentFilter("socket_disconnected"));

        // setOnClickListener replaces the listener set earlier on imgAddContact, so taps go only
        // to selectParticipants.
        imgAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectParticipants();
            }
        });

        // Loads the device phone book off the main thread, and only when the service has none
        // cached yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppConnectionService service = XmppConnectionService.getInstance();
                    if (service != null) {

                        // Getting the contacts list of device.
                        if (service.getPhoneBook() != null) {
                            new ConcurrentHashMap<>(service.getPhoneBook());
                        } else {
                            service.getPhoneBookContacts();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


        try {
            // A registration task always runs first. The check below reads the static core right
            // after execute, so it sees the state before that task has finished.
            LinphoneRegistrationAsyncTask rat = new LinphoneRegistrationAsyncTask();
            rat.execute(new JSONObject());

            // Register again unless a default proxy config is already registered.
            boolean isRegistered = false;
            if (LinphoneRegistrationAsyncTask.lc != null) {
                final LinphoneProxyConfig config = LinphoneRegistrationAsyncTask.lc.getDefaultProxyConfig();
                if (config != null && config.isRegistered()) {
                    isRegistered = true;
                }
            }
            if (!isRegistered) {
                try {
                    LinphoneRegistrationAsyncTask rat1 = new LinphoneRegistrationAsyncTask();
                    rat1.execute(new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                LinphoneRegistrationAsyncTask rat = new LinphoneRegistrationAsyncTask();
                rat.execute(new JSONObject());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // This handler is process-wide and replaces any earlier default, so uncaught exceptions on
        // threads without their own handler are only logged.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                android.util.Log.e("Error",e.getMessage());
            }
        });
    }

    /**
     * An empty list shows the off-call placeholder and hides both lists. Otherwise a fresh adapter
     * is bound on every switch.
     */
    private void showOffCallParticipants() {
        if (offCallParticipants.size() == 0) {
            imgNoParticipants.setVisibility(View.VISIBLE);
            imgNoParticipants.setImageResource(R.drawable.no_part_off_call);

            recyclerViewOnCall.setVisibility(View.GONE);
            recyclerViewOffCall.setVisibility(View.GONE);
        } else {
            imgNoParticipants.setVisibility(View.GONE);

            recyclerViewOnCall.setVisibility(View.GONE);
            recyclerViewOffCall.setVisibility(View.VISIBLE);

            try {
                // The sleep blocks the calling thread, which is the UI thread when called from the
                // radio listener.
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }

            OffCallAdapter = new AdapterMembersOffCall(AudioConference.this, offCallParticipants);
            recyclerViewOffCall.setAdapter(OffCallAdapter);
            OffCallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of showOffCallParticipants for the on-call list, with its own placeholder image.
     */
    private void showOnCallParticipants() {
        if (onCallParticipants.size() == 0) {
            imgNoParticipants.setVisibility(View.VISIBLE);
            imgNoParticipants.setImageResource(R.drawable.no_part_on_call);

            recyclerViewOnCall.setVisibility(View.GONE);
            recyclerViewOffCall.setVisibility(View.GONE);

        } else {
            imgNoParticipants.setVisibility(View.GONE);
            recyclerViewOnCall.setVisibility(View.VISIBLE);
            recyclerViewOffCall.setVisibility(View.GONE);


            try {
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }

            membersAdapter = new AdapterMembersOnCall(AudioConference.this, onCallParticipants);
            recyclerViewOnCall.setAdapter(membersAdapter);
            membersAdapter.notifyDataSetChanged();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches startActivityForResult in getParticipantInfo. Result code 1 is
        // the only result handled.
        if (requestCode == 2 && resultCode == 1) {
            try {

                // Reloads conference info only while the socket is connected and an instance id
                // was received at creation.
                if (mSocket != null && mSocket.connected()) {

                    if (instanceIdInit != null && !instanceIdInit.trim().equalsIgnoreCase("")) {
                        callConfInfo = true;
                        makeConferencesRequestById(instanceIdInit, false);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Waits one second on a background thread before sending the add request, so the
                // reload above is issued first.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                        try {
                            ArrayList<ParticipantInfo> selectedContacts = data.getParcelableArrayListExtra(Config.Participants);
                            if (selectedContacts != null && selectedContacts.size() > 0) {


                                try {

                                    showProgressDialog();

                                    JSONObject jsonObject = new JSONObject();

                                    JSONArray participantInfoArray = prepareParticipantInfo(selectedContacts);
                                    // The request is sent only if at least one participant entry
                                    // was built.
                                    if (participantInfoArray != null && participantInfoArray.length() > 0) {
                                        jsonObject.put("conference_instance_id", instanceIdInit);
                                        jsonObject.put("add_participant_info", participantInfoArray);
                                        jsonObject.put("timezone", Config.getSystemTimeZoneName());
                                        new VolleyRequest().makeJsonObjectRequestOTP(AudioConference.this, jsonObject, "addParticipants", "conference/", "AudioConference", callbackAddParticipant);

                                    }
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                hideProgressDialog();
                e.printStackTrace();
            }


        }
    }

    /**
     * Builds the add-participant payload. Null entries are skipped, a null mobile number or email
     * becomes "", and one leading plus is removed, e.g. "+15550100" becomes "15550100". An entry
     * that fails JSON building is dropped while the rest are kept. The method never returns null;
     * empty input gives an empty array.
     */
    private JSONArray prepareParticipantInfo(List<ParticipantInfo> participantList) {
        JSONArray array = new JSONArray();
        try {

            for (ParticipantInfo element : participantList) {
                String mobileNumber;
                if (element != null) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        if (element.getMobileNumber() != null) {
                            mobileNumber = element.getMobileNumber();
                        } else {
                            mobileNumber = "";
                        }

                        if (mobileNumber.startsWith("+")) {
                            mobileNumber = mobileNumber.substring(1);
                        }
                        jsonObj.put("participant_name", element.getName());
                        jsonObj.put("mobile_number", mobileNumber);
                        jsonObj.put("email_id", element.getEmailId() != null ? element.getEmailId() : "");
                        array.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    private void selectParticipants() {
        // Adding participants is possible only while the add icon is visible.
        if (imgAddContact.getVisibility() == View.VISIBLE) {
            getParticipantInfo();
        }
    }

    private void getParticipantInfo() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Off-call contacts come first, then on-call. A contact present in both lists is
                // added twice.
                List<Contact> allAddedContacts = new ArrayList<>();
                if (offCallParticipants != null && offCallParticipants.size() > 0) {
                    allAddedContacts.addAll(offCallParticipants);
                }
                if (onCallParticipants != null && onCallParticipants.size() > 0) {
                    allAddedContacts.addAll(onCallParticipants);
                }
                ArrayList<ParticipantInfo> participantInfoList = new ArrayList<>();
                if (allAddedContacts.size() > 0) {
                    for (Contact element : allAddedContacts) {
                        if (element != null) {
                            ParticipantInfo participantInfo = new ParticipantInfo();
                            participantInfo.setName(element.getDisplayName());
                            String emailId = element.getEmail_id();
                            try {
                                // Email ids may arrive URL-encoded. If decoding throws, only "%40"
                                // is turned back into "@".
                                emailId = URLDecoder.decode(element.getEmail_id(), "UTF-8");
                            } catch (Exception e) {
                                if (emailId.contains("%40")) {
                                    emailId = emailId.replaceAll("%40", "@");
                                }
                            }
                            participantInfo.setEmailId(emailId);
                            participantInfo.setMobileNumber(element.getMobile());
                            participantInfo.setParticipantId(element.getUser_id());
                            participantInfoList.add(participantInfo);
                        }
                    }
                }
                ArrayList<ParticipantInfo> arrayList = new ArrayList<>();
                if (participantInfoList.size() > 0) {
                    HashMap<Integer, ParticipantInfo> contactsMap = new HashMap<>();
                    // Keys start at 1 and follow list order.
                    int index = 0;
                    for (ParticipantInfo element : participantInfoList) {
                        index++;
                        contactsMap.put(Integer.valueOf(index), element);
                    }
                    HashMap<Integer, ParticipantInfo> updatedContacts = mapContactsWithIds(contactsMap);
                    if (updatedContacts != null && updatedContacts.size() > 0) {
                        for (int id : updatedContacts.keySet()) {
                            arrayList.add(updatedContacts.get(id));
                        }
                    } else {
                        updatedContacts.putAll(contactsMap);
                        arrayList = participantInfoList;
                    }
                    hideProgressDialog();
                }
                String enterprise_id = sp.getString("enterprise_id", "");
                Intent intent = null;
                // An empty, blank or literal "null" enterprise id selects the personal contacts
                // screen. Any other value selects the enterprise one.
                if (enterprise_id == null || enterprise_id.trim().equalsIgnoreCase("") || enterprise_id.trim().equalsIgnoreCase("null")) {
                    intent = new Intent(AudioConference.this, ContactsActivity.class);
                } else {
                    intent = new Intent(AudioConference.this, ContactsActivityEnterprise.class);
                }
                ArrayList<ModelSelectedContacts> selectedContactsIn = conferenceParticipants;
                intent.putExtra(Config.Participants, selectedContactsIn);
                intent.putExtra("conf_type", modelConference.call_type);
                // Tells the contacts screen it is adding to an existing conference, and that
                // already present participants cannot be removed.
                intent.putExtra("addParticipants", true);
                intent.putExtra("disableRemoval", true);
                ArrayList<ParticipantInfo> alreadyAddedParticipants = new ArrayList<>();
                if (arrayList != null && arrayList.size() > 0) {
                    for (ParticipantInfo element : arrayList) {
                        // An id of 0 means no id has been assigned yet, so a timestamp is
                        // assigned. Entries that already have an id, and null entries, are passed
                        // on unchanged.
                        if (element != null && element.getId() == 0) {
                            element.setEnterpriseId(enterprise_id);
                            element.getParticipantId();
                            // Short pause so each generated id is distinct.
                            try {
                                Thread.sleep(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            element.setId(System.currentTimeMillis());
                            alreadyAddedParticipants.add(element);
                        } else {
                            alreadyAddedParticipants.add(element);
                        }
                    }
                }
                intent.putParcelableArrayListExtra("alreadyAddedParticipants", alreadyAddedParticipants);
                // The result comes back to onActivityResult with request code 2.
                startActivityForResult(intent, 2);
            }
        }).start();
    }

}
