/*
 * Reads WindowManagerGlobal's private mViews list by reflection to get the root view of every
 * window attached in this process. It returns a copy, so windows added or removed later do not
 * change the caller's list; on any failure it logs and returns null.
 */
package app.core;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程内所有窗口的根 View (WindowManagerGlobal 持有)
 */
public final class ViewCollector {

    private ViewCollector() {
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<View> collectViews() {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            Field field = globalClass.getDeclaredField("mViews");
            field.setAccessible(true);
            return new ArrayList<>((List<View>) field.get(global));
        } catch (Throwable e) {
            Logger.log("ViewCollector collectViews", e);
            return null;
        }
    }
}
