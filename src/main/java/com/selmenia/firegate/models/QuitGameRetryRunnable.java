/*
 * Shows the quit_game connection-failure dialog. QuitGameThread posts it to the UI thread after a
 * repeated failure, and the kept thread gives the retry button its activity and callbacks.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class QuitGameRetryRunnable implements Runnable {
    final QuitGameThread thread;

    QuitGameRetryRunnable(QuitGameThread thread) {
        this.thread = thread;
    }

    public void run() {
        // Built on the UI thread. It is not cancelable, so OK, which retries, is the only exit.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new QuitGameRetryClickListener(this)).create().show();
    }
}
