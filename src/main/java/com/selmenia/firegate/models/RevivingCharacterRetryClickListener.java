/*
 * Handles OK on the revive connection dialog by reading the failed RevivingCharacterThread through
 * its runnable and calling reviving_character again.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the reviving_character connection prompt.
 */
class RevivingCharacterRetryClickListener implements DialogInterface.OnClickListener {
    final RevivingCharacterRetryRunnable retryRunnable;

    RevivingCharacterRetryClickListener(RevivingCharacterRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Retries the same characterId with firstCall false. Another failure reopens this
        // dialog.
        this.retryRunnable.thread.handler.reviving_character(this.retryRunnable.thread.characterId, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // The dialog is dismissed only after reviving_character has returned.
        dialog.dismiss();
    }
}
