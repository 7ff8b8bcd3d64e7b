/*
 * Sends the end-of-chapter request for a book and turns the server's reply into state on the
 * BookHandler plus a success or failure callback. The constructor captures everything the request
 * needs, and run does the network call and handles the reply. A non-string reply is either retried
 * once through BookHandler.end_chapter or reported as a failure. A parsed reply either updates the
 * level-up fields, logs an analytics event and calls success, or reports the server's message as a
 * failure.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The success and failed objects inherited from MyThread are cast here to
 * BookHandler.successCustomBlock and BookHandler.failedCustomBlock, so callers must pass those
 * types or null.
 */
class EndChapterThread extends MyThread {
    final AppCompatActivity activity;
    final BookHandler bookHandler;
    final String end;
    final String flag;
    final Boolean firstCall;
    final long pageId;
    final HashMap postDataParams;

    EndChapterThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, long pageId, String flag, String end) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.pageId = pageId;
        this.flag = flag;
        this.end = end;
    }

    /**
     * Blocks on performPostCall, so whatever executes this Runnable should not be the UI thread.
     */
    public void run() {
        String url = this.bookHandler.url + "game/end_chapter";
        Object ret = this.bookHandler.performPostCall(url, this.postDataParams);
        // Any reply that is not a String is treated as a failed request, whatever its type.
        if (!(ret instanceof String)) {
            // When firstCall is false, the failure is posted to the UI thread; the callbacks in
            // the string branch below run on the calling thread instead.
            if (!this.firstCall) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (failed != null) {
                            ((BookHandler.failedCustomBlock) failed).perform(new Exception("Response is not a string!"));
                        }
                    }
                });
            } else {
                // Repeats the request through BookHandler.end_chapter, passing false as the last
                // argument; a thread built with firstCall false reports failure here instead of
                // repeating again.
                this.bookHandler.end_chapter(this.pageId, this.flag, this.end, this.activity, this.success, this.failed, false);
            }
        } else {
            try {
                // Malformed JSON throws here and goes to the catch below, which passes the
                // JSONException to failed.
                JSONObject hash = new JSONObject((String) ret);
                // Any status other than exactly "ERROR", including a missing one (optString gives
                // ""), counts as success.
                if (hash.optString("status") == null || !hash.optString("status").equals("ERROR")) {
                    this.bookHandler.need_char_upgrade = hash.optInt("is_gained_level");
                    this.bookHandler.next_level_text = hash.optString("level");
                    // Each successful reply replaces the list, so prerequisites from an earlier
                    // chapter end never carry over; entries that are not JSON objects are skipped.
                    this.bookHandler.ability_prerequisites = new ArrayList();
                    JSONArray prerequisites = hash.optJSONArray("ability_prerequisites");
                    if (prerequisites != null) {
                        for (int i = 0; i < prerequisites.length(); i++) {
                            JSONObject ability_prerequisite = prerequisites.optJSONObject(i);
                            if (ability_prerequisite != null) {
                                this.bookHandler.ability_prerequisites.add(ability_prerequisite);
                            }
                        }
                    }
                    Map<String, Object> eventValue = new HashMap();
                    // %d requires char_id to be an integral type; a String or floating value would
                    // throw IllegalFormatException.
                    eventValue.put("char_id", String.format(Locale.getDefault(), "%d", this.bookHandler.char_id));
                    eventValue.put("campaign_id", this.bookHandler.campaign_id);
                    eventValue.put("show_training_dialog", this.bookHandler.need_char_upgrade);
                    eventValue.put("page_id", this.pageId);
                    // The event is logged before success runs, so it is recorded even if the
                    // success callback throws.
                    AppsFlyerLib.getInstance().trackEvent(this.activity, "end_chapter", eventValue);
                    // The callback gets the whole parsed reply, not only the fields stored above.
                    if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(hash);
                    }
                } else {
                    // Only this exact message clears the session id and starts a new login; the
                    // failure is still reported afterwards.
                    if (hash.optString("message").equals("Access denied!")) {
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp) this.activity.getApplication()).login(this.activity);
                    }
                    // The failure carries the server's message; if the reply has none, the message
                    // is the empty string.
                    Exception exc = new Exception(hash.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(exc);
                    }
                }
            } catch (JSONException e) {
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        }
    }
}
