// Stand-in for Firebase Messaging's FirebaseMessagingService: a plain Service whose hooks do
// nothing until overridden; with no push service here, a caller delivers messages itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
