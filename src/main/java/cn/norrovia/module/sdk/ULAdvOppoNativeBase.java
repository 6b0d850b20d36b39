/*
 * Base for native ad slots built on the ad SDK's INativeAdvanceData. initAdv registers a loader
 * factory under the slot key in the NativeAdManager taken from ULAdvOppo. showAdv asks that
 * manager to load an item, turns the SDK data into an adInfo JSON, attaches a media view for
 * certain interstitial-video creatives, and hands the item to an app event for rendering. Click
 * and close arrive later through onNativeAdvClick and onNativeAdvClose, which look the item up
 * again by advId and may release it. advTagMap remembers the tag each advId was shown with, so a
 * click that arrives without a tag can recover it.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.NativeAdLoadCallback;
import cn.norrovia.base.adv.NativeAdLoaderFactory;
import cn.norrovia.base.adv.NativeAdLoader;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.NativeAdManager;
import cn.norrovia.base.adv.NativeAdItem;
import cn.norrovia.base.adv.NativeViewUtil;
import cn.norrovia.base.adv.AdvEventLog;
import cn.norrovia.base.ULLog;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;

import java.util.HashMap;
import java.util.List;

public class ULAdvOppoNativeBase extends ULAdvNativeObjectBase {

    /**
     * Fallbacks for an empty SDK title or description; DEFAULT_BUTTON_TEXT is also the label
     * whenever the config switch read in getTargetTitle keeps its default.
     */
    private static final String DEFAULT_TITLE = "广告";
    private static final String DEFAULT_DESC = "哇!这个实在太棒啦!";
    private static final String DEFAULT_BUTTON_TEXT = "查看广告";

    // 广告id与tag的对应关系  Map<advId, tag>
    private HashMap<String, String> advTagMap = new HashMap<>();

    // 广告缓存
    private NativeAdManager adManager;

    public ULAdvOppoNativeBase(String advTag, String advType, String advName) {
        super(advTag, advType, advName);
        setModuleName("ULOppoNativeAdv");
    }

    /**
     * 初始化
     */
    @Override
    protected void initAdv() {
        // initialized is set only after the activity and enabled checks pass, so an early call
        // without an activity can be repeated.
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
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "initAdv", getAdvType(), getAdvPosId()));
        setAdvState(1);
        // The factory is registered only when the key has none yet, so a repeated init or another
        // slot with the same key keeps the existing factory.
        this.adManager = ULAdvOppo.getNativeAdManager();
        if (adManager.getFactory(getAdvKey()) == null) {
            adManager.registerFactory(getAdvKey(), new NativeAdLoaderFactory() {
                @Override
                public NativeAdLoader create(Activity activity, String advTag, String advPosId, NativeAdLoadCallback result) {
                    return new ULAdvOppoNativeLoader(activity, advTag, advPosId, result);
                }
            });
        }
    }

    /**
     * Empty because loading happens on demand inside showAdv through the manager.
     */
    @Override
    protected void loadAdv() {

    }

    @Override
    public void showAdv(JsonObject object) {
        // A missing advId or tag becomes an empty string, so even an empty advId gets a map entry.
        final String advId = ULTool.getString(object, "advId", "");
        String tag = ULTool.getString(object, "tag", "");

        // Stored before loading so onNativeAdvClick can restore the tag later; showing the same
        // advId again overwrites the older tag.
        advTagMap.put(advId, tag);
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", getAdvType(), getAdvPosId()));
        final Activity activity = NorroViaManager.getActivity();

        // The manager builds its loader through the factory registered in initAdv for this key and
        // answers on exactly one of the two listener methods below.
        adManager.loadAd(activity, getAdvKey(), getAdvPosId(), object, new NativeAdManager.LoadListener() {

            @Override
            public void onLoadFailed(JsonObject adj, String advId, String adp, String error) {
                ULLog.error(getLogTag(), "onLoadFailed: arg = " + adp + "; errMsg = " + error);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onLoadFailed", getAdvType(), adp, error));
                // A failure only reports a failed show carrying the manager's error text.
                onAdvShowFailed(error);
            }

            @Override
            public void onLoadSuccess(final JsonObject adj, String advId, String adp, final NativeAdItem advObject) {
                ULLog.info(getLogTag(), "onLoadSuccess:" + adp);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onLoadSuccess", getAdvType(), adp));

                // The rendered flag set here lets onNativeAdvClose call onAdvClose only once per
                // successful load.
                setShowing(true);
                setRendered(true);
                INativeAdvanceData nativeAdCallback = (INativeAdvanceData) advObject.getAdData();

                final JsonObject adInfo = new JsonObject();
                adInfo.set("title", getTitleText(nativeAdCallback));
                adInfo.set("desc", getDescText(nativeAdCallback));
                adInfo.set("url", getImageUrl(nativeAdCallback));
                adInfo.set("targetTitle", getTargetTitle(nativeAdCallback));
                // adSource is always empty for this SDK.
                adInfo.set("adSource", "");

                setAdvInfo(adInfo);

                // Only interVideo slots whose creative type is 13 get a MediaView. It is added to
                // the item's container at full width with content height, then bound to the SDK.
                // Its listener only logs playback events.
                if (ULAdvManager.AdvType.interVideo.name().equals(getAdvType())) {
                    if (nativeAdCallback.getCreativeType() == 13) {
                        MediaView mediaView = (MediaView) NativeViewUtil.createView(activity, MediaView.class);
                        // 参数： LayoutParams.MATCH_PARENT  父容器的宽度
                        //       LayoutParams.WRAP_CONTENT  view高度由内容决定
                        FrameLayout.LayoutParams param = NativeViewUtil.createLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        advObject.getAdContainer().addView(mediaView, param);
                        nativeAdCallback.bindMediaView(activity, mediaView, new INativeAdvanceMediaListener() {
                            @Override
                            public void onVideoPlayStart() {
                                ULLog.info(getLogTag(), "onVideoPlayStart");
                            }

                            @Override
                            public void onVideoPlayError(int i, String s) {
                                ULLog.error(getLogTag(), "onVideoPlayError:code=" + i + ";msg=" + s);

                            }

                            @Override
                            public void onVideoPlayComplete() {
                                ULLog.info(getLogTag(), "onVideoPlayComplete");

                            }
                        });
                    }
                }

                // The app receives eventNativeAdRender with the request's advId, the type, adInfo
                // and the item. If a handler returns true, the default show result below is not
                // sent.
                boolean isUserCheck = event.dispatch.core.EventDispatcher.getInstance().dispatch("eventNativeAdRender", activity, ULTool.getString(adj, "advId", ""), getAdvType(), adInfo, advObject);
                onAdvShow(adInfo);
                // A module check takes priority: adInfo goes to onModuleCheck as a string and no
                // show result is sent. Otherwise a show result with code 1 is sent only when no
                // event handler claimed the render.
                if (ULTool.getBoolean(adj, "isModuleCheck", false)) {
                    onModuleCheck(adInfo.toString());
                } else if (!isUserCheck) {
                    ULAdvManager.sendShowResult(adj, getAdvType(), 1, "加载原生广告数据成功", adInfo);
                }

            }
        });
    }

    @Override
    public void destroyAdv() {
        // Destroys the loader the manager holds for this slot's key, if there is one.
        if (adManager != null) {
            NativeAdLoader adObj = adManager.getLoader(getAdvKey());
            if (adObj != null) {
                adObj.destroy();
            }
        }
    }

    @Override
    public void updateConfig(JsonValue object) {
    }

    @Override
    public String getSdkName() {
        return ULAdvOppo.class.getSimpleName();
    }

    @Override
    protected void onNativeAdvClick(JsonValue obj) {
        // advId selects the cached item in the manager; a missing advId becomes an empty string.
        JsonObject objJson = obj.asObject();
        String advId = ULTool.getString(objJson, "advId", "");
        String tag = ULTool.getString(objJson, "tag", "");
        boolean isClickCallBack = ULTool.getBoolean(objJson, "clickCallBack", false);
        // When the click carries no tag but does carry an advId, the tag saved by showAdv is
        // written back into the caller's JSON, or an empty tag if none was saved. Example: showAdv
        // with advId "x" and tag "t", then a click with advId "x" and no tag, adds tag "t".
        if ("".equals(tag) && ULTool.isNotEmpty(advId)) {
            tag = advTagMap.get(advId);
            if (tag == null) {
                tag = "";
            }
            objJson.add("tag", tag);
        }
        final NativeAdItem adObj = adManager.getAdItem(advId);
        if (adObj != null) {
            // When clickCallBack is true the SDK click report is skipped, but onAdvClick still
            // fires.
            if (!isClickCallBack) {
                adObj.reportClick();
            }
            INativeAdvanceData bean = (INativeAdvanceData) adObj.getAdData();
            JsonObject resultJson = new JsonObject().set("title", getTitleText(bean));
            onAdvClick(resultJson);
            // A clicked item is released and removed, so a later close for the same advId finds
            // nothing and reports an empty title.
            adManager.releaseAdItem(adObj);
            adManager.removeAdItem(advId);
        }
    }

    @Override
    protected void onNativeAdvClose(JsonValue obj) {
        // Showing is cleared even when no item matches the advId.
        setShowing(false);
        JsonObject objJson = obj.asObject();
        String advId = ULTool.getString(objJson, "advId", "");
        NativeAdItem adObjectBase = adManager.getAdItem(advId);
        JsonObject resultJson = new JsonObject();
        if (adObjectBase == null) {
            resultJson.set("title", "");
        } else {
            INativeAdvanceData bean = (INativeAdvanceData) adObjectBase.getAdData();
            resultJson.set("title", getTitleText(bean));
        }
        // Only interVideo items are released on close; items of other types stay in the manager
        // here.
        if (null != adObjectBase) {
            if (getAdvType().equals(ULAdvManager.AdvType.interVideo.name())) {
                // 插屏视频广告关闭后直接释放缓存
                adManager.releaseAdItem(adObjectBase);
                adManager.removeAdItem(advId);
            }
        }

        // When isStopDispatch is true, the eventNativeAdRenderClose app event is not sent.
        boolean isStopDispatch = ULTool.getBoolean(objJson, "isStopDispatch", false);
        if (!isStopDispatch) {
            event.dispatch.core.EventDispatcher.getInstance().dispatch("eventNativeAdRenderClose", getAdvType());
        }
        // Because rendered is cleared here, repeated close calls after one successful load produce
        // only one onAdvClose.
        if (isRendered()) {
            setRendered(false);
            onAdvClose(resultJson);
        }
    }

    protected String getTitleText(INativeAdvanceData data) {
        // A null or empty SDK title falls back to DEFAULT_TITLE.
        String text = data.getTitle();
        if (text == null || "".equals(text)) {
            text = DEFAULT_TITLE;
        }
        return text;
    }

    protected String getDescText(INativeAdvanceData data) {
        // A null or empty SDK description falls back to DEFAULT_DESC.
        String text = data.getDesc();
        if (text == null || "".equals(text)) {
            text = DEFAULT_DESC;
        }
        return text;
    }

    /**
     * Uses the first image file's URL, or the first icon file's URL if that is missing or empty; a
     * null result becomes "". Example: no image files and one icon file gives the icon URL.
     */
    protected String getImageUrl(INativeAdvanceData data) {
        if (data == null) {
            return "";
        }
        String url = "";
        List<INativeAdFile> imgFiles = data.getImgFiles();
         if (imgFiles != null && imgFiles.size() > 0) {
            url = imgFiles.get(0).getUrl();
        }

        if (url == null || "".equals(url)) {
            imgFiles = data.getIconFiles();
            if (imgFiles != null && imgFiles.size() > 0) {
                url = imgFiles.get(0).getUrl();
            }
        }
        if (url == null) {
            url = "";
        }

        return url;
    }

    protected String getTargetTitle(INativeAdvanceData data) {
        String text = DEFAULT_BUTTON_TEXT;
        // The config value defaults to "1", which keeps DEFAULT_BUTTON_TEXT. Any other value uses
        // the SDK button text. If that is empty, creative type 2 gets one fixed label and every
        // other type gets the other.
        String sdkDefaultTargetTitle = ULTool.getString(ULTool.getConfig(), "i_sdk_adv_oppo_default_target_title", "1");
        if (!"1".equals(sdkDefaultTargetTitle)) {
            text = data.getClickBnText();
            if (text == null || "".equals(text)) {
                if (data.getCreativeType() == 2) {
                    text = "查看详情";
                } else {
                    text = "立即下载";
                }
            }
        }

        return text;
    }
}
