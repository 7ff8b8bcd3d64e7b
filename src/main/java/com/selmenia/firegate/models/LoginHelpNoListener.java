/*
 * Handles No on the guest-campaign import dialog after a username and password login. If success
 * is set, it finishes the login by calling success with null rather than the response.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class LoginHelpNoListener implements DialogInterface.OnClickListener {
    final LoginHelpRunnable helpRunnable;

    LoginHelpNoListener(LoginHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.helpRunnable.loginThread.success != null) {
            ((BookHandler.successCustomBlock) this.helpRunnable.loginThread.success).perform(null);
        }
    }
}
