package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$18$1 implements Runnable {
    final BookHandler$18 this$1;

    BookHandler$18$1(BookHandler$18 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The dialog is skipped while the activity is finishing. In that case nothing retries
        // and no callback fires.
        if (!this.this$1.val$activity.isFinishing()) {
            new AlertDialog.Builder(this.this$1.val$activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(17039370, new BookHandler$18$1$1(this)).create().show();
        }
    }
}
