package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * OK handler for the server message dialog.
 */
class BookHandler$38$2$1 implements DialogInterface.OnClickListener {
    final BookHandler$38$2 this$2;

    BookHandler$38$2$1(BookHandler$38$2 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog. No request is repeated.
        dialog.dismiss();
    }
}
