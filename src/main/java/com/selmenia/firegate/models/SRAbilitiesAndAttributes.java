/*
 * Parses a character's abilities, attributes and unspent points from a JSON object into typed
 * lists. Each array entry becomes an SRAbility or SRAttribute.
 */
package com.selmenia.firegate.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRAbilitiesAndAttributes {
    public ArrayList<SRAbility> abilities;
    public ArrayList<SRAttribute> attributes;
    public long undistributed_ability_points;
    public long undistributed_attribute_points;

    /**
     * With a null hash the lists stay empty and both point counts stay 0; missing keys also give 0
     * through optLong.
     */
    public SRAbilitiesAndAttributes(JSONObject hash) {
        this.abilities = new ArrayList();
        this.attributes = new ArrayList();
        if (hash != null) {
            this.undistributed_ability_points = hash.optLong("undistributed_ability_points");
            JSONArray ab = hash.optJSONArray("abilities");
            // Entries that are not JSON objects are skipped, so an array of 3 with one number
            // yields 2 abilities.
            if (ab != null) {
                for (int i = 0; i < ab.length(); i++) {
                    JSONObject a = ab.optJSONObject(i);
                    if (a != null) {
                        this.abilities.add(new SRAbility(a));
                    }
                }
            }
            this.undistributed_attribute_points = hash.optLong("undistributed_attribute_points");
            JSONArray attr = hash.optJSONArray("attributes");
            if (attr != null) {
                for (int i2 = 0; i2 < attr.length(); i2++) {
                    JSONObject a2 = attr.optJSONObject(i2);
                    if (a2 != null) {
                        this.attributes.add(new SRAttribute(a2));
                    }
                }
            }
        }
    }

    /**
     * Gives empty lists and zero points, the same result as passing null to the other constructor.
     */
    public SRAbilitiesAndAttributes() {
        this.abilities = new ArrayList();
        this.attributes = new ArrayList();
    }
}
