/*
 * Confirms the chosen character by posting postDataParams to character/confirm and routing the
 * reply to the success or failed block. Unlike the character data request, it stores nothing on
 * the handler: success just receives the parsed JSON object. Connection failures recurse into
 * handler.confirm_character with firstCall false. charid is kept so that the recursive call and
 * the retry dialog can rebuild the request.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character confirmation run in the background. A connection failure is retried once silently,
 * then a retry dialog is shown.
 */
class ConfirmCharacterThread extends MyThread {
    final AppCompatActivity activity;
    /**
     * Used here only to rebuild the request on retry; the current request body is already in
     * postDataParams.
     */
    final long charid;
    final Boolean firstCall;
    final BookHandler handler;
    final HashMap postDataParams;

    ConfirmCharacterThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long charid) {
        super(success, failed);
        this.handler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.charid = charid;
    }

    @Override
    public void run() {
        String url = this.handler.url + "character/confirm";
        Object ret = this.handler.performPostCall(url, this.postDataParams);
        // Any String counts as a reply; other results, including null, go to the retry branches
        // below.
        if (ret instanceof String) {
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A reply with no status reads as empty and counts as success.
                if (obj.optString("status") != null && obj.optString("status").equals("ERROR")) {
                    // Access denied clears the session and restarts login, then still reports the
                    // failure.
                    if (obj.optString("message").equals("Access denied!")) {
                        this.handler.user_info.session_id = "";
                        ((MyApp) this.activity.getApplication()).login(this.activity);
                    }
                    // The access denied path and the other error paths both end here, with the
                    // server message, possibly empty, as the text.
                    e = new Exception(obj.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                } else if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(obj);
                }
            } catch (JSONException jsonException) {
                // Parse errors reach the failed callback as the JSONException itself.
                e = jsonException;
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.firstCall) {
            // Only the first attempt retries without asking.
            this.handler.confirm_character(this.charid, this.activity, this.success, this.failed, false);
        } else {
            // The dialog has to be built on the UI thread, so it is posted there rather than shown
            // from run.
            this.activity.runOnUiThread(new ConfirmCharacterRetryRunnable(this));
        }
    }
}
