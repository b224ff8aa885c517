/*
 * Shows a full-size H5 page inside frameLayout beneath a toolbar with its back button hidden and
 * its title blank. initViews registers the SSL error handler provider, asks the H5 container for
 * its service, creates a page, adds its content view and loads the integrated window URL. Without
 * the service, nothing is added and page stays null.
 */
package com.galvenex.xyzw.fragment;

import android.os.Bundle;
import android.view.View;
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

public class ServiceFragment extends BaseFragment {


    @BindView(R.id.service_fragment_view)
    FrameLayout frameLayout;

    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_back_text)
    TextView toolbarBackText;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tv_toolbar_right)
    TextView tvToolbarRight;

    private H5Page page;

    @Override
    protected int getLayoutId() {
        return R.layout.service_fragment;
    }

    @Override
    protected void initViews() {

        toolbarBack.setVisibility(View.GONE);
        toolbarTitle.setText("");

        // The provider is registered before the page is created so the new page uses it.
        H5Utils.setProvider(H5ReceivedSslErrorHandler.class.getName(), new SslErrorHandler2(true));

        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        if (h5Service != null) {

            Bundle params = new Bundle();

            params.putBoolean("showTitleBar", false);

            params.putBoolean("showProgress", false);

            params.putBoolean("", false);

            H5Bundle bundle = new H5Bundle(params);

            page = h5Service.createPage(getBaseActivity(), bundle);

            View view = page.getContentView();

            frameLayout.addView(view, layoutParams);

            // The URL is loaded only after the content view is in the layout.
            page.loadUrl(H5PageUrls.integratedWindowUrl);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Overrides the base loadData with no work and without calling super.
     */
    @Override
    protected void loadData() {

    }

}
