/*
 * Prepares the process before any activity runs, in two phases. In attachBaseContext it installs
 * MultiDex and sets up the micro-app framework; the framework's post-init callback then adds an
 * RPC logging interceptor, registers the H5 JSAPI plugins and container providers, sets the app
 * verification key and asks Nebula to update all apps. In onCreate it publishes the static
 * instance and context, then configures screen adaptation, the default TLS socket factory,
 * hidden-API warning suppression, a thread pool, the X5 kernel, the e-card SDK, crash handling and
 * tracking. Last, it records whether a system HTTP proxy is set and may toast that the network is
 * disconnected.
 */
package com.galvenex.xyzw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.quinoxless.IInitCallback;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.h5container.api.H5WebDriverHelper;
import com.alipay.mobile.nebula.provider.H5ErrorPageView;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.provider.MPH5OnKeyDownProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback;
import com.secneo.abc.Helper;
import com.galvenex.xyzw.activity.HomeActivity;
import com.galvenex.xyzw.bridge.H5ErrorPageImpl;
import com.galvenex.xyzw.bridge.H5KeyDownProvider;
import com.galvenex.xyzw.bridge.LoadingPlugin;
import com.galvenex.xyzw.bridge.WebDriverHelper;
import com.galvenex.xyzw.bridge.NebulaViewProvider;
import com.galvenex.xyzw.h5plugin.ActivityLoginPlugin;
import com.galvenex.xyzw.h5plugin.AttachDownloadPlugin;
import com.galvenex.xyzw.h5plugin.ChannelAuthPlugin;
import com.galvenex.xyzw.h5plugin.CityLocationPlugin;
import com.galvenex.xyzw.h5plugin.ElderModePlugin;
import com.galvenex.xyzw.h5plugin.ElderModePlugin2;
import com.galvenex.xyzw.h5plugin.EmailFilePlugin;
import com.galvenex.xyzw.h5plugin.FileChoicePlugin;
import com.galvenex.xyzw.h5plugin.FileDownloadPlugin;
import com.galvenex.xyzw.h5plugin.FileUploadPlugin;
import com.galvenex.xyzw.h5plugin.FingerprintVerifyPlugin;
import com.galvenex.xyzw.h5plugin.FullScreenClosePlugin;
import com.galvenex.xyzw.h5plugin.H5JsApiRegistry;
import com.galvenex.xyzw.h5plugin.IpAddressPlugin;
import com.galvenex.xyzw.h5plugin.LocalHtmlPlugin;
import com.galvenex.xyzw.h5plugin.LoginPlugin;
import com.galvenex.xyzw.h5plugin.NativeSettingsPlugin;
import com.galvenex.xyzw.h5plugin.PageFinishPlugin;
import com.galvenex.xyzw.h5plugin.PermissionPlugin;
import com.galvenex.xyzw.h5plugin.QrMessagePlugin;
import com.galvenex.xyzw.h5plugin.RealNameAuthPlugin;
import com.galvenex.xyzw.h5plugin.ScanPlugin;
import com.galvenex.xyzw.h5plugin.SearchNavigationPlugin;
import com.galvenex.xyzw.h5plugin.ShareBridgePlugin;
import com.galvenex.xyzw.h5plugin.ShareEventPlugin;
import com.galvenex.xyzw.h5plugin.StatusBarHeightPlugin;
import com.galvenex.xyzw.h5plugin.ThirdPartyBackPlugin;
import com.galvenex.xyzw.h5plugin.ThirdPartyLoginPlugin;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.h5.provider.NebulaFileProvider;
import com.galvenex.xyzw.network.interceptor.RpcLogInterceptor;
import com.galvenex.xyzw.track.TrackDataAPI;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.CrashHandler;
import com.zalvelix.common.utils.LogUtils;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;
import com.zalvelix.common.utils.AppStoreUtils;
import com.zalvelix.common.utils.AppUtils;
import com.zalvelix.common.utils.TbsUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.ScreenUtils;

