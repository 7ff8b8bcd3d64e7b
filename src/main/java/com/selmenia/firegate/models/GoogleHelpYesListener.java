/*
 * Handles the yes answer of the guest-campaign prompt by starting the import on the handler held
 * by the login thread that showed it.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class GoogleHelpYesListener implements DialogInterface.OnClickListener {
    /**
     * Path back to the login thread's handler, activity and callbacks.
     */
    final GoogleHelpRunnable helpRunnable;

    GoogleHelpYesListener(GoogleHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The yes answer runs the guest-campaign import with true as the last argument. It reuses
        // the login's success and failed callbacks.
        this.helpRunnable.googleLoginThread.handler.change_guests_campaigns_to_import(this.helpRunnable.googleLoginThread.activity, this.helpRunnable.googleLoginThread.success, this.helpRunnable.googleLoginThread.failed, true);
    }
}
