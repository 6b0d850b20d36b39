package cn.norrovia.base;

import android.app.Activity;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.utils.JsonHelper;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's entry to the SDK. The game activity calls init(this), sends its commands as JSON
 * strings {"cmd": "...", "data": {...}} to handleCommand, hears every answer on
 * event.dispatch.core.EventDispatcher under the answer's cmd, and calls release() when it is
 * destroyed.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    private static final String MODULE_PACKAGE = "cn.norrovia.module.sdk.";

    private static Activity activity;
    private static final List<ULModuleBase> modules = new ArrayList<>();

    /**
     * Keeps the game activity, loads the config, creates and initialises the modules of
     * a_sdk_modules, then creates the ads of o_sdk_advs and initialises each.
     */
    public static void init(Activity gameActivity) {
        activity = gameActivity;
        ULTool.loadConfig(gameActivity);
        JsonArray moduleNames = ULTool.getJsonArray(ULTool.getConfig(), "a_sdk_modules", new JsonArray());
        for (JsonValue moduleName : moduleNames) {
            String className = MODULE_PACKAGE + ULTool.asString(moduleName, "");
            try {
                ULModuleBase module = (ULModuleBase) Class.forName(className).getDeclaredConstructor().newInstance();
                module.init();
                modules.add(module);
            } catch (Exception e) {
                ULLog.error(TAG, "init: module " + className + " not created: " + e);
            }
        }
        ULAdvManager.initAdvs();
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Ad commands go to ULAdvManager, /c/getSupportFlags is answered with every module's flags,
     * and any other command goes to every module.
     */
    public static void handleCommand(String json) {
        ULLog.info(TAG, "handleCommand:" + json);
        JsonObject command = JsonHelper.asObject(Json.parse(json), new JsonObject());
        String cmd = JsonHelper.getString(command, "cmd", "");
        JsonObject data = JsonHelper.getObject(command, "data", new JsonObject());
        if (ULAdvManager.handleCommand(cmd, data)) {
            return;
        }
        if ("/c/getSupportFlags".equals(cmd)) {
            JsonObject flags = new JsonObject();
            for (ULModuleBase module : modules) {
                module.addSupportFlag(flags);
            }
            JsonRpcCall("/c/getSupportFlagsResult", flags);
            return;
        }
        for (ULModuleBase module : modules) {
            module.handleCommand(json);
        }
    }

    /**
     * The way back to the game: the answer is dispatched under its cmd.
     */
    public static void JsonRpcCall(String cmd, JsonValue data) {
        ULLog.info(TAG, "JsonRpcCall:" + cmd + " " + data);
        event.dispatch.core.EventDispatcher.getInstance().dispatch(cmd, data);
    }

    /**
     * Destroys the ads, releases the modules, and forgets them, the activity and the loaded
     * config, so that a later init starts afresh.
     */
    public static void release() {
        ULAdvManager.releaseAdvs();
        for (ULModuleBase module : modules) {
            module.release();
        }
        modules.clear();
        activity = null;
        ULTool.clearConfig();
    }
}
