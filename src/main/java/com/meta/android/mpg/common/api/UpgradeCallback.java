/*
 * Reports whether an update is needed, with the URL for it.
 */
package com.meta.android.mpg.common.api;

public interface UpgradeCallback {

    void onResult(boolean needUpdate, String url);
}
