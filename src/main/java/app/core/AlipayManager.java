/*
 * Runs an Alipay payment off the main thread and hands the outcome to the pay panel. pay starts a
 * new thread that calls PayTask.payV2 with the order string, which blocks until the payment flow
 * returns. The result map is sent as message 1 to the handler, which reports success to PayPanel
 * when resultStatus is "9000" and failure for any other status.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝三方支付
 */
public final class AlipayManager {

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A message with another code or a non-map object is ignored, so nothing is reported
            // for it.
            if (msg.what == 1 && msg.obj instanceof Map) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                // 支付宝返回此次支付结果
                Logger.log("alipay result: " + result);
                String resultInfo = result.get("result");
                String resultStatus = result.get("resultStatus");
                // TextUtils.equals treats a null status as unequal, so a missing resultStatus is
                // reported as a failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 上报支付成功
                    PayPanel.getInstance().onPayResult(true);
                } else {
                    // 上报支付失败
                    PayPanel.getInstance().onPayResult(false);
                }
            }
        }
    };

    private AlipayManager() {
    }

    public static AlipayManager getInstance() {
        return AlipayManagerHolder.instance;
    }

    private static class AlipayManagerHolder {
        private static AlipayManager instance = new AlipayManager();
    }

    // 调用支付宝接口支付
    void pay(final Activity activity, final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The true argument asks the SDK to show its loading view while the payment runs;
                // the call blocks, which is why it runs on its own thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
