/*
 * Shows the server's help text after a Google login that has guest campaigns to import, and asks
 * the user yes or no. GoogleLoginThread posts it to the UI thread through runOnUiThread.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class GoogleHelpRunnable implements Runnable {
    /**
     * Source of the activity that hosts the dialog and of the callbacks that the listeners reuse.
     */
    final GoogleLoginThread googleLoginThread;
    final String helpText;

    GoogleHelpRunnable(GoogleLoginThread googleLoginThread, String helpText) {
        this.googleLoginThread = googleLoginThread;
        this.helpText = helpText;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled, so the user must answer yes or no. The message is the
        // server's help_text, which may be empty.
        new AlertDialog.Builder(this.googleLoginThread.activity).setCancelable(false).setMessage(this.helpText).setPositiveButton(android.R.string.yes, new GoogleHelpYesListener(this)).setNegativeButton(android.R.string.no, new GoogleHelpNoListener(this)).create().show();
    }
}
