/*
 * Tests the template feed and the position rules that it shares with the template banner and
 * interstitial. showTemplate resets the manager and the recorded answers, configures the feed with
 * an optional position config, starts the game and shows the ad. It then returns the ad view, so
 * one test can try several configs in turn. The tests check the gravity, width, offsets and
 * overlay state for each config.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.GameTestBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Arrays;

/**
 * The template feed, and the position rules that the three template ads share.
 */
public class ULAdvOppoTemplateTest extends GameTestBase {

    private View showTemplate(String positions) {
        // Without a release, startGame and configAdv would run on top of the ads from an earlier
        // call in the same test.
        NorroViaManager.release();
        answerCmds.clear();
        answerData.clear();
        configAdv("template", "ULAdvOppoTemplate_tp1");
        if (positions != null) {
            config("o_sdk_adv_oppo_template_ad_position", Json.parse(positions));
        }
        startGame();
        command("/c/showAdv", new JsonObject().add("type", "template"));
        // Lets layout run, so getX and getY include the offsets.
        idleFor(100);
        return game.getWindow().getDecorView().findViewWithTag("oppo_stub_ad");
    }

    private static FrameLayout.LayoutParams params(View adView) {
        return (FrameLayout.LayoutParams) adView.getLayoutParams();
    }

    @Test
    public void showLaysOutTheViewByItsPositionAndCloseClearsIt() {
        // Negative offsets move the ad inward from the right and bottom edges.
        View adView = showTemplate("{\"tp1\":{\"position\":[\"right\",\"bottom\"],\"width\":0.5,\"offset\":[-0.1,-0.2]}}");
        int screenWidth = ULTool.getScreenWidth(game);
        int screenHeight = ULTool.getScreenHeight(game);
        View overlay = (View) adView.getParent();

        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, params(adView).gravity);
        assertEquals((int) (0.5 * screenWidth), params(adView).width);
        // With right gravity, x is the overlay width minus the ad width plus the offset; on a
        // 1000-pixel screen, -0.1 moves the ad 100 pixels left of the edge.
        assertEquals(overlay.getWidth() - adView.getWidth() + (int) (-0.1 * screenWidth), (int) adView.getX());
        assertEquals(overlay.getHeight() - adView.getHeight() + (int) (-0.2 * screenHeight), (int) adView.getY());
        assertNull(overlay.getBackground());
        assertEquals(Arrays.asList("showStart", "loadSuccess", "show"), events());

        click(game, "oppo_stub_close");

        assertEquals("close", events().get(3));
        assertEquals(0, ((FrameLayout) overlay).getChildCount());
    }

    @Test
    public void positionRules() {
        // no entry: centred, 0.6 of the screen wide, on a dimmed overlay until closeAdv
        View adView = showTemplate("{}");
        View overlay = (View) adView.getParent();
        assertEquals(Gravity.CENTER, params(adView).gravity);
        assertEquals((int) (0.6 * ULTool.getScreenWidth(game)), params(adView).width);
        assertTrue(overlay.isClickable());
        // closeAdv leaves the overlay unclickable and its colour at 0, as the banner's close does.
        command("/c/closeAdv", new JsonObject().add("type", "template"));
        assertFalse(overlay.isClickable());
        assertEquals(0, ((ColorDrawable) overlay.getBackground()).getColor());
        // "*" when the position id has no entry; opposite sides are centred
        assertEquals(Gravity.CENTER, params(showTemplate("{\"*\":{\"position\":[\"left\",\"right\"]}}")).gravity);
        assertEquals(Gravity.CENTER, params(showTemplate("{\"tp1\":{\"position\":[\"top\",\"bottom\"]}}")).gravity);
        // an unknown name is centre; centre with a side keeps the side
        assertEquals(Gravity.CENTER, params(showTemplate("{\"tp1\":{\"position\":[\"middle\"]}}")).gravity);
        // "center" adds nothing alongside "top", so the ad is at the top and centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params(showTemplate("{\"tp1\":{\"position\":[\"center\",\"top\"]}}")).gravity);
    }

    @Test
    public void releaseBeforeTheGameInitialisedTheTemplateDoesNotCrash() {
        configAdv("template", "ULAdvOppoTemplate_tp1");
        // a command before init creates the ads from the config, but only init initialises them
        NorroViaManager.handleCommand("{\"cmd\":\"/c/showAdv\",\"data\":{\"type\":\"splash\"}}");

        // The test has no assertion; it passes as long as release and the following idle throw
        // nothing.
        NorroViaManager.release();
        idle();
    }

    @Test
    public void loadFailureReportsLoadFailedAndShowFailed() {
        // An empty position id makes the load fail, so the show also fails.
        configAdv("template", "ULAdvOppoTemplate_");
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "template"));

        assertEquals(Arrays.asList("showStart", "loadFailed", "showFailed"), events());
    }
}
