/*
 * Fetches a character's trade items from trade/get_items and passes the parsed JSON to the success
 * callback. A reply that is not a String is treated as a network failure. The first failure calls
 * handler.trade_get_items again with false, and later failures post TradeGetItemsRetry to the UI
 * thread. Replies that flag an error, or that fail to parse, reach the failed callback as an
 * Exception.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class TradeGetItemsThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final long character_id;

    TradeGetItemsThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long character_id) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.character_id = character_id;
    }

    @Override
    public void run() {
        String request = handler.url+"trade/get_items";
        Object response=handler.performPostCall(request,postDataParams);
        if(!(response instanceof String)){
            if(!firstCall)
                activity.runOnUiThread(new TradeGetItemsRetry(this));
            else
                handler.trade_get_items(character_id, activity, success, failed, false);
        }
        else {
            try {
                JSONObject jRoot = new JSONObject((String) response);
                // The error test here reads an integer error field equal to 1. optInt gives 0 for
                // a missing or non-numeric field, so {} or {"error":0} goes to success, while
                // {"error":1,"message":"x"} fails with "x".
                if (jRoot.optString("error") != null && jRoot.optInt("error") == 1) {
                    if(jRoot.optString("message").equals("Access denied!")) {
                        // Clearing session_id before calling login makes the stored session
                        // unusable; failed is still called afterwards.
                        handler.user_info.session_id = "";
                        ((MyApp) activity.getApplication()).login(activity);
                    }
                    Exception error = new Exception(jRoot.optString("message"));
                    if (failed != null) {
                        ((BookHandler.failedCustomBlock) failed).perform((error));
                    }
                } else {
                    if (success != null) {
                        ((BookHandler.successCustomBlock) success).perform(jRoot);
                    }
                }
            }catch(JSONException e){
                if(failed!=null){
                    ((BookHandler.failedCustomBlock) failed).perform((e));
                }
            }
        }
    }
}
