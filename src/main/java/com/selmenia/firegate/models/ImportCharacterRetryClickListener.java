/*
 * Handles OK on the import retry dialog by sending the import again through the handler, using the
 * values stored on the failed ImportCharacterThread.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ImportCharacterRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Leads to the failed thread, whose charid, campaign_id_p, activity and callbacks are reused.
     */
    final ImportCharacterRetryRunnable retryRunnable;

    ImportCharacterRetryClickListener(ImportCharacterRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries the import for the same character and campaign with firstCall false, so
        // another failure brings the dialog back.
        this.retryRunnable.thread.handler.import_character(this.retryRunnable.thread.charid, this.retryRunnable.thread.campaign_id_p, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        // Dismissed after the new import has started.
        dialog.dismiss();
    }
}
