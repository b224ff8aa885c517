package com.galvenex.xyzw.network;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.galvenex.xyzw.StandIns;
import com.galvenex.xyzw.utils.LoginManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.backend.BackendServer;

/**
 * For tests that reach the backend stand-in: starts it (port from standin.backend.port) before the
 * app's URLs are first read, gives the mPaaS stand-in the test's application, and waits for
 * callbacks the network layer delivers on the main looper, among them LoginManager's.
 */
public final class BackendTestSupport {
    private BackendTestSupport() {
    }

    public static void startBackend() throws Exception {
        BackendServer.start(StandIns.BACKEND_PORT);
        Application app = RuntimeEnvironment.getApplication();
        LauncherApplicationAgent.getInstance().attach(app);
        com.zalvelix.common.utils.AppUtils.init(app);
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

    /** What a LoginManager.LoginCallback received: null until it is called. */
    public static final class Outcome implements LoginManager.LoginCallback {
        public Boolean success;
        public String code;
        public String message;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFailure(String respCode, String respMsg) {
            success = false;
            code = respCode;
            message = respMsg;
        }
    }

    /** Makes a LoginManager call with an Outcome and waits for its answer. */
    public static Outcome login(Consumer<Outcome> call) throws InterruptedException {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        await(() -> outcome.success != null);
        return outcome;
    }
}
