/*
 * An Android screen that lists the actions open to the current character on the active page and
 * submits the chosen one. A one-second handler loop calls getState, which refreshes the time label
 * and then display_self. display_self reads the shared book handler state (dead, completed, open
 * choices or encounter), sets which views are visible and calls reloadTable to rebuild the list
 * rows. Tapping a row stores action_index. Ability rows jump straight to the target screen, while
 * confirmButton acts on other selections through asynchronous book handler calls whose callbacks
 * return to the UI thread. Purchase library callbacks send analytics events and forward receipts.
 */
package com.selmenia.firegate;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.SRAbility;
import com.selmenia.firegate.models.SRCharacterInfo;
import com.selmenia.firegate.models.SRPageInfo;
import com.selmenia.firegate.models.SRPaypalChoise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the billing handler passed to the BillingProcessor created in onCreate, so
 * the purchase library calls back into the on... methods below.
 */
public class MainActionController extends Helper implements BillingProcessor.IBillingHandler {
    /**
     * This handler is static, so every instance of this screen shares it. onCreate replaces it,
     * and onDestroy sets it to null, which is what stops the refresh runnable from posting itself
     * again.
     */
    static Handler timer = new Handler();
    public Button actionBtn;
    public RelativeLayout buttonAbilityView;
    public TextView txtChoice;
    public TextView txtHelp;
    public TextView timeLabel;
    public TextView txtDefeated;
    public ImageView btnLastPage;
    public ImageView btnConfirm;
    public TextView textForDisable;
    public Button buttonAbility;
    /**
     * The adapter is created on the first reloadTable call and reused after that. Its own
     * action_index mirrors the one here so the list can highlight the selected row.
     */
    private MainActionAdapter adapter;
    ListView tblAction;
    /**
     * These are the rows shown in the list. Depending on state they are JSONObject choices
     * followed by SRAbility entries, or SRPaypalChoise entries when the character is dead.
     * Positions in this list are the indices stored in action_index.
     */
    private ArrayList<Object> activities;
    /**
     * This is the selected row position, where -1 means nothing is selected. confirmButton uses it
     * to index either the choices JSON array or paypal_choices, and the paths that close the
     * screen after acting mostly reset it to -1.
     */
    int action_index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities = new ArrayList<Object>();

        setContentView(R.layout.main_action_controller);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This replaces the static handler, which onDestroy of an earlier instance may have set to
        // null.
        timer = new Handler();
        progressBar = findViewById(R.id.progressBar);
        // This tints the indeterminate drawable gold. progressBar is an inherited field, and it is
        // assigned here before any asynchronous call can show it.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);
        textForDisable = findViewById(R.id.textForDisable);
        buttonAbilityView = findViewById(R.id.buttonAbilityView);
        txtChoice = findViewById(R.id.txtChoice);
        txtDefeated = findViewById(R.id.txtDefeated);
        txtHelp = findViewById(R.id.txtHelp);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnLastPage = findViewById(R.id.btnLastPage);
        timeLabel = findViewById(R.id.timeLabel);
        actionBtn = findViewById(R.id.actionBtn);
        tblAction = findViewById(R.id.tblAction);
        buttonAbility = findViewById(R.id.buttonAbility);

        Typeface gothic_bold = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        actionBtn.setTypeface(gothic_bold);
        timeLabel.setTypeface(gothic_bold);
        txtDefeated.setTypeface(gothic_bold);
        buttonAbility.setTypeface(gothic_bold);

        // Only the background drawable differs between tablet and phone. The padding is the same
        // in both branches, with extra space on the right.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            buttonAbility.setBackgroundResource(R.drawable.button_ability_tablet);
            buttonAbility.setPadding(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
        } else {
            buttonAbility.setBackgroundResource(R.drawable.button_ability);
            buttonAbility.setPadding(dpToPx(5), dpToPx(5), dpToPx(10), dpToPx(5));
        }

