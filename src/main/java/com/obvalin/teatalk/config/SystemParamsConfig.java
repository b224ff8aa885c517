/*
 * Holds build-wide configuration constants and per-environment server endpoint tables. Three
 * parallel arrays of host:port strings are indexed by env_key, which holds one of the ENV_
 * indices. A static initializer can overwrite the selected entry of each array from JVM system
 * properties, and it runs before the default endpoint field is computed.
 */
package com.obvalin.teatalk.config;

public class SystemParamsConfig {
    public static final String VERSION_ID = "4.2.0";
    public static final String VERSION_DATE_CODE = "1.0.5.0609";
    public static final String DEAULT_REGION_ABBR = "cn";
    public static final long CHANNEL_ID = 100001;
    public static final int ABILITY = 1;
    public static final int CLIENT_TYPE = 2; // 客户端类型

    public static final String DEFAULT_AGREEMENT_URL = "http://203.0.113.4:8080/condition/conditions.html";

    /**
     * ENV_ values are indices into the three endpoint arrays; each array holds ten entries, so
     * index 9 has no named constant.
     */
    public static final int ENV_TEST = 0;
    public static final int ENV_OFFICIAL = 1;
    public static final int ENV_19 = 2;
    public static final int ENV_AVTEST = 3;
    public static final int ENV_POC = 4;
    public static final int ENV_AMAZON = 5;
    public static final int ENV_MALAYSIA = 6;
    public static final int ENV_INDIA_TRIAL = 7;
    public static final int ENV_VIETNAM = 8;

    /**
     * Selects the array slot that the static block overrides; because it is not final, changing it
     * after class initialization does not re-run those overrides.
     */
    public static int env_key = 1;  //使用 “index”
    public static final String[] NAV_ADDRESS_ARRAY = {
            "10.10.206.147:8084",
            "203.0.113.1:8084",
            "203.0.113.2:8084",
            "203.0.113.3:8010",
            "192.168.1.110:8084",
            "203.0.113.4:8000",
            "203.0.113.5:8085",
            "203.0.113.6:8090",
            "203.0.113.8:8300",
            "203.0.113.9:8090"
    };

    // 0: test  ; 1 : official; 2 : 19; 3: avTest; 4: poc
    public static final String[] ACP_ADDRESS_ARRAY = {
            "10.10.206.147:8086",
            "203.0.113.1:8086",
            "203.0.113.2:8086",
            "203.0.113.3:8081",
            "192.168.1.110:8086",
            "203.0.113.4:8020",
            "203.0.113.5:8081",
            "203.0.113.6:8082",
            "203.0.113.8:8060",
            "203.0.113.9:8082"
    };

    public static final String[] SERVER_IPENDPOINT_ARRAY = {
            "10.10.206.147:8085",
            "203.0.113.1:8085",
            "203.0.113.2:8085",
            "203.0.113.3:8080",
            "192.168.1.110:8085",
            "203.0.113.4:8010",
            "203.0.113.5:8080",
            "203.0.113.7:8081",
            "203.0.113.8:8000",
            "203.0.113.9:8081"
    };
    static {
        // A run can point the current environment at other servers (this machine's stand-ins):
        // galvenex.im.nav / galvenex.im.acp ("host:port"), im.server.host + im.server.port (the CIN endpoint).
        // The plain-http account requests (RegisterWorker, RandomPicCodeWorker, IdamWorker,
        // CheckPasswordWorker, CheckAccountWorker) and ProfileWatcherWorker's nav refresh
        // take galvenex.im.http ("host:port") instead where it is set.
        String nav = System.getProperty("galvenex.im.nav");
        // Each property replaces only the env_key slot; every other environment keeps its compiled
        // value.
        if (nav != null) {
            NAV_ADDRESS_ARRAY[env_key] = nav;
        }
        String acp = System.getProperty("galvenex.im.acp");
        if (acp != null) {
            ACP_ADDRESS_ARRAY[env_key] = acp;
        }
        // Only the port property triggers the endpoint override; the host property alone is
        // ignored, and a missing host falls back to the loopback address, giving loopback:port.
        String port = System.getProperty("im.server.port");
        if (port != null) {
            SERVER_IPENDPOINT_ARRAY[env_key] = System.getProperty("im.server.host", "127.0.0.1") + ":" + port;
        }
    }

    /**
     * Static initializers run in textual order, so this line sees any override from the block
     * above; it reads slot 1 directly, so it matches the overridden entry only while env_key is 1.
     */
    public static final String DEAULT_SERVER_IPENDPOINT = SERVER_IPENDPOINT_ARRAY[1];

    /**
     * 数据库版本配置
     */
    public static final int DB_VERSION = 7;

    public static final long DEFAULT_THEME_ID = 0L;// 默认皮肤资源号

    /**
     * Primitive and String constants like these are inlined into callers at compile time, so
     * changing one means rebuilding the code that uses it.
     */
    public static final boolean FORCE_FIRST_LOGIN = false;
    public static final boolean TOGGLE_AV_PACKAGE_COUNT_FOR_TEST = false;
    public static final boolean TOGGLE_ON = true;
    public static final boolean TOGGLE_OFF = false;
    /**
     * 开启CinClient Trace(Log)
     */
    public static final boolean CIN_CLIENT_TRACE = true;

    /**
     * 开启杂项信息的埋点
     */
    public static final boolean NEED_BURIED_POINT = false;

    /**
     * Message 状态同步开关
     */
    public static final boolean ENABLE_MESSAGE_STATUS_SYNC = true;
    public static final String TEATALKKEY = "<TEATALK_KEY>";

    public static final boolean JIO_DRIVE_OPEN = true;

    /*
     * 通知id
     */
    public static final long BILL_NOTIFY_ID = 600000000217l;

    /**
     * Action 前缀
     */
    public static final String ACTION_PREFIX = "com.obvalin.teatalk.";

    /**
     * Thumb图有关的配置
     */
    public final static boolean CLOSE_THUMB = false;

    /**
     * Crash 处理开关
     */
    public static final boolean TOGGLE_CRASH_BROSWER = true;
    /**
     * Like the other boolean toggles, this is a compile-time constant rather than a runtime
     * setting.
     */
    public static final boolean TOGGLE_CRASH_UPLOAD = true;
}
