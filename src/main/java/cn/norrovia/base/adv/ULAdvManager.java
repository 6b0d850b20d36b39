/*
 * Turns config o_sdk_advs into ad objects, built by reflection on first use, and routes the game's
 * four ad commands to them by data.type. A recognised command is either taken over by the ad or
 * answered at once with a code 0 result. Every result is a copy of the request with code and msg
 * set, dispatched through NorroViaManager.JsonRpcCall.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.utils.JsonHelper;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The ads of config o_sdk_advs, one per type: {"video": "ULAdvOppoVideo_<posId>", ...} names the
 * ad's class in cn.norrovia.module.sdk and, after "_", the position id given to its constructor.
 * The ads are created once, and the game's ad commands reach them by data.type.
 */
public class ULAdvManager {
    private static final String TAG = "ULAdvManager";
    private static final String ADV_PACKAGE = "cn.norrovia.module.sdk.";

    public enum AdvType {splash, video, interVideo, inter, banner, template, textBanner}

    public enum AdvStyle {fullscreen}

    /**
     * null until first use and again after releaseAdvs; keyed by the config member's name, such as
     * video.
     */
    private static Map<String, ULAdvObjectBase> advs;

    private static Map<String, ULAdvObjectBase> getAdvs() {
        if (advs == null) {
            advs = new HashMap<>();
            for (JsonObject.Member member : ULTool.getConfigJsonObject("o_sdk_advs", new JsonObject())) {
                String value = ULTool.asString(member.getValue(), "");
                try {
                    // Only the first '_' splits: "ULAdvOppoVideo_123" loads class ULAdvOppoVideo
                    // with position id "123", and "A_b_c" gives class A with "b_c". A value
                    // without '_' makes substring throw, so the catch logs it and that type gets
                    // no ad.
                    int split = value.indexOf('_');
                    Class<?> advClass = Class.forName(ADV_PACKAGE + value.substring(0, split));
                    // The class needs a public constructor taking just the position String and
                    // must extend ULAdvObjectBase, or the call or the cast throws into the catch.
                    advs.put(member.getName(), (ULAdvObjectBase) advClass.getConstructor(String.class).newInstance(value.substring(split + 1)));
                } catch (Exception e) {
                    ULLog.error(TAG, "adv " + member.getName() + "=" + value + " not created: " + e);
                }
            }
        }
        return advs;
    }

    private static ULAdvObjectBase getAdv(JsonObject data) {
        return getAdvs().get(ULTool.getString(data, "type", ""));
    }

    public static void initAdvs() {
        for (ULAdvObjectBase adv : getAdvs().values()) {
            adv.initAdv();
        }
    }

    /**
     * Destroys the ads and forgets them; the next use creates them again from the config.
     */
    public static void releaseAdvs() {
        if (advs != null) {
            for (ULAdvObjectBase adv : advs.values()) {
                adv.destroyAdv();
            }
            // Forgetting the map makes the next getAdvs call build fresh objects from whatever
            // config is loaded then.
            advs = null;
        }
    }

    public static void showAdv(JsonObject data) {
        String type = ULTool.getString(data, "type", "");
        ULAdvObjectBase adv = getAdv(data);
        if (adv == null) {
            sendShowResult(data, type, 0, "no adv of type " + type, null);
            return;
        }
        // initAdv runs on every show, so an ad whose earlier init left initialized false is tried
        // again before the check below.
        adv.initAdv();
        if (!adv.initialized) {
            sendShowResult(data, type, 0, "adv not initialized", null);
            return;
        }
        adv.showAdv(data);
    }

    /**
     * Handles the ad commands; false for any other command.
     */
    public static boolean handleCommand(String cmd, JsonObject data) {
        switch (cmd) {
            case "/c/showAdv":
                showAdv(data);
                return true;
            case "/c/closeAdv":
                ULAdvObjectBase adv = getAdv(data);
                if (adv == null) {
                    // A close for a type with no ad is still answered, with code 0.
                    sendCloseResult(data, 0, "no adv");
                } else {
                    adv.closeAdv(data);
                }
                return true;
            case "/c/clickNativeAdv":
                ULAdvObjectBase clicked = getAdv(data);
                // Only native ads take clicks and closes; the answer with code 1 is sent here,
                // after the ad's own handler returns.
                if (clicked instanceof ULAdvNativeObjectBase) {
                    ((ULAdvNativeObjectBase) clicked).onNativeAdvClick(data);
                    sendClickResult(data, 1, "点击成功");
                } else {
                    sendClickResult(data, 0, "no native adv");
                }
                return true;
            case "/c/closeNativeAdv":
                ULAdvObjectBase closed = getAdv(data);
                if (closed instanceof ULAdvNativeObjectBase) {
                    ((ULAdvNativeObjectBase) closed).onNativeAdvClose(data);
                    sendCloseResult(data, 1, "关闭广告");
                } else {
                    sendCloseResult(data, 0, "no native adv");
                }
                return true;
            default:
                return false;
        }
    }

    public static void sendShowResult(JsonObject request, String advType, int code, String msg, JsonObject adInfo) {
        // advType is appended after the request's fields; adInfo only when the caller has one.
        JsonObject result = answer(request, code, msg).add("advType", advType);
        if (adInfo != null) {
            result.add("adInfo", adInfo);
        }
        NorroViaManager.JsonRpcCall("/c/showAdvResult", result);
    }

    public static void sendClickResult(JsonObject request, int code, String msg) {
        NorroViaManager.JsonRpcCall("/c/clickAdvResult", answer(request, code, msg));
    }

    public static void sendCloseResult(JsonValue request, int code, String msg) {
        NorroViaManager.JsonRpcCall("/c/closeAdvResult", answer(request, code, msg));
    }

    /**
     * The request's fields, then code and msg.
     */
    private static JsonObject answer(JsonValue request, int code, String msg) {
        // The request is copied, so the game's object is not changed. set replaces any code or msg
        // the request already carried, so {"type":"video","code":5} becomes
        // {"type":"video","code":0,"msg":"..."} for a failure.
        JsonObject result = new JsonObject(JsonHelper.asObject(request, new JsonObject()));
        return result.set("code", code).set("msg", msg);
    }
}
