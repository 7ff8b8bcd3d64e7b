/*
 * Responds to OK on the execute ability retry dialog by rebuilding the execute_target call from
 * the failed ExecuteTargetThread's pageId, abilityId, targetId, activity and callbacks, then
 * dismissing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ExecuteTargetRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Reached through the dialog runnable; its thread field supplies every argument.
     */
    final ExecuteTargetRetryRunnable retryRunnable;

    ExecuteTargetRetryClickListener(ExecuteTargetRetryRunnable retryRunnable) {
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
