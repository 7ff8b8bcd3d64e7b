/*
 * Runs the password-recovery request again when OK is pressed on the retry dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class RecoverPasswordRetryClick implements DialogInterface.OnClickListener {
    final RecoverPasswordRetry retry;

    RecoverPasswordRetryClick(RecoverPasswordRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The trailing false means that another network failure brings the dialog back instead of
        // retrying silently.
        retry.thread.handler.recover_password(retry.thread.email, retry.thread.activity, retry.thread.success, retry.thread.failed, false);
        dialog.dismiss();
    }
}
