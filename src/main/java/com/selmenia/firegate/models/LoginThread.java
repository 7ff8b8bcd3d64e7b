/*
 * Sends a username and password login to the login/auth endpoint and applies the reply to the
 * shared BookHandler. When the request fails and firstCall is true, the login is repeated through
 * handler.login; otherwise LoginRetryRunnable's dialog is posted to the UI thread. A good reply
 * records a sign_in event and stores session, credits, PayPal choices, username and password on
 * the handler. It then either opens LoginHelpRunnable's import question or calls success. Error
 * replies and JSON parse failures go to failed.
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

final class LoginThread extends MyThread {
    final BookHandler handler;
    final HashMap postDataParams;
    /**
     * True on the first attempt. When the request fails, this repeats the login silently instead
     * of showing the dialog.
     */
    final Boolean firstCall;
    final AppCompatActivity activity;
    /**
     * Kept so a retry can call handler.login with the same credentials. Both are copied to
     * user_info after a successful reply.
     */
    final String username;
    final String password;

    LoginThread(BookHandler ctx, Object s, Object f, HashMap params, Boolean first, AppCompatActivity activity, String _username, String _password) {
        super(s, f);
        this.handler = ctx;
        this.postDataParams = params;
        this.firstCall = first;
        this.activity = activity;
        this.username = _username;
        this.password = _password;
    }

    public void run() {
        String call_url = this.handler.url + "login/auth";
        Object result = handler.performPostCall(call_url, postDataParams);

        if (!(result instanceof String)) {
            if (!firstCall) {
                this.activity.runOnUiThread(new LoginRetryRunnable(this));
            }
            else {
                handler.login(this.username, this.password, this.activity, this.success, this.failed, false);
            }
        }
        else
        {
            try {
                JSONObject res = new JSONObject((String) result);

                // Only status "ERROR" takes this branch. Any other or missing status is handled as
                // a successful login.
                if (res.optString("status") != null && res.optString("status").equals("ERROR")) {
                    // Access denied also clears the stored session id and starts the app's login
                    // flow before failed is called.
                    if (res.optString("message").equals("Access denied!")) {
                        this.handler.user_info.session_id = "";

                        MyApp app = (MyApp) this.activity.getApplication();
                        app.login(this.activity);
                    }

                    Exception e = new Exception(res.optString("message"));

                    if (this.failed != null) {
                        ((BookHandler.failedCustomBlock) this.failed).perform(e);
                    }
                }
                else {
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("type", "Native");
                    // user_info.username is read before this reply is applied. The username for
                    // this login is stored into it further down.
                    eventValues.put("username", this.handler.user_info.username);
                    AppsFlyerLib.getInstance().trackEvent(this.activity, "sign_in", eventValues);

                    // If session_id or credits is missing, getString throws and failed receives
                    // the JSONException. Assignments already made in this block remain.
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

                    this.handler.credits = res.getString("credits");
                    // The handler gets a separate ArrayList holding the same SRPaypalChoise
                    // objects as current_data.paypal_choices.
                    this.handler.paypal_choices = new ArrayList<SRPaypalChoise>();

                    if (this.handler.current_data != null && this.handler.current_data.paypal_choices != null) {
                        this.handler.paypal_choices.addAll(this.handler.current_data.paypal_choices);
                    }

                    this.handler.user_info.username = username;
                    this.handler.user_info.password = password;

                    String help = res.optString("help_text");

                    // optString returns "" when the key is absent, so only a true value opens the
                    // help dialog. In that case success is called later by a dialog button.
                    if (res.optString("contains_guests_campaigns_to_import").equals("true")) {
                        this.activity.runOnUiThread(new LoginHelpRunnable(this, help));
                    }
                    else {
                        if (this.success != null) {
                            ((BookHandler.successCustomBlock) this.success).perform(res);
                        }
                    }
                }
            }
            catch (JSONException e){
                if (this.failed != null) {
                    ((BookHandler.failedCustomBlock) this.failed).perform(e);
                }
            }
        }

    }
}
