/*
 * Fetches the class list from book/classes, rebuilds bookHandler.classes from it and passes that
 * list to success. Connection failures follow the same pattern as the other game threads: a silent
 * retry through get_classes with firstCall false on the first call, otherwise
 * GetClassesRetryRunnable asks the user on the UI thread. The reply must be a top-level JSON
 * array, and nothing checks a status field, so any other shape raises JSONException and goes to
 * failed.
 */
package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetClassesThread extends MyThread {

    final BookHandler bookHandler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;

    GetClassesThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity){
        super(success, failed);

        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
    }

    @Override
    public void run() {
        String endpoint = "book/classes";
        String call_url = bookHandler.url + endpoint;

        Object result = bookHandler.performPostCall(call_url, postDataParams);
        if(!(result instanceof String)){
            // the first failure retries silently, later ones ask the user
            if(!firstCall){
                activity.runOnUiThread(new GetClassesRetryRunnable(this));
            }else{
                bookHandler.get_classes(activity, success, failed, false);
            }
        }else{
            try {
                // Parsing as a JSONArray is what rejects object-shaped replies, sending them to
                // failed.
                JSONArray obj = new JSONArray((String)result);
                // The list is replaced before the loop, so a parse error on a later row leaves
                // only the rows already added.
                bookHandler.classes = new ArrayList<>();

                // firstJSON is true only for the first row, so for three rows SRClass gets true,
                // false, false.
                Boolean firstJSON = true;
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject row = obj.getJSONObject(i);

                    SRClass srClass = new SRClass(row, firstJSON, activity);
                    firstJSON = false;
                    bookHandler.classes.add(srClass);
                }

                if(success != null){
                    ((BookHandler.successCustomBlock)success).perform(bookHandler.classes);
                }
            } catch (JSONException e) {
                if(failed != null){
                    ((BookHandler.failedCustomBlock)failed).perform(e);
                }
            }
        }
    }
}
