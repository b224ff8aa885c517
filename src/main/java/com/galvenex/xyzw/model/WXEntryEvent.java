package com.galvenex.xyzw.model;

/**
 * Result of a WeChat request handed from WXEntryActivity to the screen that made it.
 */
public class WXEntryEvent {
    private int statusCode;
    private String msg;

    public WXEntryEvent(int statusCode, String msg) {
        this.statusCode = statusCode;
        this.msg = msg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMsg() {
        return msg;
    }
}
