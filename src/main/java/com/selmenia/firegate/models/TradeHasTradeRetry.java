/*
 * Shows a non-cancelable retry dialog for a has-trade check that got no reply. Its OK button goes
 * to TradeHasTradeRetryClick, which sends the check again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class TradeHasTradeRetry implements Runnable {
    final TradeHasTradeThread thread;

    TradeHasTradeRetry(TradeHasTradeThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new TradeHasTradeRetryClick(this))
                .create()
                .show();
    }
}
