/*
 * Repeats the accept-invite request when OK is pressed on the dialog that
 * AcceptInviteServiceThread shows. It reads the invitation id, service and callbacks straight from
 * that thread.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class AcceptInviteServiceRetryListener implements DialogInterface.OnClickListener {

    final AcceptInviteServiceThread thread;

    AcceptInviteServiceRetryListener(AcceptInviteServiceThread thread) {
        this.thread = thread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The retry begins before the dialog closes.
        thread.bookHandler.accept_invite(thread.invitation_id, thread.service, thread.success, thread.failed, false);

        dialog.dismiss();
    }
}
