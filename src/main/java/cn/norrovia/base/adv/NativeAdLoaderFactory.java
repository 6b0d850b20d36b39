package cn.norrovia.base.adv;

import android.app.Activity;

/**
 * Creates the loader of one ad key; NativeAdManager asks once per key.
 */
public interface NativeAdLoaderFactory {
    NativeAdLoader create(Activity activity, String advTag, String advPosId, NativeAdLoadCallback result);
}
