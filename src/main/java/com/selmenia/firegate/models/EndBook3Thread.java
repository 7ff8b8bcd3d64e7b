/*
 * Posts to game/end_book_3 and delivers the outcome through the success or failed callback kept by
 * the superclass. When performPostCall returns anything but a String, the first call silently
 * re-issues end_book_3 with firstCall false, and a later one shows EndBook3RetryRunnable's dialog
 * on the UI thread. Replies with status ERROR are turned into an Exception with the server message
 * for failed, and every other JSON object is passed to success unchanged.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class EndBook3Thread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    EndBook3Thread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity){
        super(success, failed);

        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {
        String endpoint = "game/end_book_3";
        String call_url = bookHandler.url + endpoint;

        Object result = bookHandler.performPostCall(call_url, postDataParams);
        if(!(result instanceof String)){
            // the first failure retries silently, later ones ask the user
            if(!firstCall){
                // Posting through runOnUiThread lets the dialog be built on the UI thread, as
                // Android requires.
                activity.runOnUiThread(new EndBook3RetryRunnable(this));
            }else{
                bookHandler.end_book_3(activity, success, failed, false);
            }
        }else{
            try {
                JSONObject obj = new JSONObject((String)result);

                if(obj.optString("status") != null && obj.optString("status").equals("ERROR")){
                    // For access denied the session id is cleared and login starts; failed is
                    // still called afterwards with the error.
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
                // Text that is not a JSON object is reported to failed as the JSONException.
                if(failed != null){
                    ((BookHandler.failedCustomBlock)failed).perform(e);
                }
            }
        }
    }
}
