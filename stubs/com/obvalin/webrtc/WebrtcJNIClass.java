package com.obvalin.webrtc;

public class WebrtcJNIClass {
    public interface VideoReportCallback {
    }
    public static WebrtcJNIClass getInstance() { return null; }
    public static WebrtcJNIClass getInstance(android.content.Context c) { return null; }
}
