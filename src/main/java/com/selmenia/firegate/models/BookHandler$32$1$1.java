package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the character data connection prompt.
 */
class BookHandler$32$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$32$1 this$2;

    BookHandler$32$1$1(BookHandler$32$1 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reruns char_data with firstCall false, so a further failure reopens this prompt instead
        // of retrying silently.
        this.this$2.this$0.this$0.char_data(this.this$2.this$0.val$activity, this.this$2.this$0.success, this.this$2.this$0.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
