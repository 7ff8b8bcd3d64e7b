package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$54$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$54$1 retryRunnable;

    BookHandler$54$1$1(BookHandler$54$1 retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Repeats execute_target with the same page, ability and target ids and firstCall false, so a
     * later failure brings the dialog back.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.execute_target(this.retryRunnable.thread.pageId, this.retryRunnable.thread.abilityId, this.retryRunnable.thread.targetId, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
