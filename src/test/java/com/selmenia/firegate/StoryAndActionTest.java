package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** Issue 6: reading the story, choices, abilities, chapter ends, training, reviving, discarding items. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryAndActionTest extends GameScreens {

    @Test
    public void readingTheStory() throws Exception {
        player("Brannoc", "");
        choose("2", "6");
        request((ok, no) -> book.item_accept_items(book.char_id, "[ ]", "[ ]", true, screen, ok, no, true));
        choose("9");
        MainViewController view = play();
        waitFor(() -> page().contains("The gate groans open") && lines().contains("The first chapter of your journey is behind you."));
        assertEquals("12/12 2/2 2", view.hpBtn.getText() + " " + view.manaBtn.getText() + " " + view.apBtn.getText());
        String time = view.lblTime.getText().toString();
        assertTrue(time, time.matches("0[45]:[0-5][0-9]"));
        waitFor(() -> !view.lblTime.getText().toString().equals(time));
        waitFor(() -> colour(view.imgCharacter) == 0xff8c2f1b);
        assertEquals("4", view.btn1.getText());
        view.btnPrev.performClick();
        waitFor(() -> page().contains("The strongbox springs open") && view.btn3.isSelected() && view.btnLast.getVisibility() == View.VISIBLE);
        assertEquals("the flip turned the page in from -90 degrees", "-0.0", String.valueOf(view.subview.getRotationY()));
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
        assertTrue(texts(action.tblAction).contains("Follow the road to the gate\nSearch the burnt wagon\nCut across the burning field\nWait by the milestone"));
        back();
        waitFor(() -> page().contains("The wagon is a black skeleton") && lines().contains("The jar smells of bitter herbs."));
        waitFor(() -> lines().contains("Brannoc gains Healing Salve."));
        assertEquals("2", view.apBtn.getText());
    }

    @Test
    public void theActionScreenWithNothingToDo() throws Exception {
        JSONObject alda = player("Alda", "");
        player("Brannoc", alda.getString("campaign_id"));
        choose("4");
        MainViewController view = play();
        waitFor(() -> view.apBtn.getText().toString().equals("0") && page().contains("Smoke hangs"));
        MainActionController action = actions();
        waitFor(() -> action.textForDisable.getVisibility() == View.VISIBLE);
        assertFalse(action.btnConfirm.isEnabled());
        assertTrue(action.textForDisable.getText().toString(), action.textForDisable.getText().toString()
                .matches("You have zero action points. Waiting for Alda to take an action. Time left until action round expires: 0[45]:[0-5][0-9]"));
        String brannoc = book.user_info.session_id;
        long me = book.char_id;
        book.user_info.session_id = alda.getString("session");  // Alda, on another device, waits too
        book.char_id = alda.getLong("character_id");
        choose("4");
        book.user_info.session_id = brannoc;
        book.char_id = me;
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
        waitFor(() -> texts(action.tblAction).contains("Use Strike\nUse Shield Bash\nDrink Ember Draught"));
        assertEquals("Drink Ember Draught", action.buttonAbility.getText().toString());
        action.tblAction.performItemClick(row(action.tblAction, "Use Strike"), 0, 0);
        MainTargetController target = opened(MainTargetController.class);
        waitFor(() -> texts(target.tblAction).contains("Ash Wolf\n12/12"));
        View wolf = row(target.tblAction, "Ash Wolf");
        assertEquals(100, ((ProgressBar) wolf.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.INVISIBLE, wolf.findViewById(R.id.target3).getVisibility());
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
        MainActionController broke = actions();
        waitFor(() -> broke.buttonAbility.getVisibility() == View.VISIBLE);
        broke.buttonAbility.performClick();
        assertTrue(starts(MainPaypalController.class));
    }

    // ---- the player, the set-up requests and the game screen ----

    private void choose(String... choices) {
        for (String id : choices) {
            request((ok, no) -> book.execute_choice(id, screen, ok, no, true));
        }
    }

    private String page() {
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(game.txtDescription).getLastLoadDataWithBaseURL();
        return shown == null ? "" : shown.data;
    }

    /** The story line appended last. */
    private String lines() {
        String js = shadowOf(game.txtDescription).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    private MainActionController actions() {
        game.actionBtn.performClick();
        return over(MainActionController.class);
    }

    /** On the game screen: opens the action screen, selects the choice and confirms it. */
    private MainActionController confirm(String choice) {
        MainActionController action = actions();
        waitFor(() -> texts(action.tblAction).contains(choice));
        action.tblAction.performItemClick(row(action.tblAction, choice), action.tblAction.getPositionForView(row(action.tblAction, choice)), 0);
        action.btnConfirm.performClick();
        waitFor(action::isFinishing);
        return action;
    }

    private static int colour(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }
}
