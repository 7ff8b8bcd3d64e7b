/*
 * Lets the user pick a credit package and buy it through the Google Play billing library, showing
 * the current credit balance on the action button. onCreate seeds the shared book handler's
 * current_data from its credits and choices if none exists, then lists the choices without the
 * first two and the last. A row tap records the position in both this activity and the adapter.
 * confirmButton buys only once billing has initialized and a row is chosen, mapping the row back
 * to its choice. Purchase outcomes are reported to AppsFlyer, and a completed purchase's receipt
 * is passed to sendReceipt.
 */
package com.selmenia.firegate;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.models.SRCurrentData;
import com.selmenia.firegate.models.SRPaypalChoise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainPaypalController extends Helper {


    /**
     * -1 means nothing chosen; otherwise it is a position in the filtered list, not in
     * paypal_choices, which is why confirmButton adds 2.
     */
    public int action_index;
    private PaypalChoiceAdapter adapter;
    ListView lvMain;
    public ImageView btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_paypal_controller);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Init default values
        action_index = -1;

        Button actionButton = (Button) findViewById(R.id.actionBtn);
        btnConfirm = (ImageView)findViewById(R.id.btnConfirm);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorGold),
                PorterDuff.Mode.SRC_IN);

        assert actionButton != null;

        // current_data is created only when absent, so on later visits the credits and choices
        // already held there are kept rather than copied again.
        if ( ((MyApp)getApplication()).getBookHandler().current_data  == null) {
            ((MyApp)getApplication()).getBookHandler().current_data = new SRCurrentData(null, this);

            ((MyApp)getApplication()).getBookHandler().current_data.credits =  ((MyApp)getApplication()).getBookHandler().credits;

            // Set static paypal_choices
            ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.addAll(((MyApp)getApplication()).getBookHandler().paypal_choices);
        }

        // Falls back to "0" when there is no data or no credits, giving " CREDITS: 0"; a balance
        // of 150 shows as " CREDITS: 150".
        String title = "0";
        if (((MyApp)getApplication()).getBookHandler().current_data  != null && ((MyApp)getApplication()).getBookHandler().current_data.credits != null)

            title = ((MyApp)getApplication()).getBookHandler().current_data.credits;

        title = String.format(" CREDITS: %s", title);
        actionButton.setText(title);

        lvMain = (ListView) findViewById(R.id.tblAction);
        ArrayList<SRPaypalChoise> res = new ArrayList<>();

        // Skip the first two choices and the last one
        if (((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.size() > 2) {
            for (int i = 0 ; i < ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.size() ; i ++ ) {

                // With six choices (indices 0 to 5) the list gets indices 2, 3 and 4; with exactly
                // three, index 2 is also the last, so the list is empty, as it is for two or
                // fewer.
                if (i >= 2 && i != ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.size() - 1) {
                    res.add(((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.get(i));
                }
            }
        }

        adapter = new PaypalChoiceAdapter(this, R.layout.table_cell_main_paypal, res);
        lvMain.setAdapter(adapter);

        // The adapter keeps its own copy of the position to draw the chosen row, and
        // notifyDataSetChanged redraws every row with the new choice.
        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                btnConfirm.setSelected(true);
                adapter.action_index = position;
                action_index = position;
                adapter.notifyDataSetChanged();
            }
        });


        //InAppPurchase setup
        if(!BillingProcessor.isIabServiceAvailable(this)) {
            // This only warns: the billing processor is still created, and purchases stay blocked
            // until onBillingInitialized runs.
            showToast(getString(R.string.billing_service_unavailable));
        }
        // The callbacks below run after the billing library acts, and set the state confirmButton
        // and sendReceipt rely on.
        bp = new BillingProcessor(this, LICENSE_KEY, "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Map<String, Object> eventValue = new HashMap<>();
                // char_id is sent as a decimal string formatted with the device locale.
                eventValue.put("char_id", String.format(Locale.getDefault(), "%d", ((MyApp)getApplication()).getBookHandler().char_id));
                eventValue.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);
                eventValue.put("product_id", productId);
                AppsFlyerLib.getInstance().trackEvent(MainPaypalController.this, "in_app_complete_transaction", eventValue);

                // The raw purchase response data is both logged as an analytics event and handed
                // with the product id to sendReceipt.
                String receipt = details.purchaseInfo.responseData;
                Map<String, Object> getReceipt = new HashMap<>();
                getReceipt.put("char_id", String.format(Locale.getDefault(), "%d", ((MyApp)getApplication()).getBookHandler().char_id));
                getReceipt.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);
                getReceipt.put("receipt", receipt);
                AppsFlyerLib.getInstance().trackEvent(MainPaypalController.this, "in_app_get_receipt", getReceipt);

                sendReceipt(receipt, productId);
            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // The failure event carries only the character and campaign; the error code and
                // throwable are not reported.
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("char_id", String.format(Locale.getDefault(), "%d", ((MyApp)getApplication()).getBookHandler().char_id));
                eventValue.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);
                AppsFlyerLib.getInstance().trackEvent(MainPaypalController.this, "in_app_failed_transaction", eventValue);
            }
            @Override
            public void onBillingInitialized() {
                // This flag is what lets confirmButton start a purchase.
                readyToPurchase = true;
            }
            @Override
            public void onPurchaseHistoryRestored() {
                // Restored purchases are only logged here; nothing is credited.
                for (String sku : bp.listOwnedProducts())
                    Log.d("iabv3", "Owned Managed Product: " + sku);
            }
        });
    }

    /**
     * The only exit from this screen, since back is disabled below.
     */
    public void actionButton(View view) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void confirmButton(View view) {

        // Billing readiness is checked before the selection, so an early tap always shows this
        // message even with no row chosen.
        if(!readyToPurchase) {
            showToast(getString(R.string.billing_not_initialized));
            return;
        }

        // Nothing selected
        if (action_index == -1)
            return;

        // Adding 2 undoes the filter: row 0 is choice 2, so tapping the second row (position 1)
        // buys choice 3.
        SRPaypalChoise filtered_choise_by_credits = ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.get(action_index + 2);

        // An empty itunes_id means the choice cannot be bought; otherwise ".android" is appended
        // to form the Play product id, so an id X is bought as "X.android".
        if (!filtered_choise_by_credits.itunes_id.equals(""))
            bp.purchase(this, filtered_choise_by_credits.itunes_id + ".android" );
        else
            showAlert(getString(R.string.cannot_make_purchase));

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // The billing connection is released before the activity is torn down.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results go to the billing processor first; only results it does not handle
        // reach the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
