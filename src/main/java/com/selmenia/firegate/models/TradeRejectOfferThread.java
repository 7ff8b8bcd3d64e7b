/*
 * Rejects one trade offer via trade/reject_offer. On success it may log a trade_reject_offer event
 * and then calls the success block with the reply. Only status "ERROR" counts as failure here,
 * unlike the accept and get-offer requests, which also check an error field. A missing response
 * retries through BookHandler.trade_reject_offer with the same trade_id and callbacks, silently
 * the first time and after the user's OK afterwards.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TradeRejectOfferThread extends MyThread {
    TradeRejectOfferThread(BookHandler bookHandler, Object successLoc, Object failedLoc, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String trade_id) {
        super(successLoc, failedLoc);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.trade_id = trade_id;
    }

    public void run() {
        String urlcalled = bookHandler.url + "trade/reject_offer";

        Object res = bookHandler.performPostCall(urlcalled, postDataParams);

        if (res instanceof String) {
            try {
                JSONObject dataJsonObj = new JSONObject((String) res);

                // A reply with "error":1 but another status reaches the success branch here and
                // may be tracked as a rejection.
                if (dataJsonObj.optString("status") != null && dataJsonObj.optString("status").equals("ERROR")) {
                    if (dataJsonObj.optString("message").equals("Access denied!")) {
                        bookHandler.user_info.session_id = "";
                        ((MyApp) activity.getApplication()).login(activity);
                    }
                    Exception e = new Exception(dataJsonObj.optString("message"));
                    if (failed != null) {
                        ((BookHandler.failedCustomBlock) failed).perform(e);
                    }
                } else {
                    // Tracking needs both current_data and its trade_notification to be present;
                    // if either is null the event is skipped, but success still runs.
                    if (bookHandler.current_data != null && bookHandler.current_data.trade_notification != null) {
                        Map<String, Object> eventValues = new HashMap<String, Object>();
                        eventValues.put("trade_id", trade_id);
                        // The character id comes from BookHandler's curent_trade_char_id at the
                        // time the reply arrives and is formatted as a decimal string with the
                        // default locale.
                        eventValues.put("character_id", String.format(Locale.getDefault(), "%d", bookHandler.curent_trade_char_id));
                        eventValues.put("campaign_id", bookHandler.campaign_id);

                        // The event is logged before the success block, so it is recorded even if
                        // that block fails.
                        AppsFlyerLib.getInstance().trackEvent(activity, "trade_reject_offer", eventValues);
                    }

                    if (success != null) {
                        ((BookHandler.successCustomBlock) success).perform(dataJsonObj);
                    }
                }
            } catch (JSONException e) {
                if (failed != null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }
            }
        } else {
            // No response: retry once silently, then let the user retry
            if (!firstCall) {
                // Dialog creation is posted to the UI thread. Its OK handler calls
                // trade_reject_offer with firstCall false, so further misses keep reopening the
                // dialog.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage("Internet connection problem. Press OK to retry.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        bookHandler.trade_reject_offer(trade_id, activity, success, failed, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                bookHandler.trade_reject_offer(trade_id, activity, success, failed, false);
            }
        }
    }

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final String trade_id;
}
