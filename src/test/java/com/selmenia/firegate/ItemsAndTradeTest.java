/*
 * Checks the character sheet (MainCharController) and trading between two characters through
 * MainTradeStoreController and MainTradeAcceptController. Per the expected texts, each new Warrior
 * has 12/12 hit points, a Rusty Sword and a Travel Cloak, 3 gold and 2 of 3 inventory slots used.
 * sheet() first runs a fresh game screen until the game data is loaded, sends it away and opens
 * the sheet; store() and send() build on that. The two-player tests use pair() and switch the app
 * between players with playAs, then launch a new game screen so the alerts for the player now
 * active appear.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Issue 9: the character sheet, equipment, items, and trades between two players' characters in one campaign. */
public class ItemsAndTradeTest extends GameScreens {

    /**
     * The reply JSON of each player, kept so that playAs can switch the app between them.
     */
    private JSONObject ann, bo;

    @Test
    public void readingTheCharacterSheet() throws Exception {
        player("Ann", "");
        MainCharController sheet = sheet();
        // Hit points, mana and action points as the sheet's buttons show them, joined by spaces.
        assertEquals("12/12 2/2 2", sheet.hpBtn.getText() + " " + sheet.manaBtn.getText() + " " + sheet.apBtn.getText());
        waitFor(() -> texts(sheet.tblAttributes).equals("Strength\n3\nAgility\n2\nIntelligence\n1\nCharisma\n1\n"));
        describes(sheet, "Agility", "Quick feet and quick hands.");
        sheet.lblAbilites.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Strike\n1\nShield Bash\n1\n"));
        describes(sheet, "Shield Bash", "Knock the foe back: 2 damage for 1 mana.");
        // Tapping an ability replaced the attribute description shown before it.
        assertFalse("one description at a time", texts(sheet.coordinatorLayout).contains("Quick feet and quick hands."));
        sheet.lblTraits.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Iron Will\n2\n"));
        // The title's text ends in a newline and a tab.
        assertEquals("You Possess 1 Traits\n\t", sheet.lblTitle.getText().toString());
        describes(sheet, "Iron Will", "Fear and curses slide off you.");
        sheet.charButton(null);
        destroy(sheet);
        // The sheet is closed, then destroyed, and the shared timer must no longer hold its
        // refresh runnable.
        assertFalse("the closed sheet refreshes no more", MainCharController.timer.hasCallbacks(sheet.runnable));
    }

    @Test
    public void equippingAnItem() throws Exception {
        player("Ann", "");
        MainCharController sheet = sheet();
        sheet.lblEquipped.performClick();
        // The equipped tab lists categories, and initially the Weapon category's Rusty Sword.
        waitFor(() -> texts(sheet.tblCategory).equals("Weapon\nCloak\n") && texts(sheet.tblItem).equals("Rusty Sword\n"));
        sheet.btnEquip.performClick();
        // Equip with no item ticked only raises an alert.
        answer("Please select an item to equip.", AlertDialog.BUTTON_POSITIVE);
        tick(sheet.tblCategory, "Cloak");
        waitFor(() -> texts(sheet.tblItem).equals("Travel Cloak\n"));
        tick(sheet.tblItem, "Travel Cloak");
        sheet.btnEquip.performClick();
        // The progress bar being gone marks the end of the equip request.
        waitFor(() -> sheet.progressBar.getVisibility() == View.GONE);
        tick(sheet.tblCategory, "Cloak");
        waitFor(() -> texts(sheet.tblItem).equals("Travel Cloak\n"));
        // The equipped item's row text is drawn in colorGold.
        assertEquals("the equipped item is picked", app.getColor(R.color.colorGold), ((TextView) row(sheet.tblItem, "Travel Cloak").findViewById(R.id.textOffer)).getCurrentTextColor());
        sheet.lblItems.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Rusty Sword\nTravel Cloak (Equipped)\n"));
        sheet.lblAttributes.performClick();
        // Agility went from 2 to 3 once the cloak was equipped.
        waitFor(() -> texts(sheet.tblAttributes).equals("Strength\n3\nAgility\n3\nIntelligence\n1\nCharisma\n1\n"));
    }

