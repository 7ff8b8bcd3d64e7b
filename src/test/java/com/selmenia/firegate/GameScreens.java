package com.selmenia.firegate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Runs the app's screens against the game-server stand-in, as a person would use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public abstract class GameScreens {

    protected MyApp app;
    protected GameServer server;
    protected BookHandler book;
    protected Helper screen;
    protected MainViewController game;
    private Object reply;
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void startServer() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        server = GameServer.start(app.getString(R.string.server_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @After
    public void leaveTheGame() {
        if (game != null) {
            away();
        }
    }

    /** Lets the main looper run (the app's requests run on their own threads) until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app starts the given screen, then opens it with the app's own Intent. */
    protected <T extends Activity> T opened(Class<T> screen) {
        return launch(screen, sent(screen.getName()));
    }

    /** Waits until the app starts the screen of this class name or an activity for this action (a chooser, a browser), and takes its Intent. */
    protected Intent sent(String name) {
        waitFor(() -> startedIntent(name) != null);
        Intent intent = startedIntent(name);
        started.remove(intent);
        return intent;
    }

    protected boolean starts(Class<? extends Activity> screen) {
        return startedIntent(screen.getName()) != null;
    }

    private Intent startedIntent(String name) {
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

    /** Presses a button of the alert shown last. */
    protected static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the screen shows, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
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

    /** Clicks the nth visible view that shows exactly this text. */
    protected static void click(Activity a, String text, int nth) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        found.get(nth).performClick();
    }

    // ---- players, requests and the game screen ----

    /** A user who registers, logs in and creates a Warrior in the campaign ("" = a new one); the app then plays it. */
    protected JSONObject player(String name, String campaign) throws Exception {
        book = app.getBookHandler();
        book.set_session_id("");
        if (screen == null) {
            screen = launch(StartGameController.class, new Intent(app, StartGameController.class));
        }
        request((ok, no) -> book.register_user(name, name, name + "@example.org", "secret", screen, ok, no, true));
        request((ok, no) -> book.login(name, "secret", screen, ok, no, true));
        JSONObject c = (JSONObject) request((ok, no) -> book.create_character(1, name, "", campaign, screen, ok, no, true));
        book.campaign_id = c.optString("campaign_id");
        book.char_id = c.optLong("character_id");
        book.char_name = name;
        return c.put("session", book.user_info.session_id).put("name", name);
    }

    /** Runs one BookHandler request and waits for its success. */
    protected Object request(BiConsumer<BookHandler.successCustomBlock, BookHandler.failedCustomBlock> call) {
        reply = null;
        call.accept(r -> reply = r, e -> reply = e);
        waitFor(() -> reply != null);
        if (reply instanceof Exception) {
            throw new AssertionError(((Exception) reply).getMessage());
        }
        return reply;
    }

    protected void choose(String... choices) {
        for (String id : choices) {
            request((ok, no) -> book.execute_choice(id, screen, ok, no, true));
        }
    }

    /** One request posted as it is, with its form fields in pairs: the reply. */
    protected JSONObject post(String path, String... form) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < form.length; i += 2) {
            params.put(form[i], form[i + 1]);
        }
        return new JSONObject((String) app.getBookHandler().performPostCall(app.getBookHandler().url + path, params));
    }

    protected MainViewController play() {
        return game = launch(MainViewController.class, new Intent(app, MainViewController.class));
    }

    /** The game screen goes behind the screen it opened. */
    protected <T extends Activity> T over(Class<T> screen) {
        away();
        return opened(screen);
    }

    protected void away() {
        Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
        lifecycle.callActivityOnPause(game);
        lifecycle.callActivityOnStop(game);
    }

    /** The screen on top closed: the game screen comes back. */
    protected void back() {
        Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
        lifecycle.callActivityOnRestart(game);
        lifecycle.callActivityOnStart(game);
        lifecycle.callActivityOnResume(game);
    }

    protected MainActionController actions() {
        game.actionBtn.performClick();
        return over(MainActionController.class);
    }

    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }
}
