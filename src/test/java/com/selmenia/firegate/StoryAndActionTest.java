/*
 * Robolectric tests that play one or two characters through the story: reading and paging,
 * choices, abilities and targets, chapter and book ends, training, reviving with credits and
 * discarding items. Set-up requests go straight through the shared `book` handler with `request`,
 * and the game screen is then opened with `play`. The page and the appended lines are read from
 * the story WebView's shadow. A default uncaught-exception handler collects crashes from any
 * thread, and the overridden tear-down fails the test if any were collected.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selmenia.firegate.models.BookHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Issue 6: reading the story, choices, abilities, chapter ends, training, reviving, discarding items. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryAndActionTest extends GameScreens {

    /**
     * Filled from any thread by the handler installed before each test and read in tear-down.
     */
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void watchForCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
    }

    @After
    @Override
    public void leaveTheGame() {
        // The handler is removed before the inherited tear-down so later tests and threads add
        // nothing to this list; the check comes last so the game is left even when a crash is
        // found.
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.leaveTheGame();
        assertEquals("the app crashed", "[]", crashes.toString());
    }

    @Test
    public void readingTheStory() throws Exception {
        player("Brannoc", "");
        toTheGate();
        MainViewController view = play();
        // Both the HTML loaded into the story view and the line appended by JavaScript must
        // arrive.
        waitFor(() -> page().contains("The gate groans open") && lines().contains("The first chapter of your journey is behind you."));
        assertEquals("12/12 2/2 2", view.hpBtn.getText() + " " + view.manaBtn.getText() + " " + view.apBtn.getText());
        String time = view.lblTime.getText().toString();
        // The round has just started, so the timer reads between 04:00 and 05:59; the next wait
        // shows it counts down.
        assertTrue(time, time.matches("0[45]:[0-5][0-9]"));
        waitFor(() -> !view.lblTime.getText().toString().equals(time));
        // The character image loads in the background; the wait compares its top-left pixel with
        // the expected colour.
        waitFor(() -> colour(view.imgCharacter) == 0xff8c2f1b);
        assertEquals("4", view.btn1.getText());
        // Paging: btnPrev goes back one page, page buttons jump straight to a page, btnFirst hides
        // on the first page and btnNext on the last, and the shown page's button is selected.
        view.btnPrev.performClick();
        waitFor(() -> page().contains("The strongbox springs open") && view.btn3.isSelected() && view.btnLast.getVisibility() == View.VISIBLE);
        view.btn1.performClick();
        waitFor(() -> page().contains("Smoke hangs over the ash road") && view.btnFirst.getVisibility() == View.INVISIBLE);
        view.btnNext.performClick();
        waitFor(() -> page().contains("The wagon is a black skeleton") && view.btn2.isSelected());
        view.btn3.performClick();
        waitFor(() -> page().contains("The strongbox springs open"));
        view.btnLast.performClick();
        waitFor(() -> page().contains("The gate groans open") && view.btnNext.getVisibility() == View.INVISIBLE);
        view.btnFirst.performClick();
        waitFor(() -> page().contains("Smoke hangs over the ash road"));
        view.btn2.performClick();
        waitFor(() -> page().contains("The wagon is a black skeleton"));
        view.imgCharacter.performClick();
        MainImageController image = over(MainImageController.class);
        waitFor(() -> colour(image.imgCharacter) == 0xff8c2f1b);
    }

    @Test
    public void makingAChoice() throws Exception {
        player("Brannoc", "");
        MainViewController view = play();
        waitFor(() -> page().contains("Smoke hangs over the ash road"));
        MainActionController action = confirm("Search the burnt wagon");
        // The action list holds all four choices of the opening page, in order.
        assertTrue(texts(action.tblAction).contains("Follow the road to the gate\nSearch the burnt wagon\nCut across the burning field\nWait by the milestone"));
        back();
        waitFor(() -> page().contains("The wagon is a black skeleton") && lines().contains("The jar smells of bitter herbs."));
        // The item gain is appended as its own line after the choice's text.
        waitFor(() -> lines().contains("Brannoc gains Healing Salve."));
        assertEquals("2", view.apBtn.getText());
    }

    @Test
    public void theActionScreenWithNothingToDo() throws Exception {
        // Two characters in one campaign: the second takes its action and has no points left, so
        // it waits for the first.
        JSONObject alda = player("Alda", "");
        JSONObject brannoc = player("Brannoc", alda.getString("campaign_id"));
        choose("4");
        MainViewController view = play();
        waitFor(() -> view.apBtn.getText().toString().equals("0") && page().contains("Smoke hangs"));
        MainActionController action = actions();
        waitFor(() -> action.textForDisable.getVisibility() == View.VISIBLE);
        assertFalse(action.btnConfirm.isEnabled());
        assertTrue(action.textForDisable.getText().toString(), action.textForDisable.getText().toString()
                .matches("You have zero action points. Waiting for Alda to take an action. Time left until action round expires: 0[45]:[0-5][0-9]"));
        playAs(alda);  // Alda, on another device, waits too
        choose("4");
        // Back as the second character, whose points return once both have acted and a new round
        // starts.
        playAs(brannoc);
        // Called directly as the click handler, with no view.
        action.actionButton(null);
        back();
        waitFor(() -> view.apBtn.getText().toString().equals("2"));
        MainActionController again = actions();
        waitFor(() -> again.txtChoice.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_choises), again.txtChoice.getText().toString());
        assertTrue(again.btnConfirm.isEnabled());
    }

    @Test
    public void usingAbilities() throws Exception {
        player("Brannoc", "");
        choose("1");
        MainViewController view = play();
        waitFor(() -> page().contains("An Ash Wolf rises"));
        MainActionController action = actions();
        // The ability button offers the draught directly while the list also holds both attacks.
        waitFor(() -> texts(action.tblAction).contains("Use Strike\nUse Shield Bash\nDrink Ember Draught"));
        assertEquals("Drink Ember Draught", action.buttonAbility.getText().toString());
        pick(action.tblAction, "Use Strike");
        MainTargetController target = opened(MainTargetController.class);
        waitFor(() -> texts(target.tblAction).contains("Ash Wolf\n12/12"));
        View wolf = row(target.tblAction, "Ash Wolf");
        // The target row shows the wolf at full health, 12 of 12, as 100 on its bar, and hides the
        // third target button.
        assertEquals(100, ((ProgressBar) wolf.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.INVISIBLE, wolf.findViewById(R.id.target3).getVisibility());
        // The first target button shows the wolf's trait text in the screen's layout.
        wolf.findViewById(R.id.target1).performClick();
        assertTrue(texts(target.coordinatorLayout).contains("Fire-born: Fire does it no harm."));
        target.btnConfirm.performClick();
        assertTrue(target.isFinishing());
        back();
        waitFor(() -> lines().contains("Brannoc uses Strike on the Ash Wolf: 4 damage."));
        MainActionController again = actions();
        waitFor(() -> again.buttonAbility.getVisibility() == View.VISIBLE);
        again.buttonAbility.performClick();
        waitFor(again::isFinishing);
        back();
        waitFor(() -> lines().contains("Brannoc uses Ember Draught: Brannoc has 12 health."));
        // The draught was used from the ability button; pressing it again with none left opens the
        // purchase screen instead.
        MainActionController broke = actions();
        waitFor(() -> broke.buttonAbility.getVisibility() == View.VISIBLE);
        broke.buttonAbility.performClick();
        assertTrue(starts(MainPaypalController.class));
    }

    @Test
    public void endingAChapterAcrossARestart() throws Exception {
        player("Brannoc", "");
        choose("2", "7");
        MainViewController view = play();
        // Waits for the page and the character image so the restart begins from a fully drawn
        // screen.
        waitFor(() -> page().contains("A narrow path winds") && colour(view.imgCharacter) != 0);
        confirm("Follow the path into the next chapter");
        // The chapter end is confirmed and the process restarts before the game screen returns;
        // the next chapter must still open with its first page and lines, and the loading overlay
        // must be gone.
        restart();
        waitFor(() -> page().contains("A watchtower stands on the hill") && lines().contains("Smoke from the valley curls"));
        assertEquals(View.GONE, game.progressBarContainer.getVisibility());
    }

    @Test
    public void endingTheBook() throws Exception {
        player("Brannoc", "");
        toTheBookEnd();
        MainViewController view = play();
        waitFor(() -> page().contains("The Ember Throne is empty"));
        // This ending sends the party back to the first page of the book.
        confirm("Stay and guard the valley, then walk the road again");
        back();
        waitFor(() -> page().contains("Smoke hangs over the ash road"));
        toTheBookEnd();
        waitFor(() -> page().contains("The Ember Throne is empty"));
        // This ending completes the adventure; the action screen then offers only the last-page
        // button and the completion text.
        confirm("Return home as heroes");
        back();
        waitFor(() -> page().contains("The story of the Ember Gate is told"));
        MainActionController action = actions();
        waitFor(() -> action.btnLastPage.getVisibility() == View.VISIBLE);
        assertEquals("The adventure is completed.\nStart a new adventure from the start screen.\n", texts(action.txtChoice) + texts(action.txtHelp));
        // A new character in a new campaign reaches the end again; its third ending leads to the
        // start screen.
        player("Cora", "");
        toTheBookEnd();
        play();
        waitFor(() -> page().contains("The Ember Throne is empty"));
        confirm("Ride on to a new adventure");
        back();
        waitFor(() -> starts(StartGameController.class));
    }

    @Test
    public void trainingAfterAChapter() throws Exception {
        player("Brannoc", "");
        toTheGate();
        play();
        waitFor(() -> page().contains("The gate groans open"));
        confirm("Step through the gate into the next chapter");
        back();
        ActionAbilityController abilities = over(ActionAbilityController.class);
        // One ability point to spend: Strike goes from 1 to 2 and the points from 1 to 0.
        waitFor(() -> texts(abilities.tblAttribute).contains("Strike\n1") && abilities.lblPoint.getText().toString().equals("1"));
        assertEquals("You Have Completed The Chapter. Train to Level 2", abilities.lblLevel.getText().toString());
        assertFalse(abilities.btnConfirm.isEnabled());
        row(abilities.tblAttribute, "Strike").findViewById(R.id.plusButton).performClick();
        waitFor(() -> texts(abilities.tblAttribute).contains("Strike\n2") && abilities.lblPoint.getText().toString().equals("0"));
        assertFalse("the attribute points are not spent yet", abilities.btnConfirm.isEnabled());
        abilities.attributeTitle.performClick();
        ActionAttributeController attributes = opened(ActionAttributeController.class);
        // Two attribute points: Strength needs both clicks, 3 to 4 to 5, before confirm turns on.
        waitFor(() -> texts(attributes.tblAttribute).contains("Strength\n3") && attributes.lblPoint.getText().toString().equals("2"));
        row(attributes.tblAttribute, "Strength").findViewById(R.id.plusButton).performClick();
        assertFalse(attributes.btnConfirm.isEnabled());
        row(attributes.tblAttribute, "Strength").findViewById(R.id.plusButton).performClick();
        assertTrue(attributes.btnConfirm.isEnabled());
        attributes.btnConfirm.performClick();
        game = opened(MainViewController.class);
        // Training to level 2 raises health from 12 to 14 and mana from 2 to 3.
        waitFor(() -> page().contains("A watchtower stands") && game.hpBtn.getText().toString().equals("14/14"));
        assertEquals("3/3", game.manaBtn.getText().toString());
        confirm("Light the beacon and ride on");
        back();
        ActionAbilityController again = over(ActionAbilityController.class);
        // At the next chapter end Strike is still 2 with one new point, and the target level is 3.
        waitFor(() -> texts(again.tblAttribute).contains("Strike\n2") && again.lblPoint.getText().toString().equals("1"));
        assertEquals("You Have Completed The Chapter. Train to Level 3", again.lblLevel.getText().toString());
        row(again.tblAttribute, "Strike").findViewById(R.id.plusButton).performClick();
        again.attributeTitle.performClick();
        ActionAttributeController more = opened(ActionAttributeController.class);
        // Strength kept its 5 from the first training.
        waitFor(() -> texts(more.tblAttribute).contains("Strength\n5"));
        row(more.tblAttribute, "Agility").findViewById(R.id.plusButton).performClick();
        more.btnConfirm.performClick();
        game = opened(MainViewController.class);
        // After the second training the app asks for a rating, and the next chapter shows health
        // 16.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Firegate", shadowOf(rate).getTitle().toString());
        assertEquals("If you enjoy The Ember Gate, please rate it. Thank you!", shadowOf(rate).getMessage().toString());
        waitFor(() -> page().contains("The Ember Throne is empty") && game.hpBtn.getText().toString().equals("16/16"));
        // The loop back to the first page is followed by the same chapter end, which must reach
        // the watchtower page again.
        confirm("Stay and guard the valley, then walk the road again");
        back();
        waitFor(() -> page().contains("Smoke hangs over the ash road"));
        choose("2", "7");
        confirm("Follow the path into the next chapter");
        back();
        waitFor(() -> page().contains("A watchtower stands"));
    }

    @Test
    public void revivingADefeatedCharacter() throws Exception {
        player("Brannoc", "");
        choose("3");
        play();
        // The defeat shows both in the page HTML and as 0 health.
        waitFor(() -> page().contains("Brannoc is defeated!</div>Give Brannoc a credit to revive?") && game.hpBtn.getText().toString().equals("0/12"));
        MainActionController action = actions();
        waitFor(() -> texts(action.tblAction).contains("Quit this adventure"));
        // The list runs, in order, through reviving for one credit, the credit count, inviting a
        // friend, two credit packs and quitting; (?s) lets .* cross line ends.
        assertTrue(texts(action.tblAction), texts(action.tblAction).matches("(?s)Revive with 1 credit.*credits: 1.*Invite a friend.*Buy 5 +credits.*Buy 12 +credits.*Quit this adventure\n"));
        action.btnConfirm.performClick();
        waitFor(action::isFinishing);
        back();
        waitFor(() -> lines().contains("Brannoc is revived.") && game.hpBtn.getText().toString().equals("12/12"));
        // A second defeat after the credit was spent, so reviving now fails with an alert about
        // buying credits.
        choose("8", "3");
        waitFor(() -> game.hpBtn.getText().toString().equals("0/12"));
        MainActionController broke = actions();
        waitFor(() -> texts(broke.tblAction).contains("credits: 0"));
        broke.btnConfirm.performClick();
        alertShowing("You have no credits left. Buy credits to revive Brannoc.");
        waitFor(broke::isFinishing);
        back();
        MainActionController menu = actions();
        waitFor(() -> texts(menu.tblAction).contains("Quit this adventure"));
        // Buying keeps the action screen open and adds no credits by itself; the purchase is then
        // completed by calling the billing callback with a receipt.
        pickAndConfirm(menu, "Buy 100");
        assertFalse(menu.isFinishing());
        assertEquals("0", app.getBookHandler().current_data.credits); // the billing stand-in answers unpaid
        String receipt = "{\"productId\":\"firegate.credits100.android\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}";
        menu.onProductPurchased("firegate.credits100.android", new TransactionDetails(new PurchaseInfo(receipt, "")));
        alertShowing("Purchase successful. 100 credits have been added.");
        pickAndConfirm(menu, "Quit this adventure");
        assertTrue(starts(StartGameController.class));
        away();
        // Destroying the game screen must clear its static poll timer.
        destroy(game);
        assertNull("the destroyed game screen polls no more", MainViewController.timer);
        // A name with a dollar sign must appear unchanged in the defeat text.
        player("Ann Ca$h", "");
        choose("3");
        play();
        waitFor(() -> page().contains("Ann Ca$h is defeated!</div>Give Ann Ca$h a credit to revive?"));
    }

    @Test
    public void discardingGainedItems() throws Exception {
        player("Brannoc", "");
        choose("2", "6");
        play();
        // The gained items do not fit, so the game screen blocks actions until items are chosen
        // for discarding.
        AlertDialog full = alertShowing("You have gained items and your inventory space is full. Choose which items to discard. Press OK to proceed.");
        assertFalse(game.actionBtn.isEnabled());
        full.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainTrashControllerViewController trash = over(MainTrashControllerViewController.class);
        waitFor(() -> texts(trash.tblAttributes).equals("Rusty Sword\nTravel Cloak\nHealing Salve\nSilver Ring\nOld Map\n"));
        // Five items in three spaces: each trash click lowers the count by one, a second click on
        // the same item puts it back, and confirm turns on only at 3 / 3.
        assertSpace(trash, "5 / 3", true);
        row(trash.tblAttributes, "Silver Ring").findViewById(R.id.buttonTrash).performClick();
        assertSpace(trash, "4 / 3", true);
        row(trash.tblAttributes, "Rusty Sword").findViewById(R.id.buttonTrash).performClick();
        assertSpace(trash, "3 / 3", false);
        row(trash.tblAttributes, "Rusty Sword").findViewById(R.id.buttonTrash).performClick();
        assertSpace(trash, "4 / 3", true);
        row(trash.tblAttributes, "Old Map").findViewById(R.id.buttonTrash).performClick();
        assertSpace(trash, "3 / 3", false);
        trash.btnConfirm.performClick();
        waitFor(trash::isFinishing);
    }

    /** The space count the trash screen shows, red and with confirm off while the items do not fit. */
    private static void assertSpace(MainTrashControllerViewController trash, String space, boolean over) {
        Spanned shown = (Spanned) trash.lblTitle.getText();
        assertEquals("Inventory Space: " + space, shown.toString());
        // Any foreground span counts as coloured, and confirm must be on exactly when no span is
        // there.
        assertEquals(over, shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length > 0);
        assertEquals(!over, trash.btnConfirm.isEnabled());
    }

    // ---- the player, the set-up requests and the game screen ----

    /**
     * The app's process ends (before the game screen comes back) and starts again: MyApp and
     * BookHandler keep nothing in memory. The player logs in and opens the game again.
     */
    private void restart() throws Exception {
        // Waits for the page render to finish so nothing from the old screen writes into the
        // rebuilt state.
        waitFor(() -> game.renderTask.getStatus() == AsyncTask.Status.FINISHED);
        away();
        // These MyApp fields are cleared as a new process would start with them empty;
        // setAccessible lets the reflective write through whatever their access.
        for (String flag : new String[]{"need_end_book", "end_book_id", "need_show_upgrade"}) {
            Field kept = MyApp.class.getDeclaredField(flag);
            kept.setAccessible(true);
            kept.set(app, null);
        }
        BookHandler was = book;
        // A fresh handler gets the app's context, is initialised and is installed in the app
        // before logging in again.
        book = new BookHandler("27");
        book.mContext = app;
        book.initialize();
        app.setBookHandler(book);
        // Logs in with the old character's name; the campaign id, character id and name are then
        // copied from the old handler so `play` opens the same game.
        request((ok, no) -> book.login(was.char_name, "secret", screen, ok, no, true));
        book.campaign_id = was.campaign_id;
        book.char_id = was.char_id;
        book.char_name = was.char_name;
        play();
    }

    /** Set-up: by the wagon and the strongbox (keeping none of its items) to the gate, a chapter end with a new level. */
    private void toTheGate() {
        choose("2", "6");
        // Keeps none of the strongbox items by passing two empty JSON arrays, so the inventory
        // stays as it was.
        request((ok, no) -> book.item_accept_items(book.char_id, "[ ]", "[ ]", true, screen, ok, no, true));
        choose("9");
    }

    /** Set-up: through chapters 1 and 2 to the page where the book ends. */
    private void toTheBookEnd() {
        // Each chapter end is followed by a request for the new chapter, first after chapter 1 and
        // then after chapter 2.
        choose("2", "7");
        request((ok, no) -> book.end_chapter(108, "1", "0", screen, ok, no, true));
        request((ok, no) -> book.new_chapter(screen, ok, no, true));
        request((ok, no) -> book.end_chapter(201, "1", "0", screen, ok, no, true));
        request((ok, no) -> book.new_chapter(screen, ok, no, true));
    }

    private String page() {
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(game.txtDescription).getLastLoadDataWithBaseURL();
        // Empty before anything is loaded, so `contains` inside a wait is false rather than
        // failing.
        return shown == null ? "" : shown.data;
    }

    /** The story line appended last. */
    private String lines() {
        String js = shadowOf(game.txtDescription).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    /** On the game screen: opens the action screen, selects the choice and confirms it. */
    private MainActionController confirm(String choice) {
        MainActionController action = actions();
        pickAndConfirm(action, choice);
        // Waits for the action screen to close after the choice is sent.
        waitFor(action::isFinishing);
        return action;
    }

    /** On the action screen: selects the row and confirms it. */
    private void pickAndConfirm(MainActionController action, String text) {
        pick(action.tblAction, text);
        action.btnConfirm.performClick();
    }

    private static int colour(ImageView view) {
        // Reads the top-left pixel of the shown bitmap, or 0 while no bitmap is shown, so waits
        // can compare before the image loads.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }
}
