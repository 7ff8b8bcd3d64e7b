/*
 * Posts a registration to login/register and routes the JSON answer to the success or failed
 * callback. A result that is not a String is a connection failure: a first call retries at once
 * through register_user, and a later call shows a retry dialog on the UI thread. A reply with
 * status ERROR goes to failed, and clears the session and calls login when the message is Access
 * denied!. Any other reply goes to success.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterUserThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    /**
     * In this code, these four inputs are read only to repeat the request through register_user.
     */
    final String fullname;
    final String username;
    final String email;
    final String password;

    /**
     * success and failed are cast in run() to BookHandler's callback types. Either may be null.
     */
    RegisterUserThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity,
                       String fullname, String username, String email, String password) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;

        this.fullname = fullname;
        this.username = username;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run() {

        String url_full = bookHandler.url + "login/register";

        Object res = bookHandler.performPostCall(url_full, postDataParams);

        // Null or any non-String result counts as a connection failure.
        if (!(res instanceof String)) {

            if(!firstCall) {
                activity.runOnUiThread(new RegisterUserRetryRunnable(RegisterUserThread.this));
            }
            else {
                // On the first failure it retries once without a dialog, passing false as the last
                // argument.
                bookHandler.register_user(fullname, username, email, password, activity, success, failed, false);
            }

        }
        else {

            try {

                JSONObject json = new JSONObject((String)res);

                // Only a status of exactly ERROR fails. A reply without status is handled as
                // success.
                if( json.optString("status")!=null && json.optString("status").equals("ERROR") ) {

                    if(json.optString("message").equals("Access denied!")) {

                        // Access denied! empties the session id and calls login. The failed
                        // callback still runs after this.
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
