/*
 * Holds an inventory from a JSON object: space, total space, money, the money name and the item
 * rows as raw JSON objects.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRItemData extends SRModel {
    public ArrayList<JSONObject> items;
    public long inventory_space;
    public long inventory_space_all;
    public String money_name;
    public long money;

    /**
     * hash must not be null, since every field is read from it without a check.
     */
    public SRItemData(JSONObject hash, Activity context) {
        this.context = context;
        this.inventory_space_all = hash.optLong("inventory_space_all");
        this.money = hash.optLong("money");
        this.inventory_space = hash.optLong("inventory_space");
        this.money_name = hash.optString("money_name");
        this.items = new ArrayList();
        JSONArray tmp = hash.optJSONArray("items");
        // A missing "items" array leaves an empty list; rows that are not objects are dropped.
        if (tmp != null) {
            for (int i = 0; i < tmp.length(); i++) {
                JSONObject row = tmp.optJSONObject(i);
                if (row != null) {
                    this.items.add(row);
                }
            }
        }
    }
}
