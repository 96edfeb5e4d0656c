/*
 * Relays payment requests and results over broadcasts whose actions are built from the package
 * name. prepare registers this receiver once, on an application context, for the
 * "_META_PAY_NOTIFY" action; pay sends the order as "_META_PAY_INIT" and keeps the callback. When
 * a notify broadcast arrives, onReceive parses it, hands it to the callback with a new
 * ReceiverPayParams and schedules a two-second timeout. fill forwards the map as "_META_PAY_FILL",
 * and payBack delivers the final result together with the stats.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.common.EventResult;
import com.meta.android.mpg.common.api.PayCallback;
import com.meta.android.mpg.common.api.PayParams;

import java.util.HashMap;

public final class PayReceiver extends BroadcastReceiver {

    /**
     * Set by pay; cleared in payBack only after a success, so later results are dropped until the
     * next pay.
     */
    private PayCallback callback;
    /**
     * Guards against registering twice; nothing in this class sets it back to false.
     */
    private boolean registered;
    private IntentFilter filter;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Order details shared by onReceive, fill, payBack and the stats calls; each broadcast or fill
     * overwrites them.
     */
    private String orderNo; // 订单编号
    private String payType; // 支付类型
    private String price; // 支付金额
    private String voucher; // 代金券编号


    public static PayReceiver getInstance() {
        return ReceiverHolder.instance;
    }

    private static class ReceiverHolder {
        @SuppressLint("StaticFieldLeak")
        private static PayReceiver instance = new PayReceiver();
    }

    private PayReceiver() {
    }


    /**
     * Built once, lazily, using the package name UserSession holds at the first call.
     */
    private IntentFilter buildFilter() {
        if (filter == null) {
            filter = new IntentFilter(UserSession.getInstance().getPackageName() + "_META_PAY_NOTIFY");
        }

        return filter;
    }


    /**
     * 准备调起
     */
    void prepare(Activity activity) {
        Logger.log("PayInvoke prepare");

        if (!registered) {
            // Prefers the Application from UserSession and otherwise uses the activity's
            // application context, so the registration is not tied to the activity.
            if (UserSession.getInstance().getApplication() != null) {
                UserSession.getInstance().getApplication().registerReceiver(this, buildFilter());

            } else {
                activity.getApplicationContext().registerReceiver(this, buildFilter());
            }

            registered = true;
        }
    }


    /**
     * 支付参数广播
     */
    void pay(Activity activity, String name, String code, int count, int price, PayCallback callback) {
        Logger.log("PayInvoke pay", name, code, count, price, callback);

        if (activity == null) {
            return;
        }

        this.callback = callback;

        // The action uses the activity's package name, while the filter uses UserSession's; count
        // and price travel as strings.
        String action = activity.getPackageName() + "_META_PAY_INIT";
        Intent intent = new Intent(action);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_code", code);
        intent.putExtra("extra_count", String.valueOf(count));
        intent.putExtra("extra_price", String.valueOf(price));

        activity.sendBroadcast(intent);
    }

    /**
     * 支付结果回调
     */
    void payBack(boolean hasFilled, boolean isPayCancel, String msg) {
        Logger.logWithTag("PayInvoke", "payBack", hasFilled, isPayCancel, msg);

        if (callback != null) {
            if (hasFilled) {
                callback.payResult(EventResult.SUCCESS);
                StatReporter.reportPayStart(LoginSession.StatType.PAYSUCCESS, payType, orderNo, price, voucher);

                this.callback = null;

            } else {
                if (isPayCancel) {
                    callback.payResult(EventResult.ERROR_PAY_CANCEL);
                    StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, payType, orderNo,
                            price, voucher, EventResult.ERROR_PAY_CANCEL.getCode(), EventResult.ERROR_PAY_CANCEL.getMessage());

                } else {
                    callback.payResult(EventResult.ERROR_PAY_FAIL);
                    StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, payType, orderNo,
                            price, voucher, EventResult.ERROR_PAY_FAIL.getCode(), EventResult.ERROR_PAY_FAIL.getMessage());
                }
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String name = IntentUtils.getStringExtra(intent, "extra_name", "");
        String productCode = IntentUtils.getStringExtra(intent, "extra_code", "");
        String count = IntentUtils.getStringExtra(intent, "extra_count", "");
        // Missing extras default to "" for count and type, which makes Integer.valueOf below throw
        // NumberFormatException; price defaults to "0".
        price = IntentUtils.getStringExtra(intent, "extra_price", "0");
        payType = IntentUtils.getStringExtra(intent, "extra_type", "");
        voucher = IntentUtils.getStringExtra(intent, "extra_voucher", "");

        // A new params object for each broadcast, so its paid flag starts false.
        final ReceiverPayParams params = new ReceiverPayParams();

        try {
            if (params.isPaid()) {
                handler.removeCallbacksAndMessages(null);

                params.reset();
            }

            // Any throw here, including from a null callback, lands in the catch, which reports
            // ERROR_PAY_FAIL only if a callback is set.
            callback.onPay(name, productCode, Integer.valueOf(count),
                    Integer.valueOf(price), Integer.valueOf(payType), voucher, params);

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    params.timeout();
                }
            };

            // After 2000 ms timeout runs unless fill has already set paid.
            handler.postDelayed(task, 2 * 1000);

        } catch (Throwable e) {
            Logger.logWithTag("PayInvoke", "onReceive err", e.getMessage());

            if (callback != null) {
                callback.payResult(EventResult.ERROR_PAY_FAIL);
            }
        }
    }


    /**
     * Same first-wins gate as in PayPanel, but the failure and timeout paths call reset, so paid
     * becomes false again afterwards.
     */
    private class ReceiverPayParams implements PayParams {

        private boolean paid;

        void reset() {
            Logger.logWithTag("PayInvoke", "reset");
            paid = false;
        }

        boolean isPaid() {
            return paid;
        }


        @Override
        public void fill(HashMap<String, String> map) {
            Logger.logWithTag("PayInvoke", "call fill", map, paid);

            if (paid) {
                return;
            }

            paid = true;
            Logger.logWithTag("PayInvoke", "do fill", map);

            // 支付回调
            orderNo = map.get("o");
            StatReporter.reportPay(LoginSession.StatType.PAY, map.get("type"), orderNo,
                    map.get("amount"), map.get("v"));

            // An empty map reports ERROR_PAY_FAIL and clears the flag.
            if (map == null || map.size() == 0) {
                if (callback != null) {
                    callback.payResult(EventResult.ERROR_PAY_FAIL);
                }

                reset();
                return;
            }

            // Without a context from UserSession the map cannot be forwarded, so the payment is
            // reported as failed.
            Context context = UserSession.getInstance().getContext();

            if (context != null) {
                String action = UserSession.getInstance().getPackageName() + "_META_PAY_FILL";
                Intent intent = new Intent(action);
                intent.putExtra("extra_map", map);

                context.sendBroadcast(intent);

            } else {
                if (callback != null) {
                    callback.payResult(EventResult.ERROR_PAY_FAIL);
                }

                reset();
            }
        }


        /**
         * Reports the timeout and its stat only when a callback is set, then resets the flag.
         */
        @Override
        public void timeout() {
            Logger.logWithTag("PayInvoke", "call timeout", paid);

            if (paid) {
                return;
            }

            paid = true;
            Logger.logWithTag("PayInvoke", "do timeout");

            if (callback != null) {
                callback.payResult(EventResult.ERROR_PAY_TIMEOUT);

                StatReporter.reportPayError(LoginSession.StatType.PAYFAIL, payType, orderNo,
                        price, voucher, EventResult.ERROR_PAY_TIMEOUT.getCode(), EventResult.ERROR_PAY_TIMEOUT.getMessage());
            }

            reset();
        }

    }

}
