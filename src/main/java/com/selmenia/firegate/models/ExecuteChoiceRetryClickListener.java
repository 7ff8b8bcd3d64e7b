/*
 * Handles OK on the execute-choice retry dialog by calling execute_choice again with the failed
 * thread's choice_id, activity and callbacks and false, then dismissing the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ExecuteChoiceRetryClickListener implements DialogInterface.OnClickListener {

    final ExecuteChoiceRetryRunnable runnable;

    ExecuteChoiceRetryClickListener(ExecuteChoiceRetryRunnable executeChoiceRetryRunnable){
        runnable = executeChoiceRetryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.thread.bookHandler.execute_choice(runnable.thread.choice_id, runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }

}
