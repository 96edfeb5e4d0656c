/*
 * Copies text to the clipboard as a plain-text clip labelled "code", doing nothing when the
 * clipboard service is unavailable.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class AppUtil {

    private AppUtil() {
    }

    // 复制到剪贴板
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("code", text));
        }
    }
}
