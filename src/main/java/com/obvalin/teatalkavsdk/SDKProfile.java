package com.obvalin.teatalkavsdk;

import com.dalnetix.cinclient.brokers.MessageBroker;

/**
 * Feature profile of this SDK build: which facades SDKApp starts and which product variant the
 * managers follow. Nothing sets it at run time; the profile is fixed when the SDK is built. This
 * build is the mobile-banking edition (ZhaoHang / ShouJiYinHang, UI v6) that logs on through the
 * bank's push token.
 */
public class SDKProfile {

    private static final SDKProfile g_profile = new SDKProfile();

    public static SDKProfile inst() {
        return g_profile;
    }

    private SDKProfile() {
    }

    public boolean isVoipEnabled() {
        return true;
    }

    public boolean isContactsEnabled() {
        return true;
    }

    public boolean isGroupEnabled() {
        return true;
    }

    public boolean isOrganizeEnabled() {
        return true;
    }

    public boolean isOrganizeNotifyEnabled() {
        return true;
    }

    public boolean isSocialEnabled() {
        return true;
    }

    public boolean isWebIMEnabled() {
        return true;
    }

    public boolean isPublicEnabled() {
        return true;
    }

    public boolean isFavoriteMsgEnabled() {
        return true;
    }

    /**
     * Off: this build collects no buried points. The flag only creates the BuriedPoints facade, which has no members;
     * BuriedPointDAO.updateBuriedPoint stores no point (in the core it returns; elsewhere it hands the point to the core,
     * which calls it again), and ReportBroker's bodies take none of the table's fields; CoreContext.startBuriedPoint
     * and clearBuriedPoint (called at logon and after a report, whatever this flag says) are empty.
     */
    public boolean isBuriedPointEnabled() {
        return false;
    }

    public boolean isSettingMsgAndPaws() {
        return true;
    }

    public boolean isOpenDevice() {
        return true;
    }

    public boolean isTagEnabled() {
        return true;
    }

    public boolean isFavorContactsEnabled() {
        return true;
    }

    public boolean isEnterpriseEnabled() {
        return true;
    }

    public boolean isEnterprizeEnabled() {
        return isEnterpriseEnabled();
    }

    /**
     * Off: this build's NewEnterpriseManager answers nothing (getContact and getEnterpriseInfo return null, the node
     * lists are empty, nothing fills its employee list: no code makes an Employee or names how the new enterprise
     * server at CommonSetting.getNewEnterpriseUrl is asked), so Enterprize keeps to the enterprise book over CIN.
     */
    public boolean isNewEnterpriseEnabled() {
        return false;
    }

    /** The phone book is synced with the server after each logon (PhoneBookRunner, SysContactObserver.startDownload). */
    public boolean isPhonebookUploadEnabled() {
        return true;
    }

    public boolean isGetEMailNotification() {
        return true;
    }

    /** Push registration (Huawei, Xiaomi, Meizu, vivo) in the core process. */
    public boolean isHuaweiPushEnable() {
        return true;
    }

    public boolean isSyncFavor() {
        return true;
    }

    /** Users are shown and dialled by mobile number rather than by IM id. */
    public boolean isMobileNumberOnly() {
        return false;
    }

    public boolean isZhaoHang() {
        return true;
    }

    public boolean isShouJiYinHang() {
        return true;
    }

    public boolean isNewVersionHistoryMsg() {
        return true;
    }

    public boolean isPrimaryDownloadThumb() {
        return true;
    }

    public boolean isEncriptEnabled() {
        return true;
    }

    public MessageBroker.MESSAGE_ENC_TYPE getEncodeType() {
        return MessageBroker.MESSAGE_ENC_TYPE.AES;
    }

    /** UI v5: calls with more than two members. */
    public boolean isV5() {
        return true;
    }

    /** UI v6: notifications open the launcher class the host app gave. */
    public boolean isV6() {
        return true;
    }
}
