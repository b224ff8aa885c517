// Stand-in for mPaaS logging's LoggerFactory: one TraceLogger over android.util.Log.
package com.alipay.mobile.common.logging.api;

import com.alipay.mobile.common.logging.api.trace.TraceLogger;

public class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final MpaasLogger MPAAS_LOGGER = new MpaasLogger();
    private static volatile android.app.Application application;

    /** Binds logging to the application when the framework runs without Quinox. */
    public static void initQuinoxless(android.app.Application app) {
        application = app;
    }

    public static MpaasLogger getMpaasLogger() {
        return MPAAS_LOGGER;
    }

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }
}
