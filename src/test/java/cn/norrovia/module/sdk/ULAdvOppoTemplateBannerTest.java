/*
 * Tests the template banner with no position config. The ad is centred at 0.6 of the screen width
 * on a dimmed, clickable overlay, and closeAdv empties the overlay and undoes the dimming. A
 * failed load is reported as loadFailed and then showFailed.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.GameTestBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Arrays;

public class ULAdvOppoTemplateBannerTest extends GameTestBase {

    @Test
    public void centredBannerDimsTheScreenAndCloseAdvClearsIt() {
        configAdv("banner", "ULAdvOppoTemplateBanner_b1");
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "banner"));
        // Finds the shown ad by its view tag; its parent is the overlay that the module lays it
        // out in.
        View adView = game.getWindow().getDecorView().findViewWithTag("oppo_stub_ad");
        FrameLayout overlay = (FrameLayout) adView.getParent();

        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        assertEquals((int) (0.6 * ULTool.getScreenWidth(game)), adView.getLayoutParams().width);
        assertEquals(0x66000000, ((ColorDrawable) overlay.getBackground()).getColor());
        // A clickable overlay stops touches from reaching the game behind the dimmed area.
        assertTrue(overlay.isClickable());
        assertEquals(Arrays.asList("showStart", "loadSuccess", "show"), events());

        command("/c/closeAdv", new JsonObject().add("type", "banner"));

        assertEquals(1, answer("/c/closeAdvResult").getInt("code", -1));
        assertEquals("close", events().get(3));
        assertEquals(0, overlay.getChildCount());
        assertFalse(overlay.isClickable());
        assertEquals(0, ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void loadFailureReportsLoadFailedAndShowFailed() {
        // Nothing follows the underscore, so the position id is empty and the load fails.
        configAdv("banner", "ULAdvOppoTemplateBanner_");
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "banner"));

        assertEquals(Arrays.asList("showStart", "loadFailed", "showFailed"), events());
    }
}
