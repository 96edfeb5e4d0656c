/*
 * Real-name response whose authInfo holds the verify status. The two-argument constructor builds a
 * result locally from a return code and message, without authInfo.
 */
package com.meta.android.mpg.common.api.bean;

import app.core.BaseResult;

public class RealNameResult extends BaseResult {

    private AuthInfo authInfo;

    public RealNameResult() {
    }

    public RealNameResult(int code, String msg) {
        setReturn_code(code);
        setReturn_msg(msg);
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    @Override
    public String toString() {
        // Prints null for verifyStatus when authInfo is missing, such as for results built with
        // the two-argument constructor.
        return "RealNameResult{" + getReturn_code() + ", " + getReturn_msg()
                + ", verifyStatus=" + (authInfo == null ? null : authInfo.getVerifyStatus()) + "}";
    }

    public static class AuthInfo {
        // 1: 已认证
        private int verifyStatus;

        public int getVerifyStatus() {
            return verifyStatus;
        }
    }
}
