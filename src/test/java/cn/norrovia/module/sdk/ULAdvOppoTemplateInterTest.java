/*
 * Tests the template interstitial's placement from o_sdk_adv_oppo_template_ad_position. The config
 * is keyed by position id, with "*" as a fallback. position names the sides, width is a fraction
 * of the screen width, and offset is a fraction of the screen width and height. Clicking the ad's
 * own close button clears the overlay.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.GameTestBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Arrays;

public class ULAdvOppoTemplateInterTest extends GameTestBase {

    @Test
    public void showPlacesTheAdByItsPositionIdAndItsCloseClearsIt() {
        configAdv("inter", "ULAdvOppoTemplateInter_i1");
        // The i1 entry matches the position id after the underscore in the config name, so "*" is
        // not used.
        config("o_sdk_adv_oppo_template_ad_position", Json.parse(
                "{\"i1\":{\"position\":[\"left\",\"top\"],\"width\":0.8,\"offset\":[0.1,0.05]},\"*\":{\"position\":[\"bottom\"]}}"));
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "inter"));
        // Lets layout run, so getX and getY include the offsets.
        idleFor(100);
        View adView = game.getWindow().getDecorView().findViewWithTag("oppo_stub_ad");
        FrameLayout overlay = (FrameLayout) adView.getParent();

        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        assertEquals((int) (0.8 * ULTool.getScreenWidth(game)), adView.getLayoutParams().width);
        // The x offset is a fraction of the screen width: on a 1000-pixel-wide screen, 0.1 gives x
        // = 100; y uses the height the same way.
        assertEquals((int) (0.1 * ULTool.getScreenWidth(game)), (int) adView.getX());
        assertEquals((int) (0.05 * ULTool.getScreenHeight(game)), (int) adView.getY());
        assertEquals(Arrays.asList("showStart", "loadSuccess", "show"), events());

        // The close button inside the ad clears it the same way that closeAdv does for the banner.
        click(game, "oppo_stub_close");

        assertEquals("close", events().get(3));
        assertEquals(0, overlay.getChildCount());
        assertFalse(overlay.isClickable());
        assertEquals(0, ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void withNoPositionEntryTheAdIsSixTenthsOfTheScreenWide() {
        configAdv("inter", "ULAdvOppoTemplateInter_i1");
        // An empty object has neither i1 nor "*", so the default width applies.
        config("o_sdk_adv_oppo_template_ad_position", new JsonObject());
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "inter"));

        View adView = game.getWindow().getDecorView().findViewWithTag("oppo_stub_ad");
        assertEquals((int) (0.6 * ULTool.getScreenWidth(game)), adView.getLayoutParams().width);
    }
}
