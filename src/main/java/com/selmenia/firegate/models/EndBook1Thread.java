/*
 * Posts to game/end_book_1 and reports the parsed reply through the success or failed callbacks
 * kept by the superclass. A non-String result from performPostCall is treated as a connection
 * failure: if firstCall is true, end_book_1 is invoked again with false without telling the user;
 * otherwise EndBook1RetryRunnable shows a retry dialog on the UI thread. A reply with status ERROR
 * becomes an Exception carrying its message, and any other JSON object is passed to success whole.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class EndBook1Thread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    EndBook1Thread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity){
        super(success, failed);

        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {
        String endpoint = "game/end_book_1";
        String call_url = bookHandler.url + endpoint;

        Object result = bookHandler.performPostCall(call_url, postDataParams);
        if(!(result instanceof String)){
            // the first failure retries silently, later ones ask the user
            if(!firstCall){
                // runOnUiThread is needed because the dialog must be built on the UI thread.
                activity.runOnUiThread(new EndBook1RetryRunnable(this));
            }else{
                bookHandler.end_book_1(activity, success, failed, false);
            }
        }else{
            try {
                JSONObject obj = new JSONObject((String)result);

                if(obj.optString("status") != null && obj.optString("status").equals("ERROR")){
                    // On access denied the session id is cleared and login is started before
                    // failed runs.
                    if(obj.optString("message").equals("Access denied!")){
                        bookHandler.user_info.session_id = "";
                        ((MyApp)activity.getApplication()).login(activity);
                    }
                    Exception e = new Exception(obj.optString("message"));
                    if(failed != null){
                        ((BookHandler.failedCustomBlock)failed).perform(e);
                    }
                }else{
                    if(success != null){
                        ((BookHandler.successCustomBlock)success).perform(obj);
                    }
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed reaches failed as the JSONException itself.
                if(failed != null){
                    ((BookHandler.failedCustomBlock)failed).perform(e);
                }
            }
        }
    }
}
