/*
 * Exposes native app features to pages in the embedded H5 container as named JavaScript bridge
 * calls. registerJsApis builds one handler per name, and registerApi wraps each handler in an
 * ActionHandlerPlugin and adds it to the H5 service's plugin manager. Each handler reads its
 * arguments from the event's JSON parameters. Where it replies, it answers through the bridge
 * context, either at once or later from a network callback, a worker thread, a dialog click, a
 * verifier listener or an activity result. Many replies use ResponseJsonUtils envelopes that pair
 * a code with a message and data.
 */
package com.galvenex.xyzw.h5plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.transport.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.HomeActivity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.activity.SwitchCityActivity;
import com.galvenex.xyzw.auth.FaceVerifier;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.network.interceptor.RpcQueryApi;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.rpc.request.CommonReq;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.tbs.FilePreviewActivity;
import com.galvenex.xyzw.track.TrackDataAPI;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.AppUtils;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.HttpRequestManager;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.UnionPayBridge;
import com.galvenex.xyzw.utils.crypto.AuthTokens;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;
import com.galvenex.xyzw.utils.storage.StorageUtil;
import com.zalvelix.common.native_share.NativeShare;
import com.zalvelix.common.native_share.ShareFileUri;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.AppStoreUtils;
import com.zalvelix.common.utils.MediaUtils;
import com.zalvelix.common.utils.NetworkUtils;
import com.zalvelix.common.utils.PhoneUtils;
import com.zalvelix.common.utils.SpUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * H5 JSAPI注册类
 */
public class H5JsApiRegistry {

    /**
     * Holds the listener from the latest unionCallPay call, and each new call overwrites it. The
     * listener removes itself from the result manager once it has handled its own request code.
     */
    private OnH5ActivityResult activityResultListener;
    /**
     * Opened by the open handler only when it needs the environment flag, so it stays null until
     * then.
     */
    private APSharedPreferences sharedPreferences;

