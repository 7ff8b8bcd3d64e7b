// Stand-in for the Facebook SDK's FacebookRequestError: the type of GraphResponse.getError()
// (the stand-in's requests do not fail, so none is ever made).
package com.facebook;

public final class FacebookRequestError {

    private FacebookRequestError() {
    }
}
