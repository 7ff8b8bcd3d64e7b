/*
 * Starts the invite_create request again when OK is pressed on the retry dialog, using the
 * activity and callbacks kept by the InviteCreateThread that failed.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class InviteCreateRetryListener implements DialogInterface.OnClickListener {

    final InviteCreateRetryRunnable runnable;

    InviteCreateRetryListener(InviteCreateRetryRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The false argument marks a call that is not the first. The request starts before the
        // dialog is dismissed.
        runnable.thread.bookHandler.invite_create(runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }
}
