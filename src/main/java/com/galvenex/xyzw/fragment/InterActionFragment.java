/*
 * Shows a tab titled 生活 whose body is a page from the H5 container loaded from a fixed URL.
 * initViews hides the back button and registers an SSL error handler provider. It then looks up
 * the H5 service and, only if one is found, creates a page and adds its content view to fill the
 * frame. loadData and onResume add nothing.
 */
package com.galvenex.xyzw.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.util.H5Utils;
import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.SslErrorHandler2;
import com.galvenex.xyzw.config.H5PageUrls;

public class InterActionFragment extends BaseFragment {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_back_text)
    TextView toolbarBackText;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tv_toolbar_right)
    TextView tvToolbarRight;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;


    @BindView(R.id.inter_action_fragment_view)
    FrameLayout frameLayout;



    private H5Page h5Page;

    @Override
    protected void initViews() {
        toolbarBack.setVisibility(View.GONE);
        toolbarTitle.setText("生活");

        // The provider is set before the page is created, so it is in place when loading begins.
        H5Utils.setProvider(H5ReceivedSslErrorHandler.class.getName(), new SslErrorHandler2(true));
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());

        FrameLayout.LayoutParams mFullscreenContainerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Without the service, the frame stays empty and h5Page remains null.
        if (h5Service != null) {
            // The page is created with its own title bar and progress display turned off, and the
            // fragment's toolbar shows the title instead.
            Bundle h5Params = new Bundle();
            h5Params.putBoolean("showTitleBar", false);
            h5Params.putBoolean("showProgress", false);
            h5Params.putBoolean("sl", false);
            h5Page = h5Service.createPage(getBaseActivity(), new H5Bundle(h5Params));
            frameLayout.addView(h5Page.getContentView(), mFullscreenContainerParams);
            h5Page.loadUrl(H5PageUrls.liveUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing is fetched here; all content comes from the H5 page.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.inter_action_fragment;
    }

}
