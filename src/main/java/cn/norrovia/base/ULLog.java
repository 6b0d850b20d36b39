package cn.norrovia.base;

import android.util.Log;

/**
 * The SDK's log, on android.util.Log. The one-argument forms use the SDK's own tag.
 */
public class ULLog {
    private static final String TAG = "NorroVia";

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
