/*
 * Handles OK on the delete-items retry dialog by calling item_delete_items again with the values
 * saved on the failed ItemDeleteItemsThread.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ItemDeleteItemsRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Path to the failed thread, whose characterId, items, activity and callbacks are reused.
     */
    final ItemDeleteItemsRetryRunnable retryRunnable;

    ItemDeleteItemsRetryClickListener(ItemDeleteItemsRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Reissues the delete with the same characterId and items string and firstCall false, so
     * another failure shows the dialog again.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.item_delete_items(this.retryRunnable.thread.characterId, this.retryRunnable.thread.items, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // Dismissed after the new request has started.
        dialog.dismiss();
    }
}
