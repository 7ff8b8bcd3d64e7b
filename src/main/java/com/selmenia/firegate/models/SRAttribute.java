package com.selmenia.firegate.models;

import org.json.JSONObject;

/**
 * Holds one attribute's id, name, description and value read from a JSON object. A null hash
 * leaves the strings null and the numbers 0.
 */
public class SRAttribute {
    public long ATTRIBUTE_ID;
    public String ATTRIBUTE_NAME;
    public String DESCRIPTION;
    public long VALUE;

    public SRAttribute(JSONObject hash) {
        if (hash != null) {
            this.ATTRIBUTE_ID = hash.optLong("ATTRIBUTE_ID");
            this.VALUE = hash.optLong("VALUE");
            this.DESCRIPTION = hash.optString("DESCRIPTION");
            this.ATTRIBUTE_NAME = hash.optString("ATTRIBUTE_NAME");
        }
    }
}
