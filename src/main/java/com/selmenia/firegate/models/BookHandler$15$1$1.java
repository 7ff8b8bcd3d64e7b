package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$15$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$15$1 this$2;

    BookHandler$15$1$1(BookHandler$15$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK uploads the same file path again with firstCall false. A further failure shows this
        // dialog again.
        this.this$2.this$1.this$0.upload_file(this.this$2.this$1.val$file, this.this$2.this$1.val$activity, this.this$2.this$1.success, this.this$2.this$1.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
