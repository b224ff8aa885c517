/*
 * Shows an H5 page for the elder mode home URL inside a pull-to-refresh layout, with a loading
 * overlay on top. onCreate binds the views and sets up the refresh listener, then initData starts
 * a 6-second hide timer and creates the page through H5Service. Once the page exists, a scroll
 * callback turns refresh on only while the page is at the top. The overlay is hidden by whichever
 * comes first: the timer, the end of a refresh, or an EventPageFinish event. The Back key is
 * ignored.
 */
package com.galvenex.xyzw.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.H5ScrollChangedCallback;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.bridge.SslErrorHandler2;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.EventPageFinish;
import com.zalvelix.common.ui.widget.ClassicalHeader;
import com.zalvelix.common.ui.widget.JRefreshLayout;
import com.zalvelix.common.utils.LogUtils;
import com.zalvelix.common.utils.StatusBarUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElderModeActivity extends BaseActivity {


    /**
     * These views are filled in by ButterKnife.bind in onCreate and are used from initViews
     * onward.
     */
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.ll_elder_mode_pb)
    LinearLayout llElderModePb;
    @BindView(R.id.swf_header)
    ClassicalHeader swfHeader;

    @BindView(R.id.swf_elder)
    JRefreshLayout swfElder;

    /**
     * Stays null if H5Service cannot be found, in which case reloadPage does nothing and
     * pull-to-refresh is turned off in initData.
     */
    private H5Page h5Page;

    private Timer timer;

    /**
     * Called from the timer, the refresh handler and the event subscriber; the null check and the
     * catch reduce any failure to a log entry.
     */
    private void setLoadingVisibility(int visibility) {
        try {
            if (llElderModePb != null) {
                llElderModePb.setVisibility(visibility);
            }
        } catch (Exception e) {
            LogUtils.logError("ElderModeActivity onEvent Exception", e);
        }
    }


    private void initData() {

        startHideTimer();
        H5Launcher.setElderMode(true);

        // Registers SslErrorHandler2 as the SSL error provider before the page is created.
        H5Utils.setProvider(H5ReceivedSslErrorHandler.class.getName(), new SslErrorHandler2(true));
        // The lookup can return null; the page is then neither created nor added to the container.
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (h5Service != null) {
            // Hides the title bar and progress bar, and sets "sl" to false; the page address goes
            // under "u".
            Bundle h5Params = new Bundle();
            h5Params.putBoolean("showTitleBar", false);
            h5Params.putBoolean("showProgress", false);
            h5Params.putBoolean("sl", false);
            h5Params.putString("u", H5PageUrls.elderModeHomeUrl);
            h5Page = h5Service.createPage(this, new H5Bundle(h5Params));
            flContainer.addView(h5Page.getContentView(), params);
        }

        try {
            // Refresh is enabled only at scrollY 0. For example, after the user scrolls down 300
            // px, a downward drag scrolls the web content instead of starting a refresh.
            H5ScrollChangedCallback callback = new H5ScrollChangedCallback() {
                @Override
                public void onScroll(int dx, int dy) {
                    if (h5Page.getWebView().getScrollY() == 0) {
                        swfElder.setEnabled(true);
                    } else {
                        swfElder.setEnabled(false);
                    }
                }
            };
            h5Page.getWebView().setOnScrollChangedCallback(callback);
        } catch (Exception e) {
            // Reached when h5Page is null or the callback cannot be set; refresh is then disabled
            // for good.
            LogUtils.logDebug("ElderModeActivity Exception", e);
            swfElder.setEnabled(false);
        }
    }

    /**
     * Does nothing when no timer exists. purge removes the cancelled task from the timer's queue.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    private void startHideTimer() {
        // The overlay is shown as soon as the timer starts.
        setLoadingVisibility(View.VISIBLE);
        timer = new Timer();//实例化Timer类
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view change is posted to the UI
                // thread.
                runOnUiThread(() -> {
                    cancelTimer();
                    setLoadingVisibility(View.GONE);
                });
            }
        };
        // One-shot task: the overlay stays up for at most 6000 ms unless it is hidden earlier.
        timer.schedule(timerTask, 6000);
    }

    private void initViews() {
        swfHeader.setBackground(getResources().getDrawable(R.mipmap.elder_bg));

        swfElder.setJRefreshListener(new JRefreshLayout.JRefreshListener() {

            @Override
            public void onRefresh(JRefreshLayout view) {
                // Reloads the page, then after 1500 ms ends the refresh animation and hides the
                // overlay, whether or not the load has finished.
                reloadPage();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swfElder.refreshComplete(true);
                        setLoadingVisibility(View.GONE);
                    }
                }, 1500);

            }
        });
    }

    private void reloadPage() {
        try {
            if (h5Page != null) {
                h5Page.loadUrl(H5PageUrls.elderModeHomeUrl);
            }
        } catch (Exception e) {
            LogUtils.logDebug("ElderModeActivity Exception", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and binding must happen before initViews
        // and initData, which use the bound fields.
        setContentView(R.layout.activity_elder_mode);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_1290ea), 0);
        // Registration lets onEvent receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops a pending hide task from running after the activity is destroyed.
        cancelTimer();
    }

    /**
     * The empty body, which does not call super, means the Back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * MAIN thread mode lets the handler touch the overlay view; the event hides the overlay before
     * the timer does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPageFinish temporaryDropEvent) {
        LogUtils.logError("ElderModeActivity onEvent");
        setLoadingVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }
}
