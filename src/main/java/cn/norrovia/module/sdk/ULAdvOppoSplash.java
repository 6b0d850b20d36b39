/*
 * Shows an OPPO splash ad inside the current splash activity. showAdv swaps in a background
 * layout, builds the fetch parameters, and creates a LandSplashAd or a SplashAd depending on
 * orientation, using one shared listener. The listener turns SDK events into the base class's
 * load, show, click, close and error callbacks. A dismissal hands control to the game when the
 * splash activity allows it, and both dismissal and failure free the ad objects on the main
 * thread. loadAdv and closeAdv do nothing, so loading happens only through showAdv.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.AdvEventLog;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/**
 * @OPPO:开屏广告
 */
public class ULAdvOppoSplash extends ULAdvObjectBase {

    /**
     * The fetch timeout in milliseconds, passed to SplashAdParams, so 3000 allows three seconds.
     */
    private static final long fetchTimeout = 3000;
    private static final String splashDesc = "附近小伙伴都在玩";

    /**
     * Each show fills only one of these two fields, chosen by orientation. destroyAds handles
     * both.
     */
    private LandSplashAd landSplashAd;
    private SplashAd splashAd;

    public ULAdvOppoSplash(String advId) {
        super(advId, ULAdvManager.AdvType.splash.name(), String.format("%s%s%s", ULAdvOppoSplash.class.getSimpleName(), "_", advId));
        setModuleName("ULOppoAdv");
    }

    /**
     * Destruction is posted to the main looper, so the SDK objects are freed on the UI thread
     * whichever thread delivered the callback. It checks both fields and nulls each one it
     * destroys.
     */
    private void destroyAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (splashAd != null) {
                    splashAd.destroyAd();
                    splashAd = null;
                }
                if (landSplashAd != null) {
                    landSplashAd.destroyAd();
                    landSplashAd = null;
                }

            }
        });
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    protected void initAdv() {
        if (!enabled) {
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        // Unlike the other ad types, this init has no activity check, because the activity is read
        // from ULSplashActivity at show time.
        advState = 1;
    }

    @Override
    public void closeAdv(JsonValue output) {

    }

    @Override
    public String getSdkName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject output) {
        Activity activity = ULSplashActivity.currentActivity;

        // The splash activity can be gone by the time a show is asked for. The failure is reported
        // with the same message as both arguments, and nothing else is set up.
        if (activity == null) {
            ULLog.error(getLogTag(), "开屏activity载体已被释放，无法展示开屏广告");
            onAdvShowFailed("开屏activity载体已被释放，无法展示开屏广告", "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }

        onShowStart();
        // Replacing the content view gives the splash activity a background layout behind the ad
        // while it loads.
        activity.setContentView(cn.norrovia.utils.ResourceUtil.getLayoutId(activity, "ul_oppo_splash_adv_bg_view"));
        SplashAdParams splashAdParams = new SplashAdParams.Builder()
                .setFetchTimeout(fetchTimeout)
                .setTitle(ULTool.getAppName(ULSplashActivity.currentActivity)).setDesc(splashDesc).build();
        ISplashAdListener adListener = new ISplashAdListener() {

            @Override
            public void onAdShow() {
                ULLog.info(getLogTag(), "onAdShow");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onAdShow", getAdvPosId()));
                // The SDK gives no separate load event here, so the first show counts as both load
                // success and show. The splash activity is then told that an ad was displayed.
                onAdvLoadSuccess();
                onAdvShow(null);
                ULSplashActivity.setAdvShowed(true);
            }

            @Override
            public void onAdFailed(String msg) {
                // The single-argument failure is only logged and triggers none of the failure
                // callbacks.
                ULLog.error(getLogTag(), "onAdFailed(String) errMsg=" + msg);
            }

            @Override
            public void onAdFailed(int i, String msg) {
                // For code 5 and message "x" this gives "errCode=5 errMsg=x".
                String errMsg="errCode="+i+" errMsg="+msg;
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onAdFailed", errMsg, getAdvPosId()));
                ULLog.error(getLogTag(), "onAdFailed(int,String) "+errMsg);
                // The ad objects are destroyed before the failure is reported, and the failure
                // goes out as both a load failure and an ad error.
                destroyAds();
                onAdvLoadFailed(errMsg);
                onAdvError(errMsg);
            }

            @Override
            public void onAdDismissed() {
                ULLog.info(getLogTag(), "onAdDismissed");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onAdDismissed", getAdvPosId()));
                // The close callback runs first, then the game starts if ULSplashActivity allows
                // the jump, and the SDK objects are destroyed last.
                onAdvClose(null);
                if (ULSplashActivity.canJumpToGame()) {
                    ULSplashActivity.jumpToGame(true);
                }
                destroyAds();
            }

            @Override
            public void onAdClick() {
                ULLog.info(getLogTag(), "onAdClick");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onAdClick", getAdvPosId()));
                onAdvClick(null);
            }

            @Override
            public void onAdShow(String msg) {
                ULLog.info(getLogTag(),"onAdShow:"+msg);
            }
        };
        // Landscape gets LandSplashAd and portrait gets SplashAd, both built with the same
        // listener and parameters. No separate load call follows the construction.
        if (ULTool.isLandscape(ULSplashActivity.currentActivity)) {
            landSplashAd = new LandSplashAd(ULSplashActivity.currentActivity, getAdvPosId(), adListener, splashAdParams);
        } else {
            splashAd = new SplashAd(ULSplashActivity.currentActivity, getAdvPosId(), adListener, splashAdParams);
        }
    }
}
