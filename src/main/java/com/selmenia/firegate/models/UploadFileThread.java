/*
 * Uploads an image to character/upload_image on a worker thread and reports the outcome through
 * the caller's success and failed callbacks. run() calls handler.multipartRequest and parses a
 * String reply as JSON, deciding by its success field. A non-String reply is retried once through
 * handler.upload_file with firstCall false. After that, each failure posts
 * UploadFileRetryRunnable, whose OK button calls upload_file again.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads an image file as the multipart "image" field. Connection failures are retried like the
 * other requests.
 */
class UploadFileThread extends MyThread {
    final AppCompatActivity activity;
    /**
     * A file path string that is passed unchanged to every retry.
     */
    final String file;
    /**
     * True allows one automatic retry, and that retry is always made with false.
     */
    final Boolean firstCall;
    final BookHandler handler;
    final HashMap postDataParams;

    UploadFileThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, String file, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.handler = bookHandler;
        this.postDataParams = postDataParams;
        this.file = file;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {
        String url = this.handler.url + "character/upload_image";
        // Declared outside the try so the reply is still in scope after it.
        Object ret = null;
        try {
            // An exception here is reported and ends the call with no retry. A non-String return
            // is retried below.
            ret = this.handler.multipartRequest(url, this.postDataParams, this.file, "image");
        } catch (Exception e) {
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
            return;
        }
        if (ret instanceof String) {
            try {
                JSONObject obj = new JSONObject((String) ret);
                // This endpoint signals errors with success "false", not with status. A missing
                // success key counts as success.
                if (obj.optString("success") == null || !obj.optString("success").equals("false")) {
                    // success receives the whole parsed reply object.
                    if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(obj);
                    }
                    return;
                }
                // Access denied clears the session and restarts login before the failure is
                // reported.
                if (obj.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }
                // optString gives an empty string when the reply has no message.
                Exception error = new Exception(obj.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }
                return;
            } catch (JSONException e) {
                // Both branches return, so a malformed reply never falls through to the
                // connection-retry code below.
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    return;
                }
                return;
            }
        }
        // Reached only when the result was not a String.
        if (this.firstCall) {
            // This silent retry happens only once, because it passes false.
            this.handler.upload_file(this.file, this.activity, this.success, this.failed, false);
        } else {
            // Posted to the UI thread because the retry dialog must be built on the main thread.
            this.activity.runOnUiThread(new UploadFileRetryRunnable(this));
        }
    }
}
