/*
 * Handles OK on the upload retry dialog by reaching the failed UploadFileThread through its
 * runnable and calling upload_file again with the same file, activity and callbacks.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class UploadFileRetryClickListener implements DialogInterface.OnClickListener {
    final UploadFileRetryRunnable retryRunnable;

    UploadFileRetryClickListener(UploadFileRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK uploads the same file path again with firstCall false. A further failure shows this
        // dialog again.
        this.retryRunnable.thread.handler.upload_file(this.retryRunnable.thread.file, this.retryRunnable.thread.activity, this.retryRunnable.thread.success, this.retryRunnable.thread.failed, false);
        dialog.dismiss();
    }
}
