/*
 * Dialog click handler that reruns BookHandler.get_attributes with the activity and callbacks of
 * the GetAttributesThread reached through retryRunnable, so the retried request reports to the
 * same callers.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class GetAttributesRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Only its thread field is read; it carries every argument of the retry.
     */
    final GetAttributesRetryRunnable retryRunnable;

    GetAttributesRetryClickListener(GetAttributesRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries fetching attributes with firstCall false, then closes the dialog. Any further
        // failure is handled by that new attempt.
        this.retryRunnable.thread.bookHandler.get_attributes(this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
