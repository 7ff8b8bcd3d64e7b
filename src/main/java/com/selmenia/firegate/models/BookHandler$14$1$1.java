package com.selmenia.firegate.models;

import android.content.DialogInterface;

class BookHandler$14$1$1 implements DialogInterface.OnClickListener {
    final BookHandler$14$1 this$2;

    BookHandler$14$1$1(BookHandler$14$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK retries the nudge with firstCall false, so another failure brings this dialog back
        // instead of retrying silently.
        this.this$2.this$1.this$0.nudge_player(this.this$2.this$1.val$nudge_player_id, this.this$2.this$1.val$activity, this.this$2.this$1.success, this.this$2.this$1.failed, Boolean.valueOf(false));
        dialog.dismiss();
    }
}
