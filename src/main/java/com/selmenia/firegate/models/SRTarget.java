/*
 * Builds a combat target from JSON: its identity, its current and maximum health, and one flat
 * list of SRRestriction objects gathered from every array inside TARGET_RESTRICTIONS. The key
 * names of that object are dropped.
 */
package com.selmenia.firegate.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRTarget extends SRModel {
    public String CHARACTER_ID;
    public String CHARACTER_NAME;
    public long MAX_HEALTH_POINTS;
    public long HEALTH_POINTS;
    public ArrayList<SRRestriction> restrictions;
    public SRTarget(JSONObject hash, android.app.Activity context) {
        this.context = context;
        // The list is always created, so it is empty rather than null when TARGET_RESTRICTIONS is
        // absent.
        restrictions=new ArrayList<SRRestriction>();
        CHARACTER_ID = hash.optString("CHARACTER_ID");
        CHARACTER_NAME = hash.optString("CHARACTER_NAME");
        MAX_HEALTH_POINTS = hash.optLong("MAX_HEALTH_POINTS");
        HEALTH_POINTS = hash.optLong("HEALTH_POINTS");
        JSONObject tmpRestr=hash.optJSONObject("TARGET_RESTRICTIONS");
        if (tmpRestr != null) {
            Iterator<String> keys = tmpRestr.keys();
            // The loop runs length() times and advances the key iterator each time, so each key is
            // read once. For example, {"a":[r1,r2],"b":[r3]} yields three restrictions, and a key
            // whose value is not an array is skipped.
            for(int i=0;i<tmpRestr.length();i++) {
                JSONArray row = tmpRestr.optJSONArray(keys.next());
                if (row != null && row.length()>0) {
                    for(int j=0;j<row.length();j++) {
                        restrictions.add(new SRRestriction(row.optJSONObject(j), context));
                    }
                }
            }
        }
    }
}
