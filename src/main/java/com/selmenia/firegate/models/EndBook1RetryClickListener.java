/*
 * Handles OK on the retry dialog for end_book_1 by passing the failed thread's activity and
 * callbacks back to bookHandler.end_book_1, then closing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class EndBook1RetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Its thread holds the bookHandler and the values the retry needs.
     */
    final EndBook1RetryRunnable retryRunnable;

    EndBook1RetryClickListener(EndBook1RetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Retries end_book_1 with firstCall false, so a further failure brings the retry dialog back.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.end_book_1(this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
