package com.obvalin.webrtc;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native WebRTC bridge's packet framing callback (no registry serves the
 * bridge): wraps outgoing media for the UDP path, unwraps received datagrams, and hears of long
 * video delays.
 */
public interface IUdpTransportCallback {
    byte[] ToSendData(ByteBuffer mediaRTP, UserInfo info);

    byte[] ToReceiveData(ByteBuffer udpOrgBytes, UserInfo info);

    void OnVideoLongdelayed();
}
