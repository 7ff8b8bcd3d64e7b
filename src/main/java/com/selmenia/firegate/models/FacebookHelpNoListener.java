/*
 * Handles the No button of the guest-campaign import dialog after a Facebook login by finishing
 * the login through the login thread's success callback, without importing anything.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class FacebookHelpNoListener implements DialogInterface.OnClickListener {
    final FacebookHelpRunnable helpRunnable;

    FacebookHelpNoListener(FacebookHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes null, not the server response, to success, and does nothing when no success
        // callback was given.
        if (this.helpRunnable.facebookLoginThread.success != null) {
            ((BookHandler.successCustomBlock) this.helpRunnable.facebookLoginThread.success).perform(null);
        }
    }
}
