/*
 * Static helpers called from activities: map navigation through an installed map app or its store
 * page, clipboard copy, file-to-base64, installed-package checks, URL opening and QR scanning.
 * isAppInstalled decides whether both navigation methods send an app intent or open the market
 * page. The scan path works in stages. It checks the camera permission and runs the scan service.
 * On the UI thread it stores the result in the shared GalveNexZhengWuConstant.QR_URL and may
 * rewrite it or send the user to login. It then opens the URL in the H5 container after
 * replaceHealthCodeUrl.
 */
package com.galvenex.xyzw.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import android.util.Base64;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * 打开百度地图导航
     *
     * @param context
     * @param dstLatitude  目标纬度
     * @param dstLongitude 目标经度
     * @param dstName      目标地名称
     */
    public static void navigateBaiduMap(Context context, double dstLatitude, double dstLongitude, String dstName) {
        // 转换坐标系
        double[] baiduLatLng = CoordinateTransform.applyOffset(dstLatitude, dstLongitude);

        // CoordinateTransform.applyOffset converts the coordinates first, and the URI takes index
        // 0 as latitude and index 1 as longitude. The destination name is URI-encoded so
        // characters such as '|' or '&' in it cannot break the query.
        if (isAppInstalled(context, "com.baidu.BaiduMap")) {//传入指定应用包名
            try {
                // Intent.getIntent turns the intent: URI, including the scheme and package after
                // #Intent, into an Intent for that package. A malformed URI throws
                // URISyntaxException, which is only printed, so nothing opens.
                Intent intent = Intent.getIntent("intent://map/direction?" +
                        "destination=latlng:" + baiduLatLng[0] + "," + baiduLatLng[1] + "|name:" + Uri.encode(dstName) +        //终点
                        "&mode=driving" +          //导航路线方式
                        "&region=" +
                        "&src=" + context.getResources().getString(R.string.app_name) +
                        "#Intent;" +
                        "scheme=bdapp;" +
                        "package=com.baidu.BaiduMap;" +
                        "end");
                context.startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {//未安装百度地图地图应用
            // Without the app, the market: URI opens its store page. startActivity throws
            // ActivityNotFoundException if nothing handles it.
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }


    /**
     * 判断特殊URL
     *
     * @param url
     * @return
     */
    private static boolean isSpecialUrl(String url) {
        String decodeUrl = UrlUtils.decode(url);
        if (TextUtils.isEmpty(decodeUrl))
            return false;

        String urlPrefix = "";
        if (decodeUrl.contains("?")) {
            urlPrefix = decodeUrl.substring(0, decodeUrl.indexOf("?"));
        }

        //跳转支付宝
        return "alipays://platformapi/startapp".equals(urlPrefix)
                || "https://oss.cloud.example/ymkx/index.html".equals(urlPrefix);
    }

    /**
     * 向剪贴板添加指定内容
     */
    public static boolean copyToClipboard(Activity activity, String content) {
        try {
            // Any failure here is caught and reported as false rather than thrown, including a
            // null clipboard service.
            final ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clipData = ClipData.newPlainText("Label", content);
            manager.setPrimaryClip(clipData);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 打开高德地图导航（高德地图坐标系）
     *
     * @param context
     * @param dstLatitude  目标纬度
     * @param dstLongitude 目标经度
     * @param dstName      目标地名称
     */
    public static void navigateAmap(Context context, double dstLatitude, double dstLongitude, String dstName) {
        // Unlike navigateBaiduMap, no coordinate conversion is applied: the values go into the URI
        // unchanged along with dev=0.
        if (isAppInstalled(context, "com.autonavi.minimap")) {//传入指定应用包名
            try {
                Intent intent = Intent.getIntent("androidamap://navi?" +        //APP 唯一标识，实现地图服务跳起指定 app
                        "sourceApplication=" + context.getResources().getString(R.string.app_name) + //getString 是该应用的名字
                        "&poiname=" + Uri.encode(dstName) + //终点名称
                        "&lat=" + dstLatitude +         //终点纬度
                        "&lon=" + dstLongitude +           //终点经度
                        "&dev=0");      //是否使用偏移;1:使用 0 不使用
                context.startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {//未安装高德地图地图应用
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }


    /**
     * 判断并替换内容为健康码地址
     *
     * @param url
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static String replaceHealthCodeUrl(String url) {
        // A URL that isSpecialUrl accepts is replaced entirely by a fixed page, so its query is
        // dropped. Every other URL is returned unchanged.
        if (isSpecialUrl(url)) {
            return "https://healthcode.example:1502/citizens-card-xhb/index.html#/healthCodeInfo";
        } else {
            return url;
        }
    }

    /**
     * 转Base64
     *
     * @param file
     * @return
     */
    public static String fileToBase64(File file) {
        // Returns null if the file cannot be opened or read. Otherwise the bytes are read into a
        // buffer sized by available() and encoded with flag 0 (Base64.DEFAULT), which inserts line
        // breaks into long output.
        String base64 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * 判断app是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Lists every installed package and looks for an exact package-name match. A null list
        // gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it. startActivity throws
     * ActivityNotFoundException when no app does.
     */
    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent detailIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(detailIntent);
    }

    public static void startScan(Activity activity) {
        startScanWithPermission(activity, true);
    }

    /**
     * 扫一扫能力
     *
     * @param activity mainActivity
     */
    public static void startScanWithPermission(Activity activity, boolean needRequestPermission) {
        // Without camera permission the scan does not start. If requested, the answer reaches the
        // activity's onRequestPermissionsResult with request code 1001, and the scan must be
        // started again after a grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (needRequestPermission) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1001);
            }
            return;
        }

        // The shared QR_URL is cleared up front, so an unsuccessful scan leaves it empty rather
        // than holding the previous code.
        GalveNexZhengWuConstant.QR_URL = "";

        ScanService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ScanService.class.getName());
        ScanRequest scanRequest = new ScanRequest();
        scanRequest.setScanType(ScanRequest.ScanType.QRCODE);// 设置需要识别的码类型
        scanRequest.setTitleText("扫码");
        scanRequest.setViewText("扫一扫");
        scanRequest.setOpenTorchText("打开手电筒");
        scanRequest.setCloseTorchText("关闭手电筒");
        service.scan(activity, scanRequest, new ScanCallback() {
            @Override
            public void onScanResult(boolean isSuccess, Intent data) {
                // An unsuccessful scan ends here with no message. Only successes are posted to the
                // UI thread below, where the dialog and page launch run.
                if (!isSuccess) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.getData() != null) {
                            GalveNexZhengWuConstant.QR_URL = data.getData().toString();
                            AppLogger.debugPair("二维码", GalveNexZhengWuConstant.QR_URL);

                            // 特殊二维码跳转逻辑
                            if (GalveNexZhengWuConstant.QR_URL.contains("csbm") && GalveNexZhengWuConstant.QR_URL.split("\\?").length > 1) {
                                // 拼接URL
                                String token = GalveNexZhengWuConstant.QR_URL.split("\\?")[1];
                                GalveNexZhengWuConstant.QR_URL = "https://qr.service.example/index/user/xcksm.html?appid=YOUR_APP_ID&" + token;
                                // When not logged in, the rewritten URL stays in QR_URL, the login
                                // screen opens, and nothing is loaded yet.
                                if (!LoginSession.getSession().isLoginSuccess()) {
                                    openLogin(activity);
                                    return;
                                } else {
                                    AppLogger.debugPair("替换后的二维码", GalveNexZhengWuConstant.QR_URL);
                                }
                            }
                            // Every non-empty result, rewritten or not, passes through
                            // replaceHealthCodeUrl before the H5 container opens it.
                            H5Launcher.openUrl(replaceHealthCodeUrl(GalveNexZhengWuConstant.QR_URL));
                        } else {
                            // A success without a data URI shows a dialog whose single button only
                            // dismisses it.
                            AUNoticeDialog dialog = new AUNoticeDialog(activity, "扫码失败", "获取到的内容为空", "知道了", null);
                            dialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
                                @Override
                                public void onClick() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    private static void openLogin(Activity activity) {
        // Asks for phone login through the "loginByphone" extra. The result returns to the calling
        // activity's onActivityResult with request code 66.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("loginByphone", true);
        activity.startActivityForResult(intent, 66);
    }
}
