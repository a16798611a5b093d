/*
 * Builds a bare WebView in code, makes it the whole content view and loads the string the
 * launching intent carries under "extra_url"; no WebSettings are changed, so the WebView defaults
 * apply.
 */
package com.belretor.neonabyss2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one legal document, the page named by the "extra_url" extra, in a full-screen WebView.
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Keeps links inside the document in this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
