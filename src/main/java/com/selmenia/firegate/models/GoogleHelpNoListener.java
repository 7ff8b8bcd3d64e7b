/*
 * Handles No on the guest-campaign import dialog after a Google login by calling the login
 * thread's success callback with null instead of the response. Nothing happens when success is
 * null.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class GoogleHelpNoListener implements DialogInterface.OnClickListener {
    final GoogleHelpRunnable helpRunnable;

    GoogleHelpNoListener(GoogleHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.helpRunnable.googleLoginThread.success != null) {
            ((BookHandler.successCustomBlock) this.helpRunnable.googleLoginThread.success).perform(null);
        }
    }
}
