/*
 * Re-sends the trade item request for the stored character_id when OK is pressed on the retry
 * dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class TradeGetItemsRetryClick implements DialogInterface.OnClickListener {
    final TradeGetItemsRetry retry;

    TradeGetItemsRetryClick(TradeGetItemsRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passing false keeps later failures on the dialog path instead of the silent retry.
        retry.thread.handler.trade_get_items(retry.thread.character_id, retry.thread.activity, retry.thread.success, retry.thread.failed, false);
        dialog.dismiss();
    }
}
