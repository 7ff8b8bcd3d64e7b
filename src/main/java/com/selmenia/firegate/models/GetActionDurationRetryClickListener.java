/*
 * Handles OK on the action-duration retry dialog by starting a new get_action_duration request
 * with the activity and callbacks of the failed thread, then closing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the prompt raised by GetActionDurationThread.
 */
class GetActionDurationRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Gives access to the failed GetActionDurationThread, whose handler, activity and callbacks
     * are reused unchanged by the retry.
     */
    final GetActionDurationRetryRunnable retryRunnable;

    GetActionDurationRetryClickListener(GetActionDurationRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reruns get_action_duration with firstCall false, so the next failure shows this prompt
        // again.
        this.retryRunnable.thread.handler.get_action_duration(this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