        // Selecting a row only records it, and the action runs when confirm is pressed. The
        // exception is ability rows, which leave at once for the target screen.
        tblAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                btnConfirm.setSelected(true);
                // Both copies of the index are updated so the adapter redraws the highlight and
                // confirmButton sees the same position.
                adapter.action_index = position;
                action_index = position;
                adapter.notifyDataSetChanged();
                // The bounds check and the instanceof test keep JSON choice rows and paid-choice
                // rows on this screen. Only a living character's ability row opens the target
                // screen, carrying the ability's name, prefix, description and id as extras.
                if (!((MyApp) getApplication()).getBookHandler().character_attributes.dead &&
                        action_index < activities.size() &&
                        activities.get(action_index) instanceof SRAbility) {
                    SRAbility ability = (SRAbility) activities.get(action_index);
                    Intent intent = new Intent(MainActionController.this, MainTargetController.class);
                    Bundle extras = new Bundle();
                    extras.putString("ABILITY_NAME", ability.ABILITY_NAME);
                    extras.putString("ABILITY_PREFIX", ability.ABILITY_PREFIX);
                    extras.putString("DESCRIPTION", ability.DESCRIPTION);
                    extras.putLong("ABILITY_ID", ability.ABILITY_ID);

                    intent.putExtras(extras);
                    startActivity(intent);
                    MainActionController.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // The screen finishes after launching the target screen, so it does not stay
                    // on the back stack.
                    finish();
                }
            }
        });

        // A zero delay runs the first refresh on the next pass of the main loop, so the labels
        // fill in before the first one-second wait.
        timer.postDelayed(runnable, 0);

        // This only shows a message. The billing processor below is still created whether or not
        // the service is present.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        // Billing callbacks can arrive after this point. onBillingInitialized then sets
        // readyToPurchase.
        bp = new BillingProcessor(this, LICENSE_KEY, "YOUR_MERCHANT_ID", this);
    }



    // Refreshes the state once per second while the timer is alive
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getState();
            // The handler is checked on every tick because onDestroy sets the static field to
            // null. Once it is null, the loop ends after the current run.
            if (timer != null)
                timer.postDelayed(this, 1000);
        }
    };

    /**
     * The finished transaction and then the raw receipt are recorded as two separate analytics
     * events, keyed by character and campaign. The receipt and product id are then handed to
     * sendReceipt.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        //iap
        Map<String, Object> completeTransaction = new HashMap<String, Object>();
        // The character id is formatted as a decimal string using the device locale.
        completeTransaction.put("char_id", String.format(Locale.getDefault(),"%d", ((MyApp)getApplication()).getBookHandler().char_id));
        completeTransaction.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);
        completeTransaction.put("product_id", productId);
        AppsFlyerLib.getInstance().trackEvent(this, "in_app_complete_transaction", completeTransaction);

        // responseData is the purchase data reported by the billing library. It is both logged as
        // an event and passed on to sendReceipt.
        String receipt = details.purchaseInfo.responseData;
        Map<String, Object> getReceipt = new HashMap<String, Object>();
        getReceipt.put("char_id", String.format(Locale.getDefault(),"%d", ((MyApp)getApplication()).getBookHandler().char_id));
        getReceipt.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);
        getReceipt.put("receipt", receipt);
        AppsFlyerLib.getInstance().trackEvent(this, "in_app_get_receipt", getReceipt);
        sendReceipt(receipt, productId);
    }

        /**
         * Only an analytics event is sent. The error code and throwable are not used, and nothing
         * is shown to the player.
         */
        @Override
    public void onBillingError(int errorCode, Throwable error) {
        //iap
        Map<String, Object> billingError = new HashMap<String, Object>();
        billingError.put("char_id", String.format(Locale.getDefault(),"%d", ((MyApp)getApplication()).getBookHandler().char_id));
        billingError.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);
        AppsFlyerLib.getInstance().trackEvent(this, "in_app_failed_transaction", billingError);
    }
    @Override
    public void onBillingInitialized() {
        readyToPurchase = true;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // This only writes the owned product ids to the debug log.
        for (String sku : bp.listOwnedProducts())
            Log.d("iabv3", "Owned Managed Product: " + sku);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first. Only results it does not handle reach the
        // normal activity handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This converts density-independent pixels to physical pixels, adding 0.5 before the cast so
     * the value rounds to nearest instead of truncating. For example, 5 dp at density 1.5 gives
     * 7.5 + 0.5 = 8.0, which is 8 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5);
    }

    /**
     * display_self calls this on each refresh to rebuild the rows from book handler state, then
     * either creates the adapter or hands it the new list. A dead character gets paid-choice rows
     * and a completed page gets none. Otherwise, choices and abilities are listed only when there
     * are choices or an unfinished encounter.
     */
    void reloadTable() {
        Boolean is_completed = ((MyApp) getApplication()).getBookHandler().CheckIsCompleted();
        if (((MyApp) getApplication()).getBookHandler().character_attributes.dead) {
            activities = new ArrayList<Object>();
            // Both current_data and paypal_choices are checked first, so a dead character with no
            // paid choices gets an empty list.
            if (((MyApp) getApplication()).getBookHandler().current_data != null && ((MyApp) getApplication()).getBookHandler().current_data.paypal_choices != null) {
                for (SRPaypalChoise choice : ((MyApp) getApplication()).getBookHandler().current_data.paypal_choices) {
                    String credits = ((MyApp) getApplication()).getBookHandler().current_data.credits;
                    // For example, a credits value of "7" produces "credits: 7".
                    String creditsString = String.format("credits: %s", credits);
                    // Only the first "[c]" is replaced, and choice.text is changed in place on the
                    // shared model. On later refreshes the placeholder is already gone, so the
                    // credits text is written once.
                    choice.text = choice.text.replaceFirst("\\[c\\]", creditsString);
                    activities.add(choice);
                }
            }
        } else if( is_completed ) {
            activities = new ArrayList<Object>();
        } else if(!is_completed) {
            // optJSONArray returns null when the "choices" key is missing or is not an array,
            // which is why array is tested for null below.
            JSONArray array = ((MyApp)getApplication()).getBookHandler().current_data.choices.optJSONArray("choices");
            // An unfinished encounter shows the list even when there are no choices, in which case
            // it holds only the abilities.
            if( (array != null && array.length() > 0) || (((MyApp)getApplication()).getBookHandler().current_data.encounter && !((MyApp)getApplication()).getBookHandler().current_data.encounter_completed) ) {
                activities = new ArrayList<Object>();
                if (array != null) {
                    for(int i=0;i<array.length();i++) {
                        activities.add(array.optJSONObject(i));
                    }
                }

                // Abilities are appended after the JSON choices, so positions below the choices
                // array length are choices and the rest are abilities. The click handler and
                // confirmButton both rely on this order. For example, 3 choices and 2 abilities
                // give choice rows at 0 to 2 and ability rows at 3 and 4.
                for(SRAbility ability: ((MyApp) getApplication()).getBookHandler().current_data.abilities) {
                    activities.add(ability);
                }
            } else {
                activities = new ArrayList<Object>();
            }
        } else {
            activities = new ArrayList<Object>();
        }

        // The range check that resets action_index to -1 runs only when the adapter is first
        // built. Later refreshes pass the new list to updateAdapter without touching the
        // selection.
        if( tblAction.getAdapter() == null ) {
            adapter = new MainActionAdapter(this, R.layout.table_cell_main_action, activities, ((MyApp)getApplication()).getBookHandler().char_name);
            if( activities.size() <= action_index )
                action_index = -1;
            adapter.action_index = action_index;
            tblAction.setAdapter(adapter);
        } else {
            adapter.updateAdapter(activities);
        }
    }

    /**
     * Nothing happens when character_attributes is null. Otherwise, the action-point count sets
     * the confirm button, the waiting message and the ability button. Then the dead, completed or
     * open-choice state decides which of the list, choice text, help text and defeated label are
     * visible.
     */
    public void display_self() {
        if( ((MyApp)getApplication()).getBookHandler().character_attributes != null ) {
            // Zero action points only lock the screen for a living character. A dead character
            // with zero points still reaches the enabled branch, so paid choices can be confirmed.
            if( ((MyApp)getApplication()).getBookHandler().character_attributes.action_points == 0 && !((MyApp)getApplication()).getBookHandler().character_attributes.dead ) {
                btnConfirm.setEnabled(false);
                textForDisable.setVisibility(View.VISIBLE);
                buttonAbility.setVisibility(View.GONE);
                String charsStr = "";
                if(((MyApp)getApplication()).getBookHandler().current_data != null && ((MyApp)getApplication()).getBookHandler().current_data.campaign_characters != null) {

                    ArrayList<SRCharacterInfo> chars = ((MyApp)getApplication()).getBookHandler().current_data.campaign_characters;
                    for (SRCharacterInfo character : chars) {
                        // This builds a comma-separated list of characters who still have action
                        // points and count towards the maximum. For example, A with 2 points, B
                        // with 0 and C with 1, all counting, give "A, C". When none match, the
                        // name part of the message is empty.
                        if (character.action_points > 0 && character.count_towards_max == 1) {
                            if (charsStr.equals("")) {
                                charsStr = String.format("%s%s", charsStr, character.character_name);
                            } else {
                                charsStr = String.format("%s, %s", charsStr, character.character_name);
                            }
                        }
                    }

                }
                    // The remaining time comes from get_time_string, so the message is rebuilt
                    // with each one-second refresh.
                    textForDisable.setText(String.format("You have zero action points. Waiting for %s to take an action. Time left until action round expires: %s", charsStr, ((MyApp) getApplication()).getBookHandler().get_time_string()));
            } else {

                btnConfirm.setEnabled(true);
                textForDisable.setVisibility(View.INVISIBLE);

                if( !((MyApp)getApplication()).getBookHandler().character_attributes.dead ) {
                    // Only the first entry of abilitiesWithButtons is offered. Its prefix and
                    // name, joined by a space, become the button label, and onButtonAbility uses
                    // the same first entry.
                    if (((MyApp)getApplication()).getBookHandler().current_data != null  && ((MyApp) getApplication()).getBookHandler().current_data.abilitiesWithButtons != null && ((MyApp) getApplication()).getBookHandler().current_data.abilitiesWithButtons.size() > 0) {
                        String abilityText = String.format("%s %s", ((MyApp) getApplication()).getBookHandler().current_data.abilitiesWithButtons.get(0).ABILITY_PREFIX, ((MyApp) getApplication()).getBookHandler().current_data.abilitiesWithButtons.get(0).ABILITY_NAME);
                        buttonAbility.setText(abilityText);
                        buttonAbility.setVisibility(View.VISIBLE);
                    } else {
                        buttonAbility.setVisibility(View.INVISIBLE);
                    }
                } else {
                    buttonAbility.setVisibility(View.INVISIBLE);
                }
            }

            Boolean is_completed = ((MyApp) getApplication()).getBookHandler().CheckIsCompleted();

            // Death is checked before completion, so a dead character gets the paid-choice list
            // even on a completed page. The completed branch replaces the list with the page's
            // choice label and help text, and swaps the confirm button for the last-page button.
            if( ((MyApp)getApplication()).getBookHandler().character_attributes.dead) {
                tblAction.setVisibility(View.VISIBLE);
                txtDefeated.setVisibility(View.VISIBLE);
                txtHelp.setVisibility(View.GONE);
                reloadTable();

            } else if( is_completed ) {
                tblAction.setVisibility(View.INVISIBLE);
                txtChoice.setVisibility(View.VISIBLE);
                txtHelp.setVisibility(View.VISIBLE);
                btnConfirm.setVisibility(View.INVISIBLE);
                btnLastPage.setVisibility(View.VISIBLE);
                txtDefeated.setVisibility(View.GONE);
                txtChoice.setText(((MyApp)getApplication()).getBookHandler().current_page.CHOICE_LABEL_TEXT);
                txtHelp.setText(((MyApp)getApplication()).getBookHandler().current_data.choice_help_text);

            } else if( !is_completed ) {
                btnConfirm.setVisibility(View.VISIBLE);
                btnLastPage.setVisibility(View.INVISIBLE);

                JSONArray array = null;
                boolean encounter = false;
                boolean encounterCompleted = false;
                // Each link of the chain is null-checked here, so a missing current_data or
                // choices leaves array null and falls through to the no-choices message.
                if( ((MyApp)getApplication()).getBookHandler().current_data != null && ((MyApp)getApplication()).getBookHandler().current_data.choices != null && ((MyApp)getApplication()).getBookHandler().current_data.choices.optJSONArray("choices") != null)
                    array = ((MyApp)getApplication()).getBookHandler().current_data.choices.optJSONArray("choices");
                // encounter is compared with null, so it is a boxed Boolean. Reading it only when
                // it is non-null avoids unboxing a null.
                if( ((MyApp)getApplication()).getBookHandler().current_data != null && ((MyApp)getApplication()).getBookHandler().current_data.encounter != null ) {
                    encounter = ((MyApp)getApplication()).getBookHandler().current_data.encounter;
                    encounterCompleted = ((MyApp)getApplication()).getBookHandler().current_data.encounter_completed;
                }
                // This is the same test reloadTable uses to decide whether to list rows, so the
                // visible list and its contents agree.
                if( (array != null && array.length() > 0) || (encounter && !encounterCompleted) ) {
                    tblAction.setVisibility(View.VISIBLE);
                    txtChoice.setVisibility(View.GONE);
                    txtDefeated.setVisibility(View.GONE);
                    txtHelp.setVisibility(View.GONE);
                    reloadTable();
                } else {
                    tblAction.setVisibility(View.INVISIBLE);
                    txtChoice.setVisibility(View.VISIBLE);
                    txtDefeated.setVisibility(View.GONE);
                    txtHelp.setVisibility(View.GONE);
                    txtChoice.setText(R.string.no_choises);

                }
            }
        }
    }



    /**
     * This is the entry point of the one-second loop. It does nothing until the book handler has
     * character attributes, so the screen can open before that data is loaded.
     */
    public void getState() {
        if( ((MyApp)getApplication()).getBookHandler().character_attributes != null ) {
            timeLabel.setText(((MyApp)getApplication()).getBookHandler().get_time_string());
            display_self();
        }
    }

    /**
     * This closes the screen without acting, using a slide animation.
     */
    public void actionButton(View view) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

    }

    /**
     * This clears the selection and sets need_redraw on the shared application object before
     * closing.
     */
    public void lastPageButton(View view) {
        action_index = -1;
        ((MyApp)getApplication()).need_redraw = true;
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * This acts on the current selection, checking dead, then completed, then alive with a
     * selection, in the same order display_self uses. Server work is asynchronous, and each
     * callback switches to the UI thread before touching views.
     */
    public void confirmButton(View view) {
        Boolean is_completed = ((MyApp)getApplication()).getBookHandler().CheckIsCompleted();
        if( ((MyApp)getApplication()).getBookHandler().character_attributes.dead ) {
            // With no selection, a dead character defaults to the first paid choice, so pressing
            // confirm without tapping a row still acts when paid choices exist.
            if ((action_index != -1) || (((MyApp)getApplication()).getBookHandler().current_data.paypal_choices != null  && ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.size() != 0)) {
                if (action_index == -1 && ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices != null && ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.size() > 0) {
                    action_index = 0;
                }
                // The choice's i field picks the action: 1 revives the character through the book
                // handler, 0 calls shareItem, and any other value goes to the purchase or quit
                // path.
                if( ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.get(action_index).i == 1 ) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Confirm is disabled while the revive request is in flight, and both
                    // callbacks enable it again.
                    btnConfirm.setEnabled(false);
                    ((MyApp)getApplication()).getBookHandler().reviving_character(((MyApp)getApplication()).getBookHandler().char_id, this, new BookHandler.successCustomBlock() {
                        @Override
                        public void perform(Object result) {
                            MainActionController.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    btnConfirm.setEnabled(true);
                                    action_index = -1;
                                    MainActionController.this.finish();
                                    MainActionController.this.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                                }
                            });

                        }
                    }, new BookHandler.failedCustomBlock() {
                        @Override
                        public void perform(Object error) {
                            final Object err = error;
                            MainActionController.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    btnConfirm.setEnabled(true);
                                    // The alert is skipped when the activity is already finishing.
                                    // The error object is cast to Exception to read its message.
                                    if (!MainActionController.this.isFinishing()) {
                                        showAlert(((Exception) err).getMessage());
                                    }
                                }
                            });

                        }
                    }, true);
                } else if(((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.get(action_index).i == 0  ) {
                    ((MyApp)getApplication()).getBookHandler().shareItem(this);

                } else {
                    // This path only runs for positions 2 and above. At positions 0 and 1, a
                    // choice whose i is neither 0 nor 1 does nothing.
                    if(action_index > 1) {
                        String paypal_choise = ((MyApp)getApplication()).getBookHandler().current_data.paypal_choices.get(action_index).itunes_id;
                        if (!paypal_choise.equals("")) {
                            // The store product id is the choice's itunes_id with ".android"
                            // appended, so "x" becomes "x.android". The outcome arrives later
                            // through onProductPurchased or onBillingError.
                            bp.purchase(this, paypal_choise + ".android");
                        } else {
                            ((MyApp)getApplication()).quitAdventure(this);
                            action_index = -1;
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                }
            }
        } else if( is_completed ) {
            // On a completed page, confirm just clears the selection and closes the screen.
            action_index = -1;
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (action_index != -1) {
            JSONArray array = null;
            if( ((MyApp)getApplication()).getBookHandler().current_data != null && ((MyApp)getApplication()).getBookHandler().current_data.choices != null && ((MyApp)getApplication()).getBookHandler().current_data.choices.optJSONArray("choices") != null)
                array = ((MyApp)getApplication()).getBookHandler().current_data.choices.optJSONArray("choices");
            if( (array != null && array.length() > 0) || (((MyApp)getApplication()).getBookHandler().current_data.encounter && !((MyApp)getApplication()).getBookHandler().current_data.encounter_completed) ) {
                assert array != null;
                // Positions at or past the choices array length are abilities, which the row click
                // already handled, so confirm ignores them.
                if (action_index < array.length()) {
                    final String choice_id = array.optJSONObject(action_index).optString("CHOICE_ID");

                    final JSONObject choise = array.optJSONObject(action_index);
                    // These four ids end the chapter instead of running a normal choice. "-1"
                    // sends flag "0" and the other three send "1", with "1" always passed as the
                    // second argument. After success, the chosen id is stored through
                    // setEndBookId.
                    if (choice_id.equals("-1") || choice_id.equals("-11") || choice_id.equals("-12") || choice_id.equals("-13")) {
                        progressBar.setVisibility(View.VISIBLE);
                        String flag = "1";
                        if( choice_id.equals("-1") ) {
                            flag = "0";
                        }
                        ((MyApp)getApplication()).getBookHandler().end_chapter(((MyApp)getApplication()).getBookHandler().current_page.PAGE_ID, "1", flag, this, new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                MainActionController.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);

                                        // need_char_upgrade is read after end_chapter succeeds. A
                                        // value of 1 asks the application to show the upgrade. Any
                                        // other value resets the book data through init_data and
                                        // marks the book as ended.
                                        if( ((MyApp)getApplication()).getBookHandler().need_char_upgrade == 1 ) {
                                            ((MyApp)getApplication()).setNeedShowUpgrade(true, MainActionController.this);

                                        } else {
                                            ((MyApp)getApplication()).getBookHandler().init_data();
                                            ((MyApp)getApplication()).setNeedEndBook(true, MainActionController.this);
                                        }
                                        ((MyApp)getApplication()).setEndBookId(choice_id, MainActionController.this);
                                        MainActionController.this.finish();
                                        MainActionController.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }
                                });

                            }
                        }, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(Object error) {
                                MainActionController.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure only the spinner is hidden, and the screen
                                        // stays open with the selection kept.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                            }
                        }, true);
                    } else {
                        ((MyApp)getApplication()).getBookHandler().execute_choice(choice_id, this, new BookHandler.successCustomBlock() {
                            @Override
                            public void perform(Object result) {
                                MainActionController.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                            }
                        }, new BookHandler.failedCustomBlock() {
                            @Override
                            public void perform(Object error) {
                                MainActionController.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                            }
                        }, true);

                        ((MyApp)getApplication()).destination_page = choise.optLong("DESTINATION_PAGE_ID");
                        ((MyApp)getApplication()).show_block = true;
                        ((MyApp)getApplication()).need_block = new SRPageInfo(choise.optJSONObject("DESTINATION_PAGE"), this, false);
                        action_index = -1;
                        finish();
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                }
            }
        }
    }

    /**
     * Removing the callbacks and nulling the static handler ends the refresh loop, so getState is
     * no longer called once the activity is destroyed. A garbage collection is requested
     * afterwards.
     */
    @Override
    public void onDestroy() {
        if( timer != null && runnable != null ) {
            timer.removeCallbacks(runnable);
            timer = null;
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Back is ignored, so the screen can only be left through its buttons, a row click or the
     * callbacks of an action.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * If credits are zero or less, the player goes to MainPaypalController instead of using the
     * ability. Otherwise, for a living character, the first entry of abilitiesWithButtons is
     * logged and sent to execute_target with the current page id, the ability id and the character
     * id, all as strings.
     */
    public void onButtonAbility(View view) {
        // A credits value that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        if( (Integer.parseInt(((MyApp)getApplication()).getBookHandler().current_data.credits)) <= 0 ) {
            Intent intent = new Intent(this, MainPaypalController.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            finish();

        } else if( !((MyApp)getApplication()).getBookHandler().character_attributes.dead ) {
            if (((MyApp)getApplication()).getBookHandler().current_data != null  && ((MyApp) getApplication()).getBookHandler().current_data.abilitiesWithButtons != null && ((MyApp) getApplication()).getBookHandler().current_data.abilitiesWithButtons.size() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                Map<String, Object> buyButton = new HashMap<String, Object>();
                buyButton.put("char_id", String.format(Locale.getDefault(),"%d", ((MyApp)getApplication()).getBookHandler().char_id));
                buyButton.put("campaign_id", ((MyApp)getApplication()).getBookHandler().campaign_id);
                // The btn_text key carries the ability id, not the button label.
                buyButton.put("btn_text", ((MyApp)getApplication()).getBookHandler().current_data.abilitiesWithButtons.get(0).ABILITY_ID);
                AppsFlyerLib.getInstance().trackEvent(this, "buy_gold_btn_click", buyButton);
                ((MyApp)getApplication()).getBookHandler().execute_target(((MyApp)getApplication()).getBookHandler().current_page.PAGE_ID, String.format(Locale.getDefault(),"%d", ((MyApp)getApplication()).getBookHandler().current_data.abilitiesWithButtons.get(0).ABILITY_ID), String.format("%d",((MyApp)getApplication()).getBookHandler().char_id ), this, new BookHandler.successCustomBlock() {
                    @Override
                    public void perform(Object result) {
                        MainActionController.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // On success the selection is cleared and the screen closes. On
                                // failure only the spinner is hidden.
                                action_index = -1;
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        });

                    }
                }, new BookHandler.failedCustomBlock() {
                    @Override
                    public void perform(Object error) {
                        MainActionController.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    }
                }, true);
            }
        }
    }
}
