package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to game/quit_game and passes the parsed reply to success unchanged. It keeps no state of
 * its own.
 */
class BookHandler$33 extends MyThread {
    final BookHandler this$0;
    final AppCompatActivity val$activity;
    final Boolean val$firstCall;
    final HashMap val$postDataParams;

    BookHandler$33(BookHandler this$0, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.this$0 = this$0;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
    }

    public void run() {
        String new_url = this.this$0.url + "game/quit_game";

        Object result = this.this$0.performPostCall(new_url, this.val$postDataParams);

        // The first connection failure retries silently. Later ones prompt through
        // BookHandler$33$1.
        if (!(result instanceof String)) {
            if (!this.val$firstCall.booleanValue()) {
                this.val$activity.runOnUiThread(new BookHandler$33$1(this));
            } else {
                this.this$0.quit_game(this.val$activity, this.success, this.failed, Boolean.valueOf(false));
            }
            return;
        }

        try {
            JSONObject char_object = new JSONObject((String) result);

            // Only status "ERROR" fails. A missing status is treated as success.
            if (char_object.optString("status") != null && char_object.optString("status").equals("ERROR")) {

                // "Access denied!" clears session_id and starts login, and failed still receives
                // the message.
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
            // A malformed body reaches failed without a retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
