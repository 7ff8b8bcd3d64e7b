/*
 * Robolectric tests that play the party screen, the game menu and the chat with up to five
 * characters in one campaign. They check both what the screens show and what the server records.
 * The app plays as the first character, while `as` sends requests with another character's
 * session, campaign and character ids, so the others can act, report or chat from outside the app.
 * `playing` opens the game screen and waits for the character's stats. `partyScreen` and `menu`
 * then click buttons on that shared `game` screen, so each test calls `playing` before them.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the party screen, the game menu and the chat, played by several users in one adventure. */
public class PartyMenuChatTest extends GameScreens {

    /** The player sends a request of the game from another device: the reply. */
    private JSONObject as(JSONObject player, String path, String... form) {
        // The checked exceptions of `getString` and `post` become an `AssertionError`, so this
        // helper can run inside the lambdas passed to `waitFor`, as in the reporting test, and a
        // failure still ends the test with its cause.
        try {
            // The three identity pairs come first and the caller's pairs follow, all flattened
            // into one array of alternating keys and values; for example `as(p[1], "game/flag",
            // "target_id", id)` sends session_id, campaign_id and character_id, then target_id.
            return post(path, Stream.concat(Stream.of("session_id", player.getString("session"), "campaign_id", player.getString("campaign_id"),
                    "character_id", player.getString("character_id")), Stream.of(form)).toArray(String[]::new));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private MainViewController playing() {
        MainViewController view = play();
        // Polls until the health button no longer reads 0/0, so later assertions see the
        // character's loaded stats rather than the screen's first text.
        waitFor(() -> !view.hpBtn.getText().toString().equals("0/0"));
        return view;
    }

    private MainDisplayController partyScreen() {
        game.charBtn.performClick();
        return over(MainDisplayController.class);
    }

    private MainGameController menu() {
        game.gameBtn.performClick();
        MainGameController menu = over(MainGameController.class);
        // The menu's help text arrives with its data; clicking sections or rows before it is set
        // would race the load.
        waitFor(() -> menu.help_text != null);
        return menu;
    }

    /** Kicks or nudges the player from the game menu. */
    private void inTheMenu(boolean kick, String name) {
        // Opens a fresh menu on each call, selects the kick or nudge section, picks the player's
        // row by its name, confirms, and returns only after the menu has closed.
        MainGameController menu = menu();
        (kick ? menu.lblKick : menu.lblNudge).performClick();
        pick(menu.tblAttributes, name);
        menu.btnConfirm.performClick();
        waitFor(menu::isFinishing);
    }

    /**
     * An empty slot adds no text, so on the last page the result holds only the filled slots, as
     * in the two-character string of the party test.
     */
    private static String slots(MainDisplayController party) {
        return texts(party.txtInvite1) + texts(party.txtInvite2) + texts(party.txtInvite3);
    }

    /** The subject and text of the invitation that the app shares. */
    private String shared() {
        // The app shares through a chooser; the invitation itself is the wrapped intent, whose
        // subject and text are joined with ": " to match the expected invitation string.
        Intent share = sent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        return share.getStringExtra(Intent.EXTRA_SUBJECT) + ": " + share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void seeingTheParty() throws Exception {
        // Five characters: the own one fills the top panel and the other four are shown three at a
        // time in the invite slots.
        party("Ann", "Bo", "Cy", "Di", "Eve");
        playing();
        MainDisplayController party = partyScreen();
        assertEquals("Ann\nWarrior\n", party.txtState.getText().toString());
        assertTrue(texts(party.userTableView), texts(party.userTableView).startsWith("credits\n1\nlevel\n1\nhealth\n12/12\n"));
        assertEquals("Bo\nWarrior\nCy\nWarrior\nDi\nWarrior\n", slots(party));
        assertTrue(texts(party.friendFirstTableView).startsWith("level\n1\nhealth\n12/12\n"));
        assertEquals(View.VISIBLE, party.nextBtn.getVisibility());
        // prevBtn moves the window of three one character further down the list: Bo, Cy, Di
        // becomes Cy, Di, Eve and then Di, Eve with the third slot empty and its invite button
        // shown; two nextBtn clicks walk back to the first window.
        party.prevBtn.performClick();
        assertEquals("Cy\nWarrior\nDi\nWarrior\nEve\nWarrior\n", slots(party));
        party.prevBtn.performClick();
        assertEquals("Di\nWarrior\nEve\nWarrior\n", slots(party));
        assertEquals(View.VISIBLE, party.btnInvite3.getVisibility());
        party.nextBtn.performClick();
        party.nextBtn.performClick();
        assertEquals("Bo\nWarrior\nCy\nWarrior\nDi\nWarrior\n", slots(party));
        party.btnLastPage.performClick();
        assertTrue(party.isFinishing());
        assertTrue(starts(MainCharController.class));
        destroy(party);
        // Destroying the screen must take its refresh runnable off the timer, otherwise the closed
        // screen would keep polling.
        assertFalse("the closed screen refreshes no more", party.timer.hasCallbacks(party.runnable));
    }

    @Test
    public void reportingAPlayerAfterTheQuestion() throws Exception {
        JSONObject[] p = party("Ann", "Bo", "Cy", "Di", "Eve");
        playing();
        MainDisplayController party = partyScreen();
        // After one prevBtn click the slots hold Cy, Di and Eve, so report buttons 2 and 3 belong
        // to Di and Eve.
        party.prevBtn.performClick();
        party.btnReport2.performClick();
        assertEquals("Are you sure you want to report this player for innappropriate content?", alert());
        // Declining sends no report for Di; only the report on Eve is confirmed.
        answer(AlertDialog.BUTTON_NEGATIVE);
        party.btnReport3.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Bo reports the two as well: the reply counts the users who have reported the player
        waitFor(() -> as(p[1], "game/flag", "target_id", p[4].optString("character_id")).optInt("reports") == 2);
        // Di's count is 1, only Bo's own flag, which shows the declined question sent nothing;
        // Eve's count reached 2 from the app's report and Bo's.
        assertEquals(1, as(p[1], "game/flag", "target_id", p[3].getString("character_id")).getInt("reports"));
    }

    @Test
    public void revivingFromThePartyScreen() throws Exception {
        JSONObject[] p = party("Ann", "Bo", "Cy", "Di", "Eve");
        // Every character takes the same choice, so all five start defeated.
        for (JSONObject player : p) {
            as(player, "game/execute_choice", "choice_id", "3");  // across the burning field
        }
        playing();
        MainDisplayController party = partyScreen();
        // Each revive panel shows the app player's own credits, 1 before reviving and 0 after,
        // whichever character the panel belongs to.
        assertEquals("Ann\nDefeated!\n  Credits : 1 \nRevive\n", texts(party.viewRevive));
        party.prevBtn.performClick();
        assertEquals("Cy\nDefeated\n  Credits : 1 \nRevive\n", texts(party.viewReviveFriend1));
        ((ViewGroup) party.viewReviveFriend1).getChildAt(2).performClick();
        party.charButton(null);
        back();
        // The credit is spent on the server; the wait polls the handler's data until it shows 0
        // left.
        waitFor(() -> "0".equals(book.current_data.credits));
        MainDisplayController again = partyScreen();
        // With Cy revived, the first slot of the reopened screen holds Bo, Cy's slot shows the
        // class instead of a revive panel, and the next window puts Di in the second panel.
        assertEquals("Bo\nDefeated\n  Credits : 0 \nRevive\n", texts(again.viewReviveFriend1));
        assertEquals("Cy\nWarrior\n", texts(again.txtInvite2));
        again.prevBtn.performClick();
        assertEquals("Di\nDefeated\n  Credits : 0 \nRevive\n", texts(again.viewReviveFriend2));
    }

    @Test
    public void theHelpTextsOfTheGameMenu() throws Exception {
        // A lone character, so kick and nudge have nobody to act on.
        party("Ann");
        playing();
        MainGameController menu = menu();
        TextView[] sections = {menu.lblCampaign, menu.lblInvite, menu.lblKick, menu.lblNudge, menu.lblFeedback, menu.lblDiscover, menu.lblQuit};
        String[] help = {"Leave this adventure for now to continue another one or to start a new one. Your character stays in it.",
            "Invite friends to this adventure: share its invitation link.", "There is nobody else in this adventure to kick. Invite friends first.",
            "There is nobody else in this adventure to nudge. Invite friends first.", "Tell us what you think of The Ember Gate: send us an e-mail.",
            "Discover more adventures on our website.", "Quit this adventure: your character leaves it and can join another one."};
        for (int i = 0; i < sections.length; i++) {
            sections[i].performClick();
            assertEquals(help[i], menu.txtDescription.getText().toString());
            // Confirm is enabled for every section except kick and nudge, whose texts say there is
            // nobody else.
            assertEquals("kicking and nudging need another player", sections[i] != menu.lblKick && sections[i] != menu.lblNudge, menu.btnConfirm.isEnabled());
        }
        menu.finish();
        back();
        // A menu opened again after closing shows the quit section's text, the section selected
        // last before it closed.
        assertEquals(help[6], menu().txtDescription.getText().toString());
    }

    @Test
    public void settingTheDurationOfTheActionRounds() throws Exception {
        JSONObject[] p = party("Ann", "Bo");
        MainViewController view = playing();
        MainGameController menu = menu();
        // The current duration's row, here 5 minutes, has its offer text drawn in gold.
        TextView current = row(menu.tblAttributes, "5 minutes").findViewById(R.id.textOffer);
        assertEquals(ContextCompat.getColor(app, R.color.colorGold), current.getCurrentTextColor());
        pick(menu.tblAttributes, "1 hour");
        menu.btnConfirm.performClick();
        waitFor(menu::isFinishing);
        assertEquals("Setting the action round duration is successful.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        back();
        // Both characters take a choice, so the round ends and a new one starts with the new
        // duration.
        as(p[0], "game/execute_choice", "choice_id", "4");
        as(p[1], "game/execute_choice", "choice_id", "4");
        // The countdown may tick before the check, so the label may read 60:00 or anything from
        // 59:59 down to 59:00.
        waitFor(() -> view.lblTime.getText().toString().matches("60:00|59:[0-5][0-9]"));
    }

    @Test
    public void kickingAPlayer() throws Exception {
        JSONObject[] p = party("Ann", "Bo");
        // As the second character, who did not create the game, kicking is refused and confirm
        // stays off.
        playAs(p[1]);
        playing();
        MainGameController menu = menu();
        menu.lblKick.performClick();
        assertEquals("Only the game creator can kick other players.", menu.txtDescription.getText().toString());
        assertFalse(menu.btnConfirm.isEnabled());
        playAs(p[0]);
        playing();
        // The creator kicks Bo; when Bo's app opens the game, it must show the kick notice and
        // drop the current campaign data.
        inTheMenu(true, "Bo");
        playAs(p[1]);
        play();
        answer("You have been kicked from the current game.", AlertDialog.BUTTON_POSITIVE);
        assertNull(book.current_data);
    }

    @Test
    public void nudgingAPlayer() throws Exception {
        JSONObject[] p = party("Ann", "Bo");
        playing();
        inTheMenu(false, "Bo");
        playAs(p[1]);
        play();
        // The nudge reaches the nudged player's app, which opens the chat by itself with the nudge
        // line.
        waitFor(() -> starts(MainChatController.class));
        MainChatController chat = over(MainChatController.class);
        assertEquals("Ann nudges Bo: the adventure is waiting for you.", chat.txtChat.getText().toString());
    }

    @Test
    public void switchingTheCampaignAndQuittingTheAdventure() throws Exception {
        party("Ann");
        playing();
        MainGameController menu = menu();
        // Switching the campaign leaves at once for the start screen without a question, while
        // quitting asks first.
        menu.lblCampaign.performClick();
        menu.btnConfirm.performClick();
        assertTrue(menu.isFinishing());
        opened(StartGameController.class);
        playing();
        MainGameController again = menu();
        again.lblQuit.performClick();
        again.btnConfirm.performClick();
        assertEquals("If you want to remove this character from this campaign, start a new campaign and import this character into it or join an existing campaign.", alert());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Continuing from the start screen lists the character, now outside any active campaign.
        opened(StartGameController.class).onContinueGameClick(null);
        SelectCharController select = opened(SelectCharController.class);
        waitFor(() -> shown(select).contains("Ann is a Level 1 Warrior not in an active campaign."));
    }

    @Test
    public void invitingFriendsSendingFeedbackAndDiscovering() throws Exception {
        JSONObject ann = party("Ann")[0];
        // The expected text is built from the server's own invitation link, so every share point
        // below must produce exactly this string.
        String invitation = "Join me in The Ember Gate: Ann invites you to an adventure in The Ember Gate. " + as(ann, "invite/get_text").getString("invitation_link");
        // The choice defeats the character, so the action screen offers inviting a friend to
        // revive.
        as(ann, "game/execute_choice", "choice_id", "3");
        playing();
        partyScreen().btnInvite1.performClick();
        assertEquals(invitation, shared());
        back();
        game.chatBtn.performClick();
        MainChatController chat = over(MainChatController.class);
        assertEquals(View.VISIBLE, chat.inviteFriend.getVisibility());
        chat.inviteFriend.performClick();
        assertEquals(invitation, shared());
        back();
        MainActionController action = actions();
        pick(action.tblAction, "Invite a friend to revive you");
        action.btnConfirm.performClick();
        assertEquals(invitation, shared());
        back();
        MainGameController menu = menu();
        menu.lblInvite.performClick();
        menu.btnConfirm.performClick();
        assertEquals(invitation, shared());
        menu.lblDiscover.performClick();
        menu.btnConfirm.performClick();
        assertEquals("https://firegate.example/discover", sent(Intent.ACTION_VIEW).getDataString());
        menu.lblFeedback.performClick();
        menu.btnConfirm.performClick();
        Intent mail = sent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@game-studio.example Firegate feedback", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // From here Robolectric starts only activities that resolve, so the second feedback
        // attempt finds no mail app and the app must show a toast instead.
        shadowOf(app).checkActivities(true);
        // Feedback is still the selected section, so confirm sends the mail intent again.
        menu.btnConfirm.performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatting() throws Exception {
        JSONObject[] p = party("Ann", "Bo");
        playing();
        // Twenty lines from the second character; the app opens the chat by itself once its log
        // holds all of them.
        for (int i = 1; i <= 20; i++) {
            as(p[1], "chat/post", "message", "Line " + i);
        }
        waitFor(() -> starts(MainChatController.class) && book.chat_log.size() == 20);
        MainChatController chat = over(MainChatController.class);
        waitFor(() -> chat.txtChat.getText().toString().endsWith("Bo: Line 20"));
        // Other characters' lines get a green name and the player's own lines a gold one.
        assertEquals(ContextCompat.getColor(app, R.color.colorGreen), colour(chat.txtChat, "Bo:"));
        waitFor(() -> scrolledToTheEnd(chat));
        // With an empty field, confirm ends up disabled and no progress bar shows; a field of
        // spaces is refused with an alert.
        chat.btnConfirm.performClick();
        assertFalse(chat.btnConfirm.isEnabled());
        assertEquals(View.GONE, chat.progressBar.getVisibility());
        chat.txtMessage.setText("   ");
        chat.btnConfirm.performClick();
        alertShowing("There is nothing to send.");
        chat.txtMessage.setText("Hello Bo");
        chat.btnConfirm.performClick();
        waitFor(() -> chat.txtChat.getText().toString().endsWith("Bo: Line 20\nAnn: Hello Bo"));
        as(p[1], "chat/post", "message", "Hi Ann");
        waitFor(() -> chat.txtChat.getText().toString().endsWith("Ann: Hello Bo\nBo: Hi Ann"));
        assertEquals(ContextCompat.getColor(app, R.color.colorGoldChat), colour(chat.txtChat, "Ann:"));
        chat.chatBtn.performClick();
        back();
        as(p[0], "chat/post", "message", "Back soon");
        // 23 lines: the twenty, the two replies and the player's own line sent from outside the
        // app.
        waitFor(() -> book.chat_log.size() == 23);
        ArrayList<JSONObject> seen = book.chat_log;
        // Waiting for the handler to replace its log list shows at least one more poll ran after
        // the own line arrived, so the check below is not made too early.
        waitFor(() -> book.chat_log != seen);
        assertFalse("the player's own line does not open the chat", starts(MainChatController.class));
    }

    /** Draws a frame of the chat (a scroll moves on from frame to frame): true once its lines are scrolled to the end. */
    private static boolean scrolledToTheEnd(MainChatController chat) {
        View window = chat.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // The end is the content height minus the viewport height, for example 900 - 400 = 500; a
        // result of 0 or less means nothing can scroll, so the check stays false until the lines
        // overflow.
        int end = chat.scrollViewChat.getChildAt(0).getHeight() - chat.scrollViewChat.getHeight();
        return end > 0 && chat.scrollViewChat.getScrollY() == end;
    }

    private static int colour(TextView view, String text) {
        Spanned shown = (Spanned) view.getText();
        // Uses the first occurrence of the text and reads the colour of the first foreground span
        // over its first character.
        int at = shown.toString().indexOf(text);
        return shown.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
