/*
 * Response whose data is an untyped string-to-object map.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

import java.util.Map;

public class GiftBean extends BaseResult {

    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }
}
