package com.obvalin.webrtc;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native WebRTC bridge's outgoing transport (no registry serves the bridge): the
 * engine hands each RTP packet and each RTCP packet (with its channel) to the app, which sends
 * them over UDP.
 */
public interface UDPTransport {
    int SendPacket(ByteBuffer value);

    int SendRTCPPacket(ByteBuffer value, int channel);
}
