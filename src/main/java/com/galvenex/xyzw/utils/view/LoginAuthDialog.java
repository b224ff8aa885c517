/*
 * Shows a non-cancelable login check with a password page and, when fingerprint login is enabled
 * for the stored user, a second fingerprint page chosen through tabs. onCreate inflates the layout
 * and runs findViews, initTexts and bindClicks; initTexts shows the password page and then
 * setupTabs reads the per-user fingerprint flag to build one or two tabs. Selecting a tab switches
 * the visible page and is then reported to TabSelectListener. Button taps go to AuthListener, and
 * eye taps flip the mask flag and reapply it. The public helpers use views and fingerOpened, which
 * are assigned in onCreate, so they are meant for use after show().
 */
package com.galvenex.xyzw.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.model.FlyTabEntity;
import com.galvenex.xyzw.model.LoginBaseVM;
import com.zalvelix.common.utils.SpUtils;

import java.util.ArrayList;

/**
 * 入口弹窗
 */

public class LoginAuthDialog extends Dialog implements View.OnClickListener {
    private View loadingView;
    private Activity activity;
    public AuthListener callback;
    public TabSelectListener tabListener;
    private TextView fingerHint;
    private TextView pwdHint;
    private TextView forgotPwdView;
    private View complaintView;

    private LinearLayout eyeLayout;
    private ImageView eyeIcon;
    /**
     * True while the password is masked; input starts masked and each eye tap flips it.
     */
    private Boolean pwdMasked = true;
    private View closeButton;
    private CommonTabLayout tabLayout;
    private LinearLayout fingerLayout;
    private RelativeLayout pwdLayout;
    private EditText pwdInput;
    private Button positiveButton;
    /**
     * Assigned only in setupTabs, so it stays false until the dialog has been created.
     */
    private boolean fingerOpened;


