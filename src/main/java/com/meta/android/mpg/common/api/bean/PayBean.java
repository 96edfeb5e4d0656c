/*
 * Response whose data is a string-to-string map.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

import java.util.Map;

public class PayBean extends BaseResult {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
