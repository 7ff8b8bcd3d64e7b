/*
 * Sends the chosen choice_id's request to game/execute_choice and passes the outcome to the
 * success or failed callback held by the superclass. A non-String result from performPostCall
 * counts as a lost connection: the first call re-issues execute_choice with firstCall false on its
 * own, and a later one shows ExecuteChoiceRetryRunnable's dialog on the UI thread. An ERROR status
 * becomes an Exception holding the server message for failed; any other JSON object goes to
 * success untouched.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ExecuteChoiceThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final String choice_id;

    ExecuteChoiceThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String choice_id){
        super(success, failed);

        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.choice_id = choice_id;
    }

    @Override
    public void run() {
        String endpoint = "game/execute_choice";
        String call_url = bookHandler.url + endpoint;

        Object result = bookHandler.performPostCall(call_url, postDataParams);
        if(!(result instanceof String)){
            // the first failure retries silently, later ones ask the user
            if(!firstCall){
                // The retry dialog is posted to the UI thread because Android views must be built
                // there.
                activity.runOnUiThread(new ExecuteChoiceRetryRunnable(this));
            }else{
                bookHandler.execute_choice(choice_id, activity, success, failed, false);
            }
        }else{
            try {
                JSONObject obj = new JSONObject((String)result);

                if(obj.optString("status") != null && obj.optString("status").equals("ERROR")){
                    if(obj.optString("message").equals("Access denied!")){
                        // On access denied the stored session id is cleared and the app's login is
                        // started before failed is told.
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
                // A reply that is not valid JSON goes to failed as the parse exception.
                if(failed != null){
                    ((BookHandler.failedCustomBlock)failed).perform(e);
                }
            }
        }
    }
}
