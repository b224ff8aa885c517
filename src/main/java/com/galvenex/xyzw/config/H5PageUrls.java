package com.galvenex.xyzw.config;

/**
 * H5页面地址, all under ApiUrls.getBaseUrl().
 */
public class H5PageUrls {
    private static final String USER = ApiUrls.getBaseUrl() + "/sga/sgah5/usermodule/index.html#/";
    private static final String SERVICE = ApiUrls.getBaseUrl() + "/sga/sgah5/xyservice/index.html#/";
    private static final String NEWS = ApiUrls.getBaseUrl() + "/sga/sgah5/news/index.html#/";
    private static final String CARD = ApiUrls.getBaseUrl() + "/sga/sgah5/citizencard/index.html#/";

    // 用户
    public static final String resetPwdUrl = USER + "resetPassword";
    public static final String resetLegalPwdUrl = USER + "resetLegalPassword";
    public static final String accountAppealUrl = USER + "accountAppeal";
    public static final String secondPhoneAppealUrl = USER + "phoneAppeal";
    public static final String userInfoUrl = USER + "userInfo";
    public static final String legalInfoUrl = USER + "legalInfo";
    public static final String legalRepresentUrl = USER + "legalRepresent";
    public static final String naturalTxtUrl = USER + "naturalProtocol";
    public static final String cancelProtocolUrl = USER + "cancelProtocol";
    public static final String aboutUsUrl = USER + "aboutUs";
    public static final String referrerUrl = USER + "referrer";
    public static final String myPointsUrl = USER + "myPoints";
    public static final String myCollectionUrl = USER + "myCollection";
    public static final String APPLY_LIST_URL = USER + "applyList";
    public static final String WALLET_URL = USER + "wallet";

    // 服务
    public static final String serviceUrl = SERVICE + "service";
    public static final String serviceMoreUrl = SERVICE + "serviceMore";
    public static final String integratedWindowUrl = SERVICE + "integratedWindow";
    public static final String approvalUrl = SERVICE + "approval";
    public static final String flagshipUrl = SERVICE + "flagship";
    public static final String FLAGSHIP_URL = flagshipUrl;
    public static final String homepageUrl = SERVICE + "prefecture";
    public static final String elderModeHomeUrl = SERVICE + "elderHome";
    public static final String hjrUrl = SERVICE + "hjr";
    public static final String hjrLogUrl = SERVICE + "hjrLog";
    public static final String HJR_LOG_URL = hjrLogUrl;
    public static final String BANKABC_NOTIFY_URL = SERVICE + "abcPayNotify";

    // 扫码, 互动, 资讯
    public static final String scanUrl = SERVICE + "scan";
    public static final String qrCodeUrl = SERVICE + "qrCode";
    public static final String interactionUrl = NEWS + "interaction";
    public static final String liveUrl = NEWS + "live";
    public static final String onCloudUrl = NEWS + "onCloud";
    public static final String noticeHomeUrl = NEWS + "noticeHome";
    public static final String newsListUrl = NEWS + "newsList";
    public static final String newsDetailUrl = NEWS + "newsDetail";

    // 市民卡
    public static final String citizenCardIndexUrl = CARD + "index";
    public static final String CARD_LIST_URL = CARD + "cardList";
    public static final String CARD_LIST_VICE_URL = CARD + "cardListVice";
}
