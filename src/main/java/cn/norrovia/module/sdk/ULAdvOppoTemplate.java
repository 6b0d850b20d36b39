/*
 * Loads and shows an OPPO native template ad inside a full-screen FrameLayout laid over the game.
 * initAdv reads the placement config once, creates the NativeTempletAd with a listener, and adds
 * the container to the activity, so it must run before showAdv. Each showAdv starts a new load. On
 * success the first ad view is sized to widthRatio of the screen width, placed with the configured
 * gravity, shifted by the pixel offset after layout, and rendered. The view is removed in
 * destroyView on close, and destroyAdv frees the view, the ad and the container. All view teardown
 * is posted to the main looper.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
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

/**
 * OPPO 原生模版信息流
 * 展示位置从配置 o_sdk_adv_oppo_template_ad_position 中按广告id（找不到时用"*"）读取：position、offset 和 width
 * position是个String集合，值可选项：bottom、center、top、left、right，取1个或2个值时生效，left+right或top+bottom按center处理
 * offset为两个数值，分别乘以屏幕宽、高后对最终位置进行偏移，支持正负值
 * width为广告视图宽度占屏幕宽度的比例，默认0.6
 */
public class ULAdvOppoTemplate extends ULAdvObjectBase {

    private NativeTempletAd templetAd;
    private INativeTempletAdView templetAdView;
    /**
     * A full-screen overlay created in initAdv. It holds at most one ad view, because renderView
     * clears it before adding a new one.
     */
    private FrameLayout adContainer;
    /**
     * The pixel shift for x and y, computed once in initPosition from the config fractions. It
     * stays {0, 0} when the config has no valid offset.
     */
    private int[] offset = {0, 0};
    /**
     * The layout gravity of the ad view inside the container. onAdShow also checks it to decide
     * whether to dim the screen.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Starts at 0.6 and is replaced in initPosition by the config "width" (default 0.6). On a
     * 1080 px wide screen, 0.6 gives a view 648 px wide.
     */
    private double widthRatio = 0.6;    // 广告视图尺寸对屏幕宽度的比例

    public ULAdvOppoTemplate(String advId) {
        super(advId, ULAdvManager.AdvType.template.name(), String.format("%s%s%s", ULAdvOppoTemplate.class.getSimpleName(), "_", advId));
        setModuleName("ULOppoAdv");
    }

    private static String errorToString(NativeAdError adError) {
        // A null error becomes a fixed fallback text, so the failure callbacks always get a
        // string.
        return adError != null ? adError.toString() : "未知错误";
    }

