/*
 * Shows a url in a full-screen, title-less dialog whose only view is a WebView with JavaScript
 * enabled. The page calls back through the "platform" object. Its share method parses the argument
 * as JSON and hands it to ThirdManager.onShareWebview; malformed JSON is printed and dropped.
 * javaTojs loads further urls into the same view.
 */
package com.meldato.util;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.meldato.third.ThirdManager;

import org.json.JSONObject;

/**
 * Full-screen dialog with one WebView. The page can ask for a share through
 * platform.share(json).
 */
public class WebviewDialog extends Dialog {
    private WebView mWebView;

    public WebviewDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Object() {
            // Without this annotation, page script cannot see the method on current Android
            // releases.
            @JavascriptInterface
            public void share(String json) {
                try {
                    ThirdManager.onShareWebview(new JSONObject(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "platform");
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    /**
     * Loads a "javascript:" url into the page.
     */
    public void javaTojs(String url) {
        mWebView.loadUrl(url);
    }
}
