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

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/**
 * A reward video: it plays for PLAY_MS, then reports complete and reward. A click opens the
 * landing page, which the stand-in closes at once; the close button closes the video.
 */
public class RewardVideoAd {
    static final long PLAY_MS = 5000;

    private final Activity activity;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View panel;
    private long startTime;
    private int rewardScene = 0;

    public RewardVideoAd(Activity activity, String posId, IRewardVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onAdFailed(StubAdView.ERROR_NO_POS_ID, StubAdView.MSG_NO_POS_ID);
                } else {
                    listener.onAdSuccess();
                }
            }
        });
    }

    public void showAd() {
        startTime = System.currentTimeMillis();
        panel = StubAdView.create(activity, "激励视频 " + posId, "关闭", StubAdView.TAG_CLOSE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(System.currentTimeMillis() - startTime);
                listener.onLandingPageOpen();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLandingPageClose();
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                StubAdView.remove(panel);
                listener.onVideoPlayClose(System.currentTimeMillis() - startTime);
            }
        });
        activity.addContentView(panel, new ViewGroup.LayoutParams(-1, -1));
        listener.onVideoPlayStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardScene = 1;
                listener.onVideoPlayComplete();
                listener.onReward(rewardScene);
            }
        }, PLAY_MS);
    }

    /**
     * 0 until the video has played to its end, then 1.
     */
    public int getRewardScene() {
        return rewardScene;
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        StubAdView.remove(panel);
    }
}
