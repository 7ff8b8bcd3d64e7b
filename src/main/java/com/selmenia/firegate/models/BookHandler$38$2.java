package com.selmenia.firegate.models;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Shows the server's text from a revive reply.
 */
class BookHandler$38$2 implements Runnable {
    final BookHandler$38 this$0;
    final JSONObject val$char_object;

    BookHandler$38$2(BookHandler$38 this$1, JSONObject responseObject) {
        this.this$0 = this$1;
        this.val$char_object = responseObject;
    }

    public void run() {
        // optString gives "" when text is absent, so the dialog can open with an empty message.
        new AlertDialog.Builder(this.this$0.val$activity).setCancelable(false).setMessage(this.val$char_object.optString("text")).setPositiveButton(android.R.string.ok, new BookHandler$38$2$1(this)).create().show();
    }
}
