/*
 * Runs the launch screen: it hides the splash layout and, unless a stored flag shows the privacy
 * dialog was already accepted, shows that dialog first. Accepting stores the flag, shows the
 * splash image and starts a 1.5 second countdown on the skip button; declining closes the
 * activity. Either the countdown ending or a skip click calls enterApp, which cancels the timer
 * and reads the encrypted launch-mode store. Only the value "2" goes to the home page (or elder
 * mode); anything else goes to the guide. parseIntent saves intent extras and the deep-link query
 * in fields, and jumpToHome later forwards them to HomeActivity.
 */
package com.galvenex.xyzw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.track.TrackUploadService;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.zalvelix.common.utils.LogUtils;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.widget.PrivacyDialog;
import com.zalvelix.common.utils.SpUtils;
import com.zalvelix.common.utils.StatusBarUtils;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Total countdown length and tick spacing in milliseconds, so onTick fires about three times
     * before onFinish.
     */
    private static final long CIRCLE_SECONDS = 1500L;
    private static final long CIRCLE_INTERVAL = 500L;

    @BindView(R.id.sp_bg)
    ImageView spBg;
    @BindView(R.id.ll_splash)
    LinearLayout llSplash;

    /**
     * Static, so the one-second debounce in isFastClick is shared by every SplashActivity
     * instance, not reset per activity.
     */
    private static long lastClickTime;

    /**
     * 倒计时
     */
    private CountDownTimer countDownTimer;

    /**
     *是否点击跳过按钮
     */
    private boolean skipClicked = false;

    /**
     * 结束倒计时
     */
    private boolean countdownFinished = false;

    /**
     * 跳过按钮
     */
    private Button jumpButton;

    /**
     * 跳转的地址
     */
    private String jumpUrl;

    private String h5PageUrl;
    private String deskTopId;

    /**
     * 本地存储是否已经打开app
     */
    private EncryptedConfigFile launchModeStore = new EncryptedConfigFile("SplashActivity");

    {
        //倒计时
        countDownTimer = new CountDownTimer(CIRCLE_SECONDS, CIRCLE_INTERVAL) {
            // Runs on the timer's schedule after the last tick; it only enters the app if the skip
            // button has not already been pressed.
            @Override
            public void onFinish() {
                // onTick's rounding never shows 0, so the final label is set here.
                jumpButton.setText("跳过(0s)");
                if (!skipClicked) {
                    //如果不是点击跳过按钮结束倒计时，进入应用
                    countdownFinished = true;
                    enterApp();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                countdownFinished = false;
                // Rounds to the nearest second, e.g. 1500 ms left shows 2s and 1000 ms shows 1s.
                int second = (int) Math.round((double) millisUntilFinished / 1000d);
                jumpButton.setText("跳过(" + second + "s)");
            }
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // Binding must come before hideLogoAndShowPrivacy, which uses llSplash and spBg straight
        // away.
        ButterKnife.bind(this);
        StatusBarUtils.setTransparent(this);
        // Assigned before hideLogoAndShowPrivacy because, when the dialog was already accepted,
        // that call starts the countdown at once and the timer writes to this button.
        jumpButton = findViewById(R.id.sp_jump_btn);
        GalveNexZhengWuConstant.MAC = "";
        hideLogoAndShowPrivacy();
        jumpButton.setOnClickListener(this);
        startService(new Intent(this, TrackUploadService.class));
        // Runs after the countdown has started, but the countdown only navigates 1.5 s later, so
        // the forwarded fields are filled by then.
        parseIntent();
    }

    /**
     * 跳转到H5首页面
     */
    private void jumpToHome() {
        // Elder mode opens its own screen and does not receive jumpUrl, h5PageUrl or deskTopId.
        if (H5Launcher.isElderMode()) {
            H5Launcher.startElderModeActivity();
        } else {
            Intent intent = new Intent();
            intent.putExtra("url", jumpUrl);
            intent.putExtra("h5PageUrl", h5PageUrl);
            intent.putExtra("deskTop_id", deskTopId);
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
        }
        // Finishing removes the splash screen, so Back from the next page does not return here.
        finish();
        overridePendingTransition(R.anim.ixy_common_push_left_in, R.anim.ixy_common_push_left_out);
    }

    /**
     * 获取隐私弹框的展示状态
     *
     * @return 展示状态
     */
    private boolean isPrivacyDialogShown() {
        return SpUtils.getInstance().getBoolean("privacyDialogShowed", false);
    }

    /**
     * 是否快速连续点击
     *
     * @return 是否快速点击
     */
    public static boolean isFastClick() {
        // Returns true when less than 1000 ms passed since the previous call. lastClickTime is
        // updated even on a fast click, so taps at 0, 800 and 1600 ms all count as fast.
        boolean flag = false;
        long current = System.currentTimeMillis();
        long timeD = current - lastClickTime;
        if (timeD < 1000) {
            flag = true;
        }
        lastClickTime = current;
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from calling enterApp after the activity is
        // destroyed.
        cancelCountdown();
    }

    /**
     * 显示隐私弹框
     *
     * @param context 上下文
     */
    @SuppressLint("ResourceAsColor")
    private void showPrivacyDialog(Context context) {
        //判断是否已经显示过隐私弹框
        if (isPrivacyDialogShown()) {
            // Already accepted on an earlier launch: skip the dialog and go straight to the
            // countdown.
            showSplashImage();
            return;
        }
        PrivacyDialog privacyDialog = new PrivacyDialog(context);
        privacyDialog.show();
        // Not cancelable, so the dialog can only close through agree or disagree.
        privacyDialog.setCancelable(false);

        privacyDialog.setOnPrivacyChoiceListener(new PrivacyDialog.OnPrivacyChoiceListener() {
            @Override
            public void onAgree() {
                // The flag is stored before the countdown starts, so later launches take the early
                // branch above.
                SpUtils.getInstance().putBoolean("privacyDialogShowed", true);
                privacyDialog.dismiss();
                LogUtils.init(false, "xy日志");
                showSplashImage();
            }

            @Override
            public void onDisagree() {
                privacyDialog.dismiss();
                // Declining closes the activity without starting the countdown or entering the
                // app.
                finish();
            }
        });
    }

    /**
     * 显示启动图
     */
    private void showSplashImage() {
        spBg.setImageResource(R.mipmap.splash_icon);
        startCountdown();
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        jumpButton.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    /**
     * 隐藏启动图并显示隐私弹框
     */
    private void hideLogoAndShowPrivacy() {
        llSplash.setVisibility(View.GONE);
        showPrivacyDialog(this);
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        // Both enterApp and onDestroy call this, so the null check makes repeat calls harmless;
        // once nulled, the timer cannot be started again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //resume得时候将跳过按钮的是否按下得状态设置为false
        skipClicked = false;
    }

    private void parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                //透传参数
                deskTopId = bundle.getString("deskTop_id");
                h5PageUrl = bundle.getString("h5PageUrl");
                AppLogger.debugPair("splash lnkUrl", h5PageUrl);
            }
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            // The "url" parameter is only checked for presence and logged; the target is built
            // from the whole raw query below, so any extra parameters stay with it.
            String jumpUrl = uri.getQueryParameter("url");
            String jumpQuery = uri.getQuery();
            if (jumpUrl == null || jumpQuery == null) {
                return;
            }
            AppLogger.debugPair("url", jumpUrl);
            AppLogger.debugPair("query", jumpQuery);

            if (jumpQuery.startsWith("url=")) {
                jumpQuery = jumpQuery.substring(4);
            }

            if (jumpQuery.contains("schemePart")) {
                this.jumpUrl = jumpQuery.replaceAll("schemePart", "#");
            } else {
                this.jumpUrl = jumpQuery;
            }
            AppLogger.debugPair("jumpUrl", this.jumpUrl);
        } catch (Exception e) {
            AppLogger.debug(e.toString());
        }
    }

    /**
     * 进入应用
     */
    public void enterApp() {
        cancelCountdown();
        String launchModeState = launchModeStore.read();
        // Null, empty or any value other than "2" sends the user to the guide.
        if (launchModeState != null && !launchModeState.equals("") && launchModeState.equals("2")) {
            jumpToHome();
        } else {
            goToGuide();
        }
    }

    /**
     * 跳转到引导页面
     */
    private void goToGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.ixy_common_push_left_in, R.anim.ixy_common_push_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_jump_btn:
                if (!isFastClick()) {
                    //执行跳过按钮的点击操作
                    skipClicked = true;
                    // If the countdown has already finished, onFinish has already called enterApp,
                    // so the click does nothing more.
                    if (!countdownFinished) {
                        enterApp();
                    }
                }
                break;
        }
    }
}
