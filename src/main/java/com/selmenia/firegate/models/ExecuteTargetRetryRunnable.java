/*
 * Shows the connection problem dialog for a failed ability execution on that thread's activity and
 * hands OK to an ExecuteTargetRetryClickListener built from this runnable.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ExecuteTargetRetryRunnable implements Runnable {
    /**
     * Source of the values the retry reuses.
     */
    final ExecuteTargetThread thread;

    ExecuteTargetRetryRunnable(ExecuteTargetThread thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable, so OK is the only exit and it always sends the ability again.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ExecuteTargetRetryClickListener(this)).create().show();
    }
}
