/*
 * Adapts the OPPO NativeAdvanceAd SDK to NativeAdLoader: each load builds a new NativeAdvanceAd
 * for the position id. Its listener answers the NativeAdLoadCallback with the same request object
 * it was given, which NativeAdManager needs to find the waiting listener. Success wraps the first
 * returned ad and a fresh FrameLayout in a NativeAdItem.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.NativeAdItem;
import cn.norrovia.base.adv.NativeAdLoadCallback;
import cn.norrovia.base.adv.NativeAdLoader;

import com.eclipsesource.json.JsonObject;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.List;

/**
 * Loads OPPO native ads for one ad key and hands back the first ad of each load as a NativeAdItem.
 */
public class ULAdvOppoNativeLoader implements NativeAdLoader {

    private final Activity activity;
    private final String advTag;
    private final String advPosId;
    private final NativeAdLoadCallback callback;
    private NativeAdvanceAd nativeAdvanceAd;

    public ULAdvOppoNativeLoader(Activity activity, String advTag, String advPosId, NativeAdLoadCallback callback) {
        this.activity = activity;
        this.advTag = advTag;
        this.advPosId = advPosId;
        this.callback = callback;
    }

    @Override
    public void load(final JsonObject request) {
        ULLog.info(advTag, "load:" + advPosId);
        // Each load replaces the previous NativeAdvanceAd, so destroy reaches only the latest one.
        nativeAdvanceAd = new NativeAdvanceAd(activity, advPosId, new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                // A null or empty list counts as a failure; any ads after the first are not used.
                if (list == null || list.isEmpty()) {
                    callback.onLoadFailed(request, "ad list is null");
                } else {
                    callback.onLoadSuccess(request, createItem(list.get(0)));
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                // Code 5 with msg "x" gives the text errCode=5;errMsg=x.
                callback.onLoadFailed(request, "errCode=" + code + ";errMsg=" + msg);
            }
        });
        nativeAdvanceAd.loadAd();
    }

    @Override
    public void destroy() {
        // Null before the first load and after a destroy, so a second destroy does nothing.
        if (nativeAdvanceAd != null) {
            nativeAdvanceAd.destroyAd();
            nativeAdvanceAd = null;
        }
    }

    private NativeAdItem createItem(final INativeAdvanceData data) {
        // One container per item, made on the activity's context; it is what getAdContainer hands
        // out.
        final FrameLayout container = new FrameLayout(activity);
        return new NativeAdItem() {
            @Override
            public Object getAdData() {
                return data;
            }

            @Override
            public ViewGroup getAdContainer() {
                return container;
            }

            @Override
            public void reportClick() {
                // The click is reported against the item's own container.
                data.onClick(container);
            }

            @Override
            public void release() {
                data.release();
            }
        };
    }
}
