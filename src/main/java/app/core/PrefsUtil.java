/*
 * Stores and reads strings in one private preferences file; put uses apply, so a value is visible
 * to get in this process at once while the disk write happens later.
 */
package app.core;

import android.content.Context;

/**
 * SharedPreferences 字符串存取
 */
public final class PrefsUtil {

    private static final String NAME = "mpg_sdk_prefs";

    private PrefsUtil() {
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
