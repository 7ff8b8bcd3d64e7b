/*
 * Shows the connection-problem dialog for a character import once its silent retry has also
 * failed. ImportCharacterThread posts it to the UI thread.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ImportCharacterRetryRunnable implements Runnable {
    /**
     * The failed import, whose activity hosts the dialog and whose values the OK handler reuses.
     */
    final ImportCharacterThread thread;

    ImportCharacterRetryRunnable(ImportCharacterThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // The dialog is skipped while the activity is finishing. In that case nothing retries
        // and no callback fires.
        if (!this.thread.activity.isFinishing()) {
            new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ImportCharacterRetryClickListener(this)).create().show();
        }
    }
}