public class MyApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null to any code that runs earlier, including
     * the framework setup in attachBaseContext.
     */
    private static MyApplication instance;
    private static Context appContext;
    /**
     * Written once at the end of onCreate from isProxyEnabled and not refreshed afterwards, so a
     * proxy set or removed later is not reflected here.
     */
    public static boolean isUsingProxy = false; // 标记是否使用代理

    /**
     * Synchronized on the class, but the field is assigned in onCreate without that lock; the lock
     * only serializes readers.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Public and static, so other code can call it again to reset the process-wide
     * HttpsURLConnection factory to a plain TLS one.
     */
    public static void initDefaultSslContext() {
        try {
            // 使用系统默认的证书与主机名校验
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust manager arrays make JSSE use the platform default key store and
            // trust store. Together with the default hostname verifier, this keeps normal
            // certificate and hostname checks. Any exception is swallowed, so the previous default
            // factory stays in place.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // Ignore
        }
    }

    private void initPush() {
        String XIAOMI_APPID = "YOUR_XIAOMI_APP_ID";
        String XIAOMI_APPKEY = "YOUR_XIAOMI_APP_KEY";
        // Passes the app name and launcher icon resources, an action string, HomeActivity's class
        // name, an empty string, two values from GalveNexZhengWuConstant and the two Xiaomi
        // strings above, in that order.
        abc.obvalin.uilibrary.a.b(this, R.string.app_name, R.mipmap.ic_launcher,
                "action_abc_push", HomeActivity.class.getName(), "", GalveNexZhengWuConstant.nav, GalveNexZhengWuConstant.acp, XIAOMI_APPID, XIAOMI_APPKEY);
    }

    private void initAutoSize() {
        // The listener runs around every AutoSize adaptation, so each activity is adapted against
        // the size read at that moment rather than a size cached at startup.
        AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
            @Override
            public void onAdaptBefore(Object target, Activity activity) {
                // getScreenSize is called twice and indexed [0] for width and [1] for height; both
                // reads use the activity being adapted.
                AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(activity)[0]);
                AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(activity)[1]);
            }

            @Override
            public void onAdaptAfter(Object target, Activity activity) {
            }
        });
    }

    /**
     * On API 14 and later it reads the JVM system properties; older releases use the deprecated
     * android.net.Proxy getters. A missing port becomes -1.
     */
    private boolean isProxyEnabled(Context context) {
        final boolean IS_ICE_CREAM_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;

        if (IS_ICE_CREAM_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }

        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1);
    }

    /**
     * Only the legacy TYPE_MOBILE and TYPE_WIFI networks are examined; other transports such as
     * Ethernet or VPN are never consulted.
     */
    private void checkNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // 获取网络连接状态，设备不支持的网络类型返回 null
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing network type yields a null state, and null matches none of the comparisons
        // below.
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        // 移动网络或wifi已连接则退出，否则提示已断开网络连接
        if (mobile == NetworkInfo.State.CONNECTED ||
                mobile == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            return;
        }
        // The toast needs at least one type explicitly DISCONNECTED or DISCONNECTING. Example:
        // mobile DISCONNECTED and Wi-Fi null shows it. Both null shows nothing, and so do states
        // such as SUSPENDED or UNKNOWN.
        if (mobile == NetworkInfo.State.DISCONNECTED ||
                mobile == NetworkInfo.State.DISCONNECTING || wifi == NetworkInfo.State.DISCONNECTED || wifi == NetworkInfo.State.DISCONNECTING) {
            ToastUtils2.showShort("已断开网络连接！");
        }
    }

    // 关闭非 SDK 接口的兼容性提示
    private void exemptHiddenApis() {
        // Each reflective step is in its own try, so a failure to find the PackageParser
        // constructor does not stop the ActivityThread flag from being set.
        try {
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // currentActivityThread is static, hence invoke(null); it returns the ActivityThread
        // instance whose field is then written.
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);

            // Setting mHiddenApiWarningShown to true makes the framework treat its hidden-API
            // warning as already shown. Missing classes or fields on a given release are caught
            // and only printed.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disableHiddenApiWarning() {
        // Returns at once below Android P; from P on, it repeats the same ActivityThread field
        // write as exemptHiddenApis.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);

            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before any class that may sit in a secondary dex is
        // loaded. Everything below depends on it.
        super.attachBaseContext(base);
        // MultiDex 支持
        MultiDex.install(this);
        Helper.install(MyApplication.this);
        // 初始化微应用框架
        QuinoxlessFramework.setup(this, new IInitCallback() {
            // Runs once the framework has finished initializing, which is what makes the
            // RpcService lookup and the Nebula calls below valid. If registration ran earlier,
            // those services would not yet exist.
            @Override
            public void onPostInit() {
                // 注册 RPC 拦截器
                RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(
                        RpcService.class.getName()
                );
                // The interceptor is keyed by the OperationType annotation class, so it applies to
                // RPC methods that carry that annotation.
                rpcService.addRpcInterceptor(OperationType.class, new RpcLogInterceptor());

                // 注册 h5plugin
                registerH5Plugins();
                // The key is set before updateAllApp, so apps fetched by that update are checked
                // against it.
                MPNebula.enableAppVerification("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8LmU/MPQqIjNuedz5sg9R+eO8pDVfPbvAFLO+6ZgLTRBp/WNwxvT1HQ7pMZwa4+Q4UCoPE4mYglS3Ew3TS3F8mRsYtuacq6MVQc1Wq+IQEJKBXMI0nAmt0RdyDE/Drur0HTfVdrzryz4fz2CXhE7XN8SGHFimdS+bZ3FrfFRIL5+8iNTeKtcVvAXT8rIvqQcj1UZh86bTOAhkmgb3vunPVyfkgmzK/PGBgH7/TvbM5bzJneodfZiPEuycKhSmmD9NqD97bLab5UBLCmn/tr4HbrwyV/j2zarcnCa2E/uhDvqcOXl8KPqngAw05rMeAYlcKVfe+qwhVuS60rrA/jnBwIDAQAB");
                // The callback only logs whether the update succeeded and whether it was limited;
                // nothing else depends on the result.
                MPNebula.updateAllApp(new MpaasNebulaUpdateCallback() {
                    @Override
                    public void onResult(boolean success, boolean isLimit) {
                        super.onResult(success, isLimit);
                        AppLogger.debug("MPNebula updateAllApp, success: " + success + ",isLimit:" + isLimit);
                    }
                });
            }
        });
    }

    /**
     * The steps below run in order on the main thread; none is deferred. TLS, hidden-API handling
     * and the thread pool are ready before the X5, e-card and tracking setup that follows.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Both statics are assigned before anything else in onCreate, so every later init step and
        // any callback it triggers can use getAppContext or getInstance.
        appContext = getApplicationContext();
        MyApplication.instance = this;

        AppStoreUtils.checkDebuggable(appContext);
        // Pairs with QuinoxlessFramework.setup in attachBaseContext; setup is given the callback,
        // and init is called here in onCreate.
        QuinoxlessFramework.init();

        initAutoSize();

        // 初始化 消息推送
        initPush();

        // 使用系统默认的证书校验
        initDefaultSslContext();
        exemptHiddenApis();

        // The check repeats the one inside disableHiddenApiWarning, so the method's own guard
        // still holds if it is called from elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            disableHiddenApiWarning();
        }
        // 初始化线程池
        ThreadPoolManager.createExecutor(5, 10, 30, TimeUnit.MINUTES);
        AppUtils.init(this);
        // x5内核初始化
        TbsUtils.getInstance().initTbs(this, null);
        // 初始化政务e卡sdk
        com.common.ecardlibrary.EcardSdkManager ecardSdkManager = com.common.ecardlibrary.EcardSdkManager.getInstance();
        // The native library is loaded before initSdk, and initSdk receives ApiUrls.enabled as its
        // second argument.
        ecardSdkManager.loadNativeLib();
        ecardSdkManager.initSdk(this, ApiUrls.enabled);

        // Installed after the SDKs above, so it replaces any default handler they may have set;
        // uncaught exceptions from that point on go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        TrackDataAPI.init(this);
        LogUtils.logError("Z-Application", String.valueOf(getApplicationContext()));
        // The proxy and network checks run last, after all SDK setup. A toast shown here is shown
        // during startup, before any activity is on screen.
        LogUtils.logError("Z-Activity", String.valueOf(this));

        // 判断是否使用代理
        isUsingProxy = isProxyEnabled(this);
        // 判断是否断网
        checkNetworkState();

    }

    /**
     * Called only from onPostInit. Every registration uses the "page" scope and maps a plugin
     * class name to the JSAPI event names H5 pages invoke; LoadingPlugin alone handles seven
     * page-lifecycle events.
     */
    private void registerH5Plugins() {
        // JSAPI 注册
        H5JsApiRegistry jsApiRegistry = new H5JsApiRegistry();
        // The registry's own JSAPIs are registered before the individual MPNebula plugins that
        // follow.
        jsApiRegistry.registerJsApis();

        // 全面屏适配，状态栏高度获取
        MPNebula.registerH5Plugin(StatusBarHeightPlugin.class.getName(), "", "page", new String[]{"statusBarHeight"});
        // 打开原生页面
        MPNebula.registerH5Plugin(NativeSettingsPlugin.class.getName(), "", "page", new String[]{"openNative"});
        // h5获取用户信息、触发登录
        MPNebula.registerH5Plugin(LoginPlugin.class.getName(), "", "page", new String[]{"getXYUserInfo", "userLogin"});
        // h5触发登录--老版
        MPNebula.registerH5Plugin(ActivityLoginPlugin.class.getName(), "", "page", new String[]{"activityLogin"});
        // 验证授权
        MPNebula.registerH5Plugin(ChannelAuthPlugin.class.getName(), "", "page", new String[]{"verifyAuth"});
        // 权限检查和打开
        MPNebula.registerH5Plugin(PermissionPlugin.class.getName(), "", "page", new String[]{"checkPermission", "openPermission"});
        // h5触发文件选择
        MPNebula.registerH5Plugin(FileChoicePlugin.class.getName(), "", "page", new String[]{"fileChoice"});
        // 文件上传
        MPNebula.registerH5Plugin(FileUploadPlugin.class.getName(), "", "page", new String[]{"xyUploadFile"});
        // h5获取扫码信息
        MPNebula.registerH5Plugin(QrMessagePlugin.class.getName(), "", "page", new String[]{"getQRMsg"});
        // h5设置定位
        MPNebula.registerH5Plugin(CityLocationPlugin.class.getName(), "", "page", new String[]{"setXYLocation"});
        // 用户验证
        MPNebula.registerH5Plugin(FingerprintVerifyPlugin.class.getName(), "", "page", new String[]{"userVerify"});
        // 用户认证
        MPNebula.registerH5Plugin(RealNameAuthPlugin.class.getName(), "", "page", new String[]{"userAuth"});
        //附件下载
        MPNebula.registerH5Plugin(AttachDownloadPlugin.class.getName(), "", "page", new String[]{"attachDownload"});
        //分享桥接
        MPNebula.registerH5Plugin(ShareBridgePlugin.class.getName(), "", "page", new String[]{"xyshare"});
        // 扫码
        MPNebula.registerH5Plugin(ScanPlugin.class.getName(), "", "page", new String[]{"scan"});
        // 文件下载
        MPNebula.registerH5Plugin(FileDownloadPlugin.class.getName(), "", "page", new String[]{"fileDownload"});
        // 触发分享
        MPNebula.registerH5Plugin(ShareEventPlugin.class.getName(), "", "page", new String[]{"navShare"});
        // 发电子邮件
        MPNebula.registerH5Plugin(EmailFilePlugin.class.getName(), "", "page", new String[]{"sendEmail"});
        // 第三方登录
        MPNebula.registerH5Plugin(ThirdPartyLoginPlugin.class.getName(), "", "page", new String[]{"ThirdPartyLogin"});
        // 第三方登录返回
        MPNebula.registerH5Plugin(ThirdPartyBackPlugin.class.getName(), "", "page", new String[]{"thirdPartyBack"});
        // 加载本地html页面
        MPNebula.registerH5Plugin(LocalHtmlPlugin.class.getName(), "", "page", new String[]{"loadLocalHtml"});
        // 关闭长辈模式
        MPNebula.registerH5Plugin(ElderModePlugin2.class.getName(), "", "page", new String[]{"closeElderMode"});
        // 开启和关闭长辈模式
        MPNebula.registerH5Plugin(ElderModePlugin.class.getName(), "", "page", new String[]{"switchElderMode"});
        // 主页面加载完成
        MPNebula.registerH5Plugin(PageFinishPlugin.class.getName(), "", "page", new String[]{"loadPageFinished"});
        // 关闭全面屏模式
        MPNebula.registerH5Plugin(FullScreenClosePlugin.class.getName(), "", "page", new String[]{"closeFullScreenMode"});
        // 获取IP地址接口
        MPNebula.registerH5Plugin(IpAddressPlugin.class.getName(), "", "page", new String[]{"getIPAddress"});
        // 搜索跳转插件
        MPNebula.registerH5Plugin(SearchNavigationPlugin.class.getName(), "", "page", new String[]{"jumpToSearch"});
        // 页面加载中提示
        MPNebula.registerH5Plugin(LoadingPlugin.class.getName(), "", "page", new String[]{"h5PageLoadUrl", "h5PageShouldLoadUrl",
                "h5PageFinished", "h5PageError", "h5PageReload", "h5PageProgress", "h5PageStart"});

        // 提供 App 对 Nebula 的依赖 Provider
        H5Utils.setProvider(H5NebulaFileProvider.class.getName(), new NebulaFileProvider());

        // H5 容器 View 提供者
        H5Utils.setProvider(H5ViewProvider.class.getName(), new NebulaViewProvider());
        // 替换容器错误页面视图
        H5Utils.setProvider(H5ErrorPageView.class.getName(), new H5ErrorPageImpl());
        // Each provider is keyed by the Nebula interface's class name, so these app classes are
        // used in place of the container's built-in file, view, error page, key-down and web
        // driver handling.
        H5Utils.setProvider(MPH5OnKeyDownProvider.class.getName(),
                new H5KeyDownProvider());
        H5Utils.setProvider(H5WebDriverHelper.class.getName(), new WebDriverHelper());
    }
}
