/*
 * Runs one POST to game/tab_data and routes the outcome to exactly one place: the success or
 * failed callback, a silent re-request, or the retry dialog. BookHandler.get_action_duration
 * starts each attempt, and firstCall decides whether a transport failure re-enters it directly or
 * posts GetActionDurationRetryRunnable, whose OK re-enters it again. success and failed are
 * invoked from run() itself; only the dialog is moved to the UI thread.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to game/tab_data. Here status is numeric, and only 1 means success.
 */
class GetActionDurationThread extends MyThread {
    final BookHandler handler;
    final AppCompatActivity activity;
    /**
     * True only for the attempt allowed to retry without asking; every retry is started with
     * false.
     */
    final Boolean firstCall;
    final HashMap postDataParams;

    GetActionDurationThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        String new_url = this.handler.url + "game/tab_data";

        // Only a String result is treated as a reply body; anything else takes the retry branch
        // below.
        Object result = this.handler.performPostCall(new_url, this.postDataParams);

        // Retries go through get_action_duration: once silently, then through the dialog.
        if (!(result instanceof String)) {
            if (!this.firstCall) {
                this.activity.runOnUiThread(new GetActionDurationRetryRunnable(this));
            } else {
                this.handler.get_action_duration(this.activity, this.success, this.failed, false);
            }
            return;
        }

        try {
            JSONObject responseObject = new JSONObject((String) result);

            // A reply without status passes. optInt gives 0 for non-numeric values, so status 0, 2
            // or "OK" all fail.
            if (responseObject.has("status") && responseObject.optInt("status") != 1) {

                // For example, {"status":0,"message":"Access denied!"} clears the session id and
                // starts login through MyApp, and failed still receives that message afterwards.
                if (responseObject.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }

                // The server's message becomes the exception text handed to failed.
                Exception error = new Exception(responseObject.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }

            } else {

                // Also reached when status is absent; success receives the whole parsed object.
                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(responseObject);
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
