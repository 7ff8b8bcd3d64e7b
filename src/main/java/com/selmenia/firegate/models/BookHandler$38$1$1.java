package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the reviving_character connection prompt.
 */
class BookHandler$38$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$38$1 this$2;

    BookHandler$38$1$1(BookHandler$38$1 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Retries the same val$characterId with firstCall false. Another failure reopens this
        // dialog.
        this.this$2.this$0.this$0.reviving_character(this.this$2.this$0.val$characterId, this.this$2.this$0.val$activity, this.this$2.this$0.success, this.this$2.this$0.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
