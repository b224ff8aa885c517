/*
 * Sets up the EsscSDK e-card SDK through one lazily created shared instance. initSdk chooses a
 * production or test base URL, then applies fixed title, text and back-icon colors; loadNativeLib
 * and initSdk both return the instance so they can be chained.
 */
package com.common.ecardlibrary;

import android.app.Application;

import hc.mhis.paic.com.essclibrary.EsscSDK;

public class EcardSdkManager {
    /**
     * The holder class is initialized on the first getInstance call, so the instance is built
     * once, thread-safely, by JVM class loading.
     */
    private static class SingletonHolder{
        private static EcardSdkManager instance = new EcardSdkManager();
    }

    private EcardSdkManager(){

    }

    public static EcardSdkManager getInstance() {
        return EcardSdkManager.SingletonHolder.instance;
    }

    /**
     * Public and non-final, so other code may reassign these before initSdk reads them.
     */
    public static String prodBaseUrl = "https://ssc.mohrss.gov.cn";
    public static String testBaseUrl = "https://test-ssc.mohrss.gov.cn";


    private String titleColor = "#ffffff";
    private String textColor = "#000000";
    private String backIconColor = "#000000";

    /**
     * 初始化e卡通SDK
     * @param prod 是否是线上地址
     */
    public EcardSdkManager initSdk(Application application, boolean prod){
        EsscSDK.init(application, getBaseUrl(prod));
        EsscSDK.getInstance().setTitleColor(titleColor,false);
        //设置文本颜色
        EsscSDK.getInstance().setTextColor(textColor);
        //设置返回图标颜色
        EsscSDK.getInstance().setBackIconColor(backIconColor);

        return this;
    }

    /**
     * true gives prodBaseUrl, false gives testBaseUrl.
     */
    public String getBaseUrl(boolean prod) {
        return prod ? prodBaseUrl : testBaseUrl;
    }


    public EcardSdkManager loadNativeLib() {
        System.loadLibrary("nllvm1624117532");
        return this;
    }
}
