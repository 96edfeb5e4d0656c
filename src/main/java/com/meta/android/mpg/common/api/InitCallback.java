/*
 * Receives the EventResult of SDK initialisation through onInitialized.
 */
package com.meta.android.mpg.common.api;

import com.meta.android.mpg.common.EventResult;

public interface InitCallback {

    void onInitialized(EventResult eventResult);
}
