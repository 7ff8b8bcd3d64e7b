/*
 * Shows, on the UI thread, a dialog about a connection problem after an invite-create request
 * fails. The dialog cannot be cancelled, and its OK button hands off to InviteCreateRetryListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class InviteCreateRetryRunnable implements Runnable {

    final InviteCreateThread thread;

    InviteCreateRetryRunnable(InviteCreateThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {

        new AlertDialog.Builder(thread.activity)
                .setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new InviteCreateRetryListener(InviteCreateRetryRunnable.this)).create().show();

    }
}
