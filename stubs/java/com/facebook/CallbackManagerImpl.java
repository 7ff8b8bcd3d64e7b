// Stand-in for the Facebook SDK's CallbackManager implementation: the sign-in screen is whatever
// answers LoginButton's request Intent (action ACTION_SIGN_IN, request code SIGN_IN_REQUEST_CODE).
// Its result comes back through onActivityResult: RESULT_OK with the extras EXTRA_ACCESS_TOKEN and
// EXTRA_USER_ID (EXTRA_NAME and EXTRA_EMAIL optional) becomes onSuccess with that account's token;
// any other result for that request code becomes onCancel. Other request codes are not claimed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {

    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    /**
     * The library's login request code is 0xface, so this stub's code differs.
     */
    public static final int SIGN_IN_REQUEST_CODE = 0xFB01;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private FacebookCallback<LoginResult> callback;

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SIGN_IN_REQUEST_CODE || callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token, userId,
                    data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL))));
        } else {
            // Failed or incomplete results also end in onCancel. The library reports failures
            // through onError, which this stub never calls.
            callback.onCancel();
        }
        return true;
    }
}
