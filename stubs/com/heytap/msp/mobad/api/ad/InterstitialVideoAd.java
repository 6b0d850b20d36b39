/*
 * Stand-in for the OPPO ad SDK (com.heytap.msp.mobad.api), which no registry serves: only the
 * members that the SDK calls, answering on the main looper.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

/**
 * An interstitial video: ready after loading, shown over the activity until its close button.
 */
public class InterstitialVideoAd {
    private final Activity activity;
    private final String posId;
    private final IInterstitialVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View panel;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The stub decides only from whether posId is empty and answers on the next
                // main-looper turn, while the OPPO SDK fetches the ad over the network, where a
                // load with a set position id can still fail.
                if (posId == null || posId.isEmpty()) {
                    listener.onAdFailed(StubAdView.ERROR_NO_POS_ID, StubAdView.MSG_NO_POS_ID);
                } else {
                    listener.onAdReady();
                }
            }
        });
    }

    public void showAd() {
        panel = StubAdView.create(activity, "插屏视频 " + posId, "关闭", StubAdView.TAG_CLOSE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StubAdView.remove(panel);
                listener.onAdClose();
            }
        });
        activity.addContentView(panel, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdShow();
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        StubAdView.remove(panel);
    }
}
