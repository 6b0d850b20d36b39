package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import cn.norrovia.GameTestBase;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.util.Arrays;

public class ULAdvOppoVideoTest extends GameTestBase {

    @Test
    public void showCommandPlaysRewardsAndClosesTheVideo() {
        configAdv("video", "ULAdvOppoVideo_v1");
        startGame();

        command("/c/showAdv", new JsonObject().add("type", "video"));
        idleFor(6000);
        click(game, "oppo_stub_close");

        assertEquals(Arrays.asList("showStart", "loadSuccess", "show", "videoComplete", "reward", "close"), events());
    }
}
