/*
 * Both lookups resolve a name in the app's own package through Resources.getIdentifier, which
 * returns 0 when no resource of that type and name exists.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * Finds the app's resources by name.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
