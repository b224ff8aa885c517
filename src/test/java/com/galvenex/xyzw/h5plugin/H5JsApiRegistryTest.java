package com.galvenex.xyzw.h5plugin;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.activity.SwitchCityActivity;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jsapis H5JsApiRegistry.registerJsApis registers, each called from an H5 page. */
@RunWith(RobolectricTestRunner.class)
public class H5JsApiRegistryTest extends H5PageTestBase {
    private static final String PNG = "/sga/img/logo.png";
    private static final String BASE64_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Test
    public void loginByH5ChecksItsParametersThenLogsIn() {
        assertEquals("3002", call("loginByH5", "{\"name\":\"13800001001\"}", 1).get(0).getString("code"));
        loginByH5();
        assertTrue(LoginSession.getSession().isLoginSuccess());
    }

    @Test
    public void loginByH5WrongPassword() {
        assertEquals("1001", call("loginByH5", "{\"name\":\"13800001001\",\"password\":\"bad\",\"loginType\":\"nature\"}", 1)
                .get(0).getString("code"));
    }

    @Test
    public void loginByPhoneRejectsAWrongCode() {
        assertEquals("3002", call("loginByPhone", "{\"phone\":\"13800001001\"}", 1).get(0).getString("code"));
        assertEquals("3002", call("loginByPhone", "{\"phone\":\"13800001001\",\"verifyCode\":\"000000\"}", 1).get(0).getString("code"));
        assertFalse(LoginSession.getSession().isLoginSuccess());
    }

    @Test
    public void wxApiPostsToTheWxHost() {
        String pic = call("wxApi", "{\"url\":\"/sga/user/hotSearch\",\"headers\":{}}", 1).get(0).getString("pic");
        assertTrue(pic.contains("respCode"));
    }

    @Test
    public void getPicFromUrlGivesBase64() {
        JSONObject result = call("getPicFromUrl", "{\"url\":\"" + PNG + "\"}", 1).get(0);
        assertEquals("0", result.getString("respCode"));
        assertFalse(result.getString("pic").isEmpty());
    }

    @Test
    public void getNetwordType() {
        assertNotNull(call("getNetwordType", "{}", 1).get(0).getString("netWorkState"));
    }

    @Test
    public void callDials() {
        call("call", "{\"phoneNumber\":\"12345\"}", 0);
        assertTrue(nextStarted().startsWith("android.intent.action."));
    }

