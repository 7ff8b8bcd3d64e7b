/*
 * Shows, on the UI thread, a dialog about a connection problem after a send-invite request fails.
 * The dialog cannot be cancelled, and its OK button hands off to SendInviteRetryClickListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class SendInviteRetryRunnable implements Runnable {

    final SendInviteThread thread;

    SendInviteRetryRunnable(SendInviteThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {

        new AlertDialog.Builder(thread.activity)
                .setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new SendInviteRetryClickListener(SendInviteRetryRunnable.this)).create().show();

    }
}
