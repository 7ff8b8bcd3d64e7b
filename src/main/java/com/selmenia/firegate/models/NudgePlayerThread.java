/*
 * Carries out one nudge_player request on a worker thread and reports it through the success and
 * failed callbacks given to MyThread. run posts postDataParams to the handler's url plus
 * game/nudge_player and checks the result type first. A String is parsed as JSON; anything else is
 * a connection failure, handled at the bottom of the method. A parsed reply with status ERROR
 * becomes an Exception for failed. Any other reply is sent as a nudge_player analytics event and
 * then passed to success.
 */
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
class NudgePlayerThread extends MyThread {
    final AppCompatActivity activity;
    final Boolean firstCall;
    final BookHandler handler;
    /**
     * Handed back to nudge_player on every retry and sent as nudged_player_id. postDataParams is
     * not reused by a retry.
     */
    final long nudge_player_id;
    final HashMap postDataParams;

    NudgePlayerThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long nudgePlayerId) {
        super(success, failed);
        this.handler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.nudge_player_id = nudgePlayerId;
    }

    @Override
    public void run() {
        String url = this.handler.url + "game/nudge_player";
        Object ret = this.handler.performPostCall(url, this.postDataParams);
        if (ret instanceof String) {
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A missing status reads as an empty string here and counts as success.
                if (obj.optString("status") != null && obj.optString("status").equals("ERROR")) {
                    // Access denied clears the session and restarts login. The failure is still
                    // reported.
                    if (obj.optString("message").equals("Access denied!")) {
                        this.handler.user_info.session_id = "";
                        ((MyApp) this.activity.getApplication()).login(this.activity);
                    }
                    e = new Exception(obj.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                } else {
                    Map<String, Object> eventValue = new HashMap();
                    // The long is autoboxed to a Long in the event map.
                    eventValue.put("nudged_player_id", this.nudge_player_id);
                    // campaign_id and char_id are read from the handler when the reply arrives,
                    // not when the request was made.
                    eventValue.put("campaign_id", this.handler.campaign_id);
                    eventValue.put("char_id", this.handler.char_id);
                    // The event is sent before success runs, and it is sent whether or not a
                    // success callback exists.
                    AppsFlyerLib.getInstance().trackEvent(this.activity, "nudge_player", eventValue);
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
        } else if (this.firstCall) {
            this.handler.nudge_player(this.nudge_player_id, this.activity, this.success, this.failed, false);
        } else {
            // run executes on the worker thread, so the dialog is handed to the UI thread, where
            // Android dialogs must be built.
            this.activity.runOnUiThread(new NudgePlayerRetryRunnable(this));
        }
    }
}
