// Stand-in for Play services' Status: the (successful) result of GoogleSignInApi.revokeAccess.
package com.google.android.gms.common.api;

/**
 * Empty here; Play services' Status carries a status code and isSuccess().
 */
public final class Status implements Result {
}
