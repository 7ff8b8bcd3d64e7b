package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$55$1 implements Runnable {
    final BookHandler$55 thread;

    BookHandler$55$1(BookHandler$55 thread) {
        this.thread = thread;
    }

    /**
     * Not cancelable: closing it always means pressing OK and starting a new fetch.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$55$1$1(this)).create().show();
    }
}
