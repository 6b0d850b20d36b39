package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * How a NativeAdLoader answers one load.
 */
public interface NativeAdLoadCallback {
    void onLoadSuccess(JsonObject request, NativeAdItem item);

    void onLoadFailed(JsonObject request, String error);
}
