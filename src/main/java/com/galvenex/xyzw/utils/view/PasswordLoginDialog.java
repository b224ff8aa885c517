/*
 * Shows a non-cancelable password prompt whose hint text is passed to the constructor. onCreate
 * inflates the layout and runs findViews, showHint and bindClicks in that order. The click lambdas
 * forward button taps to PasswordListener, and the eye toggle flips the mask flag and reapplies it
 * through togglePwdVisibility. Callers read the entered password with getPassword and drive the
 * loading view with showLoading and hideLoading while they check it; all of this needs the dialog
 * to have been created by show().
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvenex.xyzw.R;

/**
 * 登录dialog
 */

public class PasswordLoginDialog extends Dialog {
    private String hintMessage;
    public PasswordListener callback;

    private TextView hintView;
    private TextView forgotPwdView;
    private View complaintView;
    private View loadingView;
    private LinearLayout eyeLayout;
    private EditText pwdInput;
    private Button positiveButton;

    private ImageView eyeIcon;
    /**
     * True while the password is masked; it starts masked and each eye tap flips it.
     */
    private Boolean pwdMasked = true;
    private View closeView;


    public PasswordLoginDialog(Context context, String hintMessage) {
        super(context, R.style.CustomDialogStyle);
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException.
        Activity activity = (Activity)context;

        // Displayed only once, by showHint during onCreate.
        this.hintMessage = hintMessage;
    }

    //收起键盘
    private void hideKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm.isActive()) {
            // The decor view's token covers the whole dialog window, so the keyboard closes
            // whichever view in it has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

    }

    //点击事件
    private void bindClicks() {
        positiveButton.setOnClickListener((view)->{
            // The keyboard is hidden before the listener starts checking the password.
            hideKeyboard();
            if (callback != null) {
                callback.onPositiveClick();

            }
        });
        closeView.setOnClickListener((view)->{
            if (callback != null) {
                callback.onNegativeClick();
            }
        });

        forgotPwdView.setOnClickListener((view)->{
            if (callback != null) {
                callback.onForgotPwdClick();

            }
        });
        complaintView.setOnClickListener((view)->{
            if (callback != null) {
                callback.onComplaintClick();

            }
        });

        eyeLayout.setOnClickListener((view)-> {
            // The flag is flipped first, and togglePwdVisibility then applies the new state.
            pwdMasked = !pwdMasked;
            togglePwdVisibility();
        });

    }

    //绑定view
    private void findViews() {
        closeView = findViewById(R.id.close);
        hintView = findViewById(R.id.tv_pwd_login_hint);
        pwdInput = findViewById(R.id.pwd_enter);
        positiveButton = findViewById(R.id.positive);
        forgotPwdView = findViewById(R.id.forgot_pwd);
        eyeIcon = findViewById(R.id.eye_show_pwd);
        eyeLayout = findViewById(R.id.eye_show);
        complaintView = findViewById(R.id.complaint);
        loadingView = findViewById(R.id.loading);
    }

    //显示提示信息
    private void showHint() {
        // A null hint shows an empty text.
        hintView.setText(hintMessage);

        pwdInput.setHint(getContext().getString(R.string.print_pwd));

    }

    //切换密码可见性
    private void togglePwdVisibility() {
        // When pwdMasked is true, the masked method and the eye_login icon are used. When it is
        // false, the text is plain. The click handler flips the flag before calling this.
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

    //隐藏加载圈
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);


    }

    //获取密码
    public String getPassword() {
        if (pwdInput != null) {

            // Leading and trailing whitespace is removed, so " pa ss " returns "pa ss". Before
            // onCreate, pwdInput is null and "" is returned.
            return pwdInput.getText().toString().trim();
        } else {
            return "";
        }
    }

    //监听
    public PasswordLoginDialog setCallback(PasswordListener callback) {
        this.callback = callback;
        return this;
    }

    //显示加载圈
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_compliant);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViews();
        showHint();
        bindClicks();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When a view has focus, a touch reaching the dialog closes the keyboard and counts as
        // consumed if it was hidden; otherwise default handling applies.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }

    public interface PasswordListener {
        //关闭
        void onNegativeClick();
        //点击登录
        void onPositiveClick();

        //忘记密码
        void onForgotPwdClick();

        //问题反馈
        void onComplaintClick();

    }
}
