// Stand-in for Play services' Api: the token naming an API that GoogleApiClient.Builder.addApi
// takes (Auth.GOOGLE_SIGN_IN_API), with the options type O it is configured with.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }
    }
}
