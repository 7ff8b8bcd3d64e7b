/*
 * Starts the new_chapter request again when OK is pressed on the retry dialog, using the activity
 * and callbacks of the NewChapterThread that failed.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class NewChapterRetryListener implements DialogInterface.OnClickListener {

    final NewChapterRetryRunnable runnable;

    NewChapterRetryListener(NewChapterRetryRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The false argument marks a call that is not the first. The request starts before the
        // dialog is dismissed.
        runnable.thread.bookHandler.new_chapter(runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }
}
