/*
 * Result values handed to the init, login and pay callbacks, each with a numeric code and an
 * English message; compared by identity and printed by default as the constant name.
 */
package com.meta.android.mpg.common;

/**
 * 结果码: 初始化、登录、支付的结果, 用 == 比较
 */
public enum EventResult {
    /**
     * Code 0 is the only success value.
     */
    SUCCESS(0, "success"),
    /**
     * The 1000 codes cover init, activity, key and connection failures.
     */
    ERROR_INIT_FAIL(1001, "init fail"),
    ERROR_ACTIVITY_NULL(1002, "activity is null"),
    ERROR_APPKEY_INVALID(1003, "app key invalid"),
    ERROR_CONNECTION(1004, "connection error"),
    /**
     * The 2000 codes cover the host app and login failures.
     */
    ERROR_UNINSTALL_METAAPP(2001, "host app not installed"),
    ERROR_START_METAAPP(2002, "host app can not be started"),
    ERROR_LOGIN_FAIL_REQUEST_FAIL(2003, "login request fail"),
    ERROR_LOGIN_FAIL_PHONE(2004, "phone login fail"),
    ERROR_LOGIN_FAIL_AUTO(2005, "auto login fail"),
    ERROR_LOGIN_FAIL_NO_TOKEN(2006, "no saved login"),
    ERROR_LOGIN_FAIL_METAAPP(2007, "host app login fail"),
    ERROR_LOGIN_FAIL_MAINTAIN(2008, "server maintaining"),
    ERROR_LOGIN_FAIL_BLACKLIST(2009, "user in blacklist"),
    ERROR_LOGIN_FAIL_REQUEST_AUTH_ERROR(2010, "login authorize error"),
    ERROR_LOGIN_FAIL_TOURIST(2011, "visitor can not play"),
    ERROR_LOGIN_FAIL_REAL_NAME(2012, "real name needed"),
    /**
     * The 3000 codes cover pay cancel, failure and timeout.
     */
    ERROR_PAY_CANCEL(3001, "pay cancel"),
    ERROR_PAY_FAIL(3002, "pay fail"),
    ERROR_PAY_TIMEOUT(3003, "pay timeout");

    private final int code;
    private final String message;

    EventResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
