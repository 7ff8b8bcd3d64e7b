/*
 * Fetches in-play attributes and, on success, rebuilds BookHandler's attributes and
 * ability_prerequisites before notifying the caller. A server ERROR status goes to failed, after
 * clearing the session and starting login on access denial; malformed JSON goes to failed as well.
 * Transport failures re-enter BookHandler.get_attributes once without asking, then go through
 * GetAttributesRetryRunnable's dialog on the UI thread. success and failed are invoked from run()
 * itself, not posted to the UI thread.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the prepared parameters to character/in_play_attributes and reports the outcome to success
 * or failed. Both callbacks are passed unchanged into every retry.
 */
class GetAttributesThread extends MyThread {
    final AppCompatActivity activity;
    /**
     * True only for the attempt allowed to retry silently; it selects silent retry versus dialog
     * after a transport failure.
     */
    final Boolean firstCall;
    final HashMap postDataParams;
    final BookHandler bookHandler;

    GetAttributesThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        // Any non-String result counts as a connection failure and takes the retry branch. A
        // String must parse as a JSON object.
        final Object result = this.bookHandler.performPostCall(this.bookHandler.url + "character/in_play_attributes", this.postDataParams);
        if (result instanceof String) {
            try {
                final JSONObject responseObject = new JSONObject((String)result);
                // Only an exact status of ERROR counts as failure; a missing status or any other
                // value, such as OK, takes the success branch.
                if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if (responseObject.optString("message").equals("Access denied!")) {
                        // The stale session is dropped before login starts, and the error still
                        // reaches the failed callback.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // The server's message becomes the exception text passed to failed.
                    String message = responseObject.optString("message");
                    Exception error = new Exception(message);
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else {
                    // The old object is dropped before the new one is built, so if building
                    // SRAbilitiesAndAttributes throws, attributes is left null rather than stale.
                    if (this.bookHandler.attributes != null) {
                        this.bookHandler.attributes = null;
                    }

                    // Attributes and prerequisites are replaced before success runs, so the
                    // callback sees the new data.
                    this.bookHandler.attributes = new SRAbilitiesAndAttributes(responseObject);
                    // A fresh list discards earlier entries. A missing array leaves it empty, and
                    // entries that are not objects are skipped.
                    this.bookHandler.ability_prerequisites = new ArrayList<>();
                    JSONArray prerequisites = responseObject.optJSONArray("ability_prerequisites");
                    if (prerequisites != null) {
                        // For an array like [{a}, 7, {b}], two prerequisites are added, in array
                        // order.
                        for(int i = 0; i < prerequisites.length(); ++i) {
                            JSONObject abilityPrerequisite = prerequisites.optJSONObject(i);
                            if (abilityPrerequisite != null) {
                                this.bookHandler.ability_prerequisites.add(abilityPrerequisite);
                            }
                        }
                    }

                    // Receives the whole reply, not only the parsed attributes.
                    if (this.success != null) {
                        ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                    }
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
                // The dialog is posted with runOnUiThread, and this thread's run() ends right
                // after; the next step waits for the user.
                this.activity.runOnUiThread(new GetAttributesRetryRunnable(this));
            } else {
                // The silent retry passes false, so the next failure shows the dialog.
                this.bookHandler.get_attributes(this.activity, this.success, this.failed, false);
            }
        }

    }
}
