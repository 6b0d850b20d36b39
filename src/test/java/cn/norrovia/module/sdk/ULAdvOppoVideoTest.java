/*
 * Tests the rewarded video through show commands and clicks on the stub's views. It covers a full
 * play and a close, a click followed by a close, and a load that outlives
 * i_sdk_adv_oppo_video_timeout. The timeout test drives the main looper one task at a time. That
 * way the timer's reload and the late load answer can be ordered.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norrovia.GameTestBase;
import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ULAdvOppoVideoTest extends GameTestBase {

    @Test
    public void showCommandPlaysRewardsAndClosesTheVideo() {
        configAdv("video", "ULAdvOppoVideo_v1");
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "video"));
        // Runs the main looper long enough for playback to end, which reports videoComplete and
        // reward before the close.
        idleFor(6000);
        click(game, "oppo_stub_close");

        assertEquals(Arrays.asList("showStart", "loadSuccess", "show", "videoComplete", "reward", "close"), events());
    }

    @Test
    public void closeIsReportedOnceWhenTheLandingPageAndTheVideoBothClose() {
        configAdv("video", "ULAdvOppoVideo_v1");
        startGame();
        command("/c/showAdv", new JsonObject().add("type", "video"));

        // Clicking the ad counts as the landing-page click; the close after it must still give
        // only one close.
        click(game, "oppo_stub_ad");
        click(game, "oppo_stub_close");

        assertEquals(1, Collections.frequency(events(), "close"));
        assertEquals(1, Collections.frequency(events(), "click"));
    }

    @Test
    public void loadTimeoutLoadsAgainAndTheAnswerStopsTheTimer() throws InterruptedException {
        configAdv("video", "ULAdvOppoVideo_v2");
        // A timeout of 1 makes the timer expire during the 1.5 s sleep below, before the first
        // load's answer has run.
        config("i_sdk_adv_oppo_video_timeout", Json.value(1));
        startGame();

        // the load's answer waits on the main looper while the timer runs out
        NorroViaManager.handleCommand("{\"cmd\":\"/c/showAdv\",\"data\":{\"type\":\"video\"}}");
        Thread.sleep(1500);
        // the first answer shows the video, and the player closes it before the reload runs
        shadowOf(Looper.getMainLooper()).runOneTask();
        click(game, "oppo_stub_close");
        // Two showStart and two loadSuccess events: one pair from the timer's reload and one from
        // the late first answer.
        assertEquals(2, Collections.frequency(events(), "showStart"));
        assertEquals(2, Collections.frequency(events(), "loadSuccess"));

        Thread.sleep(1500);
        idle();
        // Still two after another 1.5 s, so the answer stopped the timer and no third load
        // started.
        assertEquals(2, Collections.frequency(events(), "showStart"));

        click(game, "oppo_stub_close");
        // The second close, of the video shown by the reload, makes two closes in all.
        assertEquals(2, Collections.frequency(events(), "close"));
    }
}
