/*
 * Runs once per started intent on the IntentService worker thread. It asks Firebase for this
 * install's token and always ends by sending exactly one local broadcast, success or error,
 * whatever happened.
 */
package com.selmenia.firegate;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Fetches this install's push token and reports it to LoginController through a local broadcast:
 * "RegistrationSuccess" with the extra "token", or "RegistrationError" when no token came.
 */
public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete;

        try {
            // getToken can return null while no token has been issued yet, which is why the check
            // below is needed.
            String token = FirebaseInstanceId.getInstance().getToken();

            // A null or empty token counts as a failed registration.
            if (token != null && !token.equals("")) {
                registrationComplete = new Intent("RegistrationSuccess");
                registrationComplete.putExtra("token", token);
            } else {
                registrationComplete = new Intent("RegistrationError");
            }
        } catch (Exception e) {
            // Any exception, not only an I/O failure, ends in the error broadcast, so the listener
            // still receives an answer.
            Log.w("GCMRegIntentService", "Registration error: " + e.getMessage());
            registrationComplete = new Intent("RegistrationError");
        }

        // Local broadcasts stay inside this app; only receivers registered with
        // LocalBroadcastManager for these action strings get them.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
