package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to game/tab_data. Here status is numeric, and only 1 means success.
 */
class BookHandler$34 extends MyThread {
    final BookHandler this$0;
    final AppCompatActivity val$activity;
    final Boolean val$firstCall;
    final HashMap val$postDataParams;

    BookHandler$34(BookHandler this$0, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.this$0 = this$0;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
    }

    public void run() {
        String new_url = this.this$0.url + "game/tab_data";

        Object result = this.this$0.performPostCall(new_url, this.val$postDataParams);

        // Retries go through get_action_duration: once silently, then through the dialog.
        if (!(result instanceof String)) {
            if (!this.val$firstCall.booleanValue()) {
                this.val$activity.runOnUiThread(new BookHandler$34$1(this));
            } else {
                this.this$0.get_action_duration(this.val$activity, this.success, this.failed, Boolean.valueOf(false));
            }
            return;
        }

        try {
            JSONObject char_object = new JSONObject((String) result);

            // A reply without status passes. optInt gives 0 for non-numeric values, so status 0, 2
            // or "OK" all fail.
            if (char_object.has("status") && char_object.optInt("status") != 1) {

                if (char_object.optString("message").equals("Access denied!")) {
                    this.this$0.user_info.session_id = "";
                    ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                }

                Exception moreException = new Exception(char_object.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(moreException);
                }

            } else {

                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(char_object);
                }

            }

        } catch (JSONException e) {
            // Malformed JSON goes to failed with no retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
