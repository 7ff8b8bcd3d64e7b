package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$17$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$17$1 this$2;

    BookHandler$17$1$1(BookHandler$17$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries confirmation for the same character id with firstCall false, so further
        // failures reopen this dialog.
        this.this$2.this$1.this$0.confirm_character(this.this$2.this$1.val$charid, this.this$2.this$1.val$activity, this.this$2.this$1.success, this.this$2.this$1.failed, false);
        dialog.dismiss();
    }
}
