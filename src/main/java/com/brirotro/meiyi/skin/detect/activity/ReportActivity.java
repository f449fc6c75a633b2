/*
 * Asks the delegate for a WebView first. A WebView the delegate returns is used as it is, with its
 * settings untouched, while one made here gets JavaScript turned on. The page URL is read from the
 * "url" extra and loaded once the WebView is the content view.
 */
package com.brirotro.meiyi.skin.detect.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.brirotro.meiyi.skin.detect.SkinDetectSDK;

/**
 * Shows the skin report page at the signed URL of the "url" extra, in the delegate's WebView when
 * webViewForAnalysisResult gives one, else in a WebView of its own.
 */
public class ReportActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = null;
        if (SkinDetectSDK.getDelegate() != null) {
            webView = SkinDetectSDK.getDelegate().webViewForAnalysisResult(this);
        }
        if (webView == null) {
            webView = new WebView(this);
            // the report is an H5 page
            webView.getSettings().setJavaScriptEnabled(true);
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
