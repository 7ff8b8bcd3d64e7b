/*
 * Posted to the UI thread by GetEncounterTargetThread after a repeated transport failure; it holds
 * that thread so the dialog's listener can rebuild the same request.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class GetEncounterTargetRetryRunnable implements Runnable {
    final GetEncounterTargetThread thread;

    GetEncounterTargetRetryRunnable(GetEncounterTargetThread thread) {
        this.thread = thread;
    }

    /**
     * Cannot be dismissed except through OK, which always starts another target request.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new GetEncounterTargetRetryClickListener(this)).create().show();
    }
}
