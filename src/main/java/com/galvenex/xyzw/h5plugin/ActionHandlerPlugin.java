/*
 * Adapts one H5 bridge action name to a caller-supplied handler. onPrepare registers that single
 * name with the event filter, and handleEvent forwards each matching event and its bridge context
 * to the handler. The handler's boolean becomes the plugin's result.
 */
package com.galvenex.xyzw.h5plugin;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class ActionHandlerPlugin extends H5SimplePlugin {
    /**
     * Implemented by callers. It returns true when it handled the event and is responsible for any
     * reply through the bridge context.
     */
    public interface ApiHandler {
        boolean handle(H5Event event, H5BridgeContext bridgeContext);
    }

    private ApiHandler apiHandler;
    private String actionName;

    public ActionHandlerPlugin(String actionName, ApiHandler apiHandler) {
        this.actionName = actionName;
        this.apiHandler = apiHandler;
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        return false;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        String action = event.getAction();
        LoggerFactory.getTraceLogger().debug("H5JSApi",
                "handleEvent ++++++ ");

        // Without a handler the event is only logged as an error, and false is returned. No bridge
        // result is sent, so the page gets no reply from this plugin.
        if (apiHandler != null) {
            LoggerFactory.getTraceLogger().debug("H5JSApi",
                    "handleEvent action: " + action);

            return apiHandler.handle(event, bridgeContext);
        }

        LoggerFactory.getTraceLogger().error("H5JSApi", "handleEvent apiHandler: 不存在");
        return false;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // The constructor's action name is the only action registered, so the container routes
        // just that action here.
        filter.addAction(actionName);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
