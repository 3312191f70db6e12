package com.renrotor.nowconferlite.ui;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import io.socket.client.Socket;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    public Contact model;
    public Contact modelLoginUser;
    private Contact modelOrganiser;
    private ModelConferenceParams modelConference;
    Socket mSocket;

    boolean mResumeOnFocusGain;
    MediaPlayer mMediaPlayer;
    final Object mFocusLock;
    boolean mPlaybackDelayed;
    boolean allowFreeswitchIp;
    String freeswitch_ip;
    HashMap<String, ArrayList<Contact>> inCallMap;
    HashMap<String, Contact> offCallMap;
    private String employeeId;


    private void activateAudioManager() {

        try {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);

            // A transient gain on the voice call stream is requested first; the O+ block below
            // makes a second request.
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // The stream is set to its maximum and then back to the level read here, so it ends at
            // the volume it had before.
            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);


            // From API 26 on, focus goes through an AudioFocusRequest. Its listener is posted
            // through a main-looper Handler, so focus changes arrive on the main thread. The
            // handler's own handleMessage is empty because it only serves as the delivery target.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                Handler mFocusHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                };

                AudioFocusRequest mFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(playbackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(this, mFocusHandler)
                                .build();
                // Any exception in this method, including from this call, is only printed. The
                // steps after the failing call are then skipped.
                mMediaPlayer.setAudioAttributes(playbackAttributes);
                int res = mAudioManager.requestAudioFocus(mFocusRequest);
                // The focus request accepts a delayed grant, so the result can be DELAYED as well
                // as GRANTED or FAILED. mPlaybackDelayed records only the DELAYED case, and
                // onAudioFocusChange clears it when the later GAIN arrives.
                synchronized (mFocusLock) {
                    if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        mPlaybackDelayed = false;
                    } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mPlaybackDelayed = false;

                    } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                        mPlaybackDelayed = true;

                    }
                }
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mPlaybackDelayed || mResumeOnFocusGain) {
                        synchronized (mFocusLock) {
                            mPlaybackDelayed = false;
                            mResumeOnFocusGain = false;
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    synchronized (mFocusLock) {
                        mResumeOnFocusGain = false;
                        mPlaybackDelayed = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    synchronized (mFocusLock) {
                        mResumeOnFocusGain = mMediaPlayer.isPlaying();
                        mPlaybackDelayed = false;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIfServiceIsRunningOrNot() {
    }






    @Override
    public void onMULTIDenied() {

    }


    public void sendBalanceRequest(Contact modelBalanceUser, boolean isToShowMULTIPopup, boolean isOwner) {



    }


    @Override
    public void fetchOrganiserBalance(JSONObject objBalanceResponse) {

    }

    @Override
    public void onBackendConnected() {

    }



    @Override
    public void reEmitGetCallInfo() {

    }

    @Override
    public void onScribeAssigned(JSONObject data) {

    }



    @Override
    public void showMULTI() {

    }



    class AdapterMembersOffCall extends RecyclerView
            .Adapter<AdapterMembersOffCall.MyViewHolder> {


        Activity mActivityAddToConference;
        ArrayList<Contact> listConferenceMembers;

        public AdapterMembersOffCall(Activity mActivityAddToConference, ArrayList<Contact> listConferenceMembers) {
            try {
                this.mActivityAddToConference = mActivityAddToConference;
                this.listConferenceMembers = listConferenceMembers;
                // The contents of the caller's list are replaced with the off-call contacts,
                // sorted. Because the list object is shared, the caller sees the change too. If
                // offCallMap is null, the exception is swallowed before clear, and the list keeps
                // what was passed.
                ArrayList<Contact> list_off_call = new ArrayList<>(offCallMap.values());
                this.listConferenceMembers.clear();
                this.listConferenceMembers.addAll(list_off_call);
                sortArrayList(this.listConferenceMembers);
            } catch (Exception e) {

            }

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setListConferenceMembers(ArrayList<Contact> listAddMembers) {
            // The existing list is emptied and refilled rather than swapped, so the object shared
            // with the caller is kept. Passing that same list in here empties it, because clear
            // runs before addAll.
            this.listConferenceMembers.clear();
            this.listConferenceMembers.addAll(listAddMembers);
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivityAddToConference).inflate(R.layout.row_offcall, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The holder's adapter position is used, not the position argument. It can be
            // NO_POSITION (-1); then get throws, model stays null and the row is hidden.
            final int myPosition = holder.getAdapterPosition();
            int itemCount = listConferenceMembers.size();

            Contact model = null;
            try {
                model = listConferenceMembers.get(myPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (model != null) {

                // The NowConfer icon shows for any emp_type containing "P".
                if (model.getEmp_type() != null && model.getEmp_type().contains("P")) {
                    holder.imgNowConferIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.imgNowConferIcon.setVisibility(View.GONE);
                }
                // a number shared by several in-call members shows the group icon
                boolean isPhoneEmp = false;
                try {
                    // inCallMap is keyed by a contact's isConnectedOn value. More than one contact
                    // under one key marks a shared number: the row gets the group icon, and
                    // tapping the name lists everyone on it. A missing key makes get return null,
                    // and the exception is caught. The image is left as it was and isPhoneEmp
                    // stays false.
                    if (inCallMap.get(model.isConnectedOn).size() > 1) {
                        isPhoneEmp = true;
                        holder.contactImage.setImageResource(R.drawable.group_icon_1);
                    } else {
                        holder.contactImage.setImageResource(R.drawable.addphoto);
                        isPhoneEmp = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    model.getDisplayName();
                    String displayName = "";
                    // If decoding fails, for example on a malformed "%" escape, the raw display
                    // name is shown instead.
                    try {
                        displayName = URLDecoder.decode(model.getDisplayName(), "UTF-8");
                    } catch (Exception e) {
                        displayName = model.getDisplayName();
                    }
                    holder.name.setText(displayName);
                    if (isPhoneEmp) {
                        final Contact finalModel = model;
                        holder.name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StringBuilder showNumbers = new StringBuilder();
                                for (Contact contactModel : inCallMap.get(finalModel.isConnectedOn)) {
                                    showNumbers.append("\n" + contactModel.getDisplayName());
                                }
                                Config.showSuccessAlert(AudioConference.this, "Shared Number", showNumbers.toString(), null, false);

                            }
                        });
                    }

                    // The organiser's row always reads "Organizer". Other rows show connection
                    // details only when the logged-in user is the organiser, and sip connections
                    // show as "Data".
                    if (modelOrganiser.getUser_id().equals(model.getUser_id())) {
                        holder.summaryText.setVisibility(View.VISIBLE);
                        holder.summaryText.setText("Organizer");
                    } else if (modelConference.organizer_id.equals(modelLoginUser.getEmp_id())) {
                        holder.summaryText.setVisibility(View.VISIBLE);
                        holder.summaryText.setText("");
                        if (model.isConnectedOn != null && model.isConnectedOn.contains("sip")) {
                            holder.summaryText.setText("Data");
                        } else if (model.isConnectedOn != null && !model.isConnectedOn.trim().equalsIgnoreCase("null")) {
                            String finalAdminNumber = null;
                            // Decoded numbers get a leading "+" unless they hold "@" or already
                            // start with "+". For example "4412" shows as "+4412", while "%2B4412"
                            // decodes to "+4412" and stays as it is.
                            finalAdminNumber = URLDecoder.decode(model.isConnectedOn, "UTF-8");

                            if (!finalAdminNumber.contains("@") && !finalAdminNumber.startsWith("+")) {
                                finalAdminNumber = "+" + finalAdminNumber;
                            }
                            holder.summaryText.setText(finalAdminNumber);
                        } else if (model.isConnectedOn != null && model.isConnectedOn.trim().equalsIgnoreCase("null")) {
                            if (model.getMobile() != null && !model.getMobile().trim().equals("") && !model.getMobile().trim().equalsIgnoreCase("null")) {
                                String fianalparticipant = null;
                                // The value is decoded, and then a literal "%2B" left at the start
                                // is turned into "+". This covers values that were encoded twice,
                                // e.g. "%252B44" decodes to "%2B44" and ends as "+44". A value
                                // without a leading "+" gets one: "44" becomes "+44".
                                fianalparticipant = URLDecoder.decode(model.getMobile(), "UTF-8");
                                if (fianalparticipant.startsWith("%2B")) {
                                    fianalparticipant = fianalparticipant.replace("%2B", "+");
                                }
                                if (!fianalparticipant.startsWith("+")) {
                                    fianalparticipant = "+" + fianalparticipant;
                                }

                                holder.summaryText.setText(fianalparticipant);
                            } else if (model.getEmail_id() != null && !model.getEmail_id().trim().equals("") && !model.getEmail_id().trim().equalsIgnoreCase("null")) {

                                String fianalparticipant = null;
                                fianalparticipant = URLDecoder.decode(model.getEmail_id(), "UTF-8");
                                holder.summaryText.setText(fianalparticipant);
                            }
                        }

                    } else {
                        holder.summaryText.setVisibility(View.GONE);
                    }

                    // employeeId is the organiser and the moderator is in the call. In that case a
                    // contact being tried shows txtuserstatus. A type "T" contact without SIP
                    // status shows "Not Registered" when it has no mobile number, and Redial
                    // otherwise.
                    if (modelConference.organizer_id.equals(employeeId) && isModeratorInCall()) {
                        if (model.isBeingTried) {
                            holder.txtuserstatus.setVisibility(View.VISIBLE);
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtBlocked.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                        } else if (model.status.equalsIgnoreCase("blocked")) {
                            holder.txtuserstatus.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtBlocked.setVisibility(View.VISIBLE);
                            holder.txtBlocked.setText("Blocked");
                        } else if (model.getEmp_type().equalsIgnoreCase("T") && !model.sipStatus) {
                            holder.txtuserstatus.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtBlocked.setVisibility(View.VISIBLE);
                            if (model.getMobile().length() == 0) {
                                holder.txtBlocked.setText("Not Registered");
                            } else {
                                holder.txtBlocked.setVisibility(View.GONE);
                                holder.txtRedial.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.txtuserstatus.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                            holder.txtRedial.setVisibility(View.VISIBLE);
                            holder.txtBlocked.setVisibility(View.GONE);
                        }
                    } else if (model.status.equalsIgnoreCase("blocked")) {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.VISIBLE);
                        holder.txtBlocked.setText("Blocked");
                    } else if (model.getEmp_type().equalsIgnoreCase("T") && !model.sipStatus) {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.GONE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.VISIBLE);
                        holder.txtBlocked.setText("");
                    } else if (model.isBeingTried) {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.VISIBLE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.GONE);
                    } else {
                        holder.txtuserstatus.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.GONE);
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtBlocked.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tries below run after the status block above and overwrite txtRedial and
                // txtCalling, so the last one to touch a view decides what shows. Each has its own
                // try so that a null field in one does not skip the others.
                try {
                    if (modelOrganiser.getEmp_id().trim().equalsIgnoreCase(modelLoginUser.getEmp_id().trim())) {
                        if (model.status != null && model.status.trim().equalsIgnoreCase("trying")) {
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtRedial.setVisibility(View.VISIBLE);
                            holder.txtCalling.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (model.status.equalsIgnoreCase("trying")) {
                        holder.txtRedial.setVisibility(View.GONE);
                        holder.txtCalling.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
                // The organiser's own view hides both Redial and Calling while the moderator is
                // not in the call. The order matters: this block runs last, so it overrides the
                // "trying" check above.
                try {
                    if (modelOrganiser.getUser_id().equals(modelLoginUser.getUser_id())) {
                        if (!isModeratorInCall()) {
                            holder.txtRedial.setVisibility(View.GONE);
                            holder.txtCalling.setVisibility(View.GONE);
                        } else {
                            if (!model.status.equalsIgnoreCase("trying")) {
                                holder.txtRedial.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                } catch (Exception e) {
                }


                final Contact finalModel1 = model;
                holder.txtRedial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalModel1 != null) {
                            JSONObject mRequestObject = new JSONObject();
                            try {
                                SecuredSharedPreferences mSharedPreferences = NowConferApplication.getSecuredSharedPreferences();
                                String mSessionId = mSharedPreferences.getString("session_id", "");
                                String introducer_id = mSharedPreferences.getString("employee_id", "");

                                // The intent's instanceId is used unless modelConference has a
                                // non-blank _id, which takes precedence.
                                String strInstanceId = getIntent().getStringExtra("instanceId");

                                if (modelConference != null && modelConference._id != null && !modelConference._id.trim().equalsIgnoreCase("")) {
                                    strInstanceId = modelConference._id;
                                }

                                // The request is built and sent only with a non-blank session id.
                                // Without one, the click does nothing and shows no message.
                                if (mSessionId != null && !mSessionId.trim().equalsIgnoreCase("")) {
                                    mRequestObject.put("session_id", mSessionId);
                                    mRequestObject.put("instance_id", strInstanceId);
                                    mRequestObject.put("user_agent", "0");
                                    mRequestObject.put("user_id", introducer_id);
                                    String participantId = finalModel1.getAdded_by();
                                    String isModerator = "0";

                                    // When the contact was added by the organiser, the request
                                    // goes out as moderator ("1"), with the logged-in employee as
                                    // participant. Otherwise the contact's added_by id is sent
                                    // with flag "0". A null added_by throws at startsWith, and
                                    // nothing is sent.
                                    if (modelConference != null && modelConference.organizer_id != null && modelConference.organizer_id.trim().equalsIgnoreCase(finalModel1.getAdded_by())) {
                                        isModerator = "1";
                                        participantId = introducer_id;
                                    }

                                    // A leading "m_" is stripped, e.g. "m_42" is sent as "42".
                                    if (participantId.startsWith("m_")) {
                                        participantId = participantId.substring(2);
                                    }
                                    mRequestObject.put("participant_id", participantId);
                                    mRequestObject.put("moderator_flag", isModerator);

                                    // freeswitch_ip is added only when allowFreeswitchIp is set.
                                    if(allowFreeswitchIp)
                                    {
                                        mRequestObject.put("freeswitch_ip", freeswitch_ip);
                                    }


                                    boolean status = false;

                                    // The cached socket is tried first. If it is not connected,
                                    // the service's socket is fetched and cached in mSocket for
                                    // later clicks. The row switches to Calling as soon as the
                                    // emit is made, without waiting for any reply.
                                    if (mSocket != null && mSocket.connected()) {
                                        mSocket.emit("dialParticipant", mRequestObject);
                                        status = true;
                                        holder.txtRedial.setVisibility(View.GONE);
                                        holder.txtCalling.setVisibility(View.VISIBLE);
                                    } else {
                                        mSocket = NowConferService.getSocketInstance();
                                        if (mSocket != null && mSocket.connected()) {
                                            mSocket.emit("dialParticipant", mRequestObject);
                                            status = true;
                                            holder.txtRedial.setVisibility(View.GONE);
                                            holder.txtCalling.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // No connected socket was found. The message fills "####" with
                                    // "dial" and "@@@@" with the trimmed display name, or uses the
                                    // generic text when the name is blank.
                                    if (status == false) {
                                        String stringResponse = null;
                                        if (finalModel1.getDisplayName() != null && !finalModel1.getDisplayName().trim().equalsIgnoreCase("")) {

                                            stringResponse = getResources().getString(R.string.cannot_perform_participant).replaceAll("####", "dial").replaceAll("@@@@", finalModel1.getDisplayName().trim());
                                        } else {
                                            stringResponse = getResources().getString(R.string.cannot_perform).replaceAll("####", "dial");
                                        }
                                        showErrorMessage(stringResponse);
                                    }
                                }

                            } catch (Exception e) {

                            }
                        }
                    }
                });


            } else if (model == null) {
                // A row whose contact could not be read is hidden rather than shown empty.
                holder.parent_layout.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            return listConferenceMembers.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            ImageView contactImage;
            TextView summaryText;
            TextView txtuserstatus;
            TextView txtCalling;
            TextView txtRedial;
            TextView txtBlocked;
            ImageView imgNowConferIcon;
            LinearLayout parent_layout;


            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.contactName);
                summaryText = (TextView) view.findViewById(R.id.summaryText);
                txtCalling = (TextView) view.findViewById(R.id.txtCalling);
                contactImage = (ImageView) view.findViewById(R.id.contactImage);
                txtuserstatus = (TextView) view.findViewById(R.id.txtuserstatus);
                txtRedial = (TextView) view.findViewById(R.id.txtRedial);
                txtBlocked = (TextView) view.findViewById(R.id.txtBlocked);
                imgNowConferIcon = (ImageView) view.findViewById(R.id.imgNowConferIcon);
                parent_layout = (LinearLayout) view.findViewById(R.id.parent_layout);
            }

        }


    }

}
