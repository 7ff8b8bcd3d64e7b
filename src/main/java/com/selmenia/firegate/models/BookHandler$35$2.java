package com.selmenia.firegate.models;

import com.selmenia.firegate.Helper;

/**
 * Confirms the new duration when the reply echoes it back.
 */
class BookHandler$35$2 implements Runnable {
    final BookHandler$35 this$0;

    BookHandler$35$2(BookHandler$35 this$1) {
        this.this$0 = this$1;
    }

    /**
     * Runs on the UI thread, which the toast needs.
     */
    public void run() {
        Helper helper = new Helper();
        helper.showToastStyled(this.this$0.val$activity);
    }
}
