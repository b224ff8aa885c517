/*
 * Shows a notice screen before login that either sends the user on to LoginActivity or closes. In
 * both cases it reports to its caller through setResult: code 20 with a true "close" extra when
 * dismissed, or code 21 after starting the login screen.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.zalvelix.common.utils.StatusBarUtils;

public class LoginNoticeActivity extends BaseActivity {
    @BindView(R.id.login_button)
    Button login;

    /**
     * Both the toolbar back button and the system back key come through here, so the caller gets
     * the same result from either.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra("close", true);
        setResult(20, intent);
        finish();
    }

    @OnClick(R.id.toolbar_back)
    public void exit() {
        close();
    }


    @Override
    public void onBackPressed() {
        close();
    }

    @OnClick(R.id.login_button)
    public void login() {
        // Starts LoginActivity with request code 1, hands that same intent to this screen's caller
        // with result code 21, and finishes.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1, null);
        setResult(21, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_notice);
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);
    }
}
