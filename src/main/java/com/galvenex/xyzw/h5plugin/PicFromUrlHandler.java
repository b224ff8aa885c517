/*
 * Handles getPicFromUrl. It adds the API base URL in front of the page's relative url, then hands
 * the download to a PicFromUrlTask on the shared thread pool, which sends the reply. The handler
 * itself returns at once.
 */
package com.galvenex.xyzw.h5plugin;

import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;

class PicFromUrlHandler implements ActionHandlerPlugin.ApiHandler {
    /**
     * Read by PicFromUrlTask, which logs through it.
     */
    final TraceLogger logger;

    /**
     * The registry argument is accepted but not stored.
     */
    PicFromUrlHandler(H5JsApiRegistry outer, TraceLogger logger) {
        this.logger = logger;
    }

    public boolean handle(H5Event event, H5BridgeContext context) {
        logger.debug("H5JSApi", "调用getPicFromUrl");
        logger.debug("H5JSApi", event.getParam().toJSONString());

        String url;
        if (event.getParam().getString("url") == null) {
            // A missing url gives an empty string rather than the bare base URL.
            url = "";
        } else {
            url = ApiUrls.getBaseUrl() + event.getParam().getString("url");
        }
        logger.debug("H5JSApi", url);
        ThreadPoolManager.getExecutor().execute(new PicFromUrlTask(this, event, url, context));
        return true;
    }
}
