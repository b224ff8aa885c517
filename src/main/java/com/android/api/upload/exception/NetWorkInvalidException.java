package com.android.api.upload.exception;

/**
 * Thrown when no network is available for an upload.
 */
public class NetWorkInvalidException extends Exception {
    public NetWorkInvalidException() {
        super("network is not available");
    }
}
