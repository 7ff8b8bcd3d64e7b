package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$55$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$55$1 retryRunnable;

    BookHandler$55$1$1(BookHandler$55$1 retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Retries the distributed-items fetch with firstCall false, so another failure shows this
     * dialog again.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.item_get_distributed_items(this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
