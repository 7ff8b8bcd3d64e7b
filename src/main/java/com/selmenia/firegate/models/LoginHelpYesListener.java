/*
 * Handles Yes on the password-login guest-campaign dialog by calling
 * handler.change_guests_campaigns_to_import. It passes the login's activity, its success and
 * failed callbacks, and the flag true.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class LoginHelpYesListener implements DialogInterface.OnClickListener {
    final LoginHelpRunnable helpRunnable;

    LoginHelpYesListener(LoginHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.helpRunnable.loginThread.handler.change_guests_campaigns_to_import(this.helpRunnable.loginThread.activity, this.helpRunnable.loginThread.success, this.helpRunnable.loginThread.failed, true);
    }
}
