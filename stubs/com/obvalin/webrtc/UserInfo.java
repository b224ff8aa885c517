package com.obvalin.webrtc;

/**
 * Stand-in for the native WebRTC bridge's media packet info (no registry serves the bridge): the
 * sender's user id and whether the packet is audio and/or RTCP.
 */
public class UserInfo {
    public long id;
    public boolean isAudio;
    public boolean isRtcp;
}
