// Stand-in for the Facebook SDK's AccessToken: the token string of one sign-in, together with the
// account it was issued for (user id, name, e-mail as the sign-in result gave them; name and
// e-mail may be null), which GraphRequest's me-request answers.
package com.facebook;

public final class AccessToken {

    private final String token;
    final String userId;
    final String name;
    final String email;

    AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }
}
