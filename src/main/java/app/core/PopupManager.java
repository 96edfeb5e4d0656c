/*
 * Manages popup views added straight to an Activity's WindowManager, one per integer layout style.
 * Each style keys three parallel SparseArrays: the view, the owning activity's class name, and a
 * LayoutParams that createLayoutParams builds once and that is then changed in place. The post
 * methods move work onto a main-thread handler before any window is touched. displayView and
 * updateView add a view or relayout it, and onActivityDestroyed removes every popup recorded
 * against that activity's class.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * Singleton helper for showing, positioning and flags of popup view windows.
 */
public final class PopupManager {

    /**
     * Last view shown for each layout style; showing another view with the same style replaces the
     * entry.
     */
    private SparseArray<View> views;
    /**
     * Class name of the activity that showed each style's view, matched later by destroyViews.
     */
    private SparseArray<String> activityNames;
    /**
     * Cached params per style, shared by displayView, updateView and getPosition, so a change made
     * by one is seen by the others until destroyViews drops the entry.
     */
    private SparseArray<LayoutParams> layoutParams;

    /**
     * Main-looper handler; WindowManager add, update and remove calls must run on the UI thread,
     * so every post method routes through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private PopupManager() {
        views = new SparseArray<>();
        activityNames = new SparseArray<>();
        layoutParams = new SparseArray<>();
    }

    public static PopupManager getInstance() {
        return PopupManagerHolder.instance;
    }

    /**
     * Builds fresh params for a style. Styles 3, 4 and 5 wrap content 24dp below the top, 0 spans
     * the top, 1, 2, 7 and 9 are vertically centred, 6 and 8 are centred with a 400dp side, and 10
     * fills the height. Tablets use a 400dp width instead of MATCH_PARENT. Unknown styles keep the
     * platform defaults apart from the common fields set after the switch.
     */
    private WindowManager.LayoutParams createLayoutParams(Context context, int layoutStyle) {
        LayoutParams layoutParams = new WindowManager.LayoutParams();
        boolean isTablet = DensityUtil.isTablet(context);

        switch (layoutStyle) {
            case 3:
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                layoutParams.y = DensityUtil.dp2px(context, 24.0F);
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Only style 3 may extend beyond the screen's decor bounds.
                layoutParams.flags += WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                break;
            case 4:
            case 5:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                layoutParams.y = DensityUtil.dp2px(context, 24.0F);
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 0:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParams.y = 0;
                // On tablets the bar sits below the status bar and is 400dp wide rather than full
                // width.
                if (isTablet) {
                    layoutParams.y = DensityUtil.getStatusBarHeight(context);
                    layoutParams.width = DensityUtil.dp2px(context, 400.0F);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                break;
            case 1:
            case 2:
            case 7:
            case 9:
                layoutParams.y = 0;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                if (isTablet) {
                    layoutParams.width = DensityUtil.dp2px(context, 400.0F);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                break;
            case 6:
            case 8:
                layoutParams.y = 0;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                layoutParams.width = DensityUtil.dp2px(context, 400.0F);
                if (isTablet) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The 400dp pixel value is moved into height before width is replaced, giving
                    // a full-width panel 400dp tall; swapping these two lines would store the
                    // MATCH_PARENT constant as the height.
                    layoutParams.height = layoutParams.width;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                break;
            case 10:
                layoutParams.y = 0;

                if (isTablet) {
                    layoutParams.width = DensityUtil.dp2px(context, 400.0F);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            default:
                break;
        }
        // Applied to every style: no horizontal offset, an alpha-capable pixel format, and a
        // window that does not take key focus, so input stays with the activity unless
        // postRemoveFlags clears that flag.
        layoutParams.x = 0;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags += WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        return layoutParams;
    }

    /**
     * Reuses or creates the style's params, writes x and y, then changes flags by mode: 1 ORs each
     * given flag in, 2 clears each one, and any other value leaves the flags alone. Example: mode
     * 2 with FLAG_NOT_FOCUSABLE turns that bit off so the popup can take focus. Returns true once
     * the window manager call succeeds.
     */
    private boolean updateView(Activity activity, View view, int layoutStyle,
                               int x, int y, int mode, int... flags) {
        Logger.log("PopupHelper", "updateViewLayout", activity, view, layoutStyle);
        if (activity == null || view == null) {
            return false;
        }
        LayoutParams params = layoutParams.get(layoutStyle);
        if (params == null) {
            params = createLayoutParams(activity, layoutStyle);
            layoutParams.put(layoutStyle, params);
        }

        params.x = x;
        params.y = y;

        switch (mode) {
            case 1:
                for (int flag : flags) {
                    params.flags |= flag;
                }
                break;
            case 2:
                for (int flag : flags) {
                    params.flags &= ~flag;
                }
                break;
            default:
                break;
        }

        // The view and its owner are recorded before the window call, so destroyViews still finds
        // them even if the call below throws.
        views.put(layoutStyle, view);
        activityNames.put(layoutStyle, activity.getClass().getName());

        try {
            // isAttachedToWindow exists only from KitKat on; on older releases the view is always
            // added, and adding an already-added view throws, which is caught below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.isAttachedToWindow()) {
                activity.getWindowManager().updateViewLayout(view, params);
            } else {
                activity.getWindowManager().addView(view, params);
            }
            return true;
        } catch (Throwable e) {
            // Any failure is logged and reported as false rather than thrown to the caller.
            Logger.log("PopupHelper", "updateViewLayout", e);
        }
        return false;
    }

    /**
     * Same add-or-relayout path as updateView, but the cached position and flags are left as they
     * are, so a style keeps whatever offset updatePosition last wrote.
     */
    private boolean displayView(Activity activity, View view, int layoutStyle) {
        Logger.log("PopupHelper", "displayView", activity, view, layoutStyle);
        if (activity == null || view == null) {
            return false;
        }
        LayoutParams params = layoutParams.get(layoutStyle);
        if (params == null) {
            params = createLayoutParams(activity, layoutStyle);
            layoutParams.put(layoutStyle, params);
        }

        views.put(layoutStyle, view);
        activityNames.put(layoutStyle, activity.getClass().getName());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.isAttachedToWindow()) {
                activity.getWindowManager().updateViewLayout(view, params);
            } else {
                activity.getWindowManager().addView(view, params);
            }
            return true;
        } catch (Throwable e) {
            Logger.log("PopupHelper", "displayView", e);
        }
        return false;
    }

