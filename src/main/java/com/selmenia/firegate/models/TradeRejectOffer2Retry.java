/*
 * Shows a non-cancelable dialog for a reject-offer request that got no reply. Pressing OK runs
 * TradeRejectOffer2RetryClick, which sends the rejection of the same trade_id again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class TradeRejectOffer2Retry implements Runnable {
    final TradeRejectOffer2Thread thread;

    TradeRejectOffer2Retry(TradeRejectOffer2Thread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new TradeRejectOffer2RetryClick(this))
                .create()
                .show();
    }
}