    @Test
    public void copyTextFillsTheClipboard() {
        call("copyText", "{\"text\":\"abc\"}", 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openBrowserViewsTheUrl() {
        call("openBrowser", "{\"url\":\"https://www.example.com/\"}", 0);
        assertEquals(Intent.ACTION_VIEW, nextStarted());
    }

    @Test
    public void xyrequestPostsAndGets() {
        JSONObject post = call("xyrequest", "{\"url\":\"/sga/user/hotSearch\",\"type\":\"POST\",\"data\":{}}", 1).get(0);
        assertEquals("0", post.getString("code"));
        assertTrue(post.getString("data").contains("00000000"));
        JSONObject get = call("xyrequest", "{\"url\":\"/sga/user/nothing\",\"type\":\"get\"}", 1).get(0);
        assertTrue(get.getString("data").contains("SGA00404"));
    }

    @Test
    public void xyrequestRpcGoesThroughTheGateway() {
        JSONObject reply = call("xyrequestRpc", "{\"operationType\":\"com.selvetro.xyl.estate.bdcydyQueryDzzzInfo\","
                + "\"requestData\":[{\"_requestBody\":{\"data\":{\"zzh\":\"11111111\"}}}]}", 1).get(0);
        assertNotNull(reply.getJSONObject("data").getString("fileContent"));
    }

    @Test
    public void loadingDialogShowsAndHides() {
        String id = call("showLoadingDialog", "{\"msg\":\"稍候\"}", 1).get(0).getString("loadingDialogId");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        call("hideLoadingDialog", "{\"loadingDialogId\":\"" + id + "\"}", 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showToast() {
        assertEquals(1, call("showToast", "{\"msg\":\"你好\"}", 1).size());
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertTrue(call("showToast", "{}", 0).isEmpty());
    }

    @Test
    public void setItemThenGetItem() {
        assertTrue(call("setItem", "{\"key\":\"city\",\"value\":\"襄阳\"}", 0).isEmpty());
        assertEquals("襄阳", call("getItem", "{\"key\":\"city\"}", 1).get(0).getString("city"));
    }

    @Test
    public void openMapOffersTheNavigators() {
        call("openMap", "{\"longitude\":112.1,\"latitude\":32.0,\"destination\":\"市民中心\"}", 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openStartsAPageOrTheFullScreenWindow() {
        call("open", "{\"url\":\"/sga/sgah5/news/index.html\"}", 0);
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiUrls.getBaseUrl() + "/sga/sgah5/news/index.html", page.getStringExtra("u"));
        call("open", "{\"url\":\"/sga/sgah5/x\",\"windowType\":\"fullScreen\"}", 0);
        assertEquals(SwitchCityActivity.class.getName(), nextStarted());
    }

    @Test
    public void getSgaLocationNeedsPermissionThenGivesTheFix() {
        assertTrue(call("getSgaLocation", "{}", 0).isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.01);
        fix.setLongitude(112.12);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject result = call("getSgaLocation", "{}", 1).get(0);
        assertEquals("0", result.getString("errorCode"));
        assertEquals(32.01, result.getDoubleValue("latitude"), 1e-9);
    }

    @Test
    public void getSgaHeaders() {
        JSONObject headers = call("getSgaHeaders", "{}", 1).get(0);
        assertTrue(headers.containsKey("mac") && headers.containsKey("sgasession") && headers.containsKey("token"));
    }

    @Test
    public void getAppInfo() {
        JSONObject info = call("getAppInfo", "{}", 1).get(0);
        assertEquals(activity.getPackageName(), info.getString("appId"));
        assertEquals("android", info.getString("platform"));
    }

    @Test
    public void faceRecoginitionNeedsLoginAndAnAcceptedLicence() {
        assertEquals("需要登录使用", call("faceRecoginition", "{}", 1).get(0).getString("error"));
        loginByH5();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject result = call("faceRecoginition", "{}", 1).get(0);
        assertEquals("1", result.getString("code"));
        assertEquals("人脸检测失败，请重试", result.getString("error"));
    }

    @Test
    public void multiFaceRecoginitionFailsWithoutLicence() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JSONObject result = call("multiFaceRecoginition", "{\"realName\":\"张三\",\"idCardNum\":\"42060219900307123X\"}", 1).get(0);
        assertEquals("1", result.getString("code"));
    }

    @Test
    public void updateUserInfoMergesIntoTheSession() {
        loginByH5();
        call("updateUserInfo", "{\"userInfo\":{\"nickName\":\"三\"}}", 0);
        assertEquals("三", LoginSession.getSession().getUserInfo().getString("nickName"));
    }

    @Test
    public void updatePasswordRewritesOnlyTheSavedAccount() {
        loginByH5();
        call("updatePassword", "{\"userName\":\"13800001002\",\"passWord\":\"Other1\"}", 0);
        assertEquals("Zs123456", new EncryptedConfigFile(LoginActivity.accountInfoKey).read());
        call("updatePassword", "{\"userName\":\"13800001001\",\"passWord\":\"New123456\"}", 0);
        assertEquals("New123456", new EncryptedConfigFile(LoginActivity.accountInfoKey).read());
    }

    @Test
    public void openThirdAppTellsWhetherItOpened() {
        assertNotNull(call("openThirdApp", "{\"appPkg\":\"com.example.none\",\"urlScheme\":\"none://x\"}", 1).get(0).getString("isOpen"));
    }

    @Test
    public void openThirdAppOpensAnInstalledAppsLink() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.other";
        app.activityInfo.name = "com.example.other.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://open")), app);
        assertEquals("0", call("openThirdApp", "{\"appPkg\":\"com.example.other\",\"urlScheme\":\"other://open\"}", 1).get(0).getString("isOpen"));
        assertEquals(Intent.ACTION_VIEW, nextStarted());
    }

    @Test
    public void downloadImmovablesPicSavesTheCertificate() {
        assertEquals("0", call("downloadImmovablesPic", "{\"zzh\":11111111}", 1).get(0).getString("code"));
    }

    @Test
    public void downloadImmovablesPicOfAnUnknownNumberAnswersAnError() {
        assertEquals("1002", call("downloadImmovablesPic", "{\"zzh\":22222222}", 1).get(0).getString("code"));
    }

    @Test
    public void xySavePicNeedsBase64() {
        assertEquals("1002", call("xySavePic", "{}", 1).get(0).getString("code"));
        assertEquals("0", call("xySavePic", "{\"base64\":\"" + BASE64_PNG + "\"}", 1).get(0).getString("code"));
    }

    @Test
    public void xySaveFileByBase64SavesUnderItsName() {
        assertEquals("1002", call("xySaveFileByBase64", "{\"fileName\":\"../a.png\",\"base64\":\"" + BASE64_PNG + "\"}", 1)
                .get(0).getString("code"));
        JSONObject saved = call("xySaveFileByBase64", "{\"fileName\":\"a.png\",\"base64\":\"" + BASE64_PNG + "\"}", 1).get(0);
        assertEquals("0", saved.getString("code"));
        assertTrue(saved.getString("data").endsWith("a.png"));
    }

    /** The WeChat channel (the open-bank one is ABCOpenSdkPayTest's). */
    @Test
    public void unionCallPayReportsAnUnpaidWeChatOrder() {
        List<JSONObject> wechat = call("unionCallPay", "{\"appid\":\"a\",\"random\":\"r\",\"timestamp\":\"1\",\"sign\":\"s\","
                + "\"channel\":\"wxpay\",\"rst\":{\"appID\":\"wx0\"}}", 1);
        assertEquals(1, wechat.size());
        assertFalse("0".equals(wechat.get(0).getString("code")));
    }
}
