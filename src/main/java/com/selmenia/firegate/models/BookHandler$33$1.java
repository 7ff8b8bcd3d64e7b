package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$33$1 implements Runnable {
    final BookHandler$33 this$0;

    BookHandler$33$1(BookHandler$33 this$1) {
        this.this$0 = this$1;
    }

    public void run() {
        // Built on the UI thread. It is not cancelable, so OK, which retries, is the only exit.
        new AlertDialog.Builder(this.this$0.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$33$1$1(this)).create().show();
    }
}
