package com.selmenia.firegate.models;

import android.support.v7.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in request run in the background. It fills the shared handler state from the reply
 * and reports through the success or failed callback.
 */
class BookHandler$13 extends MyThread {
    final AppCompatActivity val$activity;
    final String val$email;
    final Boolean val$firstCall;
    final BookHandler this$0;
    final String val$name;
    final HashMap val$postDataParams;
    final String val$token;
    final String val$uid;

    BookHandler$13(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String uid, String name, String email, String token) {
        super(success, failed);
        this.this$0 = bookHandler;
        this.val$postDataParams = postDataParams;
        this.val$firstCall = firstCall;
        this.val$activity = activity;
        this.val$uid = uid;
        this.val$name = name;
        this.val$email = email;
        this.val$token = token;
    }

    @Override
    public void run() {
        String url = this.this$0.url + "google_login";
        Object ret = this.this$0.performPostCall(url, this.val$postDataParams);
        // A non-String result is treated as a connection failure and goes to the retry branches at
        // the end.
        if (ret instanceof String) {
            try {
                JSONObject obj = new JSONObject((String) ret);
                String help;
                // optString returns an empty string for a missing key, so a reply without status
                // takes the success path.
                if (obj.optString("status") != null && obj.optString("status").equals("ERROR")) {
                    // Access denied clears the session and starts login again, but the failed
                    // callback still fires afterwards.
                    if (obj.optString("message").equals("Access denied!")) {
                        this.this$0.user_info.session_id = "";
                        ((MyApp) this.val$activity.getApplication()).login(this.val$activity);
                    }
                    Error e = new Error(obj.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                } else {
                    Map<String, Object> eventValue = new HashMap();
                    eventValue.put("type", "Google");
                    eventValue.put("username", this.val$name);
                    // These events are sent before session_id and credits are read, so they go out
                    // even if those reads throw.
                    AppsFlyerLib.getInstance().trackEvent(this.val$activity, "sign_in", eventValue);
                    // The registration events are sent only when is_new_user is 1. A missing value
                    // reads as 0.
                    if (obj.optLong("is_new_user") == 1) {
                        Map<String, Object> eventValueReg = new HashMap();
                        eventValueReg.put("type", "Google");
                        eventValueReg.put("email", this.val$email);
                        eventValueReg.put("social_id", this.val$uid);
                        AppsFlyerLib.getInstance().trackEvent(this.val$activity, "register_social", eventValueReg);
                        Map<String, Object> eventValueAf = new HashMap();
                        eventValueAf.put("af_registration_method", "google");
                        eventValueAf.put("af_content_id", this.val$uid);
                        AppsFlyerLib.getInstance().trackEvent(this.val$activity, "af_complete_registration", eventValueAf);
                    }
                    // getString throws on a missing key. If credits is missing, session_id is
                    // already stored and the failed callback gets the JSONException.
                    this.this$0.user_info.session_id = obj.getString("session_id");
                    this.this$0.current_data = new SRCurrentData(null, this.val$activity);
                    this.this$0.current_data.credits = obj.getString("credits");
                    this.this$0.current_data.paypal_choices = new ArrayList();
                    JSONArray pcho = obj.optJSONArray("paypal_choices");
                    if (pcho != null) {
                        for (int i = 0; i < pcho.length(); i++) {
                            this.this$0.current_data.paypal_choices.add(new SRPaypalChoise(pcho.optJSONObject(i), this.val$activity));
                        }
                    }
                    // The handler keeps its own list of choices, separate from the list in
                    // current_data.
                    this.this$0.credits = obj.getString("credits");
                    this.this$0.paypal_choices = new ArrayList();
                    if (!(this.this$0.current_data == null || this.this$0.current_data.paypal_choices == null)) {
                        this.this$0.paypal_choices.addAll(this.this$0.current_data.paypal_choices);
                    }
                    this.this$0.user_info.username = obj.optString("username");
                    this.this$0.user_info.email = this.val$email;
                    help = obj.optString("help_text");
                    // When guest campaigns can be imported, success is not called here. The prompt
                    // on the UI thread decides what happens next.
                    if (obj.optString("contains_guests_campaigns_to_import").equals("true")) {
                        this.val$activity.runOnUiThread(new BookHandler$13$2(this, help));
                    } else if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(obj);
                    }
                }
            } catch (JSONException e) {
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.val$firstCall.booleanValue()) {
            // The first failure retries once without asking, with firstCall false. A second
            // failure shows the retry dialog on the UI thread.
            this.this$0.loginWithGoogle(this.val$uid, this.val$name, this.val$email, this.val$token, this.val$activity, this.success, this.failed, Boolean.valueOf(false));
        } else {
            this.val$activity.runOnUiThread(new GoogleRetryRunnable(this));
        }
    }
}
