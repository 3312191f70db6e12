package com.renrotor.nowconferlite.ui;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Audio conference screen. It sends conference actions (start, dial, mute, unmute, call me) as
 * socket events and keeps the local speaker state. Each action falls back once to
 * NowConferService's socket when the cached one is not connected.
 */
@SuppressWarnings("deprecation")
public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    //----------------------------------------------------------------------------------------------//

    public Contact modelLoginUser;

    /* Declaring the Variables */
    private SecuredSharedPreferences sp;
    ArrayList<Contact> onCallParticipants;

    private TextView txtTrying;
    TextView txtCallme, txtSpeaker, txtStartConference;
    Button btnMuteAll;

    private ModelConferenceParams modelConference;

    //---------------------------------------------------------------------------------------

    /* For Connection and Data Transmission */
    Socket mSocket;
    String instanceIdInit, freeswitch_ip;
    /**
     * When allowFreeswitchIp is true, every emitted payload also carries freeswitch_ip.
     */
    boolean hasConferenceStarted, allowFreeswitchIp;
    /**
     * Started again on each start-conference or call-me attempt.
     */
    final CountDownTimer startConfTimer;
    ApiResultCallback callbackGetBalance;

    //---------------------------------------------------------------------------------------

    private Dialog d;

    //---------------------------------------------------------------------------------------


    private synchronized void removeOldConnectedOnFromOnCallIfPresent(final String allParticipants) {
        // Removal goes through the iterator, so the list can shrink during the loop. The method is
        // synchronized on this activity.
        Iterator<Contact> iterator = onCallParticipants.iterator();
        while (iterator.hasNext()) {
            Contact mContact = iterator.next();
            // contains is a substring match on isConnectedOn. The loop stops at the first hit, so
            // only one contact is removed even if several match.
            if (mContact.isConnectedOn.contains(allParticipants)) {
                iterator.remove();
                break; // item found so no need to look up
            }
        }
    }


    /**
     * Sorts in place. The first moderator found goes to index 0 and the rest are ordered by
     * display name, ignoring case. For example, [Bob, ann (moderator), Carl, alice] becomes [ann,
     * alice, Bob, Carl]. Any exception is printed and swallowed.
     */
    public void sortArrayList(ArrayList<Contact> listOfContacts)
    {
        try{
            Contact moderator = null;
            for(Contact contact : listOfContacts)
            {
                if(contact.isModerator)
                {
                    moderator = contact;
                    break;
                }
            }

            if(moderator != null)
            {
                // The moderator is removed before sorting so name order can't move it, then put
                // back at the front.
                listOfContacts.remove(moderator);

                Collections.sort(listOfContacts, new Comparator<Contact>()
                {
                    @Override
                    public int compare(Contact contact, Contact t1)
                    {
                        return contact.getDisplayName().compareToIgnoreCase(t1.getDisplayName());
                    }
                });

                listOfContacts.add(0, moderator);
            }
            else
            {
                Collections.sort(listOfContacts, new Comparator<Contact>()
                {
                    @Override
                    public int compare(Contact contact, Contact t1)
                    {
                        return contact.getDisplayName().compareToIgnoreCase(t1.getDisplayName());
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnEndConference:
                hangupConference();
                break;

            case R.id.btnMuteAll:
                muteAll();
                break;

            case R.id.txtMuteUnmute:
                // This only sends the request and does not change isMuted. The next tap follows
                // whatever later updates modelLoginUser.isMuted.
                if (modelLoginUser.isMuted) {
                    unmuteParticipant(modelLoginUser);

                } else {
                    muteParticipant(modelLoginUser);
                }
                break;

            case R.id.txtSpeaker:
                // Both branches set MODE_IN_CALL before switching the speakerphone. The
                // "speaker_conference" preference holds instanceIdInit while the speaker is on and
                // an empty string while it is off. If the preference write fails, the audio change
                // stays in place.
                if (modelLoginUser.isSpeakerOn) {
                    try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(false);

                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                        txtSpeaker.setText("Speaker");
                        modelLoginUser.isSpeakerOn = false;

                        try {
                            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                            securedSharedPreferences.putString("speaker_conference", "");
                            securedSharedPreferences.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_IN_CALL);
                        am.setSpeakerphoneOn(true);

                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_withsolidbg), null, null);
                        modelLoginUser.isSpeakerOn = true;
                        txtSpeaker.setText("Speaker On");

                        try {
                            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                            securedSharedPreferences.putString("speaker_conference", instanceIdInit);
                            securedSharedPreferences.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.txtHangup:
                preparePaticipants(modelLoginUser, 3, getResources().getString(R.string.title_hangup_conf), getResources().getString(R.string.hangup_from_call));
                break;


            case R.id.txtCallme:
                if (modelLoginUser != null) {
                    try {
                        // Call me clears the stored speaker flag before dialling.
                        SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                        securedSharedPreferences.putString("speaker_conference", "");
                        securedSharedPreferences.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject();
                        SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                        String sessionId = sp.getString("session_id", "");
                        String userId = sp.getString("employee_id", "");
                        // The intent extra is only a fallback. A non-blank modelConference._id
                        // takes precedence.
                        String instanceId = getIntent().getStringExtra("instanceId");
                        if (modelConference != null && (modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase(""))) {
                            instanceId = modelConference._id;
                        }
                        boolean isEventConnected = false;

                        // With a blank session id nothing is sent and no message is shown.
                        if (sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                            object.put("session_id", sessionId);
                            object.put("instance_id", instanceId);
                            object.put("user_agent", "0");
                            object.put("user_id", userId);

                            // participant_id is taken from getCompanyName on the login contact.
                            String participantId = modelLoginUser.getCompanyName();
                            String moderatorFlag = "0";
                            if (modelConference != null) {
                                // moderator_flag is "1" only when organizer_id, trimmed, equals
                                // the login user's emp id ignoring case. A null conference or a
                                // null organizer_id leaves it at "0".
                                if (modelConference.organizer_id != null && modelConference.organizer_id.trim().equalsIgnoreCase(modelLoginUser.getEmp_id()))
                                    moderatorFlag = "1";
                            }

                            object.put("participant_id", participantId);
                            object.put("moderator_flag", moderatorFlag);

                            if (allowFreeswitchIp) {
                                object.put("freeswitch_ip", freeswitch_ip);
                            }

                            if (mSocket != null && mSocket.connected()) {
                                isEventConnected = true;

                                // hasConferenceStarted is reset and the trying state and timer
                                // start before the emit, so the timer always runs from a
                                // not-started state.
                                hasConferenceStarted = false;
                                txtCallme.setVisibility(View.GONE);
                                txtTrying.setVisibility(View.VISIBLE);
                                startConfTimer.start();

                                mSocket.emit("dialParticipant", object);
                            } else {
                                // The cached socket is replaced by the service's current instance.
                                // If that one is not connected either, no event is sent and the
                                // error below is shown.
                                mSocket = NowConferService.getSocketInstance();
                                if (mSocket != null && mSocket.connected()) {
                                    isEventConnected = true;

                                    hasConferenceStarted = false;
                                    txtCallme.setVisibility(View.GONE);
                                    txtTrying.setVisibility(View.VISIBLE);
                                    startConfTimer.start();

                                    mSocket.emit("dialParticipant", object);
                                } else {
                                    isEventConnected = false;
                                }
                            }

                            if (!isEventConnected) {
                                // cannot_perform carries a "####" placeholder. It holds no regex
                                // characters, so replaceAll swaps it literally.
                                showErrorMessage(getResources().getString(R.string.cannot_perform).replaceAll("####", "call me"));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;

            case R.id.txtStartConference:
                getOrganizerBalance();
                break;
        }

    }//EndOf-onClick

    private void getOrganizerBalance() {
        try {
            showProgressDialog();

            String employee_id = sp.getString("employee_id", "");

            JSONObject obj = new JSONObject();
            obj.put("conference_instance_id", instanceIdInit);

            // The instance id goes both in the body and in the query string. For example,
            // instanceIdInit "abc" gives "?conference_instance_id=abc". The result arrives through
            // callbackGetBalance.
            String sub_path = "?conference_instance_id=" + instanceIdInit;

            VolleyRequest volley = new VolleyRequest();
            volley.makeJsonObjectRequestOTPGetRevisit(this, obj, "checkConfBalance", "conference/", "AudioConference", sub_path, callbackGetBalance);
        } catch (Exception e) {
            if (e != null) e.printStackTrace();
        }
    }

    private void showErrorMessage(final String message) {
        // Posted to the UI thread so socket and network callbacks can call it. The wallet balance
        // banner is reused to show the message.
        AudioConference.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout wallet_balance_ll = findViewById(R.id.wallet_balance_ll);
                    wallet_balance_ll.setVisibility(View.VISIBLE);
                    TextView wallet_balance = wallet_balance_ll.findViewById(R.id.wallet_balance);
                    wallet_balance.setText(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void performStartConferenceOperations() {
        AudioConference.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. A "completed" status, in any case, shows a toast and
                // returns to the home page instead of starting.
                if (modelConference.status != null && modelConference.status.equalsIgnoreCase("completed")) {
                    SafeToast.makeText(AudioConference.this, getString(R.string.conference_completed), Toast.LENGTH_LONG).show();
                    moveToHomePage();
                } else {
                    String instanceId = getIntent().getStringExtra("instanceId");
                    if (modelConference != null && (modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")))
                        instanceId = modelConference._id;

                    // The trying state and timer are set before the start event is emitted, as in
                    // call me.
                    txtTrying.setVisibility(View.VISIBLE);
                    txtStartConference.setVisibility(View.GONE);
                    hasConferenceStarted = false;
                    startConfTimer.start();

                    startConferenceNew(instanceId, true);
                }
            }
        });
    }

    /**
     * Mute All Participants
     *
     * @param onCallParticipants
     * @param type               //1 is mute all and 2 is unmute all
     */
    private void muteAllParticipants(final ArrayList<Contact> onCallParticipants, String type) {
        try {
            JSONArray dataArr = new JSONArray();

            // Create an Array for ID's
            if (onCallParticipants != null) {
                if (onCallParticipants.size() > 0) {
                    for (Contact c : onCallParticipants) {
                        // Only contacts with a non-blank avatar and added_by are sent. added_by
                        // loses an "m_" prefix, so "m_42" becomes "42".
                        if (c != null && (c.getAvatar() != null && !c.getAvatar().trim().equalsIgnoreCase("")) && (c.getAdded_by() != null && !c.getAdded_by().trim().equalsIgnoreCase(""))) {
                            String id = c.getAvatar();
                            String conference_participant_id = c.getAdded_by();
                            if (conference_participant_id.startsWith("m_"))
                                conference_participant_id = conference_participant_id.substring(2);

                            JSONObject obj = new JSONObject();
                            obj.put("id", id);
                            obj.put("conference_participant_id", conference_participant_id);

                            dataArr.put(obj);
                        }
                    }
                }
            }


            // When no contact qualifies, nothing is emitted and no message is shown.
            if (dataArr.length() > 0) {
                boolean isEventConnect = false;

                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = securedSharedPreferences.getString("session_id", "");
                String userId = securedSharedPreferences.getString("employee_id", "");
                String instanceId = instanceIdInit;

                JSONObject object = new JSONObject();
                object.put("user_id", userId);
                object.put("session_id", sessionId);
                object.put("user_agent", "0");
                object.put("instance_id", instanceId);
                // type "1" mutes and "2" unmutes, as passed from muteAll's confirm handler.
                object.put("type", type);
                object.put("data", dataArr);

                if (allowFreeswitchIp) {
                    object.put("freeswitch_ip", freeswitch_ip);
                }

                if (mSocket != null && mSocket.connected()) {
                    isEventConnect = true;
                } else {
                    mSocket = NowConferService.getSocketInstance();
                    if (mSocket != null && mSocket.connected())
                        isEventConnect = true;
                }

                if (isEventConnect) {
                    mSocket.emit("muteAll", object);
                } else {
                    String errorMessage = getResources().getString(R.string.cannot_perform);
                    // Any type other than "1" is reported as unmute all.
                    if (type.equals("1"))
                        errorMessage = errorMessage.replaceAll("####", "mute all");
                    else
                        errorMessage = errorMessage.replaceAll("####", "unmute all");

                    showErrorMessage(errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dialAllParticipants(final List<ParticipantInfo> participants) {
        try {
            if (participants != null) {
                if (participants.size() > 0) {
                    SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                    String sessionId = securedSharedPreferences.getString("session_id", "");
                    String userId = securedSharedPreferences.getString("employee_id", "");
                    String instanceId = instanceIdInit;

                    JSONObject object = new JSONObject();
                    object.put("session_id", sessionId);
                    object.put("instance_id", instanceId);
                    object.put("user_agent", "0");
                    object.put("user_id", userId);

                    JSONArray participantsArray = new JSONArray();
                    if (participants != null) {
                        if (participants.size() > 0) {
                            for (ParticipantInfo participantInfo : participants) {
                                // Only non-blank temp parameters become participant ids. If none
                                // remain, nothing is emitted and no message is shown.
                                if (participantInfo != null && (participantInfo.getTempParameter() != null && !participantInfo.getTempParameter().trim().equalsIgnoreCase("")))
                                    participantsArray.put(participantInfo.getTempParameter());
                            }
                        }
                    }

                    if (participantsArray.length() > 0) {
                        object.put("participant_ids", participantsArray);

                        if (allowFreeswitchIp) {
                            object.put("freeswitch_ip", freeswitch_ip);
                        }

                        boolean isEventConnect = false;
                        if (mSocket != null && mSocket.connected()) {
                            isEventConnect = true;
                        } else {
                            mSocket = NowConferService.getSocketInstance();
                            if (mSocket != null && mSocket.connected())
                                isEventConnect = true;
                        }

                        if (isEventConnect) {
                            mSocket.emit("dialMultipleParticipants", object);

                        } else {
                            showErrorMessage(getResources().getString(R.string.cannot_perform).replaceAll("####", "dial"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "mute" event with type "1". unmuteParticipant sends the same event with type "2".
     */
    private void muteParticipant(Contact nowContact) {
        try {
            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            String sessionId = securedSharedPreferences.getString("session_id", "");
            String userId = securedSharedPreferences.getString("employee_id", "");
            String instanceId = instanceIdInit;

            String avatar = nowContact.getAvatar() != null ? nowContact.getAvatar() : "";
            String conferenceParticipantId = nowContact.getAdded_by();
            // The "m_" prefix is stripped as in muteAllParticipants, so "m_7" becomes "7".
            if (conferenceParticipantId.startsWith("m_"))
                conferenceParticipantId = conferenceParticipantId.substring(2);

            boolean checkingMySelf = false;
            if (nowContact != null) {
                if (nowContact.getUser_id() != null && !nowContact.getUser_id().trim().equalsIgnoreCase("")) {
                    // The contact counts as the current user when its user id equals the stored
                    // employee_id, trimmed and ignoring case. The current user gets the generic
                    // message without a name.
                    if (userId.trim().equalsIgnoreCase(nowContact.getUser_id().trim()))
                        checkingMySelf = true;
                }
            }

            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put("conference_participant_id", conferenceParticipantId);
            object.put("session_id", sessionId);
            object.put("user_agent", "0");
            object.put("instance_id", instanceId);
            object.put("id", avatar);
            object.put("type", "1");

            if (allowFreeswitchIp) {
                object.put("freeswitch_ip", freeswitch_ip);
            }

            boolean isEventConnect = false;
            if (mSocket != null && mSocket.connected()) {
                isEventConnect = true;
            } else {
                mSocket = NowConferService.getSocketInstance();
                if (mSocket != null && mSocket.connected())
                    isEventConnect = true;
            }


            if (isEventConnect) {
                mSocket.emit("mute", object);
            } else {
                String errorMessage = "";
                if (checkingMySelf) {
                    errorMessage = getResources().getString(R.string.cannot_perform);
                    errorMessage = errorMessage.replaceAll("####", "mute");
                } else {
                    if (nowContact != null) {
                        // "@@@@" in cannot_perform_participant is replaced by the trimmed display
                        // name. A blank name falls back to the generic message.
                        if (nowContact.getDisplayName() != null && !nowContact.getDisplayName().trim().equalsIgnoreCase("")) {
                            errorMessage = getResources().getString(R.string.cannot_perform_participant);
                            errorMessage = errorMessage.replaceAll("####", "mute");
                            errorMessage = errorMessage.replaceAll("@@@@", nowContact.getDisplayName().trim());
                        } else {
                            errorMessage = getResources().getString(R.string.cannot_perform);
                            errorMessage = errorMessage.replaceAll("####", "mute");
                        }
                    } else {
                        errorMessage = getResources().getString(R.string.cannot_perform);
                        errorMessage = errorMessage.replaceAll("####", "mute");
                    }
                }

                showErrorMessage(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors muteParticipant, except for type "2" and the verb in the error message.
     */
    private void unmuteParticipant(Contact nowContact) {
        try {
            SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
            String sessionId = securedSharedPreferences.getString("session_id", "");
            String userId = securedSharedPreferences.getString("employee_id", "");
            String instanceId = instanceIdInit;

            String avatar = nowContact.getAvatar() != null ? nowContact.getAvatar() : "";
            String conferenceParticipantId = nowContact.getAdded_by();
            if (conferenceParticipantId.startsWith("m_"))
                conferenceParticipantId = conferenceParticipantId.substring(2);

            boolean checkingMySelf = false;
            if (nowContact != null) {
                if (nowContact.getUser_id() != null && !nowContact.getUser_id().trim().equalsIgnoreCase("")) {
                    if (userId.trim().equalsIgnoreCase(nowContact.getUser_id().trim()))
                        checkingMySelf = true;
                }
            }

            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put("conference_participant_id", conferenceParticipantId);
            object.put("session_id", sessionId);
            object.put("user_agent", "0");
            object.put("instance_id", instanceId);
            object.put("id", avatar);
            object.put("type", "2");

            if (allowFreeswitchIp) {
                object.put("freeswitch_ip", freeswitch_ip);
            }

            boolean isEventConnect = false;
            if (mSocket != null && mSocket.connected()) {
                isEventConnect = true;
            } else {
                mSocket = NowConferService.getSocketInstance();
                if (mSocket != null && mSocket.connected())
                    isEventConnect = true;
            }

            if (isEventConnect) {
                mSocket.emit("mute", object);
            } else {
                String errorMessage = "";
                if (checkingMySelf) {
                    errorMessage = getResources().getString(R.string.cannot_perform);
                    errorMessage = errorMessage.replaceAll("####", "unmute");
                } else {
                    if (nowContact != null) {
                        if (nowContact.getDisplayName() != null && !nowContact.getDisplayName().trim().equalsIgnoreCase("")) {
                            errorMessage = getResources().getString(R.string.cannot_perform_participant);
                            errorMessage = errorMessage.replaceAll("####", "unmute");
                            errorMessage = errorMessage.replaceAll("@@@@", nowContact.getDisplayName().trim());
                        } else {
                            errorMessage = getResources().getString(R.string.cannot_perform);
                            errorMessage = errorMessage.replaceAll("####", "unmute");
                        }
                    } else {
                        errorMessage = getResources().getString(R.string.cannot_perform);
                        errorMessage = errorMessage.replaceAll("####", "unmute");
                    }
                }

                showErrorMessage(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startConferenceNew(String instanceId, boolean showErrorMessage) {
        // A blank instance id does nothing.
        if (instanceId != null && !instanceId.trim().equalsIgnoreCase("")) {
            try {
                checkIfServiceIsRunningOrNot();

                JSONObject object = new JSONObject();

                SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = securedSharedPreferences.getString("session_id", "");
                String userId = securedSharedPreferences.getString("employee_id", "");
                try {
                    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                    // Starting clears any stored speaker flag, as call me does.
                    sp.putString("speaker_conference", "");
                    sp.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With a blank session id no event is built and no message is shown.
                if (sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                    object.put("session_id", sessionId);
                    object.put("instance_id", instanceId);
                    object.put("user_agent", "0");
                    object.put("user_id", userId);

                    if (allowFreeswitchIp) {
                        object.put("freeswitch_ip", freeswitch_ip);
                    }

                    boolean isEventConnect = false;
                    if (mSocket != null && mSocket.connected()) {
                        isEventConnect = true;
                    } else {
                        mSocket = NowConferService.getSocketInstance();
                        if (mSocket != null && mSocket.connected())
                            isEventConnect = true;
                    }

                    if (isEventConnect) {
                        mSocket.emit("startConference", object);
                    } else {
                        String errorMessage = getResources().getString(R.string.cannot_perform);
                        errorMessage = errorMessage.replaceAll("####", "start conference");
                        showErrorMessage(errorMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void muteAll() {
        // A new dialog is built only when none is showing, so repeated taps don't stack dialogs.
        if (d == null || !d.isShowing()) {
            d = new Dialog(AudioConference.this, R.style.AlertDialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            final View view = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);

            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);

            // The title check here is an exact match on "Unmute All", but the confirm handler
            // below tests "Mute All" ignoring case. Any label other than "Mute All" sends type "2"
            // (unmute).
            if (btnMuteAll.getText().toString().equals("Unmute All")) {
                txtTitle.setText(getString(R.string.unmute_all));
                txtMessage.setText(getString(R.string.unmute_all_participants));
            } else {
                txtTitle.setText(getString(R.string.mute_all));
                txtMessage.setText(getString(R.string.mute_all_participants));
            }
            d.setContentView(view);

            // The dialog is shown only when there is at least one on-call participant. With an
            // empty list the tap shows nothing, though the listeners are still wired.
            if (onCallParticipants.size() > 0) {
                d.show();
            }

            Button btnYes = (Button) view.findViewById(R.id.btnYes);
            Button btnNo = (Button) view.findViewById(R.id.btnNo);

            // The shared layout's series options don't apply to mute all, so they are hidden.
            View radioSeries = view.findViewById(R.id.radioSeries);
            radioSeries.setVisibility(View.GONE);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    if (btnMuteAll.getText().toString().equalsIgnoreCase("Mute All")) {
                        try {
                            // The payload is built from a copy taken at confirm time, not from the
                            // live list.
                            ArrayList<Contact> participants = new ArrayList<>();
                            participants.addAll(onCallParticipants);

                            if (participants.size() > 0)
                                muteAllParticipants(participants, "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ArrayList<Contact> participants = new ArrayList<>();
                            participants.addAll(onCallParticipants);

                            if (participants.size() > 0)
                                muteAllParticipants(participants, "2");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
        }
    }
}
