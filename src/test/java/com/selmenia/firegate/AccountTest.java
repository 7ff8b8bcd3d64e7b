/*
 * Drives the login, registration, password recovery, Google, Facebook and guest-migration screens
 * the way a person would, against the game server GameScreens provides. Tests check the alerts
 * shown, which activities start and what BookHandler holds for the session. Private helpers at the
 * end turn each user step into field typing and button clicks, so each test reads as a sequence of
 * screen actions.
 */
package com.selmenia.firegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the login screen against the game-server stand-in. */
public class AccountTest extends GameScreens {

    /**
     * The exact question the app asks, so any change to its wording in the app must be made here
     * too.
     */
    private static final String MOVE_GUEST_CAMPAIGNS = "You played as Guest1 on this device with 1 character (Ember). Do you want to move it and its adventure to this account?";

    @Test
    public void logInWithUserNameAndPassword() {
        // Registers Ann with password "secret" first, so both logins below run against an existing
        // user.
        account();
        LoginLoginController form = loginForm("ann", "wrong");
        assertAlert("Wrong user name or password.");
        // A wrong password must leave the form open and start no game menu.
        assertFalse(form.isFinishing() || starts(StartGameController.class));
        loginForm("ann", "secret");
        opened(StartGameController.class);
    }

    @Test
    public void rememberedAccountLogsInAfterARestart() {
        account();
        LoginController welcome = launch(LoginController.class, null);
        // Remember me is set on the welcome screen and Keep me logged in on the form, so both
        // preferences get stored.
        click(welcome, "Remember me", 0);
        click(welcome, "Login", 0);
        LoginLoginController form = opened(LoginLoginController.class);
        click(form, "Keep me logged in", 0);
        type(form, R.id.txtUsername, "ann");
        type(form, R.id.txtPassword, "secret");
        click(form, "Login", 0);
        opened(StartGameController.class);

        // restart() drops the in-memory credentials and the session but not the preferences, so
        // this Login must succeed from the saved settings alone without opening the form.
        restart();
        click(launch(LoginController.class, null), "Login", 0);
        opened(StartGameController.class);
        assertFalse(starts(LoginLoginController.class));

        restart();
        // Reloads the stored preferences into app with the welcome screen as context, so the
        // launched form must come up prefilled and go on to the game menu without a click.
        app.LoadSettings(welcome);
        form = launch(LoginLoginController.class, null);
        assertEquals("ann", form.<EditText>findViewById(R.id.txtUsername).getText().toString());
        opened(StartGameController.class);
    }

    @Test
    public void registerChecksEveryFieldAndTheUserName() {
        LoginRegisterController form = launch(LoginRegisterController.class, null);
        // Register stays disabled until the check box is ticked, and a second tick below disables
        // it again.
        assertFalse(form.btnRegister.isEnabled());
        form.btnCheck.performClick();
        assertTrue(form.btnRegister.isEnabled());
        String[][] steps = {
                {"", "", "", "", "", "Please enter your full name."},
                {"Ann Lee", "", "", "", "", "Please enter your user name."},
                {"Ann Lee", "ann", "", "", "", "Please enter your email address."},
                {"Ann Lee", "ann", "ann@mail", "", "", "Please enter the valid email address."},
                {"Ann Lee", "ann", "ann@mail.test", "", "", "Please enter the password."},
                {"Ann Lee", "ann", "ann@mail.test", "secret", "", "Please enter the confirm password."},
                {"Ann Lee", "ann", "ann@mail.test", "secret", "secre", "Please match the password and confirm password."}};
        for (String[] step : steps) {
            fill(form, step);
            form.btnRegister.performClick();
            assertAlert(step[5]);
        }
        form.btnCheck.performClick();
        assertFalse(form.btnRegister.isEnabled());

        // Registering the user name Ann a second time must be refused even with a different
        // password.
        account();
        register("Ann", "other");
        assertAlert("The user name Ann is already taken. Please choose another one.");
    }

