/*
 * Handles OK on the character creation retry dialog: it reads class_id, char_name, image_id,
 * campaign_id_p, the activity and both callbacks from the failed CreateCharacterThread and passes
 * them to create_character before dismissing.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class CreateCharacterRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds the runnable that showed the dialog; its thread carries every retry argument.
     */
    final CreateCharacterRetryRunnable retryRunnable;

    CreateCharacterRetryClickListener(CreateCharacterRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK repeats character creation with the same class, name, image and campaign, and
        // firstCall false. A further failure reopens this dialog.
        this.retryRunnable.thread.handler.create_character(this.retryRunnable.thread.class_id, this.retryRunnable.thread.char_name, this.retryRunnable.thread.image_id, this.retryRunnable.thread.campaign_id_p, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
