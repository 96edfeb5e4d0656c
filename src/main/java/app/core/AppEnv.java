/*
 * Works out once, in init, the package part of the current process name and whether it differs
 * from the application's package name.
 */
package app.core;

import android.app.Application;

/**
 * 运行环境: 游戏是否运行在宿主 App 的进程里
 */
public final class AppEnv {

    private static String selfPackageName;
    private static boolean inside;

    private AppEnv() {
    }

    public static void init(Application application) {
        String process = Application.getProcessName();
        if (process == null) {
            process = application.getPackageName();
        }
        int index = process.indexOf(':');
        // "com.a.b:remote" yields "com.a.b"; a name without ':' is used whole, and a null process
        // name falls back to the package, making inside false.
        selfPackageName = index < 0 ? process : process.substring(0, index);
        inside = !selfPackageName.equals(application.getPackageName());
    }

    public static boolean isInside() {
        return inside;
    }

    // 进程所属的包名
    public static String getSelfPackageName() {
        return selfPackageName;
    }
}
