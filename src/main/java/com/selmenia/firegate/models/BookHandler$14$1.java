package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$14$1 implements Runnable {
    final BookHandler$14 this$1;

    BookHandler$14$1(BookHandler$14 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled and has one button, so the only way out is to retry the
        // request.
        new AlertDialog.Builder(this.this$1.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(17039370, new BookHandler$14$1$1(this)).create().show();
    }
}
