package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$13$2$2 implements DialogInterface.OnClickListener {
    final BookHandler$13$2 this$2;

    BookHandler$13$2$2(BookHandler$13$2 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The yes answer runs the guest-campaign import with true as the last argument. It reuses
        // the login's success and failed callbacks.
        this.this$2.this$1.this$0.change_guests_campaigns_to_import(this.this$2.this$1.val$activity, this.this$2.this$1.success, this.this$2.this$1.failed, Boolean.valueOf(true));
    }
}
