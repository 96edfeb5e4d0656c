/*
 * Response whose data is an int payment status.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

public class PayResultBean extends BaseResult {

    // 1: 已支付
    private int data;

    public int getData() {
        return data;
    }
}
