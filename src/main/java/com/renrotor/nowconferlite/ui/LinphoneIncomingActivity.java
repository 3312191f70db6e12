/*
 * Runs the incoming-call screen for a ringing Linphone call, shown over the lock screen with the
 * screen kept on. It finds the call and reads its custom SIP headers to show the conference name
 * and the phone number used if the user rejects. Accept goes through the permission dispatcher for
 * RECORD_AUDIO, then answers and opens the conference screen. Reject ends the call. A core
 * listener, added in onResume and removed in onPause, closes the screen when the call ends.
 * alreadyAcceptedOrDeniedCall makes sure only the first accept or reject acts on the call.
 */
package com.renrotor.nowconferlite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.linphone.LinphoneManager;
import com.renrotor.nowconferlite.linphone.LinphonePreferences;
import com.renrotor.nowconferlite.linphone.LinphoneUtils;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.RippleBackground;

import java.util.Calendar;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;

public class LinphoneIncomingActivity extends XmppActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set from the X-PH-instid header; when it is empty, accepting turns into a decline.
     */
    String confInstanceId = "";
    String confName = "";
    TextView txtFrom;
    TextView view_call_incall_audio_textView_info;

    private LinphoneCall mCall;
    private LinphoneCoreListenerBase mListener;

    /**
     * Set by the first answer or decline so a second tap cannot act on the call again; reset on
     * each onResume.
     */
    private boolean alreadyAcceptedOrDeniedCall;
    /**
     * Points at this activity while resumed and is cleared in onDestroy; nothing else in this
     * class reads it.
     */
    private LinphoneIncomingActivity instance;
    private String organiser_name = "";
    private String organiser_id = "";
    private String number = "";
    TextView info_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //keep screen ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_accept_reject);
        // Lets the window show over the keyguard and wake the device so a call can be answered
        // from a locked phone.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // A failure to start the ripple animation is only printed, so the call screen still opens.
        try {
            RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
            rippleBackground.startRippleAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (LinphonePreferences.instance() != null && mCall != null && mCall.getRemoteParams() != null
                && LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests()) {
            mCall.getRemoteParams().getVideoEnabled();
        }
        // Runs before the views are bound, so populateDetails below can use the call's headers.
        lookupCurrentCall();

        view_call_incall_audio_textView_info = (TextView) findViewById(R.id.view_call_incall_audio_textView_info);
        txtFrom = (TextView) findViewById(R.id.txtFrom);
        info_view = (TextView) findViewById(R.id.info_view);
        populateDetails();


        // Accept does not answer directly: the dispatcher calls showMicroPhone at once if audio
        // recording is already granted, otherwise after the request result.
        findViewById(R.id.txtAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivityPermissionDispatcher.showMicroPhoneStatusWithCheck(LinphoneIncomingActivity.this);
            }
        });

        findViewById(R.id.txtReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    decline();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Ends this screen when the tracked call ends; on StreamsRunning it re-applies the core's
        // current speaker setting.
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                if (call == mCall && LinphoneCall.State.CallEnd == state) {
                    finish();
                }
                if (state == LinphoneCall.State.StreamsRunning) {
                    LinphoneManager.getLc().enableSpeaker(LinphoneManager.getLc().isSpeakerEnabled());
                }
            }
        };
        //connect socket
        try {
            NowConferService.getSocketInstance();
        } catch (Exception e) {
        }
    }

    /**
     * Answers and switches to AudioConference only when a conference instance id was found.
     * Otherwise it declines and returns to the home screen. Both paths start the next screen as a
     * new task with CLEAR_TOP, then finish this one.
     */
    @Override
    @NeedsPermission("android.permission.RECORD_AUDIO")
    void showMicroPhone() {
        try {
            Log.v("Plivo Conf id", "showMicroPhone");
            if (confInstanceId != null && !confInstanceId.equals("")) {
                answer();
                try {
                    // Marks that a call is in progress and saves the accepted conference id;
                    // decline later clears this id.
                    NowConferApplication.getSecuredSharedPreferences().putBoolean("inFreeSwitchCall", true);
                    // save the conf id
                    NowConferApplication.getSecuredSharedPreferences().putString("accepted_conf_id", confInstanceId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Records the accept time in the "start_time" preferences, keyed by the
                    // trimmed instance id.
                    getSharedPreferences("start_time", MODE_PRIVATE).edit().putLong(confInstanceId.trim(), System.currentTimeMillis()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent = new Intent(this, AudioConference.class);
                intent.putExtra("instanceId", confInstanceId);

            } else {
                decline();
                intent = new Intent(this, NowConferHome.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also finishes when an exception skipped the finish above; finishing twice is harmless.
        finish();
    }

    /**
     * Shared by both branches of showMicroPhone so one launch sequence serves the conference and
     * home targets.
     */
    Intent intent;

    /**
     * Each header is read in its own try block, so a missing or failing one leaves that field at
     * its previous value without skipping the rest. If params is null, each read throws and is
     * caught, and only the default text below is applied.
     */
    private void populateDetails() {
        if (mCall != null) {
            LinphoneCallParams params = mCall.getRemoteParams();
            try {
                if (params.getCustomHeader("X-PH-confName") != null) {
                    confName = params.getCustomHeader("X-PH-confName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (params.getCustomHeader("X-PH-organiser_name") != null) {
                    organiser_name = params.getCustomHeader("X-PH-organiser_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (params.getCustomHeader("organiser_id") != null) {
                    organiser_id = params.getCustomHeader("organiser_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (params.getCustomHeader("X-PH-voiceNo") != null) {
                    number = params.getCustomHeader("X-PH-voiceNo");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (params.getCustomHeader("X-PH-instid") != null) {
                    confInstanceId = params.getCustomHeader("X-PH-instid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The reject hint appears only when the call carried X-PH-voiceNo, which is shown after a
        // "+".
        if (number != null && number.length() > 0) {
            info_view.setVisibility(View.VISIBLE);
            info_view.setText("Info : if you 'Reject' this data call , you will receive  a phone call on +" + number);
        }
        if (confName != null && confName.length() > 0) {
            txtFrom.setText(confName);
        }
        view_call_incall_audio_textView_info.setText("NowConfer Conference Call");
        // On a 2G connection, a toast warns about low connectivity before the user answers.
        if (Config.getNetworkClass(this).equals("2G")) {
            SafeToast.makeText(this, getString(R.string.low_connectivity), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Picks the first call in the IncomingReceived state, then falls back to
     * LinphoneManager.ringingCallPublic. It never clears mCall itself, so callers reset it first.
     */
    private void lookupCurrentCall() {
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(LinphoneManager.getLc())) {
                if (LinphoneCall.State.IncomingReceived == call.getState()) {
                    mCall = call;
                    break;
                }
            }
        }
        if (mCall == null) {
            if (LinphoneManager.ringingCallPublic != null) {
                mCall = LinphoneManager.ringingCallPublic;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        instance = this;
        LinphoneCore core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.addListener(mListener);
        }

        // Each resume starts fresh: the guard is cleared and the call is looked up again. If no
        // ringing call is left, the screen closes without showing stale details.
        alreadyAcceptedOrDeniedCall = false;
        mCall = null;
        lookupCurrentCall();
        if (mCall == null) {
            finish();
            return;
        }
        populateDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackendConnected() {

    }

    /**
     * Removes the listener registered in onResume so a paused screen no longer gets call-state
     * events.
     */
    @Override
    protected void onPause() {
        LinphoneCore core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.removeListener(mListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Back is swallowed so the call screen cannot be left without accepting or rejecting.
     */
    @Override
    public void onBackPressed() {
        Log.v("", "");
    }

    /**
     * Builds missed-call text, for example the missed-conference string followed by the conference
     * name, " by " and the organiser, then " on " and the current time in
     * Config.formatNotification.
     */
    private CharSequence getMessage() {
        return getString(R.string.missed_audio_conf) + confName + " by " + organiser_name + " on " + Config.formatNotification.format(Calendar.getInstance().getTime());
    }


    /**
     * A repeat call only finishes the screen. The first call terminates the tracked call, clears
     * the shared ringing call and the saved accepted conference id.
     */
    private void decline() {
        if (alreadyAcceptedOrDeniedCall) {
            finish();
            return;
        }
        alreadyAcceptedOrDeniedCall = true;
        if (mCall != null && LinphoneManager.getLc() != null) {
            LinphoneManager.getLc().terminateCall(mCall);
            LinphoneManager.ringingCallPublic = null;
        }
        finish();
        //remove current id
        try {
            NowConferApplication.getSecuredSharedPreferences().putString("accepted_conf_id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts with parameters built by the core for this call and routes audio to the earpiece
     * receiver; if the params are null or accepting fails, a long toast reports it.
     */
    private void answer() {
        if (alreadyAcceptedOrDeniedCall) return;
        alreadyAcceptedOrDeniedCall = true;
        LinphoneCallParams params = LinphoneManager.getLc().createCallParams(mCall);
        if ((params != null && LinphoneManager.getInstance().acceptCallWithParams(mCall, params))) {
            LinphoneManager.getInstance().routeAudioToReceiver();
        } else {
            Toast.makeText(this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the microphone request is handled: answered only once the microphone is granted.
            case MainActivityPermissionDispatcher.REQUEST_SHOW_MICRO_PHONE_STATUS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    showMicroPhone();
                } else {
                    onMicroPhoneDenied();
                }
        }
    }

    @Override
    public void onMULTIDenied() {

    }

    @Override
    public void showContacts() {
    }

    @Override
    public void showMULTI() {
    }

    /**
     * Every key is reported as handled, so no default key action runs while this screen is in
     * front.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
