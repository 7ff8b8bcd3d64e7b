package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$17$1 implements Runnable {
    final BookHandler$17 this$1;

    BookHandler$17$1(BookHandler$17 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has one OK button. Leaving it always starts another
        // confirmation attempt.
        new AlertDialog.Builder(this.this$1.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(17039370, new BookHandler$17$1$1(this)).create().show();
    }
}
