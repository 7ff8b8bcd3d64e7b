/*
 * Posts to invite/send and passes the JSON answer to the success or failed callback. A result that
 * is not a String is a connection failure: a first call retries at once through send_invite, and a
 * later call shows a retry dialog on the UI thread. A reply with status ERROR goes to failed, and
 * clears the session and calls login on Access denied!. Any other reply goes to success.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class SendInviteThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    /**
     * In this code, username and text are read only to repeat the request through send_invite.
     */
    final String username;
    final String text;

    /**
     * success and failed are cast in run() to BookHandler's callback types. A null value skips
     * that callback.
     */
    SendInviteThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity,
                     String username, String text) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.username = username;
        this.text = text;
    }

    @Override
    public void run() {

        String url_full = bookHandler.url + "invite/send";

        Object res = bookHandler.performPostCall(url_full, postDataParams);

        // Null or any non-String result is handled as a network failure.
        if (!(res instanceof String)) {

            if(!firstCall) {
                activity.runOnUiThread(new SendInviteRetryRunnable(this));
            }
            else {
                // On the first failure it retries at once, with false as the last argument.
                bookHandler.send_invite(username, text, activity, success, failed, false);
            }

        }
        else {

            try {

                JSONObject json = new JSONObject((String)res);

                // Only an exact ERROR status fails. A reply with no status goes to success.
                if( json.optString("status")!=null && json.optString("status").equals("ERROR") ) {

                    if(json.optString("message").equals("Access denied!")) {

                        // The session id is cleared before login is called. failed still runs
                        // below.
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
