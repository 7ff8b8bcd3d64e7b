/*
 * Loads the current character's data: run posts postDataParams to the handler's url plus
 * character/data, then sorts the result into connection failure, server error or success.
 * Connection failures loop back through handler.char_data or, after the first retry, through
 * CharDataRetryRunnable on the UI thread. On success it writes current_char_data and attributes on
 * the shared handler, so other code reading those fields sees the new character. Callbacks are
 * plain Objects, cast to BookHandler's block types only when non-null.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to character/data and loads the reply into the handler before calling success.
 */
class CharDataThread extends MyThread {
    final BookHandler handler;
    final AppCompatActivity activity;
    /**
     * Chooses between a silent retry (true) and the dialog (false); every retry started here
     * passes false, so at most one silent retry follows a true call.
     */
    final Boolean firstCall;
    final HashMap postDataParams;

    CharDataThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        // Joined by plain concatenation, so any separator must already be in handler.url.
        String new_url = this.handler.url + "character/data";

        // A non-String result means the connection failed.
        Object result = this.handler.performPostCall(new_url, this.postDataParams);

        if (!(result instanceof String)) {
            // The first failure retries once silently with firstCall false. Later failures ask the
            // user through CharDataRetryRunnable.
            if (!this.firstCall) {
                this.activity.runOnUiThread(new CharDataRetryRunnable(this));
            } else {
                this.handler.char_data(this.activity, this.success, this.failed, false);
            }
            // Returning here keeps a failed call from falling into JSON parsing.
            return;
        }

        try {
            JSONObject char_object = new JSONObject((String) result);

            // optString gives "" for a missing key, so a reply without status counts as success.
            // Only "ERROR" fails.
            if (char_object.optString("status") != null && char_object.optString("status").equals("ERROR")) {

                // Clearing session_id and starting login forces a new session. The failed callback
                // still fires afterwards.
                if (char_object.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }

                // The server message becomes the exception text; a missing message gives an empty
                // one.
                Exception error = new Exception(char_object.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }

            } else {

                // current_char_data and attributes are replaced before success runs, so callbacks
                // read the new values.
                this.handler.current_char_data = new SRCharacterData(char_object, this.activity);

                // Its attributes and abilities are taken straight from the new current_char_data,
                // so the two handler fields stay in step.
                this.handler.attributes = new SRAbilitiesAndAttributes();
                this.handler.attributes.attributes = this.handler.current_char_data.attributes;
                this.handler.attributes.abilities = this.handler.current_char_data.abilities;

                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(char_object);
                }

            }

        } catch (JSONException e) {
            // A reply that is not valid JSON goes to failed with no retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
