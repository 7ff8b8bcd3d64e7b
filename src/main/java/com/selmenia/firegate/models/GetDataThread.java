/*
 * Fetches the current game state and, when it has changed, builds SRCurrentData and updates
 * BookHandler's character_attributes, pages, current_page and current_data before calling success.
 * The last_update token sent with the request is compared with the reply's to detect no change.
 * Transport failures are retried once through BookHandler.get_data with the same token; server
 * errors and malformed JSON go to failed. success and failed are invoked from run() itself, not
 * posted to the UI thread.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the game state through "game/get_data". MainViewController asks again only after a
 * callback ran, so every call ends in exactly one of success or failed, and never in a dialog.
 */
class GetDataThread extends MyThread {
    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * Passed back into get_data on a retry, so the retried request compares against the same
     * token.
     */
    final String last_update;

    GetDataThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String last_update) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.last_update = last_update;
    }

    @Override
    public void run() {
        String url = this.bookHandler.url + "game/get_data";
        Object ret = this.bookHandler.performPostCall(url, this.postDataParams);
        // A non-String result is a transport failure: retried once silently, unless the game
        // screen quit meanwhile; otherwise failed, so the poll goes on.
        if (!(ret instanceof String)) {
            if (this.firstCall && !this.bookHandler.quited) {
                this.bookHandler.get_data(this.last_update, this.activity, this.success, this.failed, false);
            } else if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(new Exception("Response is not a string!"));
            }
            return;
        }
        try {
            JSONObject hash = new JSONObject((String) ret);
            if (hash.optString("status") != null && hash.optString("status").equals("ERROR")) {
                // Access denied clears the session and starts login; failed still fires.
                if (hash.optString("message").equals("Access denied!")) {
                    this.bookHandler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }
                Exception e = new Exception(hash.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            } else if (hash.optString("last_update").equals(this.last_update)) {
                // Nothing changed when the reply's last_update equals the one sent: success(null), state kept.
                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(null);
                }
            } else {
                // The loop below adds each shortcut ability to data.abilitiesWithButtons before
                // data is published to bookHandler.
                SRCurrentData data = new SRCurrentData(hash, this.activity);
                // SHOW_AS_BUTTON is kept as a string; "1" (or JSON true) marks a shortcut ability.
                for (SRAbility ability : data.abilities) {
                    // A value such as "0" or "false" leaves the ability out of the shortcut list.
                    if (ability.SHOW_AS_BUTTON.equals("1") || ability.SHOW_AS_BUTTON.equals("true")) {
                        data.abilitiesWithButtons.add(ability);
                    }
                }
                // The player's own character comes apart from the others in campaign_characters.
                this.bookHandler.character_attributes = new SRCharacterInfo(hash.optJSONObject("character_attributes"), this.activity);
                // Copied into a new list, so later changes to data.page_info's list do not alter
                // pages.
                this.bookHandler.pages = new ArrayList<SRPageInfo>(data.page_info);
                // MainViewController shows current_page: the first game state (or the first after
                // init_data) shows its current page, and a reader on the latest page follows it.
                // A reader on an earlier page stays there.
                if (this.bookHandler.current_page == null || (this.bookHandler.current_data != null && this.bookHandler.current_page == this.bookHandler.current_data.current_page)) {
                    // The check compares object identity with the previous data's current_page, so
                    // it must run before current_data is replaced below. For example, a reader on
                    // the old data's latest page moves to the new data's current page; a reader on
                    // an older page keeps it.
                    this.bookHandler.current_page = data.current_page;
                }
                this.bookHandler.current_data = data;
                // success gets the full reply here and null on the unchanged path, so callers can
                // tell the two apart.
                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(hash);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is not retried; it ends in failed.
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
