/*
 * Shows a retry dialog on the buy-class thread's activity whose only button goes to
 * BuyClassRetryClickListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BuyClassRetryRunnable implements Runnable {

    final BuyClassThread thread;

    BuyClassRetryRunnable(BuyClassThread buyClassThread){
        this.thread = buyClassThread;
    }

    @Override
    public void run() {
        // setCancelable(false) keeps back presses from closing it, so the user must press OK.
        new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BuyClassRetryClickListener(this)).create().show();
    }


}
