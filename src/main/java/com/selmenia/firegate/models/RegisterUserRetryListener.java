/*
 * Repeats the registration when OK is pressed on the retry dialog. It passes the full name,
 * username, email, password, activity and callbacks kept by the RegisterUserThread that failed.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class RegisterUserRetryListener implements DialogInterface.OnClickListener {

    final RegisterUserRetryRunnable runnable;

    RegisterUserRetryListener(RegisterUserRetryRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The false argument marks a call that is not the first. The retry starts before the
        // dialog closes.
        runnable.thread.bookHandler.register_user(runnable.thread.fullname, runnable.thread.username, runnable.thread.email, runnable.thread.password, runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }
}
