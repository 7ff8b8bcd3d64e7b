/*
 * Handles OK on the end_book_3 retry dialog by calling end_book_3 again with the failed thread's
 * activity and callbacks and false, then dismissing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class EndBook3RetryClickListener implements DialogInterface.OnClickListener {

    final EndBook3RetryRunnable runnable;

    EndBook3RetryClickListener(EndBook3RetryRunnable endBook3RetryRunnable){
        runnable = endBook3RetryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.thread.bookHandler.end_book_3(runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }

}
