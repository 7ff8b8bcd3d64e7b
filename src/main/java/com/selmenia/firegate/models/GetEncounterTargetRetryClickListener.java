/*
 * Click handler for the encounter-target retry dialog: reads the failed GetEncounterTargetThread
 * through retryRunnable and hands its abilityId, activity and callbacks back to
 * BookHandler.get_encounter_target.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class GetEncounterTargetRetryClickListener implements DialogInterface.OnClickListener {
    /**
     * Its thread field is the only thing read; it carries every argument of the retry.
     */
    final GetEncounterTargetRetryRunnable retryRunnable;

    GetEncounterTargetRetryClickListener(GetEncounterTargetRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    /**
     * Retries the target lookup for the same abilityId with firstCall false, so repeated failures
     * keep showing the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.retryRunnable.thread.bookHandler.get_encounter_target(this.retryRunnable.thread.abilityId, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
