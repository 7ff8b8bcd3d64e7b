package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Runs when OK is pressed in the offer retry dialog.
 */
class TradeMakeOfferRetryClick implements DialogInterface.OnClickListener {
    final TradeMakeOfferRetry retry;

    TradeMakeOfferRetryClick(TradeMakeOfferRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes back the request side kept by the retry. The trailing false makes another failure
        // show the dialog again.
        retry.thread.handler.trade_make_offer(retry.thread.character_id, retry.thread.offer, retry.request, retry.thread.activity, retry.thread.success, retry.thread.failed, false);
        dialog.dismiss();
    }
}
