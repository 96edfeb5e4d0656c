/*
 * payResult reports the outcome; onPay passes the purchase details, pay type, voucher id and
 * PayParams.
 */
package com.meta.android.mpg.common.api;

import com.meta.android.mpg.common.EventResult;

public interface PayCallback {

    void payResult(EventResult eventResult);

    void onPay(String name, String code, int count, int price, int payType, String voucherId, PayParams params);
}
