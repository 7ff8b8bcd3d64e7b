package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$56$1 implements Runnable {
    final BookHandler$56 thread;

    BookHandler$56$1(BookHandler$56 thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable, so the only way out is OK, which always resends the accept request.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$56$1$1(this)).create().show();
    }
}
