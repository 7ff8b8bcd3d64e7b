/*
 * Holds a character's image record from a JSON object, with ids, file name, an attribute string
 * and three mobile URLs.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import org.json.JSONObject;

public class SRCharacterImage extends SRModel {
    public String ATTR;
    public String FILENAME;
    public long IMAGE_ID;
    public String MOBILE_ATTR_URL;
    public String MOBILE_FULL_URL;
    public String MOBILE_THUMB_URL;
    public long USER_ID;

    /**
     * A null hash leaves every field null or 0.
     */
    public SRCharacterImage(JSONObject hash, Activity context) {
        this.context = context;
        if (hash != null) {
            this.IMAGE_ID = hash.optLong("IMAGE_ID");
            this.FILENAME = hash.optString("FILENAME");
            this.USER_ID = hash.optLong("USER_ID");
            this.ATTR = hash.optString("ATTR");
            this.MOBILE_THUMB_URL = hash.optString("MOBILE_THUMB_URL");
            // An empty URL, which optString also returns for a missing key, is stored as null, so
            // callers test each URL for null rather than for "".
            if (this.MOBILE_THUMB_URL.equals("")) {
                this.MOBILE_THUMB_URL = null;
            }
            this.MOBILE_ATTR_URL = hash.optString("MOBILE_ATTR_URL");
            if (this.MOBILE_ATTR_URL.equals("")) {
                this.MOBILE_ATTR_URL = null;
            }
            this.MOBILE_FULL_URL = hash.optString("MOBILE_FULL_URL");
            if (this.MOBILE_FULL_URL.equals("")) {
                this.MOBILE_FULL_URL = null;
            }
        }
    }
}
