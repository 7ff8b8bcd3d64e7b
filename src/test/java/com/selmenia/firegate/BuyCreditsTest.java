/*
 * Checks the credit shop screen: which products it lists, that confirming a pick without payment
 * adds nothing, and that a purchase reported to the billing handler adds the credits the server
 * grants. Also checks how the confirm button answers before billing is ready and with no row
 * picked. Every test starts as a fresh guest with 0 credits.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Buying credits on MainPaypalController: the billing stand-in answers unpaid; only the test reports a purchase. */
public class BuyCreditsTest extends GameScreens {

    @Before
    public void logInAsGuest() {
        playAsGuest();
    }

    private MainPaypalController shop() {
        return launch(MainPaypalController.class, new Intent());
    }

    /**
     * The credit count is read from the action button's text with the spaces trimmed.
     */
    private static String title(MainPaypalController shop) {
        return texts(shop.findViewById(R.id.actionBtn)).trim();
    }

    private void confirm(MainPaypalController shop, int row) {
        ListView list = shop.findViewById(R.id.tblAction);
        // Both billing readiness and the row must exist before the click, or getChildAt would
        // return nothing.
        waitFor(() -> shop.readyToPurchase && list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, 0);
        // Cleared so the later assertNull sees only dialogs opened by this confirm.
        ShadowAlertDialog.reset();
        shop.findViewById(R.id.btnConfirm).performClick();
        // Runs the work the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportedPurchaseAddsTheCreditsTheServerGrants() {
        MainPaypalController shop = shop();
        assertEquals("CREDITS: 0", title(shop));
        String texts = shown(shop);
        assertTrue(texts, texts.contains("Buy 5") && texts.contains("Buy 12") && texts.contains("Buy 100"));
        // Only credit products are offered, none of the other game actions.
        assertFalse(texts, texts.contains("Revive") || texts.contains("Invite") || texts.contains("Quit"));

        confirm(shop, 0); // the stand-in answers unpaid: no credits
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A new shop screen reloads the credit count, so 0 here comes from the server.
        assertEquals("CREDITS: 0", title(shop()));

        String receipt = "{\"orderId\":\"GPA.1\",\"productId\":\"firegate.credits5.android\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}";
        // Reflection reaches bp's private handler so the test can report the purchase itself. The
        // productId inside the receipt matches the product passed alongside it.
        BillingProcessor.IBillingHandler store = ReflectionHelpers.getField(shop.bp, "handler");
        store.onProductPurchased("firegate.credits5.android", new TransactionDetails(new PurchaseInfo(receipt, "")));
        alertShowing("Purchase successful. 5 credits have been added.");
        assertEquals("CREDITS: 5", title(shop()));
    }

    @Test
    public void theScreenAnswersBeforeBillingIsReadyAndWithoutAPick() {
        // Created only, not started, so the billing service has not answered yet.
        ActivityController<MainPaypalController> opening = Robolectric.buildActivity(MainPaypalController.class).create();
        MainPaypalController shop = opening.get();
        shop.findViewById(R.id.btnConfirm).performClick(); // before the billing service answered
        assertEquals(shop.getString(R.string.billing_not_initialized), ShadowToast.getTextOfLatestToast());
        opening.start().resume().visible();

        waitFor(() -> shop.readyToPurchase);
        ShadowAlertDialog.reset();
        shop.findViewById(R.id.btnConfirm).performClick();
        // Billing is ready but no row is picked, so confirming opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
