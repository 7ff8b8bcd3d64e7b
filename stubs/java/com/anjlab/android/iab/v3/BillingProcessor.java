// Stand-in for the in-app billing library's BillingProcessor (anjlab iab v3). It answers "unpaid":
// the billing service is there and initialises (onBillingInitialized, posted on the main thread
// after construction), nothing is owned, and every purchase ends in onBillingError with
// BILLING_ERROR_PURCHASE_UNAVAILABLE (posted on the main thread). The stand-in never reports a
// purchase; only a test's own call of the handler can. release() drops all later callbacks.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** The error code every purchase ends in: no store can take the payment here. */
    public static final int BILLING_ERROR_PURCHASE_UNAVAILABLE = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        mainHandler.post(() -> {
            if (this.handler != null) {
                this.handler.onBillingInitialized();
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        // Always true on any device, while the library checks that the Play billing service can be
        // bound.
        return true;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>();
    }

    public boolean purchase(Activity activity, String productId) {
        mainHandler.post(() -> {
            if (handler != null) {
                handler.onBillingError(BILLING_ERROR_PURCHASE_UNAVAILABLE, null);
            }
        });
        return false;
    }

    /**
     * Never claims a result, while the library handles its own purchase request code and returns
     * true for it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
