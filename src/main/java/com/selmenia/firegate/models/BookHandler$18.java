package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character import run in the background. A connection failure is retried once silently, then a
 * retry dialog is shown.
 */
class BookHandler$18 extends MyThread {
    final AppCompatActivity val$activity;
    final String val$campaign_id_p;
    final long val$charid;
    final Boolean val$firstCall;
    final BookHandler this$0;
    final HashMap val$postDataParams;

    BookHandler$18(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long charid, String campaignIdP) {
        super(success, failed);
        this.this$0 = bookHandler;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$charid = charid;
        this.val$campaign_id_p = campaignIdP;
    }

    @Override
    public void run() {
        String url = this.this$0.url + "character/import";
        Object ret = this.this$0.performPostCall(url, this.val$postDataParams);
        if (ret instanceof String) {
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A reply without status reads as empty and is treated as success.
                if (obj.optString("status") != null && obj.optString("status").equals("ERROR")) {
                    // Access denied clears the session and restarts login. The failure is still
                    // reported.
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
                // Malformed JSON is reported as "Invalid data!" without the parse details.
                if (this.failed != null) {
                    e = new Exception("Invalid data!");
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.val$firstCall.booleanValue()) {
            // The first failure repeats once silently with firstCall false.
            this.this$0.import_character(this.val$charid, this.val$campaign_id_p, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
        } else {
            this.val$activity.runOnUiThread(new BookHandler$18$1(this));
        }
    }
}
