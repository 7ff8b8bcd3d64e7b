/*
 * Handles OK on the Google connection-problem dialog by calling handler.loginWithGoogle again,
 * then dismissing the dialog. It reuses the uid, name, email, token, activity and callbacks saved
 * on the failed thread, and passes false as the last flag.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class GoogleRetryClickListener implements DialogInterface.OnClickListener {
    final GoogleRetryRunnable retryRunnable;

    GoogleRetryClickListener(GoogleRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.googleLoginThread.handler.loginWithGoogle(this.retryRunnable.googleLoginThread.uid, this.retryRunnable.googleLoginThread.name, this.retryRunnable.googleLoginThread.email, this.retryRunnable.googleLoginThread.token, this.retryRunnable.googleLoginThread.activity, this.retryRunnable.googleLoginThread.success, this.retryRunnable.googleLoginThread.failed, false);
        dialog.dismiss();
    }
}
