/*
 * Shows a banner made from the SDK's native template ad inside a full-screen FrameLayout overlay
 * that is added on top of the activity content. initAdv must run first: it reads the position
 * config, creates the ad with its listener and adds the overlay. showAdv then requests an ad, and
 * the listener's onAdSuccess places the first returned view at the configured width, gravity and
 * offset and renders it. The ad, the current ad view and the overlay are shared by the listener
 * callbacks, closeAdv and destroyAdv, and view teardown is posted to the main looper.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.AdvEventLog;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.JsonHelper;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.List;

public class ULAdvOppoTemplateBanner extends ULAdvObjectBase {

    /**
     * Created once in initAdv; loadAdv calls it without a check, so initAdv must have completed
     * before showAdv.
     */
    private NativeTempletAd ad;
    /**
     * Full-screen overlay that hosts the ad view; showAdView and clearAdView empty it before it is
     * reused.
     */
    private FrameLayout container;
    /**
     * The ad view now on screen; the previous one is destroyed whenever it is replaced or cleared.
     */
    private INativeTempletAdView adView;
    /**
     * Fraction of the screen width given to the ad view, e.g. 0.6 on a 1080 px wide screen gives
     * 648 px; the config's width key can replace it.
     */
    private double widthRatio = 0.6;
    /**
     * Pixel shift added after layout, x first and y second, computed in loadPosition from
     * fractions of the screen size.
     */
    private int[] offset = new int[]{0, 0};
    /**
     * Placement inside the overlay; when it is CENTER, onAdShow also dims and blocks the area
     * behind the ad.
     */
    private int gravity = Gravity.CENTER;

    public ULAdvOppoTemplateBanner(String adUnitId) {
        // The log tag joins class name and unit id, e.g. unit 123 gives
        // ULAdvOppoTemplateBanner_123.
        super(adUnitId,
                ULAdvManager.AdvType.banner.name(),
                String.format("%s%s%s", ULAdvOppoTemplateBanner.class.getSimpleName(), "_", adUnitId));
        setModuleName("ULOppoAdv");
    }

    /**
     * Runs at most once per instance. A missing activity or an uninitialised SDK returns before
     * initialized is set, so a later call can try again. Once the flag is set, later calls do
     * nothing.
     */
    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (activity == null) return;
        if (!enabled) return;
        if (initialized) return;
        initialized = true;
        String adUnitId = getAdvPosId();

        //加载位置信息
        loadPosition(activity);

        // loadPosition has already run at this point, so gravity, width ratio and offset are fixed
        // before any ad arrives.
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", adUnitId));
        // Every outcome of a load arrives through this listener, whose callbacks share adView and
        // container with the methods below.
        ad = new NativeTempletAd(activity, adUnitId, null, new INativeTempletAdListener() {

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                ULLog.info(getLogTag(), "onAdSuccess");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdSuccess", getAdvPosId()));
                // A null or empty list is reported as both a failed load and a failed show,
                // because the load was started by a show request.
                if (list == null || list.isEmpty()) {
                    onAdvLoadFailed("ad list is null");
                    onAdvShowFailed("ad list is null");
                } else {
                    // The view from an earlier load is destroyed first; only the first element of
                    // the list is kept and any others are ignored.
                    if (adView != null) adView.destroy();
                    adView = list.get(0);
                    // Load success is reported even when the view below turns out null; in that
                    // case a show failure follows.
                    onAdvLoadSuccess();
                    View videoNativeAdView = null;
                    if (adView != null) {
                        videoNativeAdView = adView.getAdView(); // 获取广告视图
                    }
                    if (videoNativeAdView != null) {
                        // 加载广告成功
                        showAdView(adView, videoNativeAdView);
                    } else {
                        // 广告数据未加载完整，建议直接跳过当前模版广告展示
                        ULLog.error(getLogTag(), "onAdSuccess:广告未加载就绪,直接跳过当前广告展示");
                        onAdvShowFailed("adv not ready");
                    }
                }
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView view) {
                ULLog.info(getLogTag(), "onRenderSuccess");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onRenderSuccess", getAdvPosId()));
            }

            @Override
            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView view) {
                ULLog.error(getLogTag(), "onRenderFailed" + nativeAdError);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onRenderFailed", getAdvPosId()));
                // A render failure is reported only as a show failure; the view stays in container
                // until clearAdView or destroyAdv removes it.
                onAdvShowFailed("onRenderFailed");
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                String err = errorToString(nativeAdError);
                ULLog.error(getLogTag(), "onAdFailed:" + err);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdFailed", err, getAdvPosId()));
                // A failed request is reported twice, as a load failure carrying the SDK's error
                // text and as a show failure.
                onAdvLoadFailed(err);
                onAdvShowFailed("adv not ready");
            }

            @Override
            public void onAdClick(INativeTempletAdView view) {
                ULLog.info(getLogTag(), "onAdClick");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdClick", getAdvPosId()));
                onAdvClick(null);
            }

            @Override
            public void onAdShow(INativeTempletAdView view) {
                ULLog.info(getLogTag(), "onAdShow");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdShow", getAdvPosId()));
                // Only a centered ad gets the backdrop: black at alpha 0x66 (102 of 255, about 40
                // %), and a clickable overlay consumes touches so views beneath are not reached.
                if (gravity == Gravity.CENTER) {
                    container.setClickable(true);
                    container.setBackgroundColor(0x66000000);
                }
                // Keeps the overlay above any content views added after initAdv.
                container.bringToFront();
                onAdvShow(null);
            }

            @Override
            public void onAdClose(INativeTempletAdView view) {
                ULLog.info(getLogTag(), "onAdClose");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdClose", getAdvPosId()));
                // The backdrop is reset at once here, and clearAdView resets it again on the main
                // looper before destroying the view.
                container.setClickable(false);
                container.setBackgroundColor(Color.TRANSPARENT);
                clearAdView();
                onAdvClose(null);
            }
        });
        // The overlay fills the content area; while it is empty and not clickable it lets touches
        // pass through.
        container = new FrameLayout(activity);
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        activity.addContentView(container, containerLayoutParams);

        // State 1 is set only after both the ad and the overlay exist.
        setAdvState(1);
    }

    @Override
    protected void loadAdv() {
        // Each showAdv sends a fresh request; no ad is kept between shows.
        ad.loadAd();//拉取广告
    }

    //广告加载成功后显示广告视图
    private void showAdView(INativeTempletAdView adView, View videoNativeAdView) {
        // Removes the view left by a previous show so that only the new one is laid out.
        if (container.getChildCount() > 0) container.removeAllViews();
        // The width is worked out again on each show from the current screen width; the height
        // follows the content.
        int vWidth = (int) (widthRatio * ULTool.getScreenWidth(NorroViaManager.getActivity()));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        container.addView(videoNativeAdView, params);
        // The offset is applied in a posted runnable because getX and getY only give the
        // gravity-based position after layout; e.g. a 648 px view centered on a 1080 px screen
        // sits at x=216, and an offset of 54 moves it to x=270.
        videoNativeAdView.post(new Runnable() {
            @Override
            public void run() {
                int originX = (int) videoNativeAdView.getX();
                int originY = (int) videoNativeAdView.getY();
                int newX = originX + offset[0];
                int newY = originY + offset[1];
                ULLog.info(getLogTag(), "originX=" + originX);
                ULLog.info(getLogTag(), "originY=" + originY);
                ULLog.info(getLogTag(), "newX=" + newX);
                ULLog.info(getLogTag(), "newY=" + newY);
                // 设置新的位置
                videoNativeAdView.setX(newX);
                videoNativeAdView.setY(newY);
            }
        });

        // 待广告素材文件准备完毕后，渲染广告素材
        adView.render();
    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", getAdvPosId()));
        // The show start is marked before the load; the result of the request is reported later by
        // the listener, not returned here.
        onShowStart();
        loadAdv();
    }

    @Override
    public void closeAdv(JsonValue request) {
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "closeAdv", getAdvPosId()));
        // clearAdView only posts its work, so onAdvClose and the close result go out before the
        // view actually leaves the screen.
        clearAdView();
        onAdvClose(null);
        ULAdvManager.sendCloseResult(request, 1, "关闭广告");
    }

    private void clearAdView() {
        // Views must be changed on the UI thread, so the work is posted to the main looper and
        // callers on any thread can use this; container and adView are read when the runnable
        // runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                container.setClickable(false);
                container.setBackgroundColor(Color.TRANSPARENT);
                container.removeAllViews();
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
            }
        });
    }

    /**
     * Releases the ad view, the ad and the overlay. Afterwards container is null, and initAdv does
     * not rebuild it while initialized stays set.
     */
    @Override
    public void destroyAdv() {
        // Posted to the main looper like clearAdView; the view is destroyed before the ad that
        // produced it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView = null;
                }
                if (ad != null) {
                    ad.destroyAd(); // Activity 被销毁时释放资源
                    ad = null;
                }
                if (container != null) container.removeAllViews();
                container = null;
            }
        });
    }

    @Override
    public String getSdkName() {
        // Returns the SDK module's class name rather than this class's name, the same value the
        // interstitial class returns.
        return ULAdvOppo.class.getSimpleName();
    }

    private static String errorToString(NativeAdError error) {
        // A null error becomes a fixed fallback message, so logs and failure callbacks always get
        // text.
        return error != null ? error.toString() : "未知错误";
    }

    /**
     * Takes this unit's entry from the position config and falls back to the "*" entry; with no
     * entry, or an empty position array, it returns early and keeps every default, width and
     * offset included. E.g. {"width":0.8,"position":["bottom","left"],"offset":[0,-0.05]} gives 80
     * % width, gravity BOTTOM|LEFT and, on a 1920 px tall screen, a shift of -96 px in y.
     */
    private void loadPosition(Activity activity) {
        JsonObject jsonObject = ULTool.getConfigJsonObject("o_sdk_adv_oppo_template_ad_position", null);
        JsonObject positionObj = ULTool.getJsonObject(jsonObject, getAdvPosId(), null);
        if (positionObj == null) positionObj = ULTool.getJsonObject(jsonObject, "*", null);
        if (positionObj == null) {
            ULLog.warn(getLogTag(), "initPosition:oppo原生模板位置配置读取失败：" + jsonObject);
            return;
        }
        JsonArray jsonArray = ULTool.getJsonArray(positionObj, "position", null);
        if (jsonArray == null || jsonArray.size() == 0) return;

        widthRatio = JsonHelper.getDouble(positionObj, "width", 0.6);
        ULLog.debug("widthRatio:" + widthRatio);

        // One entry sets gravity directly; an array with more than two entries leaves gravity as
        // it was.
        if (jsonArray.size() == 1) {
            JsonValue jsonValue0 = jsonArray.get(0);
            String p0 = ULTool.asString(jsonValue0, "center");
            gravity = toGravity(p0);
        }
        if (jsonArray.size() == 2) {
            JsonValue jsonValue0 = jsonArray.get(0);//左右上下
            JsonValue jsonValue1 = jsonArray.get(1);//左右上下
            String p0 = ULTool.asString(jsonValue0, "center");
            String p1 = ULTool.asString(jsonValue1, "center");

            gravity = toGravity(p0) | toGravity(p1);
            // Opposite sides cancel each other, so left with right, or top with bottom, falls back
            // to CENTER.
            if (gravity == (Gravity.LEFT | Gravity.RIGHT) || gravity == (Gravity.TOP | Gravity.BOTTOM)) {
                gravity = Gravity.CENTER;
            }
        }

        // Offsets are fractions of the screen, turned into pixels once at init; missing values
        // count as 0, and with fewer than two entries the old offset is kept.
        JsonArray offsetArray = ULTool.getJsonArray(positionObj, "offset", null);
        if (offsetArray != null && offsetArray.size() >= 2) {
            double ox = ULTool.asDouble(offsetArray.get(0), 0.0);
            double oy = ULTool.asDouble(offsetArray.get(1), 0.0);
            offset[0] = (int) (ox * ULTool.getScreenWidth(activity));
            offset[1] = (int) (oy * ULTool.getScreenHeight(activity));
        }
    }

    /**
     * Unknown strings map to CENTER, and matching is case-sensitive, so "Top" also gives CENTER;
     * the second switch returns the same constant the first one chose.
     */
    private int toGravity(String p0) {
        int result;
        switch (p0) {
            case "top":
                result = Gravity.TOP;
                break;
            case "bottom":
                result = Gravity.BOTTOM;
                break;
            case "left":
                result = Gravity.LEFT;
                break;
            case "right":
                result = Gravity.RIGHT;
                break;
            case "center":
                result = Gravity.CENTER;
                break;
            default:
                return Gravity.CENTER;
        }

        switch (result) {
            case Gravity.TOP:
                return Gravity.TOP;
            case Gravity.LEFT:
                return Gravity.LEFT;
            case Gravity.RIGHT:
                return Gravity.RIGHT;
            case Gravity.BOTTOM:
                return Gravity.BOTTOM;
            default:
                return Gravity.CENTER;
        }
    }
}
