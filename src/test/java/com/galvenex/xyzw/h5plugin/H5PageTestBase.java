package com.galvenex.xyzw.h5plugin;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.utils.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 page of the running app (MyApplication has registered the plugins) that calls jsapi actions the way its
 * JavaScript does, through the container.
 */
public abstract class H5PageTestBase {
    protected H5Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(Integer.getInteger("standin.backend.port", 18080));
    }

    @Before
    public void openPage() {
        Intent intent = new Intent().putExtra("u", ApiUrls.getBaseUrl() + "/sga/sgah5/test/index.html");
        activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    @After
    public void logout() {
        LoginSession.getSession().logout();
    }

    /** Calls the action from the page and waits (at most 10 s) until `answers` results are back. */
    protected List<JSONObject> call(String action, String param, int answers) {
        List<JSONObject> results = H5Service.callFromTopPage(action, param == null ? null : JSON.parseObject(param));
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (results.size() < answers && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            idle();
        }
        return results;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            idle();
        }
        return condition.getAsBoolean();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }
}
