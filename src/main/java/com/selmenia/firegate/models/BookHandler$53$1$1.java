package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$53$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$53$1 retryRunnable;

    BookHandler$53$1$1(BookHandler$53$1 retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Retries the target lookup for the same abilityId with firstCall false, so repeated failures
     * keep showing the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.get_encounter_target(this.retryRunnable.thread.abilityId, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
