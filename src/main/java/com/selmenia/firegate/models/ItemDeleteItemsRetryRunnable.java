/*
 * Shows the delete-items connection-problem dialog on the UI thread once the silent retry has
 * failed.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ItemDeleteItemsRetryRunnable implements Runnable {
    /**
     * Provides the activity that hosts the dialog and the values for sending the request again.
     */
    final ItemDeleteItemsThread thread;

    ItemDeleteItemsRetryRunnable(ItemDeleteItemsThread thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable: OK is the only way out, and it always triggers another delete attempt.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ItemDeleteItemsRetryClickListener(this)).create().show();
    }
}
