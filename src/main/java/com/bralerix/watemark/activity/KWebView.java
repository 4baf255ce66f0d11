/*
 * Enables JavaScript and DOM storage and registers HtmlBridge under the name "kweb". After each
 * page load it injects a javascript: URL that calls that bridge with the document's outerHTML, and
 * the bridge forwards the HTML to the callback.
 */
package com.bralerix.watemark.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that, once a page has loaded, hands the page's HTML to the HtmlCallback. The HTML
 * arrives on the WebView's script bridge thread, off the main thread.
 */
public class KWebView extends WebView {
    /**
     * The callback may be set after construction. Pages that finish loading before it is set have
     * their HTML dropped.
     */
    private HtmlCallback htmlCallback;

    public interface HtmlCallback {
        void onHtml(String html);
    }

    /** What the page's script calls with its HTML. */
    public class HtmlBridge {
        @JavascriptInterface
        public void onHtml(String html) {
            if (htmlCallback != null) {
                htmlCallback.onHtml(html);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new HtmlBridge(), "kweb");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every page that finishes loading, including later navigations, so
                // the callback can fire several times. The name window.kweb must match the name
                // passed to addJavascriptInterface.
                view.loadUrl("javascript:window.kweb.onHtml(document.documentElement.outerHTML);");
            }
        });
    }

    public void setHtmlCallback(HtmlCallback htmlCallback) {
        this.htmlCallback = htmlCallback;
    }
}
