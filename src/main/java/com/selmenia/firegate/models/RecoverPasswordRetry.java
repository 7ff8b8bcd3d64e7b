/*
 * Shows a non-cancelable dialog on the activity of a password-recovery request that got no reply.
 * Pressing OK hands it to RecoverPasswordRetryClick, which sends the same request again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class RecoverPasswordRetry implements Runnable {
    final RecoverPasswordThread thread;

    /**
     * Keeps the failed thread so the click handler can reuse its email, activity and callbacks.
     */
    RecoverPasswordRetry(RecoverPasswordThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new RecoverPasswordRetryClick(this))
                .create()
                .show();
    }
}
