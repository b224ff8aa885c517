/*
 * H5 container plugin that shows a loading dialog when a page starts and hides it when the page
 * finishes or its WebView reports 100 progress. If the page has not loaded 30 seconds after the
 * start, it swaps in a bundled error page and shows a toast. interceptEvent drives everything. A
 * page start dismisses any current dialog, shows a new one and starts a fresh timeout. A finish
 * hides the dialog and cancels the timeout. The timeout runs on a Timer thread and posts its work
 * to a Handler, so dialog and WebView calls happen on that Handler's looper. Every event returns
 * false, so the container keeps processing it.
 */
package com.galvenex.xyzw.bridge;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.appcenter.res.H5ResourceManager;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingPlugin extends H5SimplePlugin {

    /**
     * Holds at most one live timeout. Each page start cancels the old one before creating a
     * replacement.
     */
    private Timer timeoutTimer;
    private LoadingDialog loadingDialog;
    private LinearLayout loadingView;

    /**
     * A Handler built without a Looper argument binds to the thread that constructs this plugin;
     * the timeout posts back to that thread.
     */
    Handler handler = new Handler();

    /**
     * A cancelled Timer cannot schedule again, which is why page start always creates a new Timer
     * afterwards. purge drops cancelled tasks from its queue.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    /**
     * Calling this twice does no harm: the view is only hidden, and the dialog is dismissed only
     * while it is showing.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An empty URL, or one equal to any of the three configured H5PageUrls, gets no dialog.
     * Otherwise a new dialog replaces the field's reference each time.
     */
    private void showLoading(String url, H5BridgeContext bridgeContext) {
        if (!TextUtils.isEmpty(url) && !url.equals(H5PageUrls.integratedWindowUrl) && !url.equals(H5PageUrls.qrCodeUrl) && !url.equals(H5PageUrls.liveUrl)) {
            loadingDialog = new LoadingDialog(bridgeContext.getActivity(), "加载中");
            loadingDialog.prepare();
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        }
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        // Only the seven actions added here reach interceptEvent.
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("h5PageLoadUrl");
        h5EventFilter.addAction("h5PageShouldLoadUrl");
        h5EventFilter.addAction("h5PageFinished");
        h5EventFilter.addAction("h5PageError");
        h5EventFilter.addAction("h5PageReload");
        h5EventFilter.addAction("h5PageProgress");
        h5EventFilter.addAction("h5PageStart");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        final String action = event.getAction();
        if ("h5PageStart".equals(action)) {
            // Clears any dialog left from an earlier start before a new one is created.
            LoadingDialog.dismissCurrent();
            AppLogger.debugPair("TechFinSitePlugin", "H5_PAGE_LOAD_URL");
            showLoading(event.getH5page().getUrl(), bridgeContext);

            // Cancelling first keeps a timeout armed for a previous page from firing on top of
            // this one.
            cancelTimeout();
            timeoutTimer = new Timer();
            // 30秒内未加载完成则显示错误页
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread. The WebView and
                    // dialog work is handed to the Handler's looper instead.
                    handler.post(() -> {
                        try {
                            // If the page or its WebView is already gone, the timeout only cleans
                            // up.
                            if (event.getH5page() == null || event.getH5page().getWebView() == null) {
                                hideLoading();
                                cancelTimeout();
                                return;
                            }

                            // Example: progress at 85 after 30 seconds loads the error page. At
                            // 100 nothing happens, which covers pages that finished loading
                            // without an h5PageFinished event.
                            if (event.getH5page().getWebView().getProgress() < 100) {
                                AppLogger.debug("TechFinSitePlugin 超时");
                                hideLoading();
                                cancelTimeout();
                                String html = H5ResourceManager.readRawFromResource(R.raw.error, LauncherApplicationAgent.getInstance().getApplicationContext().getResources());
                                String url = event.getH5page().getUrl();
                                // Uses the page URL as both the base URL and the history URL, so
                                // the error HTML is shown under the address that failed.
                                event.getH5page().getWebView().loadDataWithBaseURL(url, html, "text/html", "utf-8", url);
                                ToastUtils2.showLong("目前人数较多，请您稍后再试");
                            }
                        } catch (Exception e) {
                            // Any failure in the timeout path still hides the dialog and stops the
                            // timer, so the loading state does not stay stuck.
                            AppLogger.logError("TechFinSitePlugin" + " " + "Exception", e);
                            hideLoading();
                            cancelTimeout();
                        }
                    });
                }
            };
            timeoutTimer.schedule(task, 1000L * 30);

        } else if ("h5PageShouldLoadUrl".equals(action)) {
            AppLogger.debugPair("TechFinSitePlugin", "H5_PAGE_SHOULD_LOAD_URL");

        } else if ("h5PageFinished".equals(action)) {
            AppLogger.debugPair("TechFinSitePlugin", "H5_PAGE_FINISHED");
            hideLoading();
            // A normal finish ends both the dialog and the pending timeout.
            cancelTimeout();

        } else if ("h5PageError".equals(action)) {
            AppLogger.debugPair("TechFinSitePlugin", "H5_PAGE_ERROR");

        } else if ("h5PageReload".equals(action)) {
            AppLogger.debugPair("TechFinSitePlugin", "H5_PAGE_RELOAD");
            AppLogger.debugPair("TechFinSitePlugin" + " " + "H5_PAGE_RELOAD url", event.getH5page().getUrl());
            AppLogger.debugPair("TechFinSitePlugin" + " " + "H5_PAGE_RELOAD getRedirectUrl", event.getH5page().getRedirectUrl());

        } else if ("h5PageProgress".equals(action)) {
            // Full progress hides the dialog but leaves the timer running. When it fires it sees
            // progress 100 and does nothing.
            if (event.getH5page() != null && event.getH5page().getWebView() != null && event.getH5page().getWebView().getProgress() >= 100) {
                hideLoading();
            }
            AppLogger.debugPair("TechFinSitePlugin" + " " + "H5_PAGE_PROGRESS url", event.getH5page().getWebView().getProgress() + "");

        }
        // False lets the container and other plugins handle every one of these events as well.
        return false;
    }
}
