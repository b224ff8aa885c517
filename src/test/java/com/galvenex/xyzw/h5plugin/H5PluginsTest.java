package com.galvenex.xyzw.h5plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.ElderModeActivity;
import com.galvenex.xyzw.activity.HomeActivity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.activity.MessageSettingActivity;
import com.galvenex.xyzw.activity.SearchActivity;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.bridge.KeyValueStore;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.model.EventCityFinish;
import com.galvenex.xyzw.model.EventPageFinish;
import com.galvenex.xyzw.model.ScanTabEvent;
import com.galvenex.xyzw.model.LoginBaseVM;
import com.galvenex.xyzw.share.ShareActivity;
import com.galvenex.xyzw.utils.ImagePicker;
import com.galvenex.xyzw.utils.LoginSession;
import com.zalvelix.common.utils.SpUtils;
import com.galvenex.xyzw.utils.storage.ESTypeEnum;
import com.galvenex.xyzw.utils.storage.StorageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import standin.keystore.AndroidKeyStoreStandIn;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plugins MyApplication.registerH5Plugins registers, each called from an H5 page. */
@RunWith(RobolectricTestRunner.class)
public class H5PluginsTest extends H5PageTestBase {
    private static final String PNG = ApiUrls.getBaseUrl() + "/sga/img/logo.png";

    public static class Events {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void on(EventPageFinish e) {
            received.add(e);
        }

        @Subscribe
        public void on(EventCityFinish e) {
            received.add(e);
        }

        @Subscribe
        public void on(ScanTabEvent e) {
            received.add(e);
        }
    }

    private List<Object> posted(String action, String param) {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            call(action, param, 0);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        return events.received;
    }

    @Test
    public void statusBarHeight() {
        assertTrue(call("statusBarHeight", "{}", 1).get(0).containsKey("StatuBarHeight"));
    }

    @Test
    public void openNativeStartsMessageSettings() {
        call("openNative", "{\"nativeType\":\"systemSettings\"}", 0);
        assertEquals(MessageSettingActivity.class.getName(), nextStarted());
    }

    @Test
    public void getXYUserInfoWhenLoggedOut() {
        JSONObject info = call("getXYUserInfo", "{}", 1).get(0);
        assertEquals("", info.getString("sgasession"));
        assertEquals("", info.getString("userInfo"));
    }

