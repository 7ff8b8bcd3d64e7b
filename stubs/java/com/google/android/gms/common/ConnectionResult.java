// Stand-in for Play services' ConnectionResult: the SUCCESS code that GoogleApiAvailability answers
// and the parameter type of OnConnectionFailedListener (connections never fail here).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
