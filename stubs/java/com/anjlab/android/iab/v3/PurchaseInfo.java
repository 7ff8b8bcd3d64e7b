// Stand-in for the in-app billing library's PurchaseInfo: the store's raw purchase response
// (responseData, the receipt the app sends to its server). The constructor takes the signature as
// the library's does; nothing reads it, so it is not kept.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String responseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
    }
}
