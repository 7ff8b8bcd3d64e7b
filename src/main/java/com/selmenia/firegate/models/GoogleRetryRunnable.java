/*
 * Runs on the UI thread to show a non-cancelable connection-problem dialog for a failed Google
 * login request. Its single OK button is handled by GoogleRetryClickListener, which starts the
 * request again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

final class GoogleRetryRunnable implements Runnable {
    final GoogleLoginThread googleLoginThread;

    GoogleRetryRunnable(GoogleLoginThread googleLoginThread) {
        this.googleLoginThread = googleLoginThread;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.googleLoginThread.activity).setCancelable(false);
        builder = builder.setMessage("Internet connection problem. Press OK to retry.");
        builder = builder.setPositiveButton(android.R.string.ok, new GoogleRetryClickListener(this));
        builder.create().show();
    }
}
