/*
 * Builds the connection problem dialog for a failed character data request, wiring its OK button
 * to a CharDataRetryClickListener that reruns the request from this runnable's thread.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class CharDataRetryRunnable implements Runnable {
    final CharDataThread thread;

    CharDataRetryRunnable(CharDataThread thread) {
        this.thread = thread;
    }

    public void run() {
        // Posted to the UI thread. It is not cancelable, so OK, which retries, is the only way to
        // close it.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new CharDataRetryClickListener(this)).create().show();
    }
}
