/*
 * Asks trade/get_offer_id for a trade id and passes only that id string to the success callback,
 * not the whole JSON. A reply that is not a String counts as a network failure. On the first
 * attempt the thread calls handler.trade_get_offer_id again with false. After that it posts
 * TradeGetOfferIdRetry to the UI thread. A status of ERROR, or a reply that does not parse,
 * reaches the failed callback as an Exception.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class TradeGetOfferIdThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    TradeGetOfferIdThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {
        String request = handler.url+"trade/get_offer_id";
        Object response=handler.performPostCall(request,postDataParams);
        if(!(response instanceof String)){
            if(!firstCall)
                activity.runOnUiThread(new TradeGetOfferIdRetry(this));
            else
                handler.trade_get_offer_id(activity,success,failed,false);
        }
        else {
            try {
                JSONObject jRoot = new JSONObject((String) response);
                // A missing status reads as an empty string and is not ERROR, so such a reply
                // counts as success.
                if (jRoot.optString("status") != null && jRoot.optString("status").equals("ERROR")) {
                    if(jRoot.optString("message").equals("Access denied!")) {
                        handler.user_info.session_id = "";
                        ((MyApp) activity.getApplication()).login(activity);
                    }
                    Exception error = new Exception(jRoot.optString("message"));
                    if (failed != null) {
                        ((BookHandler.failedCustomBlock) failed).perform((error));
                    }
                } else {
                    // For {"trade_id":"42"} success receives "42". If trade_id is absent,
                    // optString yields "" and success still runs with it.
                    String trade_id=jRoot.optString("trade_id");
                    if (success != null) {
                        ((BookHandler.successCustomBlock) success).perform(trade_id);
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
