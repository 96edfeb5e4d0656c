/*
 * Callback with one no-argument method to run after a login.
 */
package com.meta.android.mpg.common.api;

public interface AfterLoginCallback {

    void afterLogin();
}
