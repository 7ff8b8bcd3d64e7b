/*
 * Handles OK on the connection-problem dialog for a notification-settings request by calling
 * handler.manage_notifications again, then dismissing the dialog. It reuses the email, push and
 * charIdCur values, activity and callbacks saved on the failed thread, with false as the last
 * flag.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

final class ManageNotificationsRetryClickListener implements DialogInterface.OnClickListener {
    final ManageNotificationsRetryRunnable retryRunnable;

    ManageNotificationsRetryClickListener(ManageNotificationsRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.manageNotificationsThread.handler.manage_notifications(this.retryRunnable.manageNotificationsThread.email, this.retryRunnable.manageNotificationsThread.push, this.retryRunnable.manageNotificationsThread.charIdCur, this.retryRunnable.manageNotificationsThread.activity, this.retryRunnable.manageNotificationsThread.success, this.retryRunnable.manageNotificationsThread.failed, false);
        dialog.dismiss();
    }
}
