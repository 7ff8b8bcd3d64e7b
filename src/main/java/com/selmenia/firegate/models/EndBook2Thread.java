/*
 * Posts to game/end_book_2 and hands the parsed reply to the success or failed callbacks stored by
 * the superclass. A non-String result from performPostCall means the connection failed: when
 * firstCall is true, end_book_2 is called again with false without asking, and otherwise
 * EndBook2RetryRunnable puts a retry dialog up on the UI thread. A status of ERROR is wrapped in
 * an Exception with the reply's message for failed, while any other JSON object goes to success as
 * is.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class EndBook2Thread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    EndBook2Thread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity){
        super(success, failed);

        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {
        String endpoint = "game/end_book_2";
        String call_url = bookHandler.url + endpoint;

        Object result = bookHandler.performPostCall(call_url, postDataParams);
        if(!(result instanceof String)){
            // the first failure retries silently, later ones ask the user
            if(!firstCall){
                // The dialog goes through runOnUiThread because Android views must be built on the
                // UI thread.
                activity.runOnUiThread(new EndBook2RetryRunnable(this));
            }else{
                bookHandler.end_book_2(activity, success, failed, false);
            }
        }else{
            try {
                JSONObject obj = new JSONObject((String)result);

                if(obj.optString("status") != null && obj.optString("status").equals("ERROR")){
                    // Access denied clears the session id and triggers the app's login; the error
                    // still reaches failed.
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
                // Malformed JSON is reported to failed as the parse exception.
                if(failed != null){
                    ((BookHandler.failedCustomBlock)failed).perform(e);
                }
            }
        }
    }
}
