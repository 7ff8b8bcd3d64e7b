/*
 * Shows a non-cancelable yes/no dialog on the UI thread with the server's help text after a
 * password login flagged guest campaigns to import. The Yes and No listeners reach the login
 * thread's handler, activity and callbacks through this runnable.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

final class LoginHelpRunnable implements Runnable {
    final LoginThread loginThread;
    final String helpText;

    LoginHelpRunnable(LoginThread loginThread, String helpText) {
        this.loginThread = loginThread;
        this.helpText = helpText;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.loginThread.activity).setCancelable(false);
        builder = builder.setMessage(this.helpText);
        builder = builder.setPositiveButton(android.R.string.yes, new LoginHelpYesListener(this));
        builder = builder.setNegativeButton(android.R.string.no, new LoginHelpNoListener(this));
        builder.create().show();
    }
}