    @Test
    public void discardingItems() throws Exception {
        player("Ann", "");
        MainCharController sheet = sheet();
        sheet.lblItems.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Rusty Sword\nTravel Cloak\n"));
        assertEquals("Money: 3 gold\nInventory Space: 2 / 3", sheet.lblTitle.getText().toString());
        discard(sheet, "Rusty Sword");
        // Discarding frees a slot (2 / 3 to 1 / 3) and leaves money unchanged.
        assertEquals("Money: 3 gold\nInventory Space: 1 / 3", sheet.lblTitle.getText().toString());
        assertEquals("Travel Cloak\n", texts(sheet.tblAttributes));
        sheet.lblEquipped.performClick();
        // With the sword gone, only the Cloak category is left.
        waitFor(() -> texts(sheet.tblCategory).equals("Cloak\n"));
        sheet.lblItems.performClick();
        discard(sheet, "Travel Cloak");
        sheet.lblEquipped.performClick();
        sheet.btnEquip.performClick();
        // With no items at all, equip asks for a category instead of an item.
        answer("Please select a category to equip.", AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void offeringATrade() throws Exception {
        ann = player("Ann", "");
        MainCharController alone = sheet();
        alone.lblTrade.performClick();
        // With no one else in the campaign, the trade tab offers to invite friends and hides
        // confirm.
        assertEquals("Choose a Character to Trade with\n\t", alone.lblTitle.getText().toString());
        assertEquals(View.VISIBLE, alone.inviteFriends.getVisibility());
        assertEquals(View.INVISIBLE, alone.btnConfirm.getVisibility());
        bo = player("Bo", ann.getString("campaign_id"));
        // The second player's creation switched the app over, so it is switched back before
        // opening the store.
        playAs(ann);
        MainTradeStoreController store = store();
        assertEquals("Bo's Inventory", store.lblTitle.getText().toString());
        tick(store.tblAttributes, "Rusty Sword");
        tick(store.tblOther, "Travel Cloak");
        // Each gold field starts at 0; "+", "+", "-" on the first field leaves 1.
        for (String button : new String[] {"+", "+", "-"}) {
            click(store, button, 0);
        }
        for (String button : new String[] {"-", "+", "+", "+", "+"}) {
            click(store, button, 1);
        }
        // The fields end at 1 and 3, and each label shows 3 gold less its field: 3 − 1 = 2 and 3 −
        // 3 = 0.
        assertEquals("Gold: 2 1 Gold: 0 3", store.lblGold1.getText() + "" + store.txtGold1.getText() + " " + store.lblGold2.getText() + "" + store.txtGold2.getText());
        MainCharController sent = send(store);
        sent.lblTrade.performClick();
        // After sending, the trade tab shows the pending offer and a cancel button.
        assertEquals("Trade Pending\n\t", sent.lblTitle.getText().toString());
        assertEquals(View.VISIBLE, sent.btnCancelOffer.getVisibility());
    }

    @Test
    public void takingBackAnOffer() throws Exception {
        pair();
        MainCharController sent = send(store());
        sent.lblTrade.performClick();
        sent.btnCancelOffer.performClick();
        // Withdrawing the offer returns the tab to the partner list, with confirm shown again.
        waitFor(() -> sent.lblTitle.getText().toString().equals("Choose a Character to Trade with\n\t") && texts(sent.tblAttributes).equals("Bo\n"));
        assertEquals(View.VISIBLE, sent.btnConfirm.getVisibility());
        playAs(bo);
        play();
        // The other player's fresh game screen shows the offer, then finds no offer left, then
        // reports it withdrawn; the offer alert appears only once.
        answer("Ann offers you a trade.", AlertDialog.BUTTON_POSITIVE);
        answer("There is no trade offer for you.", AlertDialog.BUTTON_POSITIVE);
        answer("Ann takes back the trade offer.", AlertDialog.BUTTON_POSITIVE);
        assertEquals("the offer was shown once", 1, alerts("Ann offers you a trade.").count());
    }

    @Test
    public void acceptingAnOffer() throws Exception {
        pair();
        MainTradeStoreController store = store();
        tick(store.tblAttributes, "Rusty Sword");
        tick(store.tblOther, "Travel Cloak");
        // The first field becomes 1 gold given, and the second field 2 gold requested.
        click(store, "+", 0);
        click(store, "+", 1);
        click(store, "+", 1);
        send(store);
        MainTradeAcceptController offer = offerToBo();
        // The accept screen lists what is requested (the cloak, 2 gold) and what is given (the
        // sword, 1 gold).
        waitFor(() -> texts(offer.tblAttributes).equals("Travel Cloak\ngold: 2\n") && texts(offer.tblOther).equals("Rusty Sword\ngold: 1\n"));
        assertEquals("Ann is requesting, Ann will give you", offer.lblTitle1.getText() + ", " + offer.lblTitle2.getText());
        offer.btnConfirm.performClick();
        waitFor(offer::isFinishing);
        playAs(ann);
        MainCharController sheet = sheet();
        answer("Bo accepts your trade offer.", AlertDialog.BUTTON_POSITIVE);
        sheet.lblItems.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Travel Cloak\nTravel Cloak\n"));
        // After the trade the first player has two cloaks, 3 − 1 + 2 = 4 gold, and still 2 of 3
        // slots.
        assertEquals("Money: 4 gold\nInventory Space: 2 / 3", sheet.lblTitle.getText().toString());
    }

    @Test
    public void rejectingAnOfferOnItsScreenOrFromTheNotification() throws Exception {
        pair();
        MainTradeStoreController store = store();
        tick(store.tblAttributes, "Rusty Sword");
        send(store);
        MainTradeAcceptController offer = offerToBo();
        // First rejected on the accept screen, then a second offer is rejected from the game
        // screen's alert with its negative button.
        click(offer, "Reject", 0);
        waitFor(offer::isFinishing);
        playAs(ann);
        MainTradeStoreController again = store();
        answer("Bo rejects your trade offer.", AlertDialog.BUTTON_POSITIVE);
        tick(again.tblAttributes, "Rusty Sword");
        send(again);
        playAs(bo);
        play();
        answer("Ann offers you a trade.", AlertDialog.BUTTON_NEGATIVE);
        MainCharController bos = sheet();
        bos.lblItems.performClick();
        // The rejected trades left the second player's items unchanged.
        waitFor(() -> texts(bos.tblAttributes).equals("Rusty Sword\nTravel Cloak\n"));
        playAs(ann);
        MainCharController sheet = sheet();
        answer("Bo rejects your trade offer.", AlertDialog.BUTTON_POSITIVE);
        sheet.lblTrade.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Bo\n"));
        sheet.lblItems.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Rusty Sword\nTravel Cloak\n"));
        // The first player can trade with the partner again, and keeps the same items and 3 gold.
        assertEquals("Money: 3 gold\nInventory Space: 2 / 3", sheet.lblTitle.getText().toString());
    }

    // ---- the two players and their screens ----

    /** Ann and Bo, each a player's Warrior in one campaign; the app is Ann's. */
    private void pair() throws Exception {
        JSONObject[] party = party("Ann", "Bo");
        ann = party[0];
        bo = party[1];
    }

    /** A new game screen shows the game state, then the character sheet opens with its data. */
    private MainCharController sheet() {
        // Any game screen already running is sent away first, so only the new one is in front.
        if (game != null) {
            away();
        }
        play();
        // The game data must be in book and the game screen must report it loaded before the sheet
        // can show it.
        waitFor(() -> book.current_data != null && game.data_loaded);
        // The game screen leaves the front before the sheet launches; game stays set, so
        // leaveTheGame still acts on it at the end.
        away();
        MainCharController sheet = launch(MainCharController.class, new Intent(app, MainCharController.class));
        // The sheet enables this button only after its data arrives, so it serves as the sign that
        // loading is done.
        waitFor(sheet.btnEquipped::isEnabled);
        return sheet;
    }

    /** Ann's sheet: the trade tab lists Bo, and picking him opens the trade screen with both inventories. */
    private MainTradeStoreController store() {
        MainCharController sheet = sheet();
        sheet.lblTrade.performClick();
        waitFor(() -> texts(sheet.tblAttributes).equals("Bo\n"));
        pick(sheet.tblAttributes, "Bo");
        // The partner's row must be picked before confirm, which starts the trade screen.
        sheet.btnConfirm.performClick();
        MainTradeStoreController store = opened(MainTradeStoreController.class);
        // Each side's list shows a Rusty Sword and a Travel Cloak, so both inventories have
        // loaded.
        waitFor(() -> texts(store.tblAttributes).equals("Rusty Sword\nTravel Cloak\n") && texts(store.tblOther).equals("Rusty Sword\nTravel Cloak\n"));
        return store;
    }

    private MainCharController send(MainTradeStoreController store) {
        store.btnConfirm.performClick();
        // Confirming starts a new sheet, which reports the sent offer in an alert.
        MainCharController sent = opened(MainCharController.class);
        answer("Your offer has been sent", AlertDialog.BUTTON_POSITIVE);
        waitFor(sent.btnEquipped::isEnabled);
        return sent;
    }

    /** Bo's game screen shows Ann's offer; View opens it. */
    private MainTradeAcceptController offerToBo() throws Exception {
        playAs(bo);
        play();
        answer("Ann offers you a trade.", AlertDialog.BUTTON_POSITIVE);
        // View on the alert starts the accept screen; over pauses the game screen under it, and
        // stops it if that screen is opaque.
        return over(MainTradeAcceptController.class);
    }

    /** A tap on the row shows its description. */
    private void describes(MainCharController sheet, String text, String description) {
        pick(sheet.tblAttributes, text);
        assertTrue(texts(sheet.coordinatorLayout), texts(sheet.coordinatorLayout).contains(description));
    }

    /** The row's radio button or check box. */
    private static void tick(ListView list, String text) {
        // imageButton3 is the tick control inside each row, used as a radio button or a check box.
        row(list, text).findViewById(R.id.imageButton3).performClick();
    }

    /** The items tab: marks the item and confirms. */
    private void discard(MainCharController sheet, String item) {
        waitFor(() -> texts(sheet.tblAttributes).contains(item));
        // The trash button marks the row, and confirm sends the discard; the progress bar
        // disappears when it is done.
        row(sheet.tblAttributes, item).findViewById(R.id.buttonTrash).performClick();
        sheet.btnConfirm.performClick();
        waitFor(() -> sheet.progressBar.getVisibility() == View.GONE);
    }
}
