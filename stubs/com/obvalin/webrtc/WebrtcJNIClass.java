/*
 * Stand-in for the native WebRTC bridge (libwebrtc JNI, "WebrtcJNIClass"), which no registry
 * serves. It keeps the engine's channel book-keeping and carries media frames over the transport
 * the app registers (the app's UDP path: UDPSocketSender -> UDPSocket -> UDPSocketReceiver ->
 * RecvData). Sending audio emits one RTP frame (iLBC-sized, silent payload) every 20 ms; received
 * RTP frames are counted per user and their sequence numbers give the fraction of packets lost.
 * There is no camera, codec or renderer: video calls succeed without moving video frames.
 */
package com.obvalin.webrtc;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WebrtcJNIClass {

    public interface VideoReportCallback {
        void onVideoLongDelayed();
    }

    private static final int FRAME_MS = 20;
    private static final int ILBC_20MS_BYTES = 38;
    private static final int RTP_HEADER = 12;

    private static WebrtcJNIClass g_inst;

    private boolean mVoeInited;
    private boolean mVieCreated;
    private UDPTransport mTransport;
    private int mNextChannel = 0;
    private int mSendChannel = -1;
    private final Map<Long, Integer> mReceiveChannels = new HashMap<Long, Integer>();
    private final Set<Integer> mReceiving = new HashSet<Integer>();
    private final Set<Integer> mPlaying = new HashSet<Integer>();
    private final Set<Integer> mRendering = new HashSet<Integer>();
    private final Set<Integer> mVideoSending = new HashSet<Integer>();
    private final Set<Integer> mCameras = new HashSet<Integer>();

    private ScheduledExecutorService mTimer;
    private ScheduledFuture<?> mSending;
    private int mSequence;
    private long mTimestamp;

    /** Highest RTP sequence seen and frames received, per sender, for the loss fraction. */
    private final Map<Long, int[]> mRecvStats = new HashMap<Long, int[]>();

    public static synchronized WebrtcJNIClass getInstance(Context context) {
        if (g_inst == null) {
            g_inst = new WebrtcJNIClass();
        }
        return g_inst;
    }

    /** The engine made by getInstance(Context), or null before that. */
    public static synchronized WebrtcJNIClass getInstance() {
        return g_inst;
    }

    // ---- voice engine ----

    public synchronized int VoE_Create(Context context) {
        return 0;
    }

    public synchronized int VoE_Init(boolean enableTrace) {
        mVoeInited = true;
        return 0;
    }

    public synchronized int VoE_Terminate() {
        stopSending();
        mVoeInited = false;
        mTransport = null;
        mSendChannel = -1;
        mReceiveChannels.clear();
        mReceiving.clear();
        mPlaying.clear();
        mRecvStats.clear();
        return 0;
    }

    public synchronized int VoE_CreateChannel() {
        if (!mVoeInited) {
            return -1;
        }
        mSendChannel = mNextChannel++;
        return mSendChannel;
    }

    public synchronized int VoE_CreateReceiveChannel(long userId) {
        if (!mVoeInited) {
            return -1;
        }
        int channel = mNextChannel++;
        mReceiveChannels.put(userId, channel);
        return channel;
    }

    public synchronized int VoE_DeleteChannel() {
        if (mSendChannel < 0) {
            return -1;
        }
        stopSending();
        mSendChannel = -1;
        return 0;
    }

    public synchronized int VoE_DeleteReceiveChannel(int channel) {
        mReceiving.remove(channel);
        mPlaying.remove(channel);
        return mReceiveChannels.values().remove(channel) ? 0 : -1;
    }

    public synchronized int VoE_RegisterTransport(UDPTransport transport) {
        mTransport = transport;
        return 0;
    }

    public synchronized int VoE_SetSendCodec(int channel, int codecType) {
        return channel == mSendChannel ? 0 : -1;
    }

    public synchronized int VoE_SetReceiveCodec(int channel, int codecType) {
        return mReceiveChannels.containsValue(channel) ? 0 : -1;
    }

    public synchronized int VoE_SetSpeakerVolume(int volume) {
        return 0;
    }

    public synchronized int VoE_StartReceive(int channel) {
        if (!mReceiveChannels.containsValue(channel)) {
            return -1;
        }
        mReceiving.add(channel);
        return 0;
    }

    public synchronized int VoE_StopReceive(int channel) {
        return mReceiving.remove(channel) ? 0 : -1;
    }

    public synchronized int VoE_StartPlayout(int channel) {
        if (!mReceiveChannels.containsValue(channel)) {
            return -1;
        }
        mPlaying.add(channel);
        return 0;
    }

    public synchronized int VoE_StopPlayout(int channel) {
        return mPlaying.remove(channel) ? 0 : -1;
    }

    public synchronized int VoE_StartSend(int channel) {
        if (channel != mSendChannel || mTransport == null) {
            return -1;
        }
        if (mSending == null) {
            if (mTimer == null) {
                mTimer = Executors.newSingleThreadScheduledExecutor();
            }
            mSending = mTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sendAudioFrame();
                }
            }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    public synchronized int VoE_StopSend(int channel) {
        if (channel != mSendChannel) {
            return -1;
        }
        stopSending();
        return 0;
    }

    /** DTMF goes out in band as an RTP frame (RFC 4733 event payload) on the send channel. */
    public synchronized int VoE_SendDtmf(int digit, boolean inBand) {
        if (mTransport == null || digit < 0 || digit > 15) {
            return -1;
        }
        byte[] event = {(byte) digit, (byte) 0x8A, 0, (byte) 160};
        mTransport.SendPacket(rtp(101, event));
        return 0;
    }

    // ---- video engine ----

    public synchronized int Create() {
        mVieCreated = true;
        return 0;
    }

    public synchronized int Init(VideoReportCallback callback, boolean enableTrace) {
        return mVieCreated ? 0 : -1;
    }

    public synchronized int Terminate() {
        mVieCreated = false;
        mRendering.clear();
        mVideoSending.clear();
        mCameras.clear();
        return 0;
    }

    public synchronized int CreateReceiveChannel(long userId) {
        return mVieCreated ? mNextChannel++ : -1;
    }

    public synchronized int DeleteChannel() {
        mVideoSending.clear();
        return 0;
    }

    public synchronized int DeleteReceiveChannel(int channel) {
        mRendering.remove(channel);
        return 0;
    }

    public synchronized int SetSendCodec(int channel, int codecType, int width, int height, int startBitrate,
            int maxBitrate) {
        return 0;
    }

    public synchronized int SetReceiveCodec(int channel, int codecType) {
        return 0;
    }

    public synchronized int SetRotation(int cameraId, int degrees) {
        return 0;
    }

    public synchronized int StartCamera(int cameraId, int height, int width) {
        mCameras.add(cameraId);
        return 0;
    }

    public synchronized int StopCamera(int cameraId) {
        return mCameras.remove(cameraId) ? 0 : -1;
    }

    public synchronized int StartRender(int channel) {
        mRendering.add(channel);
        return 0;
    }

    public synchronized int StopRender(int channel) {
        return mRendering.remove(channel) ? 0 : -1;
    }

    public synchronized int RemoveRemoteRenderer(int channel) {
        mRendering.remove(channel);
        return 0;
    }

    public synchronized int StartSend(int channel) {
        mVideoSending.add(channel);
        return 0;
    }

    public synchronized int StopSend(int channel) {
        return mVideoSending.remove(channel) ? 0 : -1;
    }

    public synchronized int StartReceive(int channel) {
        return 0;
    }

    public synchronized int StopReceive(int channel) {
        return 0;
    }

    // ---- media in ----

    /** A frame the app received over UDP for userId. RTCP and video frames are only counted. */
    public synchronized int RecvData(byte[] data, long userId, boolean isAudio, boolean isRtcp) {
        if (data == null || data.length < RTP_HEADER) {
            return -1;
        }
        if (isRtcp) {
            return 0;
        }
        int seq = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        int[] stats = mRecvStats.get(userId);
        if (stats == null) {
            mRecvStats.put(userId, new int[]{seq, seq, 1});
        } else {
            if (((seq - stats[1]) & 0xffff) < 0x8000) {
                stats[1] = seq;
            }
            stats[2]++;
        }
        return 0;
    }

    /** RTP frames received so far from userId (what a test reads; the native engine has no such call). */
    public synchronized int receivedFrames(long userId) {
        int[] stats = mRecvStats.get(userId);
        return stats == null ? 0 : stats[2];
    }

    /** Percent of the frames expected from all senders that did not arrive (0..100). */
    public synchronized int GetFractionPacketLoss() {
        long expected = 0;
        long received = 0;
        for (int[] stats : mRecvStats.values()) {
            expected += ((stats[1] - stats[0]) & 0xffff) + 1;
            received += stats[2];
        }
        if (expected == 0 || received >= expected) {
            return 0;
        }
        return (int) ((expected - received) * 100 / expected);
    }

    // ---- helpers ----

    private void sendAudioFrame() {
        UDPTransport transport;
        synchronized (this) {
            transport = mTransport;
        }
        if (transport != null) {
            transport.SendPacket(rtp(97, new byte[ILBC_20MS_BYTES]));
        }
    }

    private synchronized ByteBuffer rtp(int payloadType, byte[] payload) {
        ByteBuffer buf = ByteBuffer.allocate(RTP_HEADER + payload.length);
        buf.put((byte) 0x80);
        buf.put((byte) payloadType);
        buf.putShort((short) mSequence++);
        buf.putInt((int) mTimestamp);
        mTimestamp += 8000 / 1000 * FRAME_MS;
        buf.putInt(mSendChannel);
        buf.put(payload);
        buf.flip();
        return buf;
    }

    private void stopSending() {
        if (mSending != null) {
            mSending.cancel(false);
            mSending = null;
        }
    }
}
