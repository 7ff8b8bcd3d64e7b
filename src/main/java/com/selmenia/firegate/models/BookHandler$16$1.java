package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$16$1 implements Runnable {
    final BookHandler$16 this$1;

    BookHandler$16$1(BookHandler$16 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has only OK, so the user can leave it only by
        // retrying.
        new AlertDialog.Builder(this.this$1.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(17039370, new BookHandler$16$1$1(this)).create().show();
    }
}
