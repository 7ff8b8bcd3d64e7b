package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$51$1 implements Runnable {
    final BookHandler$51 thread;

    BookHandler$51$1(BookHandler$51 thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable, so the dialog only closes through OK, and every OK starts a new request.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$51$1$1(this)).create().show();
    }
}
