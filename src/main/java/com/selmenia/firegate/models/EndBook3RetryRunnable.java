/*
 * Shows a retry dialog after a failed game/end_book_3 request; it cannot be cancelled, and OK goes
 * to EndBook3RetryClickListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class EndBook3RetryRunnable implements Runnable {

    final EndBook3Thread thread;

    EndBook3RetryRunnable(EndBook3Thread endBook3Thread){
        this.thread = endBook3Thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new EndBook3RetryClickListener(this)).create().show();
    }

}
