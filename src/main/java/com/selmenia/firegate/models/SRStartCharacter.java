/*
 * Reads a character's saved progress record from JSON into public fields. It turns the two
 * notification flags into booleans and decodes escape sequences in the character name. hash must
 * not be null, and re-encoding the name can throw UnsupportedEncodingException.
 */
package com.selmenia.firegate.models;

import android.os.Build;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SRStartCharacter extends SRModel {
    public long BOOK_COMPLETED;
    public long BOOK_ID;
    public long CAMPAIGN_ID;
    public long CHAPTER;
    public long CHAPTER_ID;
    public long CHARACTER_ID;
    public Boolean EMAIL_NOTIFICATIONS;
    public Boolean PUSH_NOTIFICATIONS;
    public String BOOK_TITLE;
    public String CHARACTER_NAME;
    public String CLASS_NAME;
    public String IMAGE;
    public long IMPORT_CLASS_ID;
    public long INACTIVE;
    public String LAST_CHOICE;
    public String LAST_PLAYED;
    public long LEVEL;
    public long PAGE;
    public long PAGE_ID;

    public SRStartCharacter(JSONObject hash, Boolean first, android.app.Activity context) throws UnsupportedEncodingException {
        this.context = context;
        BOOK_COMPLETED = hash.optLong("BOOK_COMPLETED");
        BOOK_ID = hash.optLong("BOOK_ID");
        CAMPAIGN_ID = hash.optLong("CAMPAIGN_ID");
        CHAPTER = hash.optLong("CHAPTER");
        CHAPTER_ID = hash.optLong("CHAPTER_ID");
        CHARACTER_ID = hash.optLong("CHARACTER_ID");
        // Any nonzero number counts as enabled: 2 gives true, and a missing key reads as 0, which
        // gives false.
        EMAIL_NOTIFICATIONS = hash.optLong("EMAIL_NOTIFICATIONS")!=0L;
        PUSH_NOTIFICATIONS = hash.optLong("PUSH_NOTIFICATIONS")!=0L;
        this.BOOK_TITLE = hash.optString("BOOK_TITLE");
        CHARACTER_NAME=hash.optString("CHARACTER_NAME");
        // the name arrives with Java-style escapes (e.g. \\uXXXX) that need decoding
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CHARACTER_NAME != null) {
           CHARACTER_NAME= org.apache.commons.lang3.StringEscapeUtils.unescapeJava(CHARACTER_NAME);
           // Encoding to UTF-8 and decoding again keeps valid text as it is; these calls are why
           // the constructor declares the checked encoding exception.
           byte[] ptext = CHARACTER_NAME.getBytes("UTF-8");
            CHARACTER_NAME=new String(ptext,"UTF-8");
        }
        CLASS_NAME = hash.optString("CLASS_NAME");
        // The image comes from the IMAGE_ANDROID key.
        IMAGE = hash.optString("IMAGE_ANDROID");
        IMPORT_CLASS_ID = hash.optLong("IMPORT_CLASS_ID");
        INACTIVE = hash.optLong("INACTIVE");
        LAST_CHOICE = hash.optString("LAST_CHOICE");
        LAST_PLAYED = hash.optString("LAST_PLAYED");
        LEVEL = hash.optLong("LEVEL");
        PAGE = hash.optLong("PAGE");
        PAGE_ID = hash.optLong("PAGE_ID");
    }
}
