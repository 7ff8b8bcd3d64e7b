package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to game/set_action_duration. val$duration is kept to compare with the reply and to retry.
 */
class BookHandler$35 extends MyThread {
    final BookHandler this$0;
    final AppCompatActivity val$activity;
    final String val$duration;
    final Boolean val$firstCall;
    final HashMap val$postDataParams;

    BookHandler$35(BookHandler this$0, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String duration) {
        super(success, failed);
        this.this$0 = this$0;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$duration = duration;
    }

    public void run() {
        String new_url = this.this$0.url + "game/set_action_duration";

        Object result = this.this$0.performPostCall(new_url, this.val$postDataParams);

        // A non-String result means connection failure: one silent retry, then a user prompt for
        // each further attempt.
        if (!(result instanceof String)) {
            if (!this.val$firstCall.booleanValue()) {
                this.val$activity.runOnUiThread(new BookHandler$35$1(this));
            } else {
                this.this$0.set_action_duration(this.val$duration, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
            }
            return;
        }

        try {
            JSONObject char_object = new JSONObject((String) result);

            // A missing status counts as success. Only "ERROR" fails.
            if (char_object.optString("status") != null && char_object.optString("status").equals("ERROR")) {

                // "Access denied!" drops session_id and starts login before failed is called.
                if (char_object.optString("message").equals("Access denied!")) {
                    this.this$0.user_info.session_id = "";
                    ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                }

                Exception moreException = new Exception(char_object.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(moreException);
                }

            } else {

                // Compared as strings: reply 30 gives "30" and matches "30", but 30.0 gives "30.0"
                // and shows the mismatch dialog.
                if (this.val$duration.equals(char_object.optString("duration"))) {
                    this.val$activity.runOnUiThread(new BookHandler$35$2(this));
                } else {
                    this.val$activity.runOnUiThread(new BookHandler$35$3(this));
                }

                // Tracking and success run whether or not the duration matched.
                Map<String, Object> eventValues = new HashMap();
                eventValues.put("duration", this.val$duration);
                eventValues.put("campaign_id", this.this$0.campaign_id);
                eventValues.put("char_id", this.this$0.char_id);

                AppsFlyerLib.getInstance().trackEvent(this.val$activity, "set_action_duration", eventValues);

                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(char_object);
                }

            }

        } catch (JSONException e) {
            // A malformed reply goes to failed with no retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
