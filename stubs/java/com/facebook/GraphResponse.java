// Stand-in for the Facebook SDK's GraphResponse: the answer to a me-request, which does not fail.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }

    public FacebookRequestError getError() {
        return null;
    }
}
