/*
 * Runs one kick_player request off the UI thread and reports it through the success and failed
 * callbacks passed to MyThread. run posts postDataParams to the handler's url plus
 * game/kick_player, and a non-String result is treated as a lost connection. A parsed reply with
 * status ERROR becomes an Exception for failed. Any other reply is sent as a kick_player analytics
 * event before success receives the parsed object. kickPlayerId is handed back to kick_player on a
 * retry and also sent with the event.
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
 * Posts to game/kick_player. The id is kept for retries and tracking, not read from the reply.
 */
class KickPlayerThread extends MyThread {
    final BookHandler handler;
    final AppCompatActivity activity;
    /**
     * True means a connection failure is retried at once without asking; false means the user is
     * asked through the retry dialog.
     */
    final Boolean firstCall;
    final long kickPlayerId;
    final HashMap postDataParams;

    KickPlayerThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long kickPlayerId) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.kickPlayerId = kickPlayerId;
    }

    public void run() {
        String new_url = this.handler.url + "game/kick_player";

        Object result = this.handler.performPostCall(new_url, this.postDataParams);

        // The first connection failure retries silently. Each later one asks the user through
        // KickPlayerRetryRunnable.
        if (!(result instanceof String)) {
            if (!this.firstCall) {
                this.activity.runOnUiThread(new KickPlayerRetryRunnable(this));
            } else {
                // The retry passes only kickPlayerId and the callbacks, so postDataParams is not
                // reused. Passing false makes the next connection failure show the dialog instead
                // of retrying silently again.
                this.handler.kick_player(this.kickPlayerId, this.activity, this.success, this.failed, false);
            }
            // Without this return, the non-String result would reach the String cast below and
            // throw ClassCastException.
            return;
        }

        try {
            JSONObject responseObject = new JSONObject((String) result);

            // Only status "ERROR" fails. A missing status counts as success.
            if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {

                // Clears session_id and starts login. failed is still called with the message.
                if (responseObject.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }

                // optString yields an empty string when message is absent, so failed can receive
                // an Exception with an empty message.
                Exception error = new Exception(responseObject.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }

            } else {


                // kicked_player_id goes in as a boxed Long. campaign_id and char_id are read from
                // the handler when the event is built.
                Map<String, Object> eventValues = new HashMap();
                eventValues.put("kicked_player_id", this.kickPlayerId);
                eventValues.put("campaign_id", this.handler.campaign_id);
                eventValues.put("char_id", this.handler.char_id);

                // The event is sent before success, and only for a non-error reply.
                AppsFlyerLib.getInstance().trackEvent(this.activity, "kick_player", eventValues);

                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(responseObject);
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
