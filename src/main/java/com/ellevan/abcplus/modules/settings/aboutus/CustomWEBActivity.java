package com.ellevan.abcplus.modules.settings.aboutus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellevan.abcplus.R;

/**
 * 应用内网页：打开正文里的链接等。没有 scheme 的地址按 http 打开。
 */
public class CustomWEBActivity extends Activity {

    public static final String BUNDLE_URL = "bundle_url";
    public static final String BUNDLE_TITLE = "bundle_title";

    public static void start(Context context, String url) {
        startWebActivity(context, url, null);
    }

    public static void openUrl(Context context, String url) {
        start(context, url);
    }

    public static void startWebActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, CustomWEBActivity.class);
        intent.putExtra(BUNDLE_URL, url);
        intent.putExtra(BUNDLE_TITLE, title);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 给没有 scheme 的地址补上 http:// */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        return trimmed.isEmpty() || trimmed.contains("://") ? trimmed : "http://" + trimmed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web);
        String url = normalizeUrl(getIntent().getStringExtra(BUNDLE_URL));
        String title = getIntent().getStringExtra(BUNDLE_TITLE);
        TextView titleView = findViewById(R.id.tv_web_title);
        // A null or empty title falls back to the normalized URL.
        titleView.setText(TextUtils.isEmpty(title) ? url : title);
        findViewById(R.id.tv_web_back).setOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps clicked links loading in this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        WebView webView = findViewById(R.id.web_view);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
