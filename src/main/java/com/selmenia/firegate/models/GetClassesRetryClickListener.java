/*
 * Handles OK on the class-list retry dialog by calling get_classes again with the failed thread's
 * activity and callbacks and false, then dismissing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class GetClassesRetryClickListener implements DialogInterface.OnClickListener {

    final GetClassesRetryRunnable runnable;

    GetClassesRetryClickListener(GetClassesRetryRunnable getClassesRetryRunnable){
        runnable = getClassesRetryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.thread.bookHandler.get_classes(runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }

}
