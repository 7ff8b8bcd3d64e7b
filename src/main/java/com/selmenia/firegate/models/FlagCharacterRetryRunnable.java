/*
 * Shows the connection problem dialog for a failed flag request on the thread's activity, binding
 * OK to a FlagCharacterRetryClickListener built around this runnable.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class FlagCharacterRetryRunnable implements Runnable {
    /**
     * Read by the listener to rebuild the request.
     */
    final FlagCharacterThread thread;

    FlagCharacterRetryRunnable(FlagCharacterThread thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable, so the dialog only closes through OK, and every OK starts a new request.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new FlagCharacterRetryClickListener(this)).create().show();
    }
}