    @Test
    public void userLoginOpensLoginAndAnswersOnReturn() {
        List<JSONObject> results = call("userLogin", "{\"type\":\"zkcf\"}", 0);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("finish", false));
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, results.size());
        assertEquals("", results.get(0).getString("sgasession"));
    }

    @Test
    public void activityLoginOpensLoginAndStaysSilentWhenNotLoggedIn() {
        List<JSONObject> results = call("activityLogin", "{}", 0);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("ywjyzs", login.getStringExtra("loginType"));
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void verifyAuthAnswersALoggedOutUserWithAnError() {
        assertEquals("JSF00001", call("verifyAuth", "{\"appId\":\"xy-demo-app\",\"appsecret\":\"demo-secret\"}", 1).get(0).getString("respCode"));
    }

    @Test
    public void checkPermissionFollowsTheGrant() {
        assertEquals(false, call("checkPermission", "{}", 1).get(0).getBoolean("isOpen"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(true, call("checkPermission", "{}", 1).get(0).getBoolean("isOpen"));
    }

    @Test
    public void openPermissionOpensAppSettings() {
        call("openPermission", "{}", 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void fileChoiceOffersTheSources_aFileThatIsNoPictureGoesUpAsItIs() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        List<JSONObject> results = call("fileChoice", "{\"url\":\"/sga/user/upFile/upFile\",\"fileKey\":\"file\"}", 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        // a phone's decoder refuses what is not a picture, so the picked file goes up uncompressed
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        sheet.findViewById(R.id.file).performClick();
        File pdf = new File(activity.getCacheDir(), "notice.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 notice".getBytes());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertTrue(waitFor(() -> results.size() == 1));
        assertEquals("notice.pdf", results.get(0).getJSONObject("respData").getString("fileName"));
    }

    @Test
    public void fileChoiceOffersTheSourcesOnceThePermissionIsGranted() {
        call("fileChoice", "{\"url\":\"/sga/user/upFile/upFile\",\"fileKey\":\"file\"}", 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fileChoiceByTheCameraUploadsTheCompressedPhoto() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        List<JSONObject> results = call("fileChoice", "{\"url\":\"/sga/user/upFile/upFile\",\"fileKey\":\"file\"}", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.shot).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // the camera writes its photo through the app's content address
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> results.size() == 1));
        String photoName = new File(ImagePicker.getCurrentPhotoPath()).getName();
        assertEquals("cs_" + photoName, results.get(0).getJSONObject("respData").getString("fileName"));
    }

    @Test
    public void xyUploadFileUploadsTheText() {
        JSONObject result = call("xyUploadFile", "{\"file\":\"hello\",\"url\":\"/sga/user/upFile/upFile\",\"fileKey\":\"file\","
                + "\"data\":{\"lastName\":\"a.txt\"}}", 1).get(0);
        assertEquals("0", result.getString("respCode"));
    }

    @Test
    public void getQRMsgGivesTheLastScan() {
        GalveNexZhengWuConstant.QR_URL = "https://qr.example/abc";
        assertEquals("https://qr.example/abc", call("getQRMsg", "{}", 1).get(0).getString("qrMsg"));
    }

    @Test
    public void setXYLocationOpensTheCityPicker() {
        assertTrue(call("setXYLocation", "{}", 0).isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userVerifyWhenLoggedOut() {
        assertEquals("", call("userVerify", "{}", 1).get(0).getString("sgasession"));
    }

    @Test
    public void userVerifyByPasswordLogsInAgain() {
        loginByH5();
        List<JSONObject> results = call("userVerify", "{}", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd_enter)).setText("Zs123456");
        dialog.findViewById(R.id.positive).performClick();
        assertTrue(waitFor(() -> results.size() == 1));
        assertFalse(results.get(0).getString("sgasession").isEmpty());
    }

    @Test
    public void userVerifyByFingerprintLogsInAgain() {
        AndroidKeyStoreStandIn.install();
        loginByH5();
        SpUtils.getInstance().putBoolean(LoginBaseVM.FINGER_OPENED + "_" + LoginSession.getSession().getUserId(), true);
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        List<JSONObject> results = call("userVerify", "{}", 0);
        fingerprints.authenticationSucceeds();
        assertTrue(waitFor(() -> results.size() == 1));
        assertFalse(results.get(0).getString("sgasession").isEmpty());
    }

    @Test
    public void userAuthAsksFirst() {
        assertTrue(call("userAuth", "{}", 0).isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void xyshareOpensShareWithThePageJson() {
        call("xyshare", "{\"deskTop_name\":\"办事\",\"deskTop_id\":\"7\"}", 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("shareJson").contains("\"deskTop_id\":\"7\""));
    }

    @Test
    public void scanWithoutCodeShowsTheFailureNotice() {
        assertTrue(call("scan", "{}", 0).isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void navSharePostsTheScanTabEvent() {
        List<Object> events = posted("navShare", "{\"deskTop_id\":\"9\"}");
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof ScanTabEvent);
    }

    @Test
    public void thirdPartyLoginAnswersWithTheServerReply() {
        JSONObject result = call("ThirdPartyLogin", "{\"url\":\"/sga/user/checkusersession\",\"type\":\"POST\"}", 1).get(0);
        assertTrue(result.containsKey("code"));
    }

    @Test
    public void thirdPartyBackKeepsTheTarget() {
        call("thirdPartyBack", "{\"targetUrl\":\"https://back.example/\"}", 0);
        assertEquals("https://back.example/", KeyValueStore.getInstance().get("targetUrl"));
    }

    @Test
    public void loadLocalHtmlGivesTheStoredResult() {
        JSONObject html = new JSONObject();
        html.put("title", "news");
        LocalHtmlPlugin.localHtmlResult = html;
        assertEquals("news", call("loadLocalHtml", "{}", 1).get(0).getString("title"));
    }

    @Test
    public void closeElderModeGoesHome() {
        H5Launcher.setElderMode(true);
        call("closeElderMode", "{}", 0);
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertFalse(H5Launcher.isElderMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchElderModeOpensElderMode() {
        call("switchElderMode", "{}", 0);
        assertEquals(ElderModeActivity.class.getName(), nextStarted());
    }

    @Test
    public void loadPageFinishedPostsTheEvent() {
        assertTrue(posted("loadPageFinished", "{}").get(0) instanceof EventPageFinish);
    }

    @Test
    public void closeFullScreenModePostsTheEvent() {
        assertTrue(posted("closeFullScreenMode", "{}").get(0) instanceof EventCityFinish);
    }

    @Test
    public void getIPAddress() {
        assertTrue(call("getIPAddress", "{}", 1).get(0).containsKey("ipAddress"));
    }

    @Test
    public void jumpToSearchOpensSearch() {
        call("jumpToSearch", "{}", 0);
        assertEquals(SearchActivity.class.getName(), nextStarted());
    }

    @Test
    public void fileDownloadSavesIntoTheDocumentDirectoryThenOpens() {
        File saved = new File(StorageUtil.getInstance().getTypeDir(ESTypeEnum.doc), "logo.png");
        saved.delete();
        call("fileDownload", "{\"url\":\"" + PNG + "\",\"type\":\"get\",\"open\":\"false\"}", 0);
        assertTrue(waitFor(saved::exists));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        call("fileDownload", "{\"url\":\"" + PNG + "\",\"type\":\"get\"}", 0);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void attachDownloadSavesUnderCommonWhenLoggedOut() {
        // an uploaded file: the server names it in Content-Disposition, the address does not
        String url = call("xyUploadFile", "{\"file\":\"hello\",\"url\":\"/sga/user/upFile/upFile\",\"fileKey\":\"file\","
                + "\"data\":{\"lastName\":\"notice.txt\"}}", 1).get(0).getJSONObject("respData").getJSONObject("respData").getString("url");
        File saved = new File(StorageUtil.getInstance().getTypeDir(ESTypeEnum.download) + "common", "notice.txt");
        saved.delete();
        call("attachDownload", "{\"url\":\"" + ApiUrls.getBaseUrl() + url + "\",\"open\":\"false\"}", 0);
        assertTrue(waitFor(saved::exists));
    }

    @Test
    public void sendEmailAttachesTheDownload() {
        call("sendEmail", "{\"url\":\"" + PNG + "\",\"emailTo\":\"a@example.com\"}", 0);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("a@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void verifyAuthWithTheChannelsSecretGivesAToken() {
        loginByH5();
        List<JSONObject> results = call("verifyAuth", "{\"appid\":\"xy-demo-app\",\"appsecret\":\"demo-secret\",\"userid\":\"N1001\"}", 0);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(waitFor(() -> results.size() == 1));
        assertEquals("00000000", results.get(0).getString("respCode"));
        assertFalse(results.get(0).getJSONObject("respData").getString("token").isEmpty());
    }

    /** The camera scanner reads a QR code of the url; returns the page the app opens for it. */
    private Intent scanOpening(String url) throws Exception {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(url, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = new File(activity.getCacheDir(), "camera.png");
        javax.imageio.ImageIO.write(picture, "png", file);
        System.setProperty("scan.picture", file.getPath());
        try {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            com.galvenex.xyzw.utils.AppUtils.startScanWithPermission(activity, false);
            idle();
            return shadowOf(activity.getApplication()).getNextStartedActivity();
        } finally {
            System.clearProperty("scan.picture");
        }
    }

    @Test
    public void scanOfAPictureOpensItsUrlAndGetQRMsgGivesIt() throws Exception {
        String url = ApiUrls.getBaseUrl() + "/sga/sgah5/scan/index.html";
        assertEquals(url, scanOpening(url).getStringExtra("u"));
        assertEquals(url, call("getQRMsg", "{}", 1).get(0).getString("qrMsg"));
    }

    @Test
    public void scanOfACsbmCodeWithoutAQueryOpensItsUrl() throws Exception {
        String url = ApiUrls.getBaseUrl() + "/sga/sgah5/csbm/index.html";
        assertEquals(url, scanOpening(url).getStringExtra("u"));
    }

    @Test
    public void savedFileOpensInThePreview() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><guide>办事指南</guide>";
        String base64 = android.util.Base64.encodeToString(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        assertEquals("0", call("xySaveFileByBase64", "{\"fileName\":\"guide.xml\",\"base64\":\"" + base64 + "\",\"isDirectShare\":false,\"isPreview\":true}", 1)
                .get(0).getString("code"));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        Activity screen = org.robolectric.Robolectric.buildActivity(com.galvenex.xyzw.tbs.FilePreviewActivity.class, preview).setup().get();
        List<android.view.View> shown = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText((ArrayList<android.view.View>) shown, "办事指南", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
    }
}
