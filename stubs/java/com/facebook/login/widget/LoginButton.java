// Stand-in for the Facebook SDK's LoginButton: a Button that, when clicked (performClick), starts
// a sign-in request for result from its hosting Activity: an Intent with action
// CallbackManagerImpl.ACTION_SIGN_IN ("com.facebook.login.SIGN_IN") and the requested read
// permissions in the extra "permissions", request code CallbackManagerImpl.SIGN_IN_REQUEST_CODE.
// registerCallback gives the CallbackManager the callback that the result is turned into.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private ArrayList<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(callback);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            // The library raises FacebookException when no Activity is found, but this stub throws
            // IllegalStateException.
            throw new IllegalStateException("LoginButton is not hosted by an Activity");
        }
        Intent request = new Intent(CallbackManagerImpl.ACTION_SIGN_IN)
                .putStringArrayListExtra("permissions", readPermissions);
        ((Activity) context).startActivityForResult(request, CallbackManagerImpl.SIGN_IN_REQUEST_CODE);
        return true;
    }
}
