/*
 * Shows an incoming trade for the player to accept or reject. onCreate reads the trade JSON held
 * on the application object and builds two name lists, the requested items and the offered items,
 * each ending with a money line. trade_get_offer titles both lists with the other character's name
 * and binds each to its own table. btnConfirm and btnCancel send the TRADE_ID to the shared
 * BookHandler and close the screen on success. On failure the reject path leaves the screen open
 * with an alert, while the accept path closes it once the alert is dismissed.
 */
package com.selmenia.firegate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTradeAcceptController extends Helper {


    public TextView lblTitle1;
    public TextView lblTitle2;
    public TextView hpBtn;
    public ImageView btnConfirm;
    public ProgressBar progressBar;

    public ListView tblAttributes;
    public ListView tblOther;

    /**
     * Taken from the application object, so it must be set before this screen opens; onCreate
     * reads it without a null check.
     */
    public JSONObject trade_items;
    ArrayList<String> requestItems;
    ArrayList<String> offerItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_trade_accept_controller);

	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lblTitle1 = findViewById(R.id.lblTitle1);
        lblTitle2 = findViewById(R.id.lblTitle2);
        hpBtn = findViewById(R.id.hpBtn);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);
        btnConfirm = findViewById(R.id.btnMakeOffer);

        tblAttributes = findViewById(R.id.tblAttributes);
        tblOther = findViewById(R.id.tblOther);

        trade_items = ((MyApp) getApplication()).trade_items;
        // optJSONArray gives null when a key is missing or is not an array, and the loops below
        // are then skipped.
        JSONArray requestArray = trade_items.optJSONArray("REQUEST_ITEMS");
        JSONArray offerArray = trade_items.optJSONArray("OFFER_ITEMS");

        requestItems = new ArrayList<>();
        offerItems = new ArrayList<>();

        if(requestArray != null) {
            for (int i = 0; i < requestArray.length(); i++) {
                JSONObject item = requestArray.optJSONObject(i);
                if (item != null) {
                    // optString yields an empty name rather than null when ITEM_NAME is missing,
                    // so such an entry still adds a row.
                    String rName = item.optString("ITEM_NAME");
                    if (rName != null) {
                        requestItems.add(rName);
                    }
                }
            }
        }

        // The money line is always appended, even with no items, e.g. MONEY_NAME "Gold" and
        // REQUEST_MONEY "50" give "Gold: 50" as the last row.
        requestItems.add(String.format("%s: %s", trade_items.optString("MONEY_NAME"), trade_items.optString("REQUEST_MONEY")));

        if(offerArray != null) {
            for (int i = 0; i < offerArray.length(); i++) {
                JSONObject item = offerArray.optJSONObject(i);
                if (item != null) {
                    String oName = item.optString("ITEM_NAME");
                    if (oName != null) {
                        offerItems.add(oName);
                    }
                }
            }
        }

        // Same money line for the offer side, using OFFER_MONEY with the same MONEY_NAME.
        offerItems.add(String.format("%s: %s", trade_items.optString("MONEY_NAME"), trade_items.optString("OFFER_MONEY")));
        final Typeface gothic_bold = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        lblTitle2.setTypeface(gothic_bold);
        hpBtn.setTypeface(gothic_bold);
        lblTitle1.setTypeface(gothic_bold);

        trade_get_offer();
    }

    public void trade_get_offer() {

        // Both titles name the same CHARACTER_NAME: the first heads what that character wants, the
        // second what they give.
        lblTitle1.setText(String.format("%s is requesting", trade_items.optString("CHARACTER_NAME")));
        lblTitle2.setText(String.format("%s will give you", trade_items.optString("CHARACTER_NAME")));

        tblAttributesReloadData();
    }

    /**
     * Both tables use the same adapter class and cell layout; requestItems feed tblAttributes and
     * offerItems feed tblOther.
     */
    public void tblAttributesReloadData() {
        MainTradeAcceptAdapterOffer requestAdapter = new MainTradeAcceptAdapterOffer(this, R.layout.table_cell_trade_offer_accept, requestItems);
        tblAttributes.setAdapter(requestAdapter);

        MainTradeAcceptAdapterOffer offerAdapter = new MainTradeAcceptAdapterOffer(this, R.layout.table_cell_trade_offer_accept, offerItems);
        tblOther.setAdapter(offerAdapter);
    }

    /**
     * On success the screen closes; on failure only the progress bar hides and an alert shows the
     * exception message, so the player stays here and can try again or accept.
     */
    public void btnCancel(View view) {
        progressBar.setVisibility(View.VISIBLE);
        ((MyApp) getApplication()).getBookHandler().trade_reject_offer(trade_items.optString("TRADE_ID"), MainTradeAcceptController.this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object object) {
                MainTradeAcceptController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        finish();
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(Object object) {
                MainTradeAcceptController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // The alert is skipped if the screen is already finishing, since a dialog
                        // cannot be shown on an activity that is going away.
                        if (!isFinishing()) {
                            showAlert(((Exception)object).getMessage());
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Unlike a failed reject, a failed accept closes the screen when OK is pressed, with no
     * transition animation (0, 0).
     */
    public void btnConfirm(View view) {
        progressBar.setVisibility(View.VISIBLE);

        ((MyApp) getApplication()).getBookHandler().trade_accept_offer(trade_items.optString("TRADE_ID"), MainTradeAcceptController.this, new BookHandler.successCustomBlock() {
            @Override
            public void perform(Object object) {
              MainTradeAcceptController.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      progressBar.setVisibility(View.GONE);
                      finish();
                      overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                  }
              });
            }
        }, new BookHandler.failedCustomBlock() {
            @Override
            public void perform(Object object) {
                MainTradeAcceptController.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if(!isFinishing()) {
                            new AlertDialog.Builder(MainTradeAcceptController.this).setMessage(((Exception) object).getMessage()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }).show();
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * With back disabled, the two buttons are the only way to leave this screen.
     */
    @Override
    public void onBackPressed() {
        //do not allow this operation
    }
}
