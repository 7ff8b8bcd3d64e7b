package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the kick_player connection prompt.
 */
class BookHandler$37$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$37$1 this$2;

    BookHandler$37$1$1(BookHandler$37$1 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Retries kicking the same val$kickPlayerId with firstCall false. Another failure reopens
        // the dialog.
        this.this$2.this$0.this$0.kick_player(this.this$2.this$0.val$kickPlayerId, this.this$2.this$0.val$activity, this.this$2.this$0.success, this.this$2.this$0.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
