/*
 * Posts to character/confirm_import_join and passes the JSON answer to success or failed. A result
 * that is not a String is a connection failure: a first call retries at once through
 * invite_import, and a later call shows a retry dialog on the UI thread. A reply with status ERROR
 * goes to failed, and clears the session and calls login on Access denied!. Any other reply goes
 * to success.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class InviteImportThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    /**
     * In this code, charid and campaign_id_p are read only to repeat the request through
     * invite_import.
     */
    final long charid;
    final String campaign_id_p;

    /**
     * success and failed are cast in run() to BookHandler's callback types. A null value skips
     * that callback.
     */
    InviteImportThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long charid, String campaign_id_p) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.charid = charid;
        this.campaign_id_p = campaign_id_p;
    }

    @Override
    public void run() {

        String url_full = bookHandler.url + "character/confirm_import_join";

        Object res = bookHandler.performPostCall(url_full, postDataParams);

        // Null or any non-String result counts as a connection failure.
        if (!(res instanceof String)) {

            if(!firstCall) {
                activity.runOnUiThread(new InviteImportRetryRunnable(InviteImportThread.this));
            }
            else {
                // On the first failure it retries silently, passing false as the last argument.
                bookHandler.invite_import(charid, campaign_id_p, activity, success, failed, false);
            }

        }
        else {

            try {

                JSONObject json = new JSONObject((String)res);

                // A status other than exactly ERROR, or no status at all, is handled as success.
                if( json.optString("status")!=null && json.optString("status").equals("ERROR") ) {

                    if(json.optString("message").equals("Access denied!")) {

                        // Access denied! empties the session id and calls login. The failed
                        // callback still runs afterward.
                        bookHandler.user_info.session_id = "";

                        ((MyApp)activity.getApplication()).login(activity);

                    }

                    Exception ee = new Exception(json.optString("message"));

                    if(failed!=null) {
                        ((BookHandler.failedCustomBlock) failed).perform(ee);
                    }
                }
                else
                {
                    if(success!=null) {
                        ((BookHandler.successCustomBlock) success).perform(json);
                    }

                }

            } catch (JSONException e) {

                // This is reached when the String body is not valid JSON.
                if(failed!=null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }

            }

        }

    }
}
