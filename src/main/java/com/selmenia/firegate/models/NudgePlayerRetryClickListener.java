/*
 * Handles OK on the nudge-player connection dialog by calling nudge_player again with the failed
 * thread's id, activity and callbacks, read through the runnable that showed the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class NudgePlayerRetryClickListener implements DialogInterface.OnClickListener {
    final NudgePlayerRetryRunnable retryRunnable;

    NudgePlayerRetryClickListener(NudgePlayerRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries the nudge with firstCall false, so another failure brings this dialog back
        // instead of retrying silently.
        this.retryRunnable.thread.handler.nudge_player(this.retryRunnable.thread.nudge_player_id, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // The dialog closes only after nudge_player has returned.
        dialog.dismiss();
    }
}
