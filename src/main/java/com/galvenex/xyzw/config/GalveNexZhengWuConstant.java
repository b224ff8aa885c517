package com.galvenex.xyzw.config;

public class GalveNexZhengWuConstant {
    /** 最近一次扫码结果 */
    public static String QR_URL = "";
    /** 当前登录的sgasession */
    public static String SESSION = "";
    /** 设备mac */
    public static String MAC = "";
    /** 登录过期提示是否已经显示 */
    public static boolean loginOverdueIsShow = false;
    /** 本次启动是否已检查过更新 */
    public static boolean CHECKUPDATE = false;

    public static final String HTTP_STRING = "http";
    public static final String HTTP_STATUS_SUCCESS = "200";
    public static final int HTTP_CODE_SUCCESS = 200;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    /** 消息推送的导航服务器和ACP服务器 ("host:port"), read from "galvenex.im.nav" / "galvenex.im.acp" */
    public static String nav = System.getProperty("galvenex.im.nav", "203.0.113.1:8084");
    public static String acp = System.getProperty("galvenex.im.acp", "203.0.113.1:8086");
}
