// Stand-in for the Facebook SDK's LoginManager: no signed-in account is kept between sign-ins
// (each one comes from its own sign-in result), so logOut has nothing to forget.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
