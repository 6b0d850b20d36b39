/*
 * Stand-in for the OPPO ad SDK (com.heytap.msp.mobad.api), which no registry serves: only the
 * members that the SDK calls, answering on the main looper.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.Collections;

/**
 * A native template ad: each load gives one template view, which the caller adds to its layout
 * and renders; rendering shows it.
 */
public class NativeTempletAd {
    private final Activity activity;
    private final String posId;
    private final INativeTempletAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * params: the ad's native params; the stand-in takes none.
     */
    public NativeTempletAd(Activity activity, String posId, Object params, INativeTempletAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onAdFailed(new NativeAdError(StubAdView.ERROR_NO_POS_ID, StubAdView.MSG_NO_POS_ID));
                } else {
                    listener.onAdSuccess(Collections.<INativeTempletAdView>singletonList(new TempletView()));
                }
            }
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
    }

    private class TempletView implements INativeTempletAdView {
        private final View panel = StubAdView.create(activity, "模板广告 " + posId, "关闭", StubAdView.TAG_CLOSE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(TempletView.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClose(TempletView.this);
            }
        });

        @Override
        public View getAdView() {
            return panel;
        }

        @Override
        public void render() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRenderSuccess(TempletView.this);
                    listener.onAdShow(TempletView.this);
                }
            });
        }

        @Override
        public void destroy() {
            StubAdView.remove(panel);
        }
    }
}
