/*
 * Handles the Yes button of the Facebook guest-campaign dialog by asking the handler to import
 * guest campaigns. It forwards the login's activity and its success and failed callbacks with the
 * flag true.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class FacebookHelpYesListener implements DialogInterface.OnClickListener {
    final FacebookHelpRunnable helpRunnable;

    FacebookHelpYesListener(FacebookHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.helpRunnable.facebookLoginThread.handler.change_guests_campaigns_to_import(this.helpRunnable.facebookLoginThread.activity, this.helpRunnable.facebookLoginThread.success, this.helpRunnable.facebookLoginThread.failed, true);
    }
}
