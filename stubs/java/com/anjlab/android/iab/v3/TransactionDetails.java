// Stand-in for the in-app billing library's TransactionDetails: the details of a purchase, as the
// app's onProductPurchased handler reads them (purchaseInfo.responseData). The stand-in
// BillingProcessor never makes one; a test builds one to call the app's handler itself.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
