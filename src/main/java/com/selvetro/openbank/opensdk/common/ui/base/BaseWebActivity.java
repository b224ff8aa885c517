package com.selvetro.openbank.opensdk.common.ui.base;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvetro.openbank.opensdk.common.R;
import com.fort.andJni.JniLib1650332801;

public class BaseWebActivity extends BaseActivity {

    private static final String TAG = BaseWebActivity.class.getSimpleName();
    public static final String BUNDLE_URL = "bundle_url_key";
    public static final String BUNDLE_TITLE = "bundle_title_key";
    protected WebView mWebContainer;
    /**
     * initView reads url and title as they are when it runs. A null url is passed on to loadUrl as
     * is.
     */
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // This goes through BaseActivity.setContentView, so the density conversion and toolbar
        // lookup happen here too.
        setContentView(R.layout.common_activity_base_web);
        mWebContainer = (WebView)findViewById(R.id.web_container);
        mWebContainer.setWebViewClient(new BaseWebViewClient());
        mWebContainer.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWebContainer.getSettings();
        // Pages can run scripts and use DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // Every load bypasses the cache. A text zoom of 100 keeps page text at its own size
        // regardless of the system font setting.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextZoom(100);
        loadUrl(url);
        // Runs after loadUrl. It throws a NullPointerException if the layout has no R.id.toolbar,
        // since the title view is then null.
        getToolBarTitle().setText(title);
    }

    @Override
    protected void initData() {
        JniLib1650332801.cV(this, 467);
    }

    @Override
    protected void initEvent() {
        JniLib1650332801.cV(this, 468);
    }

    @Override
    protected void loadData() {
        JniLib1650332801.cV(this, 469);
    }

    protected void loadUrl(String url_n){
        JniLib1650332801.cV(this, url_n, 470);
    }

    @Override
    public void onBackPressed() {
        JniLib1650332801.cV(this, 471);
    }

    /**
     * Static, so the client holds no reference to the Activity.
     */
    public static class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return JniLib1650332801.cZ(this, view, url, 466);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler errorHandler,
                                       SslError error) {
            JniLib1650332801.cV(this, webView, errorHandler, error, 465);
        }
    }
}
