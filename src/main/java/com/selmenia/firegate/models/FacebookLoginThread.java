/*
 * Sends the Facebook sign-in request to the facebook_login endpoint and applies the reply to the
 * shared BookHandler. When the request fails, the call is either repeated through
 * handler.loginWithFaceBook or FacebookRetryRunnable is posted to the UI thread. On a good reply
 * it records analytics events and stores session, credit and PayPal choice data on the handler. It
 * then either asks about importing guest campaigns through FacebookHelpRunnable or calls success.
 * Error replies and unparsable JSON go to failed.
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

final class FacebookLoginThread extends MyThread {
    final BookHandler handler;
    /**
     * Form fields sent unchanged to performPostCall.
     */
    final HashMap postDataParams;
    /**
     * True on the first attempt. When the request fails, this chooses between a silent repeat and
     * the retry dialog.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * Kept so a retry can rebuild the request, and sent with the analytics events.
     */
    final String uid;
    final String name;
    final String email;
    final String token;

    FacebookLoginThread(BookHandler ctx, Object s, Object f, HashMap params, Boolean first, AppCompatActivity activityA, String uidA, String nameA, String emailA, String tokenA) {
        super(s, f);
        this.handler = ctx;
        this.postDataParams = params;
        this.firstCall = first;
        this.activity = activityA;
        this.uid = uidA;
        this.name = nameA;
        this.email = emailA;
        this.token = tokenA;
    }

    public void run() {
        String call_url = this.handler.url + "facebook_login";
        Object result = this.handler.performPostCall(call_url, this.postDataParams);
        // A non-String result means the request failed. A String that is not valid JSON ends up in
        // failed through the catch below.
        if (!(result instanceof String)) {
            // Only an attempt with firstCall false shows the retry dialog. An attempt made with
            // true hands over to loginWithFaceBook with false instead.
            if (!this.firstCall) {
                this.activity.runOnUiThread(new FacebookRetryRunnable(this));
                return;
            }
            this.handler.loginWithFaceBook(this.uid, this.name, this.email, this.token, this.activity, this.success, this.failed, false);
        } else {
            try {
                JSONObject res = new JSONObject((String) result);
                // Anything but status "ERROR", including no status at all, counts as a successful
                // login.
                if (res.optString("status") == null || !res.optString("status").equals("ERROR")) {
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("type", "Facebook");
                    eventValues.put("username", this.name);

                    AppsFlyerLib.getInstance().trackEvent(this.activity, "sign_in", eventValues);
                    // optLong gives 0 when the key is absent, so only a value of 1 sends the two
                    // registration events.
                    if (res.optLong("is_new_user") == 1) {
                        Map<String, Object> eventValuesRegister = new HashMap<String, Object>();
                        eventValuesRegister.put("type", "Facebook");
                        eventValuesRegister.put("email", email);
                        eventValuesRegister.put("social_id", uid);
                        AppsFlyerLib.getInstance().trackEvent(this.activity, "register_social", eventValuesRegister);

                        Map<String, Object> eventValuesCompleteRegistration = new HashMap<String, Object>();
                        eventValuesCompleteRegistration.put("af_registration_method", "facebook");
                        eventValuesCompleteRegistration.put("af_content_id", uid);
                        AppsFlyerLib.getInstance().trackEvent(this.activity, "af_complete_registration", eventValuesCompleteRegistration);
                    }

                    // getString throws JSONException for a missing session_id or credits, which
                    // reaches failed through the catch. Fields already assigned earlier in this
                    // block keep their new values.
                    this.handler.user_info.session_id = res.getString("session_id");
                    this.handler.current_data = new SRCurrentData(null, this.activity);
                    this.handler.current_data.credits = res.getString("credits");
                    this.handler.current_data.paypal_choices = new ArrayList<SRPaypalChoise>();
                    JSONArray pcho = res.optJSONArray("paypal_choices");
                    if (pcho != null) {
                        for (int i = 0; i < pcho.length(); i++) {
                            this.handler.current_data.paypal_choices.add(new SRPaypalChoise(pcho.optJSONObject(i), this.activity));
                        }
                    }
                    // handler.paypal_choices becomes its own list holding the same SRPaypalChoise
                    // objects, so adding or removing entries in one list leaves the other
                    // unchanged.
                    this.handler.credits = res.getString("credits");
                    this.handler.paypal_choices = new ArrayList<SRPaypalChoise>();
                    if (!(this.handler.current_data == null || this.handler.current_data.paypal_choices == null)) {
                        this.handler.paypal_choices.addAll(this.handler.current_data.paypal_choices);
                    }
                    this.handler.user_info.email = this.email;
                    this.handler.user_info.username = this.name;
                    String help = res.optString("help_text");
                    // optString gives "" for a missing key, so only a true value opens the help
                    // dialog. In that case success is called later by a dialog button, not here.
                    if (res.optString("contains_guests_campaigns_to_import").equals("true")) {
                        this.activity.runOnUiThread(new FacebookHelpRunnable(this, help));
                    } else if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(res);
                    }
                } else {
                    // An access-denied reply clears the session id and starts the app's login
                    // flow, and failed is still called just below.
                    if (res.optString("message").equals("Access denied!")) {
                        this.handler.user_info.session_id = "";
                        ((MyApp) this.activity.getApplication()).login(this.activity);
                    }
                    Exception e = new Exception(res.optString("message"));
                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                }
            } catch (JSONException jsonError) {
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(jsonError);
                }
            }
        }
    }
}
