/*
 * Holds one character's summary from a JSON object: ids, name, class, level, combat and social
 * stats, points and their maxima, money, inventory space, a dead flag and an optional image. The
 * image is parsed into an SRCharacterImage only when present. toString returns the name, so
 * anything that renders the object as text shows the character's name.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import org.json.JSONObject;

public class SRCharacterInfo extends SRModel {
    /**
     * CHARACTER_ID and character_id are read from two separate keys and are not cross-checked.
     */
    public long CHARACTER_ID;
    public long action_points;
    public long agility;
    public long ability_points;
    public long character_id;
    public String character_name;
    public long charisma;
    public String class_name;
    public long count_towards_max;
    public boolean dead;
    public SRCharacterImage image;
    public long intelligence;
    public long inventory_space;
    public long level;
    public long magical_armor;
    public long magical_defence;
    public long max_ability_points;
    public long max_action_points;
    public long health_points;
    public long max_health_points;
    public long money;
    public long physical_armor;
    public long physical_defence;
    public long social_defence;
    public long strength;
    public long user_id;

    /**
     * A null hash leaves every number 0, dead false, and the strings and image null.
     */
    public SRCharacterInfo(JSONObject hash, Activity context) {
        this.context = context;
        if (hash != null) {
            this.CHARACTER_ID = hash.optLong("CHARACTER_ID");
            this.ability_points = hash.optLong("ability_points");
            this.action_points = hash.optLong("action_points");
            this.agility = hash.optLong("agility");
            this.character_id = hash.optLong("character_id");
            this.character_name = hash.optString("character_name");
            this.charisma = hash.optLong("charisma");
            this.class_name = hash.optString("class_name");
            this.count_towards_max = hash.optLong("count_towards_max");
            // Any nonzero value counts as dead, so 1 and 2 both give true and a missing key gives
            // false.
            this.dead = hash.optLong("dead") != 0;
            JSONObject img = hash.optJSONObject("image");
            // Without an "image" object the image field stays null, so callers must check it
            // before use.
            if (img != null) {
                this.image = new SRCharacterImage(img, context);
            }
            this.intelligence = hash.optLong("intelligence");
            this.inventory_space = hash.optLong("inventory_space");
            this.level = hash.optLong("level");
            this.magical_armor = hash.optLong("magical_armor");
            this.magical_defence = hash.optLong("magical_defence");
            this.max_ability_points = hash.optLong("max_ability_points");
            this.max_action_points = hash.optLong("max_action_points");
            this.health_points = hash.optLong("health_points");
            this.max_health_points = hash.optLong("max_health_points");
            this.money = hash.optLong("money");
            this.physical_armor = hash.optLong("physical_armor");
            this.physical_defence = hash.optLong("physical_defence");
            this.social_defence = hash.optLong("social_defence");
            this.strength = hash.optLong("strength");
            this.user_id = hash.optLong("user_id");
        }
    }

    /**
     * Returns null when the object was built from a null hash.
     */
    public String toString() {
        return this.character_name;
    }
}
