/*
 * Shows a retry dialog after a failed game/end_book_2 request; it cannot be cancelled, and OK goes
 * to EndBook2RetryClickListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class EndBook2RetryRunnable implements Runnable {

    final EndBook2Thread thread;

    EndBook2RetryRunnable(EndBook2Thread endBook2Thread){
        this.thread = endBook2Thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new EndBook2RetryClickListener(this)).create().show();
    }

}
