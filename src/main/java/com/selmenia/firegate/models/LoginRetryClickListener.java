/*
 * Handles OK on the password-login connection-problem dialog by calling handler.login again, then
 * dismissing the dialog. It reuses the username, password, activity and callbacks saved on the
 * failed thread, with false as the last flag.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class LoginRetryClickListener implements DialogInterface.OnClickListener {
    final LoginRetryRunnable retryRunnable;

    LoginRetryClickListener(LoginRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.loginThread.handler.login(this.retryRunnable.loginThread.username, this.retryRunnable.loginThread.password, this.retryRunnable.loginThread.activity, this.retryRunnable.loginThread.success, this.retryRunnable.loginThread.failed, false);
        dialog.dismiss();
    }
}
