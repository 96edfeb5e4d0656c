/*
 * Returns a device id kept under meta_only_id: a random UUID with its dashes removed, 32 hex
 * characters, created and saved on the first call.
 */
package app.core;

import android.content.Context;

import java.util.UUID;

/**
 * 设备唯一标识 (onlyId): 第一次生成后保存, 之后不变
 */
public final class IdEncoder {

    private IdEncoder() {
    }

    public static String encode(Context context) {
        String id = PrefsUtil.get(context, "meta_only_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefsUtil.put(context, "meta_only_id", id);
        }
        return id;
    }
}
