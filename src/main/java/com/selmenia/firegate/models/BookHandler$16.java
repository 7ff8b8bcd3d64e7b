package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character creation request run in the background. A connection failure is retried once silently,
 * then a retry dialog is shown.
 */
class BookHandler$16 extends MyThread {
    final AppCompatActivity val$activity;
    final String val$campaign_id_p;
    final long val$class_id;
    final String val$char_name;
    final Boolean val$firstCall;
    final BookHandler this$0;
    final String val$image_id;
    final HashMap val$postDataParams;

    BookHandler$16(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long classId, String charName, String imageId, String campaignIdP) {
        super(success, failed);
        this.this$0 = bookHandler;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$class_id = classId;
        this.val$char_name = charName;
        this.val$image_id = imageId;
        this.val$campaign_id_p = campaignIdP;
    }

    @Override
    public void run() {
        String url = this.this$0.url + "character/create";
        Object ret = this.this$0.performPostCall(url, this.val$postDataParams);
        if (ret instanceof String) {
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A missing status reads as an empty string and falls through to success.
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
                // Malformed JSON is reported as "Invalid data!" and the parse details are dropped.
                // No error is built when there is no failed callback.
                if (this.failed != null) {
                    e = new Exception("Invalid data!");
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.val$firstCall.booleanValue()) {
            // The first failure repeats the call once with firstCall false. A second failure shows
            // the dialog.
            this.this$0.create_character(this.val$class_id, this.val$char_name, this.val$image_id, this.val$campaign_id_p, this.val$activity, this.success, this.failed, false);
        } else {
            this.val$activity.runOnUiThread(new BookHandler$16$1(this));
        }
    }
}
