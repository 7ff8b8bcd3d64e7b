/*
 * Builds a story page model from a JSON object, copying each field with optString or optLong so
 * that absent keys give empty strings or zero instead of exceptions. A null JSON object leaves the
 * fields unset, except STORY_TEXT, which is at least an empty list.
 */
package com.selmenia.firegate.models;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRPageInfo extends SRModel {
    public long PAGE_ID;
    public String CHAPTER_ID;
    public String TEXT;
    public String PAGE_TYPE;
    public String END_CHAPTER;
    public String ACTION_ROUND;
    public String IMAGE_ID;
    public String IMAGE_URL;
    public String CHOICE_LABEL_TEXT;
    public Map<String, JSONObject>CHOICE;
    public String VALUE;
    public String CHOICE_HELP_TEXT;
    public ArrayList<JSONObject> STORY_TEXT;

    public SRPageInfo(JSONObject hash, android.app.Activity context, Boolean load_sync) {
        this.context = context;
        // The list is created before the null check, so callers can loop over STORY_TEXT without
        // testing for null, even when hash is null.
        STORY_TEXT=new ArrayList<JSONObject>();
        if (hash != null) {
            IMAGE_URL = hash.optString("IMAGE_URL");
            // an empty URL or one ending in a directory slash points to no image
            if(IMAGE_URL!=null && (IMAGE_URL.equals("") || IMAGE_URL.length()>0 && IMAGE_URL.substring(IMAGE_URL.length() - 1).equals("/"))){
               // For example, "covers/" ends in "/" and becomes null, while "covers/a.png" is
               // kept.
               IMAGE_URL=null;
            }
            VALUE=hash.optString("VALUE");
            TEXT=hash.optString("TEXT");
            IMAGE_ID=hash.optString("IMAGE_ID");
            CHOICE_HELP_TEXT = hash.optString("CHOICE_HELP_TEXT");
            CHAPTER_ID = hash.optString("CHAPTER_ID");
            PAGE_TYPE = hash.optString("PAGE_TYPE");
            ACTION_ROUND = hash.optString("ACTION_ROUND");

            JSONArray stt=hash.optJSONArray("STORY_TEXT");
            if (stt != null) {
                for (int i=0;i<stt.length();i++){
                    // optJSONObject gives null for an entry that is not an object, so the list can
                    // hold null elements; the order follows the JSON array.
                    STORY_TEXT.add(stt.optJSONObject(i));
                }
            }
            END_CHAPTER = hash.optString("END_CHAPTER");
            CHOICE_LABEL_TEXT = hash.optString("CHOICE_LABEL_TEXT");
            PAGE_ID=hash.optLong("PAGE_ID");
        }
    }
}
