/*
 * Handles OK on the end_book_2 retry dialog by calling end_book_2 again with the failed thread's
 * activity and callbacks and a false first-call flag, then dismissing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class EndBook2RetryClickListener implements DialogInterface.OnClickListener {

    final EndBook2RetryRunnable runnable;

    EndBook2RetryClickListener(EndBook2RetryRunnable endBook2RetryRunnable){
        runnable = endBook2RetryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.thread.bookHandler.end_book_2(runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }

}
