/*
 * Drives the Oppo inter-video ad through the game's /c/showAdv command and checks the /c/advEvent
 * sequence for a normal show and for an empty position id.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import cn.norrovia.GameTestBase;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Arrays;

public class ULAdvOppoInterVideoTest extends GameTestBase {

    @Test
    public void showLoadsThenShowsAndReportsClickAndClose() {
        configAdv("interVideo", "ULAdvOppoInterVideo_iv1");
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "interVideo"));
        click(game, "oppo_stub_ad");
        click(game, "oppo_stub_close");

        assertEquals(Arrays.asList("showStart", "loadSuccess", "show", "click", "close"), events());
        // After the close click, the stub ad view is no longer in the game's window.
        assertEquals(null, game.getWindow().getDecorView().findViewWithTag("oppo_stub_ad"));
    }

    @Test
    public void emptyPositionIdGivesErrorAndShowFailed() {
        configAdv("interVideo", "ULAdvOppoInterVideo_");
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "interVideo"));

        assertEquals(Arrays.asList("showStart", "error", "showFailed"), events());
        // The last answer is the showFailed event, and its msg carries the error's code and text.
        String msg = answerData.get(answerData.size() - 1).getString("msg", "");
        assertEquals("errCode=10001;errMsg=posId is empty", msg);
    }
}
