/*
 * Runs maintenance checks on the main thread, one at a time: each scheduled run calls
 * MaintainManager.checkState(true), which is expected to call scheduleNext again. Because
 * scheduling cancels any pending run first, at most one check is queued; stop removes it.
 */
package com.meta.android.mpg.common.api;

import android.os.Handler;
import android.os.Looper;

import app.core.MaintainManager;

/**
 * 停服维护的定时检查: 到时查询一次服务状态, 查询后再安排下一次
 */
public final class MaintainService {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            MaintainManager.getInstance().checkState(true);
        }
    };

    private MaintainService() {
    }

    public static void scheduleNext(long delayMillis) {
        // Removing first keeps repeated scheduling calls from stacking several pending checks.
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, delayMillis);
    }

    public static void stop() {
        handler.removeCallbacks(checkTask);
    }
}
