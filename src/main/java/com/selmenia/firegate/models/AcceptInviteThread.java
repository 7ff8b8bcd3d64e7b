/*
 * Posts an invitation acceptance from an Activity and hands the server's answer to success or
 * failed callbacks. run() sends postDataParams to invite/accept. A result that is not a String
 * means a connection failure: a first call retries at once through bookHandler, and a later call
 * hands AcceptInviteRetryRunnable to the UI thread to ask the user. On a reply that is not ERROR,
 * it stores the campaign id on the app and logs an analytics event before calling success.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AcceptInviteThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final Activity activity;

    final String invitation_id;

    /**
     * success and failed are cast in run() to BookHandler's callback types. A null value skips
     * that callback.
     */
    AcceptInviteThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, Activity activity, String invitation_id) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.invitation_id = invitation_id;
    }

    @Override
    public void run() {

        String url_full = bookHandler.url + "invite/accept";

        Object res = bookHandler.performPostCall(url_full, postDataParams);

        // A null or non-String result from performPostCall counts as a connection failure.
        if (!(res instanceof String)) {

            if(!firstCall) {
                // The dialog has to be built on the UI thread, so it is passed through
                // runOnUiThread.
                activity.runOnUiThread(new AcceptInviteRetryRunnable(AcceptInviteThread.this));
            }
            else {
                bookHandler.accept_invite(invitation_id, activity, success, failed, false);
            }

        }
        else {

            try {

                JSONObject json = new JSONObject((String)res);

                // Only a status of exactly ERROR fails. A reply with no status goes to the success
                // branch.
                if( json.optString("status")!=null && json.optString("status").equals("ERROR") ) {

                    if(json.optString("message").equals("Access denied!")) {

                        // The message Access denied! resets the session id and calls login. The
                        // failed callback still runs after this.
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

                    ((MyApp)activity.getApplication()).inv_campaign_id = json.optString("campaign_id");

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("char_id", bookHandler.char_id);
                    eventValue.put("invitation_id", this.invitation_id);

                    AppsFlyerLib.getInstance().trackEvent(activity, "accept_invite", eventValue);

                    if(success!=null) {
                        ((BookHandler.successCustomBlock) success).perform(json);
                    }

                }

            } catch (JSONException e) {

                // A String body that cannot be parsed as JSON is reported through failed.
                if(failed!=null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }

            }

        }

    }
}
