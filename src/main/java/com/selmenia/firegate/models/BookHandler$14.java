package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nudge request run in the background. A connection failure is retried once silently, then a retry
 * dialog is shown.
 */
class BookHandler$14 extends MyThread {
    final AppCompatActivity val$activity;
    final Boolean val$firstCall;
    final BookHandler this$0;
    final long val$nudge_player_id;
    final HashMap val$postDataParams;

    BookHandler$14(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long nudgePlayerId) {
        super(success, failed);
        this.this$0 = bookHandler;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$nudge_player_id = nudgePlayerId;
    }

    @Override
    public void run() {
        String url = this.this$0.url + "game/nudge_player";
        Object ret = this.this$0.performPostCall(url, this.val$postDataParams);
        if (ret instanceof String) {
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A missing status reads as an empty string here and counts as success.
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
                } else {
                    Map<String, Object> eventValue = new HashMap();
                    eventValue.put("nudged_player_id", Long.valueOf(this.val$nudge_player_id));
                    // campaign_id and char_id are read from the handler when the reply arrives,
                    // not when the request was made.
                    eventValue.put("campaign_id", this.this$0.campaign_id);
                    eventValue.put("char_id", this.this$0.char_id);
                    AppsFlyerLib.getInstance().trackEvent(this.val$activity, "nudge_player", eventValue);
                    if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(obj);
                    }
                }
            } catch (JSONException jsonException) {
                // Malformed JSON reaches the failed callback as the parse exception itself.
                e = jsonException;
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.val$firstCall.booleanValue()) {
            this.this$0.nudge_player(this.val$nudge_player_id, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
        } else {
            this.val$activity.runOnUiThread(new BookHandler$14$1(this));
        }
    }
}
