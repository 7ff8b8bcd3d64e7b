package com.selmenia.firegate.models;

import android.app.AlertDialog;

class BookHandler$13$2 implements Runnable {
    final BookHandler$13 this$1;
    final String val$help;

    BookHandler$13$2(BookHandler$13 this$1, String help) {
        this.this$1 = this$1;
        this.val$help = help;
    }

    @Override
    public void run() {
        // The dialog cannot be cancelled, so the user must answer yes or no. The message is the
        // server's help_text, which may be empty.
        new AlertDialog.Builder(this.this$1.val$activity).setCancelable(false).setMessage(this.val$help).setPositiveButton(android.R.string.yes, new BookHandler$13$2$2(this)).setNegativeButton(android.R.string.no, new GoogleHelpNoListener(this)).create().show();
    }
}
