/*
 * Stand-in for the OPPO ad SDK (com.heytap.msp.mobad.api), which no registry serves: only the
 * members that the SDK calls, answering on the main looper.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;

import java.util.Collections;
import java.util.List;

/**
 * A native ad: each load gives the data of one video ad for the caller to draw.
 */
public class NativeAdvanceAd {
    /**
     * A fixed play time: the real SDK plays each ad's own video, while this stub reports
     * completion after 5 s.
     */
    static final long PLAY_MS = 5000;
    private static final String TAG = "NativeAdvanceAd";

    private final String posId;
    private final INativeAdvanceLoadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onAdFailed(StubAdView.ERROR_NO_POS_ID, StubAdView.MSG_NO_POS_ID);
                } else {
                    listener.onAdSuccess(Collections.<INativeAdvanceData>singletonList(new AdvanceData()));
                }
            }
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
    }

    private class AdvanceData implements INativeAdvanceData {
        private final INativeAdFile image = new INativeAdFile() {
            @Override
            public String getUrl() {
                return "https://ad.invalid/oppo/" + posId + ".png";
            }
        };

        @Override
        public String getTitle() {
            return "原生广告 " + posId;
        }

        @Override
        public String getDesc() {
            return "OPPO 原生广告 " + posId;
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return Collections.singletonList(image);
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return Collections.singletonList(image);
        }

        @Override
        public String getClickBnText() {
            return "立即查看";
        }

        @Override
        public int getCreativeType() {
            return 13;
        }

        @Override
        public void bindMediaView(Context context, MediaView mediaView, final INativeAdvanceMediaListener mediaListener) {
            // No video is drawn into the MediaView; the start and completion callbacks come on
            // timers alone.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mediaListener.onVideoPlayStart();
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaListener.onVideoPlayComplete();
                }
            }, PLAY_MS);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "click reported: " + posId);
        }

        @Override
        public void release() {
            Log.i(TAG, "released: " + posId);
        }
    }
}
