/*
 * Owns the app's setting objects: common settings and the avatar index are built eagerly from the
 * constructor's context, and user settings are created on first request or replaced through
 * initUser or setUserSetting.
 */
package com.obvalin.teatalk.manager;

import android.content.Context;

import com.obvalin.teatalk.database.table.SettingTable;
import com.obvalin.teatalk.settings.AvatarIndex;
import com.obvalin.teatalk.settings.CommonSetting;
import com.obvalin.teatalk.settings.UserSetting;

public class SettingManager {
    private Context mContext;
    private CommonSetting commonSetting;
    private UserSetting userSetting;
    private AvatarIndex mAvatarIndex;

    public SettingManager(Context context) {
        commonSetting = new CommonSetting(context, SettingTable.CONTENT_URI_COMMON);
        mAvatarIndex = new AvatarIndex(context);
        mContext = context;
    }

    public AvatarIndex getAvatarIndex() {
        // Each getter rebuilds its object from the stored context when the field is null, so
        // callers never receive null.
        if (mAvatarIndex == null) {
            mAvatarIndex = new AvatarIndex(mContext);
        }
        return mAvatarIndex;
    }

    public CommonSetting getCommonSetting() {
        if (commonSetting == null) {
            commonSetting = new CommonSetting(mContext, SettingTable.CONTENT_URI_COMMON);
        }

        return commonSetting;
    }

    public UserSetting getUserSetting() {
        if (userSetting == null) {
            userSetting = new UserSetting(mContext, SettingTable.CONTENT_URI_USER);
        }
        return userSetting;
    }

    public void initUser(Context context) {
        // Always replaces any existing user setting with a fresh one bound to the given context,
        // unlike the lazy getter.
        userSetting = new UserSetting(context, SettingTable.CONTENT_URI_USER);
    }

    public void setUserSetting(UserSetting setting) {
        this.userSetting = setting;
    }
}
