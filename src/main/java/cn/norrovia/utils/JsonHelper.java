/*
 * Typed getters over a JsonObject that fall back to the caller's default instead of throwing.
 * Every key lookup goes through get, which turns a null object, an absent key and a JSON null
 * alike into Java null, so each getter only has to test the type of what is left.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Reads JSON values with a default for a missing object, key or type.
 */
public class JsonHelper {

    private static JsonValue get(JsonObject obj, String key) {
        JsonValue value = obj == null ? null : obj.get(key);
        return value == null || value.isNull() ? null : value;
    }

    /**
     * A string as it is; a number or boolean as its JSON text.
     */
    public static String getString(JsonObject obj, String key, String defaultValue) {
        JsonValue value = get(obj, key);
        if (value == null || value.isObject() || value.isArray()) {
            return defaultValue;
        }
        return value.isString() ? value.asString() : value.toString();
    }

    public static int getInt(JsonObject obj, String key, int defaultValue) {
        JsonValue value = get(obj, key);
        // The double is cast, so a fraction is truncated toward zero: 2.9 gives 2 and -2.9 gives
        // -2. A numeric string such as "5" is not a number and gives the default.
        return value != null && value.isNumber() ? (int) value.asDouble() : defaultValue;
    }

    public static double getDouble(JsonObject obj, String key, double defaultValue) {
        JsonValue value = get(obj, key);
        return value != null && value.isNumber() ? value.asDouble() : defaultValue;
    }

    public static JsonObject getObject(JsonObject obj, String key, JsonObject defaultValue) {
        // Uses the same type test as asObject, so a string or an array under the key gives the
        // default.
        return asObject(get(obj, key), defaultValue);
    }

    public static JsonArray getArray(JsonObject obj, String key, JsonArray defaultValue) {
        JsonValue value = get(obj, key);
        return value != null && value.isArray() ? value.asArray() : defaultValue;
    }

    public static JsonObject asObject(JsonValue value, JsonObject defaultValue) {
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }
}
