/*
 * Runs the last cancellation step: it shows the masked phone number from UnregisterVM, requests a
 * verification code, and submits the typed code through viewModel.unregister. Requesting a code
 * starts a countdown that disables the code button and shows the seconds left until onFinish or
 * onDestroy restores it. The send result comes back through getStateCodeLD, where 00000000 means
 * success and any other value failure. The confirm button is only clickable while the code field
 * is non-empty.
 */
package com.galvenex.xyzw.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.UnregisterVM;
import com.galvenex.xyzw.utils.SendCodeCountDownTimer;
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.utils.ToastUtils2;

public class UnregisterStepThreeFragment extends BaseFragment {

    @BindView(R.id.phone_edit)
    TextView phoneTv;
    @BindView(R.id.get_auth_code)
    TextView getQrCodeBtn;
    @BindView(R.id.qrcode_edit)
    EditText qrcodeEt;
    @BindView(R.id.step_three_confirm)
    TextView confirmBtn;
    private UnregisterVM viewModel;
    /**
     * Holds the running countdown so resetGetCodeButton can cancel it; it stays null until the
     * first code request.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.unregister_step_three;
    }

    private void resetGetCodeButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The null check exists because this runs from onDestroy and from timer callbacks, when
        // the bound view may already be cleared.
        if (getQrCodeBtn != null) {
            getQrCodeBtn.setEnabled(true);
            getQrCodeBtn.setText(getString(R.string.get_auth_code));
        }
    }

    private void setConfirmEnabled(boolean enable) {
        confirmBtn.setSelected(enable);
        // Making the button unclickable stops taps from reaching onClick, so submitCode is only
        // reachable while the field has text.
        confirmBtn.setClickable(enable);
    }

    @OnClick({R.id.get_auth_code, R.id.step_three_confirm})
    public void onClick(View v) {
        if (v.getId() == R.id.step_three_confirm) {
            //请求注销
            submitCode();
        } else if (v.getId() == R.id.get_auth_code) {
            //验证码
            requestCode();
        }
    }

    private void submitCode() {
        String code = qrcodeEt.getText().toString();
        // A second guard in case the button is triggered while the field is empty.
        if (TextUtils.isEmpty(code)) {
            ToastUtils2.showShort("请输入验证码");
            return;
        }
        viewModel.unregister(code);
    }

    private void startCountdown() {
        countDownTimer = new SendCodeCountDownTimer() {

            @Override
            public void onFinish() {
                resetGetCodeButton();
            }

            @Override
            public void onTick(long leftTimes) {
                if (getQrCodeBtn != null) {
                    getQrCodeBtn.setEnabled(false);
                    // leftTimes is in milliseconds and integer division turns it into whole
                    // seconds, so 59999 becomes 59 in the downtimer string.
                    getQrCodeBtn.setText(String.format(getString(R.string.downtimer), leftTimes / 1000));
                }
            }
        }.start();
    }

    /**
     * Eleven-character numbers keep their first three and last four characters, so 12345678901
     * becomes 123****8901. Null, empty or other-length values come back unchanged.
     */
    private String maskPhone(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
            return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11);
        }
        return phoneNum;
    }

    @Override
    protected void initViews() {
        setConfirmEnabled(false);
        // The number may not be known yet when the views are built, so loadData sets the text
        // again.
        phoneTv.setText(maskPhone(viewModel.getPhoneNum()));
        qrcodeEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    setConfirmEnabled(false);
                } else {
                    setConfirmEnabled(true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Only refresh when a number exists, leaving the text from initViews untouched otherwise.
        if (viewModel.getPhoneNum() == null) {
            return;
        }
        phoneTv.setText(maskPhone(viewModel.getPhoneNum()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViewModel();
    }

    private void bindViewModel() {
        viewModel = ViewModelProviders.of(getActivity()).get(UnregisterVM.class);
        // Every code-send result is reported by toast, and the observer lives until the fragment
        // is destroyed.
        viewModel.getStateCodeLD().observe(this, state -> handleCodeResult(state));
    }

    private void handleCodeResult(String state) {
        if ("00000000".equalsIgnoreCase(state)) {
            ToastUtils2.showShort("验证码获取成功");
        } else {
            ToastUtils2.showShort("验证码获取失败");
        }
    }

    private void requestCode() {
        // Without a phone number, neither the countdown nor the request starts.
        if (TextUtils.isEmpty(viewModel.getPhoneNum())) {
            ToastUtils2.showShort(getString(R.string.login_phone_hint));
            return;
        }
        // The countdown starts before the send result is known, so it runs even when the request
        // later fails.
        startCountdown();
        viewModel.sendConfrimCode();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops further tick and finish callbacks after the fragment is
        // gone.
        resetGetCodeButton();
    }
}
