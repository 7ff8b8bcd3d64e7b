/*
 * Handles OK on the guest connection-problem dialog by calling handler.loginGuest again, then
 * dismissing the dialog. It passes the failed thread's activity and callbacks, with false as the
 * last flag.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class GuestRetryClickListener implements DialogInterface.OnClickListener {
    final GuestRetryRunnable retryRunnable;

    GuestRetryClickListener(GuestRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.guestLoginThread.handler.loginGuest(this.retryRunnable.guestLoginThread.activity, this.retryRunnable.guestLoginThread.success, this.retryRunnable.guestLoginThread.failed, false);
        dialog.dismiss();
    }
}
