/*
 * Shows a bottom-anchored sheet of share targets built from a JSON extra, and sends the chosen one
 * to the framework ShareService, to WeChat as a mini-program request, to the server as a
 * collection call, or back to the caller as a desktop-shortcut result. onCreate parses the
 * "shareJson" extra into fields, initData turns the comma-separated shareType ids into grid items,
 * and the click listener installed by init routes by the tapped item's title text. Most outcomes
 * end in finishWithResult, which returns result code 300 with a statusCode and msg extra. Share
 * results arrive through ShareResultListener or a sticky WXEntryEvent on the EventBus, and
 * itemClicked makes onResume close the sheet once the user comes back.
 */
package com.galvenex.xyzw.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.service.ShareService;
import com.mpaas.framework.adapter.api.MPFramework;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.adapter.ShareAdapter;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.model.IconTitleModel;
import com.galvenex.xyzw.model.WXEntryEvent;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.ItemClickListener;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.custom.gridpager.GridPagerView;
import com.zalvelix.common.utils.BitmapUtils;
import com.zalvelix.common.utils.SpUtils;
import com.zalvelix.common.utils.StatusBarUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareActivity extends BaseActivity {
    @BindView(R.id.gp_share)
    GridPagerView gpShare;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Fetched from MPFramework in initShareService; null until onCreate reaches that step, so the
     * share methods rely on onCreate having completed.
     */
    private ShareService shareService;

    /**
     * PNG bytes of the launcher icon, built once in initDefaultThumb; the fallback thumbnail for
     * mini-program shares and the default_icon extra for service shares.
     */
    private byte[] defaultThumb;

    /**
     * Grid entries in display order; positions from the adapter's click listener index into this
     * list, so it must stay the same list handed to gpShare in init.
     */
    private final ArrayList<IconTitleModel> shareItems = new ArrayList<>();
    private ShareAdapter adapter;
    @BindView(R.id.tv_share_cancel)
    TextView tvShareCancel;
    /**
     * Read by onResume; the click handler shows when it is set and cleared.
     */
    private boolean itemClicked = false;
    private ShareResultListener shareListener;
    /**
     * Comma-separated ids from the "shareType" key, e.g. "0,2" shows WeChat and Collect; initData
     * splits it into shareTypes.
     */
    private String shareTypeIds;
    private String[] shareTypes;
    private String shareTitle;
    private String shareDescription;
    private String shareImage;
    private String shareUrl;
    /**
     * These collect fields come from the collectInfo_* keys, may be null, and are sent as the
     * connection* parameters in addCollection.
     */
    private String collectDate;
    private String collectName;
    private String collectType;
    private String collectUrl;
    /**
     * Selects the content kind: "0" text, "1" image and "2" url in buildShareContent, while "6"
     * sends WeChat shares down the mini-program path; the JSON value replaces this default and may
     * be null.
     */
    private String shareInfoType = "0";
    /**
     * Mini-program fields; miniCoverImage may hold either an HTTP URL or Base64 image data, which
     * loadThumbnail tells apart by prefix.
     */
    private String miniProgramId = "";
    private String miniProgramPath = "";
    private String miniCoverImage;

    /**
     * Creates no shortcut itself: it finishes with status 400 when the "CreateLnkIfReminders"
     * preference is true or unset (default true), else 401.
     */
    private void addDesktopShortcut(){
        if(SpUtils.getInstance().getBoolean("CreateLnkIfReminders", true)) {
            finishWithResult(400, null);
        }else{
            finishWithResult(401, null);
        }
    }

    /**
     * Prefix followed by the current epoch milliseconds, e.g. at 1234 ms "miniProgram" gives
     * "miniProgram1234"; a null prefix yields the bare number.
     */
    private String generateTransactionId(String prefix) {
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    /**
     * Maps shareInfoType to a content type: "0" text with link and images cleared, "1" image and
     * "2" url with image and link filled; any other value, such as null or "6", leaves the type
     * unset but still sets title and text.
     */
    private ShareContent buildShareContent() {
        ShareContent shareContent = new ShareContent();
        // 文本，图片，链接 3个类型分别对应 shareContentType 0，1，2
        int numShareContentType = -1;
        // Switching on a null String would throw, so null becomes "" which matches no case and
        // leaves -1.
        switch (shareInfoType == null ? "" : shareInfoType) {
            case "0":
                numShareContentType = 0;
                break;
            case "1":
                numShareContentType = 1;
                break;
            case "2":
                numShareContentType = 2;
                break;
        }

        switch (numShareContentType){
            case 0:
                shareContent.setUrl(null);
                shareContent.setImage(null);
                shareContent.setImgUrl(null);
                shareContent.setContentType("text");
                break;
            case 1:
                shareContent.setContentType("image");
                fillImageAndUrl(shareContent);
                break;
            case 2:
                shareContent.setContentType("url");
                fillImageAndUrl(shareContent);
                break;
        }
        shareContent.setContent(getShareContentText());
        shareContent.setTitle(getShareTitle());
        return shareContent;
    }


    /**
     * A null or empty description falls back to a fixed placeholder, as the title does below, so
     * neither goes out empty.
     */
    private String getShareContentText() {
        return TextUtils.isEmpty(shareDescription)
                ? "ixy share content"
                : shareDescription;
    }

    private String getShareTitle() {
        return TextUtils.isEmpty(shareTitle)
                ? "ixy share title"
                : shareTitle;
    }

    /**
     * An empty shareUrl falls back to the base API URL; otherwise the path is passed through
     * ApiUrls.joinUrls.
     */
    private String getShareUrl(){
        return TextUtils.isEmpty(shareUrl)
                ? ApiUrls.getBaseUrl()
                : ApiUrls.joinUrls(shareUrl);
    }

    /**
     * Delivers mini-program thumbnail bytes through the callback: an empty miniCoverImage reports
     * failure, a value without the HTTP prefix is Base64-decoded here, and an HTTP value is handed
     * to BitmapUtils.compressUrlToBytes with a 64 * 1024 = 65536 byte size argument.
     */
    private void loadThumbnail(BitmapUtils.BytesCallback callback) {
        try {
            if(TextUtils.isEmpty(miniCoverImage)){
                callback.onFailure();
                return;
            }
            if(!miniCoverImage.startsWith(GalveNexZhengWuConstant.HTTP_STRING)){
                callback.onSuccess(Base64.decode(miniCoverImage, Base64.DEFAULT));
            }
        }catch (Exception ex){
            AppLogger.logError("分享 getThumb", ex);
            callback.onFailure();
        }
        // Sits outside the try and runs only for HTTP values; the empty case has already returned.
        if(miniCoverImage.startsWith(GalveNexZhengWuConstant.HTTP_STRING)) {
            BitmapUtils.compressUrlToBytes(miniCoverImage, 64 * 1024, new BitmapUtils.BytesCallback() {
                @Override
                public void onSuccess(byte[] thumb) {
                    callback.onSuccess(thumb);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * With a live session the collection request goes out at once; otherwise the session is logged
     * out and LoginActivity starts with request code 1000, and onActivityResult sends the request
     * if login succeeded.
     */
    private void collectWithLogin(){
        LoginSession loginSession = LoginSession.getSession();
        if (loginSession.isLoginSuccess()) {
            addCollection(loginSession.getSgasession());
        } else {
            LoginSession.getSession().logout();
            Intent intent = new Intent(ShareActivity.this, LoginActivity.class);
            startActivityForResult(intent, 1000, null);
        }
    }

    /**
     * Pager of 5 columns by 2 rows, so up to 10 items fit on one page.
     */
    private void initAdapter() {
        adapter = new ShareAdapter(this);
        gpShare.setGridViewAdapter(adapter);
        gpShare.setPageColumns(5);
        gpShare.setPageRows(2);
    }
    /**
     * Maps share-service results to activity results: failure becomes status 302 with the
     * listener's message, success becomes 301.
     */
    private void initShareListener() {
        shareListener = new ShareResultListener(new ShareResultListener.ShareCallback() {
            @Override
            public void onFailed(int code, String msg) {
                finishWithResult(302, msg);
            }

            @Override
            public void onSuccess() {
                finishWithResult(301, "分享成功");
            }
        });
    }

    /**
     * Looks up ShareService in the MPFramework registry by its class name.
     */
    private void initShareService() {
        shareService = ((ShareService) MPFramework.getExternalService(ShareService.class.getName()));
    }

    /**
     * Computed once in onCreate so the mini-program fallback and putDefaultIcon reuse the same
     * bytes.
     */
    private void initDefaultThumb(){
        defaultThumb = BitmapUtils.drawableToBytes(getResources().getDrawable(R.mipmap.ic_launcher), 10, Bitmap.CompressFormat.PNG);
    }

    /**
     * Common exit for share, collect, cancel and shortcut paths: the activity result code is 300
     * each time, and the outcome rides in the statusCode extra (301 success, 302 failure, 303 user
     * cancel, 400 or 401 shortcut) with msg as text.
     */
    private void finishWithResult(int statusCode, String msg){
        Intent intent = new Intent();
        intent.putExtra("statusCode", statusCode);
        intent.putExtra("msg", msg);
        setResult(300, intent);
        finish();
    }
    /**
     * 素材中 default_icon 字段缺失或不是 byte[] 时，填入默认图标
     *
     * @param shareContent 分享内容
     */
    private void putDefaultIcon(ShareContent shareContent) {
        // A null extra map is replaced by a new one and set back below, so the icon is stored
        // either way.
        HashMap<String, Object> extraInfo = shareContent.getExtraInfo();
        if(extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        if(extraInfo.get("default_icon") == null || !(extraInfo.get("default_icon") instanceof byte[])) {
            extraInfo.put("default_icon", defaultThumb);
        }
        shareContent.setExtraInfo(extraInfo);
    }

    /**
     * Image and url content both carry a link; with no shareImage the launcher icon bytes go in
     * via setImage, otherwise only the joined image URL is set, never both.
     */
    private void fillImageAndUrl(ShareContent shareContent) {
        if (TextUtils.isEmpty(shareImage)) {
            // 没有图片时使用应用图标
            shareContent.setImage(BitmapUtils.drawableToBytes(getResources().getDrawable(R.mipmap.ic_launcher), 10, Bitmap.CompressFormat.PNG));
        } else {
            // 填充分享图的url
            shareContent.setImgUrl(ApiUrls.joinUrls(shareImage));
        }
        // 填充分享url
        shareContent.setUrl(getShareUrl());
    }

    /**
     * Posts the collection with the session token and collectInfo fields, and finishes with 301 or
     * 302 depending on the reply's respCode; connectionIntroduction is sent empty.
     */
    private void addCollection(String session) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("sgasession", session);
            params.put("connectionType", collectType);
            params.put("connectionName", collectName);
            params.put("connectionUrl", collectUrl);
            params.put("connectionDate", collectDate);
            params.put("connectionIntroduction", "");

            NetWorkService.ServiceFactory.create()
                    .collectionAdd(params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onError(Throwable throwable) {
                            AppLogger.debug("collectionAdd onError " + throwable.toString());
                            finishWithResult(302, getResources().getString(R.string.collect_failed));
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(JSONObject object) {
                            // A null body is treated as failure, with the debug text itself as
                            // msg.
                            if (object == null) {
                                AppLogger.debug("网络请求 collectionAdd object is null");
                                finishWithResult(302, "网络请求 collectionAdd object is null");
                                return;
                            } else {
                                AppLogger.debug("collectionAdd object ==> " + object.toJSONString());
                                String respCode = object.getString("respCode");
                                AppLogger.debug("respCode ==> " + respCode);
                                // A missing respCode counts as failure, the same as an unknown
                                // code.
                                if (!TextUtils.isEmpty(respCode)) {
                                    switch (respCode) {
                                        case "00000000"://"请求响应成功"
                                            finishWithResult(301, getResources().getString(R.string.collect_success));
                                            break;
                                        case "SAGCU0B5": //"重复，该对象已存在 SAGCU0B5"
                                            finishWithResult(302, getResources().getString(R.string.already_collect));
                                            break;
                                        default:
                                            finishWithResult(302, getResources().getString(R.string.collect_failed));
                                            break;
                                    }
                                } else {
                                    finishWithResult(302, getResources().getString(R.string.collect_failed));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            AppLogger.error("网络请求 collectionAdd 失败Exception " + e.toString());
            finishWithResult(302, getResources().getString(R.string.collect_failed));
        }
    }

    /**
     * Type "6" skips the share service and sends a mini-program request straight to WeChat; other
     * types register the WeChat credentials and go through ShareService on channel 8.
     */
    private void shareToWeChat() {
        if (TextUtils.equals(shareInfoType, "6")) {
            shareMiniProgram();
        } else {
            AppLogger.debug("分享 其他");
            shareService.initWeixin(GalveNexZhengWuConstant.WX_APP_ID, GalveNexZhengWuConstant.WX_APP_SECRET);
            //结构化构造分享内容    (参考分享API,需要填充不同的分享字段,扩展信息为HashMap类型)
            ShareContent shareContent = buildShareContent();
            // Must follow buildShareContent, since it merges into that content's extra map.
            putDefaultIcon(shareContent);

            // 设置分享监听处理器
            shareService.setShareActionListener(shareListener);
            //将要分享的内容传入分享服务api，并选择微信渠道静默分享
            shareService.silentShare(shareContent, 8, "ixy");
        }
    }

    /**
     * Same flow as the service branch of shareToWeChat but on channel 16.
     */
    private void shareToWeChatTimeline() {
        shareService.initWeixin(GalveNexZhengWuConstant.WX_APP_ID, GalveNexZhengWuConstant.WX_APP_SECRET);
        //结构化构造分享内容    (参考分享API,需要填充不同的分享字段,扩展信息为HashMap类型)
        ShareContent shareContent = buildShareContent();
        putDefaultIcon(shareContent);

        // 设置分享监听处理器
        shareService.setShareActionListener(shareListener);
        //将要分享的内容传入分享服务api，并选择微信朋友圈渠道静默分享
        shareService.silentShare(shareContent, 16, "ixy");
    }

    /**
     * Builds the mini-program message and sends it only once the thumbnail step completes, using
     * defaultThumb when loading fails; shareListener is not involved here.
     */
    private void shareMiniProgram(){
        AppLogger.debug("分享 小程序");

        IWXAPI api = WXAPIFactory.createWXAPI(this, GalveNexZhengWuConstant.WX_APP_ID, false);

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = getShareUrl();   // 网页链接
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 小程序类型：正式版
        miniProgram.userName = miniProgramId;   // 小程序原始ID
        miniProgram.path = miniProgramPath;   // 小程序路径

        WXMediaMessage mediaMessage = new WXMediaMessage(miniProgram);
        mediaMessage.title = getShareTitle();           // 标题
        mediaMessage.description = getShareContentText();  // 描述

        final SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = generateTransactionId("miniProgram");
        request.scene = SendMessageToWX.Req.WXSceneSession; // 会话

        // request.message is set inside each callback, so sendReq never goes out without it.
        loadThumbnail(new BitmapUtils.BytesCallback() {
            @Override
            public void onSuccess(byte[] thumb) {
                mediaMessage.thumbData = thumb;
                request.message = mediaMessage;

                api.sendReq(request);
            }

            @Override
            public void onFailure() {
                mediaMessage.thumbData = defaultThumb;
                request.message = mediaMessage;

                api.sendReq(request);
            }
        });
    }

    /**
     * Must run after initAdapter and initData: it hands shareItems to the pager and installs a
     * router that compares the tapped title with the same string resources initData used.
     */
    private void init() {
        itemClicked = false;
        tvTitle.setText(getString(R.string.share_and_collect));
        gpShare.setDataItems(shareItems);

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String title = shareItems.get(position).getTitle();
                // Set before dispatch, so onResume finishes the activity on any later resume, such
                // as on returning from WeChat. Collect clears it, as its result arrives later.
                itemClicked = true;
                // Matching is by localized title text, so these checks and initData must use the
                // same resources; an unmatched title does nothing but leaves itemClicked true.
                if (getString(R.string.wechat).equals(title)) {
                    shareToWeChat();
                } else if (getString(R.string.wechat_timeline).equals(title)) {
                    shareToWeChatTimeline();
                } else if (getString(R.string.collect).equals(title)) {
                    itemClicked = false;
                    collectWithLogin();
                }else if(getString(R.string.add_to_desktop).equals(title)){
                    addDesktopShortcut();
                }
            }
        });
    }

    /**
     * Rebuilds shareItems from shareTypeIds in the given order: "0" WeChat, "1" timeline, "2"
     * collect, "3" desktop shortcut; unknown ids are skipped and repeats add repeat items, e.g.
     * "2,0" gives Collect then WeChat.
     */
    private void initData() {
        shareItems.clear();
        if(!TextUtils.isEmpty(shareTypeIds)){
            shareTypes = shareTypeIds.split(",");
        }
        // shareTypes is only assigned for non-empty ids, so the isEmpty check must come first; ","
        // splits to zero elements and also falls back to the three default items.
        if(TextUtils.isEmpty(shareTypeIds) || shareTypes.length == 0){
            shareItems.add(new IconTitleModel(R.drawable.share_we_chat, getString(R.string.wechat)));
            shareItems.add(new IconTitleModel(R.drawable.share_time_line, getString(R.string.wechat_timeline)));
            shareItems.add(new IconTitleModel(R.drawable.share_select, getString(R.string.collect)));
            return;
        }
        for(String value: shareTypes){
            if(TextUtils.equals(value, "0")){
                shareItems.add(new IconTitleModel(R.drawable.share_we_chat, getString(R.string.wechat)));
            }else if(TextUtils.equals(value, "1")){
                shareItems.add(new IconTitleModel(R.drawable.share_time_line, getString(R.string.wechat_timeline)));
            }else if(TextUtils.equals(value, "2")){
                shareItems.add(new IconTitleModel(R.drawable.share_select, getString(R.string.collect)));
            }else if(TextUtils.equals(value, "3")){
                shareItems.add(new IconTitleModel(R.drawable.add_lnk, getString(R.string.add_to_desktop)));
            }
        }
    }

    /**
     * Makes the activity a full-width sheet at the bottom of the screen sized to its content;
     * tapping outside finishes it without finishWithResult, so no statusCode extra is set.
     */
    public void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setFinishOnTouchOutside(true);
    }

    /**
     * Order matters: views are bound before setupWindow and initAdapter, the JSON fields are read
     * before initData, and init comes last because it uses the adapter and items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        StatusBarUtils.setupStatusBar(this);
        // Registered early, so a sticky WXEntryEvent already posted is delivered to onEvent on the
        // main thread.
        EventBus.getDefault().register(this);

        setupWindow();
        initAdapter();

        Intent intent = getIntent();
        // The url query parameter of a VIEW intent is only logged; share data comes from the
        // shareJson extra alone.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // 打印 scheme 中的 url 参数
                AppLogger.debugPair("分享 scheme url", uri.getQueryParameter("url"));
            }
        }
        // Without the extra every field keeps its default, so initData shows the three default
        // items and shareInfoType stays "0".
        if (intent.hasExtra("shareJson")) {
            JSONObject object = JSON.parseObject(intent.getStringExtra("shareJson"));
            // A null parse result ends the activity without setting a result.
            if (object == null) {
                AppLogger.debug("jsonObject is null");
                finish();
                return;
            }
            shareTypeIds = object.getString("shareType");
            shareInfoType = object.getString("shareInfo_type");
            shareTitle = object.getString("shareInfo_title");
            shareDescription = object.getString("shareInfo_description");
            shareImage = object.getString("shareInfo_pic");
            shareUrl = object.getString("shareInfo_url");
            miniProgramId = object.getString("shareInfo_miniID");
            miniProgramPath = object.getString("shareInfo_miniPath");
            miniCoverImage = object.getString("shareInfo_miniCoverImage");

            collectDate = object.getString("collectInfo_date");
            collectName = object.getString("collectInfo_name");
            collectType = object.getString("collectInfo_type");
            collectUrl = object.getString("collectInfo_url");
        }
        initData();
        initShareService();
        initShareListener();
        initDefaultThumb();
        init();
    }

    /**
     * Unregisters the subscriber registered in onCreate so the bus keeps no reference to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back and the cancel button both report status 303 with the user-cancel message in place of
     * the default back behaviour.
     */
    @Override
    public void onBackPressed(){
        finishWithResult(303, getResources().getString(R.string.user_cancel));
    }

    /**
     * Wired by ShareActivity_ViewBinding; only the cancel view routes here.
     */
    @OnClick(R.id.tv_share_cancel)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share_cancel:{
                finishWithResult(303, getResources().getString(R.string.user_cancel));
            }
            break;
        }
    }

    /**
     * Reached after the LoginActivity started by collectWithLogin; the codes are only logged, and
     * the session state alone decides between sending the collection and reporting 303.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String showDebug = "";
        String tips = String.format(getResources().getString(R.string.on_activity_result), requestCode, resultCode, showDebug);
        AppLogger.debugPair("onActivityResult share", tips);

        LoginSession loginSession = LoginSession.getSession();
        if (loginSession.isLoginSuccess()) {
            addCollection(loginSession.getSgasession());
        } else {
            finishWithResult(303, getResources().getString(R.string.user_cancel));
        }
    }

    /**
     * Sticky and on the main thread, so an event posted before registration is still handled; its
     * status code and message go straight to finishWithResult.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WXEntryEvent event) {
        AppLogger.debug("分享 onEvent");
        if(event == null){
            return;
        }
        AppLogger.debugPair("分享 onEvent WXEntryEvent", JSON.toJSONString(event));
        finishWithResult(event.getStatusCode(), event.getMsg());
    }

    /**
     * Closes the sheet on return after a share tap; if no callback has set a result yet, the
     * caller gets no statusCode extra.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (itemClicked) {
            finish();
        }
    }
}
