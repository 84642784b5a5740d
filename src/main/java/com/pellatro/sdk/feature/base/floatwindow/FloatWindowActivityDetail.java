package com.pellatro.sdk.feature.base.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The custom browser page opened from the float window's pages: shows the address given in the
 * extra "custombrowserurl" in a WebView, following its links in place.
 */
public class FloatWindowActivityDetail extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // If the extra is missing, the URL passed here is null.
        webView.loadUrl(getIntent().getStringExtra("custombrowserurl"));
    }
}
