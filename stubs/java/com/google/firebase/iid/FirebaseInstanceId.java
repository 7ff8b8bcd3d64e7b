// Stand-in for Firebase's FirebaseInstanceId: getToken() gives this install's push token, a random
// UUID made on first use and kept (key "token") in the SharedPreferences file
// "firebase_instance_id" of the application, so it stays the same until the app's data is cleared.
// The app calls getInstance() without a Context (the real SDK gets its application from its own
// start-up provider), so the stand-in asks the process for its Application
// (android.app.ActivityThread.currentApplication(), looked up reflectively).
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null and never fetched from a server; Firebase's getToken gives null until its token
     * has been fetched.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = currentApplication().getSharedPreferences("firebase_instance_id", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The process has no Application", e);
        }
    }
}
