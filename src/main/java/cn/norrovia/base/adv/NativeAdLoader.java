package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * Loads native ad data for one ad key; each load answers its callback with the request it was
 * given.
 */
public interface NativeAdLoader {
    void load(JsonObject request);

    void destroy();
}
