/*
 * Handles the OK press on the character data retry dialog by reading the failed thread's handler,
 * activity and callbacks through the runnable and starting char_data again.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the character data connection prompt.
 */
class CharDataRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Link back to the dialog runnable, whose thread holds the original request state.
     */
    final CharDataRetryRunnable retryRunnable;

    CharDataRetryClickListener(CharDataRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reruns char_data with firstCall false, so a further failure reopens this prompt instead
        // of retrying silently.
        this.retryRunnable.thread.handler.char_data(this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
