package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.NativeAdManager;

/**
 * The OPPO ads: their SDK name is this class's name, and their native ads share one
 * NativeAdManager.
 */
public class ULAdvOppo {
    private static final NativeAdManager nativeAdManager = new NativeAdManager();

    public static NativeAdManager getNativeAdManager() {
        return nativeAdManager;
    }
}
