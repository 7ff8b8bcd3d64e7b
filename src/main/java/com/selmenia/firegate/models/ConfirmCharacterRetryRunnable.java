/*
 * Shows, on the activity of a failed ConfirmCharacterThread, the connection problem dialog whose
 * OK button is bound to a ConfirmCharacterRetryClickListener for that same thread.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ConfirmCharacterRetryRunnable implements Runnable {
    /**
     * Read by the listener, so the retry reuses this thread's request values.
     */
    final ConfirmCharacterThread thread;

    ConfirmCharacterRetryRunnable(ConfirmCharacterThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has one OK button. Leaving it always starts another
        // confirmation attempt.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ConfirmCharacterRetryClickListener(this)).create().show();
    }
}
