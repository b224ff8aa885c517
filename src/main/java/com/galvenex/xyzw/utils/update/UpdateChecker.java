/*
 * Asks the server for release info, compares its build number with the installed version code and
 * shows either a forced update dialog or an optional one. Cancelling the optional dialog saves the
 * cancel time and starts a periodic timer that reruns checkUpdate while autoCheck is true.
 * Accepting either kind stops the timer and opens the download URL. The callback hears only about
 * "no update" and failure. The context must be a BaseActivity, because checkUpdate casts it for
 * ApiObserver.
 */
package com.galvenex.xyzw.utils.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.model.CheckUpdate;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.requestModel.GetReleaseInfoModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.utils.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpdateChecker {
    /**
     * Set by startTimer and cleared by stopTimer. While it is non-null, startTimer does nothing,
     * so a later cancel with a different interval keeps the old period.
     */
    private ScheduledExecutorService timer;

    //用户点击取消更新时，是否允许后台获取更新
    private boolean autoCheck;
    /**
     * Set to true only just before the callback is told about no update or a failure.
     */
    private boolean checkFinished;


    private Context context;
    private UpdateCallback callback;

    private APSharedPreferences preferences;


    public UpdateChecker(Context context) {
        new Handler(Looper.getMainLooper());
        // This "online" store holds the server's txtHold5 value. Cancel times are kept in the
        // separate "UserUpdateInfo" store.
        preferences = SharedPreferencesManager.getInstance(MyApplication.getAppContext(), "online");

        this.context = context;
    }

    /**
     * From API 28 it returns the long version code, which includes versionCodeMajor in its high 32
     * bits. Any failure returns 0, so any positive server build then counts as newer.
     */
    private static long getVersionCode(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo;
        long versionCode = 0;
        try {
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            AppLogger.error("读取版本号发生错误:" + e.getMessage());
            versionCode = 0;
        }
        return (versionCode);
    }

    /**
     * The intent is implicit and starts without FLAG_ACTIVITY_NEW_TASK, so this needs an Activity
     * context. No matching viewer app makes startActivity throw.
     */
    public static void openUrl(Context ctx, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ctx.startActivity(intent);

    }

    /**
     * shutdownNow interrupts a running check. Resetting the field to null lets a later startTimer
     * create a fresh executor.
     */
    public void stopTimer() {
        if (timer == null) return;
        timer.shutdownNow();
        timer = null;
    }

    @SuppressLint("SimpleDateFormat")
    public void checkUpdate() {
        GetReleaseInfoModel model = new GetReleaseInfoModel();

        model.setAppId(this.context.getPackageName());

        model.setAppType("0");


        // The request runs on the io scheduler and results arrive on the main thread, so the
        // dialog and callbacks are handled on the UI thread.
        NetWorkService.ServiceFactory.create().getReleaseInfo(model).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver((BaseActivity) this.context, new ResultCallback<CheckUpdate>() {
                    @Override
                    public void onSuccess(CheckUpdate data) {
                        AppLogger.debug("更新" + getVersionCode(context));
                        AppLogger.debug("更新" + Long.parseLong(data.getBuild()));

                        preferences.putString("online", data.getTxtHold5());
                        preferences.commit();
                        AppLogger.debug("更新" + data.getTxtHold5());
                        //判断是否在生效期内
                        if (Long.parseLong(data.getBuild()) > getVersionCode(context) && (TextUtils.isEmpty(data.getEffectTime()) || DateUtils.currentMillis() > DateUtils.parseMillis(data.getEffectTime(), new SimpleDateFormat("yyyyMMdd")))) {
                            // Showing the dialog does not notify the callback. Only the no-update
                            // and failure branches do.
                            showUpdateDialog(context, data);
                        } else if (callback != null) {
                            checkFinished = true;
                            callback.onNoUpdate();
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        AppLogger.error("检测更新失败" + t.toString());

                        if (callback != null) {
                            checkFinished = true;
                            callback.onFailure();
                        }

                    }
                }));

    }

    /**
     * autoCheck becomes true even when the interval or remind days are empty, but then no timer is
     * started here, so checks resume only if a timer already runs. For example, an interval of
     * "30" schedules a check every 1,800,000 ms.
     */
    public void onCancelUpdate(AUNoticeDialog dialog, String intervalMinutes, String remindDays, APSharedPreferences preferences, long userCancelUpdateTime) {
        dialog.dismiss();
        autoCheck = true;

        if (TextUtils.isEmpty(intervalMinutes) || TextUtils.isEmpty(remindDays)) {
            return;
        }

        preferences.putLong("userCancelUpdateTime", userCancelUpdateTime);
        preferences.commit();

        long minutes = Long.parseLong(intervalMinutes);
        startTimer(minutes);
    }

    private void showUpdateDialog(Context context, CheckUpdate data) {

        AUNoticeDialog dialog = null;

        boolean canShowDialog = true;

        // Blocks timer checks while this dialog is pending; a cancel, or the dialog being held
        // back by the remind window, turns them back on.
        autoCheck = false;

        // The value "0" builds a dialog with no cancel button, skips the remind-window check, and
        // below is also made non-cancelable by back or by outside touches.
        if ("0".equals(data.getIsForce())) {
            dialog = new AUNoticeDialog(context, "更新提示", data.getReleaseNotes().replace("\r", "").replace("\n", "<br/>"), "更新", null);
        } else {

            APSharedPreferences preferences = SharedPreferencesManager.getInstance(context, "UserUpdateInfo");

            long userCancelUpdateTime = preferences.getLong("userCancelUpdateTime", 0);

            long currentTimeMillis = DateUtils.currentMillis();

            String intervalMinutes = data.getTxtHold1();
            String remindDays = data.getTxtHold2();

            dialog = new AUNoticeDialog(context, "更新提示", data.getReleaseNotes().replace("\r", "").replace("\n", "<br/>"), "更新", "取消");

            dialog.setNegativeListener(new UpdateCancelListener(this, dialog, intervalMinutes, remindDays, preferences, currentTimeMillis));

            // Hides the optional dialog while fewer than remindDays whole days have passed since
            // the last saved cancel. For example, a cancel 36 hours ago gives 129,600,000 /
            // 86,400,000 = 1 by integer division, which with remindDays "2" hides it and
            // re-enables timer checks.
            if (!TextUtils.isEmpty(remindDays) && userCancelUpdateTime != 0) {

                long elapsedDays = (currentTimeMillis - userCancelUpdateTime) / (1000 * 60 * 60 * 24L);

                if (elapsedDays < Long.parseLong(remindDays)) {
                    canShowDialog = false;
                    autoCheck = true;
                }
            }
        }

        if (canShowDialog) {

            dialog.setCancelable(!"0".equals(data.getIsForce()));
            dialog.setCanceledOnTouchOutside(!"0".equals(data.getIsForce()));


            // The lambda can only capture an effectively final variable, so the reassigned dialog
            // is copied here.
            AUNoticeDialog finalDialog = dialog;
            dialog.setPositiveListener(() -> {
                finalDialog.dismiss();

                // Accepting ends all periodic checks before the browser opens.
                autoCheck = false;
                this.stopTimer();
                //更新
                openUrl(context, data.getDownLoadUrl());
            });

            dialog.show();

        }


    }

    /**
     * Without a callback, no-update and failure results are only logged.
     */
    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * The delay is in minutes and serves as both the first delay and the period. A value of 0
     * makes scheduleAtFixedRate throw IllegalArgumentException. The TimerTask is used only as a
     * Runnable on the executor's thread.
     */
    public void startTimer(long delay) {

        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (autoCheck){
                        checkUpdate();
                    }
                }
            };

            // Converts minutes to milliseconds; for example, 15 minutes becomes 900,000 ms.
            long delayMillis = delay * 60 * 1000;

            timer.scheduleAtFixedRate(task, delayMillis, delayMillis, TimeUnit.MILLISECONDS);
        }


    }


    /**
     * Neither method is called when the update dialog is shown.
     */
    public interface UpdateCallback {
        void onNoUpdate();

        void onFailure();
    }
}
