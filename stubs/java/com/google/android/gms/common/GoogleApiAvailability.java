// Stand-in for Play services' GoogleApiAvailability: the services the stand-ins provide are always
// there, so the answer is ConnectionResult.SUCCESS and there is no error to resolve or notify.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS; Play services checks the services installed on the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void showErrorNotification(Context context, int errorCode) {
    }
}
