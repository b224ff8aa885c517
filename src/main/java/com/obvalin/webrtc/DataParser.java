/*
 * Converts between raw media payloads and framed CIN messages for the UDP transport. ToSendData
 * wraps an RTP/RTCP buffer in a request with session id, session key and media-type headers.
 * ToReceiveData parses an incoming datagram, fills the caller's UserInfo from its headers and
 * returns the message body. Both directions update running packet and byte totals, plus a second
 * set that counts only while isSessionStart is true. A private handler thread created in the
 * constructor runs the delayed video-resume task and the one-second packet-loss poll that
 * StartNetworkstateUpdate and StopNetworkstateUpdate control.
 */
package com.obvalin.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.dalnetix.cintransaction.cinmessage.CinParseException;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSAppContext;

import com.galvenex.xyzw.utils.AppLogger;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class DataParser implements IUdpTransportCallback {
    public static final String TAG = "DataParser";
    /**
     * Masks for the media-type header 19, shared by both directions: 1 marks audio and 2 marks
     * RTCP, so an audio RTCP packet is sent as 3.
     */
    private final byte MediaTypeBit = 1;
    private final byte PacketTypeBit = 2;
    private CinMessageParser parser = null;

    /**
     * The looper thread started here runs every posted task, so the video-resume task and the loss
     * poll never run on the transport callback's thread.
     */
    public DataParser() {
        parser = new CinMessageParser();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Totals since construction; receive adds the whole datagram length, while send adds the
     * encoded CIN stream length, headers included, not the raw RTP size.
     */
    public long sendPackageCounts = 0;
    public long receivePackageCounts = 0;
    public long sendPackageSize = 0;
    public long receivePackageSize = 0;

    /**
     * Accumulate only while isSessionStart is true; these are public fields, so setting and
     * resetting them is left to callers.
     */
    public long sendPackageCountsSessionStart = 0;
    public long receivePackageCountsSessionStart = 0;
    public long sendPackageSizeSessionStart = 0;
    public long receivePackageSizeSessionStart = 0;
    public boolean isSessionStart = false;

    private Handler mHandler;
    /**
     * Starts at -1 so the first poll reports the loss unless getFractionPacketLoss also returns
     * -1.
     */
    private int percentLoss = -1;

    @Override
    public void OnVideoLongdelayed() {
        // Video sending pauses at once and resumes 2000 ms later, but only if a current session
        // still exists and is active then.
        RCSAppContext.getInstance().getRtmManager().getCurrentAvSession().pauseVideoSend();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AvSession avSession  = RCSAppContext.getInstance().getRtmManager().getCurrentAvSession();
                if(avSession!=null && avSession.IsSessionActive()){
                    avSession.resumeVideoSend();
                }
            }
        },2000);
    }

    public void StartNetworkstateUpdate()
    {
        // The first poll runs as soon as the handler thread reaches it; each run then schedules
        // the next one 1000 ms later.
        mHandler.post(networkStateRunnable);
    }

    public void StopNetworkstateUpdate()
    {
        mHandler.removeCallbacks(networkStateRunnable);
    }

    private Runnable networkStateRunnable = new Runnable() {
        @Override
        public void run() {
            AvSession avSession = RCSAppContext.getInstance().getRtmManagerEUT().getCurrentAvSession();
            final int lost = avSession.getFractionPacketLoss();
            if(lost != percentLoss)
            {
                percentLoss = lost;
                // Reports quality as 100 minus the loss, and only when the loss changed: a loss of
                // 7 becomes 93.
                RCSAppContext.getInstance().getRtmManagerEUT().notifyNetworkstate(100-percentLoss);
            }
            mHandler.postDelayed(networkStateRunnable,1000);
        }
    };

    @Override
    public byte[] ToReceiveData(ByteBuffer udpOrgBytes, UserInfo info) {
        // Copies from index 0 up to capacity, ignoring position and limit, so len is the buffer's
        // capacity.
        udpOrgBytes.position(0);

        int len = udpOrgBytes.capacity();
        byte[] udpBytes = new byte[len];
        udpOrgBytes.get(udpBytes);
        try {
            // The loop returns inside its first pass, so only the first parsed message fills info,
            // updates the counters and supplies the returned body. A null list gives null. A parse
            // failure is printed and also gives null.
            LinkedList<CinMessage> cmdList = parser.parse(udpBytes, len);

            if(cmdList!=null) {
                for (CinMessage cmdMessage : cmdList) {
                    for(CinHeader hd : cmdMessage.getHeaders()){
                        switch(hd.getType()){
                            case 1: //session id
                                info.id = hd.getInt64();
                                break;
                            case 19: //bit 1: audio, bit 2: rtcp
                                // The 64-bit value is narrowed to a byte before masking: a value
                                // of 2 gives isAudio false and isRtcp true.
                                byte mediaType = (byte)hd.getInt64();
                                info.isAudio = (mediaType & MediaTypeBit) != 0;
                                info.isRtcp = (mediaType & PacketTypeBit) != 0;
                                break;

                        }
                    }
                    receivePackageCounts++;
                    receivePackageSize += len;
                    if (isSessionStart) {
                        receivePackageCountsSessionStart++;
                        receivePackageSizeSessionStart += len;
                    }

                    byte[] rtpBytes = cmdMessage.getBody().getValue();

                    return rtpBytes;
                }
            }else{
                return null;
            }
        }catch(CinParseException e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public byte[] ToSendData(ByteBuffer mediaRTP, UserInfo info) {
        // Like the receive side, the payload is read from index 0 up to capacity.
        mediaRTP.position(0);
        CinMessage cmd = new CinRequest((byte) 28);

        cmd.addHeader(new CinHeader((byte) 1, info.id));

        // The key is read from the current session on every send, so a session change takes effect
        // with the next packet.
        String currentSessionKey = RCSAppContext.getInstance().getRtmManager().getCurrentAvSession().GetSessionKey();
        byte[] sessionKey = CinHelper.toByteArray(currentSessionKey);
        cmd.addHeader(new CinHeader((byte) 18, sessionKey));

        byte mediaType = 0;
        if(info.isAudio){
            mediaType |= MediaTypeBit;
        }
        if(info.isRtcp){
            mediaType |= PacketTypeBit;
        }
        cmd.addHeader(new CinHeader((byte) 19, mediaType));

        int bufLen = mediaRTP.capacity();
        byte[] rtpData = new byte[bufLen];
        mediaRTP.get(rtpData);
        cmd.addBody(rtpData);

        AppLogger.debug(TAG,"RTM -> "+ TAG +" >> ToSendData buf.size="+rtpData.length);

        // One count per call, while the byte totals use the encoded length.
        sendPackageCounts++;
        byte[] cinStream = cmd.toBytes();
        sendPackageSize += cinStream.length;
        if (isSessionStart) {
            sendPackageCountsSessionStart++;
            sendPackageSizeSessionStart += cinStream.length;
        }

        return cinStream;
    }

}
