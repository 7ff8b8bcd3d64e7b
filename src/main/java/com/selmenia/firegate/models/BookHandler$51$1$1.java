package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$51$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$51$1 retryRunnable;

    BookHandler$51$1$1(BookHandler$51$1 retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Retries flag_character with firstCall false, so a further failure brings this dialog back
     * rather than retrying silently.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.flag_character(this.retryRunnable.thread.characterId, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
