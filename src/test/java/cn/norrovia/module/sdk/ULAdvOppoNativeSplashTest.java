/*
 * Tests the native splash that ULSplashActivity shows when the splash entry names
 * ULAdvOppoNativeSplash, under Robolectric. Countdown and timeout timers run on TaskScheduler's
 * own thread. The tests therefore wait in real time with Thread.sleep and then run the main looper
 * with idle() so posted answers and view updates take effect. Setup clears the shared native-ad
 * cache, and teardown cancels the named timers. The tests check the shown views, the reported
 * events and whether the next activity was started.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.GameTestBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ResourceUtil;
import cn.norrovia.utils.timer.core.TaskScheduler;

import com.eclipsesource.json.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The native splash, chosen by the splash entry, as ULSplashActivity shows it.
 */
public class ULAdvOppoNativeSplashTest extends GameTestBase {

    @Before
    public void nativeSplash() {
        // The splash entry selects the native splash with position id ns1; the stub builds its
        // title from that id.
        configAdv("splash", "ULAdvOppoNativeSplash_ns1");
        // the splash request has no advId: drop what an earlier splash left in the shared cache
        ULAdvOppo.getNativeAdManager().removeAdItem("");
    }

    @After
    public void stopSplashTimers() {
        // a countdown left running would close the next test's splash
        TaskScheduler.getInstance().cancel("setTimeName");
        // Cancel takes the name a task was scheduled under, so these strings must match the names
        // the splash uses.
        TaskScheduler.getInstance().cancel("onNativeSplashAdDismissedDelay");
    }

    private static View view(Activity activity, String name) {
        // Returns null when the ad layout was never inflated; the timeout test relies on that.
        return activity.findViewById(ResourceUtil.getViewId(activity, name));
    }

    /**
     * Polls every 50 ms, running the main looper each time, and returns true as soon as the splash
     * has started another activity; it returns false once ms has passed.
     */
    private static boolean waitForGame(Activity splash, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
            if (shadowOf(splash).peekNextStartedActivity() != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheAdAndCountsDownToTheGame() throws InterruptedException {
        // setup() runs create, start and resume; the following idle() delivers the load answer
        // that the stub posted to the main looper.
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        idle();

        assertEquals("原生广告 ns1", ((TextView) view(splash, "ul_native_title")).getText().toString());
        // The countdown starts at 5s and reaches 0s by the time the game starts, within the 7 s
        // wait.
        assertEquals("5s", ((TextView) view(splash, "ul_native_time_text")).getText().toString());
        assertEquals(View.VISIBLE, view(splash, "ul_native_content_layout").getVisibility());
        assertEquals(1, answer("/c/showAdvResult").getInt("code", -1));
        assertTrue(events().contains("show"));

        assertTrue(waitForGame(splash, 7000));
        assertEquals("0s", ((TextView) view(splash, "ul_native_time_text")).getText().toString());
    }

    @Test
    public void tapOnTheAdReportsTheClick() {
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        idle();

        ((View) view(splash, "ul_native_content_layout").getParent()).performClick();

        assertEquals(1, answer("/c/clickAdvResult").getInt("code", -1));
        assertTrue(events().contains("click"));
    }

    @Test
    public void skipGoesToTheGameAfterHalfASecond() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        idle();

        // Skip does not start the game at once; the dismiss delay runs before the game starts,
        // within 2 s.
        view(splash, "ul_native_skip_text").performClick();
        idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());

        assertTrue(waitForGame(splash, 2000));
    }

    @Test
    public void loadNotAnsweredInThreeSecondsTimesOutToTheGame() throws InterruptedException {
        // create() alone, with no idle(), leaves the posted load answer unrun, so the 3 s timer
        // expires during the 3.3 s sleep.
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).create().get();
        Thread.sleep(3300);

        assertTrue(waitForGame(splash, 1000));
        assertTrue(events().contains("timeout"));
        // No title view, because the ad layout was never shown.
        assertNull(view(splash, "ul_native_title"));
    }

    @Test
    public void aSecondShowRestartsTheThreeSecondTimer() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).create().get();
        Thread.sleep(1500);
        // A second show 1.5 s in restarts the timer; at 3.7 s, past the first deadline at 3 s,
        // there is still no timeout.
        NorroViaManager.handleCommand("{\"cmd\":\"/c/showAdv\",\"data\":{\"type\":\"splash\"}}");
        Thread.sleep(2200);
        idle();

        assertFalse(events().contains("timeout"));
        assertNotNull(view(splash, "ul_native_title"));
    }

    @Test
    public void theTimeoutIsReportedAfterTheSplashIsDestroyed() throws InterruptedException {
        // The activity is destroyed right after create, and the timeout is still reported once the
        // 3 s pass.
        Robolectric.buildActivity(ULSplashActivity.class).create().destroy();
        Thread.sleep(3300);
        idle();

        assertTrue(events().contains("timeout"));
    }

    @Test
    public void landscapeConfigShowsTheLandscapeLayout() {
        config("screen_orientation", Json.value("landscape"));
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        idle();

        View title = view(splash, "ul_native_title");
        assertNotNull(title);
        // A non-zero RIGHT_OF rule means the title sits beside another view, which is the
        // landscape arrangement.
        assertNotEquals(0, ((RelativeLayout.LayoutParams) title.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF]);
    }
}
