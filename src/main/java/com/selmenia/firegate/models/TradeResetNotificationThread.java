/*
 * Asks the server to reset the trade notification through trade/reset_notification and forwards
 * the reply to the success or failed block. It carries no ids: the prepared postDataParams are
 * sent as they are, and a retry after no response calls BookHandler.trade_reset_notification with
 * only the activity and callbacks. The first retry is silent; later ones wait for the user to
 * press OK in a dialog.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class TradeResetNotificationThread extends MyThread {
    TradeResetNotificationThread(BookHandler bookHandler, Object successLoc, Object failedLoc, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(successLoc, failedLoc);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        String urlcalled = bookHandler.url + "trade/reset_notification";

        Object res = bookHandler.performPostCall(urlcalled, postDataParams);

        if (res instanceof String) {
            try {
                JSONObject dataJsonObj = new JSONObject((String) res);

                // Failure is decided by status alone, so {"status":"ERROR","message":"x"} reaches
                // the failed block with message x.
                if (dataJsonObj.optString("status") != null && dataJsonObj.optString("status").equals("ERROR")) {
                    if (dataJsonObj.optString("message").equals("Access denied!")) {
                        // The session id is blanked before MyApp.login is started, and the failed
                        // block still follows.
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
                // A reply that is not valid JSON gives the JSONException itself to the failed
                // block.
                if (failed != null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }
            }
        } else {
            // No response: retry once silently, then let the user retry
            if (!firstCall) {
                // OK is the only way to close this prompt, and every further miss brings it back.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage("Internet connection problem. Press OK to retry.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        bookHandler.trade_reset_notification(activity, success, failed, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                // Retrying with false means a second miss goes to the dialog instead of another
                // silent call.
                bookHandler.trade_reset_notification(activity, success, failed, false);
            }
        }
    }

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
}
