/*
 * Shows a non-cancelable dialog on the activity of a trade offer-id request that got no reply.
 * Pressing OK runs TradeGetOfferIdRetryClick, which sends the request again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class TradeGetOfferIdRetry implements Runnable {
    final TradeGetOfferIdThread thread;

    TradeGetOfferIdRetry(TradeGetOfferIdThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new TradeGetOfferIdRetryClick(this))
                .create()
                .show();
    }
}
