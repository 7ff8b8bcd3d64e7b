// Stand-in for the in-app billing library's PurchaseInfo: the store's raw purchase response
// (responseData, the receipt the app sends to its server) and its signature.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String responseData;
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
