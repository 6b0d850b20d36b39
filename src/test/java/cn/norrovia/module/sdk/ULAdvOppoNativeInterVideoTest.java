/*
 * Tests the interVideo native ad by sending commands through GameTestBase and reading the answers
 * and reported events. A listener for both render events stands in for the game's renderer. It
 * counts render-close dispatches, and its return value tells the module whether the game draws the
 * ad itself. Setup registers the listener before startGame. Teardown removes it from the singleton
 * dispatcher so later tests do not see it.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.norrovia.GameTestBase;
import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonObject;

import event.dispatch.core.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The native ad in the interVideo slot, drawn by whoever handles eventNativeAdRender.
 */
public class ULAdvOppoNativeInterVideoTest extends GameTestBase {
    /**
     * Counts eventNativeAdRenderClose dispatches; the close test expects 1 after two closes,
     * because the second close sets isStopDispatch.
     */
    private final AtomicInteger renderCloses = new AtomicInteger();
    /**
     * Every onEvent call returns this flag; while it is true, the rendering test expects no
     * /c/showAdvResult answer.
     */
    private boolean gameRenders = false;

    private final EventDispatcher.EventListener renderer = new EventDispatcher.EventListener() {
        @Override
        public boolean onEvent(String name, Object... args) {
            if ("eventNativeAdRenderClose".equals(name)) {
                renderCloses.incrementAndGet();
            }
            return gameRenders;
        }
    };

    @Before
    public void start() {
        // Registration comes before startGame, so the first show already finds a renderer.
        EventDispatcher.getInstance().addListener("eventNativeAdRender", renderer);
        EventDispatcher.getInstance().addListener("eventNativeAdRenderClose", renderer);
        configAdv("interVideo", "ULAdvOppoNativeInterVideo_n1");
        startGame();
    }

    @After
    public void stop() {
        // EventDispatcher is a process-wide instance, so a listener left here would keep counting
        // in later tests.
        EventDispatcher.getInstance().removeListener("eventNativeAdRender", renderer);
        EventDispatcher.getInstance().removeListener("eventNativeAdRenderClose", renderer);
    }

    /**
     * The advId keys the cached ad item that getNativeAdManager().getAdItem looks up.
     */
    private static JsonObject request(String advId) {
        return new JsonObject().add("type", "interVideo").add("advId", advId);
    }

    @Test
    public void showGivesTheAdInfoAndAClickIsReportedOnceWithTheShownTag() {
        // The tag goes only with the show request, yet the click answer carries "shop", so the
        // module keeps the tag from the show.
        command("/c/showAdv", request("niv-a").add("tag", "shop"));

        JsonObject shown = answer("/c/showAdvResult");
        assertEquals(1, shown.getInt("code", -1));
        // Compared as a string, so field order counts; title, desc and url come from the stub's
        // data for position id n1.
        assertEquals("{\"title\":\"原生广告 n1\",\"desc\":\"OPPO 原生广告 n1\",\"url\":\"https://ad.invalid/oppo/n1.png\","
                + "\"targetTitle\":\"查看广告\",\"adSource\":\"\"}", shown.get("adInfo").toString());

        command("/c/clickNativeAdv", request("niv-a"));
        command("/c/clickNativeAdv", request("niv-a"));

        assertEquals("shop", answer("/c/clickAdvResult").getString("tag", ""));
        assertEquals(1, Collections.frequency(events(), "click"));
        assertNull(ULAdvOppo.getNativeAdManager().getAdItem("niv-a"));
    }

    @Test
    public void theSameAdvIdIsServedFromTheCacheUntilClosed() {
        command("/c/showAdv", request("niv-b"));
        // a cached item answers at once, without the main looper
        NorroViaManager.handleCommand(new JsonObject().add("cmd", "/c/showAdv").add("data", request("niv-b")).toString());
        // Two results show that the cached item answered the direct call at once.
        assertEquals(2, Collections.frequency(answerCmds, "/c/showAdvResult"));

        command("/c/closeNativeAdv", request("niv-b"));
        assertNull(ULAdvOppo.getNativeAdManager().getAdItem("niv-b"));
    }

    @Test
    public void aRenderingGameOrAModuleCheckGetsNoShowResult() {
        // The listener claims the render, so the module answers no show result.
        gameRenders = true;
        command("/c/showAdv", request("niv-c"));
        assertNull(answer("/c/showAdvResult"));

        gameRenders = false;
        // A module check is reported as a "moduleCheck" event, and its last answer carries a msg
        // rather than a show result.
        command("/c/showAdv", request("niv-d").add("isModuleCheck", true));
        assertNull(answer("/c/showAdvResult"));
        assertEquals("moduleCheck", events().get(events().size() - 1));
        assertNotNull(answerData.get(answerData.size() - 1).getString("msg", null));
    }

    @Test
    public void closeTellsTheRendererUnlessStoppedAndReportsOncePerRender() {
        command("/c/showAdv", request("niv-e"));
        // A show on its own reports no close.
        assertEquals(0, Collections.frequency(events(), "close"));

        command("/c/closeNativeAdv", request("niv-e"));
        // With isStopDispatch the renderer gets no second eventNativeAdRenderClose, and the close
        // is reported only once.
        command("/c/closeNativeAdv", request("niv-e").add("isStopDispatch", true));

        assertEquals(1, renderCloses.get());
        assertEquals(1, Collections.frequency(events(), "close"));
        assertEquals(1, answer("/c/closeAdvResult").getInt("code", -1));
    }
}
