// Stand-in for Nebula's H5Activity: the container's own screen, showing one H5Page made from its intent extras
// ("u" = URL). It hands its activity results to H5ActivityResultManager and its keys to the app's
// MPH5OnKeyDownProvider; back goes back in the page's history, then closes the page.
package com.alipay.mobile.nebulacore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.provider.MPH5OnKeyDownProvider;
import com.alipay.mobile.nebula.util.H5Utils;

public class H5Activity extends AppCompatActivity {
    private H5Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H5Service service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        page = service.createPage(this, new H5Bundle(getIntent().getExtras()));
        setContentView(page.getContentView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MPH5OnKeyDownProvider provider = H5Utils.getProvider(MPH5OnKeyDownProvider.class.getName());
        if (provider != null && provider.needIntercept(page, keyCode, event)) {
            return provider.onKeyDown(page, keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && page.getWebView().canGoBack()) {
            page.getWebView().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        page.release();
        super.onDestroy();
    }
}
