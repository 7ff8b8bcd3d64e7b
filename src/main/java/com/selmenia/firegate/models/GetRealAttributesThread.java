/*
 * Runs one POST to character/real_attributes off the UI thread and turns the reply into cached
 * state on the shared BookHandler. The constructor stores the handler, the callbacks, the prepared
 * parameters and the firstCall flag. run then sends the request, and on a parsed non-error reply
 * it replaces attributes and ability_prerequisites before calling success. An error status or a
 * parse failure goes to failed; access denied also clears session_id and starts login. A
 * connection failure calls get_real_attributes again with firstCall false, first silently and then
 * through a dialog, so the retry loop runs between this class and BookHandler.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the prepared parameters to character/real_attributes. It writes the same attributes and
 * ability_prerequisites fields as the in-play attributes request, so whichever response arrives
 * last wins.
 */
class GetRealAttributesThread extends MyThread {
    /**
     * Context for restarting login and for building the retry dialog. It is also passed back to
     * get_real_attributes on every retry.
     */
    final AppCompatActivity activity;
    /**
     * True only for the first attempt. When the call fails, it chooses between the silent retry
     * and the dialog.
     */
    final Boolean firstCall;
    /**
     * Sent unchanged as the POST body. Retries call get_real_attributes without this map, so a
     * retry's body comes from that method.
     */
    final HashMap postDataParams;
    /**
     * Shared handler: it supplies url and performPostCall, and it receives session_id, attributes
     * and ability_prerequisites.
     */
    final BookHandler bookHandler;

    GetRealAttributesThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    public void run() {
        // A non-String result counts as a connection failure and leads to a retry. A String must
        // parse as a JSON object.
        final Object result = this.bookHandler.performPostCall(this.bookHandler.url + "character/real_attributes", this.postDataParams);
        if (result instanceof String) {
            try {
                final JSONObject responseObject = new JSONObject((String)result);
                // optString gives an empty string for a missing key, so only an explicit ERROR
                // status takes this branch and every other reply counts as success.
                if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if (responseObject.optString("message").equals("Access denied!")) {
                        // The stale session is cleared before login starts, and the error is still
                        // reported to failed.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // The server's message becomes the exception text. A reply with no message
                    // gives an exception whose text is empty.
                    String message = responseObject.optString("message");
                    Exception error = new Exception(message);
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else {
                    if (this.bookHandler.attributes != null) {
                        this.bookHandler.attributes = null;
                    }

                    // The cached state is updated before success runs, so the callback reads the
                    // new values.
                    this.bookHandler.attributes = new SRAbilitiesAndAttributes(responseObject);
                    // A new list replaces the old one. A missing array leaves it empty, and
                    // entries that are not objects are skipped.
                    this.bookHandler.ability_prerequisites = new ArrayList<>();
                    JSONArray prerequisites = responseObject.optJSONArray("ability_prerequisites");
                    if (prerequisites != null) {
                        // Entries are read from 0 to length-1, so an array of 3 objects adds 3
                        // entries in the server's order.
                        for(int i = 0; i < prerequisites.length(); ++i) {
                            JSONObject abilityPrerequisite = prerequisites.optJSONObject(i);
                            if (abilityPrerequisite != null) {
                                this.bookHandler.ability_prerequisites.add(abilityPrerequisite);
                            }
                        }
                    }

                    // success receives the whole reply object, not only the parsed attributes.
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
                // Dialogs must be built on the UI thread. The dialog cannot be cancelled, and OK
                // retries with false, so it reappears after every further failure.
                this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        (new AlertDialog.Builder(GetRealAttributesThread.this.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // The retry passes on the stored success and failed callbacks, so
                                // the original caller is still told when a later attempt succeeds.
                                GetRealAttributesThread.this.bookHandler.get_real_attributes(GetRealAttributesThread.this.activity, GetRealAttributesThread.this.success, GetRealAttributesThread.this.failed, false);
                                // The dialog is dismissed after the new request has started. If
                                // that request fails too, a fresh dialog is built.
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            } else {
                // The silent retry passes false, so a second failure shows the dialog.
                this.bookHandler.get_real_attributes(this.activity, this.success, this.failed, false);
            }
        }

    }
}
