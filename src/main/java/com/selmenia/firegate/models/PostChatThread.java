/*
 * Sends one chat message on a worker thread and reports the outcome through the success and failed
 * callbacks given to MyThread. run posts postDataParams to the handler's url plus chat/post. A
 * JSON reply with status ERROR becomes an Exception for failed. Any other reply is tracked as a
 * post_chat event carrying msg before success receives the parsed object. Connection failures are
 * handled inline, without separate runnable and listener classes: the first retries silently
 * through post_chat, and a later one opens a retry dialog whose OK calls post_chat again.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a chat message to chat/post. msg is kept so that retries and the tracking event use the
 * same text.
 */
class PostChatThread extends MyThread {
    final AppCompatActivity activity;
    final Boolean firstCall;
    /**
     * Passed back to post_chat on every retry in place of postDataParams, and sent whole in the
     * post_chat event.
     */
    final String msg;
    final HashMap postDataParams;
    final BookHandler bookHandler;

    PostChatThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String msg) {
        super(success, failed);
        this.bookHandler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.msg = msg;
    }

    public void run() {
        // A non-String result counts as a connection failure and leads to a retry. A String must
        // parse as a JSON object.
        final Object result = this.bookHandler.performPostCall(this.bookHandler.url + "chat/post", this.postDataParams);
        if (result instanceof String) {
            try {
                final JSONObject responseObject = new JSONObject((String)result);
                // Only the exact, case-sensitive value ERROR fails. For example, status error or
                // status OK both take the success branch.
                if (responseObject.optString("status") != null && responseObject.optString("status").equals("ERROR")) {
                    if (responseObject.optString("message").equals("Access denied!")) {
                        // The stale session is cleared before login starts, and failed still
                        // receives the error.
                        this.bookHandler.user_info.session_id = "";
                        ((MyApp)this.activity.getApplication()).login(this.activity);
                    }

                    // An absent message gives an Exception with an empty message.
                    String message = responseObject.optString("message");
                    Exception error = new Exception(message);
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock)this.failed).perform(error);
                    }
                } else {
                    // The event is tracked only after the server accepts the post. char_id and
                    // campaign_id are read when the response arrives, not when the message was
                    // sent.
                    Map<String, Object> postChat = new HashMap<>();
                    // msg is the text this thread was given, not anything read back from the
                    // reply.
                    postChat.put("msg", this.msg);
                    postChat.put("char_id", this.bookHandler.char_id);
                    postChat.put("campaign_id", this.bookHandler.campaign_id);
                    AppsFlyerLib.getInstance().trackEvent(this.activity, "post_chat", postChat);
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
                // Dialogs must be built on the UI thread. OK reposts the same msg with firstCall
                // false, so the dialog reappears after each further failure.
                this.activity.runOnUiThread(new Runnable() {
                    // PostChatThread.this is needed because inside these anonymous classes, this
                    // refers to the Runnable or to the listener.
                    public final void run() {
                        (new AlertDialog.Builder(PostChatThread.this.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Posts the same msg again with firstCall false. The dialog closes
                                // only after post_chat has returned.
                                PostChatThread.this.bookHandler.post_chat(PostChatThread.this.msg, PostChatThread.this.activity, PostChatThread.this.success, PostChatThread.this.failed, false);
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                });
            } else {
                // The silent retry passes false, so a second failure asks the user.
                this.bookHandler.post_chat(this.msg, this.activity, this.success, this.failed, false);
            }
        }

    }
}
