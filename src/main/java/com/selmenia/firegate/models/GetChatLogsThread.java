/*
 * Fetches the campaign chat, replaces BookHandler.chat_log with the returned lines and uses a
 * local SQLite record to decide whether the chat should be brought up. The database keeps, per
 * campaign, the last CHAT_ID already seen, and BookHandler.need_show_chat is set only when the
 * newest line goes beyond it. Transport failures get one silent retry through
 * BookHandler.get_chat_logs and never show a dialog; server errors and bad JSON go to failed.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;
import com.selmenia.firegate.SQLiteHelper;
import com.selmenia.firegate.SQLiteModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the campaign chat through "chat/get_logs". The reply's chat_log holds the lines oldest
 * first, each with CHAT_ID, CHARACTER_NAME and MESSAGE. Polled like get_data, so every call ends
 * in exactly one of success or failed.
 */
class GetChatLogsThread extends MyThread {
    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    GetChatLogsThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {
        String url = this.bookHandler.url + "chat/get_logs";
        Object ret = this.bookHandler.performPostCall(url, this.postDataParams);
        // A non-String result is a transport failure: retried once silently, unless the game
        // screen quit meanwhile; otherwise failed, so the poll goes on.
        if (!(ret instanceof String)) {
            // Both conditions are needed to retry: a second failure, or one after quited is set,
            // ends in failed without another request.
            if (this.firstCall && !this.bookHandler.quited) {
                this.bookHandler.get_chat_logs(this.activity, this.success, this.failed, false);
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
            } else {
                // A fresh list each poll, so chat_log is replaced even when the reply is
                // unchanged; entries that are not objects are dropped.
                ArrayList<JSONObject> log = new ArrayList<JSONObject>();
                JSONArray lines = hash.optJSONArray("chat_log");
                if (lines != null) {
                    for (int i = 0; i < lines.length(); i++) {
                        if (lines.optJSONObject(i) != null) {
                            log.add(lines.optJSONObject(i));
                        }
                    }
                }
                // Assigned before the database check and before success, so the callback reads the
                // new log.
                this.bookHandler.chat_log = log;
                // The last CHAT_ID seen is kept per campaign; a newer last line shows the chat,
                // unless the player wrote it.
                if (log.size() > 0) {
                    long last_id = log.get(log.size() - 1).optLong("CHAT_ID");
                    boolean others = !log.get(log.size() - 1).optString("CHARACTER_NAME").equals(this.bookHandler.char_name);
                    SQLiteHelper db = new SQLiteHelper(this.activity);
                    // Only the first stored record for the campaign is compared, and its chat id
                    // is parsed as a long.
                    ArrayList<SQLiteModel> seen = db.getAllRecordsAlternate(this.bookHandler.campaign_id);
                    SQLiteModel model = new SQLiteModel();
                    model.setCampaignId(this.bookHandler.campaign_id);
                    model.setChatId(String.valueOf(last_id));
                    // With no stored record yet, the newest id is inserted and need_show_chat
                    // follows others, so the first poll whose last line is another player's shows
                    // the chat.
                    if (seen.size() == 0) {
                        db.insertRecordAlternate(model);
                        this.bookHandler.need_show_chat = others;
                    } else if (last_id > Long.parseLong(seen.get(0).getChatId())) {
                        db.updateRecordAlternate(model);
                        this.bookHandler.need_show_chat = others;
                    }
                    // Opened only when the log has lines, and closed on every path that returns
                    // normally.
                    db.close();
                }
                // need_show_chat is already updated when success receives the whole reply.
                if (this.success != null) {
                    ((BookHandler.successCustomBlock) this.success).perform(hash);
                }
            }
        } catch (JSONException e) {
            if (this.failed != null) {
                ((BookHandler.failedCustomBlock) this.failed).perform(e);
            }
        }
    }
}
