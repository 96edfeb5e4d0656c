/*
 * Resolves resource names in the context's own package through getIdentifier and then loads ids,
 * strings, drawables or layouts. getIdentifier yields 0 for an unknown name; getId and
 * getDrawableId return that 0, while the loading methods then throw Resources.NotFoundException.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名字查找资源 (运行时 getIdentifier)
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    private static int identifier(Context context, String name, String type) {
        // The package is the context's own, so only resources packaged into the app itself are
        // found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static String getString(Context context, String name) {
        return context.getString(identifier(context, name, "string"));
    }

    public static String formatString(Context context, String name, Object... args) {
        return context.getString(identifier(context, name, "string"), args);
    }

    public static int getDrawableId(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name), context.getTheme());
    }

    public static View inflateLayout(Context context, String name) {
        // Inflated with a null parent, so the layout's root layout parameters from XML are not
        // applied.
        return LayoutInflater.from(context).inflate(identifier(context, name, "layout"), null);
    }
}
