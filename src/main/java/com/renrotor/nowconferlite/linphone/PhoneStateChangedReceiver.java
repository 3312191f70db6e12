/*
 * Adjusts Linphone when a regular phone call starts or ends, and does nothing while
 * LinphoneManager does not exist. When the phone goes off-hook it saves the core's incoming-call
 * timeout, sets it to 60, marks a GSM call as active and pauses all SIP calls. When it returns to
 * idle it restores the saved timeout and clears the flag.
 */
package com.renrotor.nowconferlite.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateChangedReceiver extends BroadcastReceiver {

    /**
     * Static so a timeout saved on an off-hook broadcast is still there for the later idle one,
     * even when another receiver object handles it.
     */
    private static int oldTimeOut=0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (!LinphoneManager.isInstanciated()) {
            return;
        }
        // Ringing and any other state fall through with no change.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // started GSM call ...
            if (LinphonePreferences.instance() != null) {
                // Example: with a timeout of 30, 30 is saved here, 60 applies during the GSM call,
                // and 30 is restored on idle.
                oldTimeOut = LinphoneManager.getLc().getIncomingTimeout();
                LinphoneManager.getLc().setIncomingTimeout(60);
            }
            LinphoneManager.getInstance().setCallGsmON(true);
            LinphoneManager.getLc().pauseAllCalls();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) { // no GSM
            // ended GSM call
            if (LinphonePreferences.instance() != null) {
                // If idle arrives with nothing saved, 0 is turned into 60 so a zero timeout is not
                // applied.
                if (oldTimeOut == 0) oldTimeOut = 60;
            }
            LinphoneManager.getLc().setIncomingTimeout(oldTimeOut);
            LinphoneManager.getInstance().setCallGsmON(false);
        }
    }
}
