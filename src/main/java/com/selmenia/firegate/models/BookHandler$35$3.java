package com.selmenia.firegate.models;

import android.app.AlertDialog;

/**
 * Raised when the reply's duration differs from the one requested.
 */
class BookHandler$35$3 implements Runnable {
    final BookHandler$35 this$0;

    BookHandler$35$3(BookHandler$35 this$1) {
        this.this$0 = this$1;
    }

    public void run() {
        // success still runs after this notice is queued.
        new AlertDialog.Builder(this.this$0.val$activity).setCancelable(false).setMessage("Setting the action round duration is failed.").setPositiveButton(android.R.string.ok, new BookHandler$35$3$1(this)).create().show();
    }
}
