/*
 * Runs the character/choose request with the same retry scheme as the other game threads: on the
 * first call a non-String result from performPostCall is re-issued through choose_character with
 * firstCall false, and otherwise ChooseCharacterRetryRunnable asks the user on the UI thread. On
 * success it writes two fields of the shared BookHandler, charsForStart and choose_help, before
 * calling success, so callers can read either the callback argument or the handler. ERROR replies
 * and JSON parse errors go to failed.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.selmenia.firegate.MyApp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * posts character/choose, rebuilds charsForStart and choose_help from the reply, then hands the list
 * to success
 */
class ChooseCharacterThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    final String importer;

    ChooseCharacterThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String importer){
        super(success, failed);

        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.importer = importer;
    }

    @Override
    public void run() {
        String endpoint = "character/choose";
        String call_url = bookHandler.url + endpoint;

        Object result = bookHandler.performPostCall(call_url, postDataParams);
        if(!(result instanceof String)){
            // the first failure retries silently, later ones ask the user
            if(!firstCall){
                // The dialog is posted to the UI thread because Android views must be built there.
                activity.runOnUiThread(new ChooseCharacterRetryRunnable(this));
            }else{
                bookHandler.choose_character(importer, activity, success, failed, false);
            }
        }else{
            try {
                JSONObject obj = new JSONObject((String)result);

                if(obj.optString("status") != null && obj.optString("status").equals("ERROR")){
                    // Access denied clears the session id and starts the app's login, and failed
                    // is still told afterwards.
                    if(obj.optString("message").equals("Access denied!")){
                        bookHandler.user_info.session_id = "";
                        ((MyApp)activity.getApplication()).login(activity);
                    }
                    Exception e = new Exception(obj.optString("message"));
                    if(failed != null){
                        ((BookHandler.failedCustomBlock)failed).perform(e);
                    }
                }else{
                    // The list is replaced before parsing, so a reply without a choose array
                    // leaves it empty, and a JSON error partway through leaves only the rows built
                    // so far.
                    bookHandler.charsForStart = new ArrayList<>();

                    if(obj.optJSONArray("choose") != null){
                        JSONArray choose = obj.optJSONArray("choose");

                        // firstJSON is true only for the row at index 0, so with a three-row
                        // choose array the constructor sees true, false, false.
                        Boolean firstJSON = true;
                        for (int i = 0; i < choose.length(); i++) {
                            JSONObject row = choose.getJSONObject(i);

                            SRStartCharacter character = new SRStartCharacter(row, firstJSON, activity);
                            firstJSON = false;
                            bookHandler.charsForStart.add(character);
                        }
                    }

                    // The reply's help text is stored on the handler, where the success callback
                    // can read it.
                    if(obj.optString("help") != null){
                        bookHandler.choose_help = obj.optString("help");
                    }else{
                        bookHandler.choose_help = "No characters";
                    }

                    if(success != null){
                        ((BookHandler.successCustomBlock)success).perform(bookHandler.charsForStart);
                    }
                }
            } catch (JSONException e) {
                if(failed != null){
                    ((BookHandler.failedCustomBlock)failed).perform(e);
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding error from building a character is only printed, so neither callback
                // runs and charsForStart may be partly filled.
                e.printStackTrace();
            }
        }
    }
}