    /**
     * Walks the recorded views and, for each one whose owner class name equals the given
     * activity's, posts its dismissal and drops all three entries for its style, so the next
     * display of that style rebuilds its params. A null activity removes nothing.
     */
    private void destroyViews(Activity activity) {
        Logger.log("PopupHelper", "destroyPopView", views);
        View view;
        int layoutStyle;

        for (int i = 0; i < views.size(); i++) {
            layoutStyle = views.keyAt(i);
            view = views.valueAt(i);

            // Matching is by class name, so popups from any instance of the same activity class
            // are removed.
            if (activity != null && activity.getClass().getName().equals(activityNames.get(layoutStyle))) {
                postDismissView(activity, view);
                layoutParams.remove(layoutStyle);
                // removeAt shifts later entries down, so the index steps back to revisit the slot
                // that now holds the next entry; without it the entry after each removed one would
                // be skipped.
                views.removeAt(i--);
                activityNames.remove(layoutStyle);
            }
        }
    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {

    }

    /**
     * Posted, so the cleanup runs on the main thread after any display or update already queued
     * there.
     */
    public void onActivityDestroyed(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                destroyViews(activity);
            }
        });
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation makes that thread-safe.
     */
    private static class PopupManagerHolder {

        private static PopupManager instance = new PopupManager();
    }

    /**
     * Removes the view at once without touching the three arrays, so the style's record stays
     * until destroyViews. Before KitKat attachment cannot be checked, so removal is tried directly
     * and a failure yields false; from KitKat on, a view that is not attached is skipped and false
     * is returned.
     */
    boolean dismissView(Activity activity, View view) {
        Logger.log("PopupHelper", "dismissView", activity, view);

        if (activity == null || view == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.getWindowManager().removeViewImmediate(view);
                return true;
            } else if (view.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(view);
                return true;
            }
        } catch (Throwable e) {
            Logger.log("PopupHelper", "dismissView", e);
        }
        return false;
    }

    void updatePosition(Activity activity, View view, int layoutStyle,
                                int x, int y) {
        // Mode 0 changes only x and y; the style's params are built first if none are cached, and
        // the view is added if it is not attached.
        updateView(activity, view, layoutStyle, x, y, 0);
    }

    void postDisplayView(final Activity activity, final View view,
                                        final int layoutStyle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayView(activity, view, layoutStyle);
            }
        });
    }

    void postDismissView(final Activity activity, final View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissView(activity, view);
            }
        });
    }

    /**
     * The delay is in milliseconds, as Handler.postDelayed expects.
     */
    void postDismissViewDelayed(final Activity activity, final View view,
                                                int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissView(activity, view);
            }
        }, delay);
    }

    /**
     * Passes x and y of 0, so adding or removing flags also moves the style's popup back to offset
     * 0,0.
     */
    void postAddFlags(final Activity activity, final View view,
                                      final int layoutStyle, final int... flags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateView(activity, view, layoutStyle, 0, 0, 1, flags);
            }
        });
    }

    void postRemoveFlags(final Activity activity, final View view,
                                         final int layoutStyle, final int... flags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateView(activity, view, layoutStyle, 0, 0, 2, flags);
            }
        });
    }

    /**
     * Returns {x, y} from the style's cached params, or {0, 0} when the style has none, as before
     * its first display or after destroyViews.
     */
    int[] getPosition(int layoutStyle) {
        int[] ints = new int[2];

        LayoutParams layoutParams = this.layoutParams.get(layoutStyle);
        if (layoutParams != null) {
            ints[0] = layoutParams.x;
            ints[1] = layoutParams.y;
        }
        return ints;
    }
}
