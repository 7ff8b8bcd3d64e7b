/*
 * Shows, on the UI thread, a dialog about a connection problem after an invite-import request
 * fails. The dialog cannot be cancelled, and its OK button hands off to InviteImportRetryListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class InviteImportRetryRunnable implements Runnable {

    final InviteImportThread thread;

    InviteImportRetryRunnable(InviteImportThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {

        new AlertDialog.Builder(thread.activity)
                .setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new InviteImportRetryListener(InviteImportRetryRunnable.this)).create().show();

    }
}
