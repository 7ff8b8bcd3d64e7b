/*
 * Posts a character's notification settings to the character/manage_notifications endpoint and
 * reports the outcome through the success or failed callback. When the request fails and firstCall
 * is true, it is repeated through handler.manage_notifications; otherwise the retry dialog opens
 * on the UI thread. Unlike the login threads, a successful reply changes no handler state and is
 * passed unchanged to success.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ManageNotificationsThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * email, push and charIdCur are used only to rebuild the request on a retry. The body actually
     * sent is postDataParams.
     */
    final String email;
    final String push;
    final long charIdCur;

    ManageNotificationsThread(BookHandler ctx, Object s, Object f, HashMap params, Boolean first,
                  AppCompatActivity activityA, String emailA, String pushA, long charIdCurA) {
        super(s, f);
        this.handler = ctx;
        this.postDataParams = params;
        this.firstCall = first;
        this.activity = activityA;
        this.email = emailA;
        this.push = pushA;
        this.charIdCur = charIdCurA;
    }

    @Override
    public void run() {
        String call_url = this.handler.url + "character/manage_notifications";
        Object result = handler.performPostCall(call_url, postDataParams);

        if (!(result instanceof String)) {
            if (!firstCall) {
                this.activity.runOnUiThread(new ManageNotificationsRetryRunnable(this));
            }
            else {
                handler.manage_notifications(email, push, charIdCur, this.activity, this.success, this.failed, false);
            }
        }
        else
        {
            try {
                JSONObject res = new JSONObject((String) result);

                // Only status "ERROR" is a failure. Access denied additionally clears the session
                // id and starts the app's login flow.
                if (res.optString("status") != null && res.optString("status").equals("ERROR")) {
                    if (res.optString("message").equals("Access denied!")) {
                        this.handler.user_info.session_id = "";

                        MyApp app = (MyApp) this.activity.getApplication();
                        app.login(this.activity);
                    }

                    // failed receives a java.lang.Error here, not an Exception as in the JSON
                    // parse case below.
                    Error err = new Error(res.optString("message"));

                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(err);
                    }
                }
                else {
                    if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(res);
                    }
                }
            }
            catch (JSONException e){
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        }

    }
}
