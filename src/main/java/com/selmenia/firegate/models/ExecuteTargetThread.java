/*
 * Sends an ability use on a target by posting postDataParams to game/execute_ability, then hands
 * the parsed reply to success or an error to failed. A connection failure calls
 * bookHandler.execute_target again once with firstCall false. A later failure posts an
 * ExecuteTargetRetryRunnable to the UI thread, whose listener reads pageId, abilityId and targetId
 * from this thread to rebuild the call.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the execute-ability request for abilityId on targetId. A success updates no cached state
 * here; the caller gets the raw reply.
 */
class ExecuteTargetThread extends MyThread {
    final BookHandler bookHandler;
    final HashMap postDataParams;
    /**
     * True lets one silent retry happen; both retry paths pass false.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * pageId, abilityId and targetId are read only when rebuilding the call; the request body
     * itself is postDataParams.
     */
    final  long pageId;
    final String abilityId;
    final String targetId;
    ExecuteTargetThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long pageId, String abilityId, String targetId) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.pageId = pageId;
        this.abilityId = abilityId;
        this.targetId = targetId;
    }

    public void run() {
        // The endpoint is built by concatenation with bookHandler.url.
        String request = this.bookHandler.url + "game/execute_ability";
        Object result = this.bookHandler.performPostCall(request, this.postDataParams);
        // A non-String result is a connection failure. One silent retry happens first, then the
        // user is asked.
        if(!(result instanceof String)) {
            if(!this.firstCall) {
                this.activity.runOnUiThread(new ExecuteTargetRetryRunnable(this));
            } else {
                // A repeated execute relies on the server handling a duplicate when the first
                // attempt's outcome is unknown.
                this.bookHandler.execute_target(this.pageId, this.abilityId, this.targetId, this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                // A body that is not a JSON object throws here and skips both status checks.
                JSONObject responseObject = new JSONObject((String)result);
                if(responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if(responseObject.optString("message").equals("Access denied!")) {
                        // Access denied clears the session id and starts login; failure is still
                        // reported afterwards.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // The server message, or an empty string when it is absent, becomes the
                    // exception text.
                    Exception error = new Exception(responseObject.optString("message"));
                    if(this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else if(this.success != null) {
                    ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                }
            } catch (JSONException e) {
                // Unparseable bodies reach failed as the JSONException.
                if(this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }

        }
    }
}
