/*
 * Opens a URL, passed through the intent's "url" extra, in a full-screen WebView with JavaScript
 * enabled.
 */
package com.meldato.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Portrait (set in the manifest) page with one WebView showing the "url" extra.
 */
public class ZPortraitWebActivity extends Activity {
    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, ZPortraitWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
