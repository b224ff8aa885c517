package com.misarel.everisk.core.loaderUtils.reflect;

import android.content.Context;

import com.misarel.everisk.core.loaderUtils.LogS;

import java.lang.reflect.Method;

/**
 * Reflect: lifts the hidden-API restriction (API 28+) for this process, so the SDK can read the
 * framework members it inspects. The methods are looked up through reflection itself, as the
 * restriction does not apply to the system's own classes.
 */
public class Reflect {

    public static boolean passAllApis(Context context) {
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            setHiddenApiExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
            return true;
        } catch (Throwable e) {
            LogS.d("passAllApis: " + e);
        }
        return false;
    }
}
