/*
 * Checks NativeAdManager's cache against a fake loader factory registered under "key". Creating a
 * loader, each load and each item release are appended to calls. Successful items go to served,
 * and a failure is logged as one line in calls. load() always asks for position "pos" with a null
 * activity, so only the advId varies between requests.
 */
package cn.norrovia.base.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The native cache: one loader per key, items served by advId until they expire.
 */
public class NativeAdManagerTest {
    private final NativeAdManager manager = new NativeAdManager();
    private final List<String> calls = new ArrayList<>();
    private final List<NativeAdItem> served = new ArrayList<>();
    /**
     * Null makes the fake loader succeed; any text is passed on as the failure message.
     */
    private String failWith = null;

    private final NativeAdManager.LoadListener listener = new NativeAdManager.LoadListener() {
        @Override
        public void onLoadSuccess(JsonObject request, String advId, String advPosId, NativeAdItem item) {
            served.add(item);
        }

        @Override
        public void onLoadFailed(JsonObject request, String advId, String advPosId, String error) {
            calls.add("failed " + advId + " " + advPosId + " " + error);
        }
    };

    @Before
    public void registerLoader() {
        manager.registerFactory("key", new NativeAdLoaderFactory() {
            @Override
            public NativeAdLoader create(Activity activity, String advTag, String advPosId, final NativeAdLoadCallback callback) {
                calls.add("create " + advTag + " " + advPosId);
                return new NativeAdLoader() {
                    @Override
                    public void load(JsonObject request) {
                        calls.add("load");
                        if (failWith != null) {
                            callback.onLoadFailed(request, failWith);
                        } else {
                            // A fresh item on each load, so assertSame proves that a cached item
                            // was served rather than a second one loaded.
                            callback.onLoadSuccess(request, item());
                        }
                    }

                    @Override
                    public void destroy() {
                    }
                };
            }
        });
    }

    private NativeAdItem item() {
        return new NativeAdItem() {
            @Override
            public Object getAdData() {
                return null;
            }

            @Override
            public ViewGroup getAdContainer() {
                return null;
            }

            @Override
            public void reportClick() {
            }

            @Override
            public void release() {
                calls.add("release");
            }
        };
    }

    private void load(String advId) {
        manager.loadAd(null, "key", "pos", new JsonObject().add("advId", advId), listener);
    }

    @Test
    public void anAdvIdIsServedFromTheCacheUntilItExpires() throws InterruptedException {
        load("a");
        load("a");
        load("b");
        // A single create shows that the loader is reused across advIds. Two loads show that "a"
        // was loaded once and then served from the cache, while "b" needed its own load.
        assertEquals(List.of("create key pos", "load", "load"), calls);
        assertSame(served.get(0), served.get(1));

        // With an expire time of 1 and a 5 ms sleep, the cached "a" has expired. The expected
        // calls show it is released before the new load, and a different item is served.
        manager.setExpireTime(1);
        Thread.sleep(5);
        load("a");
        assertEquals(List.of("create key pos", "load", "load", "release", "load"), calls);
        assertNotSame(served.get(0), served.get(3));
    }

    @Test
    public void aFailedLoadTellsTheListenerAndCachesNothing() {
        failWith = "no fill";
        load("a");
        load("a");
        // Each request goes back to the loader, so a failure caches nothing. The failure line
        // carries the advId, the position and the error.
        assertEquals(List.of("create key pos", "load", "failed a pos no fill", "load", "failed a pos no fill"), calls);
        assertTrue(served.isEmpty());
    }
}
