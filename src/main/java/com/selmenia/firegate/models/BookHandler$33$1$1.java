package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Retry button handler for the quit_game connection prompt.
 */
class BookHandler$33$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$33$1 this$2;

    BookHandler$33$1$1(BookHandler$33$1 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reruns quit_game with firstCall false, so the next failure shows this prompt again.
        this.this$2.this$0.this$0.quit_game(this.this$2.this$0.val$activity, this.this$2.this$0.success, this.this$2.this$0.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
