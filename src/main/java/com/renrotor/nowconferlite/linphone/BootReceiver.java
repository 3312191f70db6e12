/*
 * Reacts to device broadcasts: on shutdown it destroys LinphoneManager so the core unregisters,
 * and on any other action it starts the messaging service and then, if the stored configuration
 * enables auto start, LinphoneService. Each start sits in its own try block, so a failure in the
 * first does not stop the second.
 */
package com.renrotor.nowconferlite.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrotor.nowconferlite.services.MyFirebaseMessagingService;

import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LpConfig;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
            Log.d("LinphoneBootReceiver", "Device is shutting down, destroying LinphoneCore to unregister");
            LinphoneManager.destroy();
        } else {
            try {
                context.startService(new Intent(context, MyFirebaseMessagingService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String basePath = context.getFilesDir().getAbsolutePath();
                // Reads the Linphone config file .linphonerc from the app files directory;
                // auto_start defaults to false when the key is missing, so no service is started
                // then.
                LpConfig config = LinphoneCoreFactory.instance().createLpConfig(basePath + "/.linphonerc");
                boolean autoStart = config.getBool("app", "auto_start", false);
                Log.i("LinphoneBootReceiver", "Device is starting, auto_start is " + autoStart);
                if (autoStart) {
                    Intent lLinphoneService = new Intent(Intent.ACTION_MAIN);
                    lLinphoneService.setClass(context, LinphoneService.class);
                    context.startService(lLinphoneService);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
