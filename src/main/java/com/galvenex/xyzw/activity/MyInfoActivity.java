/*
 * Displays app and device details: the package's version name and code, the device model and the
 * Android release. A tap on the back button closes the screen, and a tap on the version name view
 * opens MainActivity.
 */
package com.galvenex.xyzw.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.zalvelix.common.utils.StatusBarUtils;

public class MyInfoActivity extends BaseActivity {

    @BindView(R.id.current_version)
    TextView version;
    @BindView(R.id.current_name)
    TextView name;
    @BindView(R.id.device_info)
    TextView deViceInfo;
    @BindView(R.id.system_version)
    TextView sysVersion;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_activity);
        ButterKnife.bind(this);
        // context must be set before initData, which reaches the package manager through it.
        context = this;
        setToolbarTitle("应用信息");
        StatusBarUtils.applyStatusBar(this);
        // If the package lookup fails, the error is only printed and the text views keep whatever
        // the layout gave them.
        try {
            initData();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void initData() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // current_name receives versionName and current_version receives versionCode. The
        // empty-string concatenation turns the int code into text.
        name.setText(packageInfo.versionName+"");
        version.setText(packageInfo.versionCode+"");
        deViceInfo.setText(Build.MODEL);
        sysVersion.setText(Build.VERSION.RELEASE);
    }
    @OnClick(R.id.toolbar_back)
    public void exit() {
        finish();
    }

    @OnClick(R.id.current_name)
    public void test() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
