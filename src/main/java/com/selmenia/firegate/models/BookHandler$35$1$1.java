package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the set_action_duration connection prompt.
 */
class BookHandler$35$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$35$1 this$2;

    BookHandler$35$1$1(BookHandler$35$1 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Retries with the same val$duration and firstCall false. Another failure reopens this
        // dialog.
        this.this$2.this$0.this$0.set_action_duration(this.this$2.this$0.val$duration, this.this$2.this$0.val$activity, this.this$2.this$0.success, this.this$2.this$0.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
