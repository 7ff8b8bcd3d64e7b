/*
 * Handles OK on the quit-game connection dialog by calling quit_game again with the failed
 * thread's activity and callbacks. No id is needed, because quit_game takes none.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the quit_game connection prompt.
 */
class QuitGameRetryClickListener implements DialogInterface.OnClickListener {
    final QuitGameRetryRunnable retryRunnable;

    QuitGameRetryClickListener(QuitGameRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reruns quit_game with firstCall false, so the next failure shows this prompt again.
        this.retryRunnable.thread.handler.quit_game(this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // Dismissed only after quit_game has returned.
        dialog.dismiss();
    }
}
