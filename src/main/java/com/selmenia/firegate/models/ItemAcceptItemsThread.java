/*
 * Posts a character's item-accept decision to game/accept_character_items and passes the reply to
 * the success or failed callback, caching nothing on the handler. A connection failure triggers
 * one silent repeat through item_accept_items with firstCall false. A further failure posts
 * ItemAcceptItemsRetryRunnable, whose OK button repeats the call again. An ERROR reply goes to
 * failed; when access is denied, session_id is cleared and login starts first.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the accept-items request. toCreate, toDelete and accept are kept unchanged so any retry
 * repeats the exact same decision.
 */
class ItemAcceptItemsThread extends MyThread {
    final BookHandler bookHandler;
    /**
     * Sent as the POST body. A retry does not reuse it; it passes the saved fields to
     * item_accept_items instead.
     */
    final HashMap postDataParams;
    /**
     * True only on the first attempt. It decides between the silent repeat and the dialog.
     */
    final Boolean firstCall;
    /**
     * Hosts the retry dialog and the login restart, and is passed on to every retry.
     */
    final AppCompatActivity activity;
    final long characterId;
    /**
     * Kept as given, so a retry passes item_accept_items the same items to create and delete.
     */
    final String toCreate;
    final String toDelete;
    final Boolean accept;
    ItemAcceptItemsThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long characterId, String toCreate, String toDelete, Boolean accept) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.characterId = characterId;
        this.toCreate = toCreate;
        this.toDelete = toDelete;
        this.accept = accept;
    }

    public void run() {
        String request = this.bookHandler.url + "game/accept_character_items";
        Object result = this.bookHandler.performPostCall(request, this.postDataParams);
        // A non-String result means the call failed. One silent retry comes first, and only a
        // failed retry asks the user.
        if(!(result instanceof String)) {
            if(!this.firstCall) {
                this.activity.runOnUiThread(new ItemAcceptItemsRetryRunnable(this));
            } else {
                // Repeating the accept relies on the server tolerating a duplicate when the first
                // attempt may already have been applied.
                this.bookHandler.item_accept_items(this.characterId, this.toCreate, this.toDelete, this.accept, this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                JSONObject responseObject = new JSONObject((String)result);
                // A missing status reads as an empty string, so only an explicit ERROR counts as a
                // failure.
                if(responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if(responseObject.optString("message").equals("Access denied!")) {
                        // On access denied the session id is cleared and login starts; failed is
                        // still called afterwards.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // The server message becomes the exception text, or empty text if there is
                    // none.
                    Exception error = new Exception(responseObject.optString("message"));
                    if(this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else if(this.success != null) {
                    ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                }
            } catch (JSONException e) {
                // If the body is not a JSON object, failed receives the parse exception.
                if(this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }

        }
    }
}
