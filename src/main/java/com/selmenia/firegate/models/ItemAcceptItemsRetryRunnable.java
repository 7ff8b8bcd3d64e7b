/*
 * Shows the accept-items connection-problem dialog on the UI thread after a repeated failure.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ItemAcceptItemsRetryRunnable implements Runnable {
    /**
     * Supplies the activity for the dialog and the values that the OK handler sends again.
     */
    final ItemAcceptItemsThread thread;

    ItemAcceptItemsRetryRunnable(ItemAcceptItemsThread thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable, so the only way out is OK, which always resends the accept request.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ItemAcceptItemsRetryClickListener(this)).create().show();
    }
}
