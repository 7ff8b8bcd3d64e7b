/*
 * Maps one restriction entry from JSON into public fields, with absent keys read as empty strings
 * or zero.
 */
package com.selmenia.firegate.models;

import org.json.JSONObject;

public class SRRestriction extends SRModel {
           public long ATTRIBUTE_ID;
           public String ICON_PATH;
           public long ICON_ID;
           public String OPERATOR;
           public String HELP_TEXT;
           public String NAME;
           public long REPORT;
           public long RESTRICTION_TYPE;
           public String VALUE;

    public SRRestriction(JSONObject hash, android.app.Activity context) {
        this.context = context;
        // hash must not be null, because this first opt call dereferences it. SRTarget passes
        // row.optJSONObject(j), which is null for entries in the array that are not objects.
        ATTRIBUTE_ID = hash.optLong("ATTRIBUTE_ID");
        ICON_PATH=hash.optString("ICON_PATH");
        ICON_ID = hash.optLong("ICON_ID");
        OPERATOR = hash.optString("OPERATOR");
        HELP_TEXT = hash.optString("HELP_TEXT");
        NAME = hash.optString("NAME");
        REPORT = hash.optLong("REPORT");
        RESTRICTION_TYPE = hash.optLong("RESTRICTION_TYPE");
        VALUE = hash.optString("VALUE");
    }
}
