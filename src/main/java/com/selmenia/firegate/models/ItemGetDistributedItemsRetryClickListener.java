/*
 * Handles OK on the distributed-items retry dialog by calling item_get_distributed_items again
 * with the saved activity and callbacks.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ItemGetDistributedItemsRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Path to the failed fetch thread, whose activity, success and failed are reused.
     */
    final ItemGetDistributedItemsRetryRunnable retryRunnable;

    ItemGetDistributedItemsRetryClickListener(ItemGetDistributedItemsRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Retries the distributed-items fetch with firstCall false, so another failure shows this
     * dialog again.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.item_get_distributed_items(this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // Dismissed after the new fetch has started. A further failure opens a new dialog.
        dialog.dismiss();
    }
}
