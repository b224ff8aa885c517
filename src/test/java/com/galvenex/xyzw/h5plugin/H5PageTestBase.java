package com.galvenex.xyzw.h5plugin;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.network.BackendTestSupport;
import com.galvenex.xyzw.utils.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 page of the running app (MyApplication has registered the plugins) that calls jsapi actions the way its
 * JavaScript does, through the container.
 */
public abstract class H5PageTestBase {
    protected H5Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(StandIns.BACKEND_PORT);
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
        waitFor(() -> results.size() >= answers);
        return results;
    }

    /** The page logs 张三 in (loginByH5, password). */
    protected void loginByH5() {
        assertEquals("0", call("loginByH5", "{\"name\":\"13800001001\",\"password\":\"Zs123456\",\"loginType\":\"nature\"}", 1)
                .get(0).getString("code"));
    }

    /** Runs the main looper (at least once) until the condition holds, at most 10 s; whether it holds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        idle();
        try {
            BackendTestSupport.await(condition);
        } catch (AssertionError | InterruptedException e) {
            // it did not come to hold: the answer below says so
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
