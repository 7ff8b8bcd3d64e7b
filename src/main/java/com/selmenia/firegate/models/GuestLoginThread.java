/*
 * Sends the guest sign-in request to the guest_login endpoint and stores the reply on the shared
 * BookHandler. When the request fails and firstCall is true, the call is repeated through
 * handler.loginGuest; otherwise GuestRetryRunnable's dialog opens on the UI thread. A good reply
 * records a sign_in event and sets the session id, credits, PayPal choices and the username the
 * server returned. It then calls success. Error replies and unparsable JSON go to failed.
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

final class GuestLoginThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * Sent as guestId in the sign_in event. The request body itself comes from postDataParams.
     */
    final String deviceToken;

    GuestLoginThread(BookHandler ctx, Object s, Object f, HashMap params, Boolean first, AppCompatActivity activityA, String deviceTokenA) {
        super(s, f);
        this.handler = ctx;
        this.postDataParams = params;
        this.firstCall = first;
        this.activity = activityA;
        this.deviceToken = deviceTokenA;
    }

    public void run() {
        Object result = this.handler.performPostCall(this.handler.url + "guest_login", this.postDataParams);
        // Any non-String result counts as a failed request. With firstCall false the user is asked
        // to retry; with true the call is made again at once with false.
        if (!(result instanceof String)) {
            if (!this.firstCall) {
                this.activity.runOnUiThread(new GuestRetryRunnable(this));
                return;
            }
            this.handler.loginGuest(this.activity, this.success, this.failed, false);
        } else {
            try {
                JSONObject res = new JSONObject((String) result);
                // Only status "ERROR" takes the failure path below. A missing status counts as
                // success.
                if (res.optString("status") == null || !res.optString("status").equals("ERROR")) {
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("type", "Guest");
                    eventValues.put("guestId", this.deviceToken);

                    AppsFlyerLib.getInstance().trackEvent(this.activity, "sign_in", eventValues);

                    // A missing session_id, credits or username makes getString throw, and failed
                    // receives the JSONException. Assignments made earlier in this block have
                    // already taken effect.
                    this.handler.user_info.session_id = res.getString("session_id");
                    this.handler.current_data = new SRCurrentData(null, this.activity);
                    this.handler.current_data.credits = res.getString("credits");
                    this.handler.current_data.paypal_choices = new ArrayList();
                    JSONArray pcho = res.optJSONArray("paypal_choices");
                    if (pcho != null) {
                        for (int i = 0; i < pcho.length(); i++) {
                            this.handler.current_data.paypal_choices.add(new SRPaypalChoise(pcho.optJSONObject(i), this.activity));
                        }
                    }
                    this.handler.credits = res.getString("credits");
                    this.handler.paypal_choices = new ArrayList();
                    if (!(this.handler.current_data == null || this.handler.current_data.paypal_choices == null)) {
                        this.handler.paypal_choices.addAll(this.handler.current_data.paypal_choices);
                    }
                    // Unlike the other logins, the username comes from the server reply rather
                    // than from local input.
                    this.handler.user_info.username = res.getString("username");
                    if (this.success != null) {
                        ((BookHandler.successCustomBlock) this.success).perform(res);
                        return;
                    }
                    return;
                }
                // Access denied clears the session id and starts the app's login flow. failed is
                // still called afterwards with the message.
                if (res.optString("message").equals("Access denied!")) {
                    this.handler.user_info.session_id = "";
                    ((MyApp) this.activity.getApplication()).login(this.activity);
                }
                Exception e = new Exception(res.optString("message"));
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            } catch (JSONException jsonError) {
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(jsonError);
                }
            }
        }
    }
}
