/*
 * Requests the items for one inventory slot of a character from
 * game/get_character_inventory_slot_items. It hands the parsed JSON to the success block, or an
 * Exception to the failed block. character_id and slot_id are not read on a normal attempt; they
 * are kept so that a retry after no response can pass them to BookHandler.equip_get_slot_items
 * again with firstCall false.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class EquipGetSlotItemsThread extends MyThread {
    EquipGetSlotItemsThread(BookHandler bookHandler, Object successLoc, Object failedLoc, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long character_id, String slot_id) {
        super(successLoc, failedLoc);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.character_id = character_id;
        this.slot_id = slot_id;
    }

    public void run() {
        String urlcalled = bookHandler.url + "game/get_character_inventory_slot_items";

        // Only a String result is parsed; any other return value sends the call to the retry
        // branch below.
        Object res = bookHandler.performPostCall(urlcalled, postDataParams);

        if (res instanceof String) {
            try {
                JSONObject dataJsonObj = new JSONObject((String) res);

                if (dataJsonObj.optString("status") != null && dataJsonObj.optString("status").equals("ERROR")) {
                    // An "Access denied!" reply blanks the session id and starts MyApp.login on
                    // the activity, and then still reaches the failed block with that message.
                    if (dataJsonObj.optString("message").equals("Access denied!")) {
                        bookHandler.user_info.session_id = "";
                        ((MyApp) activity.getApplication()).login(activity);
                    }
                    Exception e = new Exception(dataJsonObj.optString("message"));
                    if (failed != null) {
                        ((BookHandler.failedCustomBlock) failed).perform(e);
                    }
                } else {
                    // The success and failed blocks are invoked on the thread executing run();
                    // only the dialog below is posted to the UI thread.
                    if (success != null) {
                        ((BookHandler.successCustomBlock) success).perform(dataJsonObj);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON gives the JSONException itself to the failed block.
                if (failed != null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }
            }
        } else {
            // No response: retry once silently, then let the user retry
            if (!firstCall) {
                // Building and showing the dialog is posted via runOnUiThread because Android
                // dialogs belong on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage("Internet connection problem. Press OK to retry.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        bookHandler.equip_get_slot_items(character_id, slot_id, activity, success, failed, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            } else {
                // This passes false, so the silent retry happens at most once per chain of calls.
                bookHandler.equip_get_slot_items(character_id, slot_id, activity, success, failed, false);
            }
        }
    }

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final long character_id;
    final String slot_id;
}
