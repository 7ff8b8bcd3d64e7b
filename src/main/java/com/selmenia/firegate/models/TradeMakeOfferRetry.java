package com.selmenia.firegate.models;

import android.app.AlertDialog;

class TradeMakeOfferRetry implements Runnable {
    final TradeMakeOfferThread thread;
    /**
     * The request side of the failed offer, kept so the click handler can hand it to trade_make_offer.
     */
    final String request;

    TradeMakeOfferRetry(TradeMakeOfferThread thread, String request) {
        this.thread = thread;
        this.request = request;
    }

    @Override
    public void run() {
        // Not cancelable, so the offer is only re-sent through OK.
        new AlertDialog.Builder(this.thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new TradeMakeOfferRetryClick(this))
                .create()
                .show();
    }
}
