/*
 * Shows one web page in a WebView. initData reads the url and title from the launching intent,
 * initView configures the WebView and loads the url, and the back key steps through WebView
 * history before leaving the screen. Links open inside the same WebView, and pages with
 * certificate errors are cancelled.
 */
package com.selvetro.openbank.opensdk.common.ui.base;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvetro.openbank.opensdk.polymerizepay.R;

public class BaseWebActivity extends BaseActivity {

    private static final String TAG = BaseWebActivity.class.getSimpleName();
    public static final String BUNDLE_URL = "bundle_url_key";
    public static final String BUNDLE_TITLE = "bundle_title_key";
    protected WebView mWebContainer;
    /**
     * Filled in initData, which BaseActivity runs before initView, so both are set by the time
     * initView uses them.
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
        // Goes through BaseActivity.setContentView, which applies density adaptation and looks up
        // the toolbar.
        setContentView(R.layout.common_activity_base_web);
        mWebContainer = (WebView)findViewById(R.id.web_container);
        mWebContainer.setWebViewClient(new BaseWebViewClient());
        mWebContainer.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWebContainer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // Every load bypasses the cache, and the text zoom stays at 100 percent whatever the
        // system font scale is.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextZoom(100);
        loadUrl(url);
        // Requires the layout to contain the toolbar title, since getToolBarTitle is otherwise
        // null. A missing title extra leaves the text empty.
        getToolBarTitle().setText(title);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra(BUNDLE_URL);
        title = getIntent().getStringExtra(BUNDLE_TITLE);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void loadData() {

    }

    protected void loadUrl(String url_n){
        mWebContainer.loadUrl(url_n);
    }

    @Override
    public void onBackPressed() {
        if (mWebContainer != null && mWebContainer.canGoBack()) {
            mWebContainer.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url in the same view and returning true keeps navigation inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler errorHandler,
                                       SslError error) {
            // Pages with a broken certificate are not loaded.
            errorHandler.cancel();
        }
    }
}
