/*
 * Runs account cancellation as a sequence of fragment steps under a progress bar. observeViewModel
 * copies the phone number, session id and level from the launching intent into UnregisterVM. It
 * then observes two LiveData values: the current step, which drives setStep, and the cancellation
 * result, which shows success or failure. On success the fingerprint flag is removed and a dialog
 * confirms, and dismissing it returns RESULT_OK to the caller. Back navigation leaves only when
 * goBack returns true, and then returns RESULT_CANCELED.
 */
package com.galvenex.xyzw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.fragment.UnregisterPreStepFragment;
import com.galvenex.xyzw.fragment.UnregisterStepOneFragment;
import com.galvenex.xyzw.fragment.UnregisterStepThreeFragment;
import com.galvenex.xyzw.fragment.UnregisterStepTwoFragment;
import com.galvenex.xyzw.model.UnregisterVM;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;
import com.galvenex.xyzw.widget.ProcessView;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

public class UnregisterActivity extends BaseActivity {
    /**
     * Created in observeViewModel, which onCreate calls before showFirstStep, so createFragment
     * can already read userLevel.
     */
    private UnregisterVM viewModel;//lifecycle livedata viewmodel

    @BindView(R.id.process_bar)
    ProcessView mProcessView;

    /**
     * One slot per step index from 0 to 2, filled on demand by showStep.
     */
    private final BaseFragment[] fragments = new BaseFragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unregister_activity_layout);
        StatusBarUtils.setImmersive(this);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        ButterKnife.bind(this);
        setToolbarTitle("注销账号");

        observeViewModel();
        showFirstStep();
    }

    private void finishWithSuccess() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showUnregisterFailed() {
        ToastUtils2.showShort("注销账号失败，请重试！");
    }

    /**
     * 提示注销成功，关闭弹窗后返回
     */
    private void showUnregisterSuccess() {
        // Fingerprint state is dropped before the dialog appears, so it is cleared whether or not
        // the user ever closes the dialog.
        viewModel.removeOpenFinger();
        CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("注销账号成功");
        dialog.setNegativeText("确定");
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
        // Every dismissal, through either button or otherwise, ends here, so the caller receives
        // RESULT_OK once the success dialog closes.
        dialog.setOnDismissListener(dialogInterface -> {
            finishWithSuccess();
        });
    }

    @OnClick(R.id.toolbar_back)
    public void exit() {
        // The view model decides whether back leaves the flow; when it returns false the screen
        // stays.
        if (viewModel.goBack()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void showStep(int step) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Fragments already held by the fragment manager, for example after recreation, are found
        // by tag first, so a step is not added twice.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = (BaseFragment) getSupportFragmentManager().findFragmentByTag("unregister_step_" + i);
            }
        }
        // Only a step with no existing fragment is created and added. The step must lie between 0
        // and 2, or the array access throws.
        if (fragments[step] == null) {
            fragments[step] = createFragment(step);
            fragmentTransaction.add(R.id.container, fragments[step], "unregister_step_" + step);
        }
        // Hiding every other step keeps exactly one step fragment visible.
        hideOtherFragments(fragmentTransaction, step);
        fragmentTransaction.show(fragments[step]);
        fragmentTransaction.commit();
    }

    private void setStep(int step) {
        // The progress bar and the visible fragment change together.
        mProcessView.setStep(step);
        showStep(step);
    }

    private BaseFragment createFragment(int step) {
        // Index 1 and 2 give the second and third step fragments. Index 0 depends on userLevel: 1
        // gives UnregisterStepOneFragment and any other level gives UnregisterPreStepFragment.
        if (step == 1) {
            return new UnregisterStepTwoFragment();
        } else if (step == 2) {
            return new UnregisterStepThreeFragment();
        } else {
            if (viewModel.userLevel == 1) {
                return new UnregisterStepOneFragment();
            } else {
                return new UnregisterPreStepFragment();
            }
        }
    }

    private void hideOtherFragments(FragmentTransaction fragmentTransaction, int step) {
        for (int i = 0; i < 3; i++) {
            if (i != step && fragments[i] != null) {
                fragmentTransaction.hide(fragments[i]);
            }
        }
    }

    private void showFirstStep() {
        // Shows step 0 directly, without updating the progress bar.
        showStep(0);
    }

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the toolbar button.
        exit();
    }

    private void observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(UnregisterVM.class);
        try {
            viewModel.setPhoneNum(getIntent().getStringExtra("phoneNum"));
            viewModel.setSessionId(getIntent().getStringExtra("sessionId"));
            // A missing level extra defaults to 1; SystemSettingActivity passes 0 when it never
            // read a level.
            viewModel.userLevel = getIntent().getIntExtra("level", 1);
        } catch (Exception e) {
            // Read failures are only printed, leaving the view-model fields as they were.
            e.printStackTrace();
        }

        // Every new step value from the view model both moves the progress bar and swaps the
        // fragment.
        viewModel.getCurrentStepLD().observe(this, this::setStep);
        viewModel.getUnregisterResultLD().observe(this, s -> {
            // Only the exact code 00000000, compared without regard to case, counts as success;
            // any other value, null included, shows the failure toast.
            if ("00000000".equalsIgnoreCase(s)) {//00000000代表成功
                //注销成功
                showUnregisterSuccess();
            } else {
                //注销失败
                showUnregisterFailed();
            }
        });
    }
}
