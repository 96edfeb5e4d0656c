/*
 * Singleton that runs a web checkout in a WebView built in code and then polls the order result.
 * startWxPay resets the order id and the retry count, then loads payUrl with a Referer header.
 * When the page navigates to a weixin pay URL, it hands that URL to an external app and registers
 * a return listener. When the user comes back (from code 2), the listener queries the order and
 * unregisters itself. The query retries on failure and reports the outcome to PayPanel.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meta.android.mpg.common.api.bean.PayResultBean;

import java.util.HashMap;
import java.util.Map;

public class WxPayHelper {

    @SuppressLint("StaticFieldLeak")
    private static class SingletonHolder {
        private static WxPayHelper instance = new WxPayHelper();
    }

    private WxPayHelper() {
    }

    public static WxPayHelper getInstance() {
        return SingletonHolder.instance;
    }

    private WxReturnListener listener;
    private String orderId;
    private WebView webView;
    private int retryCount;

    private class WxReturnListener implements CallbackRegistry.ReturnListener {

        @Override
        public void onReturn(Activity activity, int from) {
            if (from == 2) {
                Logger.log("WXPAY", "come back");
                queryPayResult();
                CallbackRegistry.getInstance().removeListener(activity, listener);
            }
        }

    }

    private void queryPayResult() {
        // retryCount starts at 0 and each failed attempt adds one, so at most five queries run
        // (counts 0 to 4). After that the method returns quietly and PayPanel gets no result.
        if (retryCount >= 5) {
            return;
        }
        OrderRequests.queryOrder(orderId, new Callback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean result) {
                // A 200 reply ends polling. Data 1 reports success, and any other value reports
                // failure without a retry.
                if (result != null && result.getReturn_code() == 200) {
                    PayPanel.getInstance().onPayResult(result.getData() == 1);
                } else {
                    retryCount++;
                    queryPayResult();
                }
            }

            @Override
            public void onFailure(String error) {
                retryCount++;
                queryPayResult();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    void startWxPay(final Activity activity, String payUrl, final String referUrl, String orderId) {
        this.orderId = orderId;
        this.retryCount = 0;
        listener = new WxReturnListener();
        webView = new WebView(activity);
        Logger.log("WXPAY", "startPay", payUrl, referUrl, orderId);
        // 支持js
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("WXPAY", url);
                // 拦截到微信支付的url，才独立调取微信客户端
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    // The listener is registered only once the external app is launched, so the
                    // order query runs when the user comes back to the activity.
                    CallbackRegistry.getInstance().addListener(activity, listener);
                    return true;
                }
                // 不是微信的把referer加入重新加载
                Map<String, String> extendHeaders = new HashMap<>();
                extendHeaders.put("Referer", referUrl);
                view.loadUrl(url, extendHeaders);
                return true;
            }
        });
        Map<String, String> extendHeaders = new HashMap<>();
        extendHeaders.put("Referer", referUrl);
        webView.loadUrl(payUrl, extendHeaders);
    }
}
