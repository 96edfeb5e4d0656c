/*
 * Response whose data holds the server time as a long.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

public class ServerTimeBean extends BaseResult {

    private long data;

    public long getData() {
        return data;
    }
}
