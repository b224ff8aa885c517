/*
 * Pins a home-screen shortcut whose launch intent carries a fixed action and a Bundle of extras.
 * The icon source is chosen from a path: an empty path uses the app's launcher icon, a path that
 * does not start with "http" is decoded as Base64, and an http path is downloaded through Glide.
 * Every branch ends in createPinShortcut on API 26 and up, or in the launcher install broadcast
 * below that. createLnk builds the arguments from a scan request's JSON. Both dialog methods call
 * it first and then show either a one-second popup or a reminder dialog, whose handlers share the
 * reminderDialog field through dismissReminder.
 */
package com.galvenex.xyzw.utils.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.utils.crypto.RomChecker;
import com.galvenex.xyzw.utils.scan.ScanRequest;
import com.galvenex.xyzw.utils.view.AgreementDialog;
import com.zalvelix.common.popup.PopupBuilder;
import com.zalvelix.common.popup.PopupListener;
import com.zalvelix.common.popup.ViewCallback;
import com.zalvelix.common.utils.AppUtils;
import com.zalvelix.common.utils.IntentUtils;
import com.zalvelix.common.utils.LogUtils;

/**
 * 为桌面添加快捷方式
 */

public class ShortcutCreator {

    /**
     * Holds the dialog from the latest showPermissionDialog call so that its button callbacks can
     * close it through dismissReminder. Because the class is a singleton, each call replaces the
     * dialog shared across all activities.
     */
    private AgreementDialog reminderDialog;

    /**
     * Uses the holder idiom, so the single instance is created when SingletonHolder is first
     * loaded, and JVM class initialisation makes that happen only once.
     */
    public static ShortcutCreator getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 通过广播的方式创建桌面快捷方式，用于安卓26以下
     *
     * @param name  名称
     * @param icon  Bitmap格式的图标
     * @param resId 本地资源图标
     */
    private void installShortcutLegacy(String action, Bundle bundle, String name, Bitmap icon, int resId) throws Exception {
        // This path needs no ShortcutManager. sendBroadcast returns nothing, so whether the
        // launcher really created the shortcut is never known here. The shortcut id is not used;
        // repeats are instead blocked by the "duplicate" extra.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false); // 不允许重复创建

        // 快捷方式名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // A bitmap takes precedence. The resource id is used only when the bitmap is null and
        // resId is not -1; with neither, the broadcast carries no icon extra at all.
        if (icon != null) {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else if (resId != -1) {
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(AppUtils.getApp(), resId));
        }

        // The launch intent names no component, so it resolves by action alone, and the target
        // activity must declare an intent filter for that action.
        Intent actionIntent = new Intent(action);
        actionIntent.putExtras(bundle);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);

        AppUtils.getApp().sendBroadcast(shortcutIntent);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createPinShortcut(String action, Bundle bundle, String id, String name, Icon icon) throws Exception {
        ShortcutManager shortcutManager = (ShortcutManager) AppUtils.getApp().getSystemService(Context.SHORTCUT_SERVICE);

        // When the launcher cannot pin shortcuts, the method returns without doing anything and
        // without falling back to the broadcast path.
        if (shortcutManager.isRequestPinShortcutSupported()) {

            Intent actionIntent = new Intent(action);
            actionIntent.putExtras(bundle);

            // ShortcutInfo.Builder rejects an intent without an action, so a null action fails
            // here and is caught by the caller.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(AppUtils.getApp(), id)
                    .setIcon(icon) //shortcut图标
                    .setShortLabel(name) //shortcut标题
                    .setIntent(actionIntent) //点击
                    .build();

            // A null IntentSender means the app is never told whether the user accepted the pin
            // request.
            shortcutManager.requestPinShortcut(shortcutInfo, null);
        }

    }


