/*
 * Handles OK on the buy-class retry dialog by repeating the purchase from the failed thread's
 * stored arguments, then closing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BuyClassRetryClickListener implements DialogInterface.OnClickListener {

    final BuyClassRetryRunnable runnable;

    BuyClassRetryClickListener(BuyClassRetryRunnable buyClassRetryRunnable){
        runnable = buyClassRetryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes false, the same first-call value the thread uses when it retries on its own.
        runnable.thread.bookHandler.buy_class(runnable.thread.classId, runnable.thread.activity,runnable.thread. success, runnable.thread.failed, false);

        dialog.dismiss();
    }

}
