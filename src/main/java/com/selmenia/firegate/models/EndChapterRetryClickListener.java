/*
 * Handles OK on the end-chapter retry dialog by calling end_chapter again with the failed thread's
 * pageId, flag, end, activity and callbacks and a false first-call flag, then closing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class EndChapterRetryClickListener implements DialogInterface.OnClickListener {

    final EndChapterRetryRunnable runnable;

    EndChapterRetryClickListener(EndChapterRetryRunnable endChapterRetryRunnable){
        runnable = endChapterRetryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.thread.bookHandler.end_chapter(runnable.thread.pageId, runnable.thread.flag, runnable.thread.end, runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }

}
