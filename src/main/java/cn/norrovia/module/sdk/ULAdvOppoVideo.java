/*
 * Wraps a rewarded-video ad from the heytap mobad SDK in the base ad object. initAdv builds one
 * RewardVideoAd whose listener forwards SDK events to the base-class callbacks, and it also
 * creates a load timer. Each showAdv or refresh resets the close flag, starts a fresh load and
 * starts the timer under a key made from the position id and load count. When a load succeeds the
 * ad is shown at once, so loading and showing act as one step. initAdv must have completed before
 * any load, because loadAdv uses both the SDK object and the timer.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvInterface;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.AdvEventLog;
import cn.norrovia.base.adv.AdvLoadTimer;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class ULAdvOppoVideo extends ULAdvObjectBase implements ULAdvInterface {
    /**
     * Fetch timeout in milliseconds passed to the SDK with every load; it is separate from the
     * configurable timeoutTimer.
     */
    private final static long FETCH_TIMEOUT = 3000L;

    private RewardVideoAd rewardVideoAd;

    private AdvLoadTimer timeoutTimer;
    /**
     * Incremented before each timer start, so every load gets its own timer key, e.g. "<posId>_3"
     * for the third load; the listener stops the key built from the current count.
     */
    private int loadCount;
    /**
     * Reset to false on each show request and set by the first close event, so onAdvClose is
     * reported once per show.
     */
    private boolean rewardClosed = false;

    /**
     * The log tag is the class name, an underscore and the position id, e.g. advId "123" gives
     * "ULAdvOppoVideo_123".
     */
    public ULAdvOppoVideo(String advId) {
        super(advId, ULAdvManager.AdvType.video.name(), String.format("%s%s%s", ULAdvOppoVideo.class.getSimpleName(), "_", advId));
        setModuleName("ULOppoAdv");
    }

    /**
     * Returning early for a missing activity or a disabled ad leaves initialized false, so a later
     * call can retry. Setting the flag before the SDK object is built makes repeat calls do
     * nothing. State 1 is set only after the listener and the timer exist.
     */
    @Override
    protected void initAdv() {
        Activity a = NorroViaManager.getActivity();
        if (null == a) return;
        if (!enabled) return;
        if (initialized) return;
        initialized = true;
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", getAdvPosId()));

        rewardVideoAd = new RewardVideoAd(a, getAdvPosId(), new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                ULLog.info(getLogTag(), "onAdSuccess: ");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdSuccess", getAdvPosId()));
                // Load success is reported and the matching timer is stopped before showing.
                onAdvLoadSuccess();
                timeoutTimer.stop(String.format("%s_%s", getAdvPosId(), loadCount));
                // rewardVideoAd is null here if destroyAdv ran while the load was in flight.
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
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onReward", getAdvPosId()));
            }

            @Override
            public void onAdFailed(int i, String s) {
                String msg = "errCode=" + i + ";errMsg=" + s;
                ULLog.error(getLogTag(), "onAdFailed(int,String):" + msg);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdFailed", getAdvPosId(), msg));
                // Reported as both a load and a show failure because loads start only from show or
                // refresh requests.
                onAdvLoadFailed(msg);
                onAdvShowFailed(msg);
                timeoutTimer.stop(String.format("%s_%s", getAdvPosId(), loadCount));
            }

            @Override
            public void onAdClick(long l) {
                ULLog.info(getLogTag(), "onAdClick: " + l);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdClick", getAdvPosId()));
                onAdvClick(null);
            }

            @Override
            public void onAdFailed(String s) {
                // This overload only logs and changes no ad state.
                ULLog.error(getLogTag(), "onAdFailed(String): " + s);
            }

            @Override
            public void onLandingPageOpen() {
                ULLog.info(getLogTag(), "onLandingPageOpen: ");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onLandingPageOpen", getAdvPosId()));
            }

            @Override
            public void onLandingPageClose() {
                ULLog.info(getLogTag(), "onLandingPageClose: ");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onLandingPageClose", getAdvPosId()));
                // This event or onVideoPlayClose may arrive first; the first one reports the close
                // and the other is ignored until the next show resets the flag.
                if (!rewardClosed) {
                    rewardClosed = true;
                    onAdvClose(null);
                }
            }

            @Override
            public void onVideoPlayStart() {
                ULLog.info(getLogTag(), "onVideoPlayStart: ");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onVideoPlayStart", getAdvPosId()));
                // The show is reported when playback starts, not when showAd is called.
                onAdvShow(null);
            }

            @Override
            public void onVideoPlayClose(long l) {
                ULLog.info(getLogTag(), "onVideoPlayClose: " + l);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onVideoPlayClose", getAdvPosId()));
                if (!rewardClosed) {
                    rewardClosed = true;
                    onAdvClose(null);
                }
            }

            @Override
            public void onVideoPlayComplete() {
                ULLog.info(getLogTag(), "onVideoPlayComplete: ");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onVideoPlayComplete", getAdvPosId()));
                onAdvVideoComplete();
            }

            @Override
            public void onVideoPlayError(String s) {
                ULLog.error(getLogTag(), "onVideoPlayError: " + s);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onVideoPlayError", getAdvPosId()));
                // A playback error counts as a show failure only; the close flag is left as it is.
                onAdvShowFailed(s);
            }
        });

        // Timeout in seconds from config, 0 when the key is unset.
        int timeoutSec = ULTool.getConfigInt("i_sdk_adv_oppo_video_timeout", 0);
        timeoutTimer = new AdvLoadTimer(timeoutSec, this);

        setAdvState(1);
    }

    @Override
    protected void loadAdv() {
        // Builds load parameters with the 3000 ms fetch timeout.
        RewardVideoAdParams adParams = new RewardVideoAdParams.Builder().setFetchTimeout(FETCH_TIMEOUT).build();
        rewardVideoAd.loadAd(adParams);
        loadCount++;
        timeoutTimer.start(getAdvPosId() + "_" + loadCount);
    }

    @Override
    public void showAdv(JsonObject option) {
        // 展示广告
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", getAdvPosId()));
        onShowStart();
        rewardClosed = false;
        loadAdv();
    }

    @Override
    public void refresh() {
        // Same sequence as showAdv, minus the event-log entry.
        onShowStart();
        rewardClosed = false;
        loadAdv();
    }

    @Override
    public String getSdkName() {
        // Reports the ULAdvOppo class name, not this class's name.
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    public void destroyAdv() {
        // Nulling the field sends later success callbacks to the show-failed branch; initialized
        // stays true, so initAdv will not rebuild it.
        if (rewardVideoAd != null) {
            rewardVideoAd.destroyAd();
            rewardVideoAd = null;
        }
    }

    @Override
    public void updateConfig(JsonValue msg) {

    }
}
