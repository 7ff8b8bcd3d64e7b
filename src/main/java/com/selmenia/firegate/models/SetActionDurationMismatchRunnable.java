/*
 * Shows a fixed, non-cancelable failure notice about the action round duration on the activity
 * held by its SetActionDurationThread. Its single OK button is handled by
 * SetActionDurationMismatchOkListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

/**
 * Raised when the reply's duration differs from the one requested.
 */
class SetActionDurationMismatchRunnable implements Runnable {
    final SetActionDurationThread thread;

    SetActionDurationMismatchRunnable(SetActionDurationThread thread) {
        this.thread = thread;
    }

    public void run() {
        // success still runs after this notice is queued.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Setting the action round duration is failed.").setPositiveButton(android.R.string.ok, new SetActionDurationMismatchOkListener(this)).create().show();
    }
}
