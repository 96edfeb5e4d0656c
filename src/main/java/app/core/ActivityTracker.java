/*
 * Single lifecycle callback object that records the resumed activity and lets callers wait for an
 * activity of a given class to resume. It forwards every lifecycle event to CallbackRegistry, and
 * only resumed, stopped and destroyed to PopupManager. The resumed field and the waiting map are
 * shared by waitForActivity and the resume and pause callbacks.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用的生命周期回调 (init 时注册): 等待某个 Activity 就绪, 转发给 PopupManager 和 CallbackRegistry
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by fully qualified class name; a key's whole list is removed when an activity of that
     * class resumes, so each listener fires once.
     */
    private final Map<String, List<ActivityReadyListener>> waiting = new HashMap<>();
    /**
     * Cleared on pause only when the pausing activity is the one stored, so a late pause of an
     * older activity cannot erase a newer resume.
     */
    private Activity resumed;

    public interface ActivityReadyListener {
        void onActivityReady(Activity activity);
    }

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    // 该 Activity 就绪 (resumed) 后回调一次
    public void waitForActivity(String className, ActivityReadyListener listener) {
        // When an activity of that class is already resumed, the listener runs synchronously and
        // nothing is queued; otherwise listeners for one class fire in the order they were added.
        if (resumed != null && resumed.getClass().getName().equals(className)) {
            listener.onActivityReady(resumed);
            return;
        }
        List<ActivityReadyListener> list = waiting.get(className);
        if (list == null) {
            list = new ArrayList<>();
            waiting.put(className, list);
        }
        list.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CallbackRegistry.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        CallbackRegistry.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set before any dispatch, so a listener that calls waitForActivity for this same class
        // during the loop below is served at once.
        resumed = activity;
        PopupManager.getInstance().onActivityResumed(activity);
        CallbackRegistry.getInstance().onActivityResumed(activity);
        // The list is removed rather than read, so listeners added while it is being iterated
        // start a new list instead of changing this one.
        List<ActivityReadyListener> list = waiting.remove(activity.getClass().getName());
        if (list != null) {
            for (ActivityReadyListener listener : list) {
                listener.onActivityReady(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
        CallbackRegistry.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        PopupManager.getInstance().onActivityStopped(activity);
        CallbackRegistry.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        CallbackRegistry.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PopupManager.getInstance().onActivityDestroyed(activity);
        CallbackRegistry.getInstance().onActivityDestroyed(activity);
    }
}
