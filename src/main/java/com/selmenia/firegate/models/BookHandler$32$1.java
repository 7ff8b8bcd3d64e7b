package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$32$1 implements Runnable {
    final BookHandler$32 this$0;

    BookHandler$32$1(BookHandler$32 this$1) {
        this.this$0 = this$1;
    }

    public void run() {
        // Posted to the UI thread. It is not cancelable, so OK, which retries, is the only way to
        // close it.
        new AlertDialog.Builder(this.this$0.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$32$1$1(this)).create().show();
    }
}
