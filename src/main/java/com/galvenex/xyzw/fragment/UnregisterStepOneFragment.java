/*
 * Runs the first page of the cancellation flow in this variant. The agreement checkbox must be
 * ticked, and its label ends with a clickable link that opens the cancellation agreement page
 * through H5Launcher. Confirming with the box ticked moves the activity-scoped UnregisterVM to
 * step 1 without any server call. Confirming with it unticked shows a dialog asking the user to
 * read and tick the agreement.
 */
package com.galvenex.xyzw.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

public class UnregisterStepOneFragment extends BaseFragment {

    @BindView(R.id.cb_auth_agree)
    CheckBox checkBox;
    @BindView(R.id.tv_auth_agree)
    TextView protocolTv;
    /**
     * Obtained from the activity in bindViewModel, so setting the step here is seen by whatever
     * else shares that activity's UnregisterVM.
     */
    private UnregisterVM viewModel;
    @BindView(R.id.step_one_confirm)
    TextView stepOneConfirm;

    @Override
    protected int getLayoutId() {
        return R.layout.unregister_step_one;
    }

    @OnClick(R.id.step_one_confirm)
    public void onClick(View v) {
        // The button's selected state is only visual, so this checkbox test is the real gate. An
        // unticked box leads to the dialog and stops there.
        if (v.getId() == R.id.step_one_confirm) {
            if (!checkBox.isChecked()) {
                showAgreementDialog();
                return;
            }
            // Advancing is purely local: no confirmation request is made before the step changes.
            moveToNextStep();
        }
    }

    @Override
    protected void initViews() {
        // Starting both cleared keeps the button's look consistent with the checkbox, and the
        // listener mirrors every later toggle.
        stepOneConfirm.setSelected(false);
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            stepOneConfirm.setSelected(isChecked);
        });
        SpannableString protocolSpanable = new SpannableString("《用户注销协议》");
        // The span covers the whole bracketed agreement title, from 0 to its length. Taps on it
        // open the agreement page rather than toggling the checkbox.
        protocolSpanable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                H5Launcher.openUrl(H5PageUrls.cancelProtocolUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.meituanBlue));
            }
        }, 0, protocolSpanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTv.append("我已阅读并同意");
        protocolTv.append(protocolSpanable);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; long presses are
        // consumed on the next line so only plain taps act.
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTv.setOnLongClickListener(v -> true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViewModel();
    }

    private void bindViewModel() {
        // getActivity() is non-null by onCreate because the fragment is already attached. The
        // activity scope is what shares this instance with the other steps.
        viewModel = ViewModelProviders.of(getActivity()).get(UnregisterVM.class);
    }

    private void moveToNextStep() {
        viewModel.setStep(1);
    }

    private void showAgreementDialog() {
        // The message is fixed to the agreement prompt, and both buttons only dismiss, so closing
        // the dialog leaves the step unchanged.
        final CommonConfirmDialog dialog = new CommonConfirmDialog(getContext());
        dialog.setTitle("提示");
        dialog.setMessage("请阅读并勾选《用户注销协议》");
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
