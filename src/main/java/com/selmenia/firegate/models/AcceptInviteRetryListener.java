/*
 * Handles the OK press on the accept-invite retry dialog by starting the same accept request
 * again. It reads the invitation id, activity and callbacks from the AcceptInviteThread that
 * failed.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class AcceptInviteRetryListener implements DialogInterface.OnClickListener {

    final AcceptInviteRetryRunnable runnable;

    AcceptInviteRetryListener(AcceptInviteRetryRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The retry is started before the dialog is dismissed. The false argument marks it as a
        // call that is not the first.
        runnable.thread.bookHandler.accept_invite(runnable.thread.invitation_id, runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }
}
