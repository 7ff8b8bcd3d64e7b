/*
 * Equips an item into a character's slot: run posts postDataParams to
 * game/set_character_equipped_slot and branches on the reply. Connection failures either call
 * bookHandler.equip_set_slot_item again or post an EquipSetSlotItemRetryRunnable to the UI thread,
 * which reads this thread's fields to rebuild the request. A server error with access denied also
 * resets the session and starts login through MyApp. On success the reply is parsed into a new
 * SRCharacterData, paired with a fresh SRAbilitiesAndAttributes.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the equip-slot request and, on success, replaces the cached character on bookHandler.
 * Success and failed may be null; each is cast to its block type only when present.
 */
class EquipSetSlotItemThread extends MyThread {
    final BookHandler bookHandler;
    final HashMap postDataParams;
    /**
     * True for an attempt that may still retry silently; the retry call and the dialog both pass
     * false.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * slotId, itemId, characterId and pageId are kept only for rebuilding the call; the body that
     * is sent is postDataParams.
     */
    final  String slotId;
    final String itemId;
    final  long characterId;
    final  long pageId;
    EquipSetSlotItemThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long characterId, String slotId, String itemId, long pageId) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.characterId = characterId;
        this.slotId = slotId;
        this.itemId = itemId;
        this.pageId = pageId;
    }

    public void run() {
        // The path is appended directly to bookHandler.url.
        String request = this.bookHandler.url + "game/set_character_equipped_slot";
        Object result = this.bookHandler.performPostCall(request, this.postDataParams);
        // Any non-String result counts as a connection failure. The first failure retries once
        // without asking; a second one shows the retry dialog.
        if(!(result instanceof String)) {
            if(!this.firstCall) {
                this.activity.runOnUiThread(new EquipSetSlotItemRetryRunnable(this));
            } else {
                // The retry passes false, so if it also fails it goes to the dialog instead of
                // retrying forever.
                this.bookHandler.equip_set_slot_item(this.characterId, this.slotId, this.itemId, this.pageId, this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                // Throws JSONException for a body that is not a JSON object, including an empty
                // string, which sends control to the catch below.
                JSONObject responseObject = new JSONObject((String)result);
                if(responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    // Access denied also clears the session id and starts login. The failure
                    // callback still runs afterwards with the server message.
                    if(responseObject.optString("message").equals("Access denied!")) {
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // A missing message gives an empty exception text.
                    Exception error = new Exception(responseObject.optString("message"));
                    if(this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else {
                    // The cached character is replaced before success runs so the callback sees
                    // the new data. attributes reads from current_char_data, so that field must be
                    // assigned first.
                    this.bookHandler.current_char_data = new SRCharacterData(responseObject, this.activity);
                    this.bookHandler.attributes = new SRAbilitiesAndAttributes();
                    this.bookHandler.attributes.attributes = this.bookHandler.current_char_data.attributes;
                    this.bookHandler.attributes.abilities = this.bookHandler.current_char_data.abilities;
                    // Runs after both cached fields are set, so a null success still leaves the
                    // cache updated.
                    if(this.success != null) {
                        ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                    }
                }
            } catch (JSONException e) {
                // A body that is not a JSON object reaches failed as the JSONException itself.
                if(this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }

        }
    }
}
