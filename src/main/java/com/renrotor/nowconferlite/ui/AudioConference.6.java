package com.renrotor.nowconferlite.ui;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Screen for one audio conference. It shows on-call and off-call members and the call controls for
 * the login user and the organiser.
 */
public class AudioConference extends XmppActivity implements View.OnClickListener,
        AudioConferenceCallback, AudioManager.OnAudioFocusChangeListener {
    public Contact modelLoginUser;
    public boolean enableCallMe;
    RadioGroup radioGroup;
    TextView txtHeader;
    TextView txtCallme;
    TextView txtHangup, txtSpeaker, txtCallDuration;
    TextView txtMuteUnmute;
    private TextView txtTrying;
    TextView txtStartConference;
    TextView txtConnectedOn;
    private TextView txtStatus;
    Button btnMuteAll;
    ImageView imgAddContact;
    ArrayList<Contact> onCallParticipants;
    ArrayList<Contact> offCallParticipants;
    AdapterMembersOffCall OffCallAdapter;
    View layoutMuteHangupConference;
    private String employeeId;
    String conferenceNameDetected;
    private AdapterMembersOnCall membersAdapter;
    private ModelConferenceParams modelConference;
    private Contact modelOrganiser;
    private RadioButton radioOnCall;
    String instanceIdInit;
    /**
     * Static, so it is shared by every instance of this activity. It is set from the
     * is_timer_running preference and cleared whenever the timer is stopped here.
     */
    public static boolean isTimerRunning;
    boolean showTxtDuration;

    /**
     * Recomputes every control's visibility from the login user, the organiser and the conference.
     * Steps run in order and later ones override earlier ones, so moving a block changes what is
     * shown. Passing true forces the start-conference state.
     */
    private void refreshOptions(boolean callonStartConference) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (modelConference != null) {
                        if (modelConference.conference_name != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtHeader.setText(modelConference.conference_name);
                                }
                            });

                        }
                    }
                } catch (Exception ex) {

                }

                try {
                    updateRadioButtonText();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The list shown follows the selected tab: on-call when radioOnCall is checked,
                // off-call otherwise.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioOnCall) {
                    showOnCallParticipants();
                } else {
                    showOffCallParticipants();
                }

                if (modelLoginUser != null) {
                    if (modelLoginUser.getEmp_id() != null && !modelLoginUser.getEmp_id().trim().equalsIgnoreCase("") && modelOrganiser != null) {
                        if (modelOrganiser.getEmp_id() != null) {
                            modelOrganiser.getEmp_id().trim().equalsIgnoreCase("");
                        }
                    }
                }

                // Only the organiser gets the mute/hangup layout. The connection label shows
                // "Data" for any value containing "sip", and the raw value otherwise.
                if (modelLoginUser.getEmp_id().equals(modelConference.organizer_id)) {
                    layoutMuteHangupConference.setVisibility(View.VISIBLE);
                    if (modelOrganiser.isConnectedOn != null) {
                        if (modelOrganiser.isConnectedOn.contains("sip")) {
                            txtConnectedOn.setText("Data");
                        } else {
                            txtConnectedOn.setText(modelOrganiser.isConnectedOn);
                        }
                    }
                    // Mute all is pointless with nobody on the call, so the button is hidden for
                    // an empty list.
                    if (onCallParticipants.size() == 0) {
                        btnMuteAll.setVisibility(View.GONE);
                    } else {
                        btnMuteAll.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutMuteHangupConference.setVisibility(View.GONE);
                    // Other users see their own connection, with the same "sip" to "Data" mapping.
                    if (modelLoginUser.isConnectedOn != null) {
                        if (modelLoginUser.isConnectedOn.contains("sip")) {
                            txtConnectedOn.setText("Data");
                        } else {
                            txtConnectedOn.setText(modelLoginUser.isConnectedOn);
                        }
                    }
                }


                // The trying indicator follows the login user's status, ignoring case. Later
                // branches may hide or show it again.
                if (modelLoginUser.status.equalsIgnoreCase("trying")) {
                    txtTrying.setVisibility(View.VISIBLE);
                } else {
                    txtTrying.setVisibility(View.GONE);

                }

                // Call-me is offered. The organiser gets "call me" or "start conference", while
                // others get "call me" unless already trying or joined. The add-contact icon is
                // hidden in both cases.
                if (enableCallMe()) {
                    txtStatus.setVisibility(View.GONE);
                    if (employeeId.equals(modelConference.organizer_id)) {

                        txtHangup.setVisibility(View.GONE);
                        txtSpeaker.setVisibility(View.GONE);
                        modelLoginUser.isSpeakerOn = false;
                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                        txtSpeaker.setText("Speaker");
                        txtCallDuration.setVisibility(View.GONE);
                        txtMuteUnmute.setVisibility(View.GONE);
                        txtCallme.setVisibility(View.GONE);
                        txtStartConference.setVisibility(View.GONE);
                        txtTrying.setVisibility(View.GONE);
                        if (modelLoginUser != null && modelLoginUser.status.equalsIgnoreCase("trying")) {
                            txtTrying.setVisibility(View.VISIBLE);
                        } else {
                            // If participants are already on the call, the organiser joins with
                            // "call me". Otherwise the organiser starts the conference.
                            if (onCallParticipants.size() > 0) {
                                txtCallme.setVisibility(View.VISIBLE);
                            } else {
                                txtStartConference.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        txtHangup.setVisibility(View.GONE);
                        txtSpeaker.setVisibility(View.GONE);
                        modelLoginUser.isSpeakerOn = false;
                        txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                        txtSpeaker.setText("Speaker");
                        txtCallDuration.setVisibility(View.GONE);
                        txtMuteUnmute.setVisibility(View.GONE);
                        txtCallme.setVisibility(View.GONE);
                        txtTrying.setVisibility(View.GONE);
                        if (modelLoginUser != null) {
                            if (!modelLoginUser.status.equalsIgnoreCase("trying")) {
                                if (!modelLoginUser.status.equalsIgnoreCase("joined")) {
                                    txtCallme.setVisibility(View.VISIBLE);
                                }
                            } else {
                                txtTrying.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    imgAddContact.setVisibility(View.GONE);
                } else {
                    txtCallme.setVisibility(View.GONE);
                    txtStartConference.setVisibility(View.GONE);
                    txtTrying.setVisibility(View.GONE);
                    txtStartConference.setVisibility(View.GONE);
                    // Only a non-organiser sees the status text, and only while neither the
                    // organiser nor the user is in the call.
                    if (!employeeId.equals(modelConference.organizer_id)) {
                        if (isModeratorInCall() || isParticipantInCall()) {
                            txtStatus.setVisibility(View.GONE);
                        } else {
                            txtStatus.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The hangup, mute and speaker controls belong to the login user, so they show
                // only when employeeId is that user's emp_id.
                if (isParticipantInCall()) {
                    txtStatus.setVisibility(View.GONE);
                    if (employeeId.equals(modelLoginUser.getEmp_id())) {
                        txtHangup.setVisibility(View.VISIBLE);
                        txtMuteUnmute.setVisibility(View.VISIBLE);
                        // PSTN is matched after trimming and ignoring case, and a PSTN connection
                        // gets no speaker control.
                        if (modelLoginUser.isConnectedOn != null && modelLoginUser.isConnectedOn.trim().equalsIgnoreCase("PSTN")) {
                            txtSpeaker.setVisibility(View.GONE);
                        } else {
                            txtSpeaker.setVisibility(View.VISIBLE);
                        }
                        txtCallme.setVisibility(View.GONE);
                    }

                    if (modelLoginUser.isMuted) {
                        txtMuteUnmute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.unmute_withsolidbg), null, null);
                        txtMuteUnmute.setText("Muted");
                    } else {
                        txtMuteUnmute.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.unmute_round), null, null);
                        txtMuteUnmute.setText("Mute");
                    }
                } else {
                    // Leaving the call resets the speaker flag, icon and label, so a later join
                    // starts with the speaker off.
                    txtHangup.setVisibility(View.GONE);
                    txtSpeaker.setVisibility(View.GONE);
                    modelLoginUser.isSpeakerOn = false;
                    txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_round), null, null);
                    txtSpeaker.setText("Speaker");
                    txtCallDuration.setVisibility(View.GONE);
                    txtMuteUnmute.setVisibility(View.GONE);

                }


                // The add-contact icon is hidden unless the login user is the organiser and the
                // organiser's status is joined. In that case the in-call controls are shown and
                // checkSpeaker runs.
                imgAddContact.setVisibility(View.GONE);
                if (modelLoginUser != null) {
                    if (modelLoginUser.getEmp_id() != null && !modelLoginUser.getEmp_id().trim().equalsIgnoreCase("") && modelOrganiser != null) {
                        if (modelOrganiser.getEmp_id() != null && !modelOrganiser.getEmp_id().trim().equalsIgnoreCase("")) {
                            if (modelOrganiser.status.equalsIgnoreCase("joined")) {
                                if (modelOrganiser.getEmp_id().trim().equalsIgnoreCase(modelLoginUser.getEmp_id().trim())) {
                                    if (modelLoginUser.isConnectedOn != null && modelLoginUser.isConnectedOn.trim().equalsIgnoreCase("PSTN")) {
                                        txtSpeaker.setVisibility(View.GONE);
                                    } else {
                                        txtSpeaker.setVisibility(View.VISIBLE);
                                    }
                                    txtMuteUnmute.setVisibility(View.VISIBLE);
                                    txtHangup.setVisibility(View.VISIBLE);
                                    txtStartConference.setVisibility(View.GONE);
                                    imgAddContact.setVisibility(View.VISIBLE);

                                    checkSpeaker();
                                }
                            }
                        }
                    }
                }

                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    membersAdapter.notifyDataSetChanged();
                    OffCallAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after the blocks above and overrides their speaker visibility: PSTN always
                // hides it, and joined shows it.
                try {
                    if (modelLoginUser.isConnectedOn != null && modelLoginUser.isConnectedOn.trim().equalsIgnoreCase("PSTN")) {
                        txtSpeaker.setVisibility(View.GONE);
                    } else if (modelLoginUser.status.equalsIgnoreCase("joined")) {
                        txtSpeaker.setVisibility(View.VISIBLE);
                    }

                } catch (Exception ex) {

                }

                try {
                    // Placed after the other visibility steps so that a start-conference request
                    // overrides them. The detected name replaces the header only when it is not
                    // blank.
                    if (callonStartConference) {
                        txtStartConference.setVisibility(View.VISIBLE);
                        txtSpeaker.setVisibility(View.GONE);
                        txtHangup.setVisibility(View.GONE);
                        txtMuteUnmute.setVisibility(View.GONE);
                        txtStatus.setVisibility(View.GONE);
                        if (conferenceNameDetected != null && !conferenceNameDetected.trim().equals("")) {
                            txtHeader.setText(conferenceNameDetected);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The call duration is only shown for the conference accepted on this device
                boolean showDurationLabel = true;
                // With a null or blank conference _id the label stays allowed. Only a mismatch
                // against accepted_conf_id hides it.
                try {
                    SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                    String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                    if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                        if (acceptedConfInstanceId == null || !acceptedConfInstanceId.trim().equals(modelConference._id)) {
                            showDurationLabel = false;
                        }
                    }
                } catch (Exception ex) {

                }

                // Kept in a field so code outside this refresh can see whether the duration may be
                // shown.
                showTxtDuration = showDurationLabel;

                // The data call timer starts only when the login user is joined, no timer exists
                // yet, and accepted_conf_id matches this conference. The stored is_timer_running
                // flag never makes the start skip that match.
                try {
                    if (modelLoginUser != null && modelLoginUser.status != null
                            && modelLoginUser.status.trim().equalsIgnoreCase("joined")) {
                        if (NowConferApplication.timerConference == null) {
                            SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                            isTimerRunning = pref.getBoolean("is_timer_running", false);
                            if (isTimerRunning) {
                                if (NowConferApplication.timerConference == null) {
                                    String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                                    if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                                        if (acceptedConfInstanceId != null && acceptedConfInstanceId.trim().equals(modelConference._id)) {
                                            NowConferApplication.setDataCallTimer(instanceIdInit);
                                            Log.v("ConfInfo Timer", 3238 + "");
                                        }
                                    }
                                }
                            } else {
                                String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                                if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                                    if (acceptedConfInstanceId != null && acceptedConfInstanceId.trim().equals(modelConference._id)) {
                                        NowConferApplication.setDataCallTimer(instanceIdInit);
                                    }
                                }

                            }
                        }
                    } else {

                        // The login user is not joined. Stop the timer when the accepted
                        // conference is this one, or when no conference is accepted (an empty
                        // string). A timer for a different accepted conference keeps running.
                        String acceptedConfInstanceId = NowConferApplication.getSecuredSharedPreferences().getString("accepted_conf_id", "");
                        if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                            if (acceptedConfInstanceId != null && acceptedConfInstanceId.trim().equals(modelConference._id)) {
                                NowConferApplication.stopDataCallTimer();
                                isTimerRunning = false;
                            } else {
                                if (acceptedConfInstanceId.trim().equals("")) {
                                    NowConferApplication.stopDataCallTimer();
                                    isTimerRunning = false;
                                }
                            }
                        }

                    }
                } catch (Exception ex) {

                }

                try {
                    if (modelLoginUser.isConnectedOn.equalsIgnoreCase("PSTN") || showDurationLabel == false) {
                        txtCallDuration.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {

                }

                // Compares user_id here, not emp_id. A login user whose user_id differs from the
                // organiser's never sees the start-conference control.
                if (modelLoginUser != null) {
                    if (modelLoginUser.getUser_id() != null && !modelLoginUser.getUser_id().trim().equalsIgnoreCase("") && modelOrganiser != null) {
                        if (modelOrganiser.getUser_id() != null && !modelOrganiser.getUser_id().trim().equalsIgnoreCase("")) {
                            if (!modelOrganiser.getUser_id().equalsIgnoreCase(modelLoginUser.getUser_id())) {
                                txtStartConference.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                try {
                    updateMuteUnmuteAll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Turns the speakerphone back on only when the intent carries an instanceId and
                // the stored speaker_conference equals instanceIdInit. The id is then written back
                // so the choice survives the next refresh.
                try {
                    SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                    String lastSpeakerConferenceInstanceId = pref.getString("speaker_conference", "");
                    String activityInstanceId = getIntent().getStringExtra("instanceId");
                    if (activityInstanceId != null && !activityInstanceId.trim().equalsIgnoreCase("")) {
                        if (lastSpeakerConferenceInstanceId.equals(instanceIdInit)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (modelLoginUser.status != null && modelLoginUser.status.equalsIgnoreCase("ongoing")
                                            || modelLoginUser.status.equalsIgnoreCase("joined")) {
                                        try {
                                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                                            audioManager.setSpeakerphoneOn(true);
                                            txtSpeaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.speaker_on_withsolidbg), null, null);
                                            modelLoginUser.isSpeakerOn = true;
                                            txtSpeaker.setText("Speaker On");
                                            SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                                            pref.putString("speaker_conference", instanceIdInit);
                                            pref.commit();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Last word on the speaker control: it is hidden for any conference other than the
                // accepted one, whatever the earlier steps set.
                try {
                    SecuredSharedPreferences pref = NowConferApplication.getSecuredSharedPreferences();
                    String acceptedConfInstanceId = pref.getString("accepted_conf_id", "");
                    if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equals("")) {
                        if (acceptedConfInstanceId == null || !acceptedConfInstanceId.trim().equals(modelConference._id)) {
                            txtSpeaker.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
    }

    private void speakerOptions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Updates only while the organiser's mute/hangup layout is visible. An empty on-call list
     * counts as all muted. For example, 0 participants gives "Unmute All", and 3 participants with
     * one unmuted gives "Mute All".
     */
    private void updateMuteUnmuteAll() {
        if (layoutMuteHangupConference.getVisibility() == View.VISIBLE) {
            boolean isAllMuted = true;
            for (Contact contact : onCallParticipants) {
                if (!contact.isMuted) {
                    isAllMuted = false;
                    break;
                }
            }

            if (isAllMuted) {
                btnMuteAll.setText("Unmute All");
            } else {
                btnMuteAll.setText("Mute All");
            }

        }
    }

    /**
     * Organiser: true while the organiser is not in the call. Anyone else: true only when the
     * organiser is in the call and this user is not. Any exception, such as a null organizer_id,
     * leaves the result false.
     */
    public boolean enableCallMe() {
        boolean callMe = false;
        try {
            if (modelConference.organizer_id.equals(employeeId)) {
                if (!isModeratorInCall()) {
                    callMe = true;
                }
            } else {
                callMe = isModeratorInCall() && !isParticipantInCall();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return callMe;
    }

    /**
     * Reports whether the login user is in the call: only the statuses mute, unmute and joined
     * count, compared ignoring case. It also has a side effect. For noanswer, no-answer or left,
     * matched exactly, it stops the data call timer, but only when the application's instanceId is
     * this conference or is null or empty.
     */
    private boolean isParticipantInCall() {
        if (modelLoginUser.status.equals("noanswer") || modelLoginUser.status.equals("no-answer") || modelLoginUser.status.equals("left")) {
            if (NowConferApplication.instanceId != null && NowConferApplication.instanceId.equalsIgnoreCase(modelConference._id) || NowConferApplication.instanceId == null || NowConferApplication.instanceId.length() == 0) {
                NowConferApplication.stopDataCallTimer();
                isTimerRunning = false;
            }

        }
        return modelLoginUser.status.equalsIgnoreCase("mute") || modelLoginUser.status.equalsIgnoreCase("unmute") || modelLoginUser.status.equalsIgnoreCase("joined");
    }

    /**
     * The organiser counts as in the call for the same statuses as a participant: mute, unmute or
     * joined, ignoring case.
     */
    private boolean isModeratorInCall() {
        return modelOrganiser.status.equalsIgnoreCase("mute") || modelOrganiser.status.equalsIgnoreCase("unmute") || modelOrganiser.status.equalsIgnoreCase("joined");
    }


    /**
     * Removes at most one off-call contact: the first whose isConnectedOn contains the given text.
     * Synchronized on the activity so concurrent calls do not iterate the list together.
     */
    private synchronized void removeOldConnectedOnFromOfCallIfPresent(String connectedOn) {
        for (Iterator<Contact> iterator = offCallParticipants.iterator(); iterator.hasNext(); ) {
            Contact c = iterator.next();
            if (c.isConnectedOn.contains(connectedOn)) {
                iterator.remove();
                break;
            }
        }

    }

}
