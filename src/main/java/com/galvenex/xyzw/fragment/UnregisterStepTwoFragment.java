/*
 * Collects the user's reason for cancelling. The confirm button becomes clickable once the field
 * has any text. Submitting accepts only 10 to 200 characters, then stores the text in the
 * activity-scoped UnregisterVM and moves the step to 2.
 */
package com.galvenex.xyzw.fragment;

import android.os.Bundle;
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
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.utils.ToastUtils2;

public class UnregisterStepTwoFragment extends BaseFragment {

    @BindView(R.id.advice_edit)
    EditText adviceET;
    @BindView(R.id.step_two_confirm)
    TextView confirmBtn;
    private UnregisterVM viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.unregister_step_two;
    }

    private void setConfirmEnabled(boolean enable) {
        // Selected changes only the look; clickable decides whether taps reach onClick at all.
        confirmBtn.setSelected(enable);
        confirmBtn.setClickable(enable);
    }

    @OnClick(R.id.step_two_confirm)
    public void onClick(View v) {
        if (v.getId() == R.id.step_two_confirm) {
            //确认
            submitReason();
        }
    }

    private void submitReason() {
        String text = adviceET.getText().toString();
        // Lengths count Java chars: 9 characters are rejected, while 10 and 200 pass. 201 fails
        // the check below.
        if (TextUtils.isEmpty(text) || text.length() < 10) {
            ToastUtils2.showShort("注销理由至少输入10字");
            return;
        }
        if (text.length() > 200) {
            ToastUtils2.showShort("注销理由不能超过200字");
            return;
        }
        // The reason is stored before the step changes, so the view model already holds it when
        // the step moves.
        viewModel.updateReason(text);
        viewModel.setStep(2);
    }

    @Override
    protected void initViews() {
        setConfirmEnabled(false);
        adviceET.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher only tests for emptiness; the length limits are enforced on submit.
                if (TextUtils.isEmpty(s)) {
                    setConfirmEnabled(false);
                } else {
                    setConfirmEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViewModel();
    }

    private void bindViewModel() {
        viewModel = ViewModelProviders.of(getActivity()).get(UnregisterVM.class);
    }
}
