/*
 * Runs the login screen, which has a password tab for personal or legal-person accounts and a
 * phone tab that logs in with a verification code, plus fingerprint and Alipay quick-login
 * entries. onCreate binds the views, reads the saved account and password from EncryptedConfigFile
 * and reads the intent extras, then calls switchLoginTab. switchLoginTab picks the visible tab,
 * the radio selection and the prefilled masked account, and builds the quick-login grid through
 * updateLoginWays and buildLoginWays. The password, code and Alipay-binding calls each show a
 * non-cancelable LoadingDialog and pass the input to LoginManager; password success goes through
 * openFingerOrFinish. An SGACU090 failure stores the credentials so onActivityResult can replay
 * the same login.
 */
package com.galvenex.xyzw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.AuthTask;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.LoginWayAdapter;
import com.galvenex.xyzw.alipay.AlipayAuthResult;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.fingerprint.FingerprintHelper;
import com.galvenex.xyzw.model.IconTitleModel;
import com.galvenex.xyzw.model.LoginBaseVM;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.SendCodeCountDownTimer;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;
import com.galvenex.xyzw.utils.view.LayoutManager.MyGridLayoutManager;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.IdCardValidator;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Key of the EncryptedConfigFile that onCreate reads into savedPassword, which fingerprint
     * login later sends as the password.
     */
    public static String accountInfoKey = "LoginAccountInfo";
    /**
     * Key of the EncryptedConfigFile that onCreate reads into savedAccount, the account used to
     * prefill the fields and to replace masked input.
     */
    public static String accountNameKey = "LoginAccountName";
    /**
     * Only request code that onActivityResult checks, together with result 1111, before it replays
     * a login that failed with SGACU090.
     */
    public static int defaultRequestCode = 100;
    @BindView(R.id.accounts_allegedly)
    TextView accountsAllegedly;

    @BindView(R.id.cb_login_agree_phone)
    CheckBox cbLoginAgreePhone;

    @BindView(R.id.get_auth_code_phone)
    TextView getAuthCodePhone;

    @BindView(R.id.legal_person_login)
    RadioButton legalUser;

    @BindView(R.id.ll_finger)
    LinearLayout llFinger;

    @BindView(R.id.ll_quick_des)
    LinearLayout llQuickDes;

    @BindView(R.id.loginButton)
    Button loginButton;

    @BindView(R.id.loginButton_phone)
    Button loginButtonPhone;

    @BindView(R.id.login_by_account)
    LinearLayout loginByAccount;

    @BindView(R.id.login_by_phone_view)
    LinearLayout loginByPhoneView;

    @BindView(R.id.login_name)
    EditText loginName;

    @BindView(R.id.login_password)
    EditText loginPassword;

    @BindView(R.id.login_phone)
    EditText loginPhone;

    @BindView(R.id.login_show)
    LinearLayout loginShow;

    @BindView(R.id.login_verifyCode)
    EditText loginVerifycode;

    @BindView(R.id.name_delete)
    TextView nameDelete;

    @BindView(R.id.normalLogin)
    RadioButton natureUser;

    @BindView(R.id.phone_delete)
    TextView phoneDelete;

    @BindView(R.id.pwd_delete)
    TextView pwdDelete;

    @BindView(R.id.registerButton)
    TextView registerButton;

    @BindView(R.id.rv_login_way)
    RecyclerView rvLoginWay;

    @BindView(R.id.eye_show_password)
    ImageView showPwd;

    @BindView(R.id.toolbar)
    RelativeLayout toolBar;

    @BindView(R.id.toolbar_back_text)
    TextView toolBarBackText;

    @BindView(R.id.toolbar_title)
    TextView toolBarTitle;

    @BindView(R.id.go_open_finger)
    TextView tvGoOpenFinger;

    @BindView(R.id.login_way_switch_code)
    TextView tvLoginWaySwitchCode;

    @BindView(R.id.login_uesr_legal)
    RadioGroup userOrLegal;

    /**
     * Created anew on each loginByFinger call, and only after checkAvailability passes.
     */
    private FingerprintHelper fingerprintHelper;
    /**
     * Kept in a field so that onDestroy and resetAuthCodeButton can cancel the running countdown.
     */
    private CountDownTimer authCodeTimer;
    private MyGridLayoutManager gridLayoutManager;
    private LoginWayAdapter loginWayAdapter;
    private LoginBaseVM viewModel;

    /**
     * Refreshed from the view model on every switchLoginTab call; updateLoginWays reads it to show
     * or hide the fingerprint entry, so it must be set before that call.
     */
    private boolean fingerEnabled;
    /**
     * Starts true to match the password field's initial masked state; each eye tap flips it before
     * updatePasswordVisibility applies it.
     */
    private Boolean passwordMasked = true;
    /**
     * Last credentials sent by a password login; an SGACU090 failure overwrites them so
     * onActivityResult can resend exactly the same pair.
     */
    String inputName, inputPassword;
    /**
     * Set by switchLoginTab from the stored login type, and read by onCheckedChanged to decide
     * whether to refill the masked account or clear both fields.
     */
    boolean natureHasSavedAccount = false;
    boolean legalHasSavedAccount = false;

    /**
     * Comes from the "loginByphone" extra; it selects the phone tab at start and makes close()
     * return to that tab instead of finishing.
     */
    boolean loginByPhone = false;
    /**
     * Comes from the "finish" extra; when true, Alipay, personal-password and code-login failures
     * close the page instead of showing a toast.
     */
    boolean finishOnSuccess = false;
    /**
     * Comes from the "loginType" extra and may be null; the value "ywjyzs" swaps which tab shows
     * the Alipay entry and hides the personal/legal selector.
     */
    String loginType = "";
    private String savedAccount;
    private String savedPassword;
    /**
     * Tab ids compared in switchLoginTab and close(); the account tab is the default unless the
     * phone extra is set.
     */
    private int TAB_PHONE = 0;
    private int TAB_ACCOUNT = 1;
    private int currentTab = TAB_ACCOUNT;

    /**
     * Set only by the "go open finger" link and cleared by the tab-switch links; while it is set,
     * a successful password login goes on to the finger-opening step instead of finishing at once.
     */
    private boolean awaitingFingerOpen = false;
    /**
     * Records which kind of login hit SGACU090, so onActivityResult resends it through loginLegal
     * or loginNature accordingly.
     */
    private boolean retryLegal = false;

    /**
     * Opens the appeal web page for personal accounts and the legal authentication screen when the
     * legal radio is checked.
     */
    @OnClick(R.id.accounts_allegedly)
    public void accountsAllegedly() {
        if (!legalUser.isChecked())
            H5Launcher.openUrl(H5PageUrls.accountAppealUrl);
        else
            startActivity(new Intent(LoginActivity.this,LegalAuthActivity.class));
    }

    /**
     * Moves to the account tab and flags that the next successful password login should offer to
     * enable fingerprint login.
     */
    @OnClick(R.id.go_open_finger)
    public void clickGoOpenFinger() {
        awaitingFingerOpen = true;
        currentTab = TAB_ACCOUNT;
        switchLoginTab(currentTab);
    }

    @OnClick(R.id.name_delete)
    public void deleteName() {
        loginName.setText("");
    }

    @OnClick(R.id.phone_delete)
    public void deletePhone() {
        loginPhone.setText("");
    }

    @OnClick(R.id.pwd_delete)
    public void deletePwd() {
        loginPassword.setText("");
    }

    @OnClick(R.id.toolbar_back_text)
    public void exit() {
        close();
    }

    @OnClick(R.id.forgetPwd)
    public void forgetPwd() {
        if (legalUser.isChecked()) {
            H5Launcher.openUrl(H5PageUrls.resetLegalPwdUrl);
        } else
            H5Launcher.openUrl(H5PageUrls.resetPwdUrl);
    }

    /**
     * The fingerprint entry is only visible when fingerEnabled is true, but loginByFinger checks
     * the view model again itself.
     */
    @OnClick(R.id.ll_finger)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void llFinger() {
        loginByFinger();
    }

    /**
     * Validates the password form and sends it as a legal or personal login, depending on the
     * radio selection.
     */
    @OnClick(R.id.loginButton)
    public void login() {
        inputName = loginName.getText().toString();
        inputPassword = loginPassword.getText().toString();

        // An empty name or password shows a toast and sends no request.
        if (inputName.length() == 0) {
            if (legalUser.isChecked())
                ToastUtils2.showShort(getResources().getString(R.string.print_name));
            else
                ToastUtils2.showShort(getResources().getString(R.string.print_name));
            return;
        }
        if (inputPassword.length() == 0) {
            if (legalUser.isChecked())
                ToastUtils2.showShort(getResources().getString(R.string.print_pwd));
            else
                ToastUtils2.showShort(getResources().getString(R.string.print_pwd));
            return;
        }

        // A name containing '*' is the masked display of the saved account, so the real saved
        // account is sent in its place.
        if (inputName.contains("*"))
            inputName = savedAccount;
        if (!legalUser.isChecked()) {
            loginNature(inputName, inputPassword);
        } else {
            loginLegal(inputName, inputPassword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(String.format("onActivityResult LoginActivity requestCode=%s,resultCode=%s",requestCode,resultCode));
        // The result-1 case covers a return from AuthStepOneActivity started by openAuthStepOne;
        // it continues with the same finish or finger-opening logic as a password login.
        if (requestCode == LoginBaseVM.REQ_AUTH_GO_FINGER) {
            if (resultCode == 1) {
                openFingerOrFinish();
            }
        }
        // The second verification (SGACU090) passed: the same account logs in again.
        if (requestCode == defaultRequestCode && resultCode == 1111) {
            // inputName and inputPassword were captured in the failure callback, so a new edit to
            // the fields in the meantime does not change what is resent.
            if (retryLegal)
                loginLegal(inputName, inputPassword);
            else
                loginNature(inputName, inputPassword);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Runs both when the user taps a radio and when switchLoginTab calls setChecked, so the
        // saved-account flags must already be set before it runs.
        switch (checkedId) {
            case R.id.legal_person_login:
                loginName.setHint(R.string.login_name_legal_hint);
                loginPassword.setHint(R.string.login_password_hint);
                // With a saved legal account the masked value is refilled and focus moves to the
                // password; otherwise both fields are cleared so a personal account is not carried
                // over.
                if (legalHasSavedAccount) {
                    loginName.setText(maskString(savedAccount, 3, 4));
                    loginName.setSelection(savedAccount.length());
                    loginPassword.requestFocus();
                } else {
                    loginPassword.setText("");
                    loginName.setText("");
                    loginName.requestFocus();
                }
                registerButton.setText(getResources().getString(R.string.new_user_register));
                registerButton.setVisibility(View.VISIBLE);//法人代表
                // The legal tab never shows the Alipay entry.
                updateLoginWays(false);
                break;
            case R.id.normalLogin:
                loginName.setHint(R.string.login_name_user_hint);
                if (natureHasSavedAccount) {
                    loginName.setText(maskString(savedAccount, 3, 4));
                    loginName.setSelection(savedAccount.length());
                    loginPassword.requestFocus();
                } else {
                    loginPassword.setText("");
                    loginName.setText("");
                    loginName.requestFocus();
                }
                registerButton.setText(getResources().getString(R.string.no_pwd_go_auth));// 个人账号
                registerButton.setVisibility(View.VISIBLE);

                // For personal accounts the Alipay entry appears on the password tab only when
                // loginType is "ywjyzs".
                if (!TextUtils.isEmpty(loginType) && "ywjyzs".equals(loginType))
                    updateLoginWays(true);
                else
                    updateLoginWays(false);
                break;
        }
    }

    /**
     * Handles the code-login links, the get-code button and the code-login submit button.
     */
    @OnClick({R.id.login_way_switch_code, R.id.login_way_switch_phone, R.id.get_auth_code_phone, R.id.loginButton_phone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_auth_code_phone:
                sendAuthCode();
                loginVerifycode.requestFocus();
                break;
            case R.id.login_way_switch_code://验证码登录
                // Explicit tab switches drop the pending finger-opening request.
                awaitingFingerOpen = false;
                currentTab = TAB_PHONE;
                switchLoginTab(currentTab);
                break;
            case R.id.login_way_switch_phone://密码登录
                awaitingFingerOpen = false;
                currentTab = TAB_ACCOUNT;
                switchLoginTab(currentTab);
                break;

            case R.id.loginButton_phone://验证码登录
                String phone = loginPhone.getText().toString();
                String code = loginVerifycode.getText().toString();
                // The watchers only enable this button when both the phone and the code fields
                // have text, so only the code is checked again here.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils2.showShort(getResources().getString(R.string.login_code_hint));
                    return;
                }
                AppLogger.debug(phone + "---***");
                // A masked phone number is replaced by the saved account, as in login().
                loginByCode(phone.contains("*") ? savedAccount : phone, code);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound, the view model built, the saved values read and
        // the grid set up before switchLoginTab uses them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);
        setToolbarTitle("");
        StatusBarUtils.setStatusBar(this);

        ButterKnife.bind(this);
        initViewModel();

        toolBar.setBackgroundResource(R.color.ixy_common_transparent);
        toolBarTitle.setVisibility(View.VISIBLE);
        userOrLegal.setOnCheckedChangeListener(this);

        // Both saved values are read once here and are reused by the prefill, by masked-input
        // replacement and by fingerprint login.
        savedAccount = new EncryptedConfigFile(accountNameKey).read();
        savedPassword = new EncryptedConfigFile(accountInfoKey).read();

        initLoginWayList();

        Intent intent = getIntent();
        loginByPhone = intent.getBooleanExtra("loginByphone", false);
        finishOnSuccess = intent.getBooleanExtra("finish", false);
        loginType = intent.getStringExtra("loginType");

        // The phone extra only changes the starting tab; currentTab otherwise stays on the account
        // tab.
        if (loginByPhone)
            currentTab = TAB_PHONE;
        switchLoginTab(currentTab);
        // Both buttons start disabled; because the watchers are attached only after switchLoginTab
        // prefills the fields, a prefilled masked account does not enable them until the user
        // edits a field.
        setPhoneLoginButtonDisabled(true);
        setLoginButtonDisabled(true);
        // The password button is enabled only while both the name and the password are non-empty;
        // the delete icon follows whether the name is empty.
        loginName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setLoginButtonDisabled(TextUtils.isEmpty(s) || TextUtils.isEmpty(loginPassword.getText()));
                if (TextUtils.isEmpty(s)) {
                    //内容为空
                    nameDelete.setVisibility(View.GONE);
                    nameDelete.setClickable(false);
                } else {
                    //内容不为空
                    nameDelete.setVisibility(View.VISIBLE);
                    nameDelete.setClickable(true);
                }
            }
        });
        // Mirrors the name watcher; both watchers check both fields, so editing either one updates
        // the button.
        loginPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setLoginButtonDisabled(TextUtils.isEmpty(s) || TextUtils.isEmpty(loginName.getText()));
                if (TextUtils.isEmpty(s)) {
                    //内容为空
                    pwdDelete.setVisibility(View.GONE);
                    pwdDelete.setClickable(false);
                } else {
                    //内容不为空
                    pwdDelete.setVisibility(View.VISIBLE);
                    pwdDelete.setClickable(true);
                }
            }
        });
        // The code-login button needs both the phone and the code; the phone delete icon follows
        // whether the phone field is empty.
        loginPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setPhoneLoginButtonDisabled(TextUtils.isEmpty(s) || TextUtils.isEmpty(loginVerifycode.getText()));
                if (TextUtils.isEmpty(s)) {
                    //内容为空
                    phoneDelete.setVisibility(View.GONE);
                    phoneDelete.setClickable(false);
                } else {
                    //内容不为空
                    phoneDelete.setVisibility(View.VISIBLE);
                    phoneDelete.setClickable(true);
                }
            }
        });
        // The code field has no delete icon, so this watcher only updates the button.
        loginVerifycode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setPhoneLoginButtonDisabled(TextUtils.isEmpty(s) || TextUtils.isEmpty(loginPhone.getText()));
            }
        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not touch views after the activity is destroyed.
        if (authCodeTimer != null)
            authCodeTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.debug("onStart");
    }

    /**
     * Legal users get the legal-representative web page; personal users start the in-app
     * authentication flow, whose result returns to onActivityResult.
     */
    @OnClick(R.id.registerButton)
    public void register() {
        if (legalUser.isChecked())//法人注册
            H5Launcher.openUrl(H5PageUrls.legalRepresentUrl);
        else { //个人注册
            openAuthStepOne();
        }
    }

    /**
     * Flips the masked flag and then reapplies the password display and the eye icon.
     */
    @OnClick({R.id.eye_show_password})
    public void setShowPassword() {
        passwordMasked = !passwordMasked;
        updatePasswordVisibility();
    }

    /**
     * 登录选项列表
     */
    private void initLoginWayList() {
        // Two columns to start with; updateLoginWays later sets the span count to the number of
        // entries, and scrolling is turned off in both directions.
        gridLayoutManager = new MyGridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setHorizontalScrollEnabled(false);
        gridLayoutManager.setVerticalScrollEnabled(false);
        rvLoginWay.setLayoutManager(gridLayoutManager);
        rvLoginWay.setItemAnimator(new DefaultItemAnimator());
        loginWayAdapter = new LoginWayAdapter(this);
        rvLoginWay.setAdapter(loginWayAdapter);
        // The click position is passed to onLoginWaySelected, which maps index 0 to the Alipay
        // entry.
        loginWayAdapter.setItemClickListener(this::onLoginWaySelected);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(LoginBaseVM.class);
    }

    /**
     * 展示支付宝授权对话框
     */
    private void showAlipayAuthDialog() {
        // Cancel only closes the dialog; Open dismisses it and then starts authorization.
        CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("“i示例APP”想要打开“支付宝”");
        dialog.setNegativeText("取消");
        dialog.setPositiveText("打开");
        dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {
                dialog.cancel();
            }

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                authorizeAlipay();
            }
        });
        dialog.show();
    }

    /**
     * 支付宝授权
     */
    private void authorizeAlipay() {
        // authV2 runs on a pool thread, and its result is moved back with runOnUiThread before any
        // view or toast is touched.
        ThreadPoolManager.getExecutor().execute(() -> {
            AuthTask authTask = new AuthTask(LoginActivity.this);

            // The second argument to authV2 is true, and the auth info string comes from
            // LoginManager.
            Map<String, String> result = authTask.authV2(LoginManager.getInstance().getAlipayAuthInfo(), true);
            AppLogger.debugPair("alipay result", String.valueOf(result == null ? null : result.get("resultStatus")));

            AlipayAuthResult authResult = new AlipayAuthResult(result, true);

            runOnUiThread(() -> {
                // Only status "9000" together with result code "200" counts as success; the auth
                // code is then sent to bindAlipay.
                if (TextUtils.equals(authResult.getResultStatus(), "9000")
                        && TextUtils.equals(authResult.getResultCode(), "200")) {
                    AppLogger.debug("alipay 支付宝授权成功");
                    bindAlipay(authResult.getAuthCode());
                } else {
                    // Any other outcome closes the page when finishOnSuccess is set, or shows a
                    // toast otherwise.
                    if (finishOnSuccess)
                        finish();
                    else {
                        ToastUtils2.showShort("授权失败");
                    }
                }
            });
        });
    }

    /**
     * 绑定支付宝
     */
    private void bindAlipay(String code) {
        LoadingDialog loadingDialog=new LoadingDialog(this,"登录中");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Success always finishes the page, whatever finishOnSuccess says; a failure finishes it
        // or shows the server message.
        LoginManager.getInstance().loginWithAliPay(code, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                ToastUtils2.showShort("绑定成功");
                finish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                AppLogger.debugPair("alipay result", "finish" + finishOnSuccess);
                if (finishOnSuccess)
                    finish();
                else {
                    showLoginResult(false, message);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 法人登录
     */
    private void loginLegal(String name, String pwd) {
        // The non-cancelable dialog blocks further input until the callback dismisses it.
        LoadingDialog dialog=new LoadingDialog(this,"登录中");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        LoginManager.getInstance().loginLegal(name, pwd, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                // The result is set before openFingerOrFinish, so it is already in place when that
                // method finishes the page.
                setResult(LoginBaseVM.RESULT_GO_FINGER);
                openFingerOrFinish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialog.dismiss();
                // On SGACU090 the credentials and retryLegal=false-or-true state are saved before
                // the confirm screen opens, so a 1111 result can replay the call.
                if ("SGACU090".equalsIgnoreCase(errorCode)) {
                    inputName = name;
                    inputPassword = pwd;
                    retryLegal = true;
                    LoginManager.startConfirmActivity(LoginActivity.this, false,name);
                } else showLoginResult(false, message);
            }
        });
    }

    /**
     * 个人账号登录
     */
    private void loginNature(String name, String pwd) {
        LoadingDialog dialog=new LoadingDialog(this,"登录中");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Works like loginLegal, except that the confirm screen gets true and other failures
        // follow finishOnSuccess.
        LoginManager.getInstance().loginNature(name, pwd, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                setResult(LoginBaseVM.RESULT_GO_FINGER);
                openFingerOrFinish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialog.dismiss();
                if ("SGACU090".equalsIgnoreCase(errorCode)) {
                    inputName = name;
                    inputPassword = pwd;
                    retryLegal = false;
                    LoginManager.startConfirmActivity(LoginActivity.this, true,name);
                } else {
                    if (finishOnSuccess)
                        finish();
                    else {
                        showLoginResult(false, message);
                    }
                }
            }
        });
    }

    /**
     * 认证码登录
     *
     * @param phone      手机号
     * @param verifyCode 认证码
     */
    private void loginByCode(String phone, String verifyCode) {
        LoadingDialog loadingDialog=new LoadingDialog(this,"登录中");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Success cancels the countdown and restores the get-code button before finishing; failure
        // finishes or shows a toast, and the dialog is dismissed in both cases.
        LoginManager.getInstance().loginByVerifyCode(phone, verifyCode, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                showToast("验证码登录成功");
                resetAuthCodeButton();
                finish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if (finishOnSuccess)
                    finish();
                else {
                    showToast(message);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 登录入口选择
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void onLoginWaySelected(int pos) {
        // buildLoginWays returns the Alipay entry only, and always at index 0, so that is the only
        // position handled.
        switch (pos) {
            case 0:
                showAlipayAuthDialog();
                break;
        }
    }

    /**
     * 验证码登录，发送验证码
     */
    private void sendAuthCode() {
        // The phone is trimmed before sending, and a masked value is replaced by the saved
        // account.
        String phone = loginPhone.getText().toString().trim();
        if (phone.contains("*"))
            phone = savedAccount;
        LoadingDialog dialog=new LoadingDialog(this,"");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // An empty phone shows a toast; the dialog is then never shown and no request is made.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showShort(getString(R.string.login_phone_hint));
        } else {
            dialog.show();
            LoginManager.getInstance().requestVerifyCode(phone, new LoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    dialog.dismiss();
                    ToastUtils2.showShort("验证码获取成功");
                    // The countdown only starts after the server accepts the request, so a failed
                    // send leaves the button usable.
                    startAuthCodeCountdown();
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    dialog.dismiss();
                    ToastUtils2.showShort(message);
                }
            });
        }
    }

    /**
     * 切换账号/验证码登录方式
     */
    private void switchLoginTab(int currentTab) {
        // The parameter hides the currentTab field; callers set the field first and then pass it
        // in.
        fingerEnabled = viewModel.isOpenFinger();
        tvGoOpenFinger.setVisibility(fingerEnabled ? View.GONE : View.VISIBLE);
        if (currentTab == TAB_ACCOUNT) {
            loginByPhoneView.setVisibility(View.GONE);
            loginByAccount.setVisibility(View.VISIBLE);
            // A saved account together with a stored login type selects the matching radio;
            // "legal" selects the legal radio, and "nature" or any other value selects personal.
            if (!savedAccount.isEmpty() && !viewModel.getLoginType().isEmpty()) {
                switch (viewModel.getLoginType()) {
                    case "nature":
                    default:
                        // The flags are set before setChecked because checking a radio fires
                        // onCheckedChanged, which reads them.
                        natureHasSavedAccount = true;
                        legalHasSavedAccount = false;
                        legalUser.setChecked(false);
                        natureUser.setChecked(true);
                        break;
                    case "legal":
                        natureHasSavedAccount = false;
                        legalHasSavedAccount = true;
                        legalUser.setChecked(true);
                        natureUser.setChecked(false);
                        break;
                }
                // The masked account is set again here after the radio change, so the field shows
                // it whichever radio branch ran.
                loginName.setText(maskString(savedAccount, 3, 4));
                loginPassword.requestFocus();
            }
            registerButton.setVisibility(View.VISIBLE);
            if (legalUser.isChecked())
                registerButton.setText(getResources().getString(R.string.new_user_register));//法人代表
            else
                registerButton.setText(getResources().getString(R.string.no_pwd_go_auth));// 个人账号
            // "ywjyzs" shows the Alipay entry and hides the personal/legal selector; any other
            // value hides both the Alipay entry and the switch-to-code link.
            if (!TextUtils.isEmpty(loginType) && "ywjyzs".equals(loginType)) {
                updateLoginWays(true);
                userOrLegal.setVisibility(View.GONE);
            } else {
                updateLoginWays(false);
                tvLoginWaySwitchCode.setVisibility(View.GONE);
            }
        } else if (currentTab == TAB_PHONE) {
            loginByAccount.setVisibility(View.GONE);
            loginByPhoneView.setVisibility(View.VISIBLE);
            // The phone field is prefilled only when the saved account passes the phone-number
            // check.
            if (IdCardValidator.isPhoneNumber(savedAccount)) {
                loginPhone.setText(maskString(savedAccount, 3, 4));
                loginVerifycode.requestFocus();
            }
            registerButton.setText(getResources().getString(R.string.no_pwd_go_auth));// 个人账号
            registerButton.setVisibility(View.VISIBLE);
            // The Alipay rule is the reverse of the account tab: "ywjyzs" hides it here, and any
            // other type shows it.
            if (!TextUtils.isEmpty(loginType) && "ywjyzs".equals(loginType))
                updateLoginWays(false);
            else
                updateLoginWays(true);
        }
    }

    private void startAuthCodeCountdown() {
        // The timer stays in a field so that a code login or onDestroy can stop it.
        authCodeTimer = new SendCodeCountDownTimer() {
            @Override
            public void onFinish() {
                getAuthCodePhone.setBackgroundResource(R.drawable.login_by_phone_get_code_bg);
                getAuthCodePhone.setTextColor(getResources().getColor(R.color.white));
                resetAuthCodeButton();
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick greys out and disables the button and shows whole seconds left, for
                // example 59400 ms gives 59.
                getAuthCodePhone.setBackgroundResource(R.drawable.login_by_phone_get_code_unselect_bg);
                getAuthCodePhone.setTextColor(getResources().getColor(R.color.gray666));
                getAuthCodePhone.setEnabled(false);
                getAuthCodePhone.setText(String.format(getString(R.string.downtimer), millisUntilFinished / 1000));
            }
        };
        authCodeTimer.start();
    }

    /**
     * 指纹登录
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void loginByFinger() {
        if (!viewModel.isOpenFinger()) {
            ToastUtils2.showShort("未开通指纹登录，请使用密码登录");
            return;
        }
        // The type is read before the prompt, so the callback uses the value from the moment the
        // prompt started.
        final String type = viewModel.getLoginType();
        // When the device check fails, the method returns with no toast of its own.
        if (!FingerprintHelper.checkAvailability(this)) return;
        fingerprintHelper = FingerprintHelper.create(this);
        fingerprintHelper.authenticate(new FingerprintHelper.AuthenticationCallback() {
            @Override
            public void onFailed() {
                ToastUtils2.showShort("指纹验证失败");
            }

            @Override
            public void onSucceeded() {
                AppLogger.debug("fingerPass");
                if ("legal".equals(type)) {
                    loginLegal(savedAccount, savedPassword);
                } else loginNature(savedAccount, savedPassword);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void showToast(String msg) {
        ToastUtils2.showShort(msg);
    }

    /**
     * Cancels any countdown and re-enables the button with its default text; it returns early when
     * the view field is null.
     */
    private void resetAuthCodeButton() {
        if (authCodeTimer != null)
            authCodeTimer.cancel();
        if (getAuthCodePhone == null)
            return;
        getAuthCodePhone.setEnabled(true);
        getAuthCodePhone.setText(getString(R.string.get_auth_code));
    }

    /**
     * Same rule as setLoginButtonDisabled: true disables the code-login button.
     */
    public void setPhoneLoginButtonDisabled(boolean disabled) {
        loginButtonPhone.setSelected(!disabled);
        loginButtonPhone.setClickable(!disabled);
        loginButtonPhone.setEnabled(!disabled);
    }

    /**
     * Selected, clickable and enabled are always set together to the inverse of the flag, so the
     * button's look matches whether it can be pressed.
     */
    public void setLoginButtonDisabled(boolean disabled) {
        loginButton.setSelected(!disabled);
        loginButton.setClickable(!disabled);
        loginButton.setEnabled(!disabled);
    }

    /**
     * Finishes at once unless the finger-opening step was requested; it also finishes if
     * fingerprint is already enabled, and otherwise asks the view model to enable it.
     */
    private void openFingerOrFinish() {
        if (!awaitingFingerOpen) {
            finish();
            return;
        }
        if (viewModel.isOpenFinger()) {
            finish();
            return;
        }
        viewModel.goOpenFinger(this, new LoginBaseVM.FingerCall() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onFailed() {
                AppLogger.debug("onFailed");
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    /**
     * The request code makes onActivityResult send a result of 1 into openFingerOrFinish.
     */
    private void openAuthStepOne() {
        Intent intent = new Intent(this, AuthStepOneActivity.class);
        startActivityForResult(intent, LoginBaseVM.REQ_AUTH_GO_FINGER, null);
    }

    private void updatePasswordVisibility() {
        // true masks the text and false shows it; the field starts masked and the flag starts
        // at true, so the first tap shows the password.
        if (passwordMasked) {

            showPwd.setImageResource(R.drawable.eye_login);
            loginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The cursor is put back at the end of the text after the transformation changes.
            loginPassword.setSelection(loginPassword.getText().toString().length());
        } else {
            showPwd.setImageResource(R.drawable.eye_open_login);
            loginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            loginPassword.setSelection(loginPassword.getText().toString().length());
        }
    }

    /**
     * Shows the given message on failure, or a fixed success text on success.
     */
    private void showLoginResult(boolean succeed, String msg) {
        if (legalUser.isChecked()) {
            if (succeed) {
                ToastUtils2.showShort("登录成功");
            } else {
                ToastUtils2.showShort(msg);
            }
        } else {
            //个人账号登录
            if (succeed)
                ToastUtils2.showShort("登录成功");
            else
                ToastUtils2.showShort(msg);
        }
    }

    private void updateLoginWays(boolean hasAlipay) {
        // fingerEnabled must already be refreshed by switchLoginTab when this runs.
        llFinger.setVisibility(fingerEnabled ? View.VISIBLE : View.GONE);
        llQuickDes.setVisibility(hasAlipay ? View.VISIBLE : View.GONE);
        List<IconTitleModel> list = buildLoginWays(hasAlipay);
        // The span count equals the number of entries so they fill one row; an empty list keeps
        // the previous span count.
        if (!list.isEmpty())
            gridLayoutManager.setSpanCount(list.size());
        loginWayAdapter.setItems(list);
    }

    /**
     * On the account tab, a page opened in phone mode goes back to the phone tab; otherwise it
     * finishes with result 20 and the extra close=true.
     */
    private void close() {
        if (currentTab == TAB_ACCOUNT && loginByPhone) {
            currentTab = TAB_PHONE;
            switchLoginTab(currentTab);
        } else {
            Intent data = new Intent();
            data.putExtra("close", true);
            setResult(20, data);
            finish();
        }
    }

    /**
     * @return 生成登录入口列表数据
     */
    public List<IconTitleModel> buildLoginWays(boolean hasAlipay) {
        // Returns at most one entry, the Alipay item, and only when hasAlipay is true.
        List<IconTitleModel> list = new ArrayList<>();
        if (hasAlipay)//支付宝授权登录
            list.add(new IconTitleModel(R.drawable.login_alipay,
                    "\u652f\u4ed8\u5b9d", ""));
        return list;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