    /**
     * Runs on the main looper. It turns off dimming and touch blocking, removes the ad view from
     * the container, then destroys the SDK view and clears the field.
     */
    private void destroyView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adContainer.setClickable(false);
                adContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                adContainer.removeAllViews();
                if (templetAdView != null) {
                    templetAdView.destroy();
                    templetAdView = null;
                }
            }
        });
    }

    /**
     * Runs once from initAdv, so changes to the config take effect only on the next
     * initialization. Any missing piece leaves the defaults, centre gravity and no offset, in
     * place.
     */
    private void initPosition(Activity activity) {
        JsonObject adPositionsObject = ULTool.getConfigJsonObject("o_sdk_adv_oppo_template_ad_position", null);
        JsonObject positionObject = ULTool.getJsonObject(adPositionsObject, getAdvPosId(), null);
        if (positionObject == null) {
            // The entry for this position id wins. The "*" entry is used only when that one is
            // missing.
            positionObject = ULTool.getJsonObject(adPositionsObject, "*", null);
        }
        if (positionObject == null) {
            ULLog.warn(getLogTag(), "initPosition:oppo原生模板位置配置读取失败：" + adPositionsObject);
            return;
        }
        //获取广告展示位置及偏移比例
        JsonArray positionArray = ULTool.getJsonArray(positionObject, "position", null);
        if (positionArray == null) {
            return;
        }
        // A missing or empty position list returns before width and offset are read, so those
        // settings are ignored without it.
        if (positionArray.size() == 0) {
            return;
        }
        widthRatio = JsonHelper.getDouble(positionObject, "width", 0.6);
        ULLog.debug("widthRatio:"+widthRatio);
        // Lists with three or more entries match neither branch and keep the default gravity,
        // though the offset below is still applied.
        if (positionArray.size() == 1) {
            JsonValue positionValue = positionArray.get(0);
            String position = ULTool.asString(positionValue, "center");
            gravity = gravityOf(position);
        }
        if (positionArray.size() == 2) {
            JsonValue positionValue = positionArray.get(0);
            JsonValue positionValue2 = positionArray.get(1);
            String position = ULTool.asString(positionValue, "center");
            String position2 = ULTool.asString(positionValue2, "center");
            // The two gravities are combined with OR. ["top","left"] gives TOP|LEFT.
            // ["left","right"] gives LEFT|RIGHT, and the check below turns that into CENTER, as it
            // does for top plus bottom.
            gravity = gravityOf(position) | gravityOf(position2);
            if (gravity == (Gravity.LEFT | Gravity.RIGHT) || gravity == (Gravity.TOP | Gravity.BOTTOM)) {
                gravity = Gravity.CENTER;
            }
        }
        JsonArray offsetArray = ULTool.getJsonArray(positionObject, "offset", null);
        // Fewer than two offset values leave the shift at {0, 0}. The cast truncates toward zero,
        // so [0.1, -0.05] on a 1080×1920 screen gives {108, -96}.
        if (offsetArray != null && offsetArray.size() >= 2) {
            double offsetX = ULTool.asDouble(offsetArray.get(0), 0.0);
            double offsetY = ULTool.asDouble(offsetArray.get(1), 0.0);
            offset[0] = (int) (offsetX * ULTool.getScreenWidth(activity));
            offset[1] = (int) (offsetY * ULTool.getScreenHeight(activity));
        }
    }

    /**
     * Names are first mapped to a Gravity constant, with -1 for anything unknown. The second
     * switch then returns that constant, and anything else, including -1, becomes CENTER. So
     * "middle" gives CENTER.
     */
    private int gravityOf(String position) {
        int pos = -1;
        switch (position) {
            case "top":
                pos = Gravity.TOP;
                break;
            case "bottom":
                pos = Gravity.BOTTOM;
                break;
            case "left":
                pos = Gravity.LEFT;
                break;
            case "right":
                pos = Gravity.RIGHT;
                break;
            case "center":
                pos = Gravity.CENTER;
                break;
        }
        switch (pos) {
            case Gravity.TOP:
                return Gravity.TOP;
            case Gravity.BOTTOM:
                return Gravity.BOTTOM;
            case Gravity.LEFT:
                return Gravity.LEFT;
            case Gravity.RIGHT:
                return Gravity.RIGHT;
            default:
                return Gravity.CENTER;
        }
    }

    private void renderView(INativeTempletAdView templetAdView, final View adView) {
        // Any earlier ad view is removed, so the container never shows two ads at once.
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // The width comes from the current screen width, so 0.6 on a 1080 px screen gives 648 px.
        // The height follows the content.
        int width = (int) (widthRatio * ULTool.getScreenWidth(NorroViaManager.getActivity()));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        adContainer.addView(adView, lp);
        // The offset is applied in a posted runnable because getX and getY only hold the
        // gravity-based position after layout. For example, a view laid out at (216, 800) with
        // offset {108, -96} ends at (324, 704).
        adView.post(new Runnable() {
            @Override
            public void run() {
                int originX = (int) adView.getX();
                int originY = (int) adView.getY();
                int newX = originX + offset[0];
                int newY = originY + offset[1];
                ULLog.info(getLogTag(), "originX=" + originX);
                ULLog.info(getLogTag(), "originY=" + originY);
                ULLog.info(getLogTag(), "newX=" + newX);
                ULLog.info(getLogTag(), "newY=" + newY);
                adView.setX(newX);
                adView.setY(newY);
            }
        });
        // render is called only after the view is in the container and its offset has been
        // scheduled.
        templetAdView.render();
    }

    @Override
    protected void loadAdv() {
        templetAd.loadAd();
    }


    @Override
    protected void initAdv() {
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
        // Placement is read before the ad object is built, so every later render uses the gravity,
        // offset and width fixed here.
        initPosition(activity);
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", getAdvPosId()));
        // The listener is the only way load results come back. loadAdv triggers it, and it drives
        // rendering, show, click and close.
        templetAd = new NativeTempletAd(activity, getAdvPosId(), null, new INativeTempletAdListener() {
            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                String errDesc = errorToString(nativeAdError);
                ULLog.error(getLogTag(), "onAdFailed:" + errDesc);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdFailed", errDesc, getAdvPosId()));
                onAdvLoadFailed(errDesc);
                onAdvShowFailed("adv not ready");
            }

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                ULLog.info(getLogTag(), "onAdSuccess");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdSuccess", getAdvPosId()));
                // An empty or null list counts as both a load failure and a show failure.
                if (list == null || list.isEmpty()) {
                    String errMsg = "ad list is null";
                    onAdvLoadFailed(errMsg);
                    onAdvShowFailed(errMsg);
                    return;
                }
                // The previous SDK view is destroyed before the field is replaced, so only the
                // newest ad view is kept.
                if (templetAdView != null) {
                    templetAdView.destroy();
                }
                templetAdView = list.get(0);
                onAdvLoadSuccess();
                View templetAdRenderView = null;
                if (templetAdView != null) {
                    templetAdRenderView = templetAdView.getAdView();
                }
                // A view that comes without content is dropped. The ready flag is cleared and a
                // show failure is reported instead of rendering.
                if (templetAdRenderView != null) {
                    renderView(templetAdView, templetAdRenderView);
                } else {
                    ULLog.error(getLogTag(), "onAdSuccess:广告未加载就绪,直接跳过当前广告展示");
                    setReady(false);
                    onAdvShowFailed("adv not ready");
                }
            }

            @Override
            public void onAdClick(INativeTempletAdView templetAdRenderView) {
                ULLog.info(getLogTag(), "onAdClick");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdClick", getAdvPosId()));
                onAdvClick(null);
            }

            @Override
            public void onAdShow(INativeTempletAdView templetAdRenderView) {
                ULLog.info(getLogTag(), "onAdShow");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdShow", getAdvPosId()));
                // Only a centred ad dims the screen: 0x66 alpha is black at about 40%. A clickable
                // container also keeps touches from reaching the game underneath. onAdClose and
                // closeAdv undo both.
                if (gravity == Gravity.CENTER) {
                    adContainer.setClickable(true);
                    adContainer.setBackgroundColor(0x66000000);
                }
                adContainer.bringToFront();
                onAdvShow(null);
            }

            @Override
            public void onAdClose(INativeTempletAdView templetAdRenderView) {
                ULLog.info(getLogTag(), "onAdClose");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onAdClose", getAdvPosId()));
                // Dimming and touch blocking are turned off at once. destroyView repeats this
                // together with the view removal on the main looper.
                adContainer.setClickable(false);
                adContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                destroyView();
                onAdvClose(null);
            }

            @Override
            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView templetAdRenderView) {
                ULLog.error(getLogTag(), "onRenderFailed" + nativeAdError);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onRenderFailed", getAdvPosId()));
                onAdvShowFailed("onRenderFailed");
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView templetAdRenderView) {
                ULLog.info(getLogTag(), "onRenderSuccess");
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", "onRenderSuccess", getAdvPosId()));
            }
        });
        // The container is created after the ad object but before any load can start, because
        // loading happens only in showAdv. It fills the activity on top of the existing content.
        adContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(adContainer, lp);
        setAdvState(1);
    }

    @Override
    public void showAdv(JsonObject output) {
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", getAdvPosId()));
        onShowStart();
        // Every show starts a new load, and the view appears only after onAdSuccess renders it.
        loadAdv();
    }

    @Override
    public void closeAdv(JsonValue output) {
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "closeAdv", getAdvPosId()));
        // View removal is posted to the main looper, so the close callback and the close result
        // below can go out before the view is actually gone.
        destroyView();
        onAdvClose(null);
        ULAdvManager.sendCloseResult(output, 1, "关闭广告");
    }

    @Override
    public String getSdkName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    public void destroyAdv() {
        // Teardown runs on the main looper. It destroys the SDK view and the ad object, empties
        // the container, and drops the reference to it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (templetAdView != null) {
                    templetAdView.destroy();
                    templetAdView = null;
                }
                if (templetAd != null) {
                    templetAd.destroyAd();
                    templetAd = null;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                }
                adContainer = null;
            }
        });
    }
}
