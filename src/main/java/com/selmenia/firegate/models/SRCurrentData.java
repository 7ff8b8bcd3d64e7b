/*
 * Parses the game's current state from a JSON reply into one object: flags, ids, timers,
 * invitation and help texts, the current page and page history, campaign characters, abilities,
 * payment choices and an optional trade notification. Nested objects are handed to SRPageInfo,
 * SRCharacterInfo, SRAbility, SRPaypalChoise and SRNotification with the same Activity. Boolean
 * fields are set to false before parsing, so they are never null even when the reply is null.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SRCurrentData extends SRModel {
    public ArrayList<SRAbility> abilities;
    public Boolean encounter;
    public boolean encounter_completed;
    /**
     * Only created empty here; nothing in this constructor fills it.
     */
    public ArrayList<SRAbility> abilitiesWithButtons;
    public long character_id;
    public String campaign_characters_hash;
    public Boolean kick_player_exist;
    public Boolean show_training_dialog;
    public Boolean skip_current_page;
    public Boolean completed_character_id;
    public ArrayList<SRCharacterInfo> campaign_characters;
    public String credits;
    public SRPageInfo current_page;
    public String game_over_type_2_exist;
    public String is_game_creator;
    public long is_completed;
    public String last_update;
    public long minutes_left;
    public long page_id;
    public ArrayList<SRPageInfo> page_info;
    public ArrayList<SRPaypalChoise> paypal_choices;
    public String session_id;
    public long total_seconds_left;
    public String campaign_id;
    public String invitation_link;
    public String invitation_subject;
    public String invitation_text;
    public String choice_help_text;
    public JSONObject choices;
    public String invitation_help_text;
    public String rate_message;
    public String money_name;
    public long seconds_left;
    public String is_leader;
    public SRNotification trade_notification;
    public boolean trade_items_exist;
    public Boolean items_exist;

    public SRCurrentData(JSONObject hash, Activity context) {
        this.encounter_completed = false;
        this.abilities = new ArrayList();
        this.abilitiesWithButtons = new ArrayList();
        this.kick_player_exist = false;
        this.skip_current_page = false;
        this.completed_character_id = false;
        this.show_training_dialog = false;
        this.encounter = false;
        this.items_exist = false;
        this.trade_items_exist = false;
        this.context = context;
        this.campaign_characters = new ArrayList();
        this.page_info = new ArrayList();
        this.paypal_choices = new ArrayList();
        this.abilities = new ArrayList();
        this.abilitiesWithButtons = new ArrayList();
        this.show_training_dialog = false;
        if (hash != null) {
            // Only the exact text "true" gives true; a JSON boolean true works too, since
            // optString renders it as "true", but "TRUE" or "1" give false.
            this.kick_player_exist = hash.optString("kick_player_exist").equals("true");
            this.character_id = hash.optLong("character_id");
            // Only the number 1 turns the dialog on; 0, 2 or a missing key give false.
            this.show_training_dialog = hash.optInt("show_training_dialog") == 1;
            this.encounter_completed = hash.optString("encounter_completed").equals("true");
            this.game_over_type_2_exist = hash.optString("game_over_type_2_exist");
            this.is_leader = hash.optString("is_leader");
            this.campaign_characters_hash = hash.optString("campaign_characters_hash");
            this.encounter = hash.optString("encounter").equals("true");
            this.page_id = hash.optLong("page_id");
            this.campaign_id = hash.optString("campaign_id");
            this.skip_current_page = hash.optString("skip_current_page").equals("true");
            this.items_exist = hash.optString("items_exist").equals("true");
            this.trade_items_exist = hash.optString("trade_items_exist").equals("true");
            this.completed_character_id = hash.optString("completed_character_id").equals("true");
            this.is_completed = hash.optLong("is_completed");
            this.money_name = hash.optString("money_name");
            this.invitation_link = hash.optString("invitation_link");
            this.invitation_text = hash.optString("invitation_text");
            this.invitation_help_text = hash.optString("invitation_help_text");
            this.rate_message = hash.optString("rate_message");
            this.invitation_subject = hash.optString("invitation_subject");

            // Without a "trade_notification" object the field stays null; the check matters
            // because SRNotification reads its argument without a null check.
            if (hash.optJSONObject("trade_notification") != null) {
                this.trade_notification = new SRNotification(hash.optJSONObject("trade_notification"), context);
            }
            // The three timer values are read independently from their own keys; none is derived
            // from another here.
            this.minutes_left = hash.optLong("minutes_left");
            this.seconds_left = hash.optLong("seconds_left");
            this.total_seconds_left = hash.optLong("total_seconds_left");
            this.credits = hash.optString("credits");
            this.last_update = hash.optString("last_update");
            this.session_id = hash.optString("session_id");
            this.is_game_creator = hash.optString("is_game_creator");
            this.choice_help_text = hash.optString("choice_help_text");
            // The choices object is kept as raw JSON, or null when absent.
            this.choices = hash.optJSONObject("choices");
            JSONArray pcho = hash.optJSONArray("paypal_choices");
            if (pcho != null) {
                // Unlike the other arrays, every index is passed on, so entries that are not
                // objects reach SRPaypalChoise as null.
                for (int i = 0; i < pcho.length(); i++) {
                    this.paypal_choices.add(new SRPaypalChoise(pcho.optJSONObject(i), context));
                }
            }
            JSONObject cpage = hash.optJSONObject("current_page");
            if (cpage != null) {
                // The current page is parsed with true as the third argument, and history pages
                // below with false.
                this.current_page = new SRPageInfo(cpage, context, true);
            }
            JSONArray pages = hash.optJSONArray("page_info");
            if (pages != null) {
                // Page history keeps the server's order, and rows that are not objects are
                // skipped.
                for (int i2 = 0; i2 < pages.length(); i2++) {
                    JSONObject pinfo = pages.optJSONObject(i2);
                    if (pinfo != null) {
                        this.page_info.add(new SRPageInfo(pinfo, context, false));
                    }
                }
            }
            JSONArray cch = hash.optJSONArray("campaign_characters");
            if (cch != null) {
                for (int i3 = 0; i3 < cch.length(); i3++) {
                    JSONObject cc = cch.optJSONObject(i3);
                    if (cc != null) {
                        this.campaign_characters.add(new SRCharacterInfo(cc, context));
                    }
                }
            }
            JSONArray ab = hash.optJSONArray("abilities");
            if (ab != null) {
                for (int i4 = 0; i4 < ab.length(); i4++) {
                    JSONObject a = ab.optJSONObject(i4);
                    if (a != null) {
                        this.abilities.add(new SRAbility(a));
                    }
                }
            }
        }
    }
}
