/*
 * Treats a click as too fast when the same view id was clicked less than 500 ms earlier on the
 * uptime clock; each call records its id and time, so clicks every 300 ms on one view stay
 * filtered.
 */
package app.core;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public final class ClickFilter {

    private static final long INTERVAL = 500;
    private static int lastId;
    private static long lastTime;

    private ClickFilter() {
    }

    public static boolean isFastClick(int viewId) {
        long now = SystemClock.uptimeMillis();
        boolean fast = viewId == lastId && now - lastTime < INTERVAL;
        lastId = viewId;
        lastTime = now;
        return fast;
    }
}
