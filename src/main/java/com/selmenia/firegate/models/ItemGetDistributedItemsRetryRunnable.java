/*
 * Shows the connection-problem dialog for a failed distributed-items fetch. It must run on the UI
 * thread because it builds an AlertDialog.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ItemGetDistributedItemsRetryRunnable implements Runnable {
    /**
     * Supplies the activity for the dialog and the callbacks that are passed on when OK is
     * pressed.
     */
    final ItemGetDistributedItemsThread thread;

    ItemGetDistributedItemsRetryRunnable(ItemGetDistributedItemsThread thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable: closing it always means pressing OK and starting a new fetch.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ItemGetDistributedItemsRetryClickListener(this)).create().show();
    }
}
