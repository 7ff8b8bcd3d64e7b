/*
 * Posts a character import to character/import and reports the outcome through the success or
 * failed callback, storing nothing on the handler. An ERROR reply goes to failed; access denied
 * also clears session_id and starts login. Any other reply goes to success unchanged. A connection
 * failure calls import_character again with firstCall false, and a second failure posts
 * ImportCharacterRetryRunnable, whose OK button repeats the same call.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character import run in the background. A connection failure is retried once silently, then a
 * retry dialog is shown.
 */
class ImportCharacterThread extends MyThread {
    final AppCompatActivity activity;
    final String campaign_id_p;
    /**
     * Kept with campaign_id_p only so a retry can rebuild the request. The POST body itself comes
     * from postDataParams.
     */
    final long charid;
    /**
     * True only on the first attempt. It decides between the silent repeat and the dialog.
     */
    final Boolean firstCall;
    final BookHandler handler;
    final HashMap postDataParams;

    ImportCharacterThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long charid, String campaignIdP) {
        super(success, failed);
        this.handler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.charid = charid;
        this.campaign_id_p = campaignIdP;
    }

    @Override
    public void run() {
        String url = this.handler.url + "character/import";
        Object ret = this.handler.performPostCall(url, this.postDataParams);
        if (ret instanceof String) {
            // Shared by the error and parse branches, and each branch builds its own exception.
            Exception e;
            try {
                JSONObject obj = new JSONObject((String) ret);
                // A reply without status reads as empty and is treated as success.
                if (obj.optString("status") != null && obj.optString("status").equals("ERROR")) {
                    // Access denied clears the session and restarts login. The failure is still
                    // reported.
                    if (obj.optString("message").equals("Access denied!")) {
                        this.handler.user_info.session_id = "";
                        ((MyApp) this.activity.getApplication()).login(this.activity);
                    }
                    // A missing or empty message gives an exception whose text is empty.
                    e = new Exception(obj.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                } else if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(obj);
                }
            } catch (JSONException jsonException) {
                // Malformed JSON is reported as "Invalid data!" without the parse details.
                if (this.failed != null) {
                    // The exception is built only when failed is set. With no failed callback,
                    // nothing is reported.
                    e = new Exception("Invalid data!");
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.firstCall) {
            // The first failure repeats once silently with firstCall false.
            this.handler.import_character(this.charid, this.campaign_id_p, this.activity, this.success, this.failed, false);
        } else {
            this.activity.runOnUiThread(new ImportCharacterRetryRunnable(this));
        }
    }
}
