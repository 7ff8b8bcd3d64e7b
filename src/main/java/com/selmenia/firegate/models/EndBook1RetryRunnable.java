/*
 * Shows a retry dialog after a failed game/end_book_1 request; it cannot be cancelled, and its OK
 * button goes to EndBook1RetryClickListener, which gets this runnable.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class EndBook1RetryRunnable implements Runnable {

    final EndBook1Thread thread;

    EndBook1RetryRunnable(EndBook1Thread endBook1Thread){
        thread = endBook1Thread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new EndBook1RetryClickListener(this)).create().show();
    }
}
