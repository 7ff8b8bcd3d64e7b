/*
 * Runs one reviving_character request on a worker thread and reports it through the success and
 * failed callbacks given to MyThread. run posts postDataParams to the handler's url plus
 * game/reviving_character. A non-String result is a lost connection: it is retried at once on the
 * first call and through RevivingCharacterRetryRunnable after that. A reply with status ERROR
 * becomes an Exception for failed. Any other reply may first queue
 * RevivingCharacterMessageRunnable to show its text. Then, when success is set, the method sends a
 * revive event and hands the parsed object to success.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to game/reviving_character. characterId is kept for retries and for tracking.
 */
class RevivingCharacterThread extends MyThread {
    final BookHandler handler;
    final long characterId;
    final AppCompatActivity activity;
    final Boolean firstCall;
    final HashMap postDataParams;

    RevivingCharacterThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long characterId) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.characterId = characterId;
    }

    public void run() {
        String new_url = this.handler.url + "game/reviving_character";

        Object result = this.handler.performPostCall(new_url, this.postDataParams);

        // The first connection failure retries silently. Later ones prompt through
        // RevivingCharacterRetryRunnable.
        if (!(result instanceof String)) {
            if (!this.firstCall) {
                this.activity.runOnUiThread(new RevivingCharacterRetryRunnable(this));
            } else {
                // Passes the kept characterId and false, so a second connection failure shows the
                // dialog instead of retrying silently.
                this.handler.reviving_character(this.characterId, this.activity, this.success, this.failed, false);
            }
            // Keeps a non-String result away from the String cast below.
            return;
        }

        try {
            JSONObject responseObject = new JSONObject((String) result);

            // Only status "ERROR" fails. A missing status is treated as success.
            if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {

                // Clears session_id and starts login before failed is called.
                if (responseObject.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }

                Exception error = new Exception(responseObject.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }

            } else {
                // Any code other than 100 shows text in a dialog. optInt gives 0 for a missing
                // code, so such replies show it too.
                if (!(responseObject.optInt("code") == 100 || responseObject.optString("text") == null)) {
                    this.activity.runOnUiThread(new RevivingCharacterMessageRunnable(this, responseObject));
                }

                // The revive event is tracked only when a success callback exists.
                if (this.success != null) {
                    Map<String, Object> eventValues = new HashMap();
                    // Ids are formatted with %d in the device locale, so the digits follow that
                    // locale.
                    eventValues.put("character_id", String.format(Locale.getDefault(), "%d", this.characterId));
                    eventValues.put("char_id", String.format(Locale.getDefault(), "%d", this.handler.char_id));
                    // campaign_id is put in as it is, unlike the two ids above, which are turned
                    // into strings.
                    eventValues.put("campaign_id", this.handler.campaign_id);
                    AppsFlyerLib.getInstance().trackEvent(this.activity, "revive", eventValues);

                    ((BookHandler.successCustomBlock) this.success).perform(responseObject);
                }
            }

        } catch (JSONException e) {
            // A malformed reply reaches failed with no retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
