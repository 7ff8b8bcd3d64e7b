/*
 * Flags a character by posting postDataParams to game/flag and routing the reply. A non-String
 * result loops through bookHandler.flag_character, or after one silent retry through a
 * FlagCharacterRetryRunnable on the UI thread. An ERROR status goes to failed with the server
 * message, after a session reset and login when access is denied. Anything else passes the parsed
 * object to success. characterId is kept so the retries can rebuild the request.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the flag request for characterId. Unlike the equip request, a success here changes no
 * cached state on bookHandler.
 */
class FlagCharacterThread extends MyThread {
    final BookHandler bookHandler;
    final HashMap postDataParams;
    /**
     * True permits one quiet retry; the retry call and the dialog both pass false.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * Used only to rebuild the call on retry; the request body is postDataParams.
     */
    final  long characterId;
    FlagCharacterThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long characterId) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.characterId = characterId;
    }

    public void run() {
        String request = this.bookHandler.url + "game/flag";
        Object result = this.bookHandler.performPostCall(request, this.postDataParams);
        // A non-String result means the call failed. The first failure retries once quietly; after
        // that the user is asked.
        if(!(result instanceof String)) {
            if(!this.firstCall) {
                this.activity.runOnUiThread(new FlagCharacterRetryRunnable(this));
            } else {
                // Passing false here means a second connection failure reaches the dialog instead
                // of retrying again.
                this.bookHandler.flag_character(this.characterId, this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                // Throws for a body that is not a JSON object, which sends control to the catch.
                JSONObject responseObject = new JSONObject((String)result);
                // With org.json, optString gives "" for a missing key, so a reply without a status
                // field is treated as success.
                if(responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if(responseObject.optString("message").equals("Access denied!")) {
                        // The session is dropped and login begins before the failure callback, so
                        // the callback runs after login has started.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // An empty message field yields an exception with empty text.
                    Exception error = new Exception(responseObject.optString("message"));
                    if(this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else if(this.success != null) {
                    ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                }
            } catch (JSONException e) {
                // Unparseable replies are reported through failed, or ignored when failed is null.
                if(this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }

        }
    }
}
