/*
 * Keeps the Application from init and uses it to check whether the host package is installed, and
 * opens a fixed download page through ACTION_VIEW.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

/**
 * 宿主 App (com.meta.xyx): 是否安装, 下载页
 */
public final class MetaAppManager {

    /**
     * Package-private so ActivityJumper can ask for the same package's launch intent.
     */
    static final String PACKAGE = "com.meta.xyx";
    private static final String DOWNLOAD_URL = "https://www.portal.example/download";
    private static Application application;

    private MetaAppManager() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static boolean isInstalled() {
        // Returns false until init has stored an Application.
        return application != null && AppInstallChecker.isInstalled(application, PACKAGE);
    }

    // 打开下载页
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
    }
}
