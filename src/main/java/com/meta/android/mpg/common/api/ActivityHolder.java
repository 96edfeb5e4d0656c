/*
 * Tracks the most recently resumed activity through a weak reference, so holding it never keeps a
 * finished activity from being collected. A single instance is created lazily by the nested holder
 * class on the first getInstance call. It only sees lifecycle events after being registered with
 * Application.registerActivityLifecycleCallbacks; until then, or after the current activity is
 * destroyed or collected, getCurrentActivity returns null.
 */
package com.meta.android.mpg.common.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 当前 Activity: 最后一个 resumed 的 Activity (弱引用)
 */
public final class ActivityHolder implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts as an empty reference so a lookup before any resume yields null instead of throwing.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityHolder() {
    }

    public static ActivityHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ActivityHolder INSTANCE = new ActivityHolder();
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current one, so destroying an older
        // background activity keeps the newer resumed one.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
