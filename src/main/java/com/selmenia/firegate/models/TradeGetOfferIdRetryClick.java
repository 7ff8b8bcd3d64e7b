/*
 * Re-sends the offer-id request when OK is pressed on the retry dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class TradeGetOfferIdRetryClick implements DialogInterface.OnClickListener {
    final TradeGetOfferIdRetry retry;

    TradeGetOfferIdRetryClick(TradeGetOfferIdRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This request takes no id. The false flag makes another failure show the dialog rather
        // than retry silently.
        retry.thread.handler.trade_get_offer_id(retry.thread.activity, retry.thread.success, retry.thread.failed, false);
        dialog.dismiss();
    }
}
