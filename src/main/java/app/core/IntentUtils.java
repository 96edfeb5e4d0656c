/*
 * Reads a string extra, returning defValue when the intent is null or the extra is missing or
 * null.
 */
package app.core;

import android.content.Intent;

public final class IntentUtils {

    private IntentUtils() {
    }

    public static String getStringExtra(Intent intent, String key, String defValue) {
        String value = intent == null ? null : intent.getStringExtra(key);
        return value == null ? defValue : value;
    }
}
