/*
 * Holds a page image's file name and mobile URLs read from a JSON object.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import org.json.JSONObject;

public class SRPageImage extends SRModel {
    public String FILENAME;
    public String MOBILE_FULL_FILEPATH;
    public String MOBILE_FULL_URL;
    public String MOBILE_THUMB_FILEPATH;
    public String MOBILE_THUMB_URL;

    /**
     * Only the name and the two URLs are read; both file path fields stay null here, as does
     * everything when hash is null.
     */
    public SRPageImage(JSONObject hash, Activity context) {
        this.context = context;
        if (hash != null) {
            this.FILENAME = hash.optString("FILENAME");
            this.MOBILE_THUMB_URL = hash.optString("MOBILE_THUMB_URL");
            this.MOBILE_FULL_URL = hash.optString("MOBILE_FULL_URL");
        }
    }
}