    /**
     * Registers every bridge name in turn. Each handler here shares the trace logger created on
     * the next line, so their logs go under the H5JSApi tag.
     */
    public void registerJsApis() { //注册h5
        TraceLogger logger = LoggerFactory.getTraceLogger(); //日志输出
        logger.debug("H5JSApi", "注册wxApi");
        registerApi("wxApi", new WxApiHandler(this, logger));

        logger.debug("H5JSApi", "注册getPicFromUrl");
        registerApi("getPicFromUrl", new PicFromUrlHandler(this, logger));

        logger.debug("H5JSApi", "注册getNetwordType");
        // Converts the network type enum into a short label under netWorkState. If the activity is
        // gone, or the type matches no case, the reply is an empty object. Any exception replies
        // with the label NO.
        registerApi("getNetwordType", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用getNetwordType");
                try {
                    JSONObject jsonObject = new JSONObject();
                    Activity activity = context.getActivity();
                    if (activity != null) {
                        switch (NetworkUtils.getNetworkType()) {
                            case NETWORK_WIFI:
                                jsonObject.put("netWorkState", "WIFI");
                                break;
                            case NETWORK_NO:
                                jsonObject.put("netWorkState", "NO");
                                break;
                            case NETWORK_2G:
                                jsonObject.put("netWorkState", "2G");
                                break;
                            case NETWORK_3G:
                                jsonObject.put("netWorkState", "3G");
                                break;
                            case NETWORK_4G:
                                jsonObject.put("netWorkState", "4G");
                                break;
                            case NETWORK_UNKNOWN:
                                // Unknown types get their own label, xG, instead of being folded
                                // into NO.
                                jsonObject.put("netWorkState", "xG");
                                break;
                        }
                    }
                    logger.debug("H5JSApi", "调用getNetwordType返回:" + jsonObject.toJSONString());
                    context.sendBridgeResult(jsonObject);
                    return true;
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("netWorkState", "NO");
                    context.sendBridgeResult(jsonObject);
                    return true;
                }

            }
        });


        logger.debug("H5JSApi", "注册call");
        // Dials phoneNumber. No path sends a bridge result, so the page gets no callback. Null
        // parameters and a missing number are skipped silently.
        registerApi("call", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用call");
                try {
                    JSONObject param = event.getParam();
                    if (param == null) {
                        logger.debug("H5JSApi", "call无参数，不执行");
                        return true;
                    }
                    String phoneNumber = param.getString("phoneNumber");
                    if (phoneNumber != null) {
                        logger.debug("H5JSApi", "调用call，号码为" + phoneNumber);
                        PhoneUtils.dial(phoneNumber);
                    }
                } catch (Exception e) {
                    logger.debug("H5JSApi", "异常：调用call--" + e.toString());
                }

                return true;
            }
        });

        logger.debug("H5JSApi", "注册copyText");
        // Copies text to the clipboard through the event's activity. Like call, it never replies,
        // and a missing text does nothing.
        registerApi("copyText", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用copyText");
                try {
                    if (event.getParam() == null) {
                        logger.debug("H5JSApi", "copyText无参数，不执行");
                        return true;
                    }
                    String content = event.getParam().getString("text");
                    if (content != null) {
                        logger.debug("H5JSApi", "调用copyText，copyText为" + content);
                        AppUtils.copyToClipboard(event.getActivity(), content);
                    }
                } catch (Exception e) {
                    logger.debug("H5JSApi", "异常：调用copyText--" + e.toString());
                }
                return true;
            }
        });

        logger.debug("H5JSApi", "注册openBrowser");
        // Passes url to AppUtils.openUrl with the event's activity. No reply is sent on any path.
        registerApi("openBrowser", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用openBrowser");
                try {
                    if (event.getParam() == null) {
                        logger.debug("H5JSApi", "openBrowser无参数，不执行");
                        return true;
                    }
                    String url = event.getParam().getString("url");
                    if (url != null) {
                        logger.debug("H5JSApi", "调用openBrowser，url为" + url);
                        AppUtils.openUrl(event.getActivity(), url);
                    }
                } catch (Exception e) {
                    logger.debug("H5JSApi", "异常：调用openBrowser--" + e.toString());
                }
                return true;
            }
        });

        logger.debug("H5JSApi", "注册xyrequest");
        // Acts as a general HTTP proxy for the page. It resolves the url, takes optional headers
        // and data, adds a token header, then sends a POST or a GET. The page gets code 0 with the
        // raw response text as data, or an error envelope.
        registerApi("xyrequest", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用xyrequest");
                try {
                    // A missing parameter object throws here, and the outer catch turns that into
                    // a 1002 reply.
                    logger.debug("H5JSApi", event.getParam().toJSONString());
                    String url = ResponseJsonUtils.buildRequestUrl(event.getParam().getString("url"));
                    // Starts as an empty map so the token header can still be added when the page
                    // sends no headers.
                    Map<String, String> headers = new HashMap<>(); //请求头
                    if (event.getParam().getJSONObject("headers") != null) {
                        headers = ResponseJsonUtils.parseStringMap(event.getParam().getJSONObject("headers"));
                    }
                    JSONObject body = new JSONObject();
                    if (event.getParam().getJSONObject("data") != null) {
                        body = event.getParam().getJSONObject("data"); //请求参数
                    }
                    // isGetMethod decides the method from the type string, and everything it does
                    // not accept as GET goes out as POST. GET requests never carry the data body.
                    boolean isGet = ResponseJsonUtils.isGetMethod(event.getParam().getString("type")); //请求类型GET/POST

                    // Put in after the page's headers, so it replaces any token value the page
                    // supplied.
                    headers.put("token", AuthTokens.buildAuthToken());

                    // The request runs on the IO scheduler and the callbacks run on the main
                    // thread, which is where the bridge reply is sent.
                    if (!isGet) //POST发送
                        NetWorkService.ServiceFactory.create().postTest(url, headers, body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<ResponseBody>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        try {
                                            String res = responseBody.string();
                                            // Only the POST path feeds the response to
                                            // trackLegalRegister, which acts only on the
                                            // legal-registration URL.
                                            trackLegalRegister(event.getActivity(), url, res);
                                            logger.debug("H5JSApi", res);
                                            // Checks the response for a login-conflict condition
                                            // first; the page still receives the body afterwards.
                                            LoginManager.getInstance().handleLoginConflict(res); //处理异地登录

                                            // The body goes back unparsed as the data field of a
                                            // code 0 envelope.
                                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "成功", res));
                                        } catch (Exception e) {
                                            logger.error("H5JSApi", e.toString());
                                            // Reading or handling the body failed, so the page
                                            // gets 1002 with the exception text.
                                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", e.toString(), ""));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        logger.error("H5JSApi", t.toString());
                                        // Transport and HTTP failures are turned into the page's
                                        // error format by toErrorResponse.
                                        context.sendBridgeResult(ResponseJsonUtils.toErrorResponse(t));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    else //GET发送
                        NetWorkService.ServiceFactory.create().getTest(url, headers)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<ResponseBody>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        try {
                                            String res = responseBody.string();
                                            logger.debug("H5JSApi", res);
                                            LoginManager.getInstance().handleLoginConflict(res);
                                            // Same reply shape as POST, but with no registration
                                            // tracking.
                                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "成功", res));
                                        } catch (Exception e) {
                                            logger.error("H5JSApi", e.toString());
                                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", e.toString(), ""));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        logger.error("H5JSApi", t.toString());
                                        context.sendBridgeResult(ResponseJsonUtils.toErrorResponse(t));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                } catch (Exception e) {
                    // Failures while building the request, such as missing parameters, reply 1002,
                    // and no request is subscribed.
                    logger.error("H5JSApi", e.toString());
                    context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", e.toString(), ""));
                }
                return true;
            }
        });

        logger.debug("H5JSApi", "注册JSAPI showLoadingDialog");
        // Shows a loading dialog and replies with its id, which the page later passes to
        // hideLoadingDialog. The title defaults to 加载中 and cancelable defaults to true; for
        // example, {msg:"", cancelable:false} keeps the default title and makes the dialog
        // non-cancelable.
        registerApi("showLoadingDialog", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用showLoadingDialog");
                String title = "加载中";
                Boolean cancelable;
                JSONObject param = event.getParam();
                if (param == null) {
                    logger.debug("H5JSApi", "showLoadingDialog无参数，使用默认参数");
                    cancelable = true;
                } else {
                    String titleParam = param.getString("msg");
                    if (StringUtils.isBlank(titleParam)) {
                        logger.debug("H5JSApi", "showLoadingDialog无参数msg，使用默认值加载中");
                    } else {
                        title = titleParam;
                    }
                    // fastjson returns null for an absent key, which is why a null check follows
                    // before the value is used as a flag.
                    cancelable = param.getBoolean("cancelable");
                    if (cancelable == null) {
                        logger.debug("H5JSApi", "showLoadingDialog无参数cancelable，使用默认值true");
                        cancelable = true;
                    }

                }
                LoadingDialog loadingDialog = new LoadingDialog(event.getActivity(), title, cancelable);
                loadingDialog.show();
                JSONObject data = new JSONObject();
                // The id is the only link between this dialog and a later hide call.
                data.put("loadingDialogId", loadingDialog.getId());
                context.sendBridgeResult(data);
                return true;
            }
        });

        logger.debug("H5JSApi", "注册JSAPI hideLoadingDialog");
        // Closes the dialog whose id was returned by showLoadingDialog. It never replies, and a
        // missing id does nothing.
        registerApi("hideLoadingDialog", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用hideLoadingDialog");
                JSONObject param = event.getParam();
                if (param == null) {
                    logger.debug("H5JSApi", "hideLoadingDialog无参数，不执行");
                    return true;
                }
                String loadingDialogId = param.getString("loadingDialogId");
                if (loadingDialogId != null) {
                    logger.debug("H5JSApi", "hideLoadingDialog dialogId=" + loadingDialogId);
                    LoadingDialog.dismiss(loadingDialogId);
                } else {
                    logger.debug("H5JSApi", "hideLoadingDialog无参数loadingDialogId，不执行");
                }
                return true;
            }
        });

        logger.debug("H5JSApi", "注册JSAPI showToast");
        // Shows msg as a short toast and replies with an empty object. Null parameters or a blank
        // msg return false with no reply.
        registerApi("showToast", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                logger.debug("H5JSApi", "调用showToast");
                JSONObject param = event.getParam();
                if (param == null) {
                    logger.debug("H5JSApi", "showToast无参数，无法显示");
                    return false;
                }
                String msg = param.getString("msg");
                if (StringUtils.isBlank(msg)) {
                    logger.debug("H5JSApi", "showToast无参数content，无法显示");
                    return false;
                }
                ToastUtils2.showShort(msg);
                // The empty object only signals completion to the page.
                context.sendBridgeResult(new JSONObject());
                return true;
            }
        });

        logger.debug("H5JSApi", "注册JSAPI setItem");
        // Stores a string under key through SpUtils. A missing value is stored as an empty string,
        // a missing key stores nothing, and no reply is sent.
        registerApi("setItem", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                JSONObject param = event.getParam();
                if (param == null) {
                    logger.debug("H5JSApi", "无参数");
                    return false;
                }
                if (param.getString("key") == null) {
                    return false;
                }
                String key = param.getString("key");
                String value;
                if (param.getString("value") != null && !key.equals("")) {
                    value = param.getString("value");
                } else {
                    value = "";
                }
                SpUtils.getInstance().putString(key, value);
                return false;
            }
        });


        logger.debug("H5JSApi", "注册JSAPI getItem");
        // Reads the string stored under key and replies with an object that uses the same key. For
        // example, key city gives {city: storedValue}. A missing key looks up the empty key.
        registerApi("getItem", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                JSONObject param = event.getParam();
                if (param == null) {
                    logger.debug("H5JSApi", "无参数");
                    return false;
                }
                String key;
                if (param.getString("key") != null) {
                    key = param.getString("key");
                } else {
                    key = "";
                }
                String value = SpUtils.getInstance().getString(key);

                JSONObject result = new JSONObject();
                result.put(key, value);
                context.sendBridgeResult(result);
                return false;
            }
        });


        logger.debug("H5JSApi", "注册JSAPI openMap");
        // Shows a bottom sheet that offers two navigation apps for destination and the
        // coordinates. Each choice starts navigation and dismisses the sheet, and cancel only
        // dismisses it. The page gets a reply only when an exception occurs.
        registerApi("openMap", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                String destination;
                Double longitude;
                Double latitude;
                BottomSheetDialog dialog;
                try {
                    JSONObject param = event.getParam();
                    if (param == null) {
                        logger.debug("H5JSApi", "无参数");
                        return false;
                    }
                    // All three values are first checked as strings. getDouble then parses them,
                    // so a coordinate that is not a number throws and is reported through the
                    // exception reply.
                    if (param.getString("destination") != null && param.getString("longitude") != null && param.getString("latitude") != null) {
                        destination = param.getString("destination");
                        longitude = param.getDouble("longitude");
                        latitude = param.getDouble("latitude");
                    } else {
                        logger.debug("H5JSApi", "参数不完整");
                        return false;
                    }

                    // dialog, destination and the coordinates are assigned once, so the click
                    // listeners below can capture them.
                    dialog = new BottomSheetDialog(event.getActivity(), R.style.BottomSheetDialog);
                    View navigation = event.getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
                    dialog.setContentView(navigation);
                    navigation.findViewById(R.id.gaode).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.navigateAmap(event.getActivity(), latitude, longitude, destination);
                            dialog.dismiss();
                        }
                    });
                    navigation.findViewById(R.id.baidu).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.navigateBaiduMap(event.getActivity(), latitude, longitude, destination);
                            dialog.dismiss();
                        }
                    });
                    navigation.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    context.sendBridgeResult("exception", e.toString());
                }
                return false;
            }
        });

        logger.debug("H5JSApi", "注册JSAPI open");
        // Opens another page. Relative urls are joined to the API base. fullScreen windows go to a
        // separate activity with the url as an extra, and other urls open in the H5 container with
        // an optional title and passData bundle. This handler never sends a bridge reply.
        registerApi("open", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                try {
                    JSONObject param = event.getParam();
                    Bundle bundle = new Bundle();

                    if (param == null) {
                        logger.debug("H5JSApi", "无参数");
                        return false;
                    }
                    if (param.getString("url") == null) {
                        logger.debug("H5JSApi", "缺少参数");
                        return false;
                    }

                    // A title sets rt to false and dt to the title in the bundle given to the
                    // launcher.
                    if (event.getParam().getString("title") != null) {//标题
                        bundle.putBoolean("rt", false);
                        bundle.putString("dt", event.getParam().getString("title"));
                    }
                    if (event.getParam().getJSONObject("passData") != null) {//传递的参数data
                        bundle.putString("passData", event.getParam().getJSONObject("passData").toJSONString());
                    }
                    String url;
                    // Both http and https prefixes count as absolute, and anything else goes
                    // through ApiUrls.joinUrls.
                    if (!param.getString("url").startsWith("http")) {
                        url = ApiUrls.joinUrls(param.getString("url"));
                    } else {
                        url = param.getString("url");
                    }

                    // The fullScreen path passes only the url, so title and passData are not used
                    // there.
                    if (TextUtils.equals(param.getString("windowType"), "fullScreen")) {
                        Intent intent = new Intent(event.getActivity(), SwitchCityActivity.class);
                        intent.putExtra("h5Url", url);
                        event.getActivity().startActivity(intent);
                    } else {
                        // One fixed page url depends on the environment: unless the flag stored
                        // under online reads online, the bundled local page opens instead.
                        if (TextUtils.equals(url, "https://enroll.portal.example/sga/sgah5/enrollStudent/#/")) {
                            sharedPreferences = SharedPreferencesManager.getInstance(MyApplication.getAppContext(),
                                    "online");
                            String environment = sharedPreferences.getString("online", "");
                            // 非线上环境时打开本地页面
                            if (!"online".equals(environment) || TextUtils.isEmpty(environment)) {
                                // The local page opens without the bundle.
                                H5Launcher.openUrl("file:///android_asset/h5/index.html");
                            } else {
                                H5Launcher.openUrlWithBundle(url, bundle);
                            }
                        } else {
                            H5Launcher.openUrlWithBundle(url, bundle);
                        }

                    }

                    // The null check guards the unboxing in the next condition. Closing happens
                    // after the new page has been launched, whichever branch ran.
                    if (event.getParam().getBoolean("closeCurrentWindow") != null) {
                        if (event.getParam().getBoolean("closeCurrentWindow")) {
                            event.getH5page().exitPage();
                        }
                    }
                } catch (Exception e) {
                    logger.error("H5JSApi", "open Error" + e.toString());
                }
                return false;
            }
        });


        // Without coarse location permission, it asks for both location permissions and returns
        // false without replying. Once permission is granted, a LocationCallback receives the
        // empty JSON object and the context, and it sends the reply when a location arrives.
        registerApi("getSgaLocation", (event, context) -> {
            if (ContextCompat.checkSelfPermission(event.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(event.getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
            } else {
                JSONObject sgaLocation = new JSONObject();
                LBSLocationManagerProxy.getInstance().requestLocationUpdates(event.getActivity(), new LocationCallback(this, sgaLocation, context));
                return true;
            }
            return false;
        });

        // Replies with the MAC constant, the current session value and a newly built token. This
        // is the same kind of token that xyrequest adds to its headers.
        registerApi("getSgaHeaders", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                JSONObject headers = new JSONObject();
                String mac = GalveNexZhengWuConstant.MAC;
                String sgasession = LoginSession.getSession().getSgasession();
                String token = AuthTokens.buildAuthToken();
                headers.put("mac", mac);
                headers.put("sgasession", sgasession);
                headers.put("token", token);
                context.sendBridgeResult(headers);
                return false;
            }
        });
        //版本更新
        registerApi("update", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                // Hands the current activity to the home screen's update check and sends no reply.
                HomeActivity.checkUpdate(event.getActivity());
                return false;
            }
        });
        //获取应用信息 appId appName version build platform brand os
        registerApi("getAppInfo", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                // Collects the package id, app name, version name, version code, device brand and
                // OS release. If the package lookup fails, the reply still carries appId and
                // appName.
                JSONObject data = new JSONObject();
                Activity activity = event.getActivity();
                PackageManager packageManager = activity.getPackageManager();
                data.put("appId", event.getActivity().getPackageName());
                data.put("appName", activity.getString(R.string.app_name));
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                    data.put("version", packageInfo.versionName);
                    data.put("build", packageInfo.versionCode);
                    data.put("platform", "android");
                    data.put("brand", Build.BRAND);
                    data.put("os", Build.VERSION.RELEASE);
                    AppLogger.error(data.toJSONString());
                    context.sendBridgeResult(data);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    AppLogger.error(e.toString());
                    context.sendBridgeResult(data);
                }
                return false;
            }
        });

        //H5实名认证
        registerApi("faceRecoginition", (event, context) -> {
            // Only a logged-in user whose login type is not LEGAL can verify, and the verifier
            // uses the name and ID number from the session. Everyone else gets code 1 with an
            // empty userInfo straight away.
            JSONObject jsonObject = new JSONObject();
            if (LoginSession.getSession().isLoginSuccess() && (LoginSession.getSession().getLoginType() != LoginSession.LoginType.LEGAL)) {
                FaceVerifier faceVerify = new FaceVerifier(event.getActivity(), LoginSession.getSession().getName(), LoginSession.getSession().getIDCard());
                // FaceVerifyCallback sends the reply later, after verification has finished.
                faceVerify.setListener(new FaceVerifyCallback(this, jsonObject, context));
                faceVerify.startVerification(true);
                return true;
            } else {
                jsonObject.put("code", "1");
                jsonObject.put("error", "需要登录使用");
                jsonObject.put("userInfo", "");
                context.sendBridgeResult(jsonObject);
                return false;
            }
        });

        /**
         * 更新用户信息
         */
        AppLogger.debug("注册updateUserInfo");
        registerApi("updateUserInfo", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                AppLogger.debug("调用updateUserInfo");
                JSONObject param = event.getParam();
                // Merges the page's userInfo into the session's user-info map. If the merge
                // throws, the object is instead stored as userInfo in the raw login data. No reply
                // is sent.
                JSONObject jsonObject = param.getJSONObject("userInfo");
                try {
                    LoginSession.getSession().getUserInfo().putAll(jsonObject);
                } catch (Exception e) {
                    LoginSession.getSession().getLoginOriginData().put("userInfo", jsonObject);
                }
                return false;
            }
        });

        /**
         * 更新密码
         */
        AppLogger.debug("注册updatePassword");
        registerApi("updatePassword", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                AppLogger.debug("调用updatePassword");
                JSONObject param = event.getParam();
                String userName = param.getString("userName");
                String passWord = param.getString("passWord");
                // Overwrites the saved password only when the saved account name equals userName,
                // so a change made for another account leaves the local credentials as they are.
                // No reply is sent.
                if (new EncryptedConfigFile(LoginActivity.accountNameKey).read().equals(userName)) {
                    new EncryptedConfigFile(LoginActivity.accountInfoKey).write(passWord);
                }
                return false;
            }
        });

        /**
         * 人脸识别，使用H5传入的姓名和身份证号
         */
        AppLogger.debug("注册multiFaceRecoginition");
        registerApi("multiFaceRecoginition", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                AppLogger.debug("调用multiFaceRecoginition");
                //参数  realName  idCardNum
                String realName = event.getParam().getString("realName");
                String idCardNum = event.getParam().getString("idCardNum");
                JSONObject jsonObject = new JSONObject();
                // Verifies against the name and ID number the page sends, not the session's, and
                // switches the verifier to its recognition API. All three outcomes reply through
                // one JSON object: code 1 with the message, or code 0 with the result object under
                // error.
                FaceVerifier faceVerify = new FaceVerifier(event.getActivity(), realName, idCardNum);
                faceVerify.setUseRecognitionApi(true);
                faceVerify.setListener(new FaceVerifier.FaceVerifyListener() {
                    @Override
                    public void onDetectFailed(String msg) {
                        // 活体检测未通过
                        AppLogger.debug("notLive");
                        jsonObject.put("code", "1");
                        jsonObject.put("error", msg);
                        context.sendBridgeResult(jsonObject);

                    }

                    @Override
                    public void onVerifyFailed(String msg) {
                        AppLogger.debug("faceFailed");
                        jsonObject.put("code", "1");
                        jsonObject.put("error", msg);
                        context.sendBridgeResult(jsonObject);
                    }

                    @Override
                    public void onVerifySuccess(JSONObject res) {
                        //校验成功
                        AppLogger.debug("json");
                        jsonObject.put("code", "0");
                        jsonObject.put("error", res);
                        context.sendBridgeResult(jsonObject);

                    }
                }).startVerification(true);

                // Returns at once; the reply comes from the listener.
                return true;
            }
        });

        AppLogger.debug("注册openThirdApp");
        registerApi("openThirdApp", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                JSONObject jsonObject = new JSONObject();

                try {
                    String urlScheme = event.getParam().getString("urlScheme");
                    // isOpen is 0 when openUrlOrMarket reports success and 1 when it reports
                    // failure. It is 2, with the exception text, when the call throws.
                    if (AppStoreUtils.openUrlOrMarket(event.getParam().getString("appPkg"), urlScheme)) {
                        jsonObject.put("isOpen", "0");
                    } else {
                        jsonObject.put("isOpen", "1");
                    }
                } catch (Exception e) {
                    jsonObject.put("isOpen", "2");
                    jsonObject.put("error", e.toString());
                }
                context.sendBridgeResult(jsonObject);
                return false;
            }
        });

        /**
         * 下载图片并保存到图库
         */
        registerApi("downloadImmovablesPic", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                // The RPC call blocks, so the whole job runs on the shared thread pool and replies
                // from that thread.
                ThreadPoolManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Used when the page sends no zzh.
                            int zzh = 11111111;
                            if (event.getParam().getInteger("zzh") != null) {
                                zzh = event.getParam().getInteger("zzh");
                            }

                            CommonReq request = new CommonReq();
                            JSONObject reqParams = new JSONObject();
                            reqParams.put("zzh", zzh);
                            // The RPC expects its parameters nested under data in the request
                            // body.
                            request._requestBody.put("data", reqParams);
                            JSONObject body = RpcQueryApi.RpcProxyFactory.create().queryDzzzInfo(request);
                            AppLogger.debug(body.toJSONString());

                            // 提取并保存图片
                            String fileContent = body.getJSONObject("data").getString("fileContent");
                            String fullPath = StorageUtil.getInstance().getPicturePath(null);

                            if (fullPath == null || fullPath.isEmpty()) {
                                context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "路径获取失败", ""));
                                return;
                            }
                            boolean saved = FileUploadPlugin.saveBase64ToFile(fileContent, fullPath);

                            // 返回结果
                            if (saved) {
                                // After a successful write the file is added to the gallery, and
                                // only then is the success reply sent.
                                MediaUtils.insertToGallery(event.getActivity(), fullPath);
                                context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "成功", ""));
                            } else {
                                context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "文件转换失败", ""));
                            }
                        } catch (RpcException e) {
                            // Only RpcException and RuntimeException are caught, and both reply
                            // 1002 with the exception text.
                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", e.toString(), ""));
                            e.getCode();
                            AppLogger.debug(e.toString());

                        } catch (RuntimeException e) {
                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", e.toString(), ""));
                            AppLogger.debug(e.toString());
                        }

                    }
                });

                return true;
            }
        });


        /**
         * 保存base64到图册
         */
        registerApi("xySavePic", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                try {
                    // Writes the page's base64 data to a new picture path and adds the file to the
                    // gallery. A missing base64 or path replies 1002.
                    if (event.getParam().getString("base64") == null) {

                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "获取base64失败", ""));
                        return true;
                    }
                    String base64 = event.getParam().getString("base64");

                    String fullPath = StorageUtil.getInstance().getPicturePath(null);
                    if (fullPath == null || fullPath.isEmpty()) {
                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "路径获取失败", ""));
                        return true;
                    }
                    boolean saved = FileUploadPlugin.saveBase64ToFile(base64, fullPath);

                    // 返回结果
                    if (saved) {
                        MediaUtils.insertToGallery(event.getActivity(), fullPath);
                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "成功", ""));

                    }
                } catch (RpcException e) {
                    context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", e.toString(), ""));
                    e.getCode();
                    AppLogger.debug(e.toString());

                }
                return true;
            }
        });


        //处理H5端传来的RPC请求
        registerApi("xyrequestRpc", new ActionHandlerPlugin.ApiHandler() {
            // Forwards an RPC-style request. operationType becomes the X-Request-Url header, and
            // the _requestBody of the first requestData element becomes the POST body. The
            // response is parsed as JSON and sent back as it is.
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                AppLogger.debug("调用xyGFRequest");
                try {
                    JSONObject param = event.getParam(); // h5传来的参数
                    AppLogger.debugPair("xyGFRequest event.getParam() ", param.toJSONString());

                    // 解析RPC请求参数
                    String operationType = param.getString("operationType");
                    AppLogger.debugPair("xyGFRequest urlCode ", operationType);

                    Map<String, String> headers = new HashMap<>(); //请求头
                    if (param.getJSONObject("headers") != null) {
                        headers = ResponseJsonUtils.parseStringMap(param.getJSONObject("headers"));
                    }

                    // 构造请求体
                    JSONArray reqDataArray = param.getJSONArray("requestData");

                    AppLogger.debug("xyGFRequest requestData " + reqDataArray.toJSONString());

                    // Stays null when requestData is empty, and it is posted that way.
                    JSONObject _requestBody = null;
                    if (reqDataArray.size() > 0) {
                        JSONObject reqDataObj = (JSONObject) reqDataArray.get(0);

                        AppLogger.debug("xyGFRequest requestBody " + reqDataObj.toJSONString());

                        _requestBody = reqDataObj.getJSONObject("_requestBody");

                        AppLogger.debug("xyGFRequest _requestBody " + _requestBody.toJSONString());
                    }

                    // 将操作类型加入请求头
                    headers.put("X-Request-Url", operationType);

                    AppLogger.debugPair("xyGFRequest headers ", String.valueOf(param.getJSONObject("headers")));

                    // 发送请求
                    HttpRequestManager.getInstance().postRequest(headers, _requestBody, new HttpRequestManager.ResponseCallback() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            try {
                                String resp = body.string();

                                AppLogger.debugPair("xyGFRequest body.string() ", resp);

                                // 处理登录冲突
                                LoginManager.getInstance().handleLoginConflict(resp);
                                // 返回H5格式结果
                                context.sendBridgeResult(JSON.parseObject(resp));
                            } catch (Exception e) {
                                AppLogger.errorPair("xyGFRequest Exception", e.toString());
                                context.sendBridgeResult(ResponseJsonUtils.buildErrorJson("1002", e.toString()));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            AppLogger.errorPair("xyGFRequest Throwable", t.toString());
                            context.sendBridgeResult(ResponseJsonUtils.toErrorJson(t));
                        }
                    });

                } catch (Exception e) {
                    AppLogger.errorPair("xyGFRequest Exception2", e.toString());
                    context.sendBridgeResult(ResponseJsonUtils.buildErrorJson("3002", e.getMessage()));
                }
                return true;
            }
        });


        logger.debug("H5JSApi", "注册unionCallPay");
        registerApi("unionCallPay", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                // The one-element array lets the lambda refer to itself, so it can unregister when
                // its result arrives.
                final OnH5ActivityResult[] holder = new OnH5ActivityResult[1];
                holder[0] = (requestCode, resultCode, data) -> {
                    // Results with other request codes are ignored and leave the listener
                    // registered.
                    if (requestCode == 1001) {
                        H5ActivityResultManager.getInstance().remove(holder[0]);
                        if (resultCode == Activity.RESULT_OK) {
                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "成功", ""));
                        } else {
                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1001", "支付失败", ""));
                        }

                    }
                };
                activityResultListener = holder[0];
                // Registered before payment starts, so a listener is already in place when the
                // activity result comes back.
                H5ActivityResultManager.getInstance().put(activityResultListener);

                logger.debug("H5JSApi", "调用unionCallPay");
                // UnionPayBridge starts the payment; the reply comes through the listener above.
                UnionPayBridge.unionCallPay(event, context, logger);
                return true;
            }
        });

        /**
         * 登录
         */
        registerApi("loginByH5", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                AppLogger.debug("loginByH5");

                // name, password and loginType are all required, and a missing one replies 3002 at
                // once.
                if (event.getParam().getString("name") == null || event.getParam().getString("password") == null || event.getParam().getString("loginType") == null) {
                    context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("3002", "参数不能为空", ""));
                    return false;
                }

                String name = event.getParam().getString("name");
                String password = event.getParam().getString("password");
                String loginType = event.getParam().getString("loginType");
                // 登录
                if (loginType.equals("nature")) {
                    LoginManager.getInstance().loginNature(name, password, new LoginManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "登录成功", ""));
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            //跳转到确认信息页面
                            if ("SGACU090".equalsIgnoreCase(errorCode)) {
                                LoginManager.startConfirmActivity(event.getActivity(), true, name);
                            }

                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1001", errorMsg, ""));
                        }
                    });
                } else if (loginType.equals("legal")) {
                    LoginManager.getInstance().loginLegal(name, password, new LoginManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "登录成功", ""));
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            //跳转到确认信息页面
                            if ("SGACU090".equalsIgnoreCase(errorCode)) {
                                // Same as the nature flow, but false is passed to the confirmation
                                // screen.
                                LoginManager.startConfirmActivity(event.getActivity(), false, name);
                            }
                            context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1001", errorMsg, ""));
                        }
                    });
                }


                return true;
            }
        });


        /**
         * 登录
         */
        registerApi("loginByPhone", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                AppLogger.debug("loginByPhone");

                // phone and verifyCode are both required, and a missing one replies 3002 at once.
                if (event.getParam().getString("phone") == null || event.getParam().getString("verifyCode") == null) {
                    context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("3002", "参数不能为空", ""));
                    return false;
                }
                String phone = event.getParam().getString("phone");
                String verifyCode = event.getParam().getString("verifyCode");

                try {
                    Map<String, String> headers = new HashMap<>();
                    // The phone and code are sent as request headers, not in a body.
                    headers.put("mobiles", phone);
                    headers.put("verifyCode", verifyCode);
                    NetWorkService.ServiceFactory.create().tempLogin(headers)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe(new Observer<JSONObject>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(JSONObject res) {
                                    if (res == null) {

                                        AppLogger.debug("网络请求 验证码登录 object is null ");
                                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("3002", "参数不能为空", ""));
                                        return;
                                    }
                                    CommonResponseModel responseModel = JSON.parseObject(res.toJSONString(), CommonResponseModel.class);
                                    if (responseModel == null) {
                                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("3002", "网络请求 验证码登录 解析失败" + res.toJSONString(), ""));
                                        AppLogger.debug("网络请求 验证码登录 解析失败 " + res.toJSONString());
                                        return;
                                    }
                                    String respCode = responseModel.respCode;
                                    // Any empty or different respCode replies 3002, with the whole
                                    // response text as the message.
                                    if (TextUtils.isEmpty(respCode) || !respCode.equalsIgnoreCase("00000000")) {
                                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("3002", res.toJSONString(), ""));
                                        AppLogger.debug("网络请求 验证码登录 失败 " + res.toJSONString());
                                        return;
                                    }
                                    try {
                                        // Saves the session with type nature, the phone and an
                                        // empty string.
                                        LoginManager.getInstance().saveLoginSession(responseModel, "nature", phone, "");
                                        // When the parsed loginFlag level is above 1, the page is
                                        // sent h5PageReload before the success reply, which
                                        // carries the built login info.
                                        if (LoginChecker.getInstance().parseLoginLevel(LoginSession.getSession().getProperty("loginFlag")) > 1) {
                                            event.getH5page().sendEvent("h5PageReload", new JSONObject());
                                        }
                                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "成功", LoginManager.getInstance().buildLoginInfo(LoginSession.getSession()).toJSONString()));
                                    } catch (Exception e) {
                                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("3002", e.toString(), ""));
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("3002", t.toString(), ""));
                                    AppLogger.debug("验证码登录 onError " + t.toString());

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                    // Errors while building the request are only logged; the page gets no reply.
                    AppLogger.error("网络请求 验证码登录 失败Exception " + e.toString());
                }


                return true;
            }
        });


        /**
         * 保存base64文件，可直接分享或预览
         */
        registerApi("xySaveFileByBase64", new ActionHandlerPlugin.ApiHandler() {
            @Override
            public boolean handle(H5Event event, H5BridgeContext context) {
                try {
                    String fileName = event.getParam().getString("fileName");
                    // The name must be a single path segment so the file stays in the storage
                    // folder. For example, ../x and a/b are refused with 1002, while report.pdf is
                    // accepted.
                    if (TextUtils.isEmpty(fileName) || !isPlainFileName(fileName)) {
                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "获取文件名称失败", ""));
                        return true;
                    }

                    String base64 = event.getParam().getString("base64");
                    if (TextUtils.isEmpty(base64)) {
                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "获取base64失败", ""));
                        return true;
                    }

                    String fullPath = StorageUtil.getInstance().getFilePath(fileName);
                    if (TextUtils.isEmpty(fullPath)) {
                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "路径获取失败", ""));
                        return true;
                    }
                    // Each early return above replies 1002 with its own message, and no file is
                    // left behind before this write.
                    boolean saved = FileUploadPlugin.saveBase64ToFile(base64, fullPath);
                    if (!saved) {
                        context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "文件转换失败", ""));
                        return true;
                    }

                    // Direct share takes priority. When it is set, preview is not checked, and a
                    // successful share sends no reply. Only a missing file or URI replies, with
                    // 1002.
                    boolean isDirectShare = false;
                    boolean isPreview = false;
                    try {
                        isDirectShare = event.getParam().getBooleanValue("isDirectShare");
                        File sourceFile = new File(fullPath);
                        if (isDirectShare) {
                            Uri uri = ShareFileUri.getUri(event.getActivity(), null, sourceFile);
                            if (sourceFile.exists() && uri != null) {
                                NativeShare.Builder builder = new NativeShare.Builder(event.getActivity());
                                // The wildcard type lets any share target accept the file whatever
                                // its format.
                                builder.setType("*/*");
                                builder.setUri(uri);
                                builder.setTitle("分享文件");
                                NativeShare nativeShare = builder.build();
                                nativeShare.share();
                            } else {
                                context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", "请确认文件是否存在", ""));
                            }
                            return true;
                        }
                        // Preview opens the preview screen with the name and path, then continues
                        // to the success reply.
                        isPreview = event.getParam().getBooleanValue("isPreview");
                        if (isPreview) {
                            Intent intent = new Intent(event.getActivity(), FilePreviewActivity.class);
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("fileUrl", fullPath);
                            event.getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Share and preview failures are only logged. The success reply still
                        // follows because the file has already been written.
                        AppLogger.logErrorWithCause("H5JSApi", e);
                    }
                    // The data field returns the saved path so the page can refer to the file
                    // later.
                    context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("0", "成功", fullPath));
                } catch (RpcException e) {
                    context.sendBridgeResult(ResponseJsonUtils.buildResponseJson("1002", e.toString(), ""));
                    e.getCode();
                    AppLogger.logErrorWithCause("H5JSApi", e);
                }

                return true;
            }
        });
    }

    /**
     * 注册JSAPI
     */
    public void registerApi(String name, ActionHandlerPlugin.ApiHandler apiHandler) {
        // Null names or handlers are ignored without any error.
        if (name == null || apiHandler == null) return;
        // Looks up the container's H5 service on every call, then registers a new plugin that
        // binds the name to the handler.
        H5Service h5Service = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        ActionHandlerPlugin plugin = new ActionHandlerPlugin(name, apiHandler);
        h5Service.getPluginManager().register(plugin);

        LoggerFactory.getTraceLogger().debug("H5JSApi", "register api: " + name);
    }

    // 文件名只能是单个名称，不能包含目录
    private static boolean isPlainFileName(String name) {
        // Rejects . and .., any forward slash, and an embedded NUL. For example, report.pdf passes
        // while ../a and a/b fail; backslashes are not checked.
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\0') < 0;
    }

    // 记录法人登录注册
    private void trackLegalRegister(Activity activity, String url, String response) {
        // Parses the response only when the url contains the legal-registration path, and a
        // success respCode records a legalReg event. Parse errors are logged here so the xyrequest
        // reply still goes out.
        try {
            String respCode = "";
            if (url.contains("/sga/user/legalPerReg/")) {
                JSONObject jsonObject = JSON.parseObject(response);
                respCode = jsonObject.getString("respCode");
                if (TextUtils.equals(respCode, "00000000")) {
                    TrackDataAPI.getInstance().track(activity, "legalReg");
                }
            }
        } catch (Exception e) {
            AppLogger.errorPairWithCause("registerTrack", e.getMessage(), e);
        }
    }
}
