/*
 * Runs the pre-step of account cancellation. The user must tick the agreement checkbox before
 * confirming, and confirming asks the activity-scoped UnregisterVM to run confirmFromCA. The reply
 * arrives through the view model's confirm-result LiveData, which is observed from onCreate. The
 * code SGACA002 moves the shared step to 1. SGACA001 shows a dialog asking the user to finish
 * cancellation on the external service site first, and any other value shows a network-error
 * toast.
 */
package com.galvenex.xyzw.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.UnregisterVM;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;
import com.zalvelix.common.utils.ToastUtils2;

public class UnregisterPreStepFragment extends BaseFragment {

    @BindView(R.id.cb_auth_agree)
    CheckBox checkBox;
    @BindView(R.id.tv_auth_agree)
    TextView protocolTv;
    /**
     * Shared with the other unregister step fragments, because bindViewModel takes it from the
     * host activity's ViewModel store rather than the fragment's own.
     */
    private UnregisterVM viewModel;
    @BindView(R.id.step_one_confirm)
    TextView stepOneConfirm;
    @BindView(R.id.desc_one)
    TextView descOneTv;

    @Override
    protected int getLayoutId() {
        return R.layout.unregister_step_pre;
    }

    @OnClick(R.id.step_one_confirm)
    public void onClick(View v) {
        // Agreement is enforced here and not by the button state. Selecting the button only
        // changes its look, so taps still arrive while the box is unticked.
        if (v.getId() == R.id.step_one_confirm) {
            if (!checkBox.isChecked()) {
                showTipDialog("请阅读并勾选《用户注销协议》");
                return;
            }
            submitConfirm();
        }
    }

    private void submitConfirm() {

        // The result is not returned here; it arrives later through getConfirmResultLD and is
        // routed by the observer registered in bindViewModel.
        viewModel.confirmFromCA();
    }

    @Override
    protected void initViews() {
        // Both start cleared so the button's look matches the checkbox. The listener below keeps
        // them in step on every later toggle.
        stepOneConfirm.setSelected(false);
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            stepOneConfirm.setSelected(isChecked);
        });
        SpannableStringBuilder builder = new SpannableStringBuilder("请前往“湖北政务服务网：http://zwfw.hubei.gov.cn/index.html”，登录系统，选择“账户设置-账号注销”");
        // The offsets 12 and 47 are fixed character indices into the literal above, so any edit to
        // that text means recounting them. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // uncoloured.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1491EB")), 12, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descOneTv.setText(builder);
        SpannableString protocolSpanable = new SpannableString("《用户注销协议》");
        protocolSpanable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                H5Launcher.openUrl(H5PageUrls.cancelProtocolUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn without an underline and in a color resource rather than the
                // default link style.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.meituanBlue));
            }
        }, 0, protocolSpanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTv.append("我已阅读并同意");
        protocolTv.append(protocolSpanable);
        // The ClickableSpan only receives taps when the TextView has LinkMovementMethod; without
        // it the agreement link would be inert.
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses, so they never reach the TextView's own long-press
        // handling.
        protocolTv.setOnLongClickListener(v -> true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding in onCreate registers the observer once per fragment instance, before any view
        // exists.
        bindViewModel();
    }

    private void bindViewModel() {
        viewModel = ViewModelProviders.of(getActivity()).get(UnregisterVM.class);
        // The observer uses the fragment as lifecycle owner, so it stays active until the fragment
        // itself is destroyed.
        viewModel.getConfirmResultLD().observe(this, state -> {
            // Calling equalsIgnoreCase on the literal tolerates a null state. A null falls through
            // to handleConfirmError and ends in the network-error toast.
            if ("SGACA002".equalsIgnoreCase(state)) {
                moveToNextStep();
            } else {
                handleConfirmError(state);
            }
        });
    }

    private void handleConfirmError(String state) {
        if ("SGACA001".equalsIgnoreCase(state)) {
            showTipDialog("请先在政务网完成注销");
        }else {
            ToastUtils2.showShort("网络异常");
        }
    }

    private void moveToNextStep() {
        // Step values are shared page indices in the view model: this fragment and
        // UnregisterStepOneFragment set 1, and UnregisterStepTwoFragment sets 2.
        viewModel.setStep(1);
    }

    private void showTipDialog(String tip) {
        // Both callbacks only dismiss the dialog, so it informs the user and changes nothing else.
        final CommonConfirmDialog dialog = new CommonConfirmDialog(getContext());
        dialog.setTitle("提示");
        dialog.setMessage(tip);
        dialog.setPositiveText("确定");
        dialog.setNegativeColor(getResources().getColor(R.color.color_1677FF));
        dialog.setHideButtons(true);
        dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
