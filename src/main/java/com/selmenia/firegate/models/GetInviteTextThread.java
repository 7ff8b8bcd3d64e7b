/*
 * Fetches the invite text and hands the parsed reply to success, leaving BookHandler's cached
 * state untouched. ERROR status and malformed JSON go to failed, and access denial also clears the
 * session and starts login. Transport failures retry silently once, then a non-cancelable dialog
 * on the UI thread offers further retries through BookHandler.get_invite_text.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches from invite/get_text and passes the whole parsed response to success. No cached state is
 * touched.
 */
class GetInviteTextThread extends MyThread {
    final AppCompatActivity activity;
    final Boolean firstCall;
    /**
     * Used only for this attempt; retries go through get_invite_text, which receives no parameters
     * from here.
     */
    final HashMap postDataParams;
    final BookHandler bookHandler;

    GetInviteTextThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    /**
     * success and failed are invoked from run() itself, not posted to the UI thread; only the
     * retry dialog is.
     */
    public void run() {
        // A non-String result counts as a connection failure and leads to a retry. A String must
        // parse as a JSON object.
        final Object result = this.bookHandler.performPostCall(this.bookHandler.url + "invite/get_text", this.postDataParams);
        // An error reply is still a String, so it is handled below and never retried.
        if (result instanceof String) {
            try {
                final JSONObject responseObject = new JSONObject((String)result);
                // For example, {"status":"ERROR","message":"Bad"} goes to failed with an exception
                // reading Bad, while any other status value goes to success.
                if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if (responseObject.optString("message").equals("Access denied!")) {
                        // The stale session is cleared before login starts, and failed still
                        // receives the error.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    String message = responseObject.optString("message");
                    Exception error = new Exception(message);
                    // With no failed callback the error is dropped.
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else if (this.success != null) {
                    ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                }
            } catch (JSONException e) {
                // Reached when the body is not a valid JSON object.
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }
        } else {
            // The first failure retries silently; a repeated one asks the user to retry.
            if (!this.firstCall) {
                // Dialogs must be built on the UI thread. OK retries with firstCall false, so the
                // dialog returns after every further failure.
                this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        (new AlertDialog.Builder(GetInviteTextThread.this.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Entered on the UI thread when OK is pressed, with the same
                                // callbacks, so the caller is told once an attempt finally gets a
                                // reply.
                                GetInviteTextThread.this.bookHandler.get_invite_text(GetInviteTextThread.this.activity, GetInviteTextThread.this.success, GetInviteTextThread.this.failed, false);
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            } else {
                // The silent retry passes false, so a second failure asks the user.
                this.bookHandler.get_invite_text(this.activity, this.success, this.failed, false);
            }
        }

    }
}
