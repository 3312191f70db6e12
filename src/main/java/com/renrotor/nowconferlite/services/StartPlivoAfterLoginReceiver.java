/*
 * Reacts to any broadcast it receives by starting XmppConnectionService with the
 * "com.action.afterlogin" action, leaving the service to act on it.
 */
package com.renrotor.nowconferlite.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartPlivoAfterLoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, XmppConnectionService.class);
        service.setAction("com.action.afterlogin");
        context.startService(service);
    }
}
