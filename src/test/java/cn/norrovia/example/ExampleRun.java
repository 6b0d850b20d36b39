package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The README's start command, mvn -B test -Dtest=ExampleRun [-Dcommands=FILE]: starts the mail
 * server stand-in on the configured port, launches ULSplashActivity as Android would, lets the
 * splash run, builds the game activity it starts, sends the game's commands from a JSON-lines file
 * (default src/test/resources/example-commands.jsonl) and prints each answer. Its name keeps it
 * out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static final String DEFAULT_COMMANDS = "src/test/resources/example-commands.jsonl";

    /**
     * Lets real time and the main looper's clock run on, for timers of both kinds.
     */
    private static void play(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    @Test
    public void run() throws Exception {
        ULTool.loadConfig(RuntimeEnvironment.getApplication());
        MailServer mailServer = MailServer.start(URI.create(ULTool.getConfigString("s_sdk_email_server_url", "")).getPort());
        try {
            runGame();
        } finally {
            mailServer.stop();
        }
    }

    private void runGame() throws Exception {
        ExampleGameActivity.listenToAnswers(ExampleGameActivity.PRINTER, true);
        System.out.println("== start " + ULSplashActivity.class.getName());
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class).setup();
        Intent game = null;
        for (int i = 0; i < 400 && game == null; i++) {
            play(1);
            game = shadowOf(splash.get()).getNextStartedActivity();
        }
        ExampleGameActivity.listenToAnswers(ExampleGameActivity.PRINTER, false);
        if (game == null) {
            throw new AssertionError("the splash did not start the game");
        }
        splash.pause().stop().destroy();

        String gameClass = game.getComponent().getClassName();
        System.out.println("== game activity started: " + gameClass);
        ActivityController<? extends Activity> gameActivity =
                Robolectric.buildActivity(Class.forName(gameClass).asSubclass(Activity.class), game).setup();
        String commands = System.getProperty("commands", DEFAULT_COMMANDS);
        for (String line : Files.readAllLines(Paths.get(commands), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("-> " + line);
            NorroViaManager.handleCommand(line);
            play(40);
        }
        gameActivity.pause().stop().destroy();
        System.out.println("== game activity destroyed");
    }
}
