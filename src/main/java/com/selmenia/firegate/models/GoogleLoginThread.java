/*
 * Performs the google_login POST in the background and, on success, fills the shared BookHandler
 * with the session, credits, payment choices and username before telling the caller. The reply
 * decides one of three endings: an ERROR status goes to failed, a normal reply goes to success,
 * and a reply that flags guest campaigns hands control to GoogleHelpRunnable on the UI thread.
 * Analytics events for sign-in, and for registration when the user is new, are sent before any
 * field is read. A connection failure calls loginWithGoogle once more with firstCall false, and
 * after that GoogleRetryRunnable takes over.
 */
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
class GoogleLoginThread extends MyThread {
    /**
     * Used to restart login through the application, for analytics calls, for the SRCurrentData
     * objects and for UI-thread dialogs.
     */
    final AppCompatActivity activity;
    final String email;
    /**
     * Controls retrying: true allows one silent repeat, and false shows the retry dialog.
     */
    final Boolean firstCall;
    final BookHandler handler;
    /**
     * Sent as the analytics username. Together with uid, email and token it is passed back to
     * loginWithGoogle on a silent retry.
     */
    final String name;
    final HashMap postDataParams;
    /**
     * Only used here to rebuild the request on a silent retry.
     */
    final String token;
    final String uid;

    GoogleLoginThread(BookHandler bookHandler, Object success, Object failed, HashMap postDataParams, Boolean firstCall, AppCompatActivity activity, String uid, String name, String email, String token) {
        super(success, failed);
        this.handler = bookHandler;
        this.postDataParams = postDataParams;
        this.firstCall = firstCall;
        this.activity = activity;
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.token = token;
    }

    @Override
    public void run() {
        String url = this.handler.url + "google_login";
        Object ret = this.handler.performPostCall(url, this.postDataParams);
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
                        this.handler.user_info.session_id = "";
                        ((MyApp) this.activity.getApplication()).login(this.activity);
                    }
                    // The message is wrapped in a java.lang.Error, while the parse branch below
                    // passes a JSONException.
                    Error e = new Error(obj.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                } else {
                    // Sign-in is tracked on every non-error reply and tagged with the Google
                    // display name.
                    Map<String, Object> eventValue = new HashMap();
                    eventValue.put("type", "Google");
                    eventValue.put("username", this.name);
                    // These events are sent before session_id and credits are read, so they go out
                    // even if those reads throw.
                    AppsFlyerLib.getInstance().trackEvent(this.activity, "sign_in", eventValue);
                    // The registration events are sent only when is_new_user is 1. A missing value
                    // reads as 0.
                    if (obj.optLong("is_new_user") == 1) {
                        Map<String, Object> eventValueReg = new HashMap();
                        eventValueReg.put("type", "Google");
                        eventValueReg.put("email", this.email);
                        eventValueReg.put("social_id", this.uid);
                        AppsFlyerLib.getInstance().trackEvent(this.activity, "register_social", eventValueReg);
                        Map<String, Object> eventValueAf = new HashMap();
                        eventValueAf.put("af_registration_method", "google");
                        eventValueAf.put("af_content_id", this.uid);
                        AppsFlyerLib.getInstance().trackEvent(this.activity, "af_complete_registration", eventValueAf);
                    }
                    // getString throws on a missing key. If credits is missing, session_id is
                    // already stored and the failed callback gets the JSONException.
                    this.handler.user_info.session_id = obj.getString("session_id");
                    // current_data is created anew on each login, so values from an earlier
                    // session are dropped.
                    this.handler.current_data = new SRCurrentData(null, this.activity);
                    this.handler.current_data.credits = obj.getString("credits");
                    this.handler.current_data.paypal_choices = new ArrayList();
                    // A missing paypal_choices array leaves the list empty.
                    JSONArray pcho = obj.optJSONArray("paypal_choices");
                    if (pcho != null) {
                        for (int i = 0; i < pcho.length(); i++) {
                            // optJSONObject gives null for an entry that is not an object, and
                            // that null is still passed to SRPaypalChoise. The list therefore
                            // always has as many entries as the array.
                            this.handler.current_data.paypal_choices.add(new SRPaypalChoise(pcho.optJSONObject(i), this.activity));
                        }
                    }
                    // The handler keeps its own list of choices, separate from the list in
                    // current_data.
                    this.handler.credits = obj.getString("credits");
                    // current_data and its list were both set just above, so the copy always runs.
                    // With 2 choices in the reply, this list holds the same 2 objects.
                    this.handler.paypal_choices = new ArrayList();
                    if (!(this.handler.current_data == null || this.handler.current_data.paypal_choices == null)) {
                        this.handler.paypal_choices.addAll(this.handler.current_data.paypal_choices);
                    }
                    // A missing username is stored as an empty string. The email comes from the
                    // sign-in account, not from the reply.
                    this.handler.user_info.username = obj.optString("username");
                    this.handler.user_info.email = this.email;
                    help = obj.optString("help_text");
                    // When guest campaigns can be imported, success is not called here. The prompt
                    // on the UI thread decides what happens next.
                    if (obj.optString("contains_guests_campaigns_to_import").equals("true")) {
                        this.activity.runOnUiThread(new GoogleHelpRunnable(this, help));
                    } else if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(obj);
                    }
                }
            } catch (JSONException e) {
                // Reached when the body is not JSON, or when session_id or credits is missing.
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        } else if (this.firstCall) {
            // The first failure retries once without asking, with firstCall false. A second
            // failure shows the retry dialog on the UI thread.
            this.handler.loginWithGoogle(this.uid, this.name, this.email, this.token, this.activity, this.success, this.failed, false);
        } else {
            this.activity.runOnUiThread(new GoogleRetryRunnable(this));
        }
    }
}
