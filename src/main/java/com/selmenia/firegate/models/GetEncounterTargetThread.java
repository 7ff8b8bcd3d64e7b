/*
 * Requests the possible targets for one ability and, on success, replaces
 * BookHandler.encounter_target with SRTarget objects built from the reply before notifying
 * success. Server ERROR replies and malformed JSON go to failed, and access denial also clears the
 * session and starts login. Transport failures re-enter BookHandler.get_encounter_target once
 * without asking, then again through a non-cancelable dialog on the UI thread.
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
 * Fetches the targets for abilityId and rebuilds bookHandler.encounter_target from the reply.
 */
class GetEncounterTargetThread extends MyThread {
    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * Not read by run() to build the request; it is carried so each retry asks for the same
     * ability.
     */
    final String abilityId;
    GetEncounterTargetThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String abilityId) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.abilityId = abilityId;
    }

    public void run() {
        String request = this.bookHandler.url + "game/get_encounter_targets";
        Object result = this.bookHandler.performPostCall(request, this.postDataParams);
        // A non-String result means no usable reply. The first attempt retries silently; a failed
        // retry shows the dialog.
        if(!(result instanceof String)) {
            // firstCall is unboxed here; the dialog path ends this thread and leaves the next step
            // to the user.
            if(!this.firstCall) {
                this.activity.runOnUiThread(new GetEncounterTargetRetryRunnable(this));
            } else {
                // The caller's callbacks travel with the retry, so a later reply still reaches the
                // original caller.
                this.bookHandler.get_encounter_target(this.abilityId, this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                // The body must be a JSON object; a top-level array also throws JSONException.
                JSONObject responseObject = new JSONObject((String)result);
                // A missing status reads as "" and counts as success.
                if(responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if(responseObject.optString("message").equals("Access denied!")) {
                        // Access denied drops the session and starts login before failed is told.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // failed receives the server's message as the exception text, and
                    // encounter_target is left untouched on this path.
                    Exception error = new Exception(responseObject.optString("message"));
                    if(this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else {
                    // The list is replaced, not appended to, so targets from an earlier ability
                    // never carry over. If "targets" is absent, the list stays empty and success
                    // still runs.
                    this.bookHandler.encounter_target = new ArrayList();
                    JSONArray targets = responseObject.optJSONArray("targets");
                    if(targets != null) {
                        for(int i = 0; i < targets.length(); ++i) {
                            JSONObject row = targets.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array.
                            if(row != null) {
                                // For example, a targets array of three whose second entry is a
                                // string yields two SRTargets, in order.
                                this.bookHandler.encounter_target.add(new SRTarget(row, this.activity));
                            }
                        }
                    }

                    // The list is already rebuilt when success runs.
                    if(this.success != null) {
                        ((BookHandler.successCustomBlock)this.success).perform(responseObject);
                    }
                }
            } catch (JSONException e) {
                // On a parse error encounter_target keeps its previous contents.
                if(this.failed != null) {
                    ((BookHandler.failedCustomBlock)this.failed).perform(e);
                }
            }

        }
    }
}
