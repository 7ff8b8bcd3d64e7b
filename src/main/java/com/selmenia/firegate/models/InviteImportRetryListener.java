/*
 * Repeats the invite-import request when OK is pressed on the retry dialog. It passes the
 * character id, campaign id, activity and callbacks kept by the InviteImportThread that failed.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class InviteImportRetryListener implements DialogInterface.OnClickListener {

    final InviteImportRetryRunnable runnable;

    InviteImportRetryListener(InviteImportRetryRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The false argument marks a call that is not the first. The retry starts before the
        // dialog is dismissed.
        runnable.thread.bookHandler.invite_import(runnable.thread.charid, runnable.thread.campaign_id_p, runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }
}
