/*
 * Shows two inventories side by side for a trade with one campaign character, and lets the user
 * mark items and an amount of money on each side before sending an offer. onCreate keeps the
 * campaign characters whose user_id is above -1 and picks the one at the application's
 * trade_index. trade_get_items then loads both inventories ("data1" and "data2") through the
 * BookHandler and, on the UI thread, resets the selection lists and money counters and builds the
 * two list adapters. The plus and minus handlers move money between the remaining and offered
 * counters and redraw through invalidate_gold. btnConfirm reads the flags back from the adapters,
 * writes each side as JSON text and sends both with trade_make_offer, then returns to
 * MainCharController with a confirmation message.
 */
package com.selmenia.firegate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.SRCharacterInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainTradeStoreController extends Helper  {

    /**
     * Adapter for the "data1" side, shown in tblAttributes; btnConfirm reads its itemsStatus, so
     * it must be set by tblAttributesReloadData before a confirm can work.
     */
    private MainTradeStoreAdapterOffer offerAdapter;
    private MainTradeStoreAdapterOffer requestAdapter;

    public ListView tblAttributes;
    public ListView tblOther;
    public TextView lblTitle;
    public TextView textOffer;

    public TextView lblGold1;
    public TextView lblGold2;
    public TextView txtGold1;
    public TextView txtGold2;
    public ImageView btnConfirm;

    public TextView hpBtn;

    /**
     * Selection flags that run parallel to the "items" arrays of data1 and data2: "0" is not
     * selected and "1" is selected, so index i matches item i of the response.
     */
    public ArrayList<String> items1;
    public ArrayList<String> items2;

    public JSONObject trade_items;

    ArrayList<SRCharacterInfo> chars;

    /**
     * For each side, goldN is the total money from the response, gold_offerN is the amount put
     * into the offer and gold_remainN is what is left. The handlers keep offer + remain equal to
     * the total: with gold1 = 10, three presses of plus give remain 7 and offer 3.
     */
    int gold1, gold2, gold_offer2, gold_offer1, gold_remain2, gold_remain1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_trade_store_controller);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN );

        hpBtn = findViewById(R.id.hpBtn);

        lblTitle = findViewById(R.id.lblTitle);
        textOffer = findViewById(R.id.textOffer);

        lblGold1 = findViewById(R.id.lblGold1);
        lblGold2 = findViewById(R.id.lblGold2);
        txtGold1 = findViewById(R.id.txtGold1);
        txtGold2 = findViewById(R.id.txtGold2);
        btnConfirm = findViewById(R.id.btnMakeOffer);

        Typeface gothic_bold = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");

        txtGold1.setTypeface(gothic_bold);
        txtGold2.setTypeface(gothic_bold);

        lblTitle.setTypeface(gothic_bold);
        textOffer.setTypeface(gothic_bold);
        hpBtn.setTypeface(gothic_bold);

        tblAttributes = findViewById(R.id.tblAttributes);
        tblOther = findViewById(R.id.tblOther);

        items1 = new ArrayList<String>();
        items2 = new ArrayList<String>();

        trade_items = null;
        gold1 = 0;
        gold2 = 0;

        gold_offer1 = 0;
        gold_offer2 = 0;
        gold_remain1 = 0;
        gold_remain2 = 0;

        chars = new ArrayList<>();

        // trade_index points into this filtered list, not into campaign_characters, because
        // characters with user_id of -1 or lower are skipped.
        if (((MyApp) this.getApplication()).getBookHandler().current_data != null && ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters != null) {
            for (SRCharacterInfo character : ((MyApp) this.getApplication()).getBookHandler().current_data.campaign_characters) {
                if (character.user_id > -1) {
                    chars.add(character);
                }
            }

            // An index past the filtered list, or the missing data in the outer else, closes the
            // screen at once instead of showing an empty trade.
            if (chars.size() > ((MyApp) this.getApplication()).trade_index) {
                SRCharacterInfo character = chars.get(((MyApp) this.getApplication()).trade_index);

                lblTitle.setText(String.format("%s's Inventory", character.character_name));

                trade_get_items();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
    }

    public void trade_get_items() {
        // Repeats the bounds check from onCreate, so the chars.get below never indexes past the
        // filtered list.
        if (chars.size() <= ((MyApp) this.getApplication()).trade_index){
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        SRCharacterInfo character = chars.get(((MyApp) this.getApplication()).trade_index);

        ((MyApp)this.getApplication()).getBookHandler().trade_get_items(character.character_id, this, new BookHandler.successCustomBlock() {
            public void perform(Object response) {
                // The response is handled through runOnUiThread so the views are only changed on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        trade_items = (JSONObject) response;

                        // A null response leaves nothing to trade, so the screen closes with the
                        // same slide animation used elsewhere.
                        if (trade_items == null) {
                            finish();
                            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

                            return;
                        }else{
                            if (items1 != null) {
                                items1 = null;
                            }

                            JSONObject data1 = trade_items.optJSONObject("data1");
                            JSONObject data2 = trade_items.optJSONObject("data2");

                            if (data1 != null && data2 != null) {
                                items1 = new ArrayList<>();

                                // One "0" is added per item, so every item starts out not
                                // selected, and the list length matches the item array the adapter
                                // is given.
                                for (int i = 0; i < data1.optJSONArray("items").length(); i++){
                                    items1.add("0");
                                }

                                if (items2 != null){
                                    items2 = null;
                                }

                                items2 = new ArrayList<>();

                                for (int i = 0; i < data2.optJSONArray("items").length(); i++){
                                    items2.add("0");
                                }

                                // Each reload clears both offers and sets the remaining amounts
                                // back to the full totals, so selections made earlier do not carry
                                // over.
                                gold_offer2 = gold_offer1 = 0;

                                if (data1.optString("money") == null) {
                                    gold_remain1 = gold1 = 0;
                                }else{
                                    // optInt gives 0 when "money" is missing or is not a number.
                                    gold_remain1 = gold1 = data1.optInt("money");
                                }

                                if (data2.optString("money") == null) {
                                    gold_remain2 = gold2 = 0;
                                }else{
                                    gold_remain2 = gold2 = data2.optInt("money");
                                }

                                // The amount is wrapped in a font tag that carries the gold color,
                                // so Html.fromHtml shows only the number in that color.
                                String gold1Spanned = String.format("%s ", getColoredSpanned(String.valueOf(gold1), ContextCompat.getColor(getApplicationContext(), R.color.colorGold)));
                                String gold2Spanned = String.format("%s ", getColoredSpanned(String.valueOf(gold2), ContextCompat.getColor(getApplicationContext(), R.color.colorGold)));

                                // The currency name from money_name is lower-cased, trimmed and
                                // then capitalized: " GOLD " becomes "Gold", which gives "Gold: "
                                // followed by the colored amount.
                                String gold_label1 = String.format(Locale.getDefault(), "%s: %s", StringUtils.capitalize(data1.optString("money_name").toLowerCase().trim()), gold1Spanned);
                                String gold_label2 = String.format(Locale.getDefault(), "%s: %s", StringUtils.capitalize(data2.optString("money_name").toLowerCase().trim()), gold2Spanned);

                                // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only
                                // from Android N, so older versions use the one-argument form.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    lblGold1.setText(Html.fromHtml(gold_label1, Html.FROM_HTML_MODE_LEGACY));
                                    lblGold2.setText(Html.fromHtml(gold_label2, Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    lblGold1.setText(Html.fromHtml(gold_label1));
                                    lblGold2.setText(Html.fromHtml(gold_label2));
                                }

                                txtGold1.setText("0");
                                txtGold2.setText("0");

                                // Runs after items1 and items2 are rebuilt, because the new
                                // adapters take those lists.
                                tblAttributesReloadData();
                            }
                        }
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            public void perform(Object error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        if (!isFinishing()) {
                            showAlert(((Exception) error).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Wraps text in a font tag. The color is the packed int from ContextCompat.getColor, written
     * out in decimal.
     */
    private String getColoredSpanned(String text, int color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Builds new adapters on every call, pairing each selection list with its item array.
     * trade_items must already be loaded, because it is read here without a null check.
     */
    public void tblAttributesReloadData() {
        JSONObject data1 = trade_items.optJSONObject("data1");
        JSONObject data2 = trade_items.optJSONObject("data2");
        if (data1 != null && data2 != null) {
            JSONArray items_response1 = data1.optJSONArray("items");
            JSONArray items_response2 = data2.optJSONArray("items");

            offerAdapter = new MainTradeStoreAdapterOffer(this, R.layout.table_cell_trade_offer, items1, items_response1);
            tblAttributes.setAdapter(offerAdapter);

            requestAdapter = new MainTradeStoreAdapterOffer(this, R.layout.table_cell_trade_request, items2, items_response2);
            tblOther.setAdapter(requestAdapter);
        }
    }
    
    /**
     * Redraws the two labels from the remaining counters and the two text fields from the offered
     * counters. Each plus and minus handler calls it after changing those counters.
     */
    public void invalidate_gold(){
        JSONObject data1 = trade_items.optJSONObject("data1");
        JSONObject data2 = trade_items.optJSONObject("data2");
        if (data1 != null && data2 != null) {
            String gold_left1 = String.format("%s ", getColoredSpanned(String.valueOf(gold_remain1), ContextCompat.getColor(getApplicationContext(), R.color.colorGold)));
            String gold_left2 = String.format("%s ", getColoredSpanned(String.valueOf(gold_remain2), ContextCompat.getColor(getApplicationContext(), R.color.colorGold)));

            String gold_label1 = String.format(Locale.getDefault(), "%s: %s", StringUtils.capitalize(data1.optString("money_name").toLowerCase().trim()), gold_left1);
            String gold_label2 = String.format(Locale.getDefault(), "%s: %s", StringUtils.capitalize(data2.optString("money_name").toLowerCase().trim()), gold_left2);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lblGold1.setText(Html.fromHtml(gold_label1, Html.FROM_HTML_MODE_LEGACY));
                lblGold2.setText(Html.fromHtml(gold_label2, Html.FROM_HTML_MODE_LEGACY));
            } else {
                lblGold1.setText(Html.fromHtml(gold_label1));
                lblGold2.setText(Html.fromHtml(gold_label2));
            }

            txtGold1.setText(String.format(Locale.getDefault(), "%d", gold_offer1));
            txtGold2.setText(String.format(Locale.getDefault(), "%d", gold_offer2));
        }
    }

    public void onPlus1(View view) {
        // Stops when nothing is left, so the offer can never be larger than gold1.
        if (gold_remain1 <= 0) return;

        gold_remain1--;
        gold_offer1++;

        invalidate_gold();
    }

    public void onMinus1(View view) {
        // Stops once the remaining amount is back at the total, so the offer can never drop below
        // zero.
        if (gold_remain1 >= gold1) return;

        gold_remain1++;
        gold_offer1--;

        invalidate_gold();
    }

    /**
     * Same limits as onPlus1 and onMinus1, applied to the second side's counters.
     */
    public void onPlus2(View view) {
        if (gold_remain2 <= 0) return;

        gold_remain2--;
        gold_offer2++;

        invalidate_gold();
    }

    public void onMinus2(View view) {
        if (gold_remain2 >= gold2) return;

        gold_remain2++;
        gold_offer2--;

        invalidate_gold();
    }

    public void btnConfirm(View view) {
        // Nothing to offer until the inventories have loaded.
        if (trade_items == null) return;
        JSONObject data1 = trade_items.optJSONObject("data1");
        JSONObject data2 = trade_items.optJSONObject("data2");
        if (data1 != null && data2 != null) {
            String item_string1, item_string2;

            // The adapters hold the flags the user toggled, so they replace the local lists before
            // the offer is written out.
            items1 = offerAdapter.itemsStatus;
            items2 = requestAdapter.itemsStatus;

            // Builds this side's JSON by hand: the offered money first, then the INVENTORY_ID of
            // each item flagged "1", each followed by a comma.
            item_string1 = String.format(Locale.getDefault(),"{ \"money\": %d, \"items\": [ ", gold_offer1);

            for (int i = 0; i < items1.size(); i++) {
                if (items1.get(i).equals("1")) {
                    item_string1 = String.format(Locale.getDefault(), "%s%d,", item_string1, data1.optJSONArray("items").optJSONObject(i).optLong("INVENTORY_ID"));
                }
            }
            // Removes the last character. With items selected this is the trailing comma, so "[
            // 12,15," becomes "[ 12,15" and then "[ 12,15] }". With none selected it is the space
            // after "[", which gives "[] }".
            item_string1 = item_string1.substring(0, item_string1.length() - 1);
            item_string1 = String.format(Locale.getDefault(), "%s] }", item_string1);

            item_string2 = String.format(Locale.getDefault(),"{ \"money\": %d, \"items\": [ ", gold_offer2);

            // Same construction for the second side, using gold_offer2 and the data2 items.
            for (int i = 0; i < items2.size(); i++) {
                if (items2.get(i).equals("1")) {
                    item_string2 = String.format(Locale.getDefault(), "%s%d,", item_string2, data2.optJSONArray("items").optJSONObject(i).optLong("INVENTORY_ID"));
                }
            }
            item_string2 = item_string2.substring(0, item_string2.length() - 1);
            item_string2 = String.format("%s] }", item_string2);

            // The trade partner is looked up again by trade_index when the offer is sent.
            SRCharacterInfo character = chars.get(((MyApp) this.getApplication()).trade_index);

            progressBar.setVisibility(View.VISIBLE);

            ((MyApp)this.getApplication()).getBookHandler().trade_make_offer(character.character_id, item_string1, item_string2, this, new BookHandler.successCustomBlock() {
                public void perform(Object response) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainCharController
                            // and removes the activities above it. The alert_message extra carries
                            // the confirmation text to it.
                            Intent mainIntent = new Intent(MainTradeStoreController.this, MainCharController.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            Bundle bundle = new Bundle();
                            bundle.putString("alert_message", "Your offer has been sent");

                            mainIntent.putExtras(bundle);

                            startActivity(mainIntent);
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {
                public void perform(Object error) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            if (!isFinishing()) {
                                showAlert(((Exception) error).getMessage());
                            }
                        }
                    });
                }
            }, true);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, and its OK button closes this screen with the slide
     * animation.
     */
    public void showAlertOffer(String txt) {
        AlertDialog alertDialog = new AlertDialog.Builder(MainTradeStoreController.this)
                .setMessage(txt)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

                    }
                })
                .show();
    }


    /**
     * The body is empty, so the back key does nothing here. The screen is left only through
     * btnCancel, charButton or one of the closing paths.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * btnCancel and charButton both close the screen with the slide animation, and neither sends
     * anything.
     */
    public void btnCancel(View view) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

    }

    public void charButton(View view) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
