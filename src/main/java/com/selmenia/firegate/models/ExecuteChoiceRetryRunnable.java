/*
 * Shows the execute-choice retry dialog on the thread's activity; back presses cannot close it,
 * and OK goes to ExecuteChoiceRetryClickListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ExecuteChoiceRetryRunnable implements Runnable {

    final ExecuteChoiceThread thread;

    ExecuteChoiceRetryRunnable(ExecuteChoiceThread executeChoiceThread){
        this.thread = executeChoiceThread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ExecuteChoiceRetryClickListener(this)).create().show();
    }

}
