/*
 * Shows the nudge_player connection-failure dialog. NudgePlayerThread posts it to the UI thread
 * after a repeated failure, and the kept thread supplies what the retry button needs.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class NudgePlayerRetryRunnable implements Runnable {
    final NudgePlayerThread thread;

    NudgePlayerRetryRunnable(NudgePlayerThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has one button, so the only way out is to retry the
        // request.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new NudgePlayerRetryClickListener(this)).create().show();
    }
}
