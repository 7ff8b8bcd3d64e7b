package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$18$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$18$1 this$2;

    BookHandler$18$1$1(BookHandler$18$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries the import for the same character and campaign with firstCall false, so
        // another failure brings the dialog back.
        this.this$2.this$1.this$0.import_character(this.this$2.this$1.val$charid, this.this$2.this$1.val$campaign_id_p, this.this$2.this$1.val$activity, this.this$2.this$1.success, this.this$2.this$1.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
