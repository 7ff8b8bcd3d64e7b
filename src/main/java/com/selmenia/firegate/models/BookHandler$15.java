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
class BookHandler$15 extends MyThread {
    final AppCompatActivity val$activity;
    final String val$file;
    final Boolean val$firstCall;
    final BookHandler this$0;
    final HashMap val$postDataParams;

    BookHandler$15(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, String file, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.this$0 = bookHandler;
        this.val$postDataParams = postDataParams;
        this.val$file = file;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
    }

    @Override
    public void run() {
        String url = this.this$0.url + "character/upload_image";
        Object ret = null;
        try {
            // An exception here is reported and ends the call with no retry. A non-String return
            // is retried below.
            ret = this.this$0.multipartRequest(url, this.val$postDataParams, this.val$file, "image");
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
                    if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(obj);
                    }
                    return;
                }
                // Access denied clears the session and restarts login before the failure is
                // reported.
                if (obj.optString("message").equals("Access denied!")) {
                    this.this$0.user_info.session_id = "";
                    ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                }
                Exception error = new Exception(obj.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }
                return;
            } catch (JSONException e) {
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    return;
                }
                return;
            }
        }
        // Reached only when the result was not a String.
        if (this.val$firstCall.booleanValue()) {
            this.this$0.upload_file(this.val$file, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
        } else {
            this.val$activity.runOnUiThread(new BookHandler$15$1(this));
        }
    }
}
