/*
 * Handles OK on the flag retry dialog by passing the failed FlagCharacterThread's characterId,
 * activity and callbacks back to flag_character, then dismissing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class FlagCharacterRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Gives access to the thread that holds the retry arguments and bookHandler.
     */
    final FlagCharacterRetryRunnable retryRunnable;

    FlagCharacterRetryClickListener(FlagCharacterRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Retries flag_character with firstCall false, so a further failure brings this dialog back
     * rather than retrying silently.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.flag_character(this.retryRunnable.thread.characterId, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
