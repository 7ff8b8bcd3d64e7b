/*
 * Handles OK on the kick-player connection dialog by calling kick_player again with the failed
 * thread's id, activity and callbacks, reached through the runnable that built the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the kick_player connection prompt.
 */
class KickPlayerRetryClickListener implements DialogInterface.OnClickListener {
    final KickPlayerRetryRunnable retryRunnable;

    KickPlayerRetryClickListener(KickPlayerRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Retries kicking the same kickPlayerId with firstCall false. Another failure reopens
        // the dialog.
        this.retryRunnable.thread.handler.kick_player(this.retryRunnable.thread.kickPlayerId, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // The dialog is dismissed only after kick_player has returned.
        dialog.dismiss();
    }
}
