/*
 * Holds one purchase choice read from JSON: display text, help, two product identifiers and a
 * number i. A null JSON object leaves the strings null and i at zero.
 */
package com.selmenia.firegate.models;

import org.json.JSONObject;

public class SRPaypalChoise extends SRModel {
   public String text;
   public String help;
   public String product_id;
   public String itunes_id;
   public long i;
    public SRPaypalChoise(JSONObject jsonObject, android.app.Activity context) {
        this.context = context;
        if (jsonObject != null) {
            this.text = jsonObject.optString("text");
            this.help = jsonObject.optString("help");
            this.product_id = jsonObject.optString("product_id");
            this.itunes_id = jsonObject.optString("itunes_id");
            this.i=jsonObject.optLong("i");
        }
    }
}
