/*
 * Holds the failed GetAttributesThread and, when run on the UI thread, shows the attributes retry
 * dialog whose OK button feeds that thread's activity and callbacks back into
 * BookHandler.get_attributes.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shown on the UI thread after a repeated in-play attributes request failure.
 */
class GetAttributesRetryRunnable implements Runnable {
    /**
     * Source of the activity the dialog is built on and of the success and failed callbacks reused
     * by the retry.
     */
    final GetAttributesThread thread;

    GetAttributesRetryRunnable(GetAttributesThread thread) {
        this.thread = thread;
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK resends the request with
     * firstCall false, so every further failure shows this dialog again.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                GetAttributesRetryRunnable.this.thread.bookHandler.get_attributes(GetAttributesRetryRunnable.this.thread.activity, GetAttributesRetryRunnable.this.thread.success, GetAttributesRetryRunnable.this.thread.failed, false);
                // Dismissed only after get_attributes has been called, so a click always starts a
                // new attempt first.
                dialog.dismiss();
            }
        }).create().show();
    }
}
