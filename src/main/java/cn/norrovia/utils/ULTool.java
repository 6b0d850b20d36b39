/*
 * Holds the SDK config as one static JsonObject and offers tolerant readers over it and over any
 * JsonObject, plus screen and app-name queries on a Context. loadConfig merges the asset file into
 * that object and then marks it loaded, so later calls do nothing until clearConfig swaps in a
 * fresh object. The typed config getters read whichever object is current, delegating to
 * JsonHelper.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.res.Configuration;

import cn.norrovia.base.ULLog;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's config, read once from assets/norrovia_config.json, and small helpers for JSON and the
 * screen. getConfig() is the live config: a value set on it before loading is kept.
 */
public class ULTool {
    private static final String TAG = "ULTool";
    private static final String CONFIG_FILE = "norrovia_config.json";

    /**
     * Shared by every config getter and handed out by getConfig. clearConfig replaces the
     * instance, so a reference taken earlier keeps the old values.
     */
    private static JsonObject config = new JsonObject();
    /**
     * Set only after a parse succeeds, so a missing or unreadable file leaves it false and the
     * next call tries again.
     */
    private static boolean configLoaded = false;

    public static void loadConfig(Context context) {
        if (configLoaded) {
            return;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            // A key already present wins: if the file has "a":1 and "a" was set to 2 beforehand,
            // the config keeps 2. Only IOException is caught below, so bad JSON or a root that is
            // not an object throws out of this method.
            for (JsonObject.Member member : Json.parse(reader).asObject()) {
                if (config.get(member.getName()) == null) {
                    config.set(member.getName(), member.getValue());
                }
            }
            configLoaded = true;
        } catch (IOException e) {
            ULLog.error(TAG, "loadConfig: " + CONFIG_FILE + " not read: " + e);
        }
    }

    /**
     * Forgets the loaded config; the next loadConfig reads the file again.
     */
    public static void clearConfig() {
        config = new JsonObject();
        configLoaded = false;
    }

    public static JsonObject getConfig() {
        return config;
    }

    public static int getConfigInt(String key, int defaultValue) {
        return JsonHelper.getInt(config, key, defaultValue);
    }

    public static String getConfigString(String key, String defaultValue) {
        return JsonHelper.getString(config, key, defaultValue);
    }

    public static JsonObject getConfigJsonObject(String key, JsonObject defaultValue) {
        return JsonHelper.getObject(config, key, defaultValue);
    }

    public static String getString(JsonObject obj, String key, String defaultValue) {
        return JsonHelper.getString(obj, key, defaultValue);
    }

    public static boolean getBoolean(JsonObject obj, String key, boolean defaultValue) {
        // Reads the key directly rather than through JsonHelper. A JSON null is not a boolean, so
        // it also gives the default.
        JsonValue value = obj == null ? null : obj.get(key);
        return value != null && value.isBoolean() ? value.asBoolean() : defaultValue;
    }

    public static JsonObject getJsonObject(JsonObject obj, String key, JsonObject defaultValue) {
        return JsonHelper.getObject(obj, key, defaultValue);
    }

    public static JsonArray getJsonArray(JsonObject obj, String key, JsonArray defaultValue) {
        return JsonHelper.getArray(obj, key, defaultValue);
    }

    public static String asString(JsonValue value, String defaultValue) {
        return value != null && value.isString() ? value.asString() : defaultValue;
    }

    public static double asDouble(JsonValue value, double defaultValue) {
        return value != null && value.isNumber() ? value.asDouble() : defaultValue;
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
