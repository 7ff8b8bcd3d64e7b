/*
 * Starts the send_invite request again when OK is pressed on the retry dialog. It uses the
 * username, text, activity and callbacks kept by the SendInviteThread that failed.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class SendInviteRetryClickListener implements DialogInterface.OnClickListener {

    final SendInviteRetryRunnable runnable;

    SendInviteRetryClickListener(SendInviteRetryRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The false argument marks a call that is not the first. The request starts before the
        // dialog is dismissed.
        runnable.thread.bookHandler.send_invite(runnable.thread.username, runnable.thread.text, runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }
}
