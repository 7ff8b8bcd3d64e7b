/*
 * Shows a non-cancelable retry dialog for a trade item-list request that got no reply. Its OK
 * button goes to TradeGetItemsRetryClick, which sends the request again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class TradeGetItemsRetry implements Runnable {
    final TradeGetItemsThread thread;

    TradeGetItemsRetry(TradeGetItemsThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new TradeGetItemsRetryClick(this))
                .create()
                .show();
    }
}
