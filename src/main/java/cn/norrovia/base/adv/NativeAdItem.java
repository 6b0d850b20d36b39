package cn.norrovia.base.adv;

import android.view.ViewGroup;

/**
 * One loaded native ad: the ad network's data and the container it is shown in.
 */
public interface NativeAdItem {
    Object getAdData();

    ViewGroup getAdContainer();

    /**
     * Tells the ad network that the ad was clicked.
     */
    void reportClick();

    void release();
}
