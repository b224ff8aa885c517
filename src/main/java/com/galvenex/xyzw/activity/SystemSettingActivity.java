/*
 * Drives the system settings screen: cache size and cleanup, login-free days, notification status,
 * the fingerprint login switch, logout and account cancellation. onResume re-reads LoginSession,
 * LoginManager and LoginBaseVM each time the screen shows, so the views follow changes made
 * elsewhere. Turning fingerprint on may first pass through LoginActivity, AuthStepOneActivity or a
 * password dialog. Their outcomes come back through onActivityResult or callbacks, which call
 * syncFingerLogin. The fingerChecked field carries the switch's last state into syncFingerLogin.
 * identLevel, phoneNum and sessionId captured in onResume go to UnregisterActivity, whose
 * RESULT_OK answer triggers logout.
 */
package com.galvenex.xyzw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.bumptech.glide.Glide;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.LoginDaysAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.LoginBaseVM;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.PhoneMasker;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;
import com.galvenex.xyzw.utils.view.PasswordLoginDialog;
import com.galvenex.xyzw.widget.CustomBottomSheetDialog;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SystemSettingActivity extends BaseActivity {

    @BindView(R.id.exit_login)
    LinearLayout exitLogin;

    @BindView(R.id.login_manage)
    RelativeLayout loginManage;

    /**
     * 注销账号
     */
    @BindView(R.id.unregister_linear)
    RelativeLayout unregisterView;
    /**
     * Fingerprint login switch; every checked change reaches open(), including changes made by
     * setChecked calls in this class.
     */
    @BindView(R.id.open_finger_login)
    Switch openFinger;
    @BindView(R.id.finger_login_Linear)
    LinearLayout fingerLogin;
    /**
     * Obtained in onCreate through initViewModel; onResume and the fingerprint flow read and write
     * the fingerprint-enabled flag through it, so it must exist before onResume runs.
     */
    private LoginBaseVM viewModel;
    @BindView(R.id.cache_size)
    TextView cacheSize;

    /**
     * 通知授权
     */
    @BindView(R.id.set_notifications)
    RelativeLayout setnotiView;
    /**
     * Set only in onResume and only for a logged-in user, to tell whether the app may post
     * notifications.
     */
    @BindView(R.id.notification_desc)
    TextView notificationsdesc;
    /**
     * Shows the login-free day count, formatted through the login_days string resource.
     */
    @BindView(R.id.tv_login_manage)
    TextView tvLoginManage;


    /**
     * 打开应用的通知设置页面
     */
    public static void openNotificationSettings(Activity activity) {
        // On API 26 and above the app's own notification settings page opens; older versions fall
        // back to openAppSettings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);

            activity.startActivity(intent);
        } else {
            openAppSettings(activity);
        }
    }


    /**
     * Measures the cache directory and shows the formatted size. Any result below one megabyte,
     * which formatSize labels Byte or KB, is replaced by a fixed under-1MB text. Example: 512000
     * bytes formats as 500.00KB and so shows the fixed text. Called from onResume and, after
     * cleaning, from the UI-thread runnable in clean.
     */
    private void updateCacheSize() {
        try {
            long size = getFolderSize(getCacheDir());
            String sizeText = formatSize(size);
            if (sizeText.contains("Byte") || sizeText.contains("KB")) {
                sizeText = "小于1MB";
            }
            cacheSize.setText(sizeText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoginDays(Integer day) {
        String string = getResources().getString(R.string.login_days);
        tvLoginManage.setText(String.format(string, day));
    }


    private void showLoading() {
        showLoadingDialog();
    }

    /**
     * Shows the masked phone and asks for the account password, then logs in with that phone and
     * the typed password. Only a successful login closes the dialog and continues to
     * syncFingerLogin. A failure toasts the server message and leaves the dialog open for another
     * try.
     */
    private void verifyRealName(String phone) {
        try {
            String s = PhoneMasker.mask(phone);
            PasswordLoginDialog dialog = new PasswordLoginDialog(this, "您已在湖北政务网完成实名认证，绑定手\n机号为"+ s + "，请验证密码");
            dialog.setCallback(new PasswordLoginDialog.PasswordListener() {
                @Override
                public void onForgotPwdClick() {
                    AppLogger.debug("userVerify forgetPwd");
                    // The forgot-password and complaint links open H5 pages and close the dialog
                    // without touching fingerprint state.
                    H5Launcher.openUrl(H5PageUrls.resetPwdUrl);
                    dialog.dismiss();
                }

                @Override
                public void onComplaintClick() {
                    H5Launcher.openUrl(H5PageUrls.accountAppealUrl);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick() {
                    AppLogger.debug("userVerify onPositiveClick");
                    // The loading state stays until one of the two login callbacks hides it.
                    dialog.showLoading();
                    //请求登录操作
                    LoginManager.getInstance().loginNature(phone, dialog.getPassword(), new LoginManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            dialog.hideLoading();
                            dialog.dismiss();
                            // syncFingerLogin decides from fingerChecked whether to enable or
                            // disable fingerprint login.
                            syncFingerLogin();
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            dialog.hideLoading();
                            ToastUtils2.showShort(msg);
                        }
                    });
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到开启实名认证页面
     */
    private void startAuthStepOne() {
        Intent intent = new Intent(this, AuthStepOneActivity.class);
        // REQ_AUTH_GO_FINGER is matched in onActivityResult, where a RESULT_FIRST_USER answer
        // continues to syncFingerLogin.
        startActivityForResult(intent, LoginBaseVM.REQ_AUTH_GO_FINGER, null);
    }

    /**
     * 查看应用详情
     */
    public static void openAppDetailsSettings(Activity activity) {
        Intent localIntent = new Intent();
        // NEW_TASK lets the settings page start in a task of its own.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

        // The package: URI with this app's package name selects this app's details page.
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(localIntent);
    }

    /**
     * 查看应用详情，失败时打开系统设置
     */
    public static void openAppSettings(Activity activity) {
        // Up to API 22 the general settings page opens directly. Later versions try the app
        // details page and fall back to general settings if starting it throws.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            openSystemSettings(activity);
        } else {
            try {
                openAppDetailsSettings(activity);
            } catch (Exception e) {
                e.printStackTrace();
                openSystemSettings(activity);
            }
        }
    }

    /**
     * 打开系统设置界面
     */
    public static void openSystemSettings(Activity activity) {
        // A failure to start settings is only printed, so the tap does nothing instead of
        // crashing.
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file under source, descending into subdirectories; the directory entries
     * themselves stay in place. A null source, an empty directory or a null listing ends the call
     * without action.
     */
    private void deleteRecursively(File source) {
        if (source == null) return;
        if (source.isFile()) {
            source.delete();
            return;
        }
        final File files[] = source.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File temp : files) {
            if (temp.isFile()) {
                temp.delete();
            } else {
                deleteRecursively(temp);
            }
        }
    }

    /**
     * 取得目录文件大小
     */
    public static long getFolderSize(File dir) throws Exception {
        // Adds the length of every file under dir, recursing into subdirectories. If a listing is
        // null, the resulting exception is caught here and that level returns the sum gathered so
        // far.
        long size = 0;
        try {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Divides by 1024 until the value drops below one, then labels it with the previous unit,
     * rounded half-up to two decimals. Example: 1572864 bytes gives 1536 KB, then 1.5 MB, so the
     * result is 1.50MB. Below 1024 bytes the raw double is printed, so 500 gives 500.0Byte.
     */
    private static String formatSize(double fileS) {
        double kiloByte = fileS / 1024;
        if (kiloByte < 1) {
            return fileS + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes BigDecimal start from the printed decimal value
            // rather than the exact binary expansion of the double.
            java.math.BigDecimal bd = new java.math.BigDecimal(Double.toString(kiloByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            java.math.BigDecimal bd = new java.math.BigDecimal(Double.toString(megaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            java.math.BigDecimal bd = new java.math.BigDecimal(Double.toString(gigaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        java.math.BigDecimal bd = new java.math.BigDecimal(teraBytes);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }


    /**
     * Acts on fingerChecked, the switch state last recorded by open(). When it is true,
     * LoginBaseVM.goOpenFinger runs the enable flow. Right after that call the switch is set from
     * isOpenFinger, and the callbacks then set it on success or failure, while cancel leaves it as
     * is. When it is false, fingerprint login is switched off in the view model.
     */
    private void syncFingerLogin() {
        if (fingerChecked) {
            viewModel.goOpenFinger(SystemSettingActivity.this, new LoginBaseVM.FingerCall() {
                @Override
                public void onFailed() {
                    openFinger.setChecked(false);
                }

                @Override
                public void onSuccess() {
                    openFinger.setChecked(true);
                }

                @Override
                public void onCancel() {
                    //取消并不是失败
                }
            });
            openFinger.setChecked(viewModel.isOpenFinger());
        } else {
            AppLogger.debug("-----------关闭指纹");
            viewModel.putOpenFinger(false);
        }
    }

    /**
     * Captured in onResume from LoginSession and passed to UnregisterActivity by unregister();
     * they keep the values from the last logged-in onResume.
     */
    private int identLevel;
    private String phoneNum, sessionId;


    private void initViewModel() {
        // Scoped to this activity, so the same LoginBaseVM instance survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(LoginBaseVM.class);

    }

    /**
     * 判断是否打开了通知权限
     */

    private boolean isNotificationEnabled(Context context) {
        // Reflects the app-level permission in system settings. It is read in onResume, so the
        // label updates after returning from openNotificationSettings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The result returns as REQ_LOGIN_GO_FINGER in onActivityResult, which continues the
        // fingerprint flow only if login succeeded.
        startActivityForResult(intent, LoginBaseVM.REQ_LOGIN_GO_FINGER);
    }


    @OnClick(R.id.clean_linear)
    public void clean() {
        // Only the positive button starts clearing; cancelling leaves the cache untouched.
        AUNoticeDialog dialog = new AUNoticeDialog(this, "提示", "是否清理缓存", "确定", "取消");
        dialog.setPositiveListener(() -> {
            // Disk work runs on the shared executor because Glide requires clearDiskCache off the
            // main thread. clearMemory and the view updates go back to the UI thread, where Glide
            // requires them.
            ThreadPoolManager.getExecutor().execute(() -> {
                File cacheDir = getCacheDir();
                Glide.get(SystemSettingActivity.this).clearDiskCache();
                // Glide's disk cache is cleared first, then every file still under getCacheDir is
                // deleted.
                deleteRecursively(cacheDir);
                runOnUiThread(() -> {
                    Glide.get(SystemSettingActivity.this).clearMemory();
                    ToastUtils2.showShort("缓存清理成功");
                    // Measures the cache again, so the label shows the size left after deletion.
                    updateCacheSize();
                });
            });
        });
        dialog.show();
    }

    @OnClick(R.id.toolbar_back)
    public void exit() {
        finish();
    }

    @OnClick(R.id.login_manage)
    public void loginManage() {

        // Only 3 and 7 days are offered, and the value currently held by LoginManager is
        // preselected.
        LoginDaysAdapter adapter = new LoginDaysAdapter(this);
        //3 表示三天免登录 7表示一周免登录
        List<Integer> days = new ArrayList<>();
        days.add(3);
        days.add(7);
        adapter.setSelectedDay(LoginManager.getInstance().getLoginFreeDays());
        CustomBottomSheetDialog sheet = new CustomBottomSheetDialog(this);
        sheet.setAdapter(adapter);
        sheet.setItems(days);
        sheet.setOnConfirmListener(new CustomBottomSheetDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Object selectedValue) {
                sheet.dismiss();
                // A null selection only closes the sheet and keeps the stored value.
                if (selectedValue != null) {
                    try {
                        AppLogger.debug("登录天数 " + selectedValue.toString());
                        // List items are Integers, so this cast succeeds for them. Any other type
                        // is logged by the catch and nothing is saved.
                        int days = (Integer) selectedValue;
                        showLoginDays(days);
                        LoginManager.getInstance().setLoginFreeDays(days);
                    } catch (Exception e) {
                        AppLogger.logErrorWithCause("设置免登录天数", e);
                    }
                }
            }

            @Override
            public void onNegativeClick() {
                sheet.dismiss();
            }
        });
        sheet.show();
    }

    @OnClick(R.id.exit_login)
    public void logoutClick() {
        // The loading dialog is dismissed in both callbacks; only success closes the screen.
        showLoading();
        LoginManager.getInstance().logout(new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                ToastUtils2.showShort("登出成功");
                finish();
            }

            @Override
            public void onFailure(String code, String msg) {
                // On failure the screen stays open and shows no message.
                dismissLoadingDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(String.format("onActivityResult SystemSettingActivity requestCode=%s,resultCode=%s", requestCode, resultCode));
        // 2000 is the request code used by unregister(). RESULT_OK from there means the account
        // was cancelled, so the local session is logged out too.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            //退出登录
            logoutClick();
        }

        LoginSession loginSession = LoginSession.getSession();
        // After a login started from the switch succeeds, a user below identity level 2 goes to
        // real-name authentication first. Others continue to syncFingerLogin unless fingerprint is
        // already enabled.
        if (requestCode == LoginBaseVM.REQ_LOGIN_GO_FINGER && loginSession.isLoginSuccess()) {
            int identLevel = LoginSession.getSession().getIdentLevel();
            if (identLevel < 2) {
                //初次开启指纹,不管什么登录，都走开启实名流程
                openFinger.setChecked(false);
                startAuthStepOne();//实名认证
            } else {
                if (viewModel.isOpenFinger()) {
                    // Returning here skips the check below, which only matches a different request
                    // code.
                    return;
                }
                syncFingerLogin();
            }
        }
        // AuthStepOneActivity reports completion with RESULT_FIRST_USER; any other result code
        // does nothing here.
        if (requestCode == LoginBaseVM.REQ_AUTH_GO_FINGER && resultCode == Activity.RESULT_FIRST_USER) {
            if (viewModel.isOpenFinger()) {
                return;
            }
            syncFingerLogin();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        // Binding must come before any view access, and initViewModel must run before onResume
        // reads viewModel.
        ButterKnife.bind(this);
        StatusBarUtils.setImmersive(this);

        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        setToolbarTitle("系统设置");
        initViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCacheSize();
        // The cancel-account row is hidden by default and shown below only for a logged-in user
        // with identity level 1 or higher.
        unregisterView.setVisibility(View.GONE);
        if (!com.galvenex.xyzw.utils.LoginSession.getSession().isLoginSuccess()) {
            // Logged out: the logout button keeps its space but is hidden, the switch is cleared
            // and the login-days row is removed from the layout.
            exitLogin.setVisibility(View.INVISIBLE);
            openFinger.setChecked(false);
            loginManage.setVisibility(View.GONE);
        } else {
            try {
                loginManage.setVisibility(View.VISIBLE);
                showLoginDays(LoginManager.getInstance().getLoginFreeDays());

                boolean notificationEnabled = isNotificationEnabled(this);
                if (!notificationEnabled) {
                    notificationsdesc.setText("未开启，去设置修改");
                } else {
                    notificationsdesc.setText("允许通知");
                }

                exitLogin.setVisibility(View.VISIBLE);
                // The switch mirrors the stored flag; open() returns early on this change because
                // the button is not pressed.
                openFinger.setChecked(viewModel.isOpenFinger());
                JSONObject userInfo = LoginSession.getSession().getUserInfo();
                if (userInfo != null) {
                    // When userInfo is null, phoneNum and sessionId keep their previous values.
                    phoneNum = userInfo.getString("userName");
                    sessionId = LoginSession.getSession().getSgasession();
                }
                identLevel = LoginSession.getSession().getIdentLevel();

                if (identLevel >= 1) {
                    unregisterView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception is only logged, so views updated before the failure keep their new
                // state.
                AppLogger.debugPair("SystemSettingActivity Exception", e.getMessage());
            }

        }

    }


    /**
     * Last checked state of the switch. open() writes it on every change, whether by touch or by
     * setChecked, and syncFingerLogin reads it.
     */
    private boolean fingerChecked;

    @OnCheckedChanged(R.id.open_finger_login)
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void open(CompoundButton buttonView, boolean checked) {
        fingerChecked = checked;
        // isPressed is false for setChecked calls made in code, so only a user's tap continues
        // past this point.
        if (!buttonView.isPressed()) {
            return;
        }
        if (!LoginSession.getSession().isLoginSuccess()) {
            openFinger.setChecked(false);
            startLogin();//直接登录
            return;
        }

        // Switching off needs no verification and only clears the flag in the view model.
        if (!fingerChecked) {//关闭指纹登录
            viewModel.putOpenFinger(false);
            return;
        }

        try {
            //需要判断是否验证过
            if (TextUtils.equals(LoginSession.getSession().getLoginFlag(), "2")) {
                syncFingerLogin();
                return;
            }

            int identLevel = LoginSession.getSession().getIdentLevel();
            // Below identity level 2 the user is sent to real-name authentication; otherwise the
            // account password is checked through verifyRealName. In both cases the switch stays
            // off until that step succeeds.
            if (identLevel < 2) {
                //初次开启指纹,不管什么登录，都走开启实名流程
                openFinger.setChecked(false);
                startAuthStepOne();//实名认证
            } else {
                //需要先验证账号密码
                openFinger.setChecked(false);
                verifyRealName(LoginSession.getSession().getUserName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves the switch off and asks the user to check real-name status.
            openFinger.setChecked(false);
            ToastUtils2.showShort("请确认是否实名认证");
        }

    }

    @OnClick(R.id.set_notifications)
    public void setNotifications() {
        openNotificationSettings(this);
    }


    @OnClick(R.id.unregister_linear)
    public void unregister() {
        try {
            Intent intent = new Intent(this, UnregisterActivity.class);
            // Null fields become empty strings, and the level is 0 if onResume never set it.
            intent.putExtra("phoneNum", phoneNum == null ? "" : phoneNum);
            intent.putExtra("sessionId", sessionId == null ? "" : sessionId);
            intent.putExtra("level", identLevel);
            // Request code 2000 is matched in onActivityResult, where RESULT_OK leads to logout.
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
        }
    }
}
