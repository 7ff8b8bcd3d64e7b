/*
 * Fetches character images for a class and passes the parsed reply to success without storing
 * anything in BookHandler. Server ERROR replies and malformed JSON go to failed, and access denial
 * also clears the session and starts login. A transport failure first re-enters
 * BookHandler.get_images_by_class silently, then builds its own non-cancelable retry dialog on the
 * UI thread; each retry carries classId and both callbacks.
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
 * Posts the prepared parameters to character/character_images. classId is not read for the request
 * itself; it is kept only so retries can rebuild the call.
 */
class GetImagesByClassThread extends MyThread {
    final String classId;
    final AppCompatActivity activity;
    final Boolean firstCall;
    final HashMap postDataParams;
    final BookHandler bookHandler;

    /**
     * postDataParams is not passed on to retries; get_images_by_class receives only classId, the
     * activity and the callbacks.
     */
    GetImagesByClassThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String classId) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.classId = classId;
    }

    public void run() {
        // A non-String result counts as a connection failure and leads to a retry. A String must
        // parse as a JSON object.
        final Object result = this.bookHandler.performPostCall(this.bookHandler.url + "character/character_images", this.postDataParams);
        // A String body, even an error reply, never triggers a retry; only a non-String result
        // does.
        if (result instanceof String) {
            try {
                final JSONObject responseObject = new JSONObject((String)result);
                // Only status ERROR fails; for example, status OK or no status at all reaches
                // success with the full object.
                if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if (responseObject.optString("message").equals("Access denied!")) {
                        // The stale session is cleared before login starts, and failed still
                        // receives the error.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // The server's text becomes the message of the exception given to failed.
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
                // Dialogs must be built on the UI thread. OK repeats the lookup for the same
                // classId with firstCall false, so the dialog returns after each further failure.
                this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        (new AlertDialog.Builder(GetImagesByClassThread.this.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Runs on the UI thread when OK is pressed, so get_images_by_class
                                // is entered from there rather than from a worker.
                                GetImagesByClassThread.this.bookHandler.get_images_by_class(GetImagesByClassThread.this.classId, GetImagesByClassThread.this.activity, GetImagesByClassThread.this.success, GetImagesByClassThread.this.failed, false);
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            } else {
                // Passing false means a second failure asks the user.
                this.bookHandler.get_images_by_class(this.classId, this.activity, this.success, this.failed, false);
            }
        }

    }
}
