/*
 * Exposes static helpers for reaching an RPC service and for reading or changing transport
 * switches. Interceptor, proxy and invoke-context calls go to an MpaasRpcService once one has been
 * created by setup or getMpaasRpcService. Before that, they go to an RpcService looked up from the
 * launcher's micro-application context. The configuration setters share one pattern. They read the
 * stored value, call setValue only when the new value differs, and collect each change in a map.
 * Only when that map is non-empty do they persist it with updateConfig and call
 * NwSharedSwitchUtil.notifySwitchUpdate. Many entry points first call mobileGwPv, which records a
 * behavior event when more than a day has passed since its last attempt.
 */
package com.mpaas.mgs.adapter.api;

import android.app.Application;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.APRpcGlobalConfig;
import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.config.MpaasConfigureItem;
import com.alipay.mobile.common.transport.config.MpaasConfigureManager;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.config.TransportConfigureManager;
import com.alipay.mobile.common.transport.httpdns.MDCUtil;
import com.alipay.mobile.common.transport.ssl.CustSSLVerifierUtil;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.NwSharedSwitchUtil;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.MpaasRpcService;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.impl.MpaasRpcServiceImpl;
import com.alipay.mobile.monitor.api.ClientMonitor;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public class MPRpc {

    private static final String TAG = "MPRpc";

    /**
     * Time in milliseconds of the last mobileGwPv attempt. Starting at 0 means the first call in a
     * process always logs, because current time minus 0 is far above the one-day window.
     */
    private static long sLastTs = 0L;

    /**
     * Cached result of the interface lookup in getRpcService. It is volatile so the unsynchronized
     * first check in the double-checked locking sees a fully published reference.
     */
    private static volatile RpcService rpcService;
    /**
     * Set either by setup, from the given Application, or by getMpaasRpcService, from the
     * launcher's application context. Once set, nothing in this class clears it.
     */
    private static volatile MpaasRpcService mpaasRpcService;
    /**
     * Always written true after mpaasRpcService is assigned. Because both fields are volatile, a
     * thread that reads true also sees the non-null service, so the routing checks can dereference
     * mpaasRpcService directly. Nothing here resets it to false.
     */
    private static volatile boolean useMpaasRpcService;

    /**
     * Registers the interceptor for the annotation type on whichever service is active. When the
     * flag is false, getRpcService may run the launcher lookup here and throw
     * IllegalStateException if that lookup fails.
     */
    public static void addRpcInterceptor(Class<? extends Annotation> annotationClass, RpcInterceptor rpcInterceptor) {
        mobileGwPv();

        if (useMpaasRpcService) {
            mpaasRpcService.addRpcInterceptor(annotationClass, rpcInterceptor);
        } else {
            getRpcService().addRpcInterceptor(annotationClass, rpcInterceptor);
        }
    }

    /**
     * Stores "64" to enable and "0" to disable, writing only when the stored string differs. For
     * example, with "0" stored and enable true, one entry goes into the map and the change is
     * persisted and notified. With "64" already stored, the map stays empty and nothing is written
     * or announced.
     */
    public static void enableBindCellular(boolean enable) {
        mobileGwPv();

        String enableStr = "64";
        String disableStr = "0";
        // This may be null when the item is unset. The constant-first equals calls below treat
        // null as different, so either call overwrites it.
        String configuredItem = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.ENABLE_BIND_CELLULAR);
        Map<String, String> configMaps = new HashMap<String, String>();

        if(enable == true){ //open
            if(enableStr.equals(configuredItem) == false){
                //设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.ENABLE_BIND_CELLULAR, enableStr);
                configMaps.put(TransportConfigureItem.ENABLE_BIND_CELLULAR.getConfigName(), enableStr);
            }
        }else{//close
            if(disableStr.equals(configuredItem) == false){
                //设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.ENABLE_BIND_CELLULAR, disableStr);
                configMaps.put(TransportConfigureItem.ENABLE_BIND_CELLULAR.getConfigName(), disableStr);
            }
        }

        // 有变化，则更新并通知
        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "open Cellular bind："+configMaps.size());
            // Persistence runs after setValue, and notifySwitchUpdate runs after persistence, so
            // the notification comes once the new value has been both applied and saved.
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate(); //通知更新
        }
    }

    /**
     * Compares the request with isEnableCustVerifier, which counts only an exact "T" as on, then
     * writes "T" or "F". With the item unset, a call with false sees no change and leaves it
     * unset. A call with true writes "T".
     */
    public static void enableCustVerifire(boolean enable) {
        mobileGwPv();

        boolean isCustomVerifier = isEnableCustVerifier();
        Map<String, String> configMaps = new HashMap<String, String>();

        if(enable != isCustomVerifier){ //有变化
            String v = null;
            if(enable){ //open
                v = "T";
            }else{ //close
                v = "F";
            }
            //设置生效,并可落地
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_CUST_VERIFIER, String.valueOf(v));
            configMaps.put(TransportConfigureItem.USE_CUST_VERIFIER.getConfigName(), String.valueOf(v));
        }

        // 有变化，则更新并通知
        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "use custom defined verifier persistence and notify："+configMaps.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate(); //通知更新
        }
    }

    /**
     * 开启mdc探测
     *
     * @param enable
     */
    public static void enableMDCDetect(boolean enable) {
        // Passes straight to MDCUtil. Unlike openMDC, it records no pv event and persists nothing
        // in this class.
        MDCUtil.enableDetect(enable);
    }

    public static int getCurrentConnectTimeout() {
        // The stored string goes through Integer.parseInt, so a null or non-numeric value throws
        // NumberFormatException. This also reaches setConnectionTimeout, which calls this method
        // first.
        return Integer.parseInt(TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.CONN_TIME_OUT));
    }

    public static int getGlobalSignType() {
        return TransportConfigureManager.getInstance().getIntValue(TransportConfigureItem.RPC_SIGN_TYPE);
    }

    /**
     * Returns a new map on each call holding the three raw stored strings under the keys "useH2",
     * "isEnableIPv6" and "isEnableIPv6MainLink". Values are not interpreted and may be null, which
     * HashMap accepts.
     */
    public static Map<String, String> getH2Ipv6Config() {
        String useH2 = TransportConfigureManager.getInstance().getStringValue(MpaasConfigureItem.MPAAS_USE_H2_AMNET);

        // IOC 生效开关
        String isEnableIPv6 = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
        String isEnableIPv6MainLink = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6);

        Map<String, String> h2Ipv6Config = new HashMap<>();
        h2Ipv6Config.put("useH2",useH2);
        h2Ipv6Config.put("isEnableIPv6",isEnableIPv6);
        h2Ipv6Config.put("isEnableIPv6MainLink",isEnableIPv6MainLink);
        return h2Ipv6Config;
    }

    /**
     * Double-checked lazy creation of the MpaasRpcServiceImpl from the launcher's application
     * context. It locks on MPRpc.class, the same monitor as the static synchronized setup, so the
     * two cannot create the service at the same time. The flag is set after the field so the
     * routing checks see both.
     */
    private static MpaasRpcService getMpaasRpcService() {
        LogCatUtil.debug(TAG, "rpc getMpaasRpcService");

        if (mpaasRpcService != null) {
            return mpaasRpcService;
        }

        synchronized (MPRpc.class) {
            if (mpaasRpcService != null) {
                return mpaasRpcService;
            }

            mpaasRpcService = new MpaasRpcServiceImpl(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext());
            useMpaasRpcService = true;
            return mpaasRpcService;
        }
    }

    /**
     * Same routing as getRpcProxy. The context comes from the service that is active at the time
     * of this call.
     */
    public static RpcInvokeContext getRpcInvokeContext(Object rpcProxy) {
        mobileGwPv();

        if (useMpaasRpcService) {
            return mpaasRpcService.getRpcInvokeContext(rpcProxy);
        } else {
            return getRpcService().getRpcInvokeContext(rpcProxy);
        }
    }

    /**
     * Before setup, useMpaasRpcService is false, so the proxy comes from the looked-up RpcService.
     * After setup, the same call returns a proxy from the MpaasRpcServiceImpl instead.
     */
    public static <T> T getRpcProxy(final Class<T> rpcProxyClass) {
        mobileGwPv();

        if (useMpaasRpcService) {
            return mpaasRpcService.getRpcProxy(rpcProxyClass);
        } else {
            return getRpcService().getRpcProxy(rpcProxyClass);
        }
    }

    private static RpcService getRpcService() {
        // Public callers have already called mobileGwPv, and that call moved sLastTs to the
        // current time. This second call therefore sees a delta near zero and logs nothing.
        mobileGwPv();

        if (rpcService != null) {
            return rpcService;
        }

        // This uses double-checked locking on the volatile field. If the lookup throws, the error
        // is printed and rethrown with its cause attached. The field stays null, so the next call
        // repeats the lookup.
        synchronized (MPRpc.class) {
            if (rpcService != null) {
                return rpcService;
            }
            try {
                // If the lookup returns null instead of throwing, the field stays null and null is
                // returned. The next call then tries the lookup again.
                rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(RpcService.class.getName());
            } catch (Throwable e){
                e.printStackTrace();
                throw new IllegalStateException("RpcService lookup failed", e);
            }
        }
        return rpcService;
    }

    /**
     * TextUtils.equals is null-safe, so an unset value or any spelling other than an exact "T",
     * such as "t", yields false.
     */
    private static boolean isEnableCustVerifier() {
        boolean isCustomVerifier = false;

        String ret = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_CUST_VERIFIER);
        if(TextUtils.equals(ret, "T")){
            isCustomVerifier = true;
        }

        return isCustomVerifier;
    }

    /**
     * Reads from MpaasConfigureManager with a default of "F" and compares ignoring case, so "t"
     * also counts as downgraded. openH2, openH2Ipv6 and openIpv6 return before any write when this
     * is true, but only after their pv call.
     */
    public static boolean isH2Ipv6Downgrade() {
        String isDgrade = MpaasConfigureManager.getInstance().getStringValue(MpaasConfigureItem.MPAAS_H2_AMNET_DOWNGRADE, "F");
        return "T".equalsIgnoreCase(isDgrade);
    }

    /**
     * On by default: only an exact "0" counts as off. Null, "1" or any other text returns true.
     * For example, with the item unset, useIPStackCheck(true) finds no change and writes nothing.
     */
    public static boolean isIPStackCheckOpen() {
        String isOpenIPStackCheck = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.CHECK_IPSTACK);
        if(TextUtils.equals(isOpenIPStackCheck, "0")){
            return false;
        }

        return true;
    }

    /**
     * Only an exact "64" counts as open. Null or "0" returns false.
     */
    public static boolean isIPV6Open() {
        boolean opened = false;

        String isIPv6Open = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
        if(TextUtils.equals(isIPv6Open, "64")){
            opened = true;
        }

        return opened;
    }

    /**
     * Only an exact "T" counts as open, which matches what openMDC writes when enabling.
     */
    public static boolean isMDCOpen() {
        boolean opened = false;

        String isMDCOpen = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_MDC);
        if(TextUtils.equals(isMDCOpen, "T")){
            opened = true;
        }

        return opened;
    }

    public static boolean isMDCPortOpen() {
        // Any positive integer counts as open. For example, "1" as written by useMDCPort gives
        // true, while 0 or a negative value gives false.
        int port = TransportConfigureManager.getInstance().getIntValue(TransportConfigureItem.MDC_PORT);
        if(port > 0){
            return true;
        }

        return false;
    }

    /**
     * Records the "mgs_client_pv" behavior event with BizType.RPC when more than a day has passed
     * since the last attempt. The method is not synchronized, so two threads crossing the window
     * together may both log.
     */
    private static void mobileGwPv() {
        long current = System.currentTimeMillis();
        long delta = current - sLastTs;
        // The threshold is 1*24*60*60*1000 = 86,400,000 ms, computed in int without overflow. It
        // is a strict greater-than, so a delta of exactly one day does not log.
        if (delta > 1 * 24 * 60 * 60 * 1000) {
            try {
                LoggerFactory.getMpaasLogger().behavior("mgs_client_pv", BizType.RPC);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The timestamp moves forward in finally even when logging throws. A failing
                // logger is therefore retried only after another day, not on every call.
                sLastTs = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sets only the H2 item to "T" or "F". The current value is read through
     * TransportConfigureManager but written through MpaasConfigureManager. The change is then
     * persisted with TransportConfigureManager.updateConfig. A null stored value counts as
     * different and is overwritten.
     */
    public static void openH2(boolean open) {
        mobileGwPv();

        //H2降级开关
        if (isH2Ipv6Downgrade()) {
            return;
        }

        String enableStr = "T";
        String disableStr = "F";

        //获取当前配置项
        String useH2 = TransportConfigureManager.getInstance().getStringValue(MpaasConfigureItem.MPAAS_USE_H2_AMNET);
        Map<String, String> configMaps = new HashMap<String, String>();

        if(open){//打开
            if(enableStr.equals(useH2) == false){
                //配置发生改变，设置生效,并落地
                MpaasConfigureManager.getInstance().setValue(MpaasConfigureItem.MPAAS_USE_H2_AMNET, enableStr);
                configMaps.put(MpaasConfigureItem.MPAAS_USE_H2_AMNET.getConfigName(), enableStr); //保存改变后的配置项
                LogCatUtil.debug(TAG, "openH2Ipv6 open H2");
            }
        }else{//关闭
            if(disableStr.equals(useH2) == false){
                //配置发生改变，设置生效,并落地
                MpaasConfigureManager.getInstance().setValue(MpaasConfigureItem.MPAAS_USE_H2_AMNET, disableStr);
                configMaps.put(MpaasConfigureItem.MPAAS_USE_H2_AMNET.getConfigName(), disableStr); //保存改变后的配置项
                LogCatUtil.debug(TAG, "openH2Ipv6 close H2");
            }
        }

        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "openH2Ipv6 persistence and notify："+configMaps.size());
            //更新配置文件
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            //切换
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }

    /**
     * Checks three items, each on its own, and puts only the changed ones into a single map. The
     * H2 item uses "T"/"F"; the two IPv6 items use "64"/"0". For example, with H2 "T", IPv6 "0",
     * main link unset and open true, the map gets two entries. One updateConfig call and one
     * notification then cover both.
     */
    public static void openH2Ipv6(boolean open) {
        mobileGwPv();
        //H2 IPv6降级开关
        if (isH2Ipv6Downgrade()) {
            return;
        }

        String enableStr = "T";
        String disableStr = "F";

        String onStr = "64";//开
        String offStr = "0";//关

        //获取当前配置项
        String useH2 = TransportConfigureManager.getInstance().getStringValue(MpaasConfigureItem.MPAAS_USE_H2_AMNET);

        // IOC 生效开关
        String isEnableIPv6 = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
        String isEnableIPv6MainLink = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6);

        Map<String, String> configMaps = new HashMap<String, String>();

        if(open){//打开
            if(enableStr.equals(useH2) == false){
                //配置发生改变，设置生效,并落地
                MpaasConfigureManager.getInstance().setValue(MpaasConfigureItem.MPAAS_USE_H2_AMNET, enableStr);
                configMaps.put(MpaasConfigureItem.MPAAS_USE_H2_AMNET.getConfigName(), enableStr); //保存改变后的配置项
                LogCatUtil.debug(TAG, "openH2Ipv6 open H2");
            }

            if(onStr.equals(isEnableIPv6) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, onStr);
                configMaps.put(TransportConfigureItem.USE_IPV6.getConfigName(), onStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 open IPV6");
            }

            if(onStr.equals(isEnableIPv6MainLink) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6, onStr);
                configMaps.put(TransportConfigureItem.MAINLINK_ALLOW_IPV6.getConfigName(), onStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 open IPV6_2");
            }
        }else{//关闭
            if(disableStr.equals(useH2) == false){
                //配置发生改变，设置生效,并落地
                MpaasConfigureManager.getInstance().setValue(MpaasConfigureItem.MPAAS_USE_H2_AMNET, disableStr);
                configMaps.put(MpaasConfigureItem.MPAAS_USE_H2_AMNET.getConfigName(), disableStr); //保存改变后的配置项
                LogCatUtil.debug(TAG, "openH2Ipv6 close H2");
            }

            if(offStr.equals(isEnableIPv6) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, offStr);
                configMaps.put(TransportConfigureItem.USE_IPV6.getConfigName(), offStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 close IPV6");
            }

            if(offStr.equals(isEnableIPv6MainLink) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6, offStr);
                configMaps.put(TransportConfigureItem.MAINLINK_ALLOW_IPV6.getConfigName(), offStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 close IPV6_2");
            }
        }

        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "openH2Ipv6 persistence and notify："+configMaps.size());
            //更新配置文件
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            //切换
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }

    /**
     * Unlike the other H2 setters, this records no pv event and does not check isH2Ipv6Downgrade.
     * It always applies the "T" or "F" change when the stored value differs.
     */
    public static void openH2Ipv6Report(boolean open) {
        String enableStr = "T";
        String disableStr = "F";

        //获取当前配置项
        String isReport = TransportConfigureManager.getInstance().getStringValue(MpaasConfigureItem.MPAAS_REPORT_RPC_PERF);
        Map<String, String> configMaps = new HashMap<String, String>();

        if(open){//打开
            if(enableStr.equals(isReport) == false){
                //配置发生改变，设置生效,并落地
                MpaasConfigureManager.getInstance().setValue(MpaasConfigureItem.MPAAS_REPORT_RPC_PERF, enableStr);
                configMaps.put(MpaasConfigureItem.MPAAS_REPORT_RPC_PERF.getConfigName(), enableStr); //保存改变后的配置项
                LogCatUtil.debug(TAG, "openH2Ipv6Report open");
            }
        }else{//关闭
            if(disableStr.equals(isReport) == false){
                //配置发生改变，设置生效,并落地
                MpaasConfigureManager.getInstance().setValue(MpaasConfigureItem.MPAAS_REPORT_RPC_PERF, disableStr);
                configMaps.put(MpaasConfigureItem.MPAAS_REPORT_RPC_PERF.getConfigName(), disableStr); //保存改变后的配置项
                LogCatUtil.debug(TAG, "openH2Ipv6Report close");
            }
        }

        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "openH2Ipv6Report persistence and notify");
            //更新配置文件
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            //切换
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }

    /**
     * Touches only the USE_IPV6 item and ignores the downgrade switch. Compare openIpv6, whose
     * name differs only in case: it checks downgrade and also sets MAINLINK_ALLOW_IPV6.
     */
    public static void openIPV6(boolean open) {
        mobileGwPv();

        String enableStr = "64";
        String disableStr = "0";//关

        //获取当前配置项
        String isEnableIPv6 = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
        Map<String, String> configMaps = new HashMap<String, String>();

        if(open){//打开
            if(enableStr.equals(isEnableIPv6) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, enableStr);
                configMaps.put(TransportConfigureItem.USE_IPV6.getConfigName(), enableStr);
            }
        }else{//关闭
            if(disableStr.equals(isEnableIPv6) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, disableStr);
                configMaps.put(TransportConfigureItem.USE_IPV6.getConfigName(), disableStr);
            }
        }

        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "openIpv6 persistence and notify："+configMaps.size());
            //更新配置文件
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            //切换
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }

    /**
     * Returns without writing when isH2Ipv6Downgrade is true. Otherwise it sets USE_IPV6 and
     * MAINLINK_ALLOW_IPV6 to "64" or "0" together, adding only the items that changed, and
     * persists them in one batch.
     */
    public static void openIpv6(boolean open) {
        mobileGwPv();

        //H2 IPv6降级开关
        if (isH2Ipv6Downgrade()) {
            return;
        }

        String enableStr = "64";
        String disableStr = "0";//关

        //获取当前配置项
        String isEnableIPv6 = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_IPV6);
        String isEnableIPv6MainLink = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6);
        Map<String, String> configMaps = new HashMap<String, String>();

        if(open){//打开
            if(enableStr.equals(isEnableIPv6) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, enableStr);
                configMaps.put(TransportConfigureItem.USE_IPV6.getConfigName(), enableStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 open IPV6");
            }

            if(enableStr.equals(isEnableIPv6MainLink) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6, enableStr);
                configMaps.put(TransportConfigureItem.MAINLINK_ALLOW_IPV6.getConfigName(), enableStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 open IPV6_2");
            }
        }else{//关闭
            if(disableStr.equals(isEnableIPv6) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_IPV6, disableStr);
                configMaps.put(TransportConfigureItem.USE_IPV6.getConfigName(), disableStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 close IPV6");
            }

            if(disableStr.equals(isEnableIPv6MainLink) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.MAINLINK_ALLOW_IPV6, disableStr);
                configMaps.put(TransportConfigureItem.MAINLINK_ALLOW_IPV6.getConfigName(), disableStr);
                LogCatUtil.debug(TAG, "openH2Ipv6 close IPV6_2");
            }
        }

        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "openH2Ipv6 persistence and notify："+configMaps.size());
            //更新配置文件
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            //切换
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }

    /**
     * Writes "T" or "F" into USE_MDC, the same item isMDCOpen reads. A stored null or other value
     * counts as different and is replaced.
     */
    public static void openMDC(boolean open) {
        mobileGwPv();

        String enableStr = "T";
        String disableStr = "F";

        String isMDCOpen = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.USE_MDC);
        Map<String, String> configMaps = new HashMap<String, String>();

        if(open){//打开
            if(enableStr.equals(isMDCOpen) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_MDC, enableStr);
                configMaps.put(TransportConfigureItem.USE_MDC.getConfigName(), enableStr);
            }
        }else{//关闭
            if(disableStr.equals(isMDCOpen) == false){
                //配置发生改变，设置生效,并可落地
                TransportConfigureManager.getInstance().setValue(TransportConfigureItem.USE_MDC, disableStr);
                configMaps.put(TransportConfigureItem.USE_MDC.getConfigName(), disableStr);
            }
        }

        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "openmdc persistence and notify："+configMaps.size());
            //更新配置文件
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            //切换
            NwSharedSwitchUtil.notifySwitchUpdate();
        }
    }


    /**
     * No range check is made. Zero or negative values are stored as their decimal text like any
     * other. For example, with "15000" stored, a call with 20000 writes "20000"; a call with 15000
     * writes nothing. This method parses the stored value first, so an unparsable stored value
     * throws before anything is written.
     */
    public static void setConnectionTimeout(int timeoutInMillisecond) {
        mobileGwPv();

        int currentTimeout = getCurrentConnectTimeout();
        Map<String, String> configMaps = new HashMap<String, String>();

        if(timeoutInMillisecond != currentTimeout){ //有变化
            String v = String.valueOf(timeoutInMillisecond);
            //设置生效,并可落地
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.CONN_TIME_OUT, v);
            configMaps.put(TransportConfigureItem.CONN_TIME_OUT.getConfigName(), v);
        }

        // 有变化，则更新并通知
        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "setConnectionTimeout persistence and notify："+configMaps.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate(); //通知更新
        }
    }

    public static void setCustVerifier(X509HostnameVerifier verifier) {
        // Passes the verifier object straight to CustSSLVerifierUtil. Whether it is used depends
        // on the separate USE_CUST_VERIFIER flag that enableCustVerifire sets.
        CustSSLVerifierUtil.setCustVerifier(verifier);
    }

    /**
     * TextUtils.equals is null-safe, so passing null when a value is stored writes null through
     * setValue and the config map. Passing the value already stored does nothing. This setter
     * records no pv event.
     */
    public static void setGlobalAppSecret(String sec) {
        //获取当前的配置项的状态
        String appsecItem = TransportConfigureManager.getInstance().getStringValue(TransportConfigureItem.APP_SEC);
        Map<String, String> configMaps = new HashMap<String, String>();

        if(!TextUtils.equals(appsecItem, sec)){//有变化
            //设置生效,并可落地
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.APP_SEC, sec);
            configMaps.put(TransportConfigureItem.APP_SEC.getConfigName(), sec);
        }

        // 更新配置
        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "globalSignType persistence and notify："+configMaps.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate(); //通知更新
        }
    }

    public static void setGlobalSignType(int globalSignType) {
        mobileGwPv();

        //获取当前的配置项的状态
        int configed = TransportConfigureManager.getInstance().getIntValue(TransportConfigureItem.RPC_SIGN_TYPE);
        Map<String, String> configMaps = new HashMap<String, String>();

        // The comparison is on ints from getIntValue. The new value is stored as its decimal
        // string, so 2 is written as "2".
        if(configed != globalSignType){//有变化
            String v = Integer.toString(globalSignType);
            //设置生效,并可落地
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.RPC_SIGN_TYPE, v);
            configMaps.put(TransportConfigureItem.RPC_SIGN_TYPE.getConfigName(), v);
        }

        // 更新配置
        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "globalSignType persistence and notify："+configMaps.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate(); //通知更新
        }


    }

    // 中央网关RPC需要特殊初始化，必须显示调用此接口完成初始化
    public static synchronized void setup(Application application) {
        // Takes the same MPRpc.class monitor as the lazy service creation. Logger and monitor
        // initialization run on every call. The MpaasRpcServiceImpl is built only the first time,
        // so a later call with another Application keeps the first service. From then on, RPC
        // calls route to that service.
        LogCatUtil.debug(TAG, "set up rpc");

        // RPC 基础组件
        LoggerFactory.initQuinoxless(application);
        ClientMonitor.createInstance(application);

        if (!useMpaasRpcService) {
            mpaasRpcService = new MpaasRpcServiceImpl(application);
            useMpaasRpcService = true;
        }
    }

    public static void setup(Application application, boolean dtn) {
        // Runs the full setup first, then sets the DTN flag. That flag is applied on every call,
        // so the last caller's value is the one that stays set.
        setup(application);
        APRpcGlobalConfig.setEnableDtn(dtn);
    }

    /**
     * Compares with isIPStackCheckOpen, which treats an unset item as on. For example, with
     * nothing stored, useIPStackCheck(false) writes "0", and useIPStackCheck(true) writes nothing.
     */
    public static void useIPStackCheck(boolean openIPStackCheck) {
        mobileGwPv();

        //获取当前的配置项的状态
        boolean isIPStackCheckOpen = isIPStackCheckOpen();
        Map<String, String> configMaps = new HashMap<String, String>();

        if(openIPStackCheck != isIPStackCheckOpen){ //有变化
            String v = null;
            if(openIPStackCheck){ //open
                v = "1";
            }else{ //close
                v = "0";
            }
            //设置生效,并可落地
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.CHECK_IPSTACK, v);
            configMaps.put(TransportConfigureItem.CHECK_IPSTACK.getConfigName(), v);
        }

        // 有变化，则更新并通知
        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "useIPStackCheck persistence and notify："+configMaps.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate(); //通知更新
        }
    }

    /**
     * Writes "1" or "0" into MDC_PORT only when that differs from isMDCPortOpen. A stored port
     * such as 5 already counts as open, so useMDCPort(true) leaves it unchanged, while
     * useMDCPort(false) replaces it with "0".
     */
    public static void useMDCPort(boolean openMDCPort) {
        mobileGwPv();

        //获取当前的配置项的状态
        boolean isPortOpen = isMDCPortOpen();
        Map<String, String> configMaps = new HashMap<String, String>();

        if(openMDCPort != isPortOpen){ //有变化
            String v = null;
            if(openMDCPort){ //open
                v = "1";
            }else{ //close
                v = "0";
            }
            //设置生效,并可落地
            TransportConfigureManager.getInstance().setValue(TransportConfigureItem.MDC_PORT, v);
            configMaps.put(TransportConfigureItem.MDC_PORT.getConfigName(), v);
        }

        // 有变化，则更新并通知
        if(configMaps.size() > 0){
            LogCatUtil.debug(TAG, "useMdcPort persistence and notify："+configMaps.size());
            TransportConfigureManager.getInstance().updateConfig(TransportEnvUtil.getContext(), configMaps, "android_network_core");
            NwSharedSwitchUtil.notifySwitchUpdate(); //通知更新
        }
    }

}
