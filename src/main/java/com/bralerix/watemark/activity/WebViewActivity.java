/*
 * Shows a web page whose title and address come from the "title" and "url" intent extras, with a
 * loading dialog shown until the page finishes or fails. initView finds the views. initData reads
 * the extras and calls initWebView. initWebView configures the settings and installs a
 * WebViewClient that routes links and dismisses the dialog. It then registers a script object,
 * shows the dialog and starts the load. Tapping the back icon finishes the activity.
 */
package com.bralerix.watemark.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.widget.LoadingView;

/**
 * 类描述：webview界面
 */

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private WebView mWebView;
    private TextView tvTitle, tvNoNet;
    /**
     * Replaced by the "url" extra in initData; it keeps this initial value only when getIntent
     * returns null.
     */
    private String url = "";
    private int type;
    private LoadingView loadingView;

    @Override
    protected int initLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        tvTitle = findViewById(R.id.tv_title);
        tvNoNet = findViewById(R.id.tv_no_net);
        ivBack = findViewById(R.id.iv_back);
        // Created here but shown only in initWebView, just before loadUrl.
        loadingView = new LoadingView(this,R.style.CustomDialog);

        ivBack.setOnClickListener(this);

        mWebView = findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            tvTitle.setText(title);
            url = intent.getStringExtra("url");
            type = intent.getIntExtra("type", 0);
        }
        initWebView();

    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        // Together with the next setting, the page lays out at its own viewport width and opens
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling stops the load instead of proceeding past the certificate error, and
                // the loading dialog is closed here too.
                handler.cancel();
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            // http(s) 链接在当前页面加载，其他协议交给系统处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Only the scheme prefix is checked, so "https:" links load in place while
                    // links such as "tel:" or "mailto:" go to another app through ACTION_VIEW.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    // Returning true in both branches means the WebView never follows a link on
                    // its own; this method handles every navigation it is asked about.
                    return true;
                } catch (Exception e) {
                    // No app takes this link: the page stays as it is.
                    return true;
                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposes a JsInteration instance to page scripts under the name "control".
        mWebView.addJavascriptInterface(new JsInteration(), "control");
        // Shown before loadUrl so the callbacks above have a visible dialog to dismiss when the
        // load ends.
        loadingView.show();
        mWebView.loadUrl(url);
        // The no-network notice is hidden as soon as the load starts.
        tvNoNet.setVisibility(View.GONE);

    }

    public class JsInteration {

    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
