/*
 * Sends a trade offer for a character to trade/make_offer and records the returned trade id as the
 * current character's own offer. The offer text and character_id are kept for re-sends, and the
 * request value is read back from postDataParams. On success the trade id is stored in
 * handler.current_char_data.my_offer_id before the success callback gets the full JSON reply. A
 * status of ERROR becomes an Exception from the reply's message, which is passed to the failed
 * callback. "Access denied!" also clears the session and starts login.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class TradeMakeOfferThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final long character_id;
    /**
     * Kept so a re-send can pass the same offer to trade_make_offer; it is not read from
     * postDataParams.
     */
    final String offer;

    TradeMakeOfferThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long character_id, String offer) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.character_id = character_id;
        this.offer = offer;
    }

    @Override
    public void run() {
        String request = handler.url+"trade/make_offer";
        Object response=handler.performPostCall(request,postDataParams);
        // A non-String reply is a network failure. The first failure re-sends silently with false
        // and the same offer and request. Later failures ask the user on the UI thread.
        if(!(response instanceof String)){
            if(!firstCall)
                activity.runOnUiThread(new TradeMakeOfferRetry(this,(String)postDataParams.get("request")));
            else
                handler.trade_make_offer(character_id,offer,(String)postDataParams.get("request"),activity,success,failed,false);
        }
        else {
            try {
                JSONObject jRoot = new JSONObject((String) response);
                // optString returns "" for a missing status, so a reply without one counts as
                // success.
                if (jRoot.optString("status") != null && jRoot.optString("status").equals("ERROR")) {
                    if(jRoot.optString("message").equals("Access denied!")) {
                        handler.user_info.session_id = "";
                        ((MyApp) activity.getApplication()).login(activity);
                    }
                    // The failed callback receives the server's message, for example "Access
                    // denied!", as the Exception text.
                    Exception error = new Exception(jRoot.optString("message"));
                    if (failed != null) {
                        ((BookHandler.failedCustomBlock) failed).perform((error));
                    }
                } else {
                    // With {"trade_id":"17"} my_offer_id becomes "17". A reply without trade_id
                    // stores "", and success still runs. The field is written before success runs,
                    // so the callback already sees the new id.
                    handler.current_char_data.my_offer_id=jRoot.optString("trade_id");
                    if (success != null) {
                        ((BookHandler.successCustomBlock) success).perform(jRoot);
                    }
                }
            }catch(JSONException e){
                // A reply that is not valid JSON reaches failed as the JSONException itself.
                if(failed!=null){
                    ((BookHandler.failedCustomBlock) failed).perform((e));
                }
            }
        }
    }
}
