/*
 * Shows the kick_player connection-failure dialog. KickPlayerThread posts it to the UI thread
 * after a repeated failure, and the kept thread supplies the retry's id, activity and callbacks.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class KickPlayerRetryRunnable implements Runnable {
    final KickPlayerThread thread;

    KickPlayerRetryRunnable(KickPlayerThread thread) {
        this.thread = thread;
    }

    public void run() {
        // UI-thread prompt. It is not cancelable, so OK, which retries, is the only exit.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new KickPlayerRetryClickListener(this)).create().show();
    }
}
