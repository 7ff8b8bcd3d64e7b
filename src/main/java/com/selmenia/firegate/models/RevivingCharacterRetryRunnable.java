/*
 * Shows the revive connection-failure dialog. RevivingCharacterThread posts it to the UI thread
 * after a repeated failure, and the kept thread gives the retry button its characterId, activity
 * and callbacks.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class RevivingCharacterRetryRunnable implements Runnable {
    final RevivingCharacterThread thread;

    RevivingCharacterRetryRunnable(RevivingCharacterThread thread) {
        this.thread = thread;
    }

    public void run() {
        // UI-thread retry prompt. It is not cancelable, so OK, which retries, is the only way out.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new RevivingCharacterRetryClickListener(this)).create().show();
    }
}
