package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * OK handler for the duration mismatch notice.
 */
class BookHandler$35$3$1 implements DialogInterface.OnClickListener {
    final BookHandler$35$3 this$2;

    BookHandler$35$3$1(BookHandler$35$3 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only closes the notice. A mismatched duration is never retried.
        dialog.dismiss();
    }
}
