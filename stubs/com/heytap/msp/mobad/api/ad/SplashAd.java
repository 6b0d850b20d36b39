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

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/**
 * A splash ad: it loads as it is created, shows over the activity, and is dismissed by its skip
 * button or by itself after SHOW_MS.
 */
public class SplashAd {
    static final long SHOW_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View panel;

    public SplashAd(final Activity activity, final String posId, final ISplashAdListener listener, final SplashAdParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onAdFailed(StubAdView.ERROR_NO_POS_ID, StubAdView.MSG_NO_POS_ID);
                    return;
                }
                panel = StubAdView.create(activity, params.title + "\n" + params.desc, "跳过", StubAdView.TAG_SKIP, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(listener);
                    }
                });
                activity.addContentView(panel, new ViewGroup.LayoutParams(-1, -1));
                listener.onAdShow();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(listener);
                    }
                }, SHOW_MS);
            }
        });
    }

    private void dismiss(ISplashAdListener listener) {
        if (panel == null) {
            return;
        }
        destroyAd();
        listener.onAdDismissed();
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        StubAdView.remove(panel);
        panel = null;
    }
}
