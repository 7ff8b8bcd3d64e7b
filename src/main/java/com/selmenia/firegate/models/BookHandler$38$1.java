package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$38$1 implements Runnable {
    final BookHandler$38 this$0;

    BookHandler$38$1(BookHandler$38 this$1) {
        this.this$0 = this$1;
    }

    public void run() {
        // UI-thread retry prompt. It is not cancelable, so OK, which retries, is the only way out.
        new AlertDialog.Builder(this.this$0.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$38$1$1(this)).create().show();
    }
}
