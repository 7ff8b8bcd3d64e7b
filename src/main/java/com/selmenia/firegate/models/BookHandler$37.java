package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to game/kick_player. The id is kept for retries and tracking, not read from the reply.
 */
class BookHandler$37 extends MyThread {
    final BookHandler this$0;
    final AppCompatActivity val$activity;
    final Boolean val$firstCall;
    final long val$kickPlayerId;
    final HashMap val$postDataParams;

    BookHandler$37(BookHandler this$0, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long kickPlayerId) {
        super(success, failed);
        this.this$0 = this$0;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$kickPlayerId = kickPlayerId;
    }

    public void run() {
        String new_url = this.this$0.url + "game/kick_player";

        Object result = this.this$0.performPostCall(new_url, this.val$postDataParams);

        // The first connection failure retries silently. Each later one asks the user through
        // BookHandler$37$1.
        if (!(result instanceof String)) {
            if (!this.val$firstCall.booleanValue()) {
                this.val$activity.runOnUiThread(new BookHandler$37$1(this));
            } else {
                this.this$0.kick_player(this.val$kickPlayerId, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
            }
            return;
        }

        try {
            JSONObject char_object = new JSONObject((String) result);

            // Only status "ERROR" fails. A missing status counts as success.
            if (char_object.optString("status") != null && char_object.optString("status").equals("ERROR")) {

                // Clears session_id and starts login. failed is still called with the message.
                if (char_object.optString("message").equals("Access denied!")) {
                    this.this$0.user_info.session_id = "";
                    ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                }

                Exception moreException = new Exception(char_object.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(moreException);
                }

            } else {


                // kicked_player_id goes in as a boxed Long. campaign_id and char_id are read from
                // the handler when the event is built.
                Map<String, Object> eventValues = new HashMap();
                eventValues.put("kicked_player_id", this.val$kickPlayerId);
                eventValues.put("campaign_id", this.this$0.campaign_id);
                eventValues.put("char_id", this.this$0.char_id);

                // The event is sent before success, and only for a non-error reply.
                AppsFlyerLib.getInstance().trackEvent(this.val$activity, "kick_player", eventValues);

                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(char_object);
                }

            }

        } catch (JSONException e) {
            // Unparseable JSON goes to failed with no retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
