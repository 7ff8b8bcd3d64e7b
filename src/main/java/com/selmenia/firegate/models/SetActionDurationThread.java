/*
 * Sends the player's chosen action duration to the server on a worker thread and routes the reply
 * to the caller's callbacks and to UI-thread runnables. run() posts postDataParams to handler.url
 * plus the endpoint and takes one of three paths. A non-String reply is a connection failure and
 * goes to the retry path. A JSON reply with status ERROR goes to failed. Any other reply posts a
 * confirm or mismatch runnable, records a tracking event and then calls success.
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
 * Posts to game/set_action_duration. duration is kept to compare with the reply and to retry.
 */
class SetActionDurationThread extends MyThread {
    /**
     * Supplies the base url, the POST call, the session in user_info, the ids for tracking and the
     * set_action_duration entry point used for the retry.
     */
    final BookHandler handler;
    final AppCompatActivity activity;
    /**
     * Held as a String so it can be compared character for character with the reply's "duration"
     * value.
     */
    final String duration;
    /**
     * True allows one automatic retry, and that retry is always issued with false.
     */
    final Boolean firstCall;
    final HashMap postDataParams;

    SetActionDurationThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String duration) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.duration = duration;
    }

    public void run() {
        // The path is appended directly, so handler.url must already end with a slash.
        String new_url = this.handler.url + "game/set_action_duration";

        Object result = this.handler.performPostCall(new_url, this.postDataParams);

        // A non-String result means connection failure: one silent retry, then a user prompt for
        // each further attempt.
        if (!(result instanceof String)) {
            if (!this.firstCall) {
                this.activity.runOnUiThread(new SetActionDurationRetryRunnable(this));
            } else {
                // Passing false here makes a second connection failure show the prompt instead of
                // retrying without end.
                this.handler.set_action_duration(this.duration, this.activity, this.success, this.failed, false);
            }
            // Returning here keeps a failed connection away from the JSON parsing below.
            return;
        }

        try {
            JSONObject responseObject = new JSONObject((String) result);

            // A missing status counts as success. Only "ERROR" fails.
            if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {

                // "Access denied!" drops session_id and starts login before failed is called.
                if (responseObject.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }

                // optString yields an empty string when the reply has no message, so the exception
                // can carry an empty text.
                Exception error = new Exception(responseObject.optString("message"));
                // With no failed callback the error is dropped and the caller hears nothing.
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }

            } else {

                // Compared as strings: reply 30 gives "30" and matches "30", but 30.0 gives "30.0"
                // and shows the mismatch dialog.
                if (this.duration.equals(responseObject.optString("duration"))) {
                    // Both runnables go through runOnUiThread because this code runs off the main
                    // thread and dialogs must be shown on it.
                    this.activity.runOnUiThread(new SetActionDurationConfirmRunnable(this));
                } else {
                    this.activity.runOnUiThread(new SetActionDurationMismatchRunnable(this));
                }

                // Tracking and success run whether or not the duration matched.
                Map<String, Object> eventValues = new HashMap();
                // Tracking records the requested duration, not the value the server returned.
                eventValues.put("duration", this.duration);
                eventValues.put("campaign_id", this.handler.campaign_id);
                eventValues.put("char_id", this.handler.char_id);

                AppsFlyerLib.getInstance().trackEvent(this.activity, "set_action_duration", eventValues);

                // success receives the whole parsed reply, not just the duration.
                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(responseObject);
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
