/*
 * Shows the blocking upload retry dialog and passes itself to the OK listener, which reaches the
 * failed thread's data through it.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class UploadFileRetryRunnable implements Runnable {
    final UploadFileThread thread;

    UploadFileRetryRunnable(UploadFileThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has only OK, so closing it always starts another
        // upload.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new UploadFileRetryClickListener(this)).create().show();
    }
}
