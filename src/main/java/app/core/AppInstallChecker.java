/*
 * Tests whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as absent; the two public helpers check fixed package names.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * Package-private so MetaAppManager can check the host package with the same rule.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
