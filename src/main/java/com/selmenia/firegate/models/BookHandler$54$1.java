package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$54$1 implements Runnable {
    final BookHandler$54 thread;

    BookHandler$54$1(BookHandler$54 thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable, so OK is the only exit and it always sends the ability again.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$54$1$1(this)).create().show();
    }
}
