/*
 * Runs a centered dialog-style form for a second verification. The user enters a company name and
 * company code, a legal representative's name, ID number and phone, and an SMS code. A text
 * watcher on each field sets a flag, and the confirm button turns on only when isAllFilled sees
 * every tracked flag set; the company code, which can be prefilled from the "code" intent extra,
 * is checked only at submit. Requesting a code goes through LoginManager and, on success, starts a
 * countdown that locks the send button. Submitting sends a parameter map through NetWorkService
 * and finishes with result 1111 on the success code, while closing returns result 20.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.SendCodeCountDownTimer;
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class LegalConfirmActivity extends AppCompatActivity {

    /**
     * The button's state is shown through selected and clickable rather than setEnabled; see
     * setConfirmButtonEnabled.
     */
    @BindView(R.id.confirm_btn)
    TextView confirmBtn;
    @BindView(R.id.company_edit)
    EditText companyEv;
    @BindView(R.id.company_code_edit)
    EditText companyCodeEv;
    @BindView(R.id.name_edit)
    EditText nameEv;
    @BindView(R.id.identify_edit)
    EditText idEv;
    @BindView(R.id.phone_edit)
    EditText phoneEv;
    @BindView(R.id.auth_code_r)
    EditText codeEv;
    @BindView(R.id.get_auth_code_r)
    TextView sendCodeTv;
    @BindView(R.id.name_delete)
    View nameDelete;
    @BindView(R.id.identify_delete)
    View idDelete;
    @BindView(R.id.phone_delete)
    View phoneDelete;
    @BindView(R.id.company_delete)
    View companyDelete;

    /**
     * Replaced on each showLoading call, so every dismiss acts on the most recently shown dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Null until the first successful code request; resetSendCodeButton uses it to cancel a
     * running countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onSubscribe of the verification request so onDestroy can dispose a request that is
     * still running.
     */
    private Disposable confirmDisposable;
    /**
     * One flag per watched field, set by that field's TextWatcher; the company code field has no
     * flag, so it never affects the button state.
     */
    private boolean nameFilled;
    private boolean idFilled;
    private boolean companyFilled;
    private boolean phoneFilled;
    private boolean codeFilled;

    /**
     * One handler serves every bound click and dispatches by view id. The clear buttons empty
     * their field, which fires that field's watcher, hiding the clear icon and disabling confirm.
     */
    @OnClick({R.id.close_btn, R.id.confirm_btn, R.id.name_delete, R.id.identify_delete, R.id.phone_delete, R.id.company_delete, R.id.get_auth_code_r})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                close();
                break;
            case R.id.confirm_btn:
                submitForm();
                break;
            case R.id.get_auth_code_r:
                sendAuthCode();
                break;
            case R.id.company_delete:
                companyEv.setText("");
                break;
            case R.id.phone_delete:
                phoneEv.setText("");
                break;
            case R.id.identify_delete:
                idEv.setText("");
                break;
            case R.id.name_delete:
                nameEv.setText("");
                break;
        }

    }

    /**
     * Returns result code 20 with an empty intent, so the caller can tell closing apart from
     * result 1111 on successful verification.
     */
    private void close() {
        setResult(20, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_confirm);
        // Makes the window full width and as tall as its content, centered, so the activity
        // appears as a dialog over the caller.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        // Must follow setContentView, because binding looks up views in the inflated layout;
        // initView relies on these fields.
        ButterKnife.bind(this);
        SharedPreferencesManager.getInstance(this, LoginActivity.accountInfoKey);
        initView();
    }

    private void initView() {
        // A non-empty value marks the field filled, shows its clear icon and recomputes the button
        // from all flags; an empty value clears the flag and disables the button at once.
        // Whitespace counts as filled here, although submitForm trims it away.
        nameEv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    nameDelete.setVisibility(View.GONE);
                    setConfirmButtonEnabled(false);
                    nameFilled = false;
                } else {
                    nameFilled = true;
                    nameDelete.setVisibility(View.VISIBLE);
                    setConfirmButtonEnabled(isAllFilled());
                }

            }
        });

        idEv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    idDelete.setVisibility(View.GONE);
                    setConfirmButtonEnabled(false);
                    idFilled = false;
                } else {
                    idFilled = true;
                    idDelete.setVisibility(View.VISIBLE);
                    setConfirmButtonEnabled(isAllFilled());
                }
            }
        });
        phoneEv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    phoneDelete.setVisibility(View.GONE);
                    setConfirmButtonEnabled(false);
                    phoneFilled = false;
                } else {
                    phoneFilled = true;
                    phoneDelete.setVisibility(View.VISIBLE);
                    setConfirmButtonEnabled(isAllFilled());
                }
            }
        });

        companyEv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    companyDelete.setVisibility(View.GONE);
                    setConfirmButtonEnabled(false);
                    companyFilled = false;
                } else {
                    companyFilled = true;
                    companyDelete.setVisibility(View.VISIBLE);
                    setConfirmButtonEnabled(isAllFilled());
                }
            }
        });

        // The code field has no clear icon, so only its flag and the button state change.
        codeEv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    setConfirmButtonEnabled(false);
                    codeFilled = false;
                } else {
                    codeFilled = true;
                    setConfirmButtonEnabled(isAllFilled());
                }
            }
        });

        // Selected marks the send button as available; startCountDown clears it while counting.
        sendCodeTv.setSelected(true);

        // Optional prefill: a non-empty code extra becomes the company code, otherwise the field
        // keeps its layout value.
        String code = getIntent().getStringExtra("code");
        if (!TextUtils.isEmpty(code)) {
            companyCodeEv.setText(code);
        }

    }

    /**
     * Restores the send button after a countdown ends or the screen is destroyed; cancel stops
     * pending ticks so they stop rewriting the label.
     */
    private void resetSendCodeButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        sendCodeTv.setEnabled(true);
        sendCodeTv.setSelected(true);
        sendCodeTv.setText(getString(R.string.get_auth_code));
    }

    /**
     * Selected drives the look and clickable gates taps, so a "disabled" button is still enabled
     * in the View sense.
     */
    private void setConfirmButtonEnabled(boolean isEnable) {
        confirmBtn.setSelected(isEnable);
        confirmBtn.setClickable(isEnable);
    }


    /**
     * Reads and trims all six fields, so an entry of only spaces counts as empty even though its
     * watcher marked it filled. An empty code shows the code hint and stops; any other empty field
     * shows a fixed message. Exceptions are caught and only logged.
     */
    private void submitForm() {
        try {
            String name = nameEv.getText().toString().trim();
            String id = idEv.getText().toString().trim();
            String phone = phoneEv.getText().toString().trim();
            String code = codeEv.getText().toString().trim();
            String companyCode = companyCodeEv.getText().toString().trim();
            String companyName = companyEv.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils2.showShort(getResources().getString(R.string.login_code_hint));
                return;
            }
            if (TextUtils.isEmpty(id) ||
                    TextUtils.isEmpty(name) ||
                    TextUtils.isEmpty(phone) ||
                    TextUtils.isEmpty(code) ||
                    TextUtils.isEmpty(companyCode) ||
                    TextUtils.isEmpty(companyName)) {
                ToastUtils2.showShort("确认填写信息正常");
            } else {
                // Reached only when all six trimmed values are non-empty.
                submitConfirm(name, id, phone, code, companyCode, companyName);
            }
        } catch (Exception e) {
            AppLogger.debug("二次核验异常");
        }

    }


    @Override
    protected void onDestroy() {
        // Disposing first keeps response callbacks from running against a finished activity; then
        // the dialog is dropped and the countdown stopped.
        if (confirmDisposable != null) {
            confirmDisposable.dispose();
        }
        dismissLoading();
        resetSendCodeButton();
        super.onDestroy();
    }

    private void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * Each call builds a new timer and overwrites the field, so resetSendCodeButton can cancel
     * only the latest one.
     */
    private void startCountDown() {
        countDownTimer = new SendCodeCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                // While counting, the button is both disabled and unselected.
                sendCodeTv.setEnabled(false);
                sendCodeTv.setSelected(false);
                // Integer division truncates the seconds: 59,400 ms remaining shows 59.
                sendCodeTv.setText(String.format(getString(R.string.downtimer), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // At the end the button returns to enabled and selected with its original label.
                resetSendCodeButton();
            }
        };
        countDownTimer.start();
    }

    /**
     * Result 1111 tells the caller the verification passed.
     */
    private void onVerifySuccess() {
        ToastUtils2.showShort("二次核验成功");
        setResult(1111, new Intent());
        finish();
    }


    private void submitConfirm(String name, String id, String phone, String code, String companyCode, String companyName) {
        showLoading("加载中");
        // The keys are the parameter names the verification request sends.
        Map<String, String> map = new HashMap();
        map.put("legalIdCard", id);
        map.put("mobilePhone", phone);
        map.put("legalName", name);
        map.put("vericode", code);
        map.put("entCode", companyCode);
        map.put("entName", companyName);
        try {
            Observable<JSONObject> observable = NetWorkService.ServiceFactory.create().confirmLegalTwice(map);
            // RxSchedulers' transformer sets the threads, and the subscription handle is captured
            // through onSubscribe.
            observable.compose(RxSchedulers.schedulerTransformer())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            confirmDisposable = d;
                        }

                        @Override
                        public void onNext(JSONObject data) {
                            // The dialog is dismissed before the body is inspected, so a null body
                            // ends quietly with the dialog gone.
                            loadingDialog.dismiss();
                            if (data == null) {
                                return;
                            }
                            try {
                                // Success needs a respCode equal to 00000000, ignoring case; a
                                // missing or different code falls through to a toast of respMsg.
                                String code = data.getString("respCode");
                                if (!TextUtils.isEmpty(code)) {
                                    if (code.equalsIgnoreCase("00000000")) {
                                        onVerifySuccess();
                                        return;
                                    }
                                }
                                ToastUtils2.showShort(data.getString("respMsg"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Request failures show a generic retry toast and write a debug log.
                            loadingDialog.dismiss();
                            ToastUtils2.showShort("网络异常，请重试");
                            AppLogger.debug("NewServeList onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // Covers failures while building the call, which would otherwise leave the
            // non-cancelable dialog on screen.
            loadingDialog.dismiss();
            AppLogger.error("网络请求 ResetPwd " + e.toString());
        }
    }


    /**
     * An empty phone stops here before any dialog appears. The count-down starts only after
     * onSuccess.
     */
    private void sendAuthCode() {
        // Trimmed, so a phone of only spaces counts as empty.
        String phone = phoneEv.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showShort(getString(R.string.login_phone_hint));
            return;
        }
        showLoading("");
        // LoginManager performs the request; this screen reacts only through the two callback
        // methods.
        LoginManager.getInstance().requestCaVerifyCode(phone, new LoginManager.LoginCallback() {
            @Override
            public void onFailure(String errorCode, String msg) {
                loadingDialog.dismiss();
                // Posting through the view queues the toast on the main thread's message queue.
                sendCodeTv.post(() -> {
                    ToastUtils2.showShort(msg);
                });
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                ToastUtils2.showShort("验证码获取成功");
                startCountDown();
            }
        });
    }

    // 判断所有条件是否都已满足
    private boolean isAllFilled() {
        // All five watched flags must be true; for example, four filled fields with an empty code
        // give false.
        return codeFilled && nameFilled && idFilled && companyFilled && phoneFilled;
    }

    /**
     * Neither back nor an outside touch cancels the dialog, so it stays until a callback dismisses
     * it.
     */
    private void showLoading(String text) {
        loadingDialog = new LoadingDialog(this, text);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

}
