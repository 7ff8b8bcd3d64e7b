/*
 * Shows, on the UI thread, a dialog about a connection problem after a registration request fails.
 * The dialog cannot be cancelled, and its OK button hands off to RegisterUserRetryListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class RegisterUserRetryRunnable implements Runnable {

    final RegisterUserThread thread;

    RegisterUserRetryRunnable(RegisterUserThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {

        new AlertDialog.Builder(thread.activity)
                .setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new RegisterUserRetryListener(RegisterUserRetryRunnable.this)).create().show();

    }
}
