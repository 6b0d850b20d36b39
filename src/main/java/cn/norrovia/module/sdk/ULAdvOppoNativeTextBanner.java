package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvCacheManager;
import cn.norrovia.base.adv.AdvHelper;
import cn.norrovia.base.adv.AdvLoadResult;
import cn.norrovia.base.adv.AdvLoader;
import cn.norrovia.base.adv.AdvLoaderFactory;
import cn.norrovia.base.adv.AdvLogRecorder;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.HashMap;

/**
 * 原生文字广告
 */
public class ULAdvOppoNativeTextBanner extends ULAdvOppoNativeBase {

    /**
     * Cache of loaded native results, keyed by advId. It is created in initAdv, so show and the
     * render callbacks expect initAdv to have run first.
     */
    private AdvCacheManager adManager3;

    /**
     * The last tag passed to showAdv for each advId. A later click that carries no tag gets it
     * back from here.
     */
    private HashMap<String, String> tagsByAdId = new HashMap<String, String>();

    public ULAdvOppoNativeTextBanner(String advName) {
        super(advName, AdvHelper.AdvType.textBanner.name(), String.format("%s%s%s", ULAdvOppoNativeTextBanner.class.getSimpleName(), "_", advName));
    }

    /**
     * Handles a click from the renderer. The cached result is used once: it is released and
     * removed after the click, so a second click on the same advId finds nothing and does nothing.
     */
    @Override
    protected void onNativeRenderClick(JsonValue jsonValue) {
        JsonObject renderParamsObject = jsonValue.asObject();
        String Id = ULTool.getString(renderParamsObject, "advId", "");
        String tag = ULTool.getString(renderParamsObject, "tag", "");
        final boolean clickCallBack = ULTool.getBoolean(renderParamsObject, "clickCallBack", false);
        // A tag is filled in only when the caller sent none and the advId is usable. An id that
        // was never shown gets an empty tag, not null.
        if ("".equals(tag) && ULTool.isValidString(Id)) {

            String s = tagsByAdId.get(Id);
            renderParamsObject.add("tag", s == null ? "" : s);
        }
        AdvLoadResult startResult = adManager3.getLoadResult(Id);
        if (startResult != null) {
            // A true clickCallBack means the renderer has already delivered the click to the ad,
            // so it is not performed a second time.
            if (!clickCallBack) {
                startResult.performClick();
            }
            INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) startResult.getAdData();
            onAdvClick(new JsonObject().set("title", getTitleText(nativeAdvanceData)));
            adManager3.releaseResult(startResult);
            adManager3.removeLoadResult(Id);
        }
    }

    /**
     * Clears the rendered and ready flags before anything else. A close with an unknown advId is
     * still reported, with an empty title.
     */
    @Override
    protected void onNativeRenderClose(JsonValue jsonValue) {
        setNativeRendered(false);
        setReady(false);
        JsonObject renderParamsObject = jsonValue.asObject();
        String Id = ULTool.getString(renderParamsObject, "advId", "");
        AdvLoadResult startResult = adManager3.getLoadResult(Id);
        JsonObject result = new JsonObject();
        if (startResult == null) {
            result.set("title", "");
        } else {
            INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) startResult.getAdData();
            result.set("title", getTitleText(nativeAdvanceData));
            if (getAdvType().equals(AdvHelper.AdvType.interVideo.name())) {
                adManager3.releaseResult(startResult);
                adManager3.removeLoadResult(Id);
            }
        }
        event.bus.core.EventDispatcher.getInstance().dispatchEvent("eventNativeAdRenderClose", getAdvType());
        onAdvClose(result);
    }

    /**
     * Runs only once, and only while a game activity exists and the ad is enabled. An early return
     * leaves initialized false, so a later call can retry.
     */
    @Override
    protected void initAdv() {
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        AdvLogRecorder.getInstance().record(AdvLogRecorder.getInstance().buildLog(getLogTag(), "initAdv", getAdvType(), getAdvId()));
        setAdvState(1);
        setCacheEnabled(true);
        adManager3 = new AdvCacheManager();
        adManager3.setExpireTime(0L);
        // The factory is registered only when none exists yet for this key.
        if (adManager3.getLoaderFactory(getAdvKey()) == null) {
            adManager3.registerLoaderFactory(getAdvKey(), new AdvLoaderFactory() {
                @Override
                public AdvLoader createLoader(
                        Activity activity,
                        String tag,
                        String advName,
                        cn.norrovia.base.adv.AdvLoaderListener listener) {
                    return new ULAdvOppoNativeLoader(activity, tag,loaderConfig,listener);
                }
            });
        }
    }

    @Override
    public void showAdv(JsonObject output) {
        final String advId = ULTool.getString(output, "advId", "");
        String tag = ULTool.getString(output, "tag", "");
        // Remember the tag before loading, so the render-click path can recover it by advId.
        tagsByAdId.put(advId, tag);
        AdvLogRecorder.getInstance().record(AdvLogRecorder.getInstance().buildLog(getLogTag(), "showAdv", getAdvType(), getAdvId()));
        final Activity activity = NorroViaManager.getGameActivity();
        adManager3.loadAdv(activity, getAdvKey(), getAdvId(), output, new AdvCacheManager.LoadCallback() {
            @Override
            public void onLoadFailed(JsonObject requestParamsObject, String tag, String arg, String errMsg) {
                ULLog.error(getLogTag(), "onLoadFailed: arg = " + arg + "; errMsg = " + errMsg);
                AdvLogRecorder.getInstance().record(AdvLogRecorder.getInstance().buildLog(getLogTag(), "showAdv", "onLoadFailed", getAdvType(), arg, errMsg));
                onAdvShowFailed(errMsg);
            }

            @Override
            public void onLoadSuccess(JsonObject requestParamsObject, String tag, String arg, AdvLoadResult startResult) {
                ULLog.info(getLogTag(), "onLoadSuccess:" + arg);
                AdvLogRecorder.getInstance().record(AdvLogRecorder.getInstance().buildLog(getLogTag(), "showAdv", "onLoadSuccess", getAdvType(), arg));
                setReady(true);
                setNativeRendered(true);
                INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) startResult.getAdData();

                JsonObject renderParamsObject = new JsonObject();
                renderParamsObject.set("title", getTitleText(nativeAdvanceData));
                renderParamsObject.set("desc", getDescText(nativeAdvanceData));
                renderParamsObject.set("url", getImageUrl(nativeAdvanceData));
                renderParamsObject.set("targetTitle", getTargetTitle(nativeAdvanceData));
                renderParamsObject.set("adSource", "");
                onNativeDataLoaded(renderParamsObject);
                // The value is true when some listener handled the render event. When nothing
                // handled it, the show result is sent back directly.
                boolean isHave = event.bus.core.EventDispatcher.getInstance().dispatchEvent("eventNativeAdRender", new Object[]{activity, ULTool.getString(requestParamsObject, "advId", ""), getAdvType(), renderParamsObject, startResult});
                onAdvShow(renderParamsObject);
                onAdvClose(renderParamsObject);
                // A module check ends here with the render data, and no show result is sent.
                if (ULTool.getBoolean(requestParamsObject, "isModuleCheck", false)) {
                    onModuleCheckResult(renderParamsObject.toString());
                    return;
                }
                if (!isHave) {
                    AdvHelper.sendShowResult(requestParamsObject, getAdvType(), 1, "加载原生广告数据成功", renderParamsObject);
                }
            }
        });
    }
}
