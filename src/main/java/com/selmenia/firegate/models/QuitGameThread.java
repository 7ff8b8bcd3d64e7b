/*
 * Runs one quit_game request on a worker thread and reports it through the success and failed
 * callbacks given to MyThread. run posts postDataParams to the handler's url plus game/quit_game.
 * A non-String result is a lost connection, handled by an immediate retry or by a dialog,
 * depending on firstCall. A parsed reply with status ERROR becomes an Exception for failed, and
 * any other reply goes straight to success with no analytics event.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to game/quit_game and passes the parsed reply to success unchanged. It keeps no state of
 * its own.
 */
class QuitGameThread extends MyThread {
    final BookHandler handler;
    final AppCompatActivity activity;
    final Boolean firstCall;
    final HashMap postDataParams;

    QuitGameThread(BookHandler handler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.handler = handler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        String new_url = this.handler.url + "game/quit_game";

        Object result = this.handler.performPostCall(new_url, this.postDataParams);

        // The first connection failure retries silently. Later ones prompt through
        // QuitGameRetryRunnable.
        if (!(result instanceof String)) {
            if (!this.firstCall) {
                this.activity.runOnUiThread(new QuitGameRetryRunnable(this));
            } else {
                // Passes false so that a second connection failure shows QuitGameRetryRunnable
                // instead of retrying again. postDataParams is not reused.
                this.handler.quit_game(this.activity, this.success, this.failed, false);
            }
            // Needed so that a non-String result never reaches the String cast below.
            return;
        }

        try {
            JSONObject responseObject = new JSONObject((String) result);

            // Only status "ERROR" fails. A missing status is treated as success.
            if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {

                // "Access denied!" clears session_id and starts login, and failed still receives
                // the message.
                if (responseObject.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }

                // The message text is empty when the reply has no message key.
                Exception error = new Exception(responseObject.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(error);
                }

            } else {

                // With a null success, a good reply is simply dropped.
                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(responseObject);
                }

            }

        } catch (JSONException e) {
            // A malformed body reaches failed without a retry.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
