/*
 * Runs on the UI thread to show a non-cancelable connection-problem dialog when a
 * character/manage_notifications request fails. Its one OK button is handled by
 * ManageNotificationsRetryClickListener, which sends the same request values again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

final class ManageNotificationsRetryRunnable implements Runnable {
    final ManageNotificationsThread manageNotificationsThread;

    ManageNotificationsRetryRunnable(ManageNotificationsThread manageNotificationsThread) {
        this.manageNotificationsThread = manageNotificationsThread;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.manageNotificationsThread.activity).setCancelable(false);
        builder = builder.setMessage("Internet connection problem. Press OK to retry.");
        builder = builder.setPositiveButton(android.R.string.ok, new ManageNotificationsRetryClickListener(this));
        builder.create().show();
    }
}
