/*
 * Runs one audio or video call session on the WebrtcJNIClass engine. The constructor stores the
 * key, address, user id and delegate and enables an orientation listener. Init parses the
 * "ip:port" address, opens the audio UDP sockets and senders and creates the voice send channel;
 * Start then begins local sending and each member's receive path, and Terminate stops and destroys
 * it all. Two maps from remote user id to engine receive channel are kept in step by AddMember,
 * removeMember, toAudio and toVideo, and buildChannelToId inverts them for the senders. Passing
 * m_userId to startVoice, stopVoice or stopVideo selects the local send path; any other id selects
 * that member's receive channel.
 */
package com.obvalin.teatalkavsdk;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.webrtc.UDPSocket;
import com.obvalin.webrtc.UDPSocketReceiver;
import com.obvalin.webrtc.UDPSocketSender;
import com.obvalin.webrtc.WebrtcJNIClass;

import d.c.a.e.g.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AVChannel{

    /**
     * Speaker volume handed to VoE_SetSpeakerVolume in InitVoiceEngine.
     */
    private static final int DEFAULT_VOLUME = 255;
    /**
     * Audio payload codes; startVoice uses only AudiocodecTypeILBC, for both the send codec and
     * every receive codec.
     */
    private static final int AudiocodecTypePCMU = 7;
    private static final int AudiocodecTypePCMA = 8;
    private static final int AudiocodecTypeILBC = 11;
    private static final int AudiocodecTypeAMRNB = 12;
    private static final int AudiocodecTypeAMRWB = 13;

    private final int videoBandAvgSingle = 256;
    private final int videoBandMaxSingle = 256;
    /**
     * Last bandwidth pair applied by checkSendVideoBandWidth; starting at 0 makes the first
     * computed value count as a change.
     */
    private int mVideoBandAvg = 0;
    private int mVideoBandMax = 0;

    /**
     * Built by Init around the audio sockets; AddMember and removeMember push the channel-to-id
     * map into it, so they need Init to have run first.
     */
    private UDPSocketSender audioSender = null;
    /**
     * Built by Init for video sessions, by toVideo, and by startLocalVideo with no sockets; in a
     * session it reuses the audio sockets.
     */
    private UDPSocketSender videoSender = null;
    /**
     * Held as "ip:port"; the part after the colon is parsed as the port and is reused as the RTCP
     * port.
     */
    private String m_address;
    private String m_remoteIp = null;
    private long m_userId;
    private int m_remoteAudioPort;
    private int m_remoteAudioRtcpPort;
    private int m_remoteVideoPort;
    private int m_remoteVideoRtcpPort;
    /**
     * m_audioRtcpSocket can be the same object as m_audioSocket when both ports match, which is
     * what Init and changedRemoteAddr produce.
     */
    private UDPSocket m_audioSocket = null;
    private UDPSocket m_audioRtcpSocket = null;
    private UDPSocket m_videoSocket = null;
    private UDPSocket m_videoRtcpSocket = null;
    /**
     * -1 until InitVoiceEngine creates the send channel; DestroyVoiceEngine sets it back to -1.
     */
    private int m_voiceChannel = -1;
    /**
     * A negative value makes checkSendVideoBandWidth return without touching the encoder.
     */
    private int m_videoChannel = -1;
    /**
     * One of the SessionType constants; toAudio and toVideo switch it while the session runs.
     */
    private int m_sessionType = 1;

    /**
     * Remote user id to engine receive channel. The voice map is the membership record:
     * removeMember and allOpenedStreams read it, and toVideo creates a video channel for each of
     * its keys.
     */
    private HashMap<Long, Integer> m_voiceReceiveChannels = new HashMap<Long, Integer>();
    private HashMap<Long, Integer> m_videoReceiveChannels = new HashMap<Long, Integer>();

    /**
     * -1 means no camera started; startCamera refuses to start while it is non-negative and the
     * local branch of stopVideo resets it.
     */
    private int cameraId = -1;
    private boolean usingFrontCamera = true;
    /**
     * Mounting orientation per CameraInfo.facing index (0 back, 1 front), taken from the first
     * camera found for that facing; -1 means none found.
     */
    private int[] cameraOrientations = {-1, -1};
    private int cameraNum = 0;
    private OrientationEventListener orientationListener;
    /**
     * Last device orientation rounded to 0, 90, 180 or 270; -1 until the first reading.
     */
    private int currentDeviceOrientation = -1;

    // Capture wanted video size.
    public static int MULTI_VIDEO_HEIGHT;
    public static int MULTI_VIDEO_WIDTH;

    /**
     * Defaults make the codec half the capture size in each dimension; setMultiVideoSize
     * overwrites all four with the same multi-party size.
     */
    private int MaxCodecWidth = 360;
    private int MaxCodecHeight = 640;
    private int MaxCaptureWidth = 720;
    private int MaxCaptureHeight = 1280;

    private int mCodecRatio = 1; // codec size ratio = MaxCodecWidth / mCodecRatio
    private int mCaptureRatio = 1; // caputure size ratio = MaxCaptureWidth / mCaptureRatio

    // sesstion status
    public static final int SessionStatusSingle = 1;
    public static final int SessionStatusMultiple = 2;

    // sesstion types
    public static final int SessionTypeAudio = 1;
    public static final int SessionTypeVideo = 2;
    private static final int VideocodecType = 0;
    public static final int SessionTypePSTN = 3;
    public static final int SessionTypeConferrence = 4;

    /**
     * True only from the end of a successful Init until Terminate; it blocks startLocalVideo and
     * gates checkSendVideoBandWidth and engine teardown.
     */
    private boolean m_active = false;
    /**
     * Set while a preview runs through startLocalVideo without a session; Init and Terminate stop
     * it first.
     */
    private boolean m_local_video_started = false;

    private boolean m_isInbackground = false;
    /**
     * Set when local audio sending starts; cleared by stopVoice only in audio sessions and by
     * stopVideo only in video sessions. allOpenedStreams reports the local user from it.
     */
    private boolean mIsLocalOpen = false;

    // used in audio
    public boolean m_isMute = false;

    /**
     * Shared engine instance from WebrtcJNIClass.getInstance; every start, stop and channel call
     * goes through it.
     */
    private WebrtcJNIClass m_vieAndroidAPI = null;

    private Context m_context=null;
    private String m_key;
    /**
     * Checked against AVDelegate, which receives phone numbers from IDNumberPair, AVDelegateExt,
     * which receives raw ids, and AVDelegateWithConference for local video removal.
     */
    private Object m_delegate = null;

    /**
     * Stores settings and reads camera info only; no sockets or engine channels exist until Init.
     * A null userId throws NullPointerException when it is unboxed into m_userId.
     */
    protected AVChannel(Context def_context, String key, int sessionType, String address, Long userId,
        Object delegate) {

        Trace.T(address);
        // Runs first so usingFrontCamera is settled before any camera is started.
        populateCameraOrientations();
                this.m_context = def_context;
                this.m_key = key;
                m_active = false;
                if(this.m_vieAndroidAPI == null){
                    this.m_vieAndroidAPI = WebrtcJNIClass.getInstance(def_context);
                }

        orientationListener = new OrientationEventListener(def_context,
            SensorManager.SENSOR_DELAY_UI) {
            public void onOrientationChanged(int orientation) {
                int newOrientation = roundRotation(orientation);

                // Only a change of quadrant re-applies the camera rotation, so small movements
                // inside one 90-degree band make no engine calls.
                if (newOrientation != -1 && newOrientation != currentDeviceOrientation) {
                    currentDeviceOrientation = newOrientation;
                    compensateCameraRotation();
                }
            }
        };

        // The listener runs from construction until Terminate; Init enables it again.
        orientationListener.enable();

                m_userId = userId;
                m_address = address;
                m_delegate = delegate;

                m_sessionType = sessionType;

    }

    /**
     * Rounds to the nearest quarter turn: 44 gives round(0.49)=0, so 0; 46 gives 1, so 90; 350
     * gives round(3.89)=4, so 360, which % 360 turns into 0.
     */
    private static int roundRotation(int degrees) {
        return (int) (Math.round((double) degrees / 90) * 90) % 360;
    }

    protected void SwitchCamera() {
        Trace.T();
    }

    /**
     * A MULTI_VIDEO_WIDTH of 0, the unset default, keeps the built-in sizes; the height is not
     * checked. Codec and capture sizes then become equal.
     */
    protected void setMultiVideoSize() {
        if (MULTI_VIDEO_WIDTH == 0) {
            return;
        }
        MaxCodecWidth = MULTI_VIDEO_WIDTH;
        MaxCodecHeight = MULTI_VIDEO_HEIGHT;
        MaxCaptureWidth = MULTI_VIDEO_WIDTH;
        MaxCaptureHeight = MULTI_VIDEO_HEIGHT;
    }

    protected void set_delegate(Object delegate) {
        m_delegate = delegate;
    }

    private boolean addVideoView(long userId) {
        return true;
    }

    /**
     * Detaches the member's renderer, then tells the delegate, converting the id to a number for
     * AVDelegate and passing the raw id to AVDelegateExt.
     */
    private void removeVideoView(long userId) {
        Trace.T(userId);
        Integer channel = m_videoReceiveChannels.get(userId);
        if (m_vieAndroidAPI.RemoveRemoteRenderer(channel) != 0) {
            Trace.T("ViE remove renderer failed");
        }
        if (m_delegate != null && m_delegate instanceof AVControl.AVDelegate) {
            String num = IDNumberPair.inst().get_number_by_id(userId);
            ((AVControl.AVDelegate) m_delegate).on_remove_remote_video(m_key, num);
        } else if (m_delegate != null && m_delegate instanceof AVControl.AVDelegateExt){
            ((AVControl.AVDelegateExt) m_delegate).on_remove_remote_video(m_key, userId);
        }
    }

    private void startVideo(long userId) {

        Trace.T(userId);
    }

    /**
     * The remote branch stops render and receive on the member's channel and removes its view. The
     * local branch stops send and receive on m_videoChannel, stops the camera and notifies a
     * conference delegate. Engine failures are only logged, and the remaining steps still run.
     */
    private void stopVideo(long userId) {
        Trace.T(userId);
        if (userId != m_userId) {
            Integer channel = m_videoReceiveChannels.get(userId);
            if (m_vieAndroidAPI.StopRender(channel) != 0) {
                Trace.T("ViE stop render failed");
            }
            if (m_vieAndroidAPI.StopReceive(channel) != 0) {
                Trace.T("ViE stop receive failed");
            }
            removeVideoView(userId);
        } else {
            if (m_vieAndroidAPI.StopSend(m_videoChannel) != 0) {
                Trace.T("ViE stop send failed");
            }
            if (m_vieAndroidAPI.StopReceive(m_videoChannel) != 0) {
                Trace.T("ViE stop receive failed");
            }
            if(m_vieAndroidAPI.StopCamera(cameraId)!=0){
                Trace.T("ViE stop camera failed");
            }
            if (m_delegate != null && m_delegate instanceof AVControl.AVDelegateWithConference) {
                ((AVControl.AVDelegateWithConference)m_delegate).on_remove_local_video(m_key);
            }
            if (m_sessionType == SessionTypeVideo) {
                mIsLocalOpen = false;
            }
            // Cleared so a later startCamera is allowed to open the camera again.
            cameraId = -1;
        }
    }

    /**
     * For a member, sets the ILBC receive codec, then starts receive and playout on its channel.
     * For the local user, sets the send codec and asks the delegate before sending. Without a
     * matching delegate, sending starts unconditionally.
     */
    private void startVoice(long userId) {
        Trace.T(userId);
        if (userId != m_userId) {
            Integer channel = m_voiceReceiveChannels.get(userId);
            if (m_vieAndroidAPI.VoE_SetReceiveCodec(channel, AVChannel.AudiocodecTypeILBC) != 0) {
                Trace.T("VoE SetRecPayloadType failed");
            }
            if (m_vieAndroidAPI.VoE_StartReceive(channel) != 0) {
                Trace.T("VoE start listen failed");
            }
            if (m_vieAndroidAPI.VoE_StartPlayout(channel) != 0) {
                Trace.T("VoE start playout failed");
            }
            Trace.T(userId + " start receive");
        } else {
            if (m_vieAndroidAPI.VoE_SetSendCodec(m_voiceChannel, AVChannel.AudiocodecTypeILBC) != 0) {
                Trace.T("VoE set send codec failed");
            }
            if (m_delegate instanceof AVControl.AVDelegate) {
                String num = IDNumberPair.inst().get_number_by_id(userId);
                // Already muted, or a delegate returning false, leaves mute set and skips sending;
                // because of short-circuiting, the delegate is not asked when already muted.
                if ( m_isMute || ! ((AVControl.AVDelegate) m_delegate).on_start_audio(m_key, num) ) {
                    m_isMute=true;
                    return;
                }
            } else if (m_delegate instanceof AVControl.AVDelegateExt) {
                if ( m_isMute || ! ((AVControl.AVDelegateExt) m_delegate).on_start_audio(m_key, userId) ) {
                    m_isMute=true;
                    return;
                }
            }
            if (m_vieAndroidAPI.VoE_StartSend(m_voiceChannel) != 0) {
                Trace.T("VoE start send failed");
            }
            mIsLocalOpen = true;
            Trace.T(userId + " start send");
        }
    }

    /**
     * Remote ids stop playout before receive on their own channel; the local id stops only the
     * shared send channel and keeps it alive for a later startVoice.
     */
    private void stopVoice(long userId) {
        Trace.T(userId);
        if (userId != m_userId) {
            Integer channel = m_voiceReceiveChannels.get(userId);
            if (m_vieAndroidAPI.VoE_StopPlayout(channel) != 0) {
                Trace.T("VoE stop playout failed");
            }
            if (m_vieAndroidAPI.VoE_StopReceive(channel) != 0) {
                Trace.T("VoE stop receive failed");
            }
        } else {
            if (m_vieAndroidAPI.VoE_StopSend(m_voiceChannel) != 0) {
                Trace.T("VoE stop send failed");
            }
            if (m_sessionType == SessionTypeAudio) {
                mIsLocalOpen = false;
            }
        }
    }

    /**
     * Returns 1 for front and 0 for back, matching the CameraInfo facing values used in
     * cameraOrientations.
     */
    private int getCameraIndex() {
        Trace.T();
        int index = 0;
        if (usingFrontCamera) {
            index = 1;
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * With defaults and ratio 1, this passes height 1280 and width 720, height first. The engine's
     * return value becomes cameraId, and a negative value means the camera did not start.
     */
    private int getCameraId() {
        int vh = this.MaxCaptureHeight / this.mCaptureRatio;
        int vw = this.MaxCaptureWidth / this.mCaptureRatio;
        Trace.T(vh + " " + vw + " " + this.mCaptureRatio);
        return m_vieAndroidAPI.StartCamera(getCameraIndex(), vh, vw);
    }

    private c_2.a getCameraSize() {
        return c_2.b(this.m_context);
    }

    /**
     * Only the first camera of each facing is counted, so cameraNum is at most 2; with no front
     * camera, the back camera becomes the default.
     */
    private void populateCameraOrientations() {
    Trace.T();
        cameraNum = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (cameraOrientations[info.facing] == -1) {
                cameraNum++;
                cameraOrientations[info.facing] = info.orientation;
            }
        }

        if (cameraOrientations[Camera.CameraInfo.CAMERA_FACING_FRONT] == -1) {
            usingFrontCamera = false;
        }
    }


    /**
     * Registers audioSender as the transport, so audioSender must exist first; Init builds it just
     * before calling this. Returns -1 only when the send channel cannot be created; a volume
     * failure is only logged.
     */
    private int InitVoiceEngine() {
        Trace.T();
                m_voiceChannel = m_vieAndroidAPI.VoE_CreateChannel();
                if (m_voiceChannel < 0) {
                Trace.T("VoE create channel failed");
                    return -1;
                }
        Trace.T("audio send chennel: " + m_voiceChannel);

        m_vieAndroidAPI.VoE_RegisterTransport(audioSender);

        if (m_vieAndroidAPI.VoE_SetSpeakerVolume(DEFAULT_VOLUME) < 0){
            Trace.T("VoE set speaker volume failed");
        }

        return 0;
    }

    private int InitVideoEngine() {
        Trace.T();
        return 0;
    }


    /**
     * Deletes every receive channel before the send channel and clears the map, so a later
     * AddMember starts from an empty set.
     */
    private void DestroyVoiceEngine() {
        Trace.T();

                for(Integer recvChannel : m_voiceReceiveChannels.values()){
                    if (m_vieAndroidAPI.VoE_DeleteReceiveChannel(recvChannel) < 0) {
                    Trace.T("VoE delete channel failed");
                }
                }
        m_voiceReceiveChannels.clear();

                if (m_vieAndroidAPI.VoE_DeleteChannel() < 0) {
                Trace.T("VoE delete channel failed");
                }
        m_voiceChannel = -1;
    }

    /**
     * Leaves m_videoReceiveChannels filled; every caller clears it afterwards.
     */
    private void DestroyVideoEngine() {
        Trace.T();

        for(Long userId : m_videoReceiveChannels.keySet()){
            if (m_vieAndroidAPI.DeleteReceiveChannel(m_videoReceiveChannels.get(userId)) != 0) {
                Trace.T("ViE stop render failed");
            }
        }

        if (m_vieAndroidAPI.DeleteChannel() != 0) {
            Trace.T("ViE delete channel failed");
        }
    }
    /**
     * Order matters: a running preview and a previous session are torn down before both engines
     * are recreated, and engine init failures are only logged. An address without a colon or with
     * a non-numeric port throws here, after the engines were created.
     */
    protected int Init() {
        Trace.T();

        if (m_local_video_started) {
            stopLocalVideo();
        }

        if (m_active) {
            Terminate();
        }

        orientationListener.enable();
        m_vieAndroidAPI.VoE_Create(m_context);

        if (m_vieAndroidAPI.VoE_Init(false) < 0) {
            Trace.T("VoE init failed");
        }

        if (m_vieAndroidAPI.Create() < 0 || m_vieAndroidAPI
            .Init(new WebrtcJNIClass.VideoReportCallback() {
                @Override
                public void onVideoLongDelayed() {}
            }, false)
            < 0) {
            Trace.T("ViE init failed");
        }
         // An empty address tears the engines down and returns -1 before m_active is set.
         if(m_address.isEmpty()){
             m_vieAndroidAPI.VoE_Terminate();
             m_vieAndroidAPI.Terminate();
             return -1;
         }
        // Example: "host:4000" gives parts {"host","4000"}, so the IP is "host" and both RTP and
        // RTCP ports are 4000.
        String[] parts = m_address.split(":");
        m_remoteAudioPort = Integer.parseInt(parts[1]);
        m_remoteIp = parts[0];
        // Equal ports send the branch below to its else path, so one socket carries both RTP and
        // RTCP.
        m_remoteAudioRtcpPort = m_remoteAudioPort;
        // The same receiver instance is handed to both audio sockets.
        UDPSocketReceiver audioReceiver = new UDPSocketReceiver(true, m_userId, false);

        Trace.T("m_address:" + m_address + " m_remoteIp:" + m_remoteIp);
        // init audio socket
        m_audioSocket = new UDPSocket(m_remoteIp, m_remoteAudioPort, false, audioReceiver);
        m_audioSocket.start();
        if (m_remoteAudioPort != m_remoteAudioRtcpPort) {
            m_audioRtcpSocket = new UDPSocket(m_remoteIp, m_remoteAudioRtcpPort, true, audioReceiver);
            m_audioRtcpSocket.start();
        } else {
            m_audioRtcpSocket = m_audioSocket;
        }
        audioSender = new UDPSocketSender(m_audioSocket, m_audioRtcpSocket, m_userId, true, false);
        audioSender.setSessionKey(m_key);
        Trace.T("audio socket:" + m_remoteIp + " " + m_remoteAudioPort + " " + m_key);
        InitVoiceEngine();

        // init video socket
        if (m_sessionType == SessionTypeVideo) {
            // Video shares the audio sockets, so no separate video socket is opened.
            videoSender = new UDPSocketSender(m_audioSocket,m_audioRtcpSocket, m_userId, false, false);
            videoSender.setSessionKey(m_key);
            InitVideoEngine();
        }
        // Set only after sockets, sender and voice channel exist; AddMember and
        // checkSendVideoBandWidth depend on that.
        m_active = true;
        return 0;
    }

    /**
     * Starts the local user first and then each member already in the maps; it requires Init.
     */
    public void Start() {
        Trace.T();
        StartVoiceEngine();
        if (m_sessionType == SessionTypeVideo) {
            StartVideoEngine();
        }
    }

    private int StartVoiceEngine() {
        Trace.T();

        startVoice(m_userId);
        for(Long userId : m_voiceReceiveChannels.keySet()){
            startVoice(userId);
        }

        return 0;
    }

    private int StartVideoEngine() {
        Trace.T();

        startVideo(m_userId);
        for (Long userId : m_videoReceiveChannels.keySet()) {
            startVideo(userId);
        }

        return 0;
    }

    /**
     * Stops members before the local user, the reverse of StartVideoEngine.
     */
    private void StopVideoEngine() {
        Trace.T();

        for(Long userId : m_videoReceiveChannels.keySet()){
            stopVideo(userId);
        }

        stopVideo(m_userId);
    }

    private void StopVoiceEngine() {
        Trace.T();

        for(Long userId : m_voiceReceiveChannels.keySet()){
            stopVoice(userId);
        }

        stopVoice(m_userId);

    }

    /**
     * stopLocalVideo returns early when no preview runs. Engine teardown happens only for an
     * active session, but sockets are closed and flags reset in any case, so the next session
     * starts unmuted.
     */
    protected int Terminate() {
        stopLocalVideo();
        Trace.T();

        if (m_vieAndroidAPI != null && m_active) {
            StopVoiceEngine();
            DestroyVoiceEngine();
            m_voiceReceiveChannels.clear();

            if (m_sessionType == SessionTypeVideo) {
                StopVideoEngine();
                DestroyVideoEngine();
                m_videoReceiveChannels.clear();
            }
            if (m_vieAndroidAPI.VoE_Terminate() < 0) {
                Trace.T("VoE terminate failed");
            }
            if (m_vieAndroidAPI.Terminate() < 0) {
                Trace.T("ViE terminate failed");
            }
        }

        if (m_audioSocket != null) {
            m_audioSocket.close();
            m_audioSocket = null;
        }

        if (m_audioRtcpSocket != null) {
            m_audioRtcpSocket.close();
            m_audioRtcpSocket = null;
        }

        orientationListener.disable();
        m_active = false;
        m_isInbackground = false;
        m_isMute = false;

        return 0;
    }

    /**
     * Preview teardown: stops and destroys video channels and terminates only the video engine,
     * leaving the voice engine untouched.
     */
    protected void stopLocalVideo() {
        if( m_vieAndroidAPI == null || ! m_local_video_started){
            Trace.T("error state");
            return ;
        }
        StopVideoEngine();
        DestroyVideoEngine();
        m_videoReceiveChannels.clear();

        m_local_video_started = false;
        Trace.T();

        if (m_vieAndroidAPI.Terminate() < 0) {
            Trace.T("ViE terminate failed");
        }
        return ;
    }

    /**
     * Returns false, doing nothing, while a session or preview is active. Engine init failures are
     * only logged and true is still returned. The sender gets no sockets, so this preview path has
     * no network transport.
     */
    protected boolean startLocalVideo() {
        if(m_local_video_started || m_active){
            Trace.T("error state");
            return false;
        }
        if (m_vieAndroidAPI.Create() < 0 || m_vieAndroidAPI
            .Init(new WebrtcJNIClass.VideoReportCallback() {
                @Override
                public void onVideoLongDelayed() {}
            }, false)
            < 0) {
            Trace.T("ViE init failed");
        }
        videoSender = new UDPSocketSender(null,null, m_userId, false, false);
        InitVideoEngine();
        startVideo(m_userId);
        Trace.T();
        m_local_video_started = true;

        return true;
    }

    protected boolean isFrontCamera() {
        return usingFrontCamera;
    }

    protected boolean isVideo() {
        return m_sessionType == SessionTypeVideo;
    }

    /**
     * A second call while a camera is open only logs; rotation is applied only after a successful
     * start.
     */
    protected void startCamera(){
        if (cameraId >= 0) {
            Trace.T("error " + cameraId);
            return;
        }
        cameraId = getCameraId();
        if (cameraId >= 0) {
            compensateCameraRotation();
        }
        Trace.T(cameraId);
    }

    /**
     * Applies a fixed 270 degrees for the front camera and 90 for the back; orientation changes
     * only trigger re-applying these values.
     */
    private void compensateCameraRotation() {
        if (cameraId < 0) {
            return;
        }
        Trace.T();
        if (usingFrontCamera) {
            m_vieAndroidAPI.SetRotation(cameraId, 270);
        } else {
            m_vieAndroidAPI.SetRotation(cameraId, 90);
        }
    }

    // for multiple
    protected int AddMember(long userId, boolean play) {
        Trace.T(userId + " " + play);
        int channel;

        if (userId == m_userId) {
            Trace.T("error");
            return -1;
        }


        //for audio
        channel = m_vieAndroidAPI.VoE_CreateReceiveChannel(userId);
        Trace.T("audio recv chennel: " + channel);
        if (channel < 0) {
            Trace.T("VoE create channel failed");
            return -1;
        }
        m_voiceReceiveChannels.put(userId, channel);

        if (m_sessionType == SessionTypeVideo) {

            channel = m_vieAndroidAPI.CreateReceiveChannel(userId);
            Trace.T(userId + " video recv chennel: " + channel);
            m_videoReceiveChannels.put(userId, channel);
        }

        audioSender.setChannelToId(buildChannelToId());
        if (m_sessionType == SessionTypeVideo) {
            videoSender.setChannelToId(buildChannelToId());
        }
        if (play) {
            startVoice(userId);
            if (m_sessionType == SessionTypeVideo) {
                startVideo(userId);
                checkSendVideoBandWidth();
            }
        }
        return 0;
    }

    /**
     * Example: two members give 3 channels; 512/3=170 with remainder 2, so the result is 171. With
     * no members it is 512.
     */
    private int calcSendCodecBandwidthAvg() {
        int rcChannels = m_videoReceiveChannels.size();
        int sendChannels = 1;
        int allChannels = rcChannels + sendChannels;
        // share 512 among all channels, rounded up
        int allAvg = 512 / allChannels + ((512 % allChannels == 0) ? 0 : 1);
        Trace.T("avg: " + allAvg + " channels: " + allChannels);
        return allAvg;
    }

    /**
     * Same formula as calcSendCodecBandwidthAvg, so average and maximum are always equal.
     */
    private int calcSendCodecBandwidthMax() {
        int rcChannels = m_videoReceiveChannels.size();
        int sendChannels = 1;
        int allChannels = rcChannels + sendChannels;
        // share 512 among all channels, rounded up
        int allMax = 512 / allChannels + ((512 % allChannels == 0) ? 0 : 1);
        Trace.T("max: " + allMax + " channels: " + allChannels);
        return allMax;
    }


    /**
     * Only the average is compared. The new values are stored after the active and channel guards
     * pass, so a skipped call is retried later. Sending stops around SetSendCodec; with defaults,
     * the size is 360x640.
     */
    protected void checkSendVideoBandWidth() {
        int newVideoBandAvg = calcSendCodecBandwidthAvg();
        int newVideoBandMax = calcSendCodecBandwidthMax();

        if ( newVideoBandAvg == mVideoBandAvg) {
            Trace.T("no change " + newVideoBandAvg);
            return;
        }

        if (!m_active) {
            return ;
        }

        if (m_videoChannel < 0) {
            return ;
        }

        if (m_vieAndroidAPI.StopSend(m_videoChannel) != 0) {
            Trace.T("ViE stop send failed");
        }

        mVideoBandAvg = newVideoBandAvg;
        mVideoBandMax = newVideoBandMax;

        if (m_vieAndroidAPI.SetSendCodec(m_videoChannel, VideocodecType, this.MaxCodecWidth / this.mCodecRatio, this.MaxCodecHeight / this.mCodecRatio, mVideoBandAvg, mVideoBandMax) != 0) {
            Trace.T("ViE SetSendCodec failed");
        }

        if (m_vieAndroidAPI.StartSend(m_videoChannel) != 0) {
            Trace.T("ViE start send failed");
        }
        Trace.T("change avg: " + mVideoBandAvg + " max: " + mVideoBandMax);
        return ;
    }

    /**
     * A repeated value does nothing. With bSendMsg false only the flag changes; unmuting calls
     * startVoice, which asks the delegate again and can set mute back to true.
     */
    public void setMute(boolean isMute, boolean bSendMsg) {

        if (m_isMute == isMute)
            return;

        m_isMute = isMute;

        if (!bSendMsg)
            return;

        if (m_isMute)
            stopVoice(m_userId);
        else
            startVoice(m_userId);
    }

    /**
     * Membership is looked up in the voice map, and an unknown id returns at once. Audio is fully
     * removed and the sender map refreshed before video is handled.
     */
    public void removeMember(long userId) {

        Integer channel = m_voiceReceiveChannels.get(userId);

        if(channel == null) return ;

        Trace.T("audio " + userId);
        stopVoice(userId);
        m_vieAndroidAPI.VoE_DeleteReceiveChannel(channel);
        m_voiceReceiveChannels.remove(userId);

        audioSender.setChannelToId(buildChannelToId());
        if (m_sessionType == SessionTypeVideo) {
            channel = m_videoReceiveChannels.get(userId);
            // Without a video channel, the member stays removed from audio only.
            if(channel == null) return ;
            Trace.T("video " + userId);
            stopVideo(userId);
            m_vieAndroidAPI.DeleteReceiveChannel(channel);
            m_videoReceiveChannels.remove(userId);
            videoSender.setChannelToId(buildChannelToId());
        }

    }

    /**
     * The type switches before video stops, so stopVideo keeps mIsLocalOpen; the voice restart
     * then clears it in stopVoice and sets it again when sending resumes. It returns -1 when
     * already audio.
     */
    public int toAudio() {
        if (m_sessionType == SessionTypeAudio) {
            Trace.T("error");
            return -1;
        }
        Trace.T();

        m_sessionType = SessionTypeAudio;
        StopVideoEngine();
        DestroyVideoEngine();
        m_videoReceiveChannels.clear();

        StopVoiceEngine();
        StartVoiceEngine();

        return 0;
    }

    /**
     * Parses the address the same way Init does and needs Init's sockets; the RTCP update is
     * skipped when one socket serves both.
     */
    public void changedRemoteAddr(String address) {

        Trace.T(address);
        m_address = address;
        String[] parts = address.split(":");
        m_remoteAudioPort = Integer.parseInt(parts[1]);
        m_remoteIp = parts[0];
        m_remoteAudioRtcpPort = m_remoteAudioPort;
        m_audioSocket.changeRemoteAddr(m_remoteIp, m_remoteAudioPort);
        if (m_audioRtcpSocket != m_audioSocket) {
            m_audioRtcpSocket.changeRemoteAddr(m_remoteIp, m_remoteAudioRtcpPort);
        }

    }

    /**
     * Creates a video receive channel for every current voice member, refreshes the sender map,
     * starts video and restarts voice. It returns -1 when already video.
     */
    public int toVideo() {
        if (m_sessionType == SessionTypeVideo) {
            Trace.T("error");
            return -1;
        }
        m_sessionType = SessionTypeVideo;
        videoSender = new UDPSocketSender(m_audioSocket, m_audioRtcpSocket, m_userId, false, false);
        videoSender.setSessionKey(m_key);
        InitVideoEngine();

        for(Long userId : m_voiceReceiveChannels.keySet()){
            //for video
            int channel = m_vieAndroidAPI.CreateReceiveChannel(userId);
            m_videoReceiveChannels.put(userId, channel);
        }

        Trace.T();

        videoSender.setChannelToId(buildChannelToId());
        StartVideoEngine();
        StopVoiceEngine();
        StartVoiceEngine();

        return 0;
    }

    /**
     * Lists the voice members, plus the local user when mIsLocalOpen is set.
     */
    public ArrayList<Long> allOpenedStreams(){
        ArrayList<Long> ret = new ArrayList<>();
        ret.addAll(m_voiceReceiveChannels.keySet());
        if(mIsLocalOpen){
            ret.add(m_userId);
        }

        return ret;
    }

    /**
     * Inverts both maps to channel to user id; video entries are written last, so if a video
     * channel number equals a voice one, the video entry wins.
     */
    protected HashMap<Integer, Long> buildChannelToId() {
        HashMap<Integer, Long> ret = new HashMap<Integer, Long>();
        for( Map.Entry<Long, Integer> entry: m_voiceReceiveChannels.entrySet()){
            ret.put(entry.getValue(), entry.getKey());
        }
        for( Map.Entry<Long, Integer> entry: m_videoReceiveChannels.entrySet()){
            ret.put(entry.getValue(), entry.getKey());
        }
        return ret;
    }

    /**
     * For the local user, only sending stops and the channels stay; any other id is fully removed
     * through removeMember.
     */
    public void removeMemberFromAll(long userId) {

        if (userId == m_userId) {
            Trace.T("self");
            stopVoice(userId);
            if (m_sessionType == SessionTypeVideo) {
                stopVideo(userId);
            }
        } else {
            Trace.T("other " + userId);
            removeMember(userId);
        }
    }

    /**
     * For the local user, sending restarts; any other id is added through AddMember with play set,
     * which also starts its streams.
     */
    public void addMemberToAll(long userId) {

        if (userId == m_userId) {
            Trace.T("self");
            startVoice(userId);
            if (m_sessionType == SessionTypeVideo) {
                startVideo(userId);
            }
        } else {
            Trace.T("other");
            AddMember(userId, true);
        }
    }
}
