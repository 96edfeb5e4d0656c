/*
 * Wraps LoginSession.StatBuilder to send statistics events: each static method creates a builder
 * for one event type, puts its fields under fixed keys and reports it at once. The pay methods
 * take the event type from the caller, while the login and user-state methods fix it themselves.
 * No state is kept between calls.
 */
package app.core;

/**
 * 统计上报工具
 */
public final class StatReporter {

    // 上报用户当前状态
    public static void reportUserState() {
        LoginSession.StatBuilder.create(LoginSession.StatType.USERSTATE).report();
    }

    // 上报用户游戏时长
    public static void reportPlayTime(long costTime) {
        // costTime is sent as given under activity_play_time, so its unit is whatever the caller
        // measured.
        LoginSession.StatBuilder.create(LoginSession.StatType.USERPLAYTIME).put("activity_play_time", costTime).report();
    }

    // 上报支付事件
    public static void reportPay(LoginSession.StatType type, String payType, String orderNo, String payMoney, String voucherId) {
        // Puts the same four keys as reportPayStart; the type passed in decides which event is
        // recorded.
        LoginSession.StatBuilder.create(type)
                .put("pay_type", payType)
                .put("pay_order_id", orderNo)
                .put("pay_price", payMoney)
                .put("pay_voucher_id", voucherId)
                .report();
    }

    // 上报支付失败事件
    public static void reportPayError(LoginSession.StatType type, String payType, String orderNo, String payMoney, String voucherId, int errCode, String errMsg) {
        // The error variant sends the same four pay fields plus err_code and err_msg.
        LoginSession.StatBuilder.create(type)
                .put("pay_type", payType)
                .put("pay_order_id", orderNo)
                .put("pay_price", payMoney)
                .put("pay_voucher_id", voucherId)
                .put("err_code", errCode)
                .put("err_msg", errMsg)
                .report();
    }

    // 上报登录成功
    public static void reportLoginSuccess(String loginType) {
        // The phone comes from the current user session at report time, not from the caller.
        LoginSession.StatBuilder.create(LoginSession.StatType.LOGINSUCCESS).put("login_type", loginType).put("phone", UserSession.getInstance().getUserPhone()).report();
    }

    // 上报登录失败
    public static void reportLoginFail(String loginType, int errCode, Object errMsg) {
        // errMsg is an Object and is put as given, without conversion here.
        LoginSession.StatBuilder.create(LoginSession.StatType.LOGINFAIL).put("login_type", loginType).put("err_code", errCode).put("err_msg", errMsg).report();
    }

    // 上报登录请求
    public static void reportLogin(String loginType, String phone, String code) {
        // The login request event carries the phone and code exactly as supplied by the caller.
        LoginSession.StatBuilder.create(LoginSession.StatType.LOGIN).put("login_type", loginType).put("phone", phone).put("code", code).report();
    }

    // 上报支付事件
    public static void reportPayStart(LoginSession.StatType type, String payType, String orderNo, String payMoney, String voucherId) {
        LoginSession.StatBuilder.create(type)
                .put("pay_type", payType)
                .put("pay_order_id", orderNo)
                .put("pay_price", payMoney)
                .put("pay_voucher_id", voucherId)
                .report();
    }

}
