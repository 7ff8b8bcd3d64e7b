/*
 * Builds a character's full sheet from a JSON object: unspent points, an offer id, the item
 * inventory, and lists of traits, slots, attributes and abilities. Traits and attributes share the
 * SRAttribute type, abilities become SRAbility, and slots stay raw JSON objects. The inventory is
 * handed to SRItemData with the same Activity.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRCharacterData extends SRModel {
    public ArrayList<SRAbility> abilities;
    public ArrayList<SRAttribute> attributes;
    public String my_offer_id;
    public SRItemData items;
    public ArrayList<JSONObject> slots;
    public ArrayList<SRAttribute> traits;
    /**
     * Unspent points are kept as strings here, while SRAbilitiesAndAttributes keeps them as longs.
     */
    public String undistributed_ability_points;
    public String undistributed_attribute_points;

    /**
     * The four lists are created before the null check, so a null hash still yields empty lists,
     * with items and the strings left null.
     */
    public SRCharacterData(JSONObject hash, Activity context) {
        JSONArray tmpAb;
        this.context = context;
        this.traits = new ArrayList();
        this.slots = new ArrayList();
        this.attributes = new ArrayList();
        this.abilities = new ArrayList();
        if (hash != null) {
            this.undistributed_ability_points = hash.optString("undistributed_ability_points");
            this.undistributed_attribute_points = hash.optString("undistributed_attribute_points");
            this.my_offer_id = hash.optString("my_offer_id");
            // optString turns a JSON null into the text "null", so that text is mapped back to a
            // real null; a missing key stays "".
            if (this.my_offer_id != null && this.my_offer_id.equals("null")) {
                this.my_offer_id = null;
            }
            // SRItemData reads its fields without a null check, so this depends on the reply
            // containing an "items" object.
            this.items = new SRItemData(hash.optJSONObject("items"), context);
            JSONArray tmpTraits = hash.optJSONArray("traits");
            if (tmpTraits != null) {
                for (int i = 0; i < tmpTraits.length(); i++) {
                    JSONObject row = tmpTraits.optJSONObject(i);
                    if (row != null) {
                        this.traits.add(new SRAttribute(row));
                    }
                }
            }
            // Slots are stored as the JSON objects themselves; rows that are not objects are
            // dropped.
            JSONArray tmpSlots = hash.optJSONArray("slots");
            if (tmpSlots != null) {
                for (int i2 = 0; i2 < tmpSlots.length(); i2++) {
                    JSONObject row2 = tmpSlots.optJSONObject(i2);
                    if (row2 != null) {
                        this.slots.add(row2);
                    }
                }
            }
            JSONArray tmpAttr = hash.optJSONArray("attributes");
            if (tmpAttr != null) {
                for (int i3 = 0; i3 < tmpAttr.length(); i3++) {
                    JSONObject row3 = tmpAttr.optJSONObject(i3);
                    if (row3 != null) {
                        this.attributes.add(new SRAttribute(row3));
                    }
                }
            }
            tmpAb = hash.optJSONArray("abilities");
            if (tmpAb != null) {
                for (int i4 = 0; i4 < tmpAb.length(); i4++) {
                    JSONObject row4 = tmpAb.optJSONObject(i4);
                    if (row4 != null) {
                        this.abilities.add(new SRAbility(row4));
                    }
                }
            }
        }
    }
}
