// Stand-in for the Nebula H5 container's H5Plugin: receives the jsapi events whose actions it names in onPrepare.
package com.alipay.mobile.h5container.api;

public interface H5Plugin {
    void onPrepare(H5EventFilter filter);

    void onInitialize(H5CoreNode coreNode);

    boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext);

    boolean handleEvent(H5Event event, H5BridgeContext bridgeContext);

    void onRelease();
}
