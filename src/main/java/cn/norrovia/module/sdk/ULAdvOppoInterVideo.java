/*
 * Wraps the ad SDK's InterstitialVideoAd as a full-screen interstitial-video slot for the shared
 * ad base class. initAdv builds the SDK object once, with a listener that passes each SDK callback
 * on to the base-class hooks and the event log. showAdv marks the show as started and calls
 * loadAdv. The listener's onAdReady then shows the ad as soon as loading finishes, so loading and
 * showing form one step. destroyAdv releases the SDK object and clears the field; after that, a
 * late onAdReady reports a show failure instead of showing.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.AdvEventLog;
import cn.norrovia.base.ULLog;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class ULAdvOppoInterVideo extends ULAdvObjectBase {


    public ULAdvOppoInterVideo(String advTag) {
        // The third argument joins the class simple name and the tag, e.g. tag "a1" gives
        // "ULAdvOppoInterVideo_a1".
        super(advTag, ULAdvManager.AdvType.interVideo.name(), String.format("%s%s%s", ULAdvOppoInterVideo.class.getSimpleName(), "_", advTag));
        setModuleName("ULOppoAdv");
        setShowType(ULAdvManager.AdvStyle.fullscreen.name());
    }


    /**
     * Created in initAdv and set to null by destroyAdv; loadAdv and the listener both read it.
     */
    private InterstitialVideoAd interstitialAd;

    @Override
    protected void initAdv() {
        // Init stops early when there is no current activity, when the slot is disabled, or when
        // it has already run. initialized is set only after those checks pass, so a call made
        // before an activity exists can be repeated later.
        Activity activity = NorroViaManager.getActivity();
        if (activity == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;

        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", getAdvPosId()));

        interstitialAd = new InterstitialVideoAd(activity, getAdvPosId(), new IInterstitialVideoAdListener() {
            @Override
            public void onAdReady() {
                ULLog.info(getLogTag(), "onAdReady");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdReady", getAdvPosId()));
                // Load success is reported before the show is attempted, so the base sees the
                // success even when the show then fails because the field was cleared.
                onAdvLoadSuccess();
                if (interstitialAd != null) {
                    interstitialAd.showAd();
                } else {
                    onAdvShowFailed("mInterstitialVideoAd is Destroyed");
                }
            }

            @Override
            public void onAdClose() {
                ULLog.info(getLogTag(), "onAdClose");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdClose", getAdvPosId()));
                onAdvClose(null);
            }

            @Override
            public void onAdClick() {
                ULLog.info(getLogTag(), "onAdClick");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdClick", getAdvPosId()));
                onAdvClick(null);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                String error = "errCode=" + code + ";errMsg=" + msg;
                ULLog.error(getLogTag(), "onAdFailed(int,String):" + error);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdFailed", getAdvPosId(), error));
                // With load and show merged, a failure is reported both as an error and as a
                // failed show, which ends the pending show.
                onAdvError(error);
                onAdvShowFailed(error);
            }

            @Override
            public void onAdShow() {
                ULLog.info(getLogTag(), "onAdShow");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdShow", getAdvPosId()));
                onAdvShow(null);
            }

            @Override
            public void onVideoPlayComplete() {
                ULLog.info(getLogTag(), "onVideoPlayComplete");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onVideoPlayComplete", getAdvPosId()));
            }

            @Override
            public void onAdFailed(String msg) {
                // This overload only logs and calls no base-class hook, so the pending show gets
                // no failure report from it.
                ULLog.error(getLogTag(), "onAdFailed(string)");
            }
        });
        // The state is set only after the SDK object exists.
        setAdvState(1);
    }

    @Override
    protected void loadAdv() {
        // Starts the SDK load; the actual show happens later in the listener's onAdReady.
        interstitialAd.loadAd();
    }

    @Override
    public void showAdv(JsonObject object) {
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", getAdvPosId()));
        // onShowStart runs before loading begins, so the base hook fires before any load callback
        // can arrive.
        onShowStart();
        loadAdv();
    }


    @Override
    public void updateConfig(JsonValue object) {
    }

    @Override
    public void destroyAdv() {
        if (null != interstitialAd) {
            interstitialAd.destroyAd();
            interstitialAd = null;
        }
    }

    @Override
    public String getSdkName() {
        // Returns the simple name of ULAdvOppo, not of this class.
        return ULAdvOppo.class.getSimpleName();
    }

}
