package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$34$1 implements Runnable {
    final BookHandler$34 this$0;

    BookHandler$34$1(BookHandler$34 this$1) {
        this.this$0 = this$1;
    }

    public void run() {
        // Non-cancelable retry prompt, posted to the UI thread because it is raised from a worker.
        new AlertDialog.Builder(this.this$0.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new BookHandler$34$1$1(this)).create().show();
    }
}
