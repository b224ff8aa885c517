package com.galvenex.xyzw.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.zalvelix.common.utils.StatusBarUtils;

/**
 * Notification settings opened from H5 ("openNative" systemSettings): shows whether the app may
 * post notifications and opens the system page to change it.
 */
public class MessageSettingActivity extends BaseActivity {
    @BindView(R.id.unregister_div)
    View unregisterDiv;
    /**
     * 通知授权
     */
    @BindView(R.id.set_notifications)
    RelativeLayout setnotiView;
    @BindView(R.id.notification_desc)
    TextView notificationsdesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        ButterKnife.bind(this);
        StatusBarUtils.setImmersive(this);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        setToolbarTitle("消息设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            notificationsdesc.setText("未开启，去设置修改");
        } else {
            notificationsdesc.setText("允许通知");
        }
    }

    @OnClick(R.id.set_notifications)
    public void setNotifications() {
        SystemSettingActivity.openNotificationSettings(this);
    }

    @OnClick(R.id.toolbar_back)
    public void exit() {
        finish();
    }
}
