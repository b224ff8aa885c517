package com.misarel.everisk.core.gateway;

/**
 * Base of the SDK's gateways to its servers.
 */
public abstract class BaseGateWay {
}
