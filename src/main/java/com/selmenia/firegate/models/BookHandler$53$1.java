package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$53$1 implements Runnable {
    final BookHandler$53 thread;

    BookHandler$53$1(BookHandler$53 thread) {
        this.thread = thread;
    }

    /**
     * Cannot be dismissed except through OK, which always starts another target request.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$53$1$1(this)).create().show();
    }
}
