/*
 * Handles OK on the Facebook connection-problem dialog by starting the Facebook login again, then
 * closing the dialog. It reuses the uid, name, email, token, activity and callbacks saved on the
 * failed thread.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class FacebookRetryClickListener implements DialogInterface.OnClickListener {
    final FacebookRetryRunnable retryRunnable;

    FacebookRetryClickListener(FacebookRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // false is the value under which a further network failure shows this dialog again rather
        // than repeating silently.
        this.retryRunnable.facebookLoginThread.handler.loginWithFaceBook(this.retryRunnable.facebookLoginThread.uid, this.retryRunnable.facebookLoginThread.name, this.retryRunnable.facebookLoginThread.email, this.retryRunnable.facebookLoginThread.token, this.retryRunnable.facebookLoginThread.activity, this.retryRunnable.facebookLoginThread.success, this.retryRunnable.facebookLoginThread.failed, false);
        dialog.dismiss();
    }
}
