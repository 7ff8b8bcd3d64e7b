/*
 * Holds one notification from a JSON object: campaign, character, sender and target ids, the
 * character's name and the text.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import org.json.JSONObject;

public class SRNotification extends SRModel {
    public long CAMPAIGN_ID;
    public long CHARACTER_ID;
    public String CHARACTER_NAME;
    public long NOTIFICATION_ID;
    public long NOTIFICATION_TO_CHARACTER_ID;
    public long SENDER_ID;
    public String TEXT;

    /**
     * hash must not be null; missing keys give 0 for the ids and "" for the strings.
     */
    public SRNotification(JSONObject hash, Activity context) {
        this.context = context;
        this.CAMPAIGN_ID = hash.optLong("CAMPAIGN_ID");
        this.CHARACTER_ID = hash.optLong("CHARACTER_ID");
        this.CHARACTER_NAME = hash.optString("CHARACTER_NAME");
        this.NOTIFICATION_ID = hash.optLong("NOTIFICATION_ID");
        this.NOTIFICATION_TO_CHARACTER_ID = hash.optLong("NOTIFICATION_TO_CHARACTER_ID");
        this.SENDER_ID = hash.optLong("SENDER_ID");
        this.TEXT = hash.optString("TEXT");
    }
}
