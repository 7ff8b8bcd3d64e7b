package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character confirmation run in the background. A connection failure is retried once silently,
 * then a retry dialog is shown.
 */
class BookHandler$17 extends MyThread {
    final AppCompatActivity val$activity;
    final long val$charid;
    final Boolean val$firstCall;
    final BookHandler this$0;
    final HashMap val$postDataParams;

    BookHandler$17(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long charid) {
        super(success, failed);
        this.this$0 = bookHandler;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$charid = charid;
    }

    @Override
    public void run() {
        String url = this.this$0.url + "character/confirm";
        Object ret = this.this$0.performPostCall(url, this.val$postDataParams);
        if (ret instanceof String) {
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A reply with no status reads as empty and counts as success.
                if (obj.optString("status") != null && obj.optString("status").equals("ERROR")) {
                    // Access denied clears the session and restarts login, then still reports the
                    // failure.
                    if (obj.optString("message").equals("Access denied!")) {
                        this.this$0.user_info.session_id = "";
                        ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                    }
                    e = new Exception(obj.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                } else if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(obj);
                }
            } catch (JSONException jsonException) {
                // Parse errors reach the failed callback as the JSONException itself.
                e = jsonException;
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.val$firstCall.booleanValue()) {
            // Only the first attempt retries without asking.
            this.this$0.confirm_character(this.val$charid, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
        } else {
            this.val$activity.runOnUiThread(new BookHandler$17$1(this));
        }
    }
}