    public LoginAuthDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException.
        activity = (Activity)context;
    }

    private void hideKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        // The keyboard is only hidden while an input method is active.
        if (imm.isActive()) {
            // pwdInput's window token identifies this dialog's window, whose soft keyboard is
            // closed.
            imm.hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);
        }

    }

    private void bindClicks() {
        positiveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
        eyeLayout.setOnClickListener(this);
        complaintView.setOnClickListener(this);

    }

    private void setupTabs() {
        APSharedPreferences mSharePrefrence = SharedPreferencesManager.getInstance(activity, LoginActivity.accountInfoKey);
        SpUtils spUtils = SpUtils.getInstance();

        // The flag key joins FINGER_OPENED, "_" and the stored user id, so the setting is per
        // user; for user id "42" it reads FINGER_OPENED + "_42", and a missing flag counts as
        // false.
        fingerOpened =  spUtils.getBoolean(LoginBaseVM.FINGER_OPENED+"_"+mSharePrefrence.getString("userId", ""), false);

        String[] titles = new String[]{"密码验证", "指纹验证"};

        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        // Tab index 0 is password and index 1 is fingerprint, matching the cases in showPage.
        if(fingerOpened) {
        for(int i=0; i<titles.length; i++) {
            tabs.add(new FlyTabEntity(titles[i]));
        }
        } else {

            tabs.add(new FlyTabEntity(titles[0]));
            // With a single tab the indicator size is zeroed, so no selection bar is drawn under
            // it.
            tabLayout.setIndicatorHeight(0);
            tabLayout.setIndicatorWidth(0);
        }

        tabLayout.setTabData(tabs);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // The page is switched before the listener runs, so the listener sees the new page
                // already visible.
                switchTab(i);
                if(tabListener != null) {
                    tabListener.onTabSelected(i);
                }
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
    }

    //绑定view
    private void findViews() {
        closeButton = findViewById(R.id.close);

        tabLayout = findViewById(R.id.ctl_login_way);

        tabLayout = findViewById(R.id.ctl_login_way);

        fingerLayout = findViewById(R.id.parent_finger);
        fingerHint = findViewById(R.id.finger_hint);

        pwdLayout = findViewById(R.id.parent_pwd);
        pwdHint = findViewById(R.id.tv_pwd_login_hint);
        pwdInput = findViewById(R.id.pwd_enter);
        positiveButton = findViewById(R.id.positive);

        forgotPwdView = findViewById(R.id.forgot_pwd);
        eyeIcon = findViewById(R.id.eye_show_pwd);
        eyeLayout = findViewById(R.id.eye_show);

        loadingView = findViewById(R.id.loading);
        complaintView = findViewById(R.id.complaint);

    }

    //文本框赋数据
    private void initTexts() {
        fingerHint.setText(getContext().getString(R.string.checkfingerlogin));
        pwdHint.setText(getContext().getString(R.string.pwd_auth_hint));
        pwdInput.setHint(getContext().getString(R.string.print_pwd));
        positiveButton.setText(getContext().getString(R.string.confirm));
        forgotPwdView.setText(getContext().getString(R.string.forget_name));

        // The password page is shown before the tabs are built, so it is the starting page
        // whatever the fingerprint flag says.
        showPage(0);
        setupTabs();
    }

    private void showPage(int index) {
        // Index 0 shows the password page and 1 the fingerprint page; any other index leaves
        // visibility unchanged.
        switch (index) {
            case 0:

                fingerLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);

                break;
            case 1:

                fingerLayout.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.GONE);
                break;
        }

    }

    private void togglePwdVisibility() {
        // When pwdMasked is true, the masked method and the eye_login icon are used. When it is
        // false, the text is plain and eye_open_login is shown. onClick flips the flag before
        // calling this.
        if (pwdMasked) {
            eyeIcon.setImageResource(R.drawable.eye_login);
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Changing the transformation method can move the cursor, so it is placed back at the
            // end of the text.
            pwdInput.setSelection(pwdInput.getText().toString().length());;

        } else {
            eyeIcon.setImageResource(R.drawable.eye_open_login);
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            pwdInput.setSelection(pwdInput.getText().toString().length());;
        }
    }

    private void switchTab(int index) {
        switch (index) {
            case 0:
                showPage(0);
                break;
            case 1:
                showPage(1);
                break;

        }

    }


    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive:
                // Only the positive tap hides the keyboard, and it does so before the callback
                // starts checking the password.
                hideKeyboard();
                if (callback != null) {
                    callback.onPositiveClick();

                }

                break;
            case R.id.close:
                if (callback != null) {
                    callback.onNegativeClick();
                }

                break;
            case R.id.forgot_pwd:
                if (callback != null) {
                    callback.onForgotPwdClick();

                }
                break;
            case R.id.complaint:
                if (callback != null) {
                    callback.onComplaintClick();

                }
                break;
            case R.id.eye_show:
                // The flag is flipped first, and togglePwdVisibility then applies the new state.
                pwdMasked = !pwdMasked;
                togglePwdVisibility();

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViews();
        initTexts();
        bindClicks();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Handles touches that reach the dialog itself. When a view has focus, the event counts as
        // consumed if the keyboard was hidden; otherwise default handling applies.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    public interface AuthListener {
        void onNegativeClick();

        void onPositiveClick();

        void onForgotPwdClick();


        void onComplaintClick();

    }

    public void hideLoading() {
        // loadingView is assigned in onCreate, so showLoading and hideLoading need the dialog to
        // have been shown.
        loadingView.setVisibility(View.GONE);

    }

    public String getPassword() {
        if (pwdInput != null) {

            // Leading and trailing whitespace is removed, so " pa ss " returns "pa ss". Before
            // onCreate, pwdInput is null and "" is returned.
            return pwdInput.getText().toString().trim();
        } else {
            return "";
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
    }

    public boolean isFingerprintOpened(){
        // Returns false until setupTabs has run during onCreate.
        return fingerOpened;
    }

    public void setFingerHint(String fingerHintText){
        fingerHint.setText(fingerHintText);
    }

    public void selectFingerprintTab(){
        // Index 1 exists only when two tabs were built. setCurrentTab moves the tab selection, and
        // showPage(1) makes the fingerprint page visible directly.
        if(fingerOpened){
            tabLayout.setCurrentTab(1);
            showPage(1);

        }

    }

    public LoginAuthDialog setCallback(AuthListener callback) {
        // The callback fields are read at tap time, so they can be set before or after show().
        this.callback = callback;
        return this;
    }

    public LoginAuthDialog setTabListener(TabSelectListener callback) {
        this.tabListener = callback;
        return this;
    }


}
