package abc.obvalin.uilibrary;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalkavsdk.NotificationBuilder;
import com.obvalin.teatalkavsdk.R;
import com.obvalin.teatalkavsdk.SDKApp;
import com.obvalin.teatalkavsdk.zhaohang.RegApi;

/**
 * Starter of the IM SDK for a host app. b() runs in every process of the app (from
 * Application.onCreate): it names the UI process, points the SDK at the host's nav and ACP
 * servers, keeps the push settings the push receivers read ("abc_mi_config"), and in the UI
 * process starts the SDK (which binds CoreService) with the host's notification look and the SDK's
 * smiley set (codes in R.array.imsdk_smiley_codes, placeholder art). e() logs on
 * with the bank's push token.
 */
public class a {

    private static final a g_inst = new a();

    public static a d() {
        return g_inst;
    }

    private a() {
    }

    /**
     * @param appName        string resource of the host's name (notification title)
     * @param appIcon        drawable resource of the notification icon
     * @param pushAction     intent action a notification tap sends
     * @param launchClass    activity a notification tap opens
     * @param uiProcess      the host's UI process name; empty means the package name
     * @param nav            nav server "host:port"
     * @param acp            ACP server "host:port"
     * @param xiaomiAppId    Xiaomi push app id
     * @param xiaomiAppKey   Xiaomi push app key
     */
    public static void b(Application app, int appName, int appIcon, String pushAction, String launchClass,
                         String uiProcess, String nav, String acp, String xiaomiAppId, String xiaomiAppKey) {
        SDKApp sdk = SDKApp.app();
        sdk.initProcessName(app, uiProcess);
        sdk.setServerAddr(nav, acp);

        SharedPreferences sp = app.getSharedPreferences("abc_mi_config", Context.MODE_PRIVATE);
        sp.edit().putString("push_clazz_name", launchClass)
                .putString("mi_app_id", xiaomiAppId)
                .putString("mi_app_key", xiaomiAppKey)
                .apply();

        if (!sdk.initialize_sdk(app, uiProcess)) {
            Trace.T("sdk not started in this process");
            return;
        }

        NotificationBuilder nb = new NotificationBuilder();
        nb.mLaunchIntentFilter = pushAction;
        nb.mLaunchClassName = launchClass;
        nb.mResAppName = appName;
        nb.mResAppIcon = appIcon;
        nb.mResTickerText = R.string.imsdk_notify_ticker;
        nb.mResContentText = R.string.imsdk_notify_content;
        nb.mResTypeFile = R.string.imsdk_type_file;
        nb.mResTypeImage = R.string.imsdk_type_image;
        nb.mResTypeLocation = R.string.imsdk_type_location;
        nb.mResTypeVideo = R.string.imsdk_type_video;
        nb.mResTypeVoice = R.string.imsdk_type_voice;
        nb.mResTypeUserDefinedText = R.string.imsdk_type_user_text;
        nb.mResTypeUserDefinedFile = R.string.imsdk_type_user_file;
        nb.mResTypeEmotion = R.string.imsdk_type_emotion;
        nb.mResTypeRichText = R.string.imsdk_type_rich_text;
        nb.mImageText = R.string.imsdk_type_image_text;
        nb.mEmailTips = R.string.imsdk_type_email;
        nb.mresTypeSmiley = R.string.imsdk_type_smiley;
        sdk.set_notification_builder(nb);
        sdk.set_smiley_resources(new int[]{R.drawable.imsdk_smiley_0, R.drawable.imsdk_smiley_1,
                R.drawable.imsdk_smiley_2, R.drawable.imsdk_smiley_3}, R.array.imsdk_smiley_codes,
                R.drawable.imsdk_smiley_del, R.drawable.imsdk_smiley_invalid);
    }

    /**
     * Logs on with the bank's push token (sign key). mode is the log-on kind (6: string sign
     * key), channel the channel id.
     */
    public void e(long mode, String token, String channel, RegApi.onLogin callback) {
        RegApi.inst().login(mode, token, "", channel, callback);
    }
}
