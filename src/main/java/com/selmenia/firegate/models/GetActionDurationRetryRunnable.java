/*
 * Shows the retry dialog for a failed action-duration request; its only button hands control to
 * GetActionDurationRetryClickListener, which starts the next attempt with the same callbacks.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class GetActionDurationRetryRunnable implements Runnable {
    final GetActionDurationThread thread;

    GetActionDurationRetryRunnable(GetActionDurationThread thread) {
        this.thread = thread;
    }

    public void run() {
        // Non-cancelable retry prompt, posted to the UI thread because it is raised from a worker.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new GetActionDurationRetryClickListener(this)).create().show();
    }
}
