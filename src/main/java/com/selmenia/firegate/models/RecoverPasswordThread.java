/*
 * Posts a password-recovery request for one email to login/recover_password and routes the reply
 * to the success or failed callback. A reply that is not a String counts as a network failure. On
 * the first attempt the thread calls handler.recover_password again with false. On later attempts
 * it posts RecoverPasswordRetry to the UI thread so the user decides. A JSON reply with status
 * ERROR is reported to failed as an Exception built from its message. Any other JSON object goes
 * to success whole.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class RecoverPasswordThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    /**
     * True only on the first attempt. It chooses between a silent re-send and the retry dialog.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    final String email;

    RecoverPasswordThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String email) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        String request = handler.url+"login/recover_password";
        Object response=handler.performPostCall(request,postDataParams);
        if(!(response instanceof String)){
            if(!firstCall)
                activity.runOnUiThread(new RecoverPasswordRetry(this));
            else
                handler.recover_password(email,activity,success,failed,false);
        }
        else {
            try {
                JSONObject jRoot = new JSONObject((String) response);
                // optString returns an empty string for a missing key, so a reply with no status
                // field, such as {}, counts as success.
                if (jRoot.optString("status") != null && jRoot.optString("status").equals("ERROR")) {
                    if(jRoot.optString("message").equals("Access denied!")) {
                        // On {"status":"ERROR","message":"Access denied!"} the session is cleared
                        // and login is started, and failed still receives the message.
                        handler.user_info.session_id = "";
                        ((MyApp) activity.getApplication()).login(activity);
                    }
                    Exception error = new Exception(jRoot.optString("message"));
                    if (failed != null) {
                        ((BookHandler.failedCustomBlock) failed).perform((error));
                    }
                } else {
                    if (success != null) {
                        ((BookHandler.successCustomBlock) success).perform(jRoot);
                    }
                }
            }catch(JSONException e){
                if(failed!=null){
                    ((BookHandler.failedCustomBlock) failed).perform((e));
                }
            }
        }
    }
}
