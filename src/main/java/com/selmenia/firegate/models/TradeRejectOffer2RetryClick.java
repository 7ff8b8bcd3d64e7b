/*
 * Re-sends the rejection of the stored trade_id when OK is pressed on the retry dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class TradeRejectOffer2RetryClick implements DialogInterface.OnClickListener {
    final TradeRejectOffer2Retry retry;

    TradeRejectOffer2RetryClick(TradeRejectOffer2Retry retry) {
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // false makes a further failure show this dialog again rather than retrying without
        // asking.
        retry.thread.handler.trade_reject_offer2(retry.thread.trade_id, retry.thread.activity, retry.thread.success, retry.thread.failed, false);
        dialog.dismiss();
    }
}
