package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$16$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$16$1 this$2;

    BookHandler$16$1$1(BookHandler$16$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK repeats character creation with the same class, name, image and campaign, and
        // firstCall false. A further failure reopens this dialog.
        this.this$2.this$1.this$0.create_character(this.this$2.this$1.val$class_id, this.this$2.this$1.val$char_name, this.this$2.this$1.val$image_id, this.this$2.this$1.val$campaign_id_p, this.this$2.this$1.val$activity, this.this$2.this$1.success, this.this$2.this$1.failed, false);
        dialog.dismiss();
    }
}
