/*
 * Broadcast receiver whose onReceive takes no action; the doze handling sits in the private
 * oldProcess. That method returns early unless LinphoneService is ready, matches core log
 * collection to the debug preference, and returns again if no core exists before passing on the
 * device idle state.
 */
package com.renrotor.nowconferlite.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import org.linphone.core.LinphoneCoreFactory;

public class DozeReceiver extends BroadcastReceiver {

    private void oldProcess(Context context, Intent intent) {

        if (!LinphoneService.isReady()) {
            return;
        }

        // If we are in debug mode: allow logs to go to the logcat output
        boolean debugEnabled = LinphonePreferences.instance().isDebugEnabled();
        LinphoneCoreFactory.instance().enableLogCollection(debugEnabled);
        LinphoneCoreFactory.instance().setDebugMode(debugEnabled, "LinPhoneSample");


        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {
            return;
        }

        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));

        // isDeviceIdleMode exists only from API 23, so older devices skip the doze update and the
        // reachability recheck.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean isDeviceInIdle = pm.isDeviceIdleMode();
            LinphoneManager.getInstance().setDozeModeEnabled(isDeviceInIdle);
            LinphoneManager.getInstance().updateNetworkReachability();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
