/*
 * Tests the textBanner native ad through show, click and close commands: the click answer returns
 * the tag given at show, and each of two closes is reported.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import cn.norrovia.GameTestBase;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Collections;

public class ULAdvOppoNativeTextBannerTest extends GameTestBase {

    @Test
    public void showClickAndEveryCloseAreReported() {
        configAdv("textBanner", "ULAdvOppoNativeTextBanner_tb1");
        startGame();
        JsonObject request = new JsonObject().add("type", "textBanner").add("advId", "tb-a");

        // Copies the request, so the tag stays only on the show and the later click and close
        // requests carry none.
        command("/c/showAdv", new JsonObject(request).add("tag", "hud"));
        JsonObject shown = answer("/c/showAdvResult");
        assertEquals(1, shown.getInt("code", -1));
        assertEquals("原生广告 tb1", shown.get("adInfo").asObject().getString("title", ""));

        command("/c/clickNativeAdv", request);
        assertEquals("hud", answer("/c/clickAdvResult").getString("tag", ""));
        assertEquals(1, Collections.frequency(events(), "click"));

        assertEquals(0, Collections.frequency(events(), "close"));
        command("/c/closeNativeAdv", request);
        command("/c/closeNativeAdv", request);
        // Unlike the interVideo close test, both closes count here, because neither sets
        // isStopDispatch.
        assertEquals(2, Collections.frequency(events(), "close"));
    }
}
