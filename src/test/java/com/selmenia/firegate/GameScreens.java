/*
 * Drives the app's real activities under Robolectric against a game server started before each
 * test and stopped after it. If a test left a game screen running, it is paused and stopped at the
 * end. waitFor is the basis of every wait: it polls a condition while advancing the main looper,
 * so replies from request threads can reach the screens. The other helpers read what screens show
 * (view texts, alerts, the Intents the app starts), act as the player (clicks, list taps,
 * BookHandler requests, raw posts) and move the game screen through its lifecycle. They share
 * book, screen, game, reply, stopped and started: signUp must run before request or choose, and
 * over must run before back.
 */
package com.selmenia.firegate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmenia.firegate.models.BookHandler;

import gameserver.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Runs the app's screens against the game-server stand-in, as a person would use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public abstract class GameScreens {

    protected MyApp app;
    protected GameServer server;
    protected BookHandler book;
    /**
     * The start screen launched by the first signUp. It is kept for the rest of the test and
     * passed to every BookHandler request as its screen, even after playAs switches players.
     */
    protected Helper screen;
    /**
     * Set only by play(); while it is non-null, over, back, away and leaveTheGame act on this
     * activity.
     */
    protected MainViewController game;
    /**
     * The last success value or failure that request's callbacks delivered; request clears it
     * first, so waitFor only sees the new reply.
     */
    private Object reply;
    /**
     * Remembers whether over() also stopped the game screen, so back() knows whether onRestart and
     * onStart must come before onResume.
     */
    private boolean stopped;
    /**
     * Intents taken off Robolectric's started-activity queue but not yet claimed by sent(), oldest
     * first. They are kept so that looking for one screen does not lose the start of another.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void startServer() {
        // The server is started at the URL in the app's own server_url resource, so the app's
        // requests reach this server.
        app = (MyApp) RuntimeEnvironment.getApplication();
        server = GameServer.start(app.getString(R.string.server_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @After
    public void leaveTheGame() {
        // Only a test that called play() has a game screen; away pauses and stops it so it does
        // not stay resumed after the test.
        if (game != null) {
            away();
        }
    }

    /** Lets the main looper run (the app's requests run on their own threads) until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        // Every wait is capped at 10 seconds of real time, so a condition that never holds fails
        // the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in time");
            }
            // Idling the paused main looper for 50 ms of simulated time runs callbacks posted to
            // the main thread and delayed tasks due by then. The short real sleep leaves time for
            // the request threads to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // returned screen is ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app starts the given screen, then opens it with the app's own Intent. */
    protected <T extends Activity> T opened(Class<T> screen) {
        // The Intent carries the extras the app put in it, so the screen starts as it would on a
        // device.
        return launch(screen, sent(screen.getName()));
    }

    /** Waits until the app starts the screen of this class name or an activity for this action (a chooser, a browser), and takes its Intent. */
    protected Intent sent(String name) {
        // The condition's result is not kept, so the Intent is looked up again. Removing it from
        // started means one start is matched once, and a second sent for the same screen waits for
        // a new start.
        waitFor(() -> startedIntent(name) != null);
        Intent intent = startedIntent(name);
        started.remove(intent);
        return intent;
    }

    protected boolean starts(Class<? extends Activity> screen) {
        // Unlike sent, this neither waits nor removes the Intent, so a later opened or sent can
        // still claim it.
        return startedIntent(screen.getName()) != null;
    }

    private Intent startedIntent(String name) {
        // getNextStartedActivity consumes each Intent, so the whole queue is moved into started
        // before matching. An Intent is matched either by its action (for example
        // Intent.ACTION_VIEW for a browser) or by the class name of its explicit component.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        for (Intent intent : started) {
            if (name.equals(intent.getAction()) || intent.getComponent() != null && intent.getComponent().getClassName().equals(name)) {
                return intent;
            }
        }
        return null;
    }

    /** The message of the alert shown last. */
    protected static String alert() {
        // Fails with an exception if no alert has been shown since Robolectric last reset its
        // dialogs.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The alerts shown so far with exactly this message. */
    protected static Stream<AlertDialog> alerts(String message) {
        // The shown-dialog record also keeps alerts that are no longer showing, so callers filter
        // on isShowing or count past showings. String.valueOf turns a missing message into a
        // string before comparing.
        return ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog).map(shown -> (AlertDialog) shown)
                .filter(alert -> message.equals(String.valueOf(shadowOf(alert).getMessage())));
    }

    /** Waits until an alert with exactly this message is showing: that alert. */
    protected AlertDialog alertShowing(String message) {
        waitFor(() -> alerts(message).anyMatch(Dialog::isShowing));
        // A fresh stream is needed because the one inside the condition was consumed; findFirst
        // takes the earliest shown alert that is still showing.
        return alerts(message).filter(Dialog::isShowing).findFirst().get();
    }

    /** Waits until an alert with exactly this message is showing, then presses one of its buttons. */
    protected void answer(String message, int button) {
        answer(alertShowing(message), button);
    }

    /** Presses a button of the alert shown last. */
    protected static void answer(int button) {
        answer(ShadowAlertDialog.getLatestAlertDialog(), button);
    }

    private static void answer(AlertDialog alert, int button) {
        // Idling after the click runs what the button's listener posted (a dismissal, a screen
        // start) before the test continues.
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the screen shows, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // An invisible or gone view adds nothing, and the return here also skips its children. For
        // example, a visible row holding TextViews "Strength" and "3" gives "Strength\n3\n".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons are TextViews, so their labels are included too; empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts the screen shows, one a line. */
    protected static String shown(Activity screen) {
        // Starts at the decor view, so the title and any action bar are included along with the
        // content.
        return texts(screen.getWindow().getDecorView());
    }

    /** Clicks the nth visible view that shows exactly this text and has a click listener (a label of that text is passed over). */
    protected static void click(Activity a, String text, int nth) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT only TextViews match, and they match by case-insensitive
        // substring, so the filter keeps exact text with a click listener. Matches come in layout
        // order, which is what nth counts from zero: in the trade screen "+" 0 is the first gold
        // field and "+" 1 the second.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.hasOnClickListeners() || !((TextView) v).getText().toString().equals(text));
        if (found.size() <= nth) {
            throw new AssertionError("no \"" + text + "\" number " + nth + " to click on " + a);
        }
        found.get(nth).performClick();
    }

    /** Waits until the list shows this text, then taps its row. */
    protected void pick(ListView list, String text) {
        waitFor(() -> texts(list).contains(text));
        // The row is found among the children currently laid out. getPositionForView turns it into
        // the adapter position that the list's item-click listener receives, and the row id is
        // passed as 0.
        list.performItemClick(row(list, text), list.getPositionForView(row(list, text)), 0);
    }

    /** On the creation screen: names the character and starts the game. */
    protected static void startGame(CreateCharController create, String name) {
        ((EditText) create.findViewById(R.id.txtCharName)).setText(name);
        // The name must be set before the click, because the start button reads the name field.
        create.findViewById(R.id.startGameBtn).performClick();
    }

    // ---- players, requests and the game screen ----

    /** A user who registers and logs in (a new account has 1 credit); the app then uses the account. */
    protected void signUp(String name) {
        // book is the app's single BookHandler, so changing it here changes the player for every
        // screen that uses it.
        book = app.getBookHandler();
        // Any session left by an earlier player in the same test is replaced before the new
        // account registers.
        book.set_session_id("");
        // Only the first signUp in a test launches the start screen; later players reuse it.
        if (screen == null) {
            screen = launch(StartGameController.class, new Intent(app, StartGameController.class));
        }
        // The name also serves as the display name. Login leaves the new session in
        // book.user_info, which player reads right afterwards.
        request((ok, no) -> book.register_user(name, name, name + "@example.org", "secret", screen, ok, no, true));
        request((ok, no) -> book.login(name, "secret", screen, ok, no, true));
    }

    /** A user who signs up and creates a Warrior in the campaign ("" = a new one); the app then plays it. */
    protected JSONObject player(String name, String campaign) throws Exception {
        signUp(name);
        // Class 1 is the one the tests know as Warrior. The reply supplies campaign_id and
        // character_id, and session and name are added so that playAs can switch back to this
        // player later.
        JSONObject c = ((JSONObject) request((ok, no) -> book.create_character(1, name, "", campaign, screen, ok, no, true)))
                .put("session", book.user_info.session_id).put("name", name);
        playAs(c);
        return c;
    }

    /** The first player starts an adventure, the others join it; the app then plays the first. */
    protected JSONObject[] party(String... names) throws Exception {
        JSONObject[] party = new JSONObject[names.length];
        for (int i = 0; i < names.length; i++) {
            party[i] = player(names[i], i == 0 ? "" : party[0].getString("campaign_id"));
        }
        playAs(party[0]);
        return party;
    }

    /** The app plays this player's character from now on (with no game screen running: on another device, it would be). */
    protected void playAs(JSONObject player) throws Exception {
        // Only book's fields change and no request is sent, so a game screen that is already
        // running keeps showing the previous player until play() launches a new one.
        book.user_info.session_id = player.getString("session");
        book.campaign_id = player.getString("campaign_id");
        book.char_id = player.getLong("character_id");
        book.char_name = player.getString("name");
    }

    /**
     * Plays as the guest of this device, whom the server knows again by the push token: the registration service
     * (played here) broadcasts the token while the login screen is resumed. The start screen that opens.
     */
    protected StartGameController playAsGuest() {
        LoginController login = launch(LoginController.class, new Intent());
        // handleIntent runs the registration service synchronously on the test thread; waiting for
        // app.device_token makes sure its broadcast has reached the app before the guest button is
        // pressed.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, new Intent()).create().handleIntent();
        waitFor(() -> app.device_token != null);
        click(login, "Play as Guest", 0);
        return opened(StartGameController.class);
    }

    /** Runs one BookHandler request and waits for its success. */
    protected Object request(BiConsumer<BookHandler.successCustomBlock, BookHandler.failedCustomBlock> call) {
        reply = null;
        // Success stores the reply and failure stores the exception, so the wait ends either way.
        // A success delivered as null would look like no reply and time out after 10 seconds.
        call.accept(r -> reply = r, e -> reply = e);
        waitFor(() -> reply != null);
        // A failed request fails the test with the server's or app's error message.
        if (reply instanceof Exception) {
            throw new AssertionError(((Exception) reply).getMessage());
        }
        return reply;
    }

    /**
     * Choices are sent in the given order, and each must succeed before the next is sent.
     */
    protected void choose(String... choices) {
        for (String id : choices) {
            request((ok, no) -> book.execute_choice(id, screen, ok, no, true));
        }
    }

    /** One request posted as it is, with its form fields in pairs: the reply. */
    protected JSONObject post(String path, String... form) throws Exception {
        // Fields come as key, value, key, value. An odd count throws on the last key, and a
        // repeated key keeps its later value.
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < form.length; i += 2) {
            params.put(form[i], form[i + 1]);
        }
        // The post runs on the test thread and skips all screens; the raw reply is expected as a
        // String that parses as a JSON object.
        return new JSONObject((String) app.getBookHandler().performPostCall(app.getBookHandler().url + path, params));
    }

    protected MainViewController play() {
        // Keeping the activity in game is what lets actions, over, back, away and leaveTheGame act
        // on it.
        return game = launch(MainViewController.class, new Intent(app, MainViewController.class));
    }

    /** The game screen goes behind the screen it opened: paused, and stopped too unless that screen's window is translucent. */
    protected <T extends Activity> T over(Class<T> screen) {
        Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
        // The game screen is paused before the covering screen opens. It is stopped only when that
        // screen's theme does not mark the window translucent, and a theme without the attribute
        // counts as opaque.
        lifecycle.callActivityOnPause(game);
        T shown = opened(screen);
        stopped = !shown.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false);
        if (stopped) {
            lifecycle.callActivityOnStop(game);
        }
        return shown;
    }

    protected void away() {
        Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
        // Pause and then stop, the order Android uses when an activity leaves the foreground. The
        // game field stays set.
        lifecycle.callActivityOnPause(game);
        lifecycle.callActivityOnStop(game);
    }

    /** The screen is gone for good: destroyed. */
    protected static void destroy(Activity screen) {
        // Only onDestroy is called. Callers that need the earlier lifecycle steps must run them
        // first.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
    }

    /** The screen on top closed: the game screen comes back. */
    protected void back() {
        Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
        // This mirrors a return to the front: onRestart and onStart run only if the last over()
        // stopped the screen, then onResume always runs.
        if (stopped) {
            lifecycle.callActivityOnRestart(game);
            lifecycle.callActivityOnStart(game);
        }
        lifecycle.callActivityOnResume(game);
    }

    protected MainActionController actions() {
        // The click makes the app start MainActionController, and over waits for that start before
        // covering the game screen.
        game.actionBtn.performClick();
        return over(MainActionController.class);
    }

    protected static View row(ListView list, String text) {
        // Only rows currently laid out are searched, and the first row whose text contains the
        // text wins, so "Cloak" would also match a "Travel Cloak" row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }
}
