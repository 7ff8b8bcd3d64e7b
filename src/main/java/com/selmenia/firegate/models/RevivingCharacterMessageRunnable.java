/*
 * Shows the text field of a non-error revive reply in a non-cancelable dialog.
 * RevivingCharacterThread posts it to the UI thread when the reply's code is not 100.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Shows the server's text from a revive reply.
 */
class RevivingCharacterMessageRunnable implements Runnable {
    final RevivingCharacterThread thread;
    /**
     * This is the same parsed reply that RevivingCharacterThread may also pass to success, so the
     * two share one object.
     */
    final JSONObject responseObject;

    RevivingCharacterMessageRunnable(RevivingCharacterThread thread, JSONObject responseObject) {
        this.thread = thread;
        this.responseObject = responseObject;
    }

    public void run() {
        // optString gives "" when text is absent, so the dialog can open with an empty message.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage(this.responseObject.optString("text")).setPositiveButton(android.R.string.ok, new RevivingCharacterMessageOkListener(this)).create().show();
    }
}
