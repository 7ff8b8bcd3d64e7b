/*
 * Runs on the UI thread to show a non-cancelable connection-problem dialog after a failed guest
 * login request. Its one OK button is handled by GuestRetryClickListener, which repeats the
 * request.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

final class GuestRetryRunnable implements Runnable {
    final GuestLoginThread guestLoginThread;

    GuestRetryRunnable(GuestLoginThread guestLoginThread) {
        this.guestLoginThread = guestLoginThread;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.guestLoginThread.activity).setCancelable(false);
        builder = builder.setMessage("Internet connection problem. Press OK to retry.");
        builder = builder.setPositiveButton(android.R.string.ok, new GuestRetryClickListener(this));
        builder.create().show();
    }
}
