package com.galvenex.xyzw;

import standin.backend.BackendServer;
import standin.imserver.ImServer;
import standin.keystore.AndroidKeyStoreStandIn;

/**
 * Starts the stand-in servers of stubs/ on this machine, on the ports that the build's settings
 * (pom.xml's surefire systemPropertyVariables, build/start.sh) point the app at.
 */
public final class StandIns {

    public static final int BACKEND_PORT = Integer.getInteger("standin.backend.port", 18080);

    private StandIns() {
    }

    public static void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        BackendServer.start(BACKEND_PORT);
        ImServer.start(Integer.getInteger("im.server.port", 18085), Integer.getInteger("im.server.httpPort", 18084),
                Integer.getInteger("im.server.httpsPort", 18443));
    }

    public static void stop() {
        BackendServer.stop();
        ImServer.stop();
    }
}
