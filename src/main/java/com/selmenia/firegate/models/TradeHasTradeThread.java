/*
 * Asks trade/has_trade whether a character has a trade and passes the parsed JSON reply to the
 * success callback. A reply that is not a String is treated as a network failure. The first
 * failure calls handler.trade_has_trade again with false, and later ones post TradeHasTradeRetry
 * to the UI thread. A status of ERROR becomes an Exception for the failed callback, and so does a
 * parse error.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class TradeHasTradeThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    /**
     * Set on the first attempt only. It selects between the silent re-send and the user-facing
     * retry dialog.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    final long character_id;

    TradeHasTradeThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long character_id) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.character_id = character_id;
    }

    @Override
    public void run() {
        String request = handler.url+"trade/has_trade";
        Object response=handler.performPostCall(request,postDataParams);
        if(!(response instanceof String)){
            if(!firstCall)
                activity.runOnUiThread(new TradeHasTradeRetry(this));
            else
                handler.trade_has_trade(character_id,activity,success,failed,false);
        }
        else {
            try {
                JSONObject jRoot = new JSONObject((String) response);
                // optString never yields null here, so only a status exactly equal to ERROR fails;
                // a missing status falls through to success.
                if (jRoot.optString("status") != null && jRoot.optString("status").equals("ERROR")) {
                    // An "Access denied!" message clears session_id and starts login before failed
                    // is called.
                    if(jRoot.optString("message").equals("Access denied!")) {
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
