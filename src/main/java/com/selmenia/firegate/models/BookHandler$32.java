package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to character/data and loads the reply into the handler before calling success.
 */
class BookHandler$32 extends MyThread {
    final BookHandler this$0;
    final AppCompatActivity val$activity;
    final Boolean val$firstCall;
    final HashMap val$postDataParams;

    BookHandler$32(BookHandler this$0, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.this$0 = this$0;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
    }

    public void run() {
        String new_url = this.this$0.url + "character/data";

        // A non-String result means the connection failed.
        Object result = this.this$0.performPostCall(new_url, this.val$postDataParams);

        if (!(result instanceof String)) {
            // The first failure retries once silently with firstCall false. Later failures ask the
            // user through BookHandler$32$1.
            if (!this.val$firstCall.booleanValue()) {
                this.val$activity.runOnUiThread(new BookHandler$32$1(this));
            } else {
                this.this$0.char_data(this.val$activity, this.success, this.failed, Boolean.valueOf(false));
            }
            return;
        }

        try {
            JSONObject char_object = new JSONObject((String) result);

            // optString gives "" for a missing key, so a reply without status counts as success.
            // Only "ERROR" fails.
            if (char_object.optString("status") != null && char_object.optString("status").equals("ERROR")) {

                // Clearing session_id and starting login forces a new session. The failed callback
                // still fires afterwards.
                if (char_object.optString("message").equals("Access denied!")) {
                    this.this$0.user_info.session_id = "";
                    ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                }

                Exception moreException = new Exception(char_object.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(moreException);
                }

            } else {

                // current_char_data and attributes are replaced before success runs, so callbacks
                // read the new values.
                this.this$0.current_char_data = new SRCharacterData(char_object, this.val$activity);

                this.this$0.attributes = new SRAbilitiesAndAttributes();
                this.this$0.attributes.attributes = this.this$0.current_char_data.attributes;
                this.this$0.attributes.abilities = this.this$0.current_char_data.abilities;

                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(char_object);
                }

            }

        } catch (JSONException e) {
            // A reply that is not valid JSON goes to failed with no retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
