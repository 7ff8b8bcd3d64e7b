/*
 * Shows a non-cancelable yes/no dialog on the UI thread with the server's help text after a
 * Facebook login whose reply flagged guest campaigns to import. Each button's listener reaches the
 * login thread's handler, activity and callbacks back through this runnable.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

final class FacebookHelpRunnable implements Runnable {
    final FacebookLoginThread facebookLoginThread;
    final String helpText;

    FacebookHelpRunnable(FacebookLoginThread facebookLoginThread, String helpText) {
        this.facebookLoginThread = facebookLoginThread;
        this.helpText = helpText;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.facebookLoginThread.activity).setCancelable(false);
        builder = builder.setMessage(this.helpText);
        builder = builder.setPositiveButton(android.R.string.yes, new FacebookHelpYesListener(this));
        builder = builder.setNegativeButton(android.R.string.no, new FacebookHelpNoListener(this));
        builder.create().show();
    }
}
