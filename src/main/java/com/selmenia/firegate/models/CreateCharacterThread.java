/*
 * Creates a character by posting postDataParams to character/create and reporting the parsed reply
 * to the success or failed block. The class, name, image and campaign values are kept alongside
 * the prepared body and are used only to rebuild the request through handler.create_character,
 * both for the silent retry and for the dialog listener. Nothing is stored on the handler on
 * success. Malformed replies are handled differently from the sibling threads: they are reported
 * with a fixed message instead of the parse exception.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character creation request run in the background. A connection failure is retried once silently,
 * then a retry dialog is shown.
 */
class CreateCharacterThread extends MyThread {
    final AppCompatActivity activity;
    /**
     * Passed through unchanged to create_character on retry; this class never reads it otherwise.
     */
    final String campaign_id_p;
    final long class_id;
    final String char_name;
    /**
     * True allows one silent retry; the retry and the dialog both pass false, which caps silent
     * retries at one per true call.
     */
    final Boolean firstCall;
    final BookHandler handler;
    final String image_id;
    final HashMap postDataParams;

    CreateCharacterThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long classId, String charName, String imageId, String campaignIdP) {
        super(success, failed);
        this.handler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.class_id = classId;
        this.char_name = charName;
        this.image_id = imageId;
        this.campaign_id_p = campaignIdP;
    }

    @Override
    public void run() {
        String url = this.handler.url + "character/create";
        Object ret = this.handler.performPostCall(url, this.postDataParams);
        // Any non-String result, null included, skips parsing and goes to the retry branches.
        if (ret instanceof String) {
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A missing status reads as an empty string and falls through to success.
                if (obj.optString("status") != null && obj.optString("status").equals("ERROR")) {
                    // Access denied clears the session and restarts login. The failure is still
                    // reported.
                    if (obj.optString("message").equals("Access denied!")) {
                        this.handler.user_info.session_id = "";
                        ((MyApp) this.activity.getApplication()).login(this.activity);
                    }
                    // Built after any logout work, so the failed block gets the server message as
                    // its text.
                    e = new Exception(obj.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                } else if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(obj);
                }
            } catch (JSONException jsonException) {
                // Malformed JSON is reported as "Invalid data!" and the parse details are dropped.
                // No error is built when there is no failed callback.
                if (this.failed != null) {
                    e = new Exception("Invalid data!");
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.firstCall) {
            // The first failure repeats the call once with firstCall false. A second failure shows
            // the dialog.
            this.handler.create_character(this.class_id, this.char_name, this.image_id, this.campaign_id_p, this.activity, this.success, this.failed, false);
        } else {
            // Once the silent retry has failed too, the user is asked through a dialog posted to
            // the UI thread.
            this.activity.runOnUiThread(new CreateCharacterRetryRunnable(this));
        }
    }
}
