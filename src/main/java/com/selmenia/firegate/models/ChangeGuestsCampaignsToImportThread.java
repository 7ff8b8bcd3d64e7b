/*
 * Sends one POST of the prepared parameters and routes the outcome to caller-supplied callbacks. A
 * String response is parsed as JSON: status ERROR goes to failed, and any other status goes to
 * success. Any non-String result is treated as a connection problem. The first such failure
 * re-requests at once through bookHandler.change_guests_campaigns_to_import with firstCall false.
 * Later ones show a blocking retry dialog on the UI thread.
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
 * Posts the prepared parameters to user/change_guests_campaigns_for_import and passes the parsed
 * response to success. No local state changes here.
 */
class ChangeGuestsCampaignsToImportThread extends MyThread {
    /**
     * Provides the Application used to start login, and the UI thread and context for the retry
     * dialog.
     */
    final AppCompatActivity activity;
    /**
     * True only on the first attempt; every retry path passes false.
     */
    final Boolean firstCall;
    /**
     * Sent unchanged as the POST body. Retries do not reuse it; they go back through
     * change_guests_campaigns_to_import.
     */
    final HashMap postDataParams;
    /**
     * Source of the base url, performPostCall, user_info and the retry entry point.
     */
    final BookHandler bookHandler;

    /**
     * success and failed are untyped and are cast only when invoked, to successCustomBlock and
     * failedCustomBlock. Either may be null, in which case that outcome is dropped.
     */
    ChangeGuestsCampaignsToImportThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        // A non-String result counts as a connection failure and leads to a retry. A String must
        // parse as a JSON object.
        final Object result = this.bookHandler.performPostCall(this.bookHandler.url + "user/change_guests_campaigns_for_import", this.postDataParams);
        if (result instanceof String) {
            try {
                final JSONObject responseObject = new JSONObject((String)result);
                // optString yields an empty string for a missing key, so a response without status
                // is passed to success.
                if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if (responseObject.optString("message").equals("Access denied!")) {
                        // The stale session is cleared before login starts, and the error still
                        // goes to the failed callback.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // The server message becomes the Exception text; a missing message gives an
                    // empty one.
                    String message = responseObject.optString("message");
                    Exception error = new Exception(message);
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
                // Dialogs must be built on the UI thread. OK resends the request with firstCall
                // false, so each later failure shows the dialog again.
                this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        (new AlertDialog.Builder(ChangeGuestsCampaignsToImportThread.this.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // The same success and failed callbacks are carried into the new
                                // request, so the original caller still gets the eventual result.
                                ChangeGuestsCampaignsToImportThread.this.bookHandler.change_guests_campaigns_to_import(ChangeGuestsCampaignsToImportThread.this.activity, ChangeGuestsCampaignsToImportThread.this.success, ChangeGuestsCampaignsToImportThread.this.failed, false);
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            } else {
                // Passing false here means a second failure asks the user instead of retrying
                // silently.
                this.bookHandler.change_guests_campaigns_to_import(this.activity, this.success, this.failed, false);
            }
        }

    }
}
