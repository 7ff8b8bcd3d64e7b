/*
 * Posts to game/new_chapter and routes the JSON answer to the success or failed callback. A result
 * that is not a String is a connection failure: a first call retries at once through new_chapter,
 * and a later call shows a retry dialog on the UI thread. A reply with status ERROR goes to
 * failed, and clears the session and calls login on Access denied!. Any other reply logs a
 * new_chapter analytics event built from bookHandler's current state, then calls success.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class NewChapterThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    /**
     * success and failed are cast in run() to BookHandler.successCustomBlock and
     * failedCustomBlock. A null value skips that callback.
     */
    NewChapterThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {

        String url_full = bookHandler.url + "game/new_chapter";

        Object res = bookHandler.performPostCall(url_full, postDataParams);

        // Null or any non-String result from performPostCall is handled as a network failure.
        if (!(res instanceof String)) {

            if(!firstCall) {
                activity.runOnUiThread(new NewChapterRetryRunnable(NewChapterThread.this));
            }
            else {
                // On the first failure it retries once without asking, passing false as the last
                // argument.
                bookHandler.new_chapter(activity, success, failed, false);
            }

        }
        else {

            try {

                JSONObject json = new JSONObject((String)res);

                // Only an exact ERROR status fails. A reply with no status takes the success
                // branch.
                if( json.optString("status")!=null && json.optString("status").equals("ERROR") ) {

                    if(json.optString("message").equals("Access denied!")) {

                        // The session id is cleared before login is called. failed still runs
                        // below.
                        bookHandler.user_info.session_id = "";

                        ((MyApp)activity.getApplication()).login(activity);

                    }

                    Exception ee = new Exception(json.optString("message"));

                    if(failed!=null) {
                        ((BookHandler.failedCustomBlock) failed).perform(ee);
                    }
                }
                else
                {

                    // The event values are read from bookHandler when the reply arrives, not when
                    // the request was made.
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("next_level", bookHandler.next_level_text);
                    eventValue.put("level", bookHandler.character_attributes.level);
                    eventValue.put("campaign_id", bookHandler.campaign_id);
                    eventValue.put("char_id", bookHandler.char_id);

                    // The event is sent before the success callback runs.
                    AppsFlyerLib.getInstance().trackEvent(activity, "new_chapter", eventValue);

                    if(success!=null) {
                        ((BookHandler.successCustomBlock) success).perform(json);
                    }

                }

            } catch (JSONException e) {

                // This is reached when the String body is not valid JSON.
                if(failed!=null) {
                    ((BookHandler.failedCustomBlock) failed).perform(e);
                }

            }

        }

    }
}
