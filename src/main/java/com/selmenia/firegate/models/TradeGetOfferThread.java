/*
 * Fetches the current trade offer from trade/get_offer and passes the parsed JSON to the success
 * block. A reply counts as failed when status is "ERROR" or error is 1, and malformed JSON fails
 * with its JSONException. With no usable response, BookHandler.trade_get_offer is called again
 * with firstCall false. The call needs no id, so a retry carries only the activity and callbacks.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class TradeGetOfferThread extends MyThread {
    TradeGetOfferThread(BookHandler bookHandler, Object successLoc, Object failedLoc, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(successLoc, failedLoc);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        String urlcalled = bookHandler.url + "trade/get_offer";

        // performPostCall's result is only parsed when it is a String.
        Object res = bookHandler.performPostCall(urlcalled, postDataParams);

        if (res instanceof String) {
            try {
                JSONObject dataJsonObj = new JSONObject((String) res);

                // Example: {"status":"OK","error":1} fails because the second operand alone is
                // enough, while {"error":0} succeeds.
                if (dataJsonObj.optString("status") != null && dataJsonObj.optString("status").equals("ERROR")
                        || dataJsonObj.optInt("error") == 1) {
                    // Access denied also blanks the session id and starts login, and the failed
                    // block then still runs.
                    if (dataJsonObj.optString("message").equals("Access denied!")) {
                        bookHandler.user_info.session_id = "";
                        ((MyApp) activity.getApplication()).login(activity);
                    }
                    Exception e = new Exception(dataJsonObj.optString("message"));
                    if (failed != null) {
                        ((BookHandler.failedCustomBlock) failed).perform(e);
                    }
                } else {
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
                // Each miss after the first shows this non-cancelable prompt; pressing OK retries,
                // and another miss shows it again.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage("Internet connection problem. Press OK to retry.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        bookHandler.trade_get_offer(activity, success, failed, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                // The silent retry passes false, so it can happen only once before the user is
                // asked.
                bookHandler.trade_get_offer(activity, success, failed, false);
            }
        }
    }

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
}
