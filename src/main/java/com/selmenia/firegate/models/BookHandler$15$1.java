package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$15$1 implements Runnable {
    final BookHandler$15 this$1;

    BookHandler$15$1(BookHandler$15 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has only OK, so closing it always starts another
        // upload.
        new AlertDialog.Builder(this.this$1.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(17039370, new BookHandler$15$1$1(this)).create().show();
    }
}
