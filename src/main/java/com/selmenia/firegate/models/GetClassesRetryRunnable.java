/*
 * Shows the class-list retry dialog on the thread's activity; it cannot be cancelled, and OK goes
 * to GetClassesRetryClickListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class GetClassesRetryRunnable implements Runnable {

    final GetClassesThread thread;

    GetClassesRetryRunnable(GetClassesThread getClassesThread){
        this.thread = getClassesThread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new GetClassesRetryClickListener(this)).create().show();
    }

}
