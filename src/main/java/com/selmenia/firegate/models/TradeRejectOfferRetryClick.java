/*
 * Re-sends the rejection for the stored trade_id through the thread's bookHandler when OK is
 * pressed on the retry dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class TradeRejectOfferRetryClick implements DialogInterface.OnClickListener {
    final TradeRejectOfferRetry retry;

    TradeRejectOfferRetryClick(TradeRejectOfferRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passing false makes any further network failure show the dialog again.
        retry.thread.bookHandler.trade_reject_offer(retry.thread.trade_id, retry.thread.activity, retry.thread.success, retry.thread.failed, false);
        dialog.dismiss();
    }
}
