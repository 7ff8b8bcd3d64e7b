/*
 * Shows a non-cancelable connection-problem dialog on the UI thread after a failed Facebook login
 * request. Its only button, OK, is handled by FacebookRetryClickListener, which starts the request
 * again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

final class FacebookRetryRunnable implements Runnable {
    final FacebookLoginThread facebookLoginThread;

    FacebookRetryRunnable(FacebookLoginThread facebookLoginThread) {
        this.facebookLoginThread = facebookLoginThread;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.facebookLoginThread.activity).setCancelable(false);
        builder = builder.setMessage("Internet connection problem. Press OK to retry.");
        builder = builder.setPositiveButton(android.R.string.ok, new FacebookRetryClickListener(this));
        builder.create().show();
    }
}
