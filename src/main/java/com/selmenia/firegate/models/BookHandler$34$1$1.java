package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the prompt raised by BookHandler$34.
 */
class BookHandler$34$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$34$1 this$2;

    BookHandler$34$1$1(BookHandler$34$1 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reruns get_action_duration with firstCall false, so the next failure shows this prompt
        // again.
        this.this$2.this$0.this$0.get_action_duration(this.this$2.this$0.val$activity, this.this$2.this$0.success, this.this$2.this$0.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
