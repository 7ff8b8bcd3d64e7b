// Stand-in for Firebase's FirebaseMessagingService: the Service that the system hands each push
// message to, calling onMessageReceived on the main thread. Nothing here receives messages; a test
// plays the system's part and calls onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
