package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$52$1 implements Runnable {
    final BookHandler$52 thread;

    BookHandler$52$1(BookHandler$52 thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable: OK is the only way out, and it always triggers another delete attempt.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$52$1$1(this)).create().show();
    }
}
