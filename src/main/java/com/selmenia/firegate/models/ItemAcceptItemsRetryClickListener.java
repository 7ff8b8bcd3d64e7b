/*
 * Handles OK on the accept-items retry dialog by calling item_accept_items again with the values
 * saved on the failed ItemAcceptItemsThread.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ItemAcceptItemsRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Path to the failed thread, which holds characterId, toCreate, toDelete, accept and the
     * callbacks.
     */
    final ItemAcceptItemsRetryRunnable retryRunnable;

    ItemAcceptItemsRetryClickListener(ItemAcceptItemsRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Resends the accept with the same create and delete strings and accept flag, and firstCall
     * false, so another failure shows the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.item_accept_items(this.retryRunnable.thread.characterId, this.retryRunnable.thread.toCreate, this.retryRunnable.thread.toDelete, this.retryRunnable.thread.accept, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // Dismissed after the retry has started. If that retry also fails, a new dialog is shown.
        dialog.dismiss();
    }
}
