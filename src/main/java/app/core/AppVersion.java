/*
 * Holds the SDK's own version as a fixed code and name, read through static getters.
 */
package app.core;

/**
 * SDK 自身的版本
 */
public final class AppVersion {

    private static final int VERSION_CODE = 100;
    private static final String VERSION_NAME = "1.0.0";

    private AppVersion() {
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
