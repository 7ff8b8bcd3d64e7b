/*
 * Fetches the current character's distributed items on a worker thread and routes the outcome to
 * the success and failed callbacks given to MyThread. run posts postDataParams to the handler's
 * url plus game/get_character_distributed_items. It then branches three ways: a non-String result
 * is a connection failure, a parsed reply with status ERROR goes to failed, and any other reply
 * hands the parsed object to success. firstCall decides whether a connection failure is retried at
 * once or shown as a dialog on the activity's UI thread.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the character's distributed items. No ids are kept because the retry needs only the
 * activity and callbacks.
 */
class ItemGetDistributedItemsThread extends MyThread {
    final BookHandler bookHandler;
    final HashMap postDataParams;
    /**
     * The silent retry in run passes false, so one connection failure is absorbed without a prompt
     * and the next one reaches ItemGetDistributedItemsRetryRunnable.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    ItemGetDistributedItemsThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        String request = this.bookHandler.url + "game/get_character_distributed_items";
        // success and failed stay untyped until they are invoked, when they are cast to
        // BookHandler.successCustomBlock or failedCustomBlock, so a callback of the wrong type
        // throws ClassCastException only at that point.
        Object result = this.bookHandler.performPostCall(request, this.postDataParams);
        // A non-String result counts as failure. The first call retries once silently; later
        // failures go to the dialog.
        if(!(result instanceof String)) {
            if(!this.firstCall) {
                this.activity.runOnUiThread(new ItemGetDistributedItemsRetryRunnable(this));
            } else {
                this.bookHandler.item_get_distributed_items(this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                JSONObject responseObject = new JSONObject((String)result);
                if(responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    // Access denied resets the session id and starts login before the failure
                    // callback runs.
                    if(responseObject.optString("message").equals("Access denied!")) {
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // When the reply has no message key, optString yields an empty string, so
                    // failed then receives an Exception with an empty message.
                    Exception error = new Exception(responseObject.optString("message"));
                    if(this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else if(this.success != null) {
                    ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                }
            } catch (JSONException e) {
                // A parse failure goes to failed; success is not called.
                if(this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }

        }
    }
}
