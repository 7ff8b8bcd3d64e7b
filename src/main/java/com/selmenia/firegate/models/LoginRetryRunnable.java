/*
 * Runs on the UI thread to show a non-cancelable connection-problem dialog after a failed password
 * login request. Its only button, OK, is handled by LoginRetryClickListener, which repeats the
 * login.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

final class LoginRetryRunnable implements Runnable {
    final LoginThread loginThread;

    LoginRetryRunnable(LoginThread loginThread) {
        this.loginThread = loginThread;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.loginThread.activity).setCancelable(false);
        builder = builder.setMessage("Internet connection problem. Press OK to retry.");
        builder = builder.setPositiveButton(android.R.string.ok, new LoginRetryClickListener(this));
        builder.create().show();
    }
}
