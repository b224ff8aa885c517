/*
 * A test screen whose buttons exercise the app's integrations. It shows the installed package's
 * version, queries the H5 app provider for two app ids and logs the results, opens mini apps or a
 * typed URL through H5Launcher, logs a built auth token, posts a sample JSON login request, and
 * opens AuthTwoActivity. onActivityResult handles a picked item for request code 1: for a single
 * Uri it shows the resolved path in a dialog whose confirm button uploads the file through
 * uploadFile, and for multiple picks it only logs each Uri. Network calls go through RxJava
 * observers that log the outcome or show it in a dialog.
 */
package com.galvenex.xyzw.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.ImagePicker;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.crypto.AuthTokens;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class MainActivity extends BaseActivity {
    @BindView(R.id.mainTextView1)
    TextView mainTextView1;
    @BindView(R.id.mainButton1)
    Button mainButton1;
    @BindView(R.id.mainButton2)
    Button mainButton2;
    @BindView(R.id.mainButton3)
    Button mainButton3;
    @BindView(R.id.mainButton4)
    Button mainButton4;
    @BindView(R.id.mainButton6)
    Button mainButton6;
    @BindView(R.id.h5UrlEditText)
    EditText h5EditText;
    @BindView(R.id.h5TestButton)
    Button h5TestButton;
    /**
     * Created in uploadFile's onSubscribe and cancelled in its onNext or onError; it stays null
     * until the first upload starts.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView, so the no-action-bar theme
        // applies to the window and to the views inflated from activity_main.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        ToastUtils2.showShort("银行兼容Androidx");
        // Both helpers read this app's own PackageInfo. If the lookup fails, the text shows 0 for
        // the code and null for the name.
        mainTextView1.setText("版本号:" + getVersionCode(MainActivity.this) + ",版本名:" + getVersionName(MainActivity.this));

        findViewById(R.id.mainButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the provider by its class name, then for each of the two app ids logs
                // whether that app's version is installed and available, followed by the full
                // AppInfo text.
                H5AppProvider h5AppProvider = H5Utils.getProvider(H5AppProvider.class.getName());
                AppInfo appInfo2 = h5AppProvider.getAppInfo("00000003");
                String ss = "MPNebula H5AppProvider，isInstalled：" + h5AppProvider.isInstalled("00000003", appInfo2.version) + "，isAvailable：" + h5AppProvider.isAvailable("00000003", appInfo2.version) + "--" + appInfo2.toString();
                AppLogger.debug(ss);

                AppInfo appInfo1 = h5AppProvider.getAppInfo("00000001");
                String ss1 = "MPNebula H5AppProvider，isInstalled：" + h5AppProvider.isInstalled("00000001", appInfo1.version) + "，isAvailable：" + h5AppProvider.isAvailable("00000001", appInfo1.version) + "--" + appInfo1.toString();
                AppLogger.debug(ss1);
            }
        });
        // The label is set here at runtime, overriding any text the layout gives the button. The
        // click opens a mini app by id with an empty URL.
        Button button2 = findViewById(R.id.mainButton2);
        button2.setText("插入更新信息");
        findViewById(R.id.mainButton2).setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                H5Launcher.openMiniAppWithUrl("00000001", "");
            }
        });
        Button button3 = findViewById(R.id.mainButton3);
        button3.setText("获取更新信息");
        findViewById(R.id.mainButton3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5Launcher.openMiniAppById("00000003");
            }
        });

        Button button4 = findViewById(R.id.mainButton4);
        button4.setText("获取token");
        findViewById(R.id.mainButton4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the token built by AuthTokens.buildAuthToken under the same tag the network
                // callbacks use.
                AppLogger.errorPair("xy日志", AuthTokens.buildAuthToken());
            }
        });
    }

    @OnClick(R.id.h5TestButton)
    public void testH5Method() {
        // Passes the edit text's current content unchanged, including an empty string when nothing
        // was typed.
        H5Launcher.openUrl(h5EditText.getText().toString());
    }

    /**
     * Returns null if the package lookup throws, so a caller that concatenates it gets the text
     * "null".
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            AppLogger.errorPairWithCause("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Returns the numeric version code as a String. A failed lookup leaves it at 0, giving "0".
     */
    public static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            AppLogger.errorPairWithCause("VersionInfo", "Exception", e);
        }
        return versionCode + "";
    }

    @OnClick(R.id.caitlinTextView1)
    public void caitlinTextView1(View v) {
    }

    @OnClick(R.id.mainButton6)
    public void click(View view) {

        // Builds a fixed name and password body and sends it to ApiUrls.gfInterfaceUrl with an
        // X-Request-Url header. postRequest only logs the response.
        JSONObject param = new JSONObject();
        param.put("userLoginPwd", "PASSWORD_PLACEHOLDER");
        param.put("userLoginName", "test_user");
        Map<String, String> headParamMap = new HashMap<>();
        headParamMap.put("X-Request-Url", "com.selvetro.xyl.loginNatureUser");
        postRequest(ApiUrls.gfInterfaceUrl, headParamMap, param);
    }

    /**
     * mainButton5 has no bound field; this handler is its only binding.
     */
    @OnClick(R.id.mainButton5)
    public void loginClick() {
        startActivity(new Intent(this, AuthTwoActivity.class));
    }

    private void postRequest(String url, Map<String, String> headParamMap, JSONObject body) {
        // subscribeOn(io) performs the request off the main thread, and observeOn(mainThread)
        // delivers every callback below on the UI thread.
        Observable<ResponseBody> observable = NetWorkService.ServiceFactory.create()
                .postTest(url, headParamMap, body);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body at once. An I/O failure while reading
                            // is caught and logged here and does not reach onError.
                            String aa = responseBody.string();
                            logger.debug("xy日志", aa);
                        } catch (Exception e) {
                            logger.error("xy日志", e.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        logger.error("xy日志", t.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void uploadFile(File file) {

        // The file becomes the multipart part named "file", with its own name as the filename. The
        // map entries travel as separate form fields keyed by their map keys.
        RequestBody body = RequestBody
                .create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part part = MultipartBody.Part
                .createFormData("file", file.getName(), body);

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("reqDate", RequestBody.create(MediaType.parse("text/plain"), "123"));
        // Reads the session id from LoginSession at call time, so a login session must already
        // exist when the upload is confirmed.
        params.put("sessionId", RequestBody.create(MediaType.parse("text/plain"), LoginSession.getSession().getSgasession()));
        // Parts created with a null media type carry no Content-Type of their own.
        params.put("termId", RequestBody.create(null, "app"));
        params.put("reqTime", RequestBody.create(null, ""));
        AppLogger.error(JSON.toJSONString(params));
        NetWorkService.ServiceFactory.create().uploadFile(params, part)
                .compose(RxSchedulers.applySchedulers()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                AppLogger.error("onSubscribe");
                // The loading dialog opens at subscription, before any response arrives, and is
                // closed by whichever of onNext or onError runs.
                loadingDialog = new LoadingDialog(MainActivity.this, "处理中", false);
                loadingDialog.show();
            }

            @Override
            public void onNext(JSONObject s) {
                loadingDialog.cancel();
                AppLogger.error("onNext");
                AUNoticeDialog notice = new AUNoticeDialog(MainActivity.this, "msg", JSON.toJSONString(s), "确定", null);
                notice.show();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.cancel();
                AppLogger.error("onError");
                AUNoticeDialog notice = new AUNoticeDialog(MainActivity.this, "msg", e.toString(), "确定", null);
                notice.show();
            }

            @Override
            public void onComplete() {
                AppLogger.error("onComplete");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.error("requestCode" + requestCode + "-resultCode" + resultCode);
        // -1 is Activity.RESULT_OK, and request code 1 marks the pick result; any other
        // combination is only logged above.
        if (resultCode == -1 && requestCode == 1) {
            //单选
            if (data.getData() != null) {
                AppLogger.error(data.getData().toString());
                try {
                    // dataUri is final so the dialog listener can use it after this method
                    // returns; the file path is resolved again when the user confirms.
                    final Uri dataUri = data.getData();
                    logger.debug("xy日志", dataUri.toString());
                    AUNoticeDialog notice = new AUNoticeDialog(this, "提示", "路径为：" + dataUri.toString() + "----" + ImagePicker.getFilePathByUri(this, dataUri), "ok", null);
                    notice.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
                        @Override
                        public void onClick() {
                            // The upload starts only from the dialog's confirm button, not when
                            // the result arrives.
                            File file = new File(ImagePicker.getFilePathByUri(MainActivity.this, dataUri));
                            AppLogger.debug(file.getName() + "----" + file.getPath());
                            uploadFile(file);
                        }
                    });
                    notice.show();
                } catch (Exception e) {
                    AppLogger.error(e.toString());
                }
            } else {  //多选
                ClipData clipData = data.getClipData();   //相册多选返回的不是 uri 是 ClipData
                if (clipData != null) {
                    AppLogger.error(clipData.getItemAt(0).toString());
                    List<String> mList = new ArrayList<>();
                    // Logs each picked Uri with its index; no upload starts for multiple
                    // selections.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        mList.add(uri.toString());
                        AppLogger.error(i + "--" + uri.toString());
                    }

                }
            }
        }
    }
}
