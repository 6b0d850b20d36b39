/*
 * Displays OPPO native advertisement data as a text banner. initAdv creates a NativeAdManager and
 * registers a loader factory under the ad key, and it must run before showAdv and the click and
 * close handlers, which all use that manager. showAdv stores the caller's tag, loads an item,
 * sends its title, description, image URL and target title to the "eventNativeAdRender" listeners,
 * and sends a show result only if no listener handled the event. Click and close requests arrive
 * as JSON that carries an advId, which selects the loaded item in the manager.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.NativeAdManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.NativeAdItem;
import cn.norrovia.base.adv.NativeAdLoader;
import cn.norrovia.base.adv.NativeAdLoaderFactory;
import cn.norrovia.base.adv.AdvEventLog;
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
     * Stays null until initAdv passes its guards, so showAdv, onNativeAdvClick and
     * onNativeAdvClose all need initAdv to have run first.
     */
    private NativeAdManager bannerAdManager;

    /**
     * Maps each advId passed to showAdv to the tag it came with. A repeated advId overwrites the
     * earlier tag, and entries are never removed here.
     */
    private HashMap<String, String> tagsByAdId = new HashMap<String, String>();

    /**
     * The third argument is the class simple name, an underscore and the tag, so the tag "a1"
     * gives "ULAdvOppoNativeTextBanner_a1".
     */
    public ULAdvOppoNativeTextBanner(String advTag) {
        super(advTag, ULAdvManager.AdvType.textBanner.name(), String.format("%s%s%s", ULAdvOppoNativeTextBanner.class.getSimpleName(), "_", advTag));
    }

    @Override
    protected void onNativeAdvClick(JsonValue jsonValue) {
        JsonObject renderParamsObject = jsonValue.asObject();
        String advId = ULTool.getString(renderParamsObject, "advId", "");
        String tag = ULTool.getString(renderParamsObject, "tag", "");
        final boolean clickCallBack = ULTool.getBoolean(renderParamsObject, "clickCallBack", false);
        // The stored tag is written back into the click request only when the request has no tag
        // but does have an advId. An advId that showAdv never saw gets an empty tag.
        if ("".equals(tag) && ULTool.isNotEmpty(advId)) {

            String savedTag = tagsByAdId.get(advId);
            renderParamsObject.add("tag", savedTag == null ? "" : savedTag);
        }
        // If no item is stored under this advId, the click is ignored. That includes a second
        // click on the same advId, because a successful click releases and removes the item.
        NativeAdItem startResult = bannerAdManager.getAdItem(advId);
        if (startResult != null) {
            // With clickCallBack true, the click is treated as already reported and reportClick is
            // skipped. The click callback and the release still happen.
            if (!clickCallBack) {
                startResult.reportClick();
            }
            INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) startResult.getAdData();
            onAdvClick(new JsonObject().set("title", getTitleText(nativeAdvanceData)));
            // The item is released first and then removed by advId, so the manager stops handing
            // it out after one click.
            bannerAdManager.releaseAdItem(startResult);
            bannerAdManager.removeAdItem(advId);
        }
    }

    @Override
    protected void onNativeAdvClose(JsonValue jsonValue) {
        // The ready and rendered flags are cleared before the lookup, so they end up false even
        // when no item matches the advId.
        setRendered(false);
        setReady(false);
        JsonObject renderParamsObject = jsonValue.asObject();
        String advId = ULTool.getString(renderParamsObject, "advId", "");
        NativeAdItem startResult = bannerAdManager.getAdItem(advId);
        JsonObject result = new JsonObject();
        // An unknown advId still produces a close, with an empty title.
        if (startResult == null) {
            result.set("title", "");
        } else {
            INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) startResult.getAdData();
            result.set("title", getTitleText(nativeAdvanceData));
            // The item is released and removed here only when the ad type is interVideo. Otherwise
            // it stays in bannerAdManager under its advId.
            if (getAdvType().equals(ULAdvManager.AdvType.interVideo.name())) {
                bannerAdManager.releaseAdItem(startResult);
                bannerAdManager.removeAdItem(advId);
            }
        }
        // Close listeners get this event before the close callback runs.
        event.dispatch.core.EventDispatcher.getInstance().dispatch("eventNativeAdRenderClose", getAdvType());
        onAdvClose(result);
    }

    @Override
    protected void initAdv() {
        if (NorroViaManager.getActivity() == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (initialized) {
            return;
        }
        // The flag is set before any setup, so a second call returns early even if the code below
        // throws.
        initialized = true;
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", getAdvType(), getAdvPosId()));
        setAdvState(1);
        setCacheEnabled(true);
        bannerAdManager = new NativeAdManager();
        // The expire time of 0 is passed to the manager as it is. Its meaning is defined by
        // NativeAdManager.
        bannerAdManager.setExpireTime(0L);
        // The factory is registered only when none exists for this ad key. It builds a
        // ULAdvOppoNativeLoader for each load request.
        if (bannerAdManager.getFactory(getAdvKey()) == null) {
            bannerAdManager.registerFactory(getAdvKey(), new NativeAdLoaderFactory() {
                @Override
                public NativeAdLoader create(
                        Activity activity,
                        String advTag,
                        String advPosId,
                        cn.norrovia.base.adv.NativeAdLoadCallback listener) {
                    return new ULAdvOppoNativeLoader(activity, advTag, advPosId, listener);
                }
            });
        }
    }

    @Override
    public void showAdv(JsonObject output) {
        final String advId = ULTool.getString(output, "advId", "");
        String tag = ULTool.getString(output, "tag", "");
        // The tag is saved before loading starts, so a later click request that carries this advId
        // without a tag can recover it.
        tagsByAdId.put(advId, tag);
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", getAdvType(), getAdvPosId()));
        final Activity activity = NorroViaManager.getActivity();
        bannerAdManager.loadAd(activity, getAdvKey(), getAdvPosId(), output, new NativeAdManager.LoadListener() {
            @Override
            public void onLoadFailed(JsonObject requestParamsObject, String advId, String advPosId, String errMsg) {
                ULLog.error(getLogTag(), "onLoadFailed: arg = " + advPosId + "; errMsg = " + errMsg);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onLoadFailed", getAdvType(), advPosId, errMsg));
                onAdvShowFailed(errMsg);
            }

            @Override
            public void onLoadSuccess(JsonObject requestParamsObject, String advId, String advPosId, NativeAdItem startResult) {
                ULLog.info(getLogTag(), "onLoadSuccess:" + advPosId);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onLoadSuccess", getAdvType(), advPosId));
                // Both flags are set on success, and onNativeAdvClose clears them.
                setReady(true);
                setRendered(true);
                INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) startResult.getAdData();

                JsonObject renderParamsObject = new JsonObject();
                renderParamsObject.set("title", getTitleText(nativeAdvanceData));
                renderParamsObject.set("desc", getDescText(nativeAdvanceData));
                renderParamsObject.set("url", getImageUrl(nativeAdvanceData));
                renderParamsObject.set("targetTitle", getTargetTitle(nativeAdvanceData));
                // adSource is always sent empty for this SDK.
                renderParamsObject.set("adSource", "");
                setAdvInfo(renderParamsObject);
                // The dispatch return value records whether any listener drew the ad. It decides
                // below whether a default show result still has to be sent.
                boolean handled = event.dispatch.core.EventDispatcher.getInstance().dispatch("eventNativeAdRender", activity, ULTool.getString(requestParamsObject, "advId", ""), getAdvType(), renderParamsObject, startResult);
                onAdvShow(renderParamsObject);
                // In a module check, the render parameters go to onModuleCheck and no show result
                // is sent, whether or not the event was handled.
                if (ULTool.getBoolean(requestParamsObject, "isModuleCheck", false)) {
                    onModuleCheck(renderParamsObject.toString());
                    return;
                }
                // A show result with code 1 is sent only when no render listener took the event,
                // so the caller is told about the loaded data exactly once.
                if (!handled) {
                    ULAdvManager.sendShowResult(requestParamsObject, getAdvType(), 1, "加载原生广告数据成功", renderParamsObject);
                }
            }
        });
    }
}
