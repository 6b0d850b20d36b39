/*
 * Base for Robolectric tests that drive the SDK as a game would. Before each test its listener is
 * added to every answer name that ExampleGameActivity lists, and it records each name and JSON
 * payload in two parallel lists. After each test the SDK is released and the listener removed.
 * Tests set config, call startGame, then send commands or clicks. Each of these idles the main
 * looper, so posted work has run before assertions read events or answer.
 */
package cn.norrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import event.dispatch.core.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the game's side: sets config values before init, starts a game activity that calls
 * NorroViaManager.init, sends commands, and hears every answer on EventDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Index i in both lists is the same answer, and events and answer rely on that pairing.
     */
    protected final List<String> answerCmds = new CopyOnWriteArrayList<>();
    protected final List<JsonObject> answerData = new CopyOnWriteArrayList<>();
    protected Activity game;

    private final EventDispatcher.EventListener listener = new EventDispatcher.EventListener() {
        @Override
        public boolean onEvent(String name, Object... args) {
            answerCmds.add(name);
            // Expects the first argument of every answer to be a JSON object; any other value
            // throws inside the listener.
            answerData.add(((JsonValue) args[0]).asObject());
            return false;
        }
    };

    @Before
    public void listen() {
        ExampleGameActivity.listenToAnswers(listener, true);
    }

    @After
    public void releaseSdk() {
        NorroViaManager.release();
        ExampleGameActivity.listenToAnswers(listener, false);
    }

    /**
     * Sets a config value; before loading, the loaded file does not replace it.
     */
    protected void config(String key, JsonValue value) {
        ULTool.getConfig().set(key, value);
    }

    /**
     * Replaces the whole o_sdk_advs map with a single type, so configAdv("splash",
     * "ULAdvOppoSplash_s1") leaves no other ad type configured.
     */
    protected void configAdv(String type, String adv) {
        JsonObject advs = new JsonObject().add(type, adv);
        config("o_sdk_advs", advs);
    }

    protected Activity startGame() {
        // A plain Activity rather than ExampleGameActivity, so init is called only here and the
        // example's printer is never attached.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.init(game);
        idle();
        return game;
    }

    protected void command(String cmd, JsonObject data) {
        NorroViaManager.handleCommand(new JsonObject().add("cmd", cmd).add("data", data).toString());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Advances the looper clock by ms and runs whatever falls due in that time, which lets
        // tests reach callbacks posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected void click(Activity activity, String tag) {
        View view = activity.getWindow().getDecorView().findViewWithTag(tag);
        view.performClick();
        idle();
    }

    /**
     * The events of /c/advEvent so far, in order.
     */
    protected List<String> events() {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < answerCmds.size(); i++) {
            if ("/c/advEvent".equals(answerCmds.get(i))) {
                events.add(answerData.get(i).getString("event", ""));
            }
        }
        return events;
    }

    /**
     * The last answer of cmd, or null.
     */
    protected JsonObject answer(String cmd) {
        for (int i = answerCmds.size() - 1; i >= 0; i--) {
            if (cmd.equals(answerCmds.get(i))) {
                return answerData.get(i);
            }
        }
        return null;
    }
}