    @Test
    public void termsCanBeRead() {
        LoginRegisterController form = launch(LoginRegisterController.class, null);
        click(form, "Terms of Service", 0);
        TermsViewController terms = opened(TermsViewController.class);
        assertTrue(texts(terms.textContainer).contains("Terms"));
        click(terms, "Back", 0);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void recoverPasswordSendsAnEmailToAKnownAddress() {
        account();
        click(launch(LoginLoginController.class, null), "Forgot password?", 0);
        LoginForgotController forgot = opened(LoginForgotController.class);
        type(forgot, R.id.txtEmail, "bob@mail.test");
        click(forgot, "Continue", 0);
        assertAlert("There is no account with the email address bob@mail.test.");
        type(forgot, R.id.txtEmail, "ann@mail.test");
        click(forgot, "Continue", 0);
        // The reply comes back asynchronously, so the test waits for the screen to close before
        // checking the toast.
        waitFor(forgot::isFinishing);
        assertTrue(ShadowToast.showedToast("Email sent"));
    }

    @Test
    public void googleSignInLogsIn() {
        LoginController welcome = launch(LoginController.class, null);
        click(welcome, "Sign in with Google", 0);
        IntentForResult request = shadowOf(welcome).getNextStartedActivityForResult();
        // Both the action and the request code must match, or the result sent back below would not
        // be routed to the sign-in handling.
        assertEquals("com.google.android.gms.auth.SIGN_IN 9001", request.intent.getAction() + " " + request.requestCode);
        // The name extra is what later appears as user_info.username.
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-17").putExtra("name", "Ann Lee").putExtra("email", "ann@mail.test"));
        opened(StartGameController.class);
        assertEquals("Ann Lee", app.getBookHandler().user_info.username);
    }

    @Test
    public void facebookSignInNeedsTheEmail() {
        LoginController welcome = launch(LoginController.class, null);
        // The first account has no email and must be refused with the profile-settings alert; the
        // second includes one and gets through.
        facebook(welcome, new Intent().putExtra("access_token", "t1").putExtra("user_id", "f-1").putExtra("name", "Bob"));
        assertAlert("Unfortunately your email information is not available from Facebook due to your profile settings. Please change your Facebook settings or use another login method.");
        facebook(welcome, new Intent().putExtra("access_token", "t2").putExtra("user_id", "f-2").putExtra("name", "Ann").putExtra("email", "ann@mail.test"));
        opened(StartGameController.class);
    }

    @Test
    public void guestCampaignsMoveIntoTheAccountOnlyOnYes() {
        account();
        // Creates Ember as a guest on this device, so the login that follows has a guest campaign
        // to offer.
        guestCharacter("Ember");
        loginForm("ann", "secret");
        // No must leave Ember out of the account's list. Playing as guest again brings the
        // question back, and Yes then moves Ember in.
        answer(MOVE_GUEST_CAMPAIGNS, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(continued().contains("Ember"));

        playAsGuest();
        loginForm("ann", "secret");
        answer(MOVE_GUEST_CAMPAIGNS, DialogInterface.BUTTON_POSITIVE);
        assertTrue(continued().contains("Ember"));
    }

    @Test
    public void anExpiredSessionOpensTheLoginScreen() {
        account();
        guestCharacter("Ember");
        loginForm("ann", "secret");
        AlertDialog ask = alertShowing(MOVE_GUEST_CAMPAIGNS);
        // Restarting the server while the question is open makes the current session unknown to
        // it, so answering Yes must bring back the login screen with an empty session_id.
        server.stop();
        server = GameServer.start(app.getString(R.string.server_url));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opened(LoginController.class);
        assertEquals("", app.getBookHandler().user_info.session_id);
    }

    // ---- what a person does on the screens ----

    private void account() {
        register("Ann", "secret");
        opened(StartGameController.class);
    }

    private void register(String user, String password) {
        LoginRegisterController form = launch(LoginRegisterController.class, null);
        fill(form, new String[] {user + " Lee", user, user.toLowerCase() + "@mail.test", password, password});
        // The box is ticked first because Register is disabled until it is.
        form.btnCheck.performClick();
        form.btnRegister.performClick();
    }

    private LoginLoginController loginForm(String user, String password) {
        LoginLoginController form = launch(LoginLoginController.class, null);
        type(form, R.id.txtUsername, user);
        type(form, R.id.txtPassword, password);
        click(form, "Login", 0);
        return form;
    }

    private void guestCharacter(String name) {
        click(playAsGuest(), "Start New Game", 0);
        CreateCharController create = opened(CreateCharController.class);
        // startGame needs a class to pick, so it waits for the classes to load first.
        waitFor(() -> create.classes != null);
        startGame(create, name);
        waitFor(() -> starts(MainViewController.class));
    }

    /** Waits for the account's login to open StartGame, then lists its characters there. */
    private String continued() {
        click(opened(StartGameController.class), "Continue Game", 0);
        SelectCharController select = opened(SelectCharController.class);
        // chars stays null until the list has arrived.
        waitFor(() -> select.chars != null);
        return shown(select);
    }

    private void facebook(LoginController welcome, Intent account) {
        click(welcome, "Login with Facebook", 0);
        IntentForResult request = shadowOf(welcome).getNextStartedActivityForResult();
        // Expects the Facebook sign-in action with that request code, then returns the given
        // account as RESULT_OK.
        assertEquals("com.facebook.login.SIGN_IN " + 0xFB01, request.intent.getAction() + " " + request.requestCode);
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_OK, account);
    }

    /** A new start of the app: MyApp's fields and the session are gone, the preferences stay. */
    private void restart() {
        // The chained assignments clear both credentials and both preference flags in two lines.
        app.user_name = app.password = null;
        app.remember_me = app.keep_log = 0;
        // The session is dropped through BookHandler so its own state is reset too.
        app.getBookHandler().set_session_id("");
    }

    private static void fill(Activity form, String[] values) {
        // This order must match the columns of the steps table and the array built in register().
        int[] ids = {R.id.txtFullname, R.id.txtUsername, R.id.txtEmail, R.id.txtPassword, R.id.txtConfirm};
        // values must have at least five entries; the sixth column of a steps row is the expected
        // alert and is not typed.
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private void assertAlert(String message) {
        // Dismissing the alert keeps it from staying over the screen during the next step.
        alertShowing(message).dismiss();
    }
}
