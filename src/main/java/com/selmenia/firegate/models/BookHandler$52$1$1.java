package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$52$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$52$1 retryRunnable;

    BookHandler$52$1$1(BookHandler$52$1 retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Reissues the delete with the same characterId and items string and firstCall false, so
     * another failure shows the dialog again.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.item_delete_items(this.retryRunnable.thread.characterId, this.retryRunnable.thread.items, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
