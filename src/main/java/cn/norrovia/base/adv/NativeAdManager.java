/*
 * Keeps three groups of state in step: factories and loaders keyed by ad key, items and their load
 * times keyed by advId, and listeners waiting on a load keyed by the request object itself. loadAd
 * answers from the cache when it can. Otherwise it parks the listener under the request and starts
 * the key's loader, whose callback caches the item and hands it to the parked listener.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Loads native ads and caches them by the request's advId. A loader is created once per ad key
 * through the factory registered under that key. A cached item older than the expire time (0 =
 * never) is released and no longer served.
 */
public class NativeAdManager {

    public interface LoadListener {
        void onLoadSuccess(JsonObject request, String advId, String advPosId, NativeAdItem item);

        void onLoadFailed(JsonObject request, String advId, String advPosId, String error);
    }

    private final Map<String, NativeAdLoaderFactory> factories = new HashMap<>();
    private final Map<String, NativeAdLoader> loaders = new HashMap<>();
    private final Map<String, NativeAdItem> items = new HashMap<>();
    private final Map<String, Long> loadTimes = new HashMap<>();
    /**
     * Keyed by identity, not by JSON equality: two requests with the same fields stay separate,
     * and a loader must answer with the very instance it was given.
     */
    private final Map<JsonObject, LoadListener> pending = new IdentityHashMap<>();
    /**
     * Milliseconds, compared with the age of a cached item; 0 or less turns expiry off.
     */
    private long expireTime = 0;

    public void registerFactory(String key, NativeAdLoaderFactory factory) {
        factories.put(key, factory);
    }

    public NativeAdLoaderFactory getFactory(String key) {
        return factories.get(key);
    }

    public NativeAdLoader getLoader(String key) {
        return loaders.get(key);
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Serves the cached, unexpired item of the request's advId, or loads a new one through the
     * loader of key.
     */
    public void loadAd(Activity activity, String key, final String advPosId, JsonObject request, LoadListener listener) {
        String advId = ULTool.getString(request, "advId", "");
        NativeAdItem cached = getAdItem(advId);
        // A cache hit answers at once, on the caller's thread, and starts no load.
        if (cached != null) {
            listener.onLoadSuccess(request, advId, advPosId, cached);
            return;
        }
        NativeAdLoader loader = loaders.get(key);
        if (loader == null) {
            // The callback keeps the advPosId of the call that creates the loader, and reports it
            // for every later load of this key.
            loader = factories.get(key).create(activity, key, advPosId, new NativeAdLoadCallback() {
                @Override
                public void onLoadSuccess(JsonObject request, NativeAdItem item) {
                    String advId = ULTool.getString(request, "advId", "");
                    items.put(advId, item);
                    loadTimes.put(advId, System.currentTimeMillis());
                    pending.remove(request).onLoadSuccess(request, advId, advPosId, item);
                }

                @Override
                public void onLoadFailed(JsonObject request, String error) {
                    pending.remove(request).onLoadFailed(request, ULTool.getString(request, "advId", ""), advPosId, error);
                }
            });
            loaders.put(key, loader);
        }
        // The listener is parked before load starts, so a loader that answers at once still finds
        // it.
        pending.put(request, listener);
        loader.load(request);
    }

    public NativeAdItem getAdItem(String advId) {
        NativeAdItem item = items.get(advId);
        // An item is expired only when its age is strictly over expireTime: with expireTime 30000,
        // an item loaded at 1000 and asked for at 32000 is 31000 old, so it is released and
        // dropped, and null comes back.
        if (item != null && expireTime > 0 && System.currentTimeMillis() - loadTimes.get(advId) > expireTime) {
            releaseAdItem(item);
            removeAdItem(advId);
            return null;
        }
        return item;
    }

    /**
     * Only forgets the item; releasing it is releaseAdItem's job, and getAdItem does both.
     */
    public void removeAdItem(String advId) {
        items.remove(advId);
        loadTimes.remove(advId);
    }

    public void releaseAdItem(NativeAdItem item) {
        item.release();
    }
}
