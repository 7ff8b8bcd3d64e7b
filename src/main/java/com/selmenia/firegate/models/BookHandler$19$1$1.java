package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$19$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$19$1 this$2;

    BookHandler$19$1$1(BookHandler$19$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries fetching attributes with firstCall false, then closes the dialog. Any further
        // failure is handled by that new attempt.
        this.this$2.thread.bookHandler.get_attributes(this.this$2.thread.activity, this.this$2.thread.success, this.this$2.thread.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
