/*
 * Runs the screen where a person registers under their real name: the user types name, ID number,
 * a verification code and a password twice, while the phone field is filled from the logged-in
 * session and locked. Tapping the code button calls requestAuthCode, which starts a countdown on
 * the button once the server accepts. Tapping confirm runs validateAndSubmit, which posts the form
 * through HttpRequestManager; on an accepted reply it logs in with the card number and password
 * before finishing. The countDownTimer field is shared by startCountDown, resetAuthCodeButton and
 * onDestroy. The result code tells the caller how the screen ended: 20 from close, 1 or 2 after
 * registration.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.HttpRequestManager;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.SendCodeCountDownTimer;
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * @function:自然人实名注册界面
 */
public class RealNameAuthActivity extends BaseActivity {


    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_back_text)
    TextView toolbarBackText;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tv_toolbar_right)
    TextView tvToolbarRight;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.auth_name)
    EditText authName;
    @BindView(R.id.name_delete)
    TextView nameDelete;
    @BindView(R.id.auth_id)
    EditText authId;
    @BindView(R.id.id_delete)
    TextView idDelete;
    @BindView(R.id.auth_phone)
    EditText authPhone;
    @BindView(R.id.phone_delete)
    TextView phoneDelete;
    @BindView(R.id.auth_code_r)
    EditText authCode;
    @BindView(R.id.code_delete)
    TextView codeDelete;
    @BindView(R.id.cb_auth_agree)
    CheckBox cbAuthAgree;
    @BindView(R.id.tv_auth_agree)
    TextView tvAuthAgree;
    @BindView(R.id.ll_auth_agree)
    LinearLayout llAuthAgree;
    @BindView(R.id.auth_confirm)
    Button authConfirm;
    @BindView(R.id.spinner_auth_id)
    Spinner spinnerAuthId;
    @BindView(R.id.get_auth_code_r)
    TextView getAuthCode;
    @BindView(R.id.login_password_agin)
    EditText pwdAginEdit;
    @BindView(R.id.login_password)
    EditText pwdEdit;

    /**
     * Entries of the ID-type spinner; with a single entry the selection listener can only ever
     * report position 0.
     */
    private String[] spins = {"居民身份证"};

    /**
     * Set only by startCountDown, so it stays null until the first code request succeeds, which is
     * why every cancel is guarded by a null check.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onResume() {
        super.onResume();
    }//end onResume()

    @Override
    protected void onDestroy() {
        // Stops pending ticks that would otherwise keep writing to getAuthCode after the activity
        // is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }


    /**
     * One handler for six views, chosen by view id; the four delete views each clear only their
     * own field and leave the password fields untouched.
     */
    @OnClick({R.id.name_delete, R.id.id_delete, R.id.phone_delete, R.id.code_delete, R.id.auth_confirm, R.id.get_auth_code_r})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_delete:
                authName.setText("");
                break;
            case R.id.id_delete:
                authId.setText("");
                break;
            case R.id.phone_delete:
                authPhone.setText("");
                break;
            case R.id.code_delete:
                authCode.setText("");
                break;
            case R.id.auth_confirm:
                validateAndSubmit();
                break;
            case R.id.get_auth_code_r:
                requestAuthCode();
                break;

            default:
                break;
        }

    }


    /**
     * The toolbar back view takes the same path as the system back key, so both return the same
     * result.
     */
    @OnClick(R.id.toolbar_back)
    public void exit() {
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Both back paths end here, returning result code 20 with the boolean extra close set to true,
     * which lets the caller tell a user exit from the codes 1 and 2 set after registration.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra("close", true);
        setResult(20, intent);
        finish();
    }//end close()


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth);
        // Has to run right after setContentView and before any helper below, since those helpers
        // read the bound fields, which are null until binding.
        ButterKnife.bind(this);

        StatusBarUtils.setStatusBar(this);

        setToolbarTitle("实名认证");

        SharedPreferencesManager.getInstance(this, LoginActivity.accountInfoKey);
        //初始话监听

      initListener();

        //协议设置
        setAgree();

        //初始化证件类型选择
        initSpiner();


        //初始化用户信息
        initData();
    }//end onCreate()

    /**
     * Only a logged-in session with user info fills the phone field, from its userName value;
     * otherwise the field stays empty and, disabled by initListener, can't be typed into, so
     * requestAuthCode and validateAndSubmit will stop at the phone check.
     */
    private void initData() {
        if (LoginSession.getSession().isLoginSuccess()) {
            //用户信息获取
            //用户信息
            com.alibaba.fastjson.JSONObject userInfo = LoginSession.getSession().getUserInfo();

            if(userInfo != null){
                authPhone.setText(userInfo.getString("userName"));
            }

        }
    }//end initData()

    /**
     * Fills the spinner from spins and selects the first entry without animation; the listener
     * only resets the ID field's hint to the enter_id string whenever a selection is reported.
     */
    private void initSpiner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spins);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAuthId.setAdapter(adapter);

        spinnerAuthId.setSelection(0,false);
        spinnerAuthId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                       @Override
                                       public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                           authId.setHint(getResources().getString(R.string.enter_id));
                                       }

                                       @Override
                                       public void onNothingSelected(AdapterView<?> parent) {
                                       }
                                   }
        );

    }

    /**
     * Each watcher shows its field's delete view only while that field holds text; the phone field
     * gets no watcher because it is disabled here and its delete view is hidden and never shown
     * again.
     */
    private void initListener() {
        //增加输入监听
        authName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
                if (TextUtils.isEmpty(charSequence)) {
                    nameDelete.setVisibility(View.GONE);
                } else {
                    nameDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        authId.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
                if (TextUtils.isEmpty(charSequence)) {
                    idDelete.setVisibility(View.GONE);
                } else {
                    idDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        authPhone.setEnabled(false);
        phoneDelete.setVisibility(View.GONE);

        authCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
                if (TextUtils.isEmpty(charSequence)) {
                    codeDelete.setVisibility(View.GONE);
                } else {
                    codeDelete.setVisibility(View.VISIBLE);
                }
            }
        });
    }//end initListener()

    /**
     * Builds the agreement line as plain text around a clickable span that opens the agreement
     * page through H5Launcher.
     */
    private void setAgree() {
        SpannableString spannableString = new SpannableString("自然人实名注册协议");

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                H5Launcher.openUrl(H5PageUrls.naturalTxtUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);  //去除协议文字下的下划线
                ds.setColor(getResources().getColor(R.color.meituanBlue));
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //协议
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.WHITE); //设置没有点击事件时背景色
        spannableString.setSpan(backgroundColorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //去除协议点击下的背景色

        // append adds to whatever text the layout already gave tvAuthAgree, so running setAgree
        // twice would repeat the whole sentence.
        tvAuthAgree.append("同意遵守 《");
        tvAuthAgree.append(spannableString);
        tvAuthAgree.append("》");
        // Without LinkMovementMethod the ClickableSpan would be drawn but would never receive
        // taps.
        tvAuthAgree.setMovementMethod(LinkMovementMethod.getInstance());   //让字体可点击
        tvAuthAgree.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;   //返回一个true，长按的时候点击效果就不会出现了
            }
        });
    }//end setAgree()

    /**
     * Asks for a verification code for the phone shown in authPhone. The dialog cannot be
     * cancelled, so the user waits for onSuccess or onFailure, and both dismiss it.
     */
    private void requestAuthCode() {
        LoadingDialog dialog = new LoadingDialog(this, "");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // 等待获取登录验证码的逻辑
        String authPhoneStr = authPhone.getText().toString().trim();
        // Checked before dialog.show, so an empty phone returns with no dialog left on screen.
        if (TextUtils.isEmpty(authPhoneStr)) {
            ToastUtils2.showShort(getString(R.string.login_phone_hint));
            return;
        }

        dialog.show();
        // 获取验证码
        LoginManager.getInstance().requestAuthVerifyCode(authPhoneStr, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                dialog.dismiss();

                // The countdown starts only after the server accepted the request, so a failed
                // request leaves the button enabled for another try.
                ToastUtils2.showShort("验证码获取成功");
                //开始倒计时
                startCountDown();

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                dialog.dismiss();
                // Error text goes through showToast, which hands it to runOnUiThread.
                showToast(errorMsg);
            }
        });
    }

    /**
     * Reads all six fields trimmed, so input of only spaces counts as empty. The if/else chain
     * toasts the first empty field in the order name, ID, phone, code, password; the separate if
     * below then decides submission on its own, needing every field non-empty and both passwords
     * equal. Example: name, ID, phone and code filled, passwords "x1" and "x2": the chain shows
     * nothing, equality fails, so only the generic check-your-input toast appears.
     */
    private void validateAndSubmit() {


        try {
            String nameStr = authName.getText().toString().trim();
            String idStr = authId.getText().toString().trim();
            String phoneStr = authPhone.getText().toString().trim();
            String codeStr = authCode.getText().toString().trim();
            String pwdStr = pwdEdit.getText().toString().trim();
            String pwdAgainStr = pwdAginEdit.getText().toString().trim();

            if (TextUtils.isEmpty(nameStr)) {

                ToastUtils2.showShort(getResources().getString(R.string.enter_name));
            } else if (TextUtils.isEmpty(idStr)) {

                ToastUtils2.showShort(getResources().getString(R.string.enter_id));
            } else if (TextUtils.isEmpty(phoneStr)) {

                ToastUtils2.showShort(getResources().getString(R.string.login_phone_hint));
            } else if (TextUtils.isEmpty(codeStr)) {

                ToastUtils2.showShort(getResources().getString(R.string.login_code_hint));
            } else if (TextUtils.isEmpty(pwdStr) || (TextUtils.isEmpty(pwdAgainStr))) {

                ToastUtils2.showShort(getResources().getString(R.string.print_pwd));
            } else if (TextUtils.isEmpty(pwdAgainStr)) {

                ToastUtils2.showShort(getResources().getString(R.string.print_pwd));
            }

            if(!TextUtils.isEmpty(idStr) && !TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(codeStr)
                    && !TextUtils.isEmpty(pwdStr) && pwdStr.equals(pwdAgainStr)){
                // The confirmed password goes in as the encrypId argument, which
                // submitRealNameAuth both sends and later reuses for loginNature.
                submitRealNameAuth(nameStr, idStr, pwdAgainStr, phoneStr, codeStr);
            }else {

                ToastUtils2.showShort("确认填写信息正常");
            }
        } catch (Exception e) {
            AppLogger.debug("自然人接口注册异常");
        }

    }//end validateAndSubmit()

    /**
     * Posts the registration form as a JSON body, with the X-Request-Url header naming the remote
     * operation for HttpRequestManager. The blocking dialog stays up until one of three ends: the
     * failure callback, a rejected or unparsable reply, or the nested login finishing through
     * finishWithResult.
     */
    private void submitRealNameAuth(String name, String cardNum, String encrypId, String phone, String code) {
        LoadingDialog dialog = new LoadingDialog(this, "注册中");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

            Map<String, String> headers = new HashMap<>();
            headers.put("X-Request-Url", "com.selvetro.xyl.naturalReg");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", name);
            jsonObject.put("userCardnum", cardNum);
            jsonObject.put("encrypId", encrypId);
            jsonObject.put("userPhone", phone);
            jsonObject.put("code", code);
            HttpRequestManager.getInstance().postRequest(headers, jsonObject, new HttpRequestManager.ResponseCallback() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    // 处理服务器返回的数据
                    boolean loggingIn = false;
                    try {
                        // OkHttp lets a response body be read only once, so the string is kept and
                        // reused for logging and parsing.
                        String result = responseBody.string();
                        AppLogger.debug(result);
                        CommonResponseModel model = JSON.parseObject(result, CommonResponseModel.class);
                        // Only this exact respCode, compared ignoring case, leads to login; any
                        // other code shows the server's respMsg. A reply without respCode throws a
                        // NullPointerException here and is reported by the catch as a network
                        // error.
                        if (model.respCode.equalsIgnoreCase("00000000")) {
                            //登录自然人账号
                            LoginManager.getInstance().loginNature(cardNum, encrypId, new LoginManager.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    finishWithResult(1);
                                }

                                @Override
                                public void onFailure(String errorCode, String errorMsg) {
                                    finishWithResult(2);
                                }
                            });
                            // Set only after loginNature returns; if that call throws first, the
                            // flag stays false and finally dismisses the dialog.
                            loggingIn = true;
                        } else {

                            ToastUtils2.showShort(model.respMsg);
                        }
                    } catch (Exception e) {
                        AppLogger.error(e.toString());
                        ToastUtils2.showShort("网络异常，请重试");
                    } finally {
                        // While the nested login is pending, the dialog stays up and
                        // finishWithResult dismisses it.
                        if (!loggingIn)
                            dialog.dismiss();
                    }
                }

                // Shows the success toast for both flags because registration itself succeeded;
                // the empty Intent carries no extras, unlike the one from close.
                private void finishWithResult(int flag) {
                    dialog.dismiss();
                    ToastUtils2.showShort("认证成功");
                    Intent intent = new Intent();
                    setResult(flag, intent);
                    finish();
                }

                @Override
                public void onFailure(Throwable t) {
                    // Transport failure: nothing was registered, and the form stays filled so the
                    // user can retry.
                    dialog.dismiss();
                    AppLogger.error(t.toString());
                    ToastUtils2.showShort("网络异常，请重试");
                }
            });
    }//end submitRealNameAuth()

    /**
     * Each call replaces countDownTimer with a fresh SendCodeCountDownTimer, whose duration and
     * interval come from that class. onTick disables the button and shows whole seconds left by
     * integer division, e.g. 59,400 ms left gives 59,400 / 1000 = 59.
     */
    private void startCountDown() {
        countDownTimer = new SendCodeCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                getAuthCode.setEnabled(false);
                getAuthCode.setText(String.format(getString(R.string.downtimer), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resetAuthCodeButton();
            }
        };

        countDownTimer.start();
    }//end startCountDown()

    /**
     * Restores the button's enabled state and its original label; the cancel stops the timer if it
     * is still running.
     */
    private void resetAuthCodeButton() {
        if (countDownTimer != null)
            countDownTimer.cancel();

        getAuthCode.setEnabled(true);
        getAuthCode.setText(getString(R.string.get_auth_code));
    }//end resetAuthCodeButton()

    // 在主线程显示提示
    public void showToast(final String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so callbacks on any thread can call this.
        runOnUiThread(() -> ToastUtils2.showShort(msg));
    }

}//end RealNameAuthActivity
