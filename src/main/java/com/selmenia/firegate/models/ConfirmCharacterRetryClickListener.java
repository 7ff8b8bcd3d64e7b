/*
 * Responds to OK on the character confirmation retry dialog by calling confirm_character again
 * with the charid, activity and callbacks kept on the failed ConfirmCharacterThread, then closing
 * the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ConfirmCharacterRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Path back to the thread whose values seed the retry.
     */
    final ConfirmCharacterRetryRunnable retryRunnable;

    ConfirmCharacterRetryClickListener(ConfirmCharacterRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries confirmation for the same character id with firstCall false, so further
        // failures reopen this dialog.
        this.retryRunnable.thread.handler.confirm_character(this.retryRunnable.thread.charid, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
