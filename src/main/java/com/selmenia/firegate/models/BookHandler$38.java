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
 * Posts to game/reviving_character. val$characterId is kept for retries and for tracking.
 */
class BookHandler$38 extends MyThread {
    final BookHandler this$0;
    final long val$characterId;
    final AppCompatActivity val$activity;
    final Boolean val$firstCall;
    final HashMap val$postDataParams;

    BookHandler$38(BookHandler this$0, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long characterId) {
        super(success, failed);
        this.this$0 = this$0;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$characterId = characterId;
    }

    public void run() {
        String new_url = this.this$0.url + "game/reviving_character";

        Object result = this.this$0.performPostCall(new_url, this.val$postDataParams);

        // The first connection failure retries silently. Later ones prompt through
        // BookHandler$38$1.
        if (!(result instanceof String)) {
            if (!this.val$firstCall.booleanValue()) {
                this.val$activity.runOnUiThread(new BookHandler$38$1(this));
            } else {
                this.this$0.reviving_character(this.val$characterId, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
            }
            return;
        }

        try {
            JSONObject char_object = new JSONObject((String) result);

            // Only status "ERROR" fails. A missing status is treated as success.
            if (char_object.optString("status") != null && char_object.optString("status").equals("ERROR")) {

                // Clears session_id and starts login before failed is called.
                if (char_object.optString("message").equals("Access denied!")) {
                    this.this$0.user_info.session_id = "";
                    ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                }

                Exception moreException = new Exception(char_object.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(moreException);
                }

            } else {
                // Any code other than 100 shows text in a dialog. optInt gives 0 for a missing
                // code, so such replies show it too.
                if (!(char_object.optInt("code") == 100 || char_object.optString("text") == null)) {
                    this.val$activity.runOnUiThread(new BookHandler$38$2(this, char_object));
                }

                // The revive event is tracked only when a success callback exists.
                if (this.success != null) {
                    Map<String, Object> eventValues = new HashMap();
                    // Ids are formatted with %d in the device locale, so the digits follow that
                    // locale.
                    eventValues.put("character_id", String.format(Locale.getDefault(), "%d", new Object[]{Long.valueOf(this.val$characterId)}));
                    eventValues.put("char_id", String.format(Locale.getDefault(), "%d", new Object[]{Long.valueOf(this.this$0.char_id)}));
                    eventValues.put("campaign_id", this.this$0.campaign_id);
                    AppsFlyerLib.getInstance().trackEvent(this.val$activity, "revive", eventValues);

                    ((BookHandler.successCustomBlock) this.success).perform(char_object);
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
