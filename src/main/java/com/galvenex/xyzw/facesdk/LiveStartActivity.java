/*
 * Start screen shown before liveness capture, replacing the SDK's start activity with this app's
 * layout. Tapping start checks the network: if offline it shows an alert, otherwise it opens the
 * SDK's LiveActivity and closes itself. The back key and the title back action report cancellation
 * through the detection callback held statically by the SDK builder.
 */
package com.galvenex.xyzw.facesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.cloudwalk.cloud.Builder;
import cn.cloudwalk.cloud.LiveActivity;
import cn.cloudwalk.cloud.util.Util;

import com.galvenex.xyzw.R;

public class LiveStartActivity extends cn.cloudwalk.cloud.LiveStartActivity {
    private TextView startButton;

    /**
     * 取消活体检测后的回调
     */
    private void cancelLiveness() {
        // If no detection callback is registered, cancellation is not reported to anyone.
        if (Builder.mFrontDetectCallback != null) {
            Builder.mFrontDetectCallback.onLivenessCancel();
        }
    }

    private void setupStatusBar() {
        // Only on API 21 and above: a transparent status bar with the layout drawn behind it and
        // dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0 以上版本
            Window window = getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initView() {
        startButton = findViewById(R.id.tv_start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("-----------cw", "hasNet:" + Util.hasNetwork(activity));
                // When offline the button stays clickable, so the user can retry after connecting.
                if (!Util.hasNetwork(activity)) {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage("\n当前处于离线状态，请连接网络!\n")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).show();
                } else {
                    // Disabled before launching, so a second tap cannot open a second capture
                    // screen.
                    startButton.setClickable(false);
                    beginDetect();
                }
            }
        });
    }

    /**
     * 开始采集活体检测
     */
    @Override
    public void beginDetect() {
        // Finishing after the launch means back from the capture screen does not return here.
        Intent intent = new Intent(LiveStartActivity.this, LiveActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.define_cw_cloud_layout_facedect_start);
        setupStatusBar();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //设置屏幕常亮

        // Locking the current orientation keeps the screen from being recreated by rotation during
        // the flow.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);//锁定当前屏幕方向
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelLiveness();
        }
        // Cancellation is reported first, then normal back handling runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 顶部返回
     *
     * @param view 返回View
     */
    public void titleBack(View view) {
        // Cancellation is reported before the screen closes, matching the back-key path.
        cancelLiveness();
        finish();
    }

}
