package com.meta.config;

/** STAND-IN: the host app's build config, read by RouterBridge.loadMetaConfig. */
public final class LibBuildConfig {
    public static final int META_VERSION_CODE = 2310;
    public static final String META_VERSION_NAME = "2.31.0";

    private LibBuildConfig() {
    }
}
