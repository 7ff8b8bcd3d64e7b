/*
 * Handles OK on the mismatch notice built by SetActionDurationMismatchRunnable. That notice is not
 * cancelable, so this press is the only way it closes.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * OK handler for the duration mismatch notice.
 */
class SetActionDurationMismatchOkListener implements DialogInterface.OnClickListener {
    final SetActionDurationMismatchRunnable mismatchRunnable;

    SetActionDurationMismatchOkListener(SetActionDurationMismatchRunnable mismatchRunnable) {
        this.mismatchRunnable = mismatchRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only closes the notice. A mismatched duration is never retried.
        dialog.dismiss();
    }
}
