/*
 * Posts an invitation acceptance from a Service and hands the answer to one of two callbacks.
 * run() sends postDataParams to the invite/accept endpoint. A result that is not a String counts
 * as a connection failure: a first call retries at once through bookHandler, and any later call
 * shows a retry dialog on the main thread. A String result is parsed as JSON; status ERROR goes to
 * the failed callback, and anything else logs an analytics event and then goes to the success
 * callback. AcceptInviteServiceRetryListener reads this thread's fields to repeat the request.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AcceptInviteServiceThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final Service service;

    final String invitation_id;

    /**
     * run() casts success to BookHandler.successCustomBlock and failed to
     * BookHandler.failedCustomBlock. Either may be null, in which case that callback is skipped.
     */
    AcceptInviteServiceThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall,Service service, String invitation_id) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.service = service;
        this.invitation_id = invitation_id;
    }

    @Override
    public void run() {

        String url_full = bookHandler.url + "invite/accept";

        Object res = bookHandler.performPostCall(url_full, postDataParams);

        // Any result that is not a String, including null, is handled as a connection failure.
        if (!(res instanceof String)) {

            if(!firstCall) {
                // A Service has no activity window and no runOnUiThread, so the dialog is posted to
                // the main thread and shown with the system alert window type. That type needs the
                // overlay permission.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        AlertDialog adb = new AlertDialog.Builder(service)
                                .setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new AcceptInviteServiceRetryListener(AcceptInviteServiceThread.this)).create();

                        adb.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                        adb.show();
                    }
                });
            }
            else {
                // On a first call, it retries right away with false as the last argument instead
                // of asking the user.
                bookHandler.accept_invite(invitation_id, service, success, failed, false);
            }

        }
        else {

            try {

                JSONObject json = new JSONObject((String)res);

                // Only a status of exactly ERROR counts as failure. A reply with any other status,
                // or with none, takes the success branch.
                if( json.optString("status")!=null && json.optString("status").equals("ERROR") ) {

                    if(json.optString("message").equals("Access denied!")) {

                        // The exact message Access denied! clears the session id and calls login
                        // on the app. The failed callback below still runs.
                        bookHandler.user_info.session_id = "";

                        ((MyApp)service.getApplication()).login(service);

                    }

                    Exception ee = new Exception(json.optString("message"));

                    if(failed!=null) {
                        ((BookHandler.failedCustomBlock) failed).perform(ee);
                    }
                }
                else
                {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("char_id", bookHandler.char_id);
                    eventValue.put("invitation_id", this.invitation_id);

                    // The event is sent before the success callback, so it is recorded whatever
                    // that callback does.
                    AppsFlyerLib.getInstance().trackEvent(service, "accept_invite", eventValue);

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
