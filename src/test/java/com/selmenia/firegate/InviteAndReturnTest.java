/*
 * Covers the ways a player enters a game from outside the menus: invitation links in
 * InvitationDialog, game links in NotificationDialog, push messages through
 * MyFirebaseMessagingService, a URL extra on the login screen, and push-token registration. The
 * inviting side is built straight through post(): a guest login under another device token, a new
 * campaign, and its invitation link. The app itself is driven as this device's guest through its
 * screens. Each test follows the Intents the app starts and checks the campaign and character that
 * book ends up holding.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Joining from an invitation, returning to a game from a link or a push message, and push registration. */
public class InviteAndReturnTest extends GameScreens {

    /** A character of the session's user in a new campaign: the campaign id and its invitation id. */
    private String[] newGame(String session, String name) throws Exception {
        // Creating a character with no campaign makes a new campaign. Its invitation link carries
        // the invitation id in the "invite" query parameter, so the result is {campaign id,
        // invitation id}.
        String campaign = post("character/create", "session_id", session, "class_id", "1", "character_name", name).getString("campaign_id");
        String link = post("invite/get_text", "session_id", session, "campaign_id", campaign).getString("invitation_link");
        return new String[] {campaign, Uri.parse(link).getQueryParameter("invite")};
    }

    private String[] invitersGame() throws Exception {
        // A device token different from the app's makes the inviter a separate guest account from
        // the one the app logs in as.
        return newGame(post("guest_login", "device_token", "the inviter's phone").getString("session_id"), "Ann");
    }

    private String session() {
        // Logs the app in as this device's guest through the screens, then reads the session that
        // login stored.
        playAsGuest();
        return app.getBookHandler().user_info.session_id;
    }

    private void createCharacter(CreateCharController create) {
        // The class list must have loaded before starting. The creation screen finishes and starts
        // the game screen once the character exists.
        waitFor(() -> texts(create.findViewById(R.id.txtClassName)).contains("Warrior"));
        startGame(create, "Bo");
        waitFor(create::isFinishing);
        assertTrue(starts(MainViewController.class));
    }

    private static Intent link(String kind, String id) {
        // The path and the query key are both kind, matching the shape of the links newGame reads,
        // so kind "invite" with id X gives a query of invite=X.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://firegate.example/" + kind + "?" + kind + "=" + id));
    }

    @Test
    public void anInvitationWithoutASessionIsAcceptedAfterLoginAndTheNewCharacterJoins() throws Exception {
        String[] ann = invitersGame();
        // Without a session, the dialog asks to join. Agreeing leads through login, guest play and
        // character creation, and the new character ends up in the inviter's campaign.
        launch(InvitationDialog.class, link("invite", ann[1]));
        assertEquals("Do you want to join Firegate now?", alert());
        answer(AlertDialog.BUTTON_POSITIVE);
        click(opened(LoginController.class), "Play as Guest", 0);
        createCharacter(opened(CreateCharController.class));
        assertEquals(ann[0], app.getBookHandler().campaign_id);
    }

    @Test
    public void withASessionAnInvitationOpensCharacterCreationAndAnExistingCharacterIsImported() throws Exception {
        // The app's own user first has a character in a separate campaign; the import below moves
        // that character into the inviter's campaign.
        newGame(session(), "Cy");
        String[] ann = invitersGame();
        launch(InvitationDialog.class, link("invite", ann[1]));
        answer(AlertDialog.BUTTON_POSITIVE);
        // With a session, agreeing starts the start screen first; the creation screen is opened
        // and the import is pressed with a null view.
        waitFor(() -> starts(StartGameController.class));
        opened(CreateCharController.class).importButton(null);
        ImportCharController importing = opened(ImportCharController.class);
        waitFor(() -> shown(importing).contains("Cy"));
        importing.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> starts(MainViewController.class));
        assertEquals(ann[0], app.getBookHandler().campaign_id);
        assertEquals("Cy", app.getBookHandler().char_name);
    }

    @Test
    public void aNotificationLinkOpensTheStartScreenAfterLoginAndReturnsToThatGameWithASession() throws Exception {
        // The first link's id comes from no newGame call. Resetting the alert record after the
        // answer lets the assertNull check only alerts raised after login.
        launch(NotificationDialog.class, link("game", "0123456789abcdef"));
        answer(AlertDialog.BUTTON_POSITIVE);
        ShadowAlertDialog.reset();
        click(opened(LoginController.class), "Play as Guest", 0);
        opened(StartGameController.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(starts(CreateCharController.class));

        String[] bo = newGame(app.getBookHandler().user_info.session_id, "Bo");
        launch(NotificationDialog.class, link("game", bo[1]));
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> starts(MainViewController.class));
        // A real game link opened with a session leads to both the start screen and the game
        // screen, and both Intents are waiting in started.
        assertTrue(starts(StartGameController.class));
        assertEquals(bo[0], app.getBookHandler().campaign_id);
        assertEquals("Bo", app.getBookHandler().char_name);

        Activity no = launch(NotificationDialog.class, link("game", bo[1]));
        // Declining finishes the dialog activity.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(no.isFinishing());
    }

    private void push(String... data) {
        Bundle message = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            message.putString(data[i], data[i + 1]);
        }
        // The pairs become the message's data Bundle, and onMessageReceived is called directly on
        // a service Robolectric created.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void aPushMessageAsksToReturnToTheGameOrJoinsTheInvitedCampaign() throws Exception {
        String[] bo = newGame(session(), "Bo");
        push("game", bo[1], "text", "Bo, it is your turn.");
        // A game push opens ServiceDialog showing the message text; agreeing returns to that game.
        opened(ServiceDialog.class);
        assertEquals("Bo, it is your turn.", alert());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> starts(MainViewController.class));
        assertEquals(bo[0], app.getBookHandler().campaign_id);

        push("game", bo[1], "text", "Bo, it is your turn.");
        Activity no = opened(ServiceDialog.class);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(no.isFinishing());

        String[] ann = invitersGame();
        push("invite", ann[1], "text", "Ann invites you.");
        // An invite push only records the campaign in app.inv_campaign_id. Starting a game
        // afterwards opens character creation, which joins that campaign.
        waitFor(() -> ann[0].equals(app.inv_campaign_id));
        opened(StartGameController.class).onStartGameClick(null);
        createCharacter(opened(CreateCharController.class));
        assertEquals(ann[0], app.getBookHandler().campaign_id);

        // With the server down, the invite push raises the retry alert. A new server is started so
        // that stopServer still has a running one to stop after the test.
        server.stop();
        push("invite", ann[1], "text", "Ann invites you.");
        alertShowing("Internet connection problem. Press OK to retry.");
        server = GameServer.start(app.getString(R.string.server_url));
    }

    @Test
    public void aLinkInANotificationOpensTheBrowser() {
        LoginController login = launch(LoginController.class, new Intent().putExtra("url", "https://firegate.example/news"));
        // A url extra makes the login screen start a VIEW Intent for that address, seen on the
        // activity's own started queue.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://firegate.example/news", browser.getDataString());
    }

    @Test
    public void thePushTokenReachesTheAppAndTheGuestLoginCarriesIt() throws Exception {
        LoginController login = launch(LoginController.class, new Intent());
        // The login screen starts the registration service as it launches, and that same Intent is
        // handed to the service.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(app.device_token));
        click(login, "Play as Guest", 0);
        opened(StartGameController.class);
        // A second guest login with the same token gives back the app's username, which shows the
        // guest account is tied to the token.
        assertEquals(app.getBookHandler().user_info.username, post("guest_login", "device_token", token).getString("username"));
    }
}
