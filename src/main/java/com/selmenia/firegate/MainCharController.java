/*
 * Runs the character screen. It has six tabs: attributes, abilities, equipped, items, traits and
 * trade. Five of them share the tblAttributes list, and the equipped tab instead shows a slot list
 * and an item list inside viewEquip. Character data is requested from the app's book handler on
 * creation; when it arrives, the lists are filled from that handler's fields and the tab in
 * tab_index is shown. Every tab handler clears all tabs with clearOptions and then marks its own,
 * and reloadDataTblAttributes chooses the adapter from whichever tab button is selected. A handler
 * redraws the point counters every second, and the confirm, equip and cancel buttons send
 * deletions, equip changes and offer rejections through the book handler.
 */
package com.selmenia.firegate;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmenia.firegate.mainCharAdapters.MainCharAdapterAbilities;
import com.selmenia.firegate.mainCharAdapters.MainCharCategoryAdapter;
import com.selmenia.firegate.mainCharAdapters.MainCharSlotItemAdapter;
import com.selmenia.firegate.mainCharAdapters.MainCharTradeAdapter;
import com.selmenia.firegate.mainCharAdapters.MainCharTrashAdapter;
import com.selmenia.firegate.models.BookHandler;
import com.selmenia.firegate.models.SRAbility;
import com.selmenia.firegate.models.SRAttribute;
import com.selmenia.firegate.models.SRCharacterInfo;
import com.selmenia.firegate.models.SRItemData;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity built on Helper; progressBar, snackbar, x, y, showAlert and showToastLong are
 * inherited, not declared here.
 */
public class MainCharController extends Helper {

    /**
     * The selected state of the six tab buttons records which tab is active. It is changed only by
     * clearOptions, the tab handlers, redrawTrade and the extras branch of onCreate.
     */
    public ImageView btnEquip, btnAttribute, btnAbilities, btnEquipped, btnItems, btnTraits, btnTrade, btnConfirm, btnCancelOffer, inviteFriends;
    public RelativeLayout viewEquip;
    public TextView apBtn, manaBtn, hpBtn;
    public TextView lblAttributes, lblAbilites, lblTitle, lblEquipped, lblItems, lblTraits, lblTrade;
    /**
     * tblAttributes is shared by five tabs and swaps adapters; tblCategory lists equipment slots
     * and tblItem lists the items of the chosen slot.
     */
    ListView tblAttributes, tblCategory, tblItem;


