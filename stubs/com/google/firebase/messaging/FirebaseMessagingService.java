/*
 * Stand-in for Firebase's FirebaseMessagingService: a plain Service whose callbacks the app
 * overrides. The push host that would call them is not here; a caller hands them a token or a
 * RemoteMessage directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
