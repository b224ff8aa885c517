/*
 * Runs a two-step real-name registration screen. In step one, the name and ID number are checked
 * locally, then the name and the AES-encrypted ID are posted by checkAuth. A success code reveals
 * the step-two view, which loads a captcha image. There the user enters the captcha, requests an
 * SMS code (which starts a countdown on the send button), types the code and a password and ticks
 * the agreement; submitNaturalRegister then posts everything and, on success, logs in with the ID
 * number and password before finishing with a result code. Text watchers keep the next and confirm
 * buttons in step with the inputs, and the shared loadingDialog field is created by showLoading
 * and dismissed by whichever callback ends the request. A bound-phone answer from checkAuth opens
 * a password dialog driven by VerifyDialogListener and VerifyCallback, which reach back into
 * bindDialog and finishWithResult.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.LoginBaseVM;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.track.TrackDataAPI;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.HttpRequestManager;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.PhoneMasker;
import com.galvenex.xyzw.utils.SendCodeCountDownTimer;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;
import com.galvenex.xyzw.utils.view.PasswordLoginDialog;
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.cipher.AesCipher;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.IdCardValidator;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * 实名验证第一步
 */
public class AuthStepOneActivity extends BaseActivity {

    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.auth_name)
    EditText authName;
    @BindView(R.id.name_delete)
    TextView nameDelete;
    @BindView(R.id.auth_id)
    EditText authId;
    @BindView(R.id.id_delete)
    TextView idDelete;
    @BindView(R.id.next_btn)
    TextView nextBtn;
    @BindView(R.id.tv_auth_agree)
    TextView tvAuthAgree;
    @BindView(R.id.cb_auth_agree)
    CheckBox cbAuthAgree;
    @BindView(R.id.auth_phone)
    EditText authPhone;
    @BindView(R.id.phone_delete)
    TextView phoneDelete;
    @BindView(R.id.auth_code_r)
    EditText authCode;
    @BindView(R.id.get_auth_code_r)
    TextView getAuthCode;
    @BindView(R.id.iv_image_code)
    ImageView ivImageCode;
    @BindView(R.id.login_imgCode)
    EditText loginImgCode;
    @BindView(R.id.login_password)
    EditText pwdEdit;
    @BindView(R.id.auth_confirm)
    TextView authConfirm;
    @BindView(R.id.ll_auth_agree)
    LinearLayout llAuthAgree;
    @BindView(R.id.step_two)
    View stepTwoView;

    /**
     * Drives the send-code button label; startCountdown replaces it, and it is cancelled on reset
     * and in onDestroy so it stops ticking once the activity is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Package-private so VerifyDialogListener and VerifyCallback can show loading, read the
     * password and dismiss it; only showBoundPhoneDialog assigns it, so those callbacks rely on it
     * having been created first.
     */
    PasswordLoginDialog bindDialog;
    /**
     * Each showLoading call builds a new dialog and overwrites this field; callbacks dismiss
     * whichever instance the field holds when they run.
     */
    private LoadingDialog loadingDialog;

    private LoginBaseVM viewModel;

    /**
     * Decides whether the back action returns to step one or closes the screen; showStepTwo keeps
     * it in step with the step-two view's visibility.
     */
    private boolean stepTwoShown = false;

    /**
     * 重置获取验证码按钮
     */
    private void resetAuthCodeButton() {
        // Cancelling first stops a pending tick from overwriting the restored label with a
        // countdown number.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getAuthCode.setEnabled(true);
        getAuthCode.setSelected(true);
        getAuthCode.setText(getString(R.string.get_auth_code));
    }

    /**
     * Selected drives the button's look and clickable gates taps; the enabled flag is left alone,
     * unlike the send-code button, which uses setEnabled.
     */
    private void setButtonState(TextView button, boolean enabled) {
        button.setSelected(enabled);
        button.setClickable(enabled);
    }

    /**
     * 更新确认按钮状态
     * 
     * 当以下三个条件都满足时，启用确认按钮：
     * - 用户已勾选协议复选框
     * - 密码输入框非空
     * - 验证码输入框非空
     */
    private void updateConfirmState() {
        boolean pwdFilled = pwdEdit.length() != 0;
        boolean codeFilled = authCode.length() != 0;
        boolean agreed = cbAuthAgree.isChecked();
        // This only ever turns the button on; callers switch it off in their own empty-input or
        // unchecked branches, which is why each watcher has an explicit false path.
        if (agreed && pwdFilled && codeFilled) {
            //只有三个条件都满足时才能点击确认
            setButtonState(authConfirm, true);
        }
    }

    /**
     * 验证并提交自然人实名注册
     */
    private void validateAndSubmit() {
        // Any exception while reading the fields or starting the request is logged at debug level
        // and swallowed, leaving the screen unchanged.
        try {
            String userName = authName.getText().toString().trim();
            String userCard = authId.getText().toString().trim();
            String phone = authPhone.getText().toString().trim();
            String code = authCode.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            // The agreement check returns early, so no other toast appears until the box is
            // ticked.
            if (!cbAuthAgree.isChecked()) {
                ToastUtils2.showShort("请先阅读并同意协议");
                return;
            }
            
            // 单独验证验证码和密码
            if (TextUtils.isEmpty(code)) {
                // These two toasts only hint and do not return; control still reaches the combined
                // check below, which shows its own generic toast when any field is empty.
                ToastUtils2.showShort(getResources().getString(R.string.login_code_hint));
            } else if (TextUtils.isEmpty(pwd)) {
                ToastUtils2.showShort(getResources().getString(R.string.print_pwd));
            }
            
            // 验证所有必填字段不能为空
            if (!TextUtils.isEmpty(userCard) 
                    && !TextUtils.isEmpty(userName) 
                    && !TextUtils.isEmpty(phone) 
                    && !TextUtils.isEmpty(code) 
                    && !TextUtils.isEmpty(pwd)) {
                // 自然人实名注册
                submitNaturalRegister(userName, userCard, pwd, phone, code);
            } else {
                // Reached when any of the five fields, including the locked phone field, is blank
                // after trimming.
                ToastUtils2.showShort("确认填写信息正常");
            }
        } catch (Exception e) {
            AppLogger.debug("自然人接口注册异常");
        }
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // A second tap after a finished countdown would otherwise leave two timers updating the
        // same label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Duration and tick interval come from SendCodeCountDownTimer; each tick shows whole
        // seconds left, e.g. 59500 ms becomes 59 through integer division by 1000.
        countDownTimer = new SendCodeCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled again on every tick, so a re-enable from the captcha
                // watcher lasts at most one tick.
                getAuthCode.setEnabled(false);
                getAuthCode.setSelected(false);
                getAuthCode.setText(String.format(getString(R.string.downtimer), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On finish the button becomes tappable again with its original label.
                resetAuthCodeButton();
            }
        };
        countDownTimer.start();
    }

    /**
     * 切换第一步与第二步的视图
     *
     * @param showStepTwo true 显示第二步（密码输入与确认）；false 显示第一步（身份信息识别）
     */
    private void showStepTwo(boolean showStepTwo) {
        // Only stepTwoView's visibility changes here; the step-one inputs keep their values, so
        // going back and forth preserves what was typed.
        stepTwoShown = showStepTwo;
        stepTwoView.setVisibility(showStepTwo ? View.VISIBLE : View.GONE);
        // Each entry into step two requests a new captcha, so a stale image from an earlier visit
        // is replaced.
        if (showStepTwo) {
            // 切换到第二步时，主动获取图形验证码
            viewModel.getImageCode();
        }
    }

    /**
     * 设置"我已阅读并同意"文案中的可点击链接（自然人实名注册协议、免责声明及用户隐私政策）
     */
    private void setupAgreementLinks() {
        // Each link is a SpannableString covered end to end by a ClickableSpan that opens a web
        // page, drawn without underline in the link colour.
        SpannableString registerAgreementLink = new SpannableString("自然人实名注册协议");
        registerAgreementLink.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.meituanBlue));
            }

            @Override
            public void onClick(View widget) {
                H5Launcher.openUrl(H5PageUrls.naturalTxtUrl);
            }
        }, 0, registerAgreementLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A white background span over the link text keeps the pressed link from showing a
        // highlight colour.
        registerAgreementLink.setSpan(new BackgroundColorSpan(Color.WHITE), 0, registerAgreementLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Text is appended to whatever the view already holds, so this method is meant to run
        // once, as onCreate does.
        tvAuthAgree.append("我已阅读并同意");
        tvAuthAgree.append(registerAgreementLink);

        SpannableString privacyPolicyLink = new SpannableString("免责声明及用户隐私政策");
        privacyPolicyLink.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.meituanBlue));
            }

            @Override
            public void onClick(View widget) {
                H5Launcher.openUrl("https://203.0.113.10:9527/sga/sgah5/usermodule/index.html#/privateProtocol");
            }
        }, 0, privacyPolicyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyLink.setSpan(new BackgroundColorSpan(Color.WHITE), 0, privacyPolicyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAuthAgree.append("、");
        tvAuthAgree.append(privacyPolicyLink);

        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpans.
        tvAuthAgree.setMovementMethod(LinkMovementMethod.getInstance());
        // Consuming long clicks stops the text-selection menu from opening over the links.
        tvAuthAgree.setOnLongClickListener(v -> true);
    }

    /**
     * 为各输入框注册文本变化监听
     * 1.姓名/身份证/验证码/图形验证码/密码输入框监听
     * 2.姓名与身份证同时填写 -> 启用"下一步"按钮
     * 3.手机号被 disable 并隐藏删除按钮
     * 4.协议复选框监听
     */
    private void setupInputListeners() {
        // 输入监听
        authName.addTextChangedListener(new SimpleTextWatcher() {
            // The ID field's delete button is visible exactly when the ID field has text, so its
            // visibility stands in for checking the ID field; the ID watcher below mirrors this
            // with nameDelete.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    nameDelete.setVisibility(View.GONE);
                    setButtonState(nextBtn, false);
                } else {
                    nameDelete.setVisibility(View.VISIBLE);
                    boolean idHasVal = idDelete.getVisibility() == View.VISIBLE;
                    setButtonState(nextBtn, idHasVal);
                }
            }
        });

        authId.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    idDelete.setVisibility(View.GONE);
                    setButtonState(nextBtn, false);
                } else {
                    idDelete.setVisibility(View.VISIBLE);
                    boolean nameHasVal = nameDelete.getVisibility() == View.VISIBLE;
                    setButtonState(nextBtn, nameHasVal);
                }
            }
        });

        // initData runs after this in onCreate and may re-enable the phone field when no user is
        // logged in, so its setting wins.
        authPhone.setEnabled(false);
        phoneDelete.setVisibility(View.GONE);

        // An empty code disables confirm at once; a non-empty one re-checks all three conditions.
        authCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    setButtonState(authConfirm, false);
                } else {
                    updateConfirmState();
                }
            }
        });

        // The send-code button is usable only while a captcha has been typed; initData starts it
        // disabled to match the empty field.
        loginImgCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    getAuthCode.setEnabled(false);
                    getAuthCode.setSelected(false);
                } else {
                    getAuthCode.setEnabled(true);
                    getAuthCode.setSelected(true);
                }
            }
        });
        SpannableString ss = new SpannableString("请输入密码(数字、字母大小写，不少于8位)");
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
        // Index 5 is just past the first five characters, so the bracketed password rules render
        // at 12 dp (the true flag means dip) while the leading prompt keeps the default size.
        ss.setSpan(span, 5, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        pwdEdit.setHint(ss);

        // Same pattern as the code watcher, keyed on the password field.
        pwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    setButtonState(authConfirm, false);
                } else {
                    updateConfirmState();
                }
            }
        });

        // Unticking disables confirm directly; ticking re-checks the two text fields.
        cbAuthAgree.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                updateConfirmState();
            } else {
                setButtonState(authConfirm, false);
            }
        });
    }

    private void initViewModel() {
        // The view model is scoped to this activity, so it lives across configuration changes and
        // its captcha LiveData is observed with the activity as lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(LoginBaseVM.class);
        // codePic is the captcha picture in Base64; null clears the old picture.
        viewModel.getImgCodeData().observe(this, codePic -> {
            if (TextUtils.isEmpty(codePic)) {
                ivImageCode.setImageDrawable(null);
                return;
            }
            // Everything after the first comma is decoded, which strips a data-URI prefix such as
            // data:image/png;base64,; with no comma indexOf gives -1 and substring(0) keeps the
            // whole string.
            byte[] picture = Base64.decode(codePic.substring(codePic.indexOf(',') + 1), Base64.DEFAULT);
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which leaves
            // the image view empty.
            ivImageCode.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        });
    }

    /**
     * 验证身份信息（姓名与身份证号）并提交校验
     * - 姓名与身份证号不能为空；
     * - 身份证号需通过格式校验；
     * - 均满足后方可提交校验（调用 checkAuth）。
     */
    private void  validateIdentity(){
        // Exceptions are logged at debug level and swallowed, leaving step one as it was.
        try {
            String userName = authName.getText().toString().trim();
            String userCard = authId.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {
                ToastUtils2.showShort(getResources().getString(R.string.enter_name));
                return;
            }
            if (TextUtils.isEmpty(userCard)) {
                ToastUtils2.showShort(getResources().getString(R.string.enter_id));
                return;
            }
            // 验证身份证号格式
            if (!IdCardValidator.isValidIdCard(userCard) && !IdCardValidator.isValidOldIdCard(userCard)) {
                ToastUtils2.showShort(getResources().getString(R.string.enter_correct_id));
                return;
            }

            // 验证所有必填字段不能为空
            if (!TextUtils.isEmpty(userCard)
                    && !TextUtils.isEmpty(userName)) {

                // Both fields are already known non-empty from the early returns above, so this
                // branch is always the one taken.
                checkAuth(userName, userCard);
            } else {
                ToastUtils2.showShort("确认填写信息正常");
            }
        } catch (Exception e) {
            AppLogger.debug("自然人接口注册异常");
        }

    }

    /**
     * 初始化图片验证码点击事件
     * 使用 RxJava 绑定图片验证码控件的点击事件，防抖处理，由 viewModel 拉取图形验证码
     */
    private void initViewModelImageCodeClicks() {
        // throttleFirst lets the first click in each 600 ms window through and drops the rest, so
        // rapid taps trigger one captcha fetch.
        com.jakewharton.rxbinding4.view.RxView.clicks(ivImageCode).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(o -> {
            viewModel.getImageCode();
        });
    }

    /**
     * 自然人实名注册
     */
    private void submitNaturalRegister(String userName, String userCard, String pwd, String phone, String code) {
        // The loading dialog stays up until a callback below dismisses it; on success it stays
        // through the follow-up login.
        showLoading("加载中");
        final Map<String, String> header = new HashMap<>();
        // The target operation is named in this header, while the form values travel in the JSON
        // body.
        header.put("X-Request-Url", "com.selvetro.xyl.naturalReg");
        JSONObject json = new JSONObject();
        json.put("userName", userName);
        json.put("userCardnum", userCard);
        // The password is sent under the key encrypId as the trimmed text from the field.
        json.put("encrypId", pwd);
        json.put("userPhone", phone);
        json.put("code", code);

        HttpRequestManager.getInstance().postRequest(header, json, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A transport failure only dismisses the loading dialog and toasts; the user stays
                // on step two with the inputs intact.
                loadingDialog.dismiss();
                AppLogger.error(e.toString());
                ToastUtils2.showShort("网络异常，请重试");
            }

            @Override
            public void onSuccess(ResponseBody response) {
                // Tracks whether the login callbacks now own the loading dialog, so the finally
                // block does not dismiss it early.
                boolean loggingIn = false;
                try {
                    // The response body is read once into a string and then parsed into
                    // CommonResponseModel.
                    String resultStr = response.string();
                    AppLogger.debug(resultStr);
                    CommonResponseModel commonResponseModel = JSON.parseObject(resultStr, CommonResponseModel.class);
                    String respCode = commonResponseModel.respCode;
                    // The same code is compared case-insensitively here but case-sensitively in
                    // checkAuth. For an all-digit code the result is identical.
                    if ("00000000".equalsIgnoreCase(respCode)) {
                        // 注册成功后用身份证号与密码登录
                        TrackDataAPI.getInstance().track(AuthStepOneActivity.this, "natureReg");
                        // The ID number serves as the account for this login; result 1 means
                        // registered and logged in, result 2 means registered but the login
                        // failed, and both show the same success toast.
                        LoginManager.getInstance().loginNature(userCard, pwd, new LoginManager.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                loadingDialog.dismiss();
                                finishWithResult(1);
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                loadingDialog.dismiss();
                                finishWithResult(2);
                            }
                        });
                        // Set only after loginNature has been started; an exception before this
                        // point leaves it false, so the finally block dismisses the dialog.
                        loggingIn = true;
                    } else if ("SGACU080".equals(respCode)) {//手机号已经被其他账号绑定
                        // The bound-phone answer here leads to the appeal dialog, unlike
                        // checkAuth, where the same code opens the password dialog.
                        showPhoneBoundDialog();
                    } else {
                        ToastUtils2.showShort(commonResponseModel.respMsg);
                    }
                } catch (Exception e) {
                    // Parsing failures, including a null model or an unreadable body, end in the
                    // same network-error toast.
                    AppLogger.error(e.toString());
                    ToastUtils2.showShort("网络异常，请重试");
                } finally {
                    // While the login is pending, the dialog stays up and its callbacks dismiss it.
                    if (!loggingIn)
                        loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Package-private and final so VerifyCallback can call it; it always shows the success toast
     * and returns an empty intent, so only the result code tells the caller whether a login
     * followed.
     */
    final void finishWithResult(int result) {
        ToastUtils2.showShort("认证成功");
        Intent intent = new Intent();
        setResult(result, intent);
        finish();
    }

    /**
     * 发送获取验证码请求
     * 参数不全时提示，全部通过后发送
     */
    private void requestAuthCode() {
        // The phone comes from the field that initData fills from the session, or that the user
        // types when not logged in.
        String phone = authPhone.getText().toString().trim();
        String imgCode = loginImgCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showShort(getString(R.string.login_phone_hint));
            return;
        }
        if (TextUtils.isEmpty(imgCode)) {
            ToastUtils2.showShort(getString(R.string.print_login_img_code));
            return;
        }

        // An empty text shows a loading dialog with no label.
        showLoading("");

        viewModel.sendAuthCodeImg(phone, imgCode, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                ToastUtils2.showShort("验证码获取成功");
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button tappable.
                startCountdown();
            }

            @Override
            public void onFailure(String code, String msg) {
                loadingDialog.dismiss();
                // The server message is toasted through showMessage, which posts to the UI thread.
                showMessage(msg);
            }
        });
    }

    /**
     * 已在湖北政务网完成实名认证，已绑定手机的弹窗
     *
     * @param phone 已绑定的手机号
     */
    private void showBoundPhoneDialog(String phone) {
        // Any exception while building or showing the dialog is printed and the dialog is simply
        // not shown.
        try {
            // 对手机号进行脱敏处理
            final String user = PhoneMasker.maskPhone(phone);
            String msg = "您已在湖北政务网完成实名认证，绑定手\n" + "机号为" + user + "，请验证密码";
            // Each call replaces bindDialog, and the listeners always act on the latest instance.
            bindDialog = new PasswordLoginDialog(this, msg);
            //监听
            bindDialog.setCallback(new VerifyDialogListener(this, phone));
            bindDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自然人实名注册接口调用返回  手机号已经被其他账号绑定
     */
    private void showPhoneBoundDialog() {
        // This dialog is a local variable, so only its own callbacks can dismiss it.
        CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("该手机号已被其他账号绑定");
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setPositiveText("申诉");

        dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                // Opening the appeal page leaves this dialog on screen.
                H5Launcher.openUrl(H5PageUrls.secondPhoneAppealUrl);
            }
        });
        dialog.show();
    }

    /**
     * 提示框
     */
    public void showMessage(final String message) {
        // runOnUiThread lets callbacks that may run off the main thread show a toast.
        runOnUiThread(() -> ToastUtils2.showShort(message));
    }

    private void showLoading(String text) {
        // Not cancelable by back or outside touch, so the user cannot leave the loading state
        // before a callback dismisses it.
        loadingDialog = new LoadingDialog(AuthStepOneActivity.this, text);
        loadingDialog.setCancelable(false);//无法关闭
        loadingDialog.setCanceledOnTouchOutside(false);//设置无法关闭
        loadingDialog.show();
    }

    /**
     * 实名认证 第一步
     */
    private void checkAuth(String userName, String userCard) {
        showLoading("加载中");
        final Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        // Only the ID number is encrypted with the default AES key; the name goes as plain text.
        params.put("userCardnum", AesCipher.encryptDefault(userCard));
        try {
            NetWorkService.ServiceFactory.create().checkAuth(params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            // Dismissing first means every outcome, including a null body, clears
                            // the loading dialog.
                            loadingDialog.dismiss();
                            if (null == jsonObject) {
                                return;
                            }

                            try {
                                String respCode = jsonObject.getString("respCode");
                                JSONObject respData = jsonObject.getJSONObject("respData");
                                // respData is read only in this branch; if it is missing, the
                                // resulting exception is printed and nothing else happens.
                                if ("SGACU080".equals(respCode)) {
                                    showBoundPhoneDialog(respData.getString("mobilePhone"));
                                } else if ("00000000".equals(respCode)) {//通过
                                    showStepTwo(true); // 切到步骤二
                                } else {
                                    ToastUtils2.showShort(jsonObject.getString("respMsg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network error keeps the user on step one with the fields intact.
                            loadingDialog.dismiss();
                            ToastUtils2.showShort("网络异常，请重试");
                            AppLogger.debug("NewServeList onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Covers failures thrown while building or subscribing to the request, before any
            // callback runs.
            loadingDialog.dismiss();
            AppLogger.error("网络请求 ResetPwd " + e.toString());
        }

    }


    @OnClick(R.id.toolbar_back)
    public void exit() {
        // 如果处于第二步，先返回第一步；否则关闭页面
        if (stepTwoShown) {
            showStepTwo(false);
            return;
        }
        // Reached only from step one, so back from step two never closes the screen.
        close();
    }

    @Override
    public void onBackPressed() {
        // 拦截系统返回键，统一走 exit() 的两级返回逻辑
        exit();
    }

    private void close() {
        Intent intent = new Intent();
        intent.putExtra("close", true);
        // Result code 20 with close=true marks a user exit, distinct from the 1 and 2 that
        // finishWithResult returns.
        setResult(20, intent);
        finish();
    }

    @OnClick({R.id.next_btn, R.id.name_delete, R.id.id_delete, R.id.phone_delete, R.id.get_auth_code_r,
            R.id.auth_confirm, R.id.iv_image_code})
    public void onClick(View view) {
        switch (view.getId()) {
            // 步骤一点击"下一步"
            case R.id.next_btn:
                // Step one continues only through validateIdentity, which ends in checkAuth and,
                // on success, showStepTwo.
                validateIdentity();
                break;
            case R.id.name_delete:
                authName.setText("");
                // The watcher already reacts to the cleared text; the explicit call keeps the next
                // button off regardless.
                setButtonState(nextBtn, false);
                break;
            case R.id.id_delete:
                authId.setText("");
                setButtonState(nextBtn, false);
                break;
            case R.id.phone_delete:
                // The phone field is normally disabled and its delete button hidden, so this case
                // rarely fires.
                authPhone.setText("");
                break;
            case R.id.get_auth_code_r:
                // 发送验证码
                requestAuthCode();
                break;
            case R.id.auth_confirm:
                // 提交自然人实名注册
                validateAndSubmit();
                break;
            case R.id.iv_image_code:// 视图交互：刷新图片验证码
                //刷新图片验证码
                initViewModelImageCodeClicks();
                viewModel.getImageCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_step1);
        // ButterKnife must bind before any method below touches a view field.
        ButterKnife.bind(this);
        StatusBarUtils.setTransparentStatusBar(this);
        setToolbarTitle("");

        // The returned instance is not kept here.
        SharedPreferencesManager.getInstance(this, LoginActivity.accountInfoKey);
        // The view model is set up before the listeners, and initData runs last so its phone-field
        // setting overrides the one in setupInputListeners.
        initViewModel();
        //输入监听
        setupInputListeners();
        // 协议文案与点击跳转
        setupAgreementLinks();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from touching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The send-code button starts disabled because the captcha field is empty; the captcha
        // watcher enables it once text is typed.
        getAuthCode.setEnabled(false);
        getAuthCode.setSelected(false);
        if (LoginSession.getSession().isLoginSuccess()) {
            authPhone.setEnabled(false);
            JSONObject user = LoginSession.getSession().getUserInfo();
            if (user != null) {
                // The session user's userName field is shown as the phone number, and the field
                // stays locked.
                authPhone.setText(user.getString("userName"));//手机号
            }
        } else {
            // Without a session the phone must be typed by the user, which re-enables the field
            // that setupInputListeners disabled.
            authPhone.setEnabled(true);
        }
    }

}
