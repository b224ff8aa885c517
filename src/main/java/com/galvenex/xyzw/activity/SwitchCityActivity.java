/*
 * Shows an H5 container page for the URL passed in the "h5Url" extra inside a pull-to-refresh
 * layout. onCreate reads the URL, picks a header background for two known URLs, sets up refresh,
 * and then initData creates the page, adds its view and records the page entry. initData also
 * hooks scrolling, so refresh works only at the top, and page completion, which hides the loading
 * overlay. The overlay is also hidden by a 6 second timer or 1.5 s after a pull refresh. The
 * activity listens on EventBus and finishes on EventCityFinish; onDestroy unregisters, cancels the
 * timer and records the page exit.
 */
package com.galvenex.xyzw.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.H5ScrollChangedCallback;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.DelegatingWebViewClient;

import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.EventCityFinish;
import com.galvenex.xyzw.track.PageTracker;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.ui.widget.ClassicalHeader;
import com.zalvelix.common.ui.widget.JRefreshLayout;
import com.zalvelix.common.utils.StatusBarUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class SwitchCityActivity extends BaseActivity {
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.swf_header)
    ClassicalHeader swfHeader;
    @BindView(R.id.swf)
    JRefreshLayout swf;
    @BindView(R.id.ll_pb)
    LinearLayout llPb;

    /**
     * Stays null when the H5 service cannot be found, which the later calls must tolerate.
     */
    private H5Page h5Page;
    private String targetUrl = null;
    /**
     * A java.util.Timer runs its task on its own background thread, which is why the task posts to
     * the UI thread.
     */
    private Timer loadTimer;

    private void setLoadingVisibility(int visibility) {
        llPb.setVisibility(visibility);
    }

    private void initData() {
        // The overlay and timeout start before the page is created, so the overlay still hides
        // after 6 s if the page never loads.
        startLoadTimeout();

        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Without the service no page is made; h5Page stays null and the scroll hookup below
        // throws into its catch, which leaves refresh disabled.
        if (h5Service != null) {
            Bundle bdl = new Bundle();
            bdl.putBoolean("showTitleBar", false);
            bdl.putBoolean("showProgress", false);
            bdl.putBoolean("sl", false);
            bdl.putString("u", targetUrl);

            h5Page = h5Service.createPage(this, new H5Bundle(bdl));
            // The page view fills the container through MATCH_PARENT in both directions.
            flContainer.addView(h5Page.getContentView(), layoutParams);
            PageTracker.getInstance().trackPageEnter(this, h5Page);
        }

        // 仅在页面滚动到顶部时允许下拉刷新
        try {
            h5Page.getWebView().setOnScrollChangedCallback(new H5ScrollChangedCallback() {
                @Override
                public void onScroll(int dx, int dy) {
                    // Any scroll away from the top disables pull-to-refresh, so a downward drag
                    // inside the page scrolls it instead of refreshing.
                    if (h5Page.getWebView().getScrollY() == 0) {
                        swf.setEnabled(true);
                    } else {
                        swf.setEnabled(false);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logError("SwitchCityActivity Exception", e);
            swf.setEnabled(false);
        }

        try {
            if (h5Page != null) {
                // Wraps the page's existing client so container behavior is kept while page
                // completion is observed.
                h5Page.getWebView().setWebViewClient(new DelegatingWebViewClient(h5Page.getAPWebViewClient()) {
                    @Override
                    public void onPageFinished(APWebView view, String url, long time) {
                        super.onPageFinished(view, url, time);
                        // Ends both the refresh spinner and the loading overlay, usually before
                        // the 6 s timeout.
                        swf.refreshComplete(true);
                        setLoadingVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(APWebView webView, String url, Bitmap favicon) {
                        super.onPageStarted(webView, url, favicon);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logError("SwitchCityActivity Exception", e);
        }
    }

    private void cancelLoadTimer() {
        if (loadTimer != null) {
            loadTimer.cancel();
            // purge drops the cancelled task from the queue; loadTimer is not reset, so calling
            // this again just cancels an already cancelled timer.
            loadTimer.purge();
        }
    }

    private void startLoadTimeout() {
        setLoadingVisibility(View.VISIBLE);
        loadTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // View changes must run on the UI thread, not the Timer thread.
                runOnUiThread(() -> {
                    cancelLoadTimer();
                    setLoadingVisibility(View.GONE);
                });
            }
        };
        // 6000 ms is the longest the overlay stays up if the page never reports completion.
        loadTimer.schedule(task, 6000);
    }

    /**
     * 设置刷新
     */
    private void setupRefresh() {
        swf.setJRefreshListener(new JRefreshLayout.JRefreshListener() {
            @Override
            public void onRefresh(JRefreshLayout ptrFrameLayout) {
                reloadPage();

                // A fallback that ends the refresh after 1500 ms even if onPageFinished has not
                // fired yet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swf.refreshComplete(true);
                        setLoadingVisibility(View.GONE);
                    }
                }, 1500);
            }
        });
    }

    /**
     * 重新加载
     */
    private void reloadPage() {
        try {
            if(h5Page != null){
                // Reloads the original URL from the intent; with no page this does nothing.
                h5Page.loadUrl(targetUrl);
            }
        } catch (Exception e) {
            AppLogger.logError("SwitchCityActivity Exception", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_city);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // targetUrl can stay null here; TextUtils.equals below treats null as unequal to a set
            // URL, so neither background is applied.
            targetUrl = getIntent().getStringExtra("h5Url");
        }

        if (TextUtils.equals(targetUrl, H5PageUrls.flagshipUrl)) {
            swfHeader.setBackground(getResources().getDrawable(R.mipmap.yc_bg));
        } else if (TextUtils.equals(targetUrl, H5PageUrls.homepageUrl)) {
            swfHeader.setBackground(getResources().getDrawable(R.mipmap.nz_bg));
        }

        StatusBarUtils.setDarkFont(this, false);

        setupRefresh();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        cancelLoadTimer();
        PageTracker.getInstance().trackPageExit(this, h5Page);
    }

    /**
     * Delivered on the main thread, so finish is called from the UI thread whatever thread posts
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCityFinish event) {
        AppLogger.debug("SwitchCityActivity onEvent");
        finish();
    }
}
