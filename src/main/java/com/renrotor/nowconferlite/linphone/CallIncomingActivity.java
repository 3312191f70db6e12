/*
 * onResume takes the first call in the IncomingReceived state from the SIP core, shows who calls,
 * and listens to the core until onPause. If no call rings, the screen closes at once. The accept
 * and reject buttons answer or hang up that call through LinphoneManager or the core, and the
 * screen closes either way. mCall is the state they share: the listener, answer and decline act
 * only on it, so onResume must set it before any of them runs.
 */
package com.renrotor.nowconferlite.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Ringing screen of the SIP test dialer (MainActivity): shows who calls, answers or declines the
 * ringing call, and closes when that call ends. Uses the same layout as the conference ringing
 * screen.
 */
public class CallIncomingActivity extends Activity {

    /**
     * The ringing call picked in onResume; null before that, or when nothing rings.
     */
    private LinphoneCall mCall;
    private TextView txtFrom;
    private TextView txtInfo;

    private final LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // Calls are compared by reference, so the end of some other call does not close this
            // screen. An Error closes it just as CallEnd does.
            if (call == mCall && (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_accept_reject);
        // Lets the ringing screen wake the device and show over the lock screen, and keeps the
        // screen on while it rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        txtFrom = (TextView) findViewById(R.id.txtFrom);
        txtInfo = (TextView) findViewById(R.id.view_call_incall_audio_textView_info);

        findViewById(R.id.txtAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        findViewById(R.id.txtReject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decline();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Cleared on each resume so that a call which stopped ringing while the screen was paused
        // is not picked again.
        mCall = null;
        if (lc != null) {
            for (LinphoneCall call : LinphoneUtils.getLinphoneCalls(lc)) {
                if (call.getState() == LinphoneCall.State.IncomingReceived) {
                    mCall = call;
                    break;
                }
            }
        }
        if (mCall == null) {
            // Nothing rings (any more).
            finish();
            return;
        }
        // Added here and removed in onPause, so the listener is attached only while the screen is
        // in front. A call that ends while the screen is paused is caught by the search on the
        // next resume.
        lc.addListener(mListener);
        LinphoneAddress from = mCall.getRemoteAddress();
        // Uses the display name, then the user part, then the bare URI. For example, a caller with
        // no display name and user "1001" is shown as "1001".
        String name = from.getDisplayName() != null ? from.getDisplayName() : from.getUserName();
        txtFrom.setText(name != null ? name : from.asStringUriOnly());
        txtInfo.setText(from.asStringUriOnly());
    }

    @Override
    protected void onPause() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        super.onPause();
    }

    private void answer() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null || mCall == null) {
            finish();
            return;
        }
        LinphoneCallParams params = lc.createCallParams(mCall);
        // On success the audio goes to the earpiece, and on refusal a toast is shown. The screen
        // closes in both cases.
        if (LinphoneManager.getInstance().acceptCallWithParams(mCall, params)) {
            LinphoneManager.getInstance().routeAudioToReceiver();
        } else {
            Toast.makeText(this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    private void decline() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && mCall != null) {
            // Declining is just a hang-up of the ringing call.
            lc.terminateCall(mCall);
        }
        finish();
    }
}
