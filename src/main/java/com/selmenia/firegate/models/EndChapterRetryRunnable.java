/*
 * Shows the end-chapter retry dialog; it cannot be cancelled, and OK goes to
 * EndChapterRetryClickListener, which reads the thread's stored arguments.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class EndChapterRetryRunnable implements Runnable {

    final EndChapterThread thread;

    EndChapterRetryRunnable(EndChapterThread endChapterThread){
        thread = endChapterThread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new EndChapterRetryClickListener(this)).create().show();
    }
}
