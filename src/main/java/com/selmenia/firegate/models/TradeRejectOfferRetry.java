/*
 * Shows a non-cancelable retry dialog on the activity of a reject-offer thread that got no reply.
 * Its OK button goes to TradeRejectOfferRetryClick, which sends the rejection again for the same
 * trade.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class TradeRejectOfferRetry implements Runnable {
    final TradeRejectOfferThread thread;

    TradeRejectOfferRetry(TradeRejectOfferThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new TradeRejectOfferRetryClick(this))
                .create()
                .show();
    }
}
