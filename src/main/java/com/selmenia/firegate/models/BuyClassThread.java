/*
 * Posts a class purchase to game/buy_character_class and routes the reply to the success or failed
 * callback held by the superclass. A non-String result from performPostCall counts as a connection
 * failure: when firstCall is true, the request is re-issued through bookHandler.buy_class with
 * false without asking the user; otherwise BuyClassRetryRunnable shows a dialog on the UI thread.
 * A parsed reply whose status is ERROR becomes an Exception for failed, and any other JSON object
 * goes to success unchanged.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BuyClassThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final long classId;

    BuyClassThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long classId){
        super(success, failed);

        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.classId = classId;
    }

    @Override
    public void run() {
        String endpoint = "game/buy_character_class";
        String call_url = bookHandler.url + endpoint;

        Object result = bookHandler.performPostCall(call_url, postDataParams);
        if(!(result instanceof String)){
            // the first failure retries silently, later ones ask the user
            if(!firstCall){
                // The dialog is posted with runOnUiThread because Android views must be created on
                // the UI thread.
                activity.runOnUiThread(new BuyClassRetryRunnable(this));
            }else{
                bookHandler.buy_class(classId, activity, success, failed, false);
            }
        }else{
            try {
                JSONObject obj = new JSONObject((String)result);

                if(obj.optString("status") != null && obj.optString("status").equals("ERROR")){
                    // On access denied the stored session id is cleared and the app's login is
                    // started, and failed still receives the error afterwards.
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
                // A reply that is not a JSON object also ends in failed.
                if(failed != null){
                    ((BookHandler.failedCustomBlock)failed).perform(e);
                }
            }
        }
    }
}
