/*
 * Delivers the RealNameResult of the three real-name calls in CommonApi.
 */
package com.meta.android.mpg.common.api;

import com.meta.android.mpg.common.api.bean.RealNameResult;

public interface RealNameCallback {

    void onResult(RealNameResult result);
}
