/*
 * Posts to character/confirm_join and routes the answer to the callbacks held by MyThread. A
 * result that is not a String is a connection failure: a first call retries at once through
 * invite_create, and a later call shows a retry dialog on the UI thread. A JSON reply with status
 * ERROR goes to failed, and clears the session and calls login when the message is Access denied!.
 * Any other reply goes to success.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class InviteCreateThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    /**
     * success and failed are cast in run() to BookHandler.successCustomBlock and
     * failedCustomBlock. Either may be null.
     */
    InviteCreateThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {

        String url_full = bookHandler.url + "character/confirm_join";

        Object res = bookHandler.performPostCall(url_full, postDataParams);

        // Null or any non-String result is treated as a network failure.
        if (!(res instanceof String)) {

            if(!firstCall) {
                activity.runOnUiThread(new InviteCreateRetryRunnable(InviteCreateThread.this));
            }
            else {
                // On a first failure it retries at once, with false as the last argument, and
                // without a dialog.
                bookHandler.invite_create(activity, success, failed, false);
            }

        }
        else {

            try {

                JSONObject json = new JSONObject((String)res);

                // Only an exact ERROR status fails. A reply with no status takes the success path.
                if( json.optString("status")!=null && json.optString("status").equals("ERROR") ) {

                    if(json.optString("message").equals("Access denied!")) {

                        // The session id is emptied before login is called. failed is still
                        // invoked below.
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

                // The body was a String but not valid JSON.
                if(failed!=null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }

            }

        }

    }
}
