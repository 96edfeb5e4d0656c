/*
 * Screen-metric helpers that read the given context's resources and configuration.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Example: 10 dp at density 2.75 is 27.5 and rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // {宽, 高}
    public static int[] screenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isTablet(Context context) {
        // The size bucket is masked out of screenLayout, so large and xlarge both count as tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen is looked up by name; an id of 0 means it is absent, and then 0 is
        // returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
