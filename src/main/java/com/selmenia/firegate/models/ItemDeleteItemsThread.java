/*
 * Posts an item deletion to game/delete_character_items and, on a normal reply, replaces the
 * handler's cached character data and attributes before calling success. Error replies and bodies
 * that cannot be parsed go to failed; access denied also clears session_id and starts login. A
 * connection failure calls item_delete_items again with firstCall false. If that also fails,
 * ItemDeleteItemsRetryRunnable shows a dialog whose OK button repeats the request.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the delete-items request and rebuilds the cached character from the reply. The items
 * string is kept so a retry resends the same deletion.
 */
class ItemDeleteItemsThread extends MyThread {
    final BookHandler bookHandler;
    /**
     * Sent as the POST body. Retries rebuild the call from characterId and items instead.
     */
    final HashMap postDataParams;
    /**
     * True only on the first attempt. It picks the silent repeat over the dialog.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * The items to delete, stored unchanged for retries.
     */
    final String items;
    final  long characterId;
    ItemDeleteItemsThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long characterId, String items) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.characterId = characterId;
        this.items = items;
    }

    public void run() {
        String request = this.bookHandler.url + "game/delete_character_items";
        Object result = this.bookHandler.performPostCall(request, this.postDataParams);
        // A non-String result is a connection failure. The first call retries once silently; a
        // failed retry asks the user.
        if(!(result instanceof String)) {
            if(!this.firstCall) {
                this.activity.runOnUiThread(new ItemDeleteItemsRetryRunnable(this));
            } else {
                // Repeating the delete depends on the server accepting the same request twice when
                // the first attempt's outcome is unknown.
                this.bookHandler.item_delete_items(this.characterId, this.items, this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                JSONObject responseObject = new JSONObject((String)result);
                // Only an explicit ERROR status counts as a failure. A missing status reads as
                // empty and counts as success.
                if(responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    // An access-denied reply clears the session id and starts login, then still
                    // reports the failure.
                    if(responseObject.optString("message").equals("Access denied!")) {
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // The server message becomes the exception text, or empty text if there is
                    // none.
                    Exception error = new Exception(responseObject.optString("message"));
                    if(this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else {
                    // Cached character data is swapped before success runs. attributes is filled
                    // from current_char_data, so this order must hold.
                    this.bookHandler.current_char_data = new SRCharacterData(responseObject, this.activity);
                    // A new object replaces the previous attributes. It refers to the same
                    // attributes and abilities values as current_char_data rather than to copies.
                    this.bookHandler.attributes = new SRAbilitiesAndAttributes();
                    this.bookHandler.attributes.attributes = this.bookHandler.current_char_data.attributes;
                    this.bookHandler.attributes.abilities = this.bookHandler.current_char_data.abilities;
                    if(this.success != null) {
                        ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                    }
                }
            } catch (JSONException e) {
                // If the body is not a JSON object, the parse exception goes to failed.
                if(this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }

        }
    }
}
