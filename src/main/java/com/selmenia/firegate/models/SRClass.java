/*
 * Builds a playable class from a JSON object: name, description, ids, a free flag and its list of
 * thumbnail images. Each IMAGES entry supplies a THUMB_URL and IMAGE_ID that become one
 * ClassImage.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRClass extends SRModel {
    public String CLASS_DESCRIPTION;
    public long CLASS_GENRE_ID;
    public long CLASS_ID;
    public String CLASS_NAME;
    public String USER_ID;
    public Boolean FREE;
    public long TEAM_TYPE_ID;
    public long CLASS_WORLD_ID;
    public ArrayList<ClassImage> images;

    /**
     * Both hash and first must be non-null; hash is read without a check, and first is unboxed.
     */
    public SRClass(JSONObject hash, Boolean first, Activity context) {
        this.context = context;
        // the flag is only unboxed; it does not change the parsing
        first.booleanValue();
        // Any nonzero FREE value gives true; a missing key gives false.
        this.FREE = hash.optLong("FREE") != 0;
        this.CLASS_NAME = hash.optString("CLASS_NAME");
        this.CLASS_ID = hash.optLong("CLASS_ID");
        this.CLASS_DESCRIPTION = hash.optString("CLASS_DESCRIPTION");
        this.USER_ID = hash.optString("USER_ID");
        this.TEAM_TYPE_ID = hash.optLong("TEAM_TYPE_ID");
        this.CLASS_GENRE_ID = hash.optLong("CLASS_GENRE_ID");
        this.CLASS_WORLD_ID = hash.optLong("CLASS_WORLD_ID");
        JSONArray arr = hash.optJSONArray("IMAGES");
        this.images = new ArrayList();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject row = arr.optJSONObject(i);
                String addr = row.optString("THUMB_URL");
                String imId = row.optString("IMAGE_ID");
                if (addr != null) {
                    // ClassImage takes the path first and the id second, matching the order here.
                    this.images.add(new ClassImage(addr, imId));
                }
            }
        }
    }
}
