/*
 * Holds one ability's fields as read from a JSON object, with a no-argument constructor for a
 * blank ability.
 */
package com.selmenia.firegate.models;

import org.json.JSONObject;

public class SRAbility {
    public String ABILITY_NAME;
    public long ABILITY_ID;
    public String ABILITY_PREFIX;
    public String SHOW_AS_BUTTON;
    public String DESCRIPTION;
    public long ITEM_ID;
    public String PREFIX;
    public String TRAIN;
    public long USAGE_RATING;
    public long VALUE;

    /**
     * Sets strings to "" and numbers to 0, so a blank ability never has null strings.
     */
    public SRAbility() {
        this.ABILITY_PREFIX = "";
        this.PREFIX = "";
        this.TRAIN = "";
        this.DESCRIPTION = "";
        this.ITEM_ID = 0;
        this.VALUE = 0;
        this.ABILITY_NAME = "";
        this.USAGE_RATING = 0;
        this.ABILITY_ID = 0;
        this.SHOW_AS_BUTTON = "";
    }

    /**
     * Missing keys become "" or 0 through optString and optLong, but a null hash leaves every
     * string null, unlike the no-argument constructor.
     */
    public SRAbility(JSONObject hash) {
        if (hash != null) {
            this.ABILITY_PREFIX = hash.optString("ABILITY_PREFIX");
            this.PREFIX = hash.optString("PREFIX");
            this.TRAIN = hash.optString("TRAIN");
            this.DESCRIPTION = hash.optString("DESCRIPTION");
            this.ITEM_ID = hash.optLong("ITEM_ID");
            this.VALUE = hash.optLong("VALUE");
            this.ABILITY_NAME = hash.optString("ABILITY_NAME");
            this.USAGE_RATING = hash.optLong("USAGE_RATING");
            this.ABILITY_ID = hash.optLong("ABILITY_ID");
            this.SHOW_AS_BUTTON = hash.optString("SHOW_AS_BUTTON");
        }
    }
}
