package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvInterface;
import cn.norrovia.base.adv.ULAdvConstants;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.adv.AdvLoadTimer;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class ULAdvOppoVideo extends ULAdvObjectBase implements ULAdvInterface {
    private final static long FETCH_TIMEOUT = 3000L;

    private RewardVideoAd rewardVideoAd;

    private AdvLoadTimer timeoutTimer;
    private int loadCount;
    private boolean rewardClosed = false;

    public ULAdvOppoVideo(String advId) {
        super(advId, ULAdvConstants.AdvType.video.name(), String.format("%s%s%s", ULAdvOppoVideo.class.getSimpleName(), "_", advId));
        setSdkName("ULOppoAdv");
    }

    @Override
    protected void init() {
        Activity a = NorroViaManager.getActivity();
        if (null == a) return;
        if (!advEnabled) return;
        if (advInitialized) return;
        advInitialized = true;
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", getPosId()));

        rewardVideoAd = new RewardVideoAd(a, getPosId(), new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                ULLog.info(getLogTag(), "onAdSuccess: ");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onAdSuccess", getPosId()));
                onAdvLoadSuccess();
                timeoutTimer.stop(String.format("%s_%s", getAdvId(), loadCount));
                if (rewardVideoAd != null) {
                    // 显示广告
                    rewardVideoAd.showAd();
                } else {
                    onAdvShowFailed("mRewardVideoAd is Destroyed");
                }
            }

            @Override
            public void onReward(Object... objs) {
                onAdvReward();
                ULLog.info(getLogTag(), "onReward: " + rewardVideoAd.getRewardScene());
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onReward", getPosId()));
            }

            @Override
            public void onAdFailed(int i, String s) {
                String msg = "errCode=" + i + ";errMsg=" + s;
                ULLog.error(getLogTag(), "onAdFailed(int,String):" + msg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onAdFailed", getPosId(), msg));
                onAdvLoadFailed(msg);
                onAdvShowFailed(errorMsg);
                timeoutTimer.stop(String.format("%s_%s", getAdvId(), loadCount));
            }

            @Override
            public void onAdClick(long l) {
                ULLog.info(getLogTag(), "onAdClick: " + l);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onAdClick", getPosId()));
                onAdvClick(null);
            }

            @Override
            public void onAdFailed(String s) {
                ULLog.error(getLogTag(), "onAdFailed(String): " + s);
            }

            @Override
            public void onLandingPageOpen() {
                ULLog.info(getLogTag(), "onLandingPageOpen: ");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onLandingPageOpen", getPosId()));
            }

            @Override
            public void onLandingPageClose() {
                ULLog.info(getLogTag(), "onLandingPageClose: ");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onLandingPageClose", getPosId()));
                if (!rewardClosed) {
                    rewardClosed = true;
                    onAdvClose(null);
                }
            }

            @Override
            public void onVideoPlayStart() {
                ULLog.info(getLogTag(), "onVideoPlayStart: ");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onVideoPlayStart", getPosId()));
                onAdvShow(null);
            }

            @Override
            public void onVideoPlayClose(long l) {
                ULLog.info(getLogTag(), "onVideoPlayClose: " + l);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onVideoPlayClose", getPosId()));
                if (!rewardClosed) {
                    rewardClosed = true;
                    onAdvClose(null);
                }
            }

            @Override
            public void onVideoPlayComplete() {
                ULLog.info(getLogTag(), "onVideoPlayComplete: ");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onVideoPlayComplete", getPosId()));
                onAdvVideoComplete();
            }

            @Override
            public void onVideoPlayError(String s) {
                ULLog.error(getLogTag(), "onVideoPlayError: " + s);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", "onVideoPlayError", getPosId()));
                onAdvShowFailed(s);
            }
        });

        int timeoutSec = ULTool.getConfigInt("i_sdk_adv_oppo_video_timeout", 0);
        timeoutTimer = new AdvLoadTimer(timeoutSec, this);

        setInitState(1);
    }

    @Override
    protected void requestAd() {
        RewardVideoAdParams adParams = new RewardVideoAdParams.Builder().setFetchTimeout(FETCH_TIMEOUT).build();
        rewardVideoAd.loadAd(adParams);
        loadCount++;
        timeoutTimer.start(getAdvId() + "_" + loadCount);
    }

    @Override
    public void showAdv(JsonObject option) {
        // 展示广告
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "showAdv", getPosId()));
        onAdvShowRequest();
        rewardClosed = false;
        requestAd();
    }

    @Override
    public void refresh() {
        onAdvShowRequest();
        requestAd();
    }

    @Override
    public String getAdvName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    public void destroy() {
        if (rewardVideoAd != null) {
            rewardVideoAd.destroyAd();
            rewardVideoAd = null;
        }
    }

    @Override
    public void onMessage(JsonValue msg) {

    }
}
