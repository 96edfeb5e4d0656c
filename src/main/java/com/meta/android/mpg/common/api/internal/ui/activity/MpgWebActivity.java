/*
 * Shows a web page in a WebView under a title bar with a back button. start puts the URL and title
 * into the intent, using a default agreement page when the URL is empty. initViews reads them
 * back, applies the same fallback, sets up the WebView and loads the page. The WebView is kept in
 * a field so back presses can step through its history and the activity's pause, resume and
 * destroy can be passed on to it.
 */
package com.meta.android.mpg.common.api.internal.ui.activity;

import app.core.Logger;
import app.core.ResourceHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * WebView Activity
 */
public class MpgWebActivity extends Activity {
    private final static String TAG = MpgWebActivity.class.getSimpleName();
    private WebView webView;
    private ImageButton backButton;
    private TextView titleView;
    private String title;
    /**
     * Starts as an empty string and is replaced in initViews by the intent extra or the default
     * page.
     */
    private String url = "";

    /**
     * 启动 WebView Activity
     *
     * @param context 启动Context
     * @param url     加载Web地址
     * @param title   Title 名称
     */
    public static void start(final Context context, final String url, final String title) {
        if (context == null) {
            return;
        }

        // A null or empty URL is replaced by the default page, so an intent built here always
        // carries a non-empty URL.
        String webUrl = url;
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = "http://webcdn.agreement.example/app/userAgreement/certification.html";
        }

        final Intent intent = new Intent(context, MpgWebActivity.class);
        intent.putExtra("extra_string_url", webUrl);
        intent.putExtra("extra_string_title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 仅接受 ftp、file、content、http、https 协议的地址
    private boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("ftp://") || url.startsWith("file://") || url.startsWith("content://")
                || url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        url = getIntent().getStringExtra("extra_string_url");
        // Repeats the fallback from start, because the activity may be launched by an intent that
        // has no URL extra.
        if (TextUtils.isEmpty(url)) {
            url = "http://webcdn.agreement.example/app/userAgreement/certification.html";
        }
        title = getIntent().getStringExtra("extra_string_title");

        backButton = findViewById(ResourceHelper.getId(this, "ibBack"));
        titleView = findViewById(ResourceHelper.getId(this, "tvTitle"));
        webView = findViewById(ResourceHelper.getId(this, "wvWebView"));

        // When there is no title, whatever text the layout gives the title view stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // JavaScript and DOM storage are turned on so scripted pages run. Wide viewport together
        // with overview mode fits the page width to the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isHttpUrl = isHttpUrl(url);
                if (isHttpUrl) {
                    Logger.log(TAG, "wvWebView loadUrl");
                    if (view != null) {
                        view.loadUrl(url);
                    }
                } else {
                    Logger.log(TAG, "url not Http");
                    return false;
                }
                return true;
            }
        });
        webView.loadUrl(url);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the WebView's history and leaves the activity only when there
        // is no page to go back to.
        if (this.webView == null || !this.webView.canGoBack()) {
            super.onBackPressed();
        } else {
            if (this.webView != null) {
                webView.goBack();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.inflateLayout(this, "mpg_act_web"));

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources. The null check covers the case where the
        // view was never found.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's extra processing, such as animations, while the activity is not in
        // the foreground. onResume starts it again.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