    //data
    int tab_index;
    /**
     * Campaign characters whose user_id is above -1, built once in onCreate; they back the trade
     * list and decide whether the invite button appears.
     */
    ArrayList<SRCharacterInfo> chars;
    MainCharAdapterAbilities tblAttributesAbilitiesAdapter;
    com.selmenia.firegate.mainCharAdapters.MainCharAdapterAttributes tblAttributesAttributesAdapter;
    MainCharTrashAdapter tblAttributesTrashAdapter;
    MainCharTradeAdapter tblAttributesTradeAdapter;
    MainCharCategoryAdapter tblCategoryAdapter;
    MainCharSlotItemAdapter tblItemAdapter;
    /**
     * equip_data holds the slot objects from current_char_data.slots; equip_slot_data holds the
     * INVENTORY.items objects of the slot at tblCategoryIndex.
     */
    ArrayList<JSONObject> equip_data, equip_slot_data;
    ArrayList<SRAttribute> trait_data;
    public SRItemData item_data;
    /**
     * One "0" or "1" flag per entry of item_data.items, in the same order. confirmButton deletes
     * the items flagged "1", and reloadItemData resets every flag to "0".
     */
    public ArrayList<String> item_array;
    CoordinatorLayout coordinatorLayout;
    Boolean isSelected;
    /**
     * -1 means no row is chosen. tblAttributesIndex is reset by every reload of the main list, so
     * a trade partner must be tapped again after a tab change.
     */
    int tblAttributesIndex = -1, tblCategoryIndex = -1;
    /**
     * Row of the equipped item in tblItem, found by ITEM_ID in reloadDataTblItem, or the row set
     * through setTblItemIndex.
     */
    public int tblItemIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_char_controller);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Static, so one handler is shared by every instance of this screen; it runs the
        // one-second refresh posted at the end of onCreate.
        timer = new Handler();


        //
        progressBar =  findViewById(R.id.progressBar);
        // Tints the spinner gold; SRC_IN keeps the drawable's shape and replaces only its color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorGold), PorterDuff.Mode.SRC_IN);

        //Init Cell Buttons
        apBtn = findViewById(R.id.apBtn);
        manaBtn = findViewById(R.id.manaBtn);
        hpBtn = findViewById(R.id.hpBtn);
        btnEquip = findViewById(R.id.btnEquip);
        viewEquip = findViewById(R.id.viewEquip);

        //Init Character Buttons
        btnAttribute = findViewById(R.id.btnAttribute);
        btnAbilities = findViewById(R.id.btnAbilities);
        btnEquipped = findViewById(R.id.btnEquipped);
        btnItems = findViewById(R.id.btnItems);
        btnTraits = findViewById(R.id.btnTraits);
        btnTrade = findViewById(R.id.btnTrade);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancelOffer = findViewById(R.id.btnCancelOffer);
        inviteFriends = findViewById(R.id.inviteFriends);

        //init Labels
        lblAttributes = findViewById(R.id.lblAttributes);
        lblAbilites = findViewById(R.id.lblAbilites);
        lblTitle = findViewById(R.id.lblTitle);
        lblEquipped = findViewById(R.id.lblEquipped);
        lblItems = findViewById(R.id.lblItems);
        lblTraits = findViewById(R.id.lblTraits);
        lblTrade = findViewById(R.id.lblTrade);

        //
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Copperplate Gothic Bold Regular.ttf");
        apBtn.setTypeface(tf);
        manaBtn.setTypeface(tf);
        hpBtn.setTypeface(tf);

        //
        tblAttributes = findViewById(R.id.tblAttributes);
        // Row taps are read by tab. The attributes, abilities, traits and items tabs show the
        // row's description, and the trade tab only marks the row as the partner for
        // confirmButton.
        tblAttributes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                String contentMessage = null;
                if (btnAttribute.isSelected()) {
                    SRAttribute attribute = ((MyApp) getApplication()).getBookHandler().attributes.attributes.get(index);
                    contentMessage = attribute.DESCRIPTION;
                } else if (btnAbilities.isSelected()){
                    SRAbility ability = ((MyApp) getApplication()).getBookHandler().attributes.abilities.get(index);
                    contentMessage = ability.DESCRIPTION;
                } else if (btnTraits.isSelected()) {
                    SRAttribute trait = trait_data.get(index);
                    contentMessage = trait.DESCRIPTION;
                } else if (btnItems.isSelected()) {
                    JSONObject item = item_data.items.get(index);
                    contentMessage = item.optString("DESCRIPTION");
                } else if (btnTrade.isSelected()) {
                    // Stored so confirmButton can pass it to the trade screen; action_index hands
                    // the same choice to the adapter, which is then redrawn.
                    tblAttributesIndex = index;
                    btnConfirm.setSelected(true);
                    if (tblAttributesTradeAdapter != null) {
                        tblAttributesTradeAdapter.action_index = index;
                        tblAttributesTradeAdapter.notifyDataSetChanged();
                    }
                }

                // A null or empty description, including the empty string optString returns for a
                // missing key, shows nothing.
                if (contentMessage != null && !contentMessage.equals("")) {
                    showToastLong(coordinatorLayout, contentMessage, 10000);
                }
            }
        });
        tblCategory = findViewById(R.id.tblCategory);
        tblCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                // optString gives an empty string for a slot without DESCRIPTION, so such slots
                // show no message.
                String contentMessage = equip_data.get(index).optString("DESCRIPTION");

                if (contentMessage != null && !contentMessage.equals("")) {
                    showToastLong(coordinatorLayout, contentMessage, 10000);
                }
            }
        });
        tblItem = findViewById(R.id.tblItem);
        tblItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                // The same rule holds for the items of the chosen slot: only a non-empty
                // DESCRIPTION is shown.
                String contentMessage = equip_slot_data.get(index).optString("DESCRIPTION");

                if (contentMessage != null && !contentMessage.equals("")) {
                    showToastLong(coordinatorLayout, contentMessage, 10000);
                }
            }
        });



        //
        btnEquipped.setEnabled(false);
        // Equipped and confirm stay disabled until the character data request succeeds; a failure
        // leaves them disabled.
        btnConfirm.setEnabled(false);

        ((MyApp) getApplication()).getBookHandler().canCharDataRepeat = true;
        // The repeat flag set just above is cleared again in the success callback, and the spinner
        // is hidden in both callbacks.
        progressBar.setVisibility(View.VISIBLE);

        ((MyApp) getApplication()).getBookHandler().char_data(this, new BookHandler.successCustomBlock() {

            @Override
            public void perform(Object object) {
                // Views are changed only inside runOnUiThread, which runs the block on the UI
                // thread whatever thread calls back.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        ((MyApp) getApplication()).getBookHandler().canCharDataRepeat = false;
                        // Fills the main list for whichever tab button is selected at this moment,
                        // before the tab in tab_index is shown.
                        get_attributes();
                        btnEquipped.setEnabled(true);
                        btnConfirm.setEnabled(true);

                        // The saved tab is restored after the character data arrives: 0
                        // attributes, 1 abilities, 2 equipped, 3 items, 4 traits, 5 trade. Each
                        // tab handler sets tab_index to its own number.
                        if (tab_index == 0) {
                            //attributes
                            onAttributes(btnAttribute);
                        } else if (tab_index == 1) {
                            //Abilities
                            onAbilities(btnAbilities);
                        } else if (tab_index == 2) {
                            //Equipped
                            onEquipped(btnEquipped);
                        } else if (tab_index == 3) {
                            //Items
                            onItems(btnItems);
                        } else if (tab_index == 4) {
                            //Traits
                            onTraits(btnTraits);
                        } else if (tab_index == 5) {
                            //Trade
                            onTrade(btnTrade);
                        }
                        // Redraws the trade tab when it is selected, so the offer state in the
                        // fresh data decides between the partner list and the pending view.
                        if (btnTrade.isSelected()) {
                            redrawTrade();
                        }

                    }
                });
            }
        }, new BookHandler.failedCustomBlock() {

            @Override
            public void perform(Object object) {
                final Exception ex = (Exception) object;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);


                        // The failure block receives an Exception, and its message is the only
                        // feedback the user gets.
                        showAlert(ex.getMessage());
                    }
                });
            }
        }, true);


        chars = new ArrayList<>();
        // Only characters with user_id above -1 become trade partners. With no current data or no
        // campaign list, chars stays empty and the trade tab shows the invite button instead of
        // confirm.
        if (((MyApp) getApplication()).getBookHandler().current_data != null && ((MyApp) getApplication()).getBookHandler().current_data.campaign_characters != null) {
            for (SRCharacterInfo character : ((MyApp) getApplication()).getBookHandler().current_data.campaign_characters) {
                if (character.user_id > -1) {
                    chars.add(character);
                }
            }
        }
        // These lists start empty so the tabs have lists to show before their data loads.
        equip_data = new ArrayList<>();
        equip_slot_data = new ArrayList<>();
        trait_data = new ArrayList<>();
        // item_data stays null until get_item_data finds items in current_char_data;
        // reloadItemData and confirmButton check for null.
        item_data = null;

        //

        getState();




        // Any extras open the screen in the pending-trade view and show the text stored under
        // "alert_message" as an alert.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            btnTrade.setSelected(true);
            lblTitle.setText("Trade Pending\n\t");
            btnConfirm.setVisibility(View.INVISIBLE);
            tblAttributes.setVisibility(View.INVISIBLE);
            btnCancelOffer.setVisibility(View.VISIBLE);

            //The key argument here must match that used in the other activity
            String message = extras.getString("alert_message");
            showAlert(message);
        }

        // The first refresh comes after one second, and the runnable reposts itself each time.
        timer.postDelayed(runnable, 1000);
    }

    static Handler timer;
    /**
     * Redraws the point counters from character_attributes and schedules itself again one second
     * later, until onDestroy removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getState();
            timer.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        // The refresh stops with the screen.
        timer.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * onBackPressed ignores the back action, so this button is how the screen closes; the
     * transition pairs slide_up with slide_down.
     */
    public void charButton(View view) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Deselects all six tab buttons, greys their labels and hides the invite button, and callers
     * then highlight their own tab. redrawTrade is the only method that shows the invite button
     * again.
     */
    private void clearOptions() {
        btnAbilities.setSelected(false);
        btnAttribute.setSelected(false);
        btnEquipped.setSelected(false);
        btnItems.setSelected(false);
        btnTrade.setSelected(false);
        btnTraits.setSelected(false);

        lblAbilites.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorLightGray));
        lblAttributes.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorLightGray));
        lblEquipped.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorLightGray));
        lblItems.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorLightGray));
        lblTrade.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorLightGray));
        lblTraits.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorLightGray));

        inviteFriends.setVisibility(View.INVISIBLE);
    }

    //
    //Override Methods
    //
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen, for example from the trade store, redraws the trade tab so
        // that a new or withdrawn offer changes the view.
        if (btnTrade.isSelected()) {
            redrawTrade();
        }
    }

    //
    //Interaction
    //
    public void onAttributesBtn(View view) {
        onAttributes(btnAttribute);
    }
    public void onAttributes(View view) {
        // Tapping the tab that is already selected does nothing. Otherwise the tab state is reset
        // and the attributes list is shown without the confirm button.
        if (!btnAttribute.isSelected())
        {
            clearOptions();
            btnAttribute.setSelected(true);
            btnConfirm.setSelected(false);
            btnCancelOffer.setVisibility(View.INVISIBLE);
            lblAttributes.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorGold));
            tab_index = 0;
            viewEquip.setVisibility(View.INVISIBLE);
            lblTitle.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.INVISIBLE);
            tblAttributes.setVisibility(View.VISIBLE);
            reloadDataTblAttributes();
        }
    }

    public void onAbilitiesBtn(View view) {
        onAbilities(btnAbilities);
    }
    public void onAbilities(View view) {
        // Same steps as onAttributes with tab 1; reloadDataTblAttributes then picks the abilities
        // adapter from the selected button.
        if (!btnAbilities.isSelected())
        {
            clearOptions();
            btnAbilities.setSelected(true);
            btnConfirm.setSelected(false);
            btnCancelOffer.setVisibility(View.INVISIBLE);
            lblAbilites.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorGold));
            tab_index = 1;
            viewEquip.setVisibility(View.INVISIBLE);
            lblTitle.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.INVISIBLE);
            tblAttributes.setVisibility(View.VISIBLE);
            reloadDataTblAttributes();
        }
    }

    public void onEquippedBtn(View view) {
        onEquipped(btnEquipped);
    }

    public void onEquipped(View view) {
        // Hides the main list and shows viewEquip. The slot item list is emptied first, so no
        // items from an earlier slot appear while get_equip_data rebuilds the slots and selects
        // the first one.
        if (!btnEquipped.isSelected())
        {
            clearOptions();
            btnEquipped.setSelected(true);
            btnConfirm.setSelected(false);
            btnCancelOffer.setVisibility(View.INVISIBLE);
            lblEquipped.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorGold));
            tab_index = 2;
            lblTitle.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.INVISIBLE);
            tblAttributes.setVisibility(View.INVISIBLE);
            viewEquip.setVisibility(View.VISIBLE);
            equip_slot_data = new ArrayList<JSONObject>();
            reloadDataTblItem();
            get_equip_data();
        }
    }

    public void onItemsBtn(View view) {
        onItems(btnItems);
    }
    public void onItems(View view) {
        // Besides trade, this is the only tab that shows confirm, which here deletes the flagged
        // items; get_item_data loads the items and redraws the list.
        if (!btnItems.isSelected())
        {
            clearOptions();
            btnConfirm.setSelected(false);
            btnItems.setSelected(true);
            btnCancelOffer.setVisibility(View.INVISIBLE);
            lblItems.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorGold));
            tab_index = 3;
            viewEquip.setVisibility(View.INVISIBLE);
            lblTitle.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);
            tblAttributes.setVisibility(View.VISIBLE);
            get_item_data();
        }
    }

    public void onTraitsBtn(View view) {
        onTraits(btnTraits);
    }
    public void onTraits(View view) {
        // get_trait_data sets the title with the trait count and redraws the list through the
        // attributes adapter.
        if (!btnTraits.isSelected())
        {
            clearOptions();
            btnConfirm.setSelected(false);
            btnTraits.setSelected(true);
            btnCancelOffer.setVisibility(View.INVISIBLE);
            lblTraits.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorGold));
            tab_index = 4;
            viewEquip.setVisibility(View.INVISIBLE);
            lblTitle.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.INVISIBLE);
            tblAttributes.setVisibility(View.VISIBLE);
            get_trait_data();
        }
    }

    /**
     * The trade tab's work lives in redrawTrade, which onResume and the data callback also call
     * directly, even when the tab is already selected.
     */
    public void onTrade(View view) {
        if (!btnTrade.isSelected())
        {
            redrawTrade();
        }
    }

    public void onTradeBtn(View view) {
        onTrade(btnTrade);
    }

    /**
     * Takes the slot list from current_char_data when present, otherwise it keeps the previous
     * equip_data. The slot list is rebuilt with nothing chosen, then its first row, if any, is
     * chosen and its items are loaded. With zero slots tblCategoryIndex stays -1 and onEquipBtn
     * asks for a category.
     */
    public void get_equip_data() {
        if (((MyApp) getApplication()).getBookHandler().current_char_data != null && ((MyApp) getApplication()).getBookHandler().current_char_data.slots != null) {
            equip_data = ((MyApp) getApplication()).getBookHandler().current_char_data.slots;
        }
        reloadDataTblCategory();

        if (tblCategoryAdapter != null) {
            // The row count is read from the adapter that reloadDataTblCategory has just attached.
            int rowCount = tblCategory.getAdapter().getCount();
            if (rowCount > 0) {
                tblCategoryIndex = 0;
                tblCategoryAdapter.action_index = 0;
                tblCategoryAdapter.notifyDataSetChanged();
                get_equip_slot_data(0);
            }
        }

    }

    /**
     * Rebuilds the item list for one slot from its INVENTORY.items array and skips entries that
     * are not JSON objects. A slot without INVENTORY or items yields an empty list, and index must
     * be a valid row of equip_data.
     */
    public void get_equip_slot_data(int index) {
        equip_slot_data = new ArrayList<>();
        JSONObject inventory = equip_data.get(index).optJSONObject("INVENTORY");
        if (inventory != null)
        {
            JSONArray items = inventory.optJSONArray("items");
            if (items != null)
            {
                for (int i = 0; i < items.length(); i++)
                {
                    JSONObject slotItem = items.optJSONObject(i);
                    if (slotItem != null)
                    {
                        equip_slot_data.add(slotItem);
                    }
                }
            }
        }

        // Clears isSelected each time a slot's items are reloaded, then redraws the item list,
        // which matches tblItemIndex again.
        isSelected = false;
        reloadDataTblItem();
    }

    /**
     * Shows the trade tab without checking whether it is already selected. A null my_offer_id
     * means no offer is open: the partner list shows, with confirm if chars has entries or the
     * invite button if it is empty. Otherwise the pending view hides the list and shows cancel.
     * Without current_char_data only the title is made visible.
     */
    public void redrawTrade() {
        clearOptions();
        btnTrade.setSelected(true);
        btnConfirm.setSelected(false);
        lblTrade.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorGold));

        //
        tab_index = 5;
        viewEquip.setVisibility(View.INVISIBLE);
        lblTitle.setVisibility(View.VISIBLE);

        if (((MyApp) getApplication()).getBookHandler().current_char_data != null) {
            if (((MyApp) getApplication()).getBookHandler().current_char_data.my_offer_id == null) {
                lblTitle.setText("Choose a Character to Trade with\n\t");

                tblAttributes.setVisibility(View.VISIBLE);
                btnCancelOffer.setVisibility(View.INVISIBLE);
                if (chars.size() == 0) {
                    btnConfirm.setVisibility(View.INVISIBLE);
                    inviteFriends.setVisibility(View.VISIBLE);
                } else {
                    btnConfirm.setVisibility(View.VISIBLE);
                }

            } else {
                lblTitle.setText("Trade Pending\n\t");
                btnConfirm.setVisibility(View.INVISIBLE);
                tblAttributes.setVisibility(View.INVISIBLE);
                btnCancelOffer.setVisibility(View.VISIBLE);
            }
            reloadDataTblAttributes();
        }

    }

    /**
     * Each tab's adapter is created once and kept, and later calls only swap its list and reset
     * the selection. setAdapter runs only when another adapter is attached; otherwise
     * notifyDataSetChanged redraws in place. A null attributes object on the book handler gives an
     * empty list.
     */
    public void reloadDataTblAttributes() {
        tblAttributesIndex = -1;

        if (btnAttribute.isSelected())
        {
            ArrayList<SRAttribute> attributes = new ArrayList<>();
            if (((MyApp) getApplication()).getBookHandler().attributes != null) {
                attributes = ((MyApp) getApplication()).getBookHandler().attributes.attributes;
            }
            if (tblAttributesAttributesAdapter == null)
            {
                tblAttributesAttributesAdapter = new com.selmenia.firegate.mainCharAdapters.MainCharAdapterAttributes(this, R.layout.table_cell_main_char_attributes, attributes);
            }
            tblAttributesAttributesAdapter.action_index = tblAttributesIndex;
            tblAttributesAttributesAdapter.attributes = attributes;

            if (tblAttributes.getAdapter() == null || !tblAttributes.getAdapter().equals(tblAttributesAttributesAdapter)) {
                tblAttributes.setAdapter(tblAttributesAttributesAdapter);
            } else {
                tblAttributesAttributesAdapter.notifyDataSetChanged();
            }

        }
        else if (btnAbilities.isSelected())
        {
            ArrayList<SRAbility> abilities = new ArrayList<>();
            if (((MyApp) getApplication()).getBookHandler().attributes != null) {
                abilities = ((MyApp) getApplication()).getBookHandler().attributes.abilities;
            }
            if (tblAttributesAbilitiesAdapter == null)
            {
                tblAttributesAbilitiesAdapter = new MainCharAdapterAbilities(this, R.layout.table_cell_main_char_attributes, abilities);
            }
            tblAttributesAbilitiesAdapter.action_index = tblAttributesIndex;
            tblAttributesAbilitiesAdapter.abilities = abilities;

            if (tblAttributes.getAdapter() == null || !tblAttributes.getAdapter().equals(tblAttributesAbilitiesAdapter)) {
                tblAttributes.setAdapter(tblAttributesAbilitiesAdapter);
            } else {
                tblAttributesAbilitiesAdapter.notifyDataSetChanged();
            }

        }
        else if (btnTraits.isSelected())
        {
            // Traits reuse the attributes adapter and only swap its attributes list to trait_data.
            // Switching between those two tabs therefore goes through the notify branch.
            if (tblAttributesAttributesAdapter == null)
            {
                tblAttributesAttributesAdapter = new com.selmenia.firegate.mainCharAdapters.MainCharAdapterAttributes(this, R.layout.table_cell_main_char_attributes, trait_data);
            }
            tblAttributesAttributesAdapter.action_index = tblAttributesIndex;
            tblAttributesAttributesAdapter.attributes = trait_data;

            if (tblAttributes.getAdapter() == null || !tblAttributes.getAdapter().equals(tblAttributesAttributesAdapter)) {
                tblAttributes.setAdapter(tblAttributesAttributesAdapter);
            } else {
                tblAttributesAttributesAdapter.notifyDataSetChanged();
            }

        }
        else if (btnItems.isSelected())
        {
            // The items adapter gets no list or selection here; it is only attached or redrawn.
            if (tblAttributesTrashAdapter == null)
            {
                tblAttributesTrashAdapter = new MainCharTrashAdapter(this, R.layout.table_cell_main_char);
            }

            if (tblAttributes.getAdapter() == null || !tblAttributes.getAdapter().equals(tblAttributesTrashAdapter)) {
                tblAttributes.setAdapter(tblAttributesTrashAdapter);
            } else {
                tblAttributesTrashAdapter.notifyDataSetChanged();
            }

        }
        else if (btnTrade.isSelected())
        {
            if (tblAttributesTradeAdapter == null)
            {
                tblAttributesTradeAdapter = new MainCharTradeAdapter(this, R.layout.table_cell_main_action, chars);
            }
            tblAttributesTradeAdapter.action_index = tblAttributesIndex;
            // chars is assigned on every reload, so the trade list always reflects the list built
            // in onCreate.
            tblAttributesTradeAdapter.items = chars;

            if (tblAttributes.getAdapter() == null || !tblAttributes.getAdapter().equals(tblAttributesTradeAdapter)) {
                tblAttributes.setAdapter(tblAttributesTradeAdapter);
            } else {
                tblAttributesTradeAdapter.notifyDataSetChanged();
            }

        }


    }

    /**
     * Finds the equipped item's row by comparing the chosen slot's ITEM_ID with each slot item's
     * ITEM_ID; the last match wins. For example, slot ID "42" against items "7" and "42" gives 1.
     * An ITEM_ID read as the text "null", or no chosen slot, leaves tblItemIndex at -1.
     */
    private void reloadDataTblItem() {
        tblItemIndex = -1;
        if (equip_data != null && tblCategoryIndex >= 0 && equip_data.size() > tblCategoryIndex) {
            String itemId = equip_data.get(tblCategoryIndex).optString("ITEM_ID");
            if (itemId != null && !itemId.equals("null")) {
                for (int i = 0; i < equip_slot_data.size(); i++) {
                    String slotItemId = equip_slot_data.get(i).optString("ITEM_ID");
                    if (slotItemId != null && slotItemId.equals(itemId)) {
                        tblItemIndex = i;
                    }
                }
            }
        }

        // Unlike the cached main-list adapters, a new adapter is built on every call, and it
        // starts on the matched row.
        tblItemAdapter = new MainCharSlotItemAdapter(this, R.layout.table_cell_main_action, equip_slot_data);
        tblItemAdapter.action_index = tblItemIndex;
        tblItem.setAdapter(tblItemAdapter);
    }

    /**
     * Records the tapped slot, redraws the slot list and loads that slot's items, which also
     * matches tblItemIndex again. tblCategoryAdapter must already exist.
     */
    public void setTblCategoryIndex(int index) {
        tblCategoryIndex = index;
        tblCategoryAdapter.notifyDataSetChanged();

        get_equip_slot_data(index);
    }

    /**
     * Records the chosen item row for onEquipBtn and redraws the item list; tblItemAdapter must
     * already exist.
     */
    public void setTblItemIndex(int index) {
        tblItemIndex = index;
        tblItemAdapter.notifyDataSetChanged();
    }

    /**
     * Always starts with no slot chosen; get_equip_data picks the first row afterwards.
     */
    private void reloadDataTblCategory() {
        tblCategoryIndex = -1;
        tblCategoryAdapter = new MainCharCategoryAdapter(this, R.layout.table_cell_main_action, equip_data);
        tblCategoryAdapter.action_index = tblCategoryIndex;
        tblCategory.setAdapter(tblCategoryAdapter);
    }

    /**
     * Formats health and ability points as current over maximum, so 12 and 20 give "12/20", and
     * action points as one number, all in the default locale. Nothing changes while
     * character_attributes is null.
     */
    public void getState() {
        if (((MyApp) getApplication()).getBookHandler().character_attributes != null) {
            String hp = String.format(Locale.getDefault(),"%d/%d", ((MyApp) getApplication()).getBookHandler().character_attributes.health_points, ((MyApp) getApplication()).getBookHandler().character_attributes.max_health_points);
            hpBtn.setText(hp);
            String mana = String.format(Locale.getDefault(),"%d/%d", ((MyApp) getApplication()).getBookHandler().character_attributes.ability_points, ((MyApp) getApplication()).getBookHandler().character_attributes.max_ability_points);
            manaBtn.setText(mana);
            String ap = String.format(Locale.getDefault(),"%d", ((MyApp) getApplication()).getBookHandler().character_attributes.action_points);
            apBtn.setText(ap);

        }
    }

    public void get_attributes() {
        reloadDataTblAttributes();
    }

    /**
     * Resets item_array to one "0" per item, so each load or deletion clears the choices. The
     * title then shows, for example, "Money: 150 gold" and "Inventory Space: 3 / 10". Without
     * items the array is empty and the title is left as it was.
     */
    public void reloadItemData() {
        item_array = new ArrayList<>();
        if (item_data != null && item_data.items != null) {
            for (int i = 0; i < item_data.items.size(); i++) {
                item_array.add("0");
            }
            lblTitle.setVisibility(View.VISIBLE);
            lblTitle.setText(String.format(Locale.getDefault(),"Money: %s %s\nInventory Space: %d / %d",
                                            item_data.money, item_data.money_name, item_data.inventory_space, item_data.inventory_space_all));
        }

        reloadDataTblAttributes();
    }

    /**
     * Keeps the previous item_data when current_char_data has no items.
     */
    public void get_item_data() {
        if (((MyApp) getApplication()).getBookHandler().current_char_data != null && ((MyApp) getApplication()).getBookHandler().current_char_data.items != null) {
            item_data = ((MyApp) getApplication()).getBookHandler().current_char_data.items;
        }
        reloadItemData();
    }

    /**
     * When no traits are loaded, the previous trait_data is kept; it starts as an empty list, so
     * the title can read "You Possess 0 Traits".
     */
    public void get_trait_data() {
        if (((MyApp) getApplication()).getBookHandler().current_char_data != null && ((MyApp) getApplication()).getBookHandler().current_char_data.traits != null) {
            trait_data = ((MyApp) getApplication()).getBookHandler().current_char_data.traits;
        }
        lblTitle.setVisibility(View.VISIBLE);
        lblTitle.setText(String.format(Locale.getDefault(),"You Possess %d Traits\n\t", trait_data.size()));
        reloadDataTblAttributes();
    }

    /**
     * Confirm acts by tab: trade opens the trade store for the chosen partner, items deletes the
     * flagged items, and other tabs do nothing.
     */
    public void confirmButton(View view) {

        if (btnTrade.isSelected()) {
            // With no partner chosen nothing happens. The index reaches the store through the app
            // object, and request code 1 lets onActivityResult switch to the pending view.
            if (tblAttributesIndex != -1) {
                ((MyApp) getApplication()).trade_index = tblAttributesIndex;
                Intent intent = new Intent(MainCharController.this, MainTradeStoreController.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        } else if (btnItems.isSelected()) {
            ArrayList<JSONObject> toRemove = new ArrayList<>();
            // Builds the JSON array by hand, with each flagged item adding an object and a comma.
            // The IDs are written as JSON strings. With one item the result is "[ {...} ]"; with
            // none, "[ " is cut to "[" and becomes "[ ]".
            String items_json = "[ ";

            if (item_data != null && item_data.items != null) {
                for (int i = 0; i < item_data.items.size(); i++) {
                    // item_array is indexed in step with item_data.items, since reloadItemData
                    // builds one flag per item of that list.
                    if (item_array.get(i).equals("1")) {
                        JSONObject item = item_data.items.get(i);
                        // item name is quoted and escaped as a JSON string
                        items_json = String.format(Locale.getDefault(),"%s{\"inventory_id\":\"%d\", \"item_id\": \"%d\", \"item_name\": %s},", items_json, item.optLong("INVENTORY_ID"), item.optLong("ITEM_ID"), JSONObject.quote(item.optString("ITEM_NAME")));
                        toRemove.add(item);
                    }
                }
            }
            // Drops the trailing comma, or the space when nothing was flagged.
            items_json = items_json.substring(0, items_json.length() - 1);
            items_json = String.format("%s ]", items_json);

            // Flagged items leave the local list before the request, so the list shown after the
            // call already lacks them. The request is sent even when nothing was flagged.
            if (item_data != null && item_data.items != null) item_data.items.removeAll(toRemove);

            //reload data
            progressBar.setVisibility(View.VISIBLE);
            ((MyApp) getApplication()).getBookHandler().item_delete_items(((MyApp) getApplication()).getBookHandler().char_id, items_json, this, new BookHandler.successCustomBlock() {

                @Override
                public void perform(Object object) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Rebuilds the flags for the shortened list and refreshes the money
                            // and space title.
                            reloadItemData();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {

                @Override
                public void perform(Object object) {
                    final Exception ex = (Exception) object;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showAlert(ex.getMessage());
                            // The items were not deleted, so they are listed again.
                            if (item_data != null && item_data.items != null) item_data.items.addAll(toRemove);
                            reloadItemData();
                        }
                    });
                }
            }, true);



        }
    }

    /**
     * Rejects this character's own open offer; with no offer id nothing happens. On success the
     * view switches back to the partner list with confirm visible and redrawn, and on failure the
     * pending view stays.
     */
    public void cancelOffer(View view) {
        if (((MyApp) getApplication()).getBookHandler().current_char_data.my_offer_id != null) {

            progressBar.setVisibility(View.VISIBLE);
            ((MyApp) getApplication()).getBookHandler().trade_reject_offer2(((MyApp) getApplication()).getBookHandler().current_char_data.my_offer_id, this, new BookHandler.successCustomBlock() {

                @Override
                public void perform(Object object) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);

                            lblTitle.setText("Choose a Character to Trade with\n\t");
                            btnConfirm.setVisibility(View.VISIBLE);
                            tblAttributes.setVisibility(View.VISIBLE);
                            btnCancelOffer.setVisibility(View.INVISIBLE);

                            reloadDataTblAttributes();
                        }
                    });
                }
            }, new BookHandler.failedCustomBlock() {

                @Override
                public void perform(Object object) {
                    final Exception ex = (Exception) object;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showAlert(ex.getMessage());
                        }
                    });
                }
            }, true);

        }
    }

    /**
     * Hands sharing to the book handler with this screen as its context.
     */
    public void inviteFriends(View view) {

        ((MyApp) getApplication()).getBookHandler().shareItem(this);
    }

    /**
     * Needs a slot and then an item to be chosen, checked in that order. It sends the slot's
     * ITEM_SLOT_ID, the item's ITEM_ID and the current page id. On success the slot list is
     * rebuilt, the first slot is chosen again and its item list is redrawn.
     */
    public void onEquipBtn(View view) {
        if (tblCategoryIndex == -1)
        {

            showAlert("Please select a category to equip.");
        }
        else if (tblItemIndex == -1)
        {
            showAlert("Please select an item to equip.");
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
            ((MyApp) getApplication()).getBookHandler().equip_set_slot_item(((MyApp) getApplication()).getBookHandler().char_id,
                    equip_data.get(tblCategoryIndex).optString("ITEM_SLOT_ID"),
                    equip_slot_data.get(tblItemIndex).optString("ITEM_ID"),
                    ((MyApp) getApplication()).getBookHandler().current_page.PAGE_ID,
                    this,
                    new BookHandler.successCustomBlock() {

                        @Override
                        public void perform(Object object) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);

                                    get_equip_data();
                                    // Runs after get_equip_data has reloaded the first slot's
                                    // items, so the equipped row is matched against the refreshed
                                    // slot data.
                                    reloadDataTblItem();
                                }
                            });
                        }
                    }, new BookHandler.failedCustomBlock() {

                        @Override
                        public void perform(Object object) {
                            final Exception ex = (Exception) object;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    showAlert(ex.getMessage());
                                }
                            });
                        }
                    }, true
            );


        }
    }



    @Override
    public void onBackPressed() {
        // Empty, so the system back action is ignored and charButton closes the screen instead.
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 1 shows the pending view, whatever resultCode the trade store
        // returned.
        if (requestCode == 1)
        {
            lblTitle.setText("Trade Pending\n\t");
            btnConfirm.setVisibility(View.INVISIBLE);
            tblAttributes.setVisibility(View.INVISIBLE);
            btnCancelOffer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stores the touch position in the inherited x and y. Lifting the finger dismisses any
        // open snackbar, and only ACTION_UP is reported as consumed; other actions return false.
        x = event.getX();
        y = event.getY();

        boolean consumed = true;

        switch(event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                break;
            default:
                consumed = false;
                break;
        }


        return consumed;
    }

}