    /**
     * Exceptions are logged and swallowed, so callers cannot see a failure. A null bitmap makes
     * Icon.createWithBitmap throw on API 26 and up, but on older versions it sends the broadcast
     * with no icon.
     */
    public void addShortcutWithBitmap(String action, Bundle bundle, String id, String name, Bitmap data) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Icon icon = Icon.createWithBitmap(data);
                createPinShortcut(action, bundle, id, name, icon);
            } else {
                installShortcutLegacy(action, bundle, name, data, -1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("addShortcut bitmap", e);
        }
    }

    public void addShortcutWithDrawable(String action, Bundle bundle, String id, String name, Drawable drawable) {
        try {

            // Drawables without an intrinsic size report -1 here; Bitmap.createBitmap then throws,
            // and the catch below only logs it.
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            // Opaque drawables use RGB_565 at 2 bytes per pixel instead of ARGB_8888 at 4. For
            // example, a 192x192 icon takes 73,728 bytes instead of 147,456.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            // A Drawable paints within its bounds, which default to empty, so without setBounds
            // nothing would be drawn onto the bitmap.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Icon icon = Icon.createWithBitmap(bitmap);
                createPinShortcut(action, bundle, id, name, icon);

            } else {
                installShortcutLegacy(action, bundle, name, bitmap, -1);
            }


        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("addShortcut drawable", e);
        }

    }

    public void addShortcutWithBase64(String action, Bundle bundle, String id, String name, String data) {

        try {
            byte[] bitmapArray;
            // Malformed Base64 throws IllegalArgumentException, which the catch below logs. Bytes
            // that are not an image make decodeByteArray return null, and that null is passed on
            // to addShortcutWithBitmap.
            bitmapArray = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            LogUtils.logDebug("Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT, null);
            addShortcutWithBitmap(action, bundle, id, name, bitmap);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("addShortcut base64位", e);
        }

    }

    /**
     * -1 is a sentinel meaning "use the launcher icon". It is replaced before reaching
     * installShortcutLegacy, so the legacy path always receives a real resource id.
     */
    public void addShortcutWithResource(String action, Bundle bundle, String id, String name, int icon) {
        try {
            LogUtils.logDebug("Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT, null);
            if (icon == -1) {
                icon = R.mipmap.ic_launcher;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Icon iconResource = Icon.createWithResource(AppUtils.getApp(), icon);

                createPinShortcut(action, bundle, id, name, iconResource);

            } else {
                installShortcutLegacy(action, bundle, name, null, icon);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("addShortcut 资源文件", e);
        }
    }

    /**
     * String.valueOf on a null id yields the text "null" rather than null. createLnk avoids this
     * by returning early when the id is empty.
     */
    public void addShortcut(String action, Bundle bundle, String id, String name, String path) {

        if (TextUtils.isEmpty(path)) {
            addShortcutWithResource(action, bundle, String.valueOf(id), name, -1);

            return;
        }

        if (!path.startsWith("http")) {

            addShortcutWithBase64(action, bundle, String.valueOf(id), name, path);

            return;
        }

        // The load is asynchronous and uses the application context. Both listener callbacks
        // return false, so Glide still delivers to the target, whose empty onResourceReady only
        // exists to start the request. A failed download falls back to the launcher icon.
        Glide.with(AppUtils.getApp()).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LogUtils.logDebug("加载快捷方式图片失败", null);
                addShortcutWithResource(action, bundle, String.valueOf(id), name, -1);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                LogUtils.logDebug("加载快捷方式图片成功", null);
                addShortcutWithDrawable(action, bundle, String.valueOf(id), name, resource);
                return false;
            }
        }).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

            }
        });
    }

    /**
     * The action is fixed, and the id, label, icon path and two Bundle values come from the
     * request's JSON. With a null request, null data or an empty shortcutId it returns silently,
     * yet both dialog callers still show their dialogs.
     */
    void createLnk(ScanRequest request) {
        LogUtils.logDebug("createLnk start", null);

        JSONObject data;
        data = request == null ? null : request.getJsonObject();

        String action;
        String shortcutId = null;
        String name = null;
        String path = null;
        Bundle bundle = new Bundle();
        if (data != null) {
            path = data.getString("deskTop_icon");

            shortcutId = data.getString("shortcutId");
            name = data.getString("deskTop_name");
            // JSON keys that are missing store null strings under these Bundle keys, and the
            // launched screen receives them as extras.
            bundle.putString("h5PageUrl", data.getString("h5PageUrl"));
            bundle.putString("deskTop_id", data.getString("deskTop_id"));
        }

        action = "xyzw.intent.action.SHORTCUT";

        if (TextUtils.isEmpty(shortcutId)) {
            return;
        }

        addShortcut(action, bundle, shortcutId, name, path);
    }

    /**
     * Requests the shortcut first and then shows a bottom, full-width popup. Tapping learn_more
     * dismisses it early and opens the H5 page.
     */
    public void showLearnMoreDialog(Activity activity, ScanRequest request) {
        createLnk(request);
        PopupBuilder builder = new PopupBuilder(activity);

        builder.setDuration(1000);
        builder.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        builder.setContentLayout(R.layout.toast_no_remind);
        builder.setAnimationStyle(android.R.style.Animation_Translucent);
        ((TextView) builder.getContentView().findViewById(R.id.learn_more)).setText(activity.getResources().getString(R.string.learn_more));
        builder.setClickListener(R.id.learn_more, (ViewCallback<TextView>) (popupWindow, v) -> {
            popupWindow.dismiss();

            openLearnMore();


        });

        builder.setPopupListener(new PopupListener() {
            @Override
            public void onHidden(PopupBuilder<?> popup) {

            }

            @Override
            public void onShown(PopupBuilder<?> popup) {
                // 显示一秒后自动关闭
                activity.getWindow().getDecorView().postDelayed(popup::dismiss, 1000);
            }
        });

        builder.show();

    }

    /**
     * The positive button reads "go to settings" only on ROMs matched by RomChecker, and the click
     * handler repeats the same check before opening the settings page. On other ROMs the positive
     * button just dismisses the dialog.
     */
    public void showPermissionDialog(Activity activity, ScanRequest request) {
        createLnk(request);

        reminderDialog = new AgreementDialog(activity);
        reminderDialog.setTitle("已尝试添加到桌面");
        reminderDialog.setMessage(String.format("若添加失败，请前往系统设置，为%s%s", activity.getResources().getString(R.string.app_name), "打开\"创建桌面快捷方式\"的权限"));
        reminderDialog.setNegativeText(activity.getResources().getString(R.string.toolbar_back_text));

        if (RomChecker.isFirstSupportedRom() || RomChecker.isSecondSupportedRom() || RomChecker.isThirdSupportedRom()) {
            reminderDialog.setPositiveText(activity.getResources().getString(R.string.go_to_settings));
        } else {
            reminderDialog.setPositiveText(activity.getResources().getString(R.string.queding));
        }


        reminderDialog.setCallback(new AgreementDialog.AgreementListener() {
            @Override
            public void onLearnMoreClick() {
                dismissReminder();

                openLearnMore();
            }

            @Override
            public void onNegativeClick() {
                dismissReminder();
            }

            @Override
            public void onPositiveClick() {
                dismissReminder();
                if (RomChecker.isFirstSupportedRom() || RomChecker.isSecondSupportedRom() || RomChecker.isThirdSupportedRom()) {
                    // Opens the system app-details page for this package, where the message tells
                    // the user to grant the shortcut permission.
                    activity.startActivity(IntentUtils.getAppDetailsSettingsIntent(activity.getPackageName()));
                }

            }
        });

        reminderDialog.show();
    }

    /**
     * Acts only when a dialog exists and is showing, so a second click after dismissal does
     * nothing.
     */
    private void dismissReminder() {
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismissAndRemember("CreateLnkIfReminders", false);
        }
    }

    private void openLearnMore() {
        H5Launcher.openUrl(H5PageUrls.citizenCardIndexUrl);
    }

    private ShortcutCreator() {
    }

    /**
     * Instantiated only when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static ShortcutCreator instance = new ShortcutCreator();
    }
}
