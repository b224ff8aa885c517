/*
 * Shows the passed state of a security level taken from LoginSession. onCreate inflates the
 * layout, binds the annotated fields and only then calls initData, which fills the title, image
 * and message for the current level. Both the toolbar back icon and a second back view just finish
 * the screen.
 */
package com.galvenex.xyzw.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.LoginSession;
import com.zalvelix.common.utils.StatusBarUtils;

public class AuthTwoActivity extends BaseActivity {

    /**
     * These fields stay null until ButterKnife.bind(this) runs in onCreate.
     */
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_auth_show)
    ImageView ivAuthShow;
    @BindView(R.id.noDataTextView)
    TextView noDataTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_two);
        // Binding must come before initData(), which writes to toolbarTitle, ivAuthShow and
        // noDataTextView.
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBarTransparent(this);
        initData();
    }

    private void initData() {
        // Only levels TWO and FOUR change the views; any other level leaves the text and image as
        // the layout defines them.
        switch (LoginSession.getSession().getLoginSecurityLevel()) {
            case TWO:
                toolbarTitle.setText(getString(R.string.zhongjirenzheng));
                ivAuthShow.setImageResource(R.drawable.face_auth_pass);
                noDataTextView.setText(getString(R.string.high_middle_pass));
                break;
            case FOUR:
                toolbarTitle.setText(getString(R.string.high_aurh));
                ivAuthShow.setImageResource(R.drawable.auth_high_pass);
                noDataTextView.setText(getString(R.string.high_auth_pass));
                break;
        }

    }

    @OnClick(R.id.toolbar_back)
    public void exit() {
        finish();
    }

    /**
     * This view is bound only for its click, with no field, and closes the screen the same way as
     * the toolbar back icon.
     */
    @OnClick(R.id.auth_two_pass_liner_back)
    public void close() {
        finish();
    }

}
