/*
 * Rejects a trade offer by id through trade/reject_offer and passes the parsed JSON reply to the
 * success callback. A reply that is not a String counts as a network failure. On the first attempt
 * the thread calls handler.trade_reject_offer2 again with false. After that it posts
 * TradeRejectOffer2Retry to the UI thread. When a trade notification is present on the handler's
 * current data, a successful rejection also logs a trade_reject_offer2 event to AppsFlyer. The
 * event carries the trade id, the current trade character id and the campaign id.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TradeRejectOffer2Thread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * Sent as the event's trade_id and reused by both re-send paths.
     */
    final String trade_id;

    TradeRejectOffer2Thread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String trade_id) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.trade_id = trade_id;
    }

    @Override
    public void run() {
        String request = handler.url+"trade/reject_offer";
        Object response=handler.performPostCall(request,postDataParams);
        if(!(response instanceof String)){
            if(!firstCall)
                activity.runOnUiThread(new TradeRejectOffer2Retry(this));
            else
                handler.trade_reject_offer2(trade_id,activity,success,failed,false);
        }
        else {
            try {
                JSONObject jRoot = new JSONObject((String) response);
                // A status of ERROR fails with the reply's message. A missing status reads as ""
                // and counts as success.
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
                    // The event is logged only when both current_data and its trade_notification
                    // are non-null. Otherwise the reply goes straight to success.
                    if(handler.current_data!=null&&handler.current_data.trade_notification!=null) {
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("trade_id", trade_id);
                        // %d formats curent_trade_char_id as a decimal string, so an id of 7
                        // becomes "7". The digits follow the device's default locale.
                        String char_id = String.format(Locale.getDefault(), "%d", handler.curent_trade_char_id);
                        eventValue.put("character_id", char_id);
                        eventValue.put("campaign_id",handler.campaign_id);
                        // The event is logged before the success callback runs, and only for
                        // replies that passed the ERROR check.
                        AppsFlyerLib.getInstance().trackEvent(activity, "trade_reject_offer2", eventValue);
                    }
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
