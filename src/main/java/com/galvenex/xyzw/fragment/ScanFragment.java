/*
 * Hosts an H5 page inside a FrameLayout under a title bar whose "more" icon opens ShareActivity. A
 * ScanTabEvent from EventBus supplies the scan JSON object and decides whether the icon shows;
 * registration lasts from onCreate to onDestroy. Once initViews has run, becoming the visible tab
 * checks the session on HomeActivity, reloads the page and may show a shortcut hint popup. The
 * share result picks a permission dialog or a learn-more dialog, and both are built from the same
 * scan object.
 */
package com.galvenex.xyzw.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.HomeActivity;
import com.galvenex.xyzw.bridge.DelegatingWebViewClient;
import com.galvenex.xyzw.bridge.SslErrorHandler2;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.ScanTabEvent;
import com.galvenex.xyzw.share.ShareActivity;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.shortcut.ShortcutCreator;
import com.galvenex.xyzw.utils.scan.ScanRequest;
import com.zalvelix.common.popup.PopupBuilder;
import com.zalvelix.common.popup.PopupListener;
import com.zalvelix.common.popup.ViewCallback;
import com.zalvelix.common.utils.SpUtils;
import com.zalvelix.common.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanFragment extends BaseFragment {

    @BindView(R.id.iv_more)
    ImageView ivMore;

    @BindView(R.id.ll_scan)
    LinearLayout llScan;
    @BindView(R.id.tv_title)
    TextView tvTitle;


    /**
     * Set only by onEvent and read by click and sendScanRequest; until an event arrives it is
     * null, and click's put then throws into its catch block.
     */
    private JSONObject scanObject;


    private PopupBuilder hintPopup;

    /**
     * True from the end of initViews until onDestroyView; it gates reloading and the hint.
     */
    private boolean ready;

    /**
     * Mirrors setUserVisibleHint, but becomes true only when ready is also true.
     */
    private boolean visible;



    @BindView(R.id.scan_fragment_view)
    FrameLayout frameLayout;

    /**
     * Null when no H5Service was found, in which case reloadPage skips the web view.
     */
    private H5Page page;

    @Override
    protected int getLayoutId() {
        return R.layout.scan_fragment;
    }

    @OnClick(R.id.iv_more)
    public void click(View view)
    {
        // Clicks reach here through the binder's debouncing listener for iv_more.
        if(view.getId() == R.id.iv_more){
          try {
              Intent intent =  new Intent(activity, ShareActivity.class);

              // These keys are reset on the shared scanObject itself, so a later sendScanRequest
              // sees the same values.
              scanObject.put("deskTop_id","");
              scanObject.put("shortcutId","");

              String shareJson = scanObject.toJSONString();

              intent.putExtra("shareJson",shareJson);

              // Request code 400 is the one onActivityResult matches for the share result.
              startActivityForResult(intent, 400, null);
          }catch (Exception e){
              AppLogger.logErrorWithCause("click Exception",e);
              e.printStackTrace();
          }
        }
    }

    @Override
    protected void initViews() {

        tvTitle.setText("");
        // The more icon starts hidden; only an event with isShowMore true reveals it.
        ivMore.setVisibility(View.GONE);
        llScan.setVisibility(View.VISIBLE);

        // The SSL error handler provider is registered before the page is created so that page
        // uses it.
        H5Utils.setProvider(H5ReceivedSslErrorHandler.class.getName(), new SslErrorHandler2(true));

        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        if (h5Service != null) {

            Bundle params = new Bundle();

            params.putBoolean("showTitleBar", false);

            params.putBoolean("showProgress", false);

            params.putBoolean("", false);

            params.putString("", H5PageUrls.qrCodeUrl);

            H5Bundle bundle = new H5Bundle(params);

            // The page's content view is added to fill frameLayout.
            page = h5Service.createPage(getBaseActivity(), bundle);

            View view = page.getContentView();

            frameLayout.addView(view, layoutParams);
        }

        // ready is set even when no H5Service was found.
        ready = true;



    }

    public void showLnkHint() {

            // The hint needs the tab to be visible, initViews to have run, and the more icon to be
            // shown.
            if (!visible || !ready) return;

            if (ivMore.getVisibility() == View.GONE) return;

            // the hint is shown at most three times
            int count = SpUtils.getInstance().getInt("HomeScanLnkHintCount", 1);

            // The count is read with a default of 1 and the method returns once it exceeds 3;
            // reads of 1, 2 and 3 pass and write back 2, 3 and 4 through putInt3 under the same
            // key.
            if (count > 3) return;

            SpUtils.getInstance().putInt3("HomeScanLnkHintCount", ++count);

            hintPopup = new PopupBuilder<>(activity);
            hintPopup.setDuration(3000);
            hintPopup.setGravity(55);
            hintPopup.setContentLayout(R.layout.popup_lnk_hint);
            hintPopup.setAnimationStyle(android.R.style.Animation_Translucent);
            // Tapping the hint text dismisses the popup.
            hintPopup.setOnViewClickListener(R.id.tv_lnk_hint, (ViewCallback<TextView>) (builder, root) -> builder.dismiss());
            hintPopup.setPopupListener(new PopupListener() {
                        @Override
                        public void onShown(PopupBuilder<?> builder) {
                            // Once shown, a dismiss is posted to the activity's decor view 1000 ms
                            // later.
                            Window window = activity.getWindow();
                            Runnable task = builder::dismiss;
                            window.getDecorView().postDelayed(task, 1000);
                        }

                        @Override
                        public void onHidden(PopupBuilder<?> builder) {

                        }
                    });

            hintPopup.show();

    }


    @Override
    protected void loadData() {
        super.loadData();

    }

    /**
     * The web view is reloaded and its client is replaced by a delegating wrapper. The hint check
     * runs whether or not a page exists, and any exception is logged.
     */
    private void reloadPage(){
        try {
            if (null != page) {

                page.getWebView().reload();

                // Wrapping the container's own client, with each override calling super first,
                // keeps the container's page handling in place.
                page.getWebView().setWebViewClient(new DelegatingWebViewClient(page.getAPWebViewClient()) {

                    @Override
                    public void onPageFinished(APWebView webView, String url, long time) {
                        super.onPageFinished(webView, url, time);


                    }

                    @Override
                    public void onPageStarted(APWebView webView, String url, Bitmap favicon) {
                        super.onPageStarted(webView, url, favicon);

                        if(visible){
                            if(ready){
                            }
                        }


                    }
                });


            }

            showLnkHint();
        }catch (Exception e){
             AppLogger.logError("ScanFragment Exception",e);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(String.format("ScanFragment onActivityResult,requestCode==%s,resultCode==%s", requestCode, resultCode));

        // Request codes 1 and 2 both reload the page.
        if (requestCode == 1) {
            reloadPage();
        }

        if (requestCode == 2) {
            reloadPage();
        }

        // Only a share result of 300 for request 400 is handled here.
        if(requestCode== 400 && resultCode==300){
            Bundle resultExtras = null;

            if(data !=null){
                resultExtras=data.getExtras();
            }

            // Without extras the status stays 301, which matches no case, so no dialog opens;
            // extras without "statusCode" give 0, which likewise matches none.
            int statusCode=301;
            String msg=null;

            if(resultExtras!=null){
                statusCode = resultExtras.getInt("statusCode");
                msg = resultExtras.getString("msg");

                AppLogger.debug("分享 OnH5ActivityResult statusCode "+statusCode);
                AppLogger.debug("分享 OnH5ActivityResult msg "+msg);
            }

            // Any message from the share screen is shown as a toast before the status is acted on.
            if(!TextUtils.isEmpty(msg)){
                ToastUtils2.showShort(msg);
            }

            // A status of 400 opens the permission dialog and 401 opens the learn-more dialog.
            switch (statusCode) {
                case 400:
                    sendScanRequest(true);
                    break;
                case 401:
                    sendScanRequest(false);
                    break;
            }

        }

    }

    /**
     * Wraps the current scanObject in a ScanRequest and passes it to ShortcutCreator's dialog.
     */
    private void sendScanRequest(boolean isShowPermission){
        ScanRequest request = new ScanRequest();
        request.setJsonObject(scanObject);
        if(isShowPermission){
            ShortcutCreator.getInstance().showPermissionDialog(activity, request);
        }else{
            ShortcutCreator.getInstance().showLearnMoreDialog(activity,request);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppLogger.debug("onCreate");
        // Registration covers the fragment's whole lifetime, not just while its view exists, and
        // is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing ready keeps setUserVisibleHint from reloading or showing the hint while no view
        // exists.
        ready = false;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanTabEvent scanTabEvent){
        try {
            llScan.setVisibility(View.GONE);

            AppLogger.debugPair("from scanTabSwitch eventBus code", scanTabEvent.getCode());
            AppLogger.debugPair("from scanTabSwitch eventBus object", scanTabEvent.getObject().toJSONString());

            String code = scanTabEvent.getCode();

            if (TextUtils.equals(code, "")) {
                scanObject = scanTabEvent.getObject();
                // A missing isShowMore unboxes null and ends in the catch block, leaving the
                // icon's visibility unchanged.
                boolean isShow = scanObject.getBoolean("isShowMore");

                if(isShow){
                    ivMore.setVisibility(View.VISIBLE);
                }else{
                    ivMore.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
             AppLogger.logErrorWithCause("onEvent Exception",e);
             e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        AppLogger.debug("ScanFragment setUserVisibleHint, " + isVisibleToUser);
        if (isVisibleToUser && ready) {
            visible = true;

            if (getActivity() instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                // The session check runs only when the fragment is hosted by HomeActivity.
                homeActivity.homeViewModel.checkSessionValid();
            }


            reloadPage();
        } else {
            visible = false;
            try {
                if (hintPopup != null)
                    hintPopup.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

}
