/*
 * Launches ULSplashActivity with Robolectric after setting only the splash ad entry. Each test
 * checks the recorded /c/advEvent events and the next started intent to see when the game activity
 * starts. assertWentToGame demands exactly one started activity, ExampleGameActivity, and a splash
 * that is finishing.
 */
package cn.norrovia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.norrovia.GameTestBase;
import cn.norrovia.example.ExampleGameActivity;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The splash as Android starts it: the configured splash ad, then the game.
 */
public class ULSplashActivityTest extends GameTestBase {

    private ActivityController<ULSplashActivity> startSplash() {
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class).setup();
        idle();
        return splash;
    }

    private static void assertWentToGame(Activity splash) {
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdShowsThenSkipStartsTheGame() {
        configAdv("splash", "ULAdvOppoSplash_s1");
        Activity splash = startSplash().get();
        assertEquals(Arrays.asList("showStart", "loadSuccess", "show"), events());
        // Nothing is started while the ad is showing; the game waits for the skip.
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(splash, "oppo_stub_skip");

        assertEquals("close", events().get(3));
        assertWentToGame(splash);
    }

    @Test
    public void splashAdDismissedByItselfStartsTheGame() {
        configAdv("splash", "ULAdvOppoSplash_s1");
        Activity splash = startSplash().get();
        // Nothing is clicked, and 3000 ms of looper time is enough for the ad to end on its own.
        idleFor(3000);
        assertWentToGame(splash);
    }

    @Test
    public void emptyPositionIdFailsTheLoadAndStartsTheGame() {
        // The position id after the prefix is empty, so the load fails and the splash still moves
        // on to the game.
        configAdv("splash", "ULAdvOppoSplash_");
        Activity splash = startSplash().get();
        assertTrue(events().contains("loadFailed"));
        assertWentToGame(splash);
    }

    @Test
    public void noSplashConfiguredGoesStraightToTheGame() {
        // An empty ad map rather than a missing key, so the config file's splash entry cannot fill
        // it in.
        config("o_sdk_advs", new JsonObject());
        assertWentToGame(startSplash().get());
        assertTrue(events().isEmpty());
    }

    @Test
    public void backInFrontAfterTheAdOpenedItsLandingPageStartsTheGame() {
        configAdv("splash", "ULAdvOppoSplash_s1");
        ActivityController<ULSplashActivity> splash = startSplash();
        click(splash.get(), "oppo_stub_ad");
        splash.pause().stop();
        idleFor(3000);
        // While the splash is stopped after the ad click, even 3000 ms does not start the game;
        // only resuming the splash does.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash.restart().start().resume();

        assertWentToGame(splash.get());
    }
}
