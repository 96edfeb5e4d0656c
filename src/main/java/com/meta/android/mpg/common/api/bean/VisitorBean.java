/*
 * Response whose data is a single boolean flag.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

public class VisitorBean extends BaseResult {

    // true: 游客
    private boolean data;

    public boolean isData() {
        return data;
    }
}
