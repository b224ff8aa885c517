package com.zalvelix.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public final class IntentUtils {

    /**
     * Return the intent of application details settings.
     *
     * @param packageName The name of the package.
     * @return the intent of application details settings
     */
    public static Intent getAppDetailsSettingsIntent(final String packageName) {
        return getAppDetailsSettingsIntent(packageName, false);
    }

    /**
     * Return the intent of application details settings.
     *
     * @param packageName The name of the package.
     * @param isNewTask   True to add flag of new task, false otherwise.
     * @return the intent of application details settings
     */
    public static Intent getAppDetailsSettingsIntent(final String packageName,
                                                     final boolean isNewTask) {
        // The "package:" URI names which app's system settings page opens.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + packageName));
        return getIntent(intent, isNewTask);
    }


    /**
     * Return the intent of call.
     * <p>Must hold {@code <uses-permission android:name="android.permission.CALL_PHONE" />}</p>
     *
     * @param phoneNumber The phone number.
     * @return the intent of call
     */
    public static Intent getCallIntent(final String phoneNumber) {
        return getCallIntent(phoneNumber, false);
    }

    /**
     * Return the intent of call.
     * <p>Must hold {@code <uses-permission android:name="android.permission.CALL_PHONE" />}</p>
     *
     * @param phoneNumber The phone number.
     * @param isNewTask   True to add flag of new task, false otherwise.
     * @return the intent of call
     */
    public static Intent getCallIntent(final String phoneNumber, final boolean isNewTask) {
        // ACTION_CALL starts the call at once, which is why CALL_PHONE is required; ACTION_DIAL
        // only fills in the dialer.
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
        return getIntent(intent, isNewTask);
    }


    /**
     * Return the intent of dial.
     *
     * @param phoneNumber The phone number.
     * @param isNewTask   True to add flag of new task, false otherwise.
     * @return the intent of dial
     */
    public static Intent getDialIntent(final String phoneNumber, final boolean isNewTask) {
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
        return getIntent(intent, isNewTask);
    }


    private static Intent getIntent(final Intent intent, final boolean isNewTask) {
        // FLAG_ACTIVITY_NEW_TASK is needed when the intent is started from a non-Activity context,
        // such as the Application in PhoneUtils.dial.
        return isNewTask ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }

    /**
     * Return the intent of viewing a file.
     *
     * @param file   The file.
     * @param suffix The file suffix, used to pick the MIME type.
     * @return the intent of viewing the file.
     */
    public static Intent getFileIntent(final File file, String suffix) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Always adds NEW_TASK, so this intent can be started from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mime = getMimeType(suffix);
        intent.setDataAndType(Uri.fromFile(file), mime);
        return intent;
    }

    public static String getMimeType(String fName) {
        String type = "application/msword";// 设置默认为word格式

        // Matching is exact and case-sensitive: "JPG", "txt" or any unknown suffix gets the Word
        // type. A null suffix throws NullPointerException.
        switch (fName) {
            case "jpg":
            case "png":
            case "bmp":
                type = "image/*";
                break;
            case "pdf":
                type = "application/pdf";
                break;
            case "doc":
            case "docx":
                type = "application/msword";
                break;
        }
        return type;
    }

    /*获取可以发送邮件的应用软件*/
    public static Intent getEmailIntent(String filePath, String to) {
        return getEmailIntent(filePath, to, null, null);
    }

    public static Intent getEmailIntent(String filePath, String to, String context, String subject) {
        return getEmailIntent(filePath, to, null, null, context, subject);
    }

    /**
     * @param filePath path of attachment
     * @param to       送达邮箱 ，可以多个，用 ”,“ 分隔。
     * @param cc       同上
     * @param bcc      同上
     * @param context  mail body text
     * @param subject  mail subject
     * @return the chooser intent wrapping the send intent
     */
    public static Intent getEmailIntent(String filePath, String to, String cc, String bcc, String context, String subject) {
        // Null or empty arguments are left out of the intent rather than sent as empty extras.
        Intent i = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(to)) {
            i.putExtra(Intent.EXTRA_EMAIL, to.split(","));
        }
        if (!TextUtils.isEmpty(cc)) {
            i.putExtra(Intent.EXTRA_CC, cc.split(","));
        }
        if (!TextUtils.isEmpty(bcc)) {
            i.putExtra(Intent.EXTRA_BCC, bcc.split(","));
        }
        if (!TextUtils.isEmpty(context)) {
            i.putExtra(Intent.EXTRA_TEXT, context);
        }
        if (!TextUtils.isEmpty(subject)) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(filePath)) {
            Uri uri = Uri.parse("file:///" + filePath);

            i.putExtra(Intent.EXTRA_STREAM, uri); //add附件）
        }
        i.setType("file/*");
        i.setType("message/rfc822");
        return Intent.createChooser(i, "请选择邮件类应用");
    }

    /**
     * 跳转应用市场
     */
    public static void gotoMarket(Context context) throws Exception {
        // Opens this app's own store page. If no app handles market: URIs, startActivity throws
        // ActivityNotFoundException, which this method passes on to the caller.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
