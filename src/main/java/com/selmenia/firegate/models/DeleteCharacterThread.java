/*
 * Sends one character-deletion request and turns the server's reply into a call to either the
 * success or the failed block held by MyThread. run() posts postDataParams through
 * BookHandler.performPostCall, and a String reply is parsed as JSON and checked for an "ERROR"
 * status. Any other result counts as no response and starts a retry through
 * BookHandler.delete_character with firstCall set to false.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteCharacterThread extends MyThread {
    DeleteCharacterThread(BookHandler bookHandler, Object successLoc, Object failedLoc, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long char_id_cur) {
        super(successLoc, failedLoc);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.char_id_cur = char_id_cur;
    }

    public void run() {
        String urlcalled = bookHandler.url + "character/delete";

        Object res = bookHandler.performPostCall(urlcalled, postDataParams);

        if (res instanceof String) {
            try {
                JSONObject dataJsonObj = new JSONObject((String) res);

                // optString yields "" for a missing key, so a reply with no status at all, such as
                // {}, is treated as success.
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
                    if (success != null) {
                        ((BookHandler.successCustomBlock) success).perform(dataJsonObj);
                    }
                }
            } catch (JSONException e) {
                // Text that cannot be parsed is reported through the same failed block as a
                // server-side error.
                if (failed != null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }
            }
        } else {
            // No response: retry once silently, then let the user retry
            if (!firstCall) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog cannot be dismissed without pressing OK, and every OK starts
                        // another attempt, so repeated misses keep reopening it.
                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage("Internet connection problem. Press OK to retry.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The failed block is never called for a missing response;
                                        // the callbacks are handed on to the retry instead.
                                        bookHandler.delete_character(char_id_cur, activity, success, failed, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                // First miss: one silent retry. Because it passes firstCall false, a second miss
                // shows the dialog instead of retrying silently again.
                bookHandler.delete_character(char_id_cur, activity, success, failed, false);
            }
        }
    }

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final long char_id_cur;
}
