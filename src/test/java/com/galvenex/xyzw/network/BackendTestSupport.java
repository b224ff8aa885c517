package com.galvenex.xyzw.network;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * For tests that reach the backend stand-in: starts it (port from standin.backend.port) before the
 * app's URLs are first read, gives the mPaaS stand-in the test's application, and waits for
 * callbacks the network layer delivers on the main looper.
 */
public final class BackendTestSupport {
    private BackendTestSupport() {
    }

    public static void startBackend() throws Exception {
        BackendServer.start(Integer.getInteger("standin.backend.port", 18080));
        Application app = RuntimeEnvironment.getApplication();
        LauncherApplicationAgent.getInstance().attach(app);
        com.zalvelix.common.utils.AppUtils.init3(app);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the backend's answer");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
