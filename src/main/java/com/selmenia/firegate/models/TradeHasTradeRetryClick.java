/*
 * Re-sends the has-trade check for the stored character_id when OK is pressed on the retry dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class TradeHasTradeRetryClick implements DialogInterface.OnClickListener {
    final TradeHasTradeRetry retry;

    TradeHasTradeRetryClick(TradeHasTradeRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // false routes any further network failure back to the dialog instead of the silent retry.
        retry.thread.handler.trade_has_trade(retry.thread.character_id, retry.thread.activity, retry.thread.success, retry.thread.failed, false);
        dialog.dismiss();
    }
}
