/*
 * Hosts the main five-tab screen and routes incoming launches. onCreate builds the view model, the
 * tab fragments and a push receiver, asks for runtime permissions, checks login expiry and app
 * updates, and warns when a proxy is in use. navigateToH5 reads the current intent's extras to
 * open an H5 page, or asks the view model for an ad image when no page is named. It runs after the
 * permission request and again on each new intent, alongside handleDesktopScan, which switches to
 * the scan tab. The tab widget, the view model and the cached status bar styles are state shared
 * by these methods, and each tab change updates both the view model and the status bar.
 */
package com.galvenex.xyzw.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alipay.mobile.antui.basic.AUProgressBar;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalkavsdk.SDKApp;
import com.obvalin.teatalkavsdk.SDKReceiver;
import com.galvenex.xyzw.AppManager;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.h5plugin.ResponseJsonUtils;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.fragment.CustomBottomTabWidget;
import com.galvenex.xyzw.fragment.HomeFragment;
import com.galvenex.xyzw.fragment.InterActionFragment;
import com.galvenex.xyzw.fragment.MineFragment;
import com.galvenex.xyzw.fragment.ScanFragment;
import com.galvenex.xyzw.fragment.ServiceFragment;
import com.galvenex.xyzw.model.HomeViewModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.AppUtils;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.StatusBarHelper;
import com.galvenex.xyzw.utils.update.UpdateChecker;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;
import com.galvenex.xyzw.utils.view.tab.TabMarker;
import com.galvenex.xyzw.widget.AdImageDialog;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.PermissionUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements TabMarker {
    private HomeFragment homeFragment;
    CustomBottomTabWidget tabWidget;
    public HomeViewModel homeViewModel;

    /**
     * defaultBarStyle holds the style returned by StatusBarHelper.initStatusBar; barStyle holds
     * the style currently applied and starts equal to it.
     */
    private int defaultBarStyle;
    private int barStyle;
    private String deskTopId;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private PushReceiver2 pushReceiver;

    /**
     * Requested together under request code 321, the code onRequestPermissionsResult checks for.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Picks the page to open from the current intent. An explicit url extra is used first. When it
     * is empty, h5PageUrl is used, with the desktop id appended as a query parameter when one is
     * present.
     */
    private void navigateToH5() {
        try {
            String url = getIntent().getStringExtra("url");
            // The notify parameter extra replaces the url even when the url extra is non-empty,
            // pointing it at the fixed notify page from H5PageUrls.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("bankabc_sdk_notify_param") != null) {
                url = H5PageUrls.BANKABC_NOTIFY_URL;
            }
            String lnkUrl = getIntent().getStringExtra("h5PageUrl");

            deskTopId = getIntent().getStringExtra("deskTop_id");
            AppLogger.debugPair("lnkUrl", lnkUrl);
            AppLogger.debugPair("desktopId", deskTopId);
            if (TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(deskTopId)) {
                    url = lnkUrl;
                } else {
                    // ymt_gjk returns without opening a page and without requesting an ad image;
                    // handleDesktopScan switches to the scan tab for that id instead.
                    if (TextUtils.equals(deskTopId, "ymt_gjk")) {
                        return;
                    }
                    // For example h5PageUrl "/page" and deskTop_id "abc" give
                    // "/page?desktopId=abc".
                    url = String.format("%s?desktopId=%s", lnkUrl, deskTopId);
                }
            }
            //如果没有h5需要进行跳转请求更新启动page
            if (TextUtils.isEmpty(url)) {
                // The ad image comes back through getAdImgLD, which initViewModel observes and
                // hands to showAdDialog.
                homeViewModel.getAdImg();
                return;
            }
            String finalUrl = ResponseJsonUtils.buildRequestUrl(url);
            AppLogger.debugPair("navToH5 finalUrl", finalUrl);
            // Posted to the tab widget, so the page opens on the main thread 500 ms later, after
            // this method has returned; failures while building the URL are caught below and only
            // logged.
            tabWidget.postDelayed(() -> H5Launcher.openUrl(finalUrl), 500);
        } catch (Exception e) {
            AppLogger.logError("navToH5 Exception", e);
            e.printStackTrace();
        }
    }

    /**
     * On grant the callback opens the pending H5 page; onRequestPermissionsResult for the same
     * code 321 also calls navigateToH5.
     */
    private void requestPermissions() {
        PermissionUtils.requestPermissions(this, 321, permissions, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                //执行授权的动作
                AppLogger.error("PermissionReq onPermissionGranted");
                navigateToH5();
            }
        });
    }

    //显示广告页
    private AdImageDialog adDialog;

    /**
     * Builds the image address as base URL + "/sga" + upload path + picture name, and builds the
     * click target with ApiUrls.buildUrl. A null info leaves imgUrl empty and returns. The dialog
     * is created once, with the first URLs it receives, and is then reused; later calls only show
     * it again if it is hidden.
     */
    private void showAdDialog(ItemTreeModel.ItemInfosBean info) {
        String imgUrl = "";
        String targetUrl = "";
        if (info != null) {
            imgUrl = ApiUrls.getBaseUrl() + "/sga" + info.getUpAddres() + info.getPictName();
            targetUrl = ApiUrls.buildUrl(info.getThrdParm(), info.getAssembPath());
        }

        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        if (adDialog == null) {
            adDialog = new AdImageDialog(this, targetUrl, imgUrl);
        }

        if (!adDialog.isShowing()) {
            adDialog.show();
        }
        adDialog.setCancelable(true);
    }

    // 从桌面入口进入一码通时切换到扫码页
    private void handleDesktopScan() {
        try {
            // deskTopId is reread from the current intent here, so the tab switch does not wait
            // for navigateToH5.
            deskTopId = getIntent().getStringExtra("deskTop_id");
            if(TextUtils.equals(deskTopId,"ymt_gjk")){// 点击扫一码通进来
                AppLogger.debug("切换到一码通");
                tabWidget.scan();
            }
        } catch (Exception e) {
            AppLogger.logErrorWithCause("switchToFragment Exception", e);
            e.printStackTrace();
        }
    }



    /**
     * Runs one update check while GalveNexZhengWuConstant.CHECKUPDATE is false. The flag is set
     * before the check starts, so repeat calls from either login dialog button or from onCreate
     * return early while it stays true. Failure and no-update results are only logged.
     */
    public static void checkUpdate(Context context) {

        if (GalveNexZhengWuConstant.CHECKUPDATE) {
            return;
        }
        GalveNexZhengWuConstant.CHECKUPDATE = true;
        UpdateChecker checker = new UpdateChecker(context);
        checker.setCallback(new UpdateChecker.UpdateCallback() {
            @Override
            public void onFailure() {
                AppLogger.debug("更新检测失败");
            }

            @Override
            public void onNoUpdate() {
                AppLogger.debug("不需要更新");
            }
        });
        checker.checkUpdate();
    }

    /**
     * Time in milliseconds of the last back press on the home tab that showed the exit toast. It
     * starts at 0, so the first press always toasts.
     */
    private long lastBackPressTime = 0;

    /**
     * barStyle caches the current status bar style, so the bar is restyled only on a real change.
     * DISCOVER compares against STYLE_DISCOVER and stores whatever setDiscoverStatusBar returns.
     */
    private void onTabSelected(CustomBottomTabWidget.MenuTab tab) {
        // Recorded before the style check, so onKeyDown sees the new tab even when the status bar
        // is left unchanged.
        homeViewModel.setCurrentTab(tab);
        if (tab == CustomBottomTabWidget.MenuTab.DISCOVER) {
            if (barStyle == StatusBarHelper.STYLE_DISCOVER) {
                return;
            }
            barStyle = StatusBarHelper.setDiscoverStatusBar(this);
        } else {
            if (barStyle == defaultBarStyle) {
                return;
            }
            StatusBarHelper.setStatusBar(this, defaultBarStyle);
            barStyle = defaultBarStyle;
        }
    }

    /**
     * Must run after tabWidget is found, since it posts on that view, and before anything that
     * uses homeViewModel.
     */
    private void initViewModel() {
        // Scoped to this activity through ViewModelProviders, so the same instance survives
        // configuration changes.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

        // The session check is deferred 500 ms on the main thread through the tab widget.
        tabWidget.postDelayed(() -> {
            homeViewModel.checkSessionValid();
        },500);

        // Bound to this activity's lifecycle, so ad updates reach showAdDialog only while the
        // activity is at least started.
        homeViewModel.getAdImgLD().observe(this, new Observer<ItemTreeModel.ItemInfosBean>() {
            @Override
            public void onChanged(@Nullable ItemTreeModel.ItemInfosBean itemInfosBean) {
                showAdDialog(itemInfosBean);
            }
        });
        // Both values start at the initial style, so selecting a non-discover tab first leaves the
        // bar as it is.
        barStyle = defaultBarStyle = StatusBarHelper.initStatusBar(this);
    }


    /**
     * The fragments are handed to the tab widget in this list order, and homeFragment keeps a
     * reference to the first one. Tab changes are routed to onTabSelected.
     */
    protected void initData() {
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(homeFragment = new HomeFragment());
        fragments.add(new ServiceFragment());
        fragments.add(new ScanFragment());
        fragments.add(new InterActionFragment());
        fragments.add(new MineFragment());
        tabWidget.init(this, getSupportFragmentManager(), fragments);
        tabWidget.setOnTabChangeListener(this::onTabSelected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.error("HomeActivity--onActivityResult" + requestCode + "|" + resultCode);
        // Forwards every activity result to each fragment the support manager currently holds, so
        // any fragment can react to any request code.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Found before initViewModel, which posts the session check on this view.
        tabWidget = findViewById(R.id.tabWidget);


        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Runs before requestPermissions and initData because navigateToH5, and onTabSelected
        // through the tab listener, both use homeViewModel.
        initViewModel();

        //动态权限申请
        requestPermissions();
        initData();
        LoginSession.getSession().checkLogin();

        AUProgressBar aProgressBar = new AUProgressBar(this);
        // When the login has expired, the update check waits until either dialog button is
        // pressed; otherwise it runs at once.
        if (LoginManager.getInstance().checkLoginExpired()) {
            CommonConfirmDialog dialog = new CommonConfirmDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("登录状态超时，请重新登录！");
            dialog.setNegativeText("取消");
            dialog.setPositiveText("去登录");
            dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                    HomeActivity.checkUpdate(HomeActivity.this);
                }

                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    HomeActivity.checkUpdate(HomeActivity.this);
                    Intent loginActivity;
                    loginActivity = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(loginActivity);
                }
            });
            dialog.show();
        } else {
            HomeActivity.checkUpdate(this);
        }
        pushReceiver = new PushReceiver2();
        pushReceiver.regReceiver();
        // Runs after initData, which has already set up the tab widget's fragments.
        handleDesktopScan();
        // When MyApplication.isUsingProxy is set, a warning dialog is shown. Its negative action
        // exits the app through AppManager, and its positive action only dismisses it.
        if(MyApplication.isUsingProxy){
            CommonConfirmDialog dialog = new CommonConfirmDialog(HomeActivity.this);
            dialog.setTitle("提示");
            dialog.setHideButtons(true);
            dialog.setMessage("登当前网络换环境不安全,请退出app！");
            dialog.setNegativeText("退出app");
            dialog.setNegativeColor(getResources().getColor(R.color.color_1677FF));
            dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                    AppManager.getInstance().exitApp(HomeActivity.this.getApplicationContext());
                }

                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any tab other than home returns to the home tab and consumes the press. On the
        // home tab, a press more than 1500 ms after the last toast toasts again. A second press
        // within 1500 ms dismisses all loading dialogs and falls through to default back handling.
        // For example, presses at 10000 and 11200 ms exit, while presses at 10000 and 12000 ms
        // toast twice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (homeViewModel.getCurrentTab() != CustomBottomTabWidget.MenuTab.HOME) {
                goHome();
                return true;
            }
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 1500) {
                ToastUtils2.showShort("再按一次返回键退出i襄阳");
                lastBackPressTime = now;
                return true;
            }
            LoadingDialog.dismissAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // setIntent makes getIntent() in navigateToH5 and handleDesktopScan read the new extras
        // rather than the launching intent.
        setIntent(i);
        AppLogger.debug("onNewIntent navToH5");
        navigateToH5();
        handleDesktopScan();
    }

    /**
     * Listens for the SDK broadcast actions added in onAddAction and handles them by action name
     * in onReceive. Apart from logging, only log-off acts, by kicking the user off through SDKApp,
     * and history messages trigger a session lookup.
     */
    private class PushReceiver2 extends SDKReceiver {

        @Override
        public void onAddAction(IntentFilter filter) {
            filter.addAction("SDK_NOTIFY_UI_REGISTER");
            filter.addAction("NOTIFY_ACTIVITY_USER_INIT");
            filter.addAction("NOTIFY_CINCLIENT_LOGON");
            filter.addAction("NOTIFY_LOG_OFF");
            filter.addAction("message_received");
            filter.addAction("NOTIFY_GET_HISTORY_MSG");
            filter.addAction("NOTIFY_SESSION_UNREAD_COUNT_CHANGE");
        }

        @Override
        public void onReceive(String action, int type, Bundle param) {
            AppLogger.debug("PushLogin onReceive" + param.toString());
            // Each action is tested in turn, and any exception from a handler is caught and
            // printed, so one bad broadcast does not end the receiver.
            try {
                if (action.equals("SDK_NOTIFY_UI_REGISTER")) {
                    // 1048579: 操作成功
                    if (type == 1048579) {
                        AppLogger.verbose("hcTest", "TYPE_OPERATION_SUCCEED" + "success");
                    } else {
                        AppLogger.verbose("hcTest", "TYPE_OPERATION_SUCCEED" + "fail");
                    }

                }

                if ("NOTIFY_CINCLIENT_LOGON".equals(action)) {
                    AppLogger.verbose("hcTest", "NOTIFY_CINCLIENT_LOGON" + "登录成功");
                }
                if ("NOTIFY_LOG_OFF".equals(action)) {
                    AppLogger.verbose("hcTest", "NOTIFY_LOG_OFF" + " = " + param.getString("content"));
                    SDKApp.app().kickoff(HomeActivity.this);
                }
                if ("NOTIFY_ACTIVITY_USER_INIT".equals(action)) {
                }
                if ("message_received".equals(action)) {
                }
                if ("NOTIFY_GET_HISTORY_MSG".equals(action)) {
                    // Reads the session id from the user_id long and the message list from the
                    // lists extra, then looks the session up through SessionDAO with the app
                    // context's content resolver.
                    long sessionId = param.getLong("user_id");
                    List coms = (List) param.getSerializable("lists");
                    SessionDAO.getSession(RCSAppContext.getInstance().getContext().getContentResolver(), sessionId);
                }
                if ("NOTIFY_SESSION_UNREAD_COUNT_CHANGE".equals(action)) {
                    // A missing total_count reads as 0.
                    int totalCount = param.getInt("total_count", 0);
                    AppLogger.verbose("hcTest", "Main NOTIFY_SESSION_UNREAD_COUNT_CHANGE unreadCount = " + totalCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Used by onKeyDown to leave a non-home tab.
     */
    public void goHome() {
        tabWidget.home();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 is the code used by requestPermissions; the H5 page is opened whatever the outcome.
        if (requestCode == 321) {
            AppLogger.debug("PermissionReq onRequestPermissionsResult navToH5");
            navigateToH5();

            // Only the result of the last permission is checked, and only when the result array
            // matches the permissions array in length. An empty or cancelled request leaves the
            // view model's permission state untouched.
            if (permissions.length > 0 && grantResults.length == permissions.length
                    && grantResults[permissions.length - 1] == PackageManager.PERMISSION_GRANTED) {
                homeViewModel.changePermissionState(true);
            }

        } else if (requestCode == 1001) {//开启扫描
            AppUtils.startScanWithPermission(this, false);

        } else if (requestCode == 1002) {
            homeViewModel.showChoseDialog(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        pushReceiver.unregReceiver();
        super.onDestroy();
    }
}
