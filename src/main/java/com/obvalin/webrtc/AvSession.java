/*
 * Runs one audio or video call over a native voice and video engine wrapper, from setup through
 * teardown. Init or InitTeatalk creates the engines, opens UDP sockets to an "ip:port" address and
 * creates the local send channel. AddMember adds a receive channel for each remote user, Start
 * begins sending and receiving, and Terminate releases channels, engines and sockets. Two maps
 * link remote user ids to their voice and video receive channels, and SessionWindow objects link a
 * user id to a layout and a camera view. A main-looper Handler drives a talking-time clock and two
 * countdowns that report through TimeOutListener.
 */
package com.obvalin.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.AvSessionState;
import com.obvalin.teatalk.model.sync.TContact;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AvSession
{
    /**
     * Called on the main looper when either the call countdown or the bad-network countdown runs
     * out. It receives the session key and whether this side placed the call.
     */
    public interface TimeOutListener
    {
        public void onTimeoutListener(String sessionkey, boolean isCaller);
    }

    /**
     * Links a layout slot to the user shown in it. layoutId is matched against view ids in
     * setVideoLayoutList, and a userId of 0 marks a free slot, which getIdleWindow hands out.
     */
    public class SessionWindow
    {
        public int layoutId;
        public long userId;
        public LinearLayout layout;
        public SurfaceView cameraView;

        SessionWindow(int layoutId)
        {
            super();
            this.layoutId = layoutId;
        }

        /**
         * Besides hiding and emptying the layout, this drops the camera view reference, so a later
         * showLayout adds nothing until cameraView is set again.
         */
        public void hideLayout()
        {
            if (layout != null)
            {
                layout.setVisibility(LinearLayout.GONE);
                layout.removeAllViews();
            }

            if (cameraView != null)
            {
                cameraView.destroyDrawingCache();
                cameraView = null;
            }
        }

        /**
         * The camera view is detached from its old parent first, because a view that still has a
         * parent can't be added to another layout. The cast assumes that old parent is a
         * LinearLayout.
         */
        public void showLayout()
        {
            if (layout != null)
            {
                layout.setVisibility(LinearLayout.VISIBLE);
                layout.removeAllViews();
                if (cameraView != null)
                {
                    LinearLayout parent = (LinearLayout)cameraView.getParent();
                    if (parent != null)
                    {
                        parent.removeAllViews();
                    }

                    layout.addView(cameraView);
                    layout.invalidate();
                }
            }
        }

        /**
         * When the session is kept (mIsKeep), userId survives, so the slot stays reserved for the
         * same user. Otherwise the slot becomes idle.
         */
        public void terminate()
        {
            hideLayout();
            if (!mIsKeep)
            {
                userId = 0;
            }
        }
    }

    /**
     * Outgoing audio transport, built in Init from the RTP and RTCP sockets and then registered
     * with the voice engine by InitVoiceEngine.
     */
    private UDPSocketSender audioSender = null;

    private UDPSocketSender videoSender = null;

    private static final String TAG = "AVSESSION";

    private String m_remoteIp = null;

    private int m_remoteAudioPort;

    private UDPSocket m_audioSocket = null;
    private UDPSocket m_audioRtcpSocket = null;
    /**
     * Always the audio port plus one, assigned while Init or InitTeatalk parses the address.
     */
    private int m_remoteAudioRtcpPort;

    private UDPSocket m_videoSocket = null;
    private UDPSocket m_videoRtcpSocket = null;
    private int m_remoteVideoPort;
    private int m_remoteVideoRtcpPort;

    /**
     * When true, Init keys the audio receiver by the session key parsed as a long instead of by
     * the user id, so the session key must then be numeric.
     */
    private boolean m_isEUT = false;
    /**
     * Set only at the end of a successful Init or InitTeatalk and cleared by Terminate. It gates
     * the engine calls in Terminate, SendDtmf and SwitchMute.
     */
    private boolean m_active = false;
    private WebrtcJNIClass m_vieAndroidAPI = null;

    private long m_userId;
    private Context m_context = null;

    /**
     * While true, startVideo returns at once, so no video channel starts. SwitchToBackground sets
     * it; BringToForground and a non-kept Terminate clear it.
     */
    private boolean m_isInbackground = false;
    public boolean m_isMute = false;
    public boolean isRefuse = true;

    public int transformType = -1;

    public long pstnAudioCodec = -1;

    /**
     * Local send channel from VoE_CreateChannel, and -1 while none exists; DestroyVoiceEngine
     * resets it to -1.
     */
    private int m_voiceChannel = -1;

    private int m_videoChannel = -1;

    /**
     * One receive channel per remote user, filled by AddMember and emptied by RemoveMember and the
     * teardown paths. startVoice, stopVoice, startVideo and stopVideo unbox the map value
     * directly, so a remote user must have an entry before those are called.
     */
    private HashMap<Long, Integer> m_voiceReceiveChannels = new HashMap<Long, Integer>();
    private HashMap<Long, Integer> m_videoReceiveChannels = new HashMap<Long, Integer>();

    /**
     * getIdleWindow, getWindowByUserId and getWindowByLayoutId all scan this list in order and
     * return the first match.
     */
    public List<SessionWindow> windowList = new ArrayList<SessionWindow>();

    /**
     * Handle returned by StartCamera; a negative value means no camera is running, and
     * compensateCameraRotation then does nothing.
     */
    private int cameraId = -1;
    private boolean usingFrontCamera = true;
    /**
     * Indexed by Camera.CameraInfo.facing (0 back, 1 front); -1 means no camera with that facing
     * was found.
     */
    private int[] cameraOrientations = { -1, -1 };
    private int cameraNum = 0;

    /**
     * Last rounded device rotation; the orientation listener calls compensateCameraRotation only
     * when the rounded value changes.
     */
    int currentDeviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private OrientationEventListener orientationListener;

    private int m_sessionStatus = AvSession.SessionStatusSingle;
    private int m_sessionType = AvSession.SessionTypeAudio;
    public int originalStatus = AvSession.SessionStatusSingle;

    private static final int DEFAULT_VOLUME = 255;

    private static final int AudiocodecTypePCMU = 7;
    private static final int AudiocodecTypePCMA = 8;
    private static final int AudiocodecTypeILBC = 11;
    private static final int AudiocodecTypeAMRNB = 12;
    private static final int AudiocodecTypeAMRWB = 13;

    private static final int VideocodecType = 0;

    /**
     * Width and height limits handed to SetSendCodec for the local video stream, 360 by 640.
     */
    private final int MaxCodecWidth = 360;
    private final int MaxCodecHeight = 640;
    private final int MaxCaptureWidth = 720;
    private final int MaxCaptureHeight = 1280;

    public final static int SessionTypeAudio = 1;

    public final static int SessionTypeVideo = 2;

    public final static int SessionTypePSTN = 3;

    public final static int SessionTypeConferrence = 4;

    public final static int SessionStatusSingle = 1;

    public final static int SessionStatusMultiple = 2;

    public String m_sessionKey;
    public String m_address;

    /**
     * Milliseconds counted by mNetWorkBadTimeoutRunnable in 1000 ms steps; the 15 s default limit
     * is replaced by startNetworkBadTimeout's argument.
     */
    private long mWorkBadTimer;

    private long mWorkBadTimeoutLimit = 15 * 1000;

    private boolean isReleased = false;


    /**
     * Limit in milliseconds that startTimeout gives to mTimeoutRunnable.
     */
    public final int callTimeOut = 60 * 1000;

    public AvSessionState mState = new AvSessionState();
    public boolean isCaller = false;

    /**
     * Milliseconds counted by mTimeoutRunnable, reset to 0 by startTimeout.
     */
    private long mTimer;

    private long mTimeoutLimit;

    /**
     * Talking time in whole seconds, advanced once per run of mTimeRunnable.
     */
    private long mTalkingTime;

    private boolean isTimeStarted;

    public ArrayList<String> mMemberPhoneList = new ArrayList<String>();

    public List<Long> mInvitingList = new ArrayList<Long>();
    public List<Long> mMemberList = new ArrayList<Long>();

    public List<Long> mAddedList = new ArrayList<Long>();
    public List<Long> mDefaultList = new ArrayList<Long>();
    /**
     * While non-empty in a single session, isPeerKeep reports true and the session counts as
     * retained.
     */
    public List<Long> mHoldOnList = new ArrayList<Long>();

    public String mToPhonenum = null;

    /**
     * Bound to the main looper, so the three runnables and releaseSession's delayed Terminate all
     * run on the UI thread, one at a time.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public long inviterUserId = 0;

    /**
     * When true, Terminate keeps the released, mute and background flags as they are, windows keep
     * their user ids, and the clock keeps counting without broadcasting.
     */
    public boolean mIsKeep = false;
    public boolean mIsHoldOn = false;

    public int handSetMode = 0;

    // Reports the talking time to the UI once per second
    private Runnable mTimeRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // mTalkingTime is in seconds: at 3725 the UI receives "01:02:05". The runnable reposts
            // itself every 1000 ms until stopTime removes it.
            String talkTime = getFormatTime(mTalkingTime);

            if (!mIsKeep)
            {
                onTimeReturn(talkTime);
            }
            mTalkingTime++;

            mHandler.postDelayed(mTimeRunnable, 1000);
        }
    };

    private TimeOutListener timeOutLlistener = null;

    private Runnable mTimeoutRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // With the 60000 ms limit, the first run happens at once and the listener fires on the
            // 61st run, when mTimer reaches 61000.
            mTimer += 1000;

            if (mTimer > mTimeoutLimit)
            {
                Trace.T2("mTimeoutRunnable " + mHandler.toString() + " " + mTimeoutRunnable.toString());
                // No repost happens on this branch, and removeCallbacks also drops any other
                // queued copy, so counting stops until startTimeout posts again.
                mHandler.removeCallbacks(mTimeoutRunnable);
                if (timeOutLlistener != null)
                {
                    timeOutLlistener.onTimeoutListener(m_sessionKey, isCaller);
                }
            }
            else
            {
                mHandler.postDelayed(mTimeoutRunnable, 1000);
            }
        }
    };

    private Runnable mNetWorkBadTimeoutRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // Same counting as the call countdown: with the 15000 ms default, the listener fires
            // when mWorkBadTimer reaches 16000.
            mWorkBadTimer += 1000;

            if (mWorkBadTimer > mWorkBadTimeoutLimit)
            {
                Trace.T("mNetWorkBadTimeoutRunnable");
                mHandler.removeCallbacks(mNetWorkBadTimeoutRunnable);
                if (timeOutLlistener != null)
                {
                    timeOutLlistener.onTimeoutListener(m_sessionKey, isCaller);
                }
            }
            else
            {
                mHandler.postDelayed(mNetWorkBadTimeoutRunnable, 1000);
            }
        }
    };


    private boolean mIsMissedCalls = true;


    private boolean mIsBadWork = false;



    public AvSession(Context context, String sessionKey, int sessionType, int sessionStatus, long userId,
            String address, boolean m_isEUT)
    {
        Trace.T(sessionKey + " " + sessionType + " " + sessionStatus + " " + userId);
        // Runs first so that usingFrontCamera already reflects the available cameras before any
        // camera is started.
        populateCameraOrientations();
        m_context = context;
        m_active = false;
        isReleased = false;
        this.m_isEUT = m_isEUT;

        if (m_vieAndroidAPI == null)
        {
            m_vieAndroidAPI = WebrtcJNIClass.getInstance(context);
        }

        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // roundRotation snaps the sensor angle to a quarter turn, for example 44 to 0, 46
                // to 90 and 359 to 0.
                int newRotation = roundRotation(orientation);
                if (newRotation != OrientationEventListener.ORIENTATION_UNKNOWN
                        && newRotation != currentDeviceOrientation)
                {
                    currentDeviceOrientation = newRotation;
                    compensateCameraRotation();
                }
            }
        };

        orientationListener.enable();

        // A null or empty key becomes a random UUID. Such a key is not numeric, so an m_isEUT
        // session needs a numeric key from the caller for Init's Long.parseLong.
        m_sessionKey = (sessionKey == null || sessionKey.isEmpty()) ? UUID.randomUUID().toString() : sessionKey;

        m_sessionType = sessionType;
        m_sessionStatus = sessionStatus;
        this.originalStatus = sessionStatus;
        m_userId = userId;
        m_address = address;

        initSessionWindow();
    }



    /**
     * Returns the first window whose userId is 0, or null when every window is taken.
     */
    private SessionWindow getIdleWindow()
    {
        for (SessionWindow window : windowList)
        {
            if (window.userId == 0)
            {
                return window;
            }
        }
        return null;
    }

    // Formats seconds as [hh:]mm:ss
    private String getFormatTime(long second)
    {

        // For example, 3725 seconds gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5, so
        // the result is "01:02:05". 65 seconds gives "01:05", because the hour part is left out
        // when it is zero.
        int hour = (int)(second / 3600);
        int minute = (int)((second - hour * 3600) / 60);
        int secondTime = (int)(second % 60);

        String StrHour = "";
        String StrMinute = "";
        String StrSecond = "";

        if (hour <= 0)
            StrHour = "";
        else if (hour < 10)
            StrHour = "0" + String.valueOf(hour);
        else
            StrHour = String.valueOf(hour);
        if (minute < 10)
            StrMinute = "0" + String.valueOf(minute);
        else
            StrMinute = String.valueOf(minute);

        if (secondTime < 10)
            StrSecond = "0" + String.valueOf(secondTime);
        else
            StrSecond = String.valueOf(secondTime);

        String time = (hour > 0 ? StrHour + ":" : "") + StrMinute + ":" + StrSecond;
        return time;
    }

    private void initSessionWindow()
    {
        Trace.T();
    }

    /**
     * Tests for the key only; the channel value stored under it is not read.
     */
    private boolean isInReceiveChannels(long userId, HashMap<Long, Integer> channles)
    {

        if (channles.containsKey(userId))
            return true;

        return false;
    }

    private void onTimeReturn(String time)
    {
        // The time string travels in a Bundle under "audio_video_time" with the
        // NOTIFY_AV_UI_UPDATE_TIME broadcast.
        Bundle b = new Bundle();

        b.putString("audio_video_time", time);
        RCSAppContext.getInstance().getBroadcast()
                .dispatch("NOTIFY_AV_UI_UPDATE_TIME", -1, b);
    }

    private void populateCameraOrientations()
    {
        Trace.T();
        // cameraNum counts distinct facings rather than devices: two back cameras count once, so
        // the value is at most 2. The array has two slots, so facing values are taken to be 0 or
        // 1.
        cameraNum = 0;
        for (int n = 0; n < Camera.getNumberOfCameras(); ++n)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(n, info);
            if (cameraOrientations[info.facing] == -1)
            {
                cameraNum++;
                cameraOrientations[info.facing] = info.orientation;
            }
        }
        // With no front-facing camera found, the session starts on the back camera.
        if (cameraOrientations[1] == -1)
        {
            usingFrontCamera = false;
        }
    }

    private int getCameraId()
    {
        Trace.T();
        // The camera is sized from the layout params of the window with layoutId 0, with height
        // passed before width. That window and its layout must exist, whichever window shows the
        // local user.
        SessionWindow windows = getWindowByLayoutId(0);
        return m_vieAndroidAPI.StartCamera(getCameraIndex(), windows.layout.getLayoutParams().height,
                windows.layout.getLayoutParams().width);
    }

    private int getCameraIndex()
    {
        Trace.T();
        if (usingFrontCamera)
        {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        else
        {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    private void addVideoView(long userId)
    {
        Trace.T(userId);
    }

    /**
     * Needs the user's video channel in the map. It detaches the renderer, then hides the user's
     * window and frees its slot by zeroing userId.
     */
    private void removeVideoView(long userId)
    {
        Trace.T(userId);
        int channel = m_videoReceiveChannels.get(userId);
        int ret = m_vieAndroidAPI.RemoveRemoteRenderer(channel);
        if (ret != 0)
        {
            Log.d(TAG, "ViE remove renderer failed");
        }

        SessionWindow window = getWindowByUserId(userId);
        if (window != null)
        {
            window.hideLayout();
            window.userId = 0;
        }
    }

    // Rounds the device orientation to the nearest multiple of 90 degrees
    private static int roundRotation(int rotation)
    {
        // Divides by 90, rounds and multiplies back, then takes the result mod 360 so that a full
        // turn becomes 0: 359 gives round(3.99) = 4, 4 * 90 = 360, and 360 % 360 = 0.
        return (int)(Math.round(rotation / 90.0) * 90) % 360;
    }

    private void sessionWindowTerminate()
    {
        Trace.T();
        for (SessionWindow window : windowList)
        {
            window.terminate();
        }
    }

    /**
     * Deletes each remote receive channel and hides that user's window, then deletes the local
     * channel and hides the local user's window.
     */
    private void DestroyVideoEngine()
    {
        Trace.T();
        int channel = -1;

        // The map is left intact here; the caller clears it afterwards.
        for (long id : m_videoReceiveChannels.keySet())
        {
            channel = m_videoReceiveChannels.get(id);
            if (m_vieAndroidAPI.DeleteReceiveChannel(channel) != 0)
            {
                Log.d(TAG, "ViE stop render failed");
            }

            SessionWindow window = getWindowByUserId(id);
            if (window != null)
            {
                window.hideLayout();
            }
        }


        if (m_vieAndroidAPI.DeleteChannel() != 0)
        {
            Log.d(TAG, "ViE delete channel failed");
        }

        SessionWindow window = getWindowByUserId(m_userId);
        if (window != null)
        {
            window.hideLayout();
        }
    }

    private void DestroyVoiceEngine()
    {
        Trace.T();

        // Unlike the video teardown, this clears the voice map itself and resets m_voiceChannel,
        // so Terminate's later clear finds the map already empty.
        for (int channel : m_voiceReceiveChannels.values())
        {
            if (m_vieAndroidAPI.VoE_DeleteReceiveChannel(channel) < 0)
            {
                Log.d(TAG, "VoE delete channel failed");
            }
        }
        m_voiceReceiveChannels.clear();

        if (m_vieAndroidAPI.VoE_DeleteChannel() < 0)
        {
            Log.d(TAG, "VoE delete channel failed");
        }
        m_voiceChannel = -1;
    }

    private int InitVideoEngine()
    {
        Trace.T();

        return 0;
    }

    /**
     * Creates the local voice channel and registers audioSender as its outgoing transport, so
     * audioSender must be built before this runs. It returns -1 only when channel creation fails;
     * a failure to set the volume is only logged.
     */
    private int InitVoiceEngine()
    {
        Trace.T();

        m_voiceChannel = m_vieAndroidAPI.VoE_CreateChannel();
        if (m_voiceChannel < 0)
        {
            Log.d(TAG, "VoE create channel failed");
            return -1;
        }
        else
        {
            m_vieAndroidAPI.VoE_RegisterTransport(audioSender);
            if (m_vieAndroidAPI.VoE_SetSpeakerVolume(DEFAULT_VOLUME) < 0)
            {
                Log.d(TAG, "VoE set speaker volume failed");
            }
        }
        return 0;
    }

    private int StartVideoEngine()
    {
        Trace.T();

        // The local user goes first, then each remote user; every call returns early while the
        // session is in the background.
        startVideo(m_userId);

        for (long id : m_videoReceiveChannels.keySet())
            startVideo(id);

        return 0;
    }

    private int StartVoiceEngine()
    {
        Trace.T();

        startVoice(m_userId);

        for (long id : m_voiceReceiveChannels.keySet())
            startVoice(id);

        return 0;
    }

    private void StopVideoEngine()
    {
        Trace.T();

        // Remote users stop before the local one. For remote users, stopVideo also frees their
        // windows through removeVideoView.
        for (long id : m_videoReceiveChannels.keySet())
            stopVideo(id);

        stopVideo(m_userId);
    }

    private void StopVoiceEngine()
    {
        Trace.T();

        for (long id : m_voiceReceiveChannels.keySet())
            stopVoice(id);

        stopVoice(m_userId);
    }

    public int Init()
    {

        Trace.T();

        // An active session is torn down first, so calling Init again restarts it from scratch.
        if (m_active)
        {
            Terminate();
        }

        int ret = 0;

        m_vieAndroidAPI.VoE_Create(m_context);

        // Engine creation and init failures are only traced, and setup continues.
        ret = m_vieAndroidAPI.VoE_Init(false);
        if (ret < 0)
        {
            Trace.T("VoE init failed");
        }
        ret = m_vieAndroidAPI.Create();
        if (ret < 0)
        {
            Trace.T("ViE init failed");
        }
        else
        {
            ret = m_vieAndroidAPI.Init(
                    new WebrtcJNIClass.VideoReportCallback() {

                        @Override
                        public void onVideoLongDelayed()
                        {

                        }
                    },
                    false);
            if (ret < 0) { Trace.T("ViE init failed"); }
        }

        // An empty address tears the engines down and returns -1 before m_active is set. A null
        // address throws here.
        if (m_address.isEmpty())
        {
            m_vieAndroidAPI.VoE_Terminate();
            m_vieAndroidAPI.Terminate();
            return -1;
        }

        // Address has the form "ip:port"; RTCP uses the next port
        String[] addressArray = m_address.split(":");
        int m_remoteAudioPort = Integer.parseInt(addressArray[1]);
        m_remoteIp = addressArray[0];

        m_remoteAudioRtcpPort = m_remoteAudioPort + 1;
        UDPSocketReceiver audioReceiver;

        if (m_isEUT)
        {
            audioReceiver = new UDPSocketReceiver(true, Long.parseLong(m_sessionKey), m_isEUT);
        }
        else
        {
            audioReceiver = new UDPSocketReceiver(true, m_userId, m_isEUT);
        }
        Trace.T("m_address:" + m_address + " m_remoteIp:" + m_remoteIp);
        Log.d(TAG, "---------------------m_address:" + m_address);
        Log.d(TAG, "---------------------m_remoteIp:" + m_remoteIp);

        // The RTP socket and the RTCP socket share one audioReceiver.
        m_audioSocket = new UDPSocket(m_remoteIp, m_remoteAudioPort, false, audioReceiver);
        m_audioSocket.start();

        if (m_remoteAudioPort != m_remoteAudioRtcpPort)
        {
            m_audioRtcpSocket = new UDPSocket(m_remoteIp, m_remoteAudioRtcpPort, true, audioReceiver);
            m_audioRtcpSocket.start();
        }
        else
        {
            m_audioRtcpSocket = m_audioSocket;
        }
        // Built only after both sockets exist, because it wraps them.
        audioSender = new UDPSocketSender(m_audioSocket, m_audioRtcpSocket, m_userId, true, m_isEUT);
        InitVoiceEngine();

        if (m_sessionType == SessionTypeVideo)
        {
            // videoSender is built over the same audio sockets; no separate video sockets are
            // opened here.
            videoSender = new UDPSocketSender(m_audioSocket, m_audioRtcpSocket, m_userId, false, m_isEUT);

            // The local user keeps a window it already holds, or else takes the first idle one. If
            // every window is taken, the local user gets no window.
            SessionWindow window = getWindowByUserId(m_userId);
            if (window == null)
            {
                window = getIdleWindow();
                if (window != null)
                {
                    window.userId = m_userId;
                }
            }

            InitVideoEngine();
        }

        // Re-enabled because Terminate, which may have run just before, disables the listener.
        orientationListener.enable();
        m_active = true;
        return 0;
    }

    /**
     * Follows the same steps as Init, except that it never sets m_remoteIp from the address, so
     * setRemoteAddress must run first. For video sessions it only reserves the local window and
     * builds no video sender.
     */
    public int InitTeatalk()
    {

        Trace.T();

        if (m_active)
        {
            Terminate();
        }

        int ret = 0;

        m_vieAndroidAPI.VoE_Create(m_context);

        ret = m_vieAndroidAPI.VoE_Init(false);
        if (ret < 0)
        {
            Log.d(TAG, "VoE init failed");
        }
        ret = m_vieAndroidAPI.Create();
        if (ret < 0)
        {
            Log.d(TAG, "ViE init failed");
        }
        else
        {
            ret = m_vieAndroidAPI.Init(
                    new WebrtcJNIClass.VideoReportCallback() {

                        @Override
                        public void onVideoLongDelayed()
                        {

                        }
                    },
                    false);
            if (ret < 0)
            {
                Log.d(TAG, "ViE init failed");
            }
        }

        if (m_address.isEmpty())
        {
            m_vieAndroidAPI.VoE_Terminate();
            m_vieAndroidAPI.Terminate();
            return -1;
        }

        String[] addressArray = m_address.split(":");
        int m_remoteAudioPort = Integer.parseInt(addressArray[1]);
        m_remoteAudioRtcpPort = m_remoteAudioPort + 1;
        UDPSocketReceiver audioReceiver;

        if (m_isEUT)
        {
            audioReceiver = new UDPSocketReceiver(true, Long.parseLong(m_sessionKey), m_isEUT);
        }
        else
        {
            audioReceiver = new UDPSocketReceiver(true, m_userId, m_isEUT);
        }

        Log.d(TAG, "---------------------m_address:" + m_address);
        Log.d(TAG, "---------------------m_remoteIp:" + m_remoteIp);

        m_audioSocket = new UDPSocket(m_remoteIp, m_remoteAudioPort, false, audioReceiver);
        m_audioSocket.start();

        if (m_remoteAudioPort != m_remoteAudioRtcpPort)
        {
            m_audioRtcpSocket = new UDPSocket(m_remoteIp, m_remoteAudioRtcpPort, true, audioReceiver);
            m_audioRtcpSocket.start();
        }
        else
        {
            m_audioRtcpSocket = m_audioSocket;
        }

        audioSender = new UDPSocketSender(m_audioSocket, m_audioRtcpSocket, m_userId, true, m_isEUT);
        InitVoiceEngine();


        if (m_sessionType == SessionTypeVideo)
        {

            SessionWindow window = getWindowByUserId(m_userId);
            if (window == null)
            {
                window = getIdleWindow();
                if (window != null)
                {
                    window.userId = m_userId;
                }
            }
        }

        orientationListener.enable();
        m_active = true;
        return 0;
    }

    /**
     * Returns -1 if the session is already audio. Otherwise it stops and destroys all video
     * channels, then stops and restarts voice for the local user and every remote user.
     */
    public int DowngradeSession()
    {
        Trace.T();

        if (SessionTypeAudio == m_sessionType)
        {
            Trace.T("err");
            return -1;
        }

        m_sessionType = SessionTypeAudio;

        StopVideoEngine();
        DestroyVideoEngine();
        m_videoReceiveChannels.clear();
        StopVoiceEngine();
        StartVoiceEngine();

        return 0;
    }

    public int GetCameraNum()
    {
        Trace.T(cameraNum);
        return cameraNum;
    }

    public String GetSessionKey()
    {
        return m_sessionKey;
    }

    public boolean IsSessionActive()
    {
        Trace.T(Boolean.toString(m_active));
        return m_active;
    }

    /**
     * Voice is stopped before its channel is deleted, and the map entry is removed last, because
     * stopVoice looks the channel up in the map.
     */
    public int RemoveMember(long userId)
    {
        int channel = 0;
        Trace.T("" + userId);
        if (isInReceiveChannels(userId, m_voiceReceiveChannels))
        {
            channel = m_voiceReceiveChannels.get(userId);
            stopVoice(userId);
            if (m_vieAndroidAPI.VoE_DeleteReceiveChannel(channel) != 0)
            {
                Log.d(TAG, "VoE delete channel failed");
            }
            m_voiceReceiveChannels.remove(userId);
        }

        // userId is a long, so it is boxed to Long and these calls remove by value, not by index.
        this.mAddedList.remove(userId);
        this.mMemberList.remove(userId);
        if (m_sessionType == AvSession.SessionTypeVideo)
        {
            SessionWindow window = getWindowByUserId(userId);
            // A member with no video channel only has its window freed before returning.
            if (!isInReceiveChannels(userId, m_videoReceiveChannels))
            {
                if (window != null)
                {
                    window.hideLayout();
                    window.userId = 0;
                }
                return 0;
            }

            channel = m_videoReceiveChannels.get(userId);
            // stopVideo runs removeVideoView, which reads the map and frees the user's window, so
            // the map entry must still be present here.
            stopVideo(userId);
            if (m_vieAndroidAPI.DeleteReceiveChannel(channel) != 0)
            {
                Log.d(TAG, "ViE delete receive channel failed");
            }
            m_videoReceiveChannels.remove(userId);

        }

        return 0;
    }

    public int addHoldOnMember(long userId)
    {
        Trace.T("" + userId);
        mHoldOnList.add(userId);
        return 0;
    }

    public int removeHoldOnMember(long userId)
    {
        Trace.T("" + userId);
        mHoldOnList.remove(Long.valueOf(userId));
        return 0;
    }

    public int AddMember(long userId, boolean isPSTN)
    {
        Trace.T(userId + " " + isPSTN);

        // Adding the same user twice creates a new channel, and put replaces the earlier map
        // entry.
        int voiceReceiveChannel = m_vieAndroidAPI.VoE_CreateReceiveChannel(userId);
        if (voiceReceiveChannel < 0)
        {
            Log.d(TAG, "VoE create channel failed");
            return -1;
        }
        else
        {
            m_voiceReceiveChannels.put(userId, voiceReceiveChannel);
            // The video receive channel's return value is stored without a check. The member takes
            // the window already holding it or the first idle one, and its layout is made visible.
            if (m_sessionType == SessionTypeVideo)
            {
                int videoReceiveChannel = m_vieAndroidAPI.CreateReceiveChannel(userId);
                m_videoReceiveChannels.put(userId, videoReceiveChannel);
                SessionWindow window = getWindowByUserId(userId);
                if (window == null)
                {
                    window = getIdleWindow();
                }

                if (window != null)
                {
                    window.userId = userId;
                    if (window.layout != null)
                    {
                        window.layout.setVisibility(LinearLayout.VISIBLE);
                    }
                }
            }

            // Members flagged isPSTN start voice (and video, in video sessions) at once; other
            // members wait for Start.
            if (isPSTN)
            {
                startVoice(userId);
                if (m_sessionType == SessionTypeVideo)
                {
                    startVideo(userId);
                }
            }
        }

        // The member's phone number and id are added only if not already present, so repeated adds
        // leave no duplicates in these lists.
        TContact contact = RCSAppContext.getInstance().getContactManager().getContactByUserId(userId);
        if (contact != null)
        {
            String phonenum = contact.getPhoneNumber();
            if (!TextUtils.isEmpty(phonenum))
            {
                if (!this.mMemberPhoneList.contains(phonenum))
                {
                    this.mMemberPhoneList.add(phonenum);
                }
            }
        }
        if (!this.mMemberList.contains(userId))
        {
            this.mMemberList.add(userId);
        }

        if (!this.mAddedList.contains(userId))
        {
            this.mAddedList.add(userId);
        }

        return 0;
    }

    public long getUserId()
    {
        return m_userId;
    }

    public boolean isSessionRetained()
    {
        // A session counts as retained when this side keeps it (mIsKeep) or, in a single session,
        // when someone is on hold.
        boolean b = isPeerKeep() || mIsKeep;
        Trace.T(Boolean.toString(b));
        return b;
    }

    public boolean isPeerKeep()
    {
        // Only a single session can be peer-kept; any non-empty hold list counts.
        if (m_sessionStatus == SessionStatusSingle && mHoldOnList != null && mHoldOnList.size() > 0)
        {
            Trace.T("true");
            return true;
        }
        Trace.T("false");
        return false;
    }

    /**
     * Does nothing unless SwitchToBackground has run. It rebinds layouts, shows the local camera
     * view again, restarts the camera and its rotation, then restarts video. When the local user
     * has no window, UpgradeSession runs instead.
     */
    public void BringToForground(HashMap<Long, LinearLayout> map, List<LinearLayout> layoutList)
    {
        if (!(m_isInbackground))
        {
            Trace.T("err");
            return;
        }

        Trace.T();
        this.setVideoLayoutList(layoutList);


        SessionWindow window = getWindowByUserId(this.m_userId);
        if (window != null)
        {
            if (window.cameraView != null)
            {
                if (!isBigLayout(window.layout))
                {
                    window.cameraView.setZOrderOnTop(true);
                }
                else
                {
                    window.cameraView.setZOrderOnTop(false);
                }
                window.showLayout();
            }

            int ret = getCameraId();
            if (ret >= 0)
            {
                cameraId = ret;
                compensateCameraRotation();
            }

            // Cleared before StartVideoEngine, because startVideo returns early while this flag is
            // set.
            m_isInbackground = false;
            StartVideoEngine();
        }
        else
        {
            UpgradeSession();
        }

    }

    /**
     * Stops all video, including the camera, and detaches the local camera view from its layout.
     * The cameraView reference is kept so that BringToForground can add it back.
     */
    public void SwitchToBackground()
    {
        Trace.T();
        StopVideoEngine();

        SessionWindow window = getWindowByUserId(this.m_userId);
        if (window != null && window.layout != null)
        {
            window.layout.removeView(window.cameraView);
        }

        m_isInbackground = true;
    }

    public int Terminate()
    {
        Trace.T();


        // Channels are stopped before they are deleted and engines are terminated last, and video
        // teardown runs only for video sessions.
        if (m_vieAndroidAPI != null && m_active)
        {
            StopVoiceEngine();
            DestroyVoiceEngine();
            m_voiceReceiveChannels.clear();

            if (m_sessionType == SessionTypeVideo)
            {
                StopVideoEngine();
                DestroyVideoEngine();
                m_videoReceiveChannels.clear();
                sessionWindowTerminate();
            }

            if (m_vieAndroidAPI.VoE_Terminate() < 0)
            {
                Log.d(TAG, "VoE terminate failed");
            }

            if (m_vieAndroidAPI.Terminate() < 0)
            {
                Log.d(TAG, "ViE terminate failed");
            }
        }
        sendPackageCountToUi();

        // The sockets are closed even when the session was never active.
        if (m_audioSocket != null)
        {
            m_audioSocket.close();
            m_audioSocket = null;
        }

        if (m_audioRtcpSocket != null)
        {
            m_audioRtcpSocket.close();
            m_audioRtcpSocket = null;
        }

        m_active = false;
        orientationListener.disable();

        // A kept session keeps its mute and background state and is not marked as released.
        if (!mIsKeep)
        {
            isReleased = true;
            m_isInbackground = false;
            m_isMute = false;
        }

        return 0;
    }

    /**
     * Returns -1 if the session is already video. mMemberList must hold at least one entry, or
     * get(0) throws IndexOutOfBoundsException.
     */
    public int UpgradeSession()
    {
        Trace.T();
        if (SessionTypeVideo == m_sessionType)
        {
            Trace.T("err");
            return -1;
        }

        m_sessionType = SessionTypeVideo;

        long otherId = mMemberList.get(0);

        return 0;
    }

    /**
     * Returns true when the digit was passed to the engine, which needs the engine wrapper to
     * exist and the session to be active.
     */
    public boolean SendDtmf(int digit, boolean inBand)
    {

        if (m_vieAndroidAPI != null && m_active)
        {
            Trace.T(digit + " " + inBand);
            m_vieAndroidAPI.VoE_SendDtmf(digit, inBand);
            return true;
        }
        else
        {
            Trace.T();
            return false;
        }
    }

    public void Start()
    {
        Trace.T();

        // Voice starts first; video starts only in video sessions.
        StartVoiceEngine();
        if (m_sessionType == SessionTypeVideo)
        {
            StartVideoEngine();
        }
    }

    /**
     * Both layout ids must match windows, because their userId fields are read directly. Swapping
     * two windows that show the same user does nothing.
     */
    public void SwapWindow(int layout1, int layout2)
    {
        Trace.T();

        SessionWindow window1 = getWindowByLayoutId(layout1);
        SessionWindow window2 = getWindowByLayoutId(layout2);
        long userId1 = window1.userId;
        long userId2 = window2.userId;

        if (userId1 == userId2)
        {
            return;
        }

        window1 = getWindowByUserId(userId1);
        window2 = getWindowByUserId(userId2);

        // Example: layout 0 shows the local user and layout 1 shows user 9. Afterwards layout 0
        // shows user 9, and layout 1 holds the local camera view and is shown again with a
        // restarted camera.
        if (userId1 == m_userId || userId2 == m_userId)
        {
            stopVideo(m_userId);

            // Move the local camera view into the other window
            if (userId1 == m_userId)
            {
                SurfaceView localCamera = window1.cameraView;
                window1.layout.removeView(localCamera);

                if (userId2 != 0)
                    stopVideo(userId2);

                // These assignments must come after stopVideo for the remote user, because its
                // removeVideoView hides that window, clears cameraView and zeroes userId.
                window1.userId = userId2;
                window2.userId = this.m_userId;
                window2.cameraView = localCamera;

                if (userId2 != 0)
                    startVideo(userId2);
                else
                {
                    // When the other window was empty (userId 0), the window the local view left
                    // has nobody to show and is hidden.
                    window1.hideLayout();
                }
            }
            else
            {
                SurfaceView localCamera = window2.cameraView;
                window2.layout.removeView(localCamera);

                if (userId1 != 0)
                    stopVideo(userId1);

                window1.userId = this.m_userId;
                window2.userId = userId1;
                window1.cameraView = localCamera;

                if (userId1 != 0)
                    startVideo(userId1);
                else
                {
                    window2.hideLayout();
                }
            }

            // Looked up again by user id because the local user has just changed windows.
            window1 = getWindowByUserId(this.m_userId);

            AppLogger.log("AVSESSION", "m_userId~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + m_userId);
            if (!(m_isInbackground) && window1.layout != null)
            {

                if (!isBigLayout(window1.layout))
                {
                    window1.cameraView.setZOrderOnTop(true);
                }
                else
                {
                    window1.cameraView.setZOrderOnTop(false);
                }
                window1.showLayout();

                // The camera is restarted for the current facing, so the rotation is set again on
                // the new handle.
                int ret = getCameraId();
                if (ret >= 0)
                {
                    cameraId = ret;
                    compensateCameraRotation();
                }

                startVideo(m_userId);
            }
        }
        else
        {
            // Both remote users are stopped before the ids are swapped, since stopping zeroes
            // their window ids; each is then restarted on its new window.
            if (userId1 != 0)
                stopVideo(userId1);
            if (userId2 != 0)
                stopVideo(userId2);

            window1.userId = userId2;
            window2.userId = userId1;

            if (userId1 != 0)
                startVideo(userId1);
            if (userId2 != 0)
                startVideo(userId2);
        }
    }

    public void setTimeOutListener(TimeOutListener listener)
    {
        timeOutLlistener = listener;
    }

    /**
     * Resets the count to 0 and posts at once with the 60 s limit.
     */
    public void startTimeout()
    {
        mTimer = 0;
        mTimeoutLimit = callTimeOut;

        mHandler.post(mTimeoutRunnable);
        Trace.T2(mHandler.toString() + " " + mTimeoutRunnable.toString());
    }

    /**
     * Repeat calls are ignored until stopNetworkBadTimeout clears the flag, and running out leaves
     * the flag set. timeout is in milliseconds.
     */
    public void startNetworkBadTimeout(int timeout)
    {
        if (mIsBadWork)
        {
            return;
        }
        mIsBadWork = true;
        mWorkBadTimer = 0;
        mWorkBadTimeoutLimit = timeout;

        mHandler.post(mNetWorkBadTimeoutRunnable);
    }

    public void stopNetworkBadTimeout()
    {
        mIsBadWork = false;
        if (mNetWorkBadTimeoutRunnable != null && mHandler != null)
        {
            mHandler.removeCallbacks(mNetWorkBadTimeoutRunnable);
        }
    }

    /**
     * The listener is cleared first, so neither countdown can report for this session after
     * release. Terminate then runs 500 ms later on the main looper.
     */
    public void releaseSession()
    {
        timeOutLlistener = null;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                Terminate();
            }
        }, 500);

    }

    public void stopTimeout()
    {
        if (mTimeoutRunnable != null && mHandler != null)
        {
            Trace.T2(mHandler.toString() + " " + mTimeoutRunnable.toString());
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    /**
     * Guarded by isTimeStarted, so repeat calls don't add a second ticking copy. The first tick
     * posts at once and shows "00:00".
     */
    public void startTime()
    {
        if (!isTimeStarted)
        {
            mTalkingTime = 0;

            mHandler.post(mTimeRunnable);

            isTimeStarted = true;
        }
    }

    /**
     * Also resets the count, so getTalkingTime must be read before stopping if the duration is
     * needed.
     */
    public void stopTime()
    {
        if (mTimeRunnable != null)
        {
            mHandler.removeCallbacks(mTimeRunnable);
        }

        mTalkingTime = 0;
        isTimeStarted = false;
    }

    public long getTalkingTime()
    {
        Trace.T(mTalkingTime);
        return mTalkingTime;
    }

    public String getAddress()
    {
        return m_address;
    }

    public String getFormatTalkingTime()
    {
        return getFormatTime(mTalkingTime);
    }

    public int getSessionStatus()
    {
        Trace.T(m_sessionStatus);
        return m_sessionStatus;
    }

    public void setSessionStatus(int sessionStatus)
    {

        Trace.T(sessionStatus);
        m_sessionStatus = sessionStatus;
    }

    public int getSessionType()
    {
        return m_sessionType;
    }

    public void setSessionType(int sessionType)
    {
        Trace.T(sessionType);
        m_sessionType = sessionType;
    }

    public boolean isMissedCalls()
    {
        Trace.T(Boolean.toString(mIsMissedCalls));
        return mIsMissedCalls;
    }

    /**
     * The trace logs the old value, before the new one is stored.
     */
    public void isMissedCalls(boolean missedCalls)
    {
        Trace.T(Boolean.toString(mIsMissedCalls));
        mIsMissedCalls = missedCalls;
    }

    /**
     * Expects "ip:port": with no colon, temp[1] throws ArrayIndexOutOfBoundsException, and a
     * non-numeric port throws NumberFormatException.
     */
    public void setRemoteAddress(String remoteAddress)
    {
        Trace.T(remoteAddress);
        String[] temp = remoteAddress.split(":");
        m_remoteIp = temp[0];
        m_remoteAudioPort = Integer.parseInt(temp[1]);
    }

    private void compensateCameraRotation()
    {
        if (this.cameraId < 0)
            return;

        Trace.T();

        // A fixed 270 degrees for the front camera and 90 for the back camera, whatever
        // currentDeviceOrientation holds.
        if (usingFrontCamera)
            m_vieAndroidAPI.SetRotation(cameraId, 270);
        else
            m_vieAndroidAPI.SetRotation(cameraId, 90);
    }

    public void SwitchMute(boolean isMute)
    {
        // The flag is stored even when the session is inactive, and startVoice reads it later: a
        // muted session sets the send codec but never starts sending.
        this.m_isMute = isMute;
        if (!m_active)
        {
            return;
        }
        Trace.T();
        if (this.m_isMute)
        {
            stopVoice(m_userId);
        }
        else
        {
            startVoice(m_userId);
        }
    }

    public void SwitchCamera()
    {
        Trace.T();
        try
        {
            // The facing flips before anything else, so when the local user has no window, the
            // exception caught below leaves the flipped value in place with the camera stopped.
            usingFrontCamera = !usingFrontCamera;

            if (m_active)
            {
                stopVideo(m_userId);

                SessionWindow window = getWindowByUserId(m_userId);
                window.showLayout();

                // The new camera starts on the new facing, and rotation is applied to the new
                // handle before sending resumes.
                int ret = getCameraId();
                if (ret >= 0)
                {
                    cameraId = ret;
                    compensateCameraRotation();
                }

                startVideo(m_userId);
            }
        }
        catch (Exception e)
        {
        }

    }

    public void pauseVideoSend()
    {
        Trace.T();
        int ret = m_vieAndroidAPI.StopSend(m_videoChannel);
        if (ret != 0)
        {
            Log.d(TAG, "ViE stop send failed");
        }

    }

    public void resumeVideoSend()
    {
        Trace.T();
        // Sending stays paused while the session is in the background.
        if (!m_isInbackground)
        {
            int ret = m_vieAndroidAPI.StartSend(m_videoChannel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE start send failed");
            }
        }
    }

    public void setWindowZOrderOnTop()
    {
        Trace.T();
        for (SessionWindow window : windowList)
        {
            // A visible camera view in a small layout is drawn on top of other surfaces. Every
            // window must have a layout bound, because getVisibility is called on it.
            if (!isBigLayout(window.layout))
            {
                if (window.layout.getVisibility() == LinearLayout.VISIBLE && window.cameraView != null)
                    window.cameraView.setZOrderOnTop(true);
            }
            else if (window.cameraView != null)
                window.cameraView.setZOrderOnTop(false);
        }
    }

    /**
     * Takes a long but compares it with the int layoutId.
     */
    public SessionWindow getWindowByLayoutId(long layoutId)
    {
        for (SessionWindow window : windowList)
        {
            if (window.layoutId == layoutId)
                return window;
        }

        return null;
    }

    private boolean isBigLayout(View layout)
    {
        return false;
    }

    public SessionWindow getWindowByUserId(long userId)
    {
        for (SessionWindow window : windowList)
        {
            if (window.userId == userId)
                return window;
        }

        return null;
    }

    public boolean isReleased()
    {
        Trace.T(Boolean.toString(isReleased));
        return isReleased;
    }

    public int getFractionPacketLoss()
    {
        return m_vieAndroidAPI.GetFractionPacketLoss();
    }

    private void sendPackageCountToUi()
    {

    }

    public void setVideoLayoutList(List<LinearLayout> layoutList)
    {
        Trace.T();
        if (layoutList == null)
            return;

        // Each layout goes to every window whose layoutId equals the view id. If getId throws, id
        // 0 is used, which binds the layout to the window with layoutId 0. A null list is ignored.
        for (LinearLayout layout : layoutList)
        {
            int id;
            try
            {
                id = layout.getId();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                id = 0;
            }
            for (SessionWindow window : windowList)
            {
                if (id == window.layoutId)
                    window.layout = layout;
            }
        }
    }

    private void startVoice(long userId)
    {
        Trace.T(userId);

        int channel = 0;
        int audioCodec = -1;

        if (pstnAudioCodec == 0 || pstnAudioCodec == 1 || pstnAudioCodec == 2 || pstnAudioCodec == 3)
        {
            audioCodec = 0;
        }
        else if (pstnAudioCodec < 4)
        {
            audioCodec = -1;
        }
        else if (pstnAudioCodec == 4)
        {
            audioCodec = 0;
        }
        else
        {
            audioCodec = 1;
        }

        // A remote user gets the ILBC receive codec, then receive and playout start on that user's
        // channel. The local user gets the ILBC send codec on m_voiceChannel.
        if (userId != m_userId)
        {
            channel = m_voiceReceiveChannels.get(userId);
            int ret = m_vieAndroidAPI.VoE_SetReceiveCodec(channel, AudiocodecTypeILBC);
            if (ret != 0)
            {
                Log.d(TAG, "VoE SetRecPayloadType failed");
            }

            if (m_vieAndroidAPI.VoE_StartReceive(channel) != 0)
            {
                Log.d(TAG, "VoE start listen failed");
            }

            if (m_vieAndroidAPI.VoE_StartPlayout(channel) != 0)
            {
                Log.d(TAG, "VoE start playout failed");
            }
        }
        else
        {
            if (m_vieAndroidAPI.VoE_SetSendCodec(m_voiceChannel, AudiocodecTypeILBC) != 0)
            {
                Log.d(TAG, "VoE set send codec failed");
            }

            // Muting still leaves the send codec configured; only StartSend is skipped.
            if (m_isMute)
                return;

            if (m_vieAndroidAPI.VoE_StartSend(m_voiceChannel) != 0)
            {
                Log.d(TAG, "VoE start send failed");
            }
        }
    }

    private void stopVoice(long userId)
    {
        Trace.T(userId);
        int channel = 0;
        // A remote user's playout stops before its receive; for the local user only sending stops.
        if (userId != m_userId)
        {
            channel = m_voiceReceiveChannels.get(userId);
            if (m_vieAndroidAPI.VoE_StopPlayout(channel) != 0)
            {
                Log.d(TAG, "VoE stop playout failed");
            }
            if (m_vieAndroidAPI.VoE_StopReceive(channel) != 0)
            {
                Log.d(TAG, "VoE stop receive failed");
            }

        }
        else
        {
            if (m_vieAndroidAPI.VoE_StopSend(m_voiceChannel) != 0)
            {
                Log.d(TAG, "VoE stop send failed");
            }
        }

    }

    private void startVideo(long userId)
    {
        Trace.T(userId);

        // No video starts in the background; BringToForground clears the flag and restarts video.
        if (m_isInbackground)
        {
            return;
        }

        int ret = 0;

        if (userId != m_userId)
        {
            // Remote video sets the receive codec, then starts rendering before receiving on that
            // user's channel.
            int channel = m_videoReceiveChannels.get(userId);
            addVideoView(userId);
            m_vieAndroidAPI.SetReceiveCodec(channel, VideocodecType);

            ret = m_vieAndroidAPI.StartRender(channel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE start render failed");
            }

            ret = m_vieAndroidAPI.StartReceive(channel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE start receive failed");
            }
        }
        else
        {
            // The local stream is capped at 360 by 640 and starts sending, then receiving on the
            // same m_videoChannel.
            ret = m_vieAndroidAPI.SetSendCodec(
                    m_videoChannel,
                    VideocodecType,
                    MaxCodecWidth,
                    MaxCodecHeight,
                    256,
                    256);
            if (ret != 0)
            {
                Log.d(TAG, "ViE SetSendCodec failed");
            }

            ret = m_vieAndroidAPI.StartSend(m_videoChannel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE start send failed");
            }

            ret = m_vieAndroidAPI.SetReceiveCodec(m_videoChannel, VideocodecType);
            if (ret != 0)
            {
                Log.d(TAG, "ViE SetReceiveCodec failed");
            }

            ret = m_vieAndroidAPI.StartReceive(m_videoChannel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE start receive failed");
            }
        }
    }

    private void stopVideo(long userId)
    {
        Trace.T(userId);

        int ret = 0;

        if (userId != m_userId)
        {
            // Receive stops before rendering, then removeVideoView detaches the renderer and frees
            // the user's window.
            int channel = m_videoReceiveChannels.get(userId);
            ret = m_vieAndroidAPI.StopReceive(channel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE stop receive failed");
            }

            ret = m_vieAndroidAPI.StopRender(channel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE stop render failed");
            }
            removeVideoView(userId);
        }
        else
        {

            ret = m_vieAndroidAPI.StopSend(m_videoChannel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE stop send failed");
            }
            ret = m_vieAndroidAPI.StopReceive(m_videoChannel);
            if (ret != 0)
            {
                Log.d(TAG, "ViE stop receive failed");
            }
            // The camera stops with the video, and cameraId goes back to -1 so
            // compensateCameraRotation skips until a new camera starts.
            ret = m_vieAndroidAPI.StopCamera(cameraId);
            if (ret != 0)
            {
                Log.d(TAG, "ViE stop camera failed");
            }
            cameraId = -1;

        }
    }

}
