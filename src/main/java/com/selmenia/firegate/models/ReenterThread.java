/*
 * Calls the game/reenter endpoint with the prepared parameters and reports the JSON reply to the
 * success or failed block. Replies with status "ERROR" fail, other parsed replies succeed, and
 * unparseable text fails with the JSONException. When performPostCall returns something other than
 * a String, BookHandler.reenter is called again with the same hash and callbacks. The first such
 * call is silent; after that it runs only when the user presses OK.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ReenterThread extends MyThread {
    /**
     * This takes a plain Activity rather than AppCompatActivity; it is used for login,
     * runOnUiThread, the dialog and the retry call.
     */
    ReenterThread(BookHandler bookHandler, Object successLoc, Object failedLoc, HashMap postDataParams, Boolean firstCall, Activity activity, String hash) {
        super(successLoc, failedLoc);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        // hash is used only when a retry calls BookHandler.reenter.
        this.hash = hash;
    }

    public void run() {
        String urlcalled = bookHandler.url + "game/reenter";

        Object res = bookHandler.performPostCall(urlcalled, postDataParams);

        if (res instanceof String) {
            try {
                JSONObject dataJsonObj = new JSONObject((String) res);

                // Only the exact string "ERROR" marks failure here; a reply with "error":1 but no
                // such status goes to the success block.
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
                if (failed != null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }
            }
        } else {
            // No response: retry once silently, then let the user retry
            if (!firstCall) {
                // The prompt is non-cancelable, so OK is the only way to close it, and each OK
                // that again gets no response shows it anew.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage("Internet connection problem. Press OK to retry.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        bookHandler.reenter(hash, activity, success, failed, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                bookHandler.reenter(hash, activity, success, failed, false);
            }
        }
    }

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final Activity activity;
    final String hash;
}
