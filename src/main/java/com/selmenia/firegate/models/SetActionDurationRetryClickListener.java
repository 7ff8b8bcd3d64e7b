/*
 * Handles OK on the set_action_duration connection dialog by reading the failed
 * SetActionDurationThread through its runnable and calling set_action_duration again with that
 * thread's duration, activity and callbacks.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the set_action_duration connection prompt.
 */
class SetActionDurationRetryClickListener implements DialogInterface.OnClickListener {
    final SetActionDurationRetryRunnable retryRunnable;

    SetActionDurationRetryClickListener(SetActionDurationRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Retries with the same duration and firstCall false. Another failure reopens this
        // dialog.
        this.retryRunnable.thread.handler.set_action_duration(this.retryRunnable.thread.duration, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // Closed only after set_action_duration has returned.
        dialog.dismiss();
    }
}
