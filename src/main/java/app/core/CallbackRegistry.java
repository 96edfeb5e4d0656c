/*
 * Fan-out point for lifecycle events coming from ActivityTracker. Every event goes to each
 * registered observer, and resume also notifies the ReturnListeners added for that activity. A
 * count of started activities decides whether the app went to the background: when stops bring it
 * to zero, the next resume reports from 2, otherwise 1. Per-activity listeners are held in a
 * WeakHashMap and dropped on destroy.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 生命周期的观察者, 以及 Activity 回到前台的监听 (from 2: 应用从后台回来, 1: 其他)
 */
public final class CallbackRegistry implements Application.ActivityLifecycleCallbacks {

    /**
     * register skips duplicates, and every dispatch iterates a copy, so an observer may register
     * or unregister during a callback without a ConcurrentModificationException.
     */
    private final List<Application.ActivityLifecycleCallbacks> observers = new ArrayList<>();
    private final Map<Activity, List<ReturnListener>> listeners = new WeakHashMap<>();
    private int startedCount;
    private boolean wasInBackground;

    public interface ReturnListener {
        void onReturn(Activity activity, int from);
    }

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    }

    public void register(Application.ActivityLifecycleCallbacks observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(Application.ActivityLifecycleCallbacks observer) {
        observers.remove(observer);
    }

    public void addListener(Activity activity, ReturnListener listener) {
        List<ReturnListener> list = listeners.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(activity, list);
        }
        list.add(listener);
    }

    public void removeListener(Activity activity, ReturnListener listener) {
        List<ReturnListener> list = listeners.get(activity);
        if (list != null) {
            list.remove(listener);
        }
    }

    private List<Application.ActivityLifecycleCallbacks> observers() {
        return new ArrayList<>(observers);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (Application.ActivityLifecycleCallbacks o : observers()) {
            o.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        for (Application.ActivityLifecycleCallbacks o : observers()) {
            o.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks o : observers()) {
            o.onActivityResumed(activity);
        }
        // Example: activity A starts (count 1) and resumes with from 1; Home stops it (count 0,
        // flag set); returning starts and resumes it with from 2, and the flag reset makes the
        // next resume 1 again. The first resume ever reports 1 because the flag starts false.
        int from = wasInBackground ? 2 : 1;
        wasInBackground = false;
        List<ReturnListener> list = listeners.get(activity);
        if (list != null) {
            // Listeners are called on a copy so one may remove itself during onReturn.
            for (ReturnListener listener : new ArrayList<>(list)) {
                listener.onReturn(activity, from);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks o : observers()) {
            o.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamped at zero so extra stops, such as for an activity started before this registry was
        // attached, cannot drive the count negative.
        if (startedCount <= 0) {
            startedCount = 0;
            wasInBackground = true;
        }
        for (Application.ActivityLifecycleCallbacks o : observers()) {
            o.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks o : observers()) {
            o.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks o : observers()) {
            o.onActivityDestroyed(activity);
        }
        // Removed after observers have seen the destroy, so listeners never outlive their activity
        // entry.
        listeners.remove(activity);
    }
}
