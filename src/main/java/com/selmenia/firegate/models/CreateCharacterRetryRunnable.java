/*
 * Puts up the connection problem dialog for a failed character creation on that thread's activity,
 * with OK bound to a CreateCharacterRetryClickListener that repeats the request.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class CreateCharacterRetryRunnable implements Runnable {
    final CreateCharacterThread thread;

    CreateCharacterRetryRunnable(CreateCharacterThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has only OK, so the user can leave it only by
        // retrying.
        new AlertDialog.Builder(this.thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new CreateCharacterRetryClickListener(this)).create().show();
    }
}
