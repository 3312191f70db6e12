// Stand-in for the Firebase messaging library (com.google.firebase.messaging): the service that
// receives push messages. The host delivers a message by calling onMessageReceived and a new
// token by calling onNewToken; the service cannot be bound.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each push message; subclasses handle it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when the push token changes; subclasses handle it.
     */
    public void onNewToken(String token) {
    }
}
